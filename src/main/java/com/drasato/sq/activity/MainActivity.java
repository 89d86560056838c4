/*
 * Hosts the five-tab main screen and runs start-up: onCreate either fetches remote configuration
 * or uses what BaseApplication already holds, and both paths end in initData, which builds the
 * tabs through initViews. Configuration lives in static BaseApplication fields such as abramApi
 * and hongbaoConfig; the fetch callbacks overwrite them and later steps read them. After start-up
 * a hongbao popup may show first, and its dismissal, or its absence, leads to checkAppUpdate. The
 * update dialog starts a download service whose progress broadcasts return through a local
 * receiver, with a storage-permission request loop in between. Product links from the popup or
 * from a login result go through openProductUrl, which chooses between a native link handler and
 * the in-app web page.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.R;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseFragmentActivity;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.initDatas;
import com.drasato.sq.fragment.AcartCollectFragment;
import com.drasato.sq.fragment.AhomeFragment;
import com.drasato.sq.fragment.AjiuFragment;
import com.drasato.sq.fragment.AuserFragment;
import com.drasato.sq.fragment.ClassifyFragment;
import com.drasato.sq.service.UpdateService;
import com.drasato.sq.sys.ControlledPopupWindow;
import com.drasato.sq.sys.ViewPagerEx;
import com.drasato.sq.utils.AppDialog;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.utils.DensityUtils;
import com.drasato.sq.utils.PrefsHelper;
import com.drasato.sq.utils.StatusBarUtils;
import com.drasato.sq.utils.UpdateDialog;
import com.drasato.sq.utils.VersionUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends BaseFragmentActivity {

	/**
	 * setupHeader fills these during onCreate: the status bar height from StatusBarUtils and the
	 * header's layout height in pixels.
	 */
	public int statusBarHeight;
	public View headerView;
	public int headerHeight;
	/** 首页、9块9 页可见时的状态栏颜色与亮色模式（头部画在透明状态栏下） */
	public int statusBarColor = Color.TRANSPARENT;
	public boolean statusBarLightMode = false;

	/**
	 * Wrapper on the "share" preference store, created lazily by whichever method first needs it,
	 * so code should go through those null checks rather than assume it is set.
	 */
	public PrefsHelper prefsHelper;

	@Bind(R.id.main_view_id)
	public ViewPagerEx viewpager;
	@Bind(R.id.cart)
	View cart;
	@Bind(R.id.main_hongbao)
	View main_hongbao;
	@Bind(R.id.main_sou)
	View main_sou;
	@Bind(R.id.main_loading)
	LinearLayout main_loading;

	private View rootView;
	private BroadcastReceiver updateReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Kept after the dialog is shown because the progress receiver and the permission handler
	 * rewrite its positive button text.
	 */
	private UpdateDialog.UpdateDialogBuilder updateDialog;
	/**
	 * Stamped just before a request that shows no rationale; onRequestPermissionsResult compares
	 * it with the answer time.
	 */
	private long requestTime;
	private AppDialog permissionDialog;
	private AppDialog manualPermissionDialog;
	private CustomDialog fanliDialog;
	/**
	 * Index order 0 to 4 is home, classify, jiu, cart, me in both arrays; onPageSelected uses a
	 * page position directly as an index into tabButtons, so the two must stay aligned.
	 */
	public Fragment[] fragments = new Fragment[5];
	private RadioButton[] tabButtons = new RadioButton[5];
	/**
	 * The tab handlers update both before switching pages; previousTab holds the tab shown before
	 * the last switch.
	 */
	public int currentTab = 0;
	public int previousTab = 0;
	private String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Counts storage-permission denials across both request codes for the activity's lifetime; it
	 * is only ever incremented, so only the first denial can bring up the explanatory dialog.
	 */
	private int permissionDeniedCount = 0;
	/**
	 * Time of the last back press, used for the two-press rule.
	 */
	private long lastBackPressTime = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The persisted flag limits initAliSdk to runs in which the stored value is still false;
		// this block then stores true.
		if (!isMainActivityRunning()) {
			if (prefsHelper == null) {
				prefsHelper = PrefsHelper.getInstance("share", this);
			}
			prefsHelper.putBoolean("isMainActivtyRun", true);
			if (BaseApplication.instance != null) {
				BaseApplication.instance.initAliSdk();
			}
		}
		headerView = findViewById(R.id.include_header);
		setupHeader();
		// With no abramApi yet, start-up waits for the network config; fetchConfig calls initData
		// on both success and error, so the tabs are built either way.
		if (CommonUtils.isEmpty(BaseApplication.abramApi))
			fetchConfig();
		else
			initData();
	}

	@SuppressLint("NewApi")
	private void setupHeader() {
		if (headerView == null)
			headerView = findViewById(R.id.include_header);
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// Falls back to 50dp converted to pixels when CommonUtils.isEmpty reports the layout
		// height as empty.
		headerHeight = CommonUtils.isEmpty(lp.height) ? DensityUtils.dp2px(this, 50.0F) : lp.height;
		statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
		StatusBarUtils.setHeaderPadding(this, headerView);
	}



	/**
	 * Called at the end of initData on every start-up path; it must fill fragments before
	 * setAdapter because the adapter reads that array directly.
	 */
	private void initViews() {
		hideLoading();
		cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCartTab();
			}
		});
		main_hongbao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(MainActivity.this, HongBaoActivity.class);
				startActivity(intent);

			}
		});
		main_sou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		fragments[0] = new AhomeFragment();
		fragments[1] = new ClassifyFragment();
		fragments[2] = new AjiuFragment();
		fragments[3] = new AcartCollectFragment();
		fragments[4] = new AuserFragment();

		MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// There are only five pages, so a limit of 5 keeps every page's fragment attached and
		// switching tabs does not recreate them.
		viewpager.setOffscreenPageLimit(5);
		viewpager.setCanScroll(false);

		tabButtons[0] = (RadioButton) findViewById(R.id.rb_home);
		tabButtons[1] = (RadioButton) findViewById(R.id.rb_classify);
		tabButtons[2] = (RadioButton) findViewById(R.id.rb_jiu);
		tabButtons[3] = (RadioButton) findViewById(R.id.rb_cart);
		tabButtons[4] = (RadioButton) findViewById(R.id.rb_me);

		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the radio buttons in step when the page is changed from code, as
				// selectCartTab does.
				tabButtons[position].setChecked(true);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	/**
	 * initData and then initViews both call this, so the second call changes nothing.
	 */
	private void hideLoading(){
		if(main_loading.getVisibility() != View.GONE){
			main_loading.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the share SDK first so its callbacks still fire; only then is the
		// login started from the fanli dialog handled.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if(requestCode == IntentKeys.REQUEST_CODE_LOGIN && resultCode == IntentKeys.RESULT_CODE_LOGIN){
			// The login screen returns the original CommonBean so openProductUrl can resume with
			// it; the fanli dialog is dismissed here because its accept button leaves it open
			// during login.
			CommonBean commonBean = data.getParcelableExtra(IntentKeys.EXTRA_COMMON_BEAN);
			if(fanliDialog != null)
				fanliDialog.dismiss();
			openProductUrl(commonBean);
		}
	}

	/**
	 * initViews sits outside the destroyed check, so the tabs are built on every call, and each
	 * guarded step above can fail without stopping the others.
	 */
	private void initData() {
		if(!isActivityDestroyed()){
			// each step is best effort; failures are ignored
			try {
				if(BaseApplication.abramApi != null){
					BaseApplication.abramApi.deApps();
				}
			} catch (Exception e) {
			}
			hideLoading();
			try {
				checkPopupOrUpdate();
			} catch (Exception e) {
			}
			try {
				if(CommonUtils.isNotEmpty(BaseApplication.abramApi)) {
					// The installed-package scan and Umeng start-up run on a worker thread, and
					// only when abramApi is set; if a failed config fetch left abramApi empty,
					// neither of them runs.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								scanInstalledApps(MainActivity.this, getAppStorePackages());
							} catch (Exception e) {
							}
							try {
								if(BaseApplication.instance != null){
									BaseApplication.instance.initUmeng();
								}
							} catch (Exception e) {
							}
						}
					}).start();
				}
			} catch (Exception e) {
			}
		}
		initViews();
	}

	/**
	 * Initialises Umeng analytics and push, registers for a device token with callbacks that
	 * ignore the result, and turns off automatic activity duration tracking. The share platform
	 * keys are set outside the try, so they apply even when Umeng start-up throws. getApplication
	 * falling back to BaseApplication.instance covers a null application.
	 */
	private void initUmeng(){
		Application application = getApplication();
		if(application == null)
			application = BaseApplication.instance;
		try {
			UMConfigure.init(application, 1, "YOUR_UMENG_APPKEY");
			PushAgent mPushAgent = PushAgent.getInstance(application);
			mPushAgent.register(new IUmengRegisterCallback() {
				@Override
				public void onSuccess(String deviceToken) {
				}

				@Override
				public void onFailure(String s, String s1) {
				}
			});
			PushAgent.getInstance(application).onAppStart();
			MobclickAgent.openActivityDurationTrack(false);
		} catch (Exception e) {
		}
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	/**
	 * The response arrives in onNext as a JSON string. applyConfig copies only non-empty fields
	 * into BaseApplication, so a partial response keeps the existing values, and then continues
	 * with initData. Neither callback acts once the activity is destroyed.
	 */
	private void fetchConfig() {
		ApiClient.getInstance().request4(new ResultSubscriber() {
			@Override
			public void onNext(Object o) {
				applyConfig((String) o);
			}

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				if(!isActivityDestroyed()){
					initData();
				}
			}

			public void applyConfig(String config){
				if(!isActivityDestroyed()){
					Gson gson = new Gson();
					initDatas initDatas = gson.fromJson(config, initDatas.class);
					if(CommonUtils.isNotEmpty(initDatas.abramapi))
						BaseApplication.abramApi = initDatas.abramapi;
					if(CommonUtils.isNotEmpty(initDatas.fanlirate))
						BaseApplication.fanliRateConfig = initDatas.fanlirate;
					if(CommonUtils.isNotEmpty(initDatas.hongbao))
						BaseApplication.hongbaoConfig = initDatas.hongbao;
					if(CommonUtils.isNotEmpty(initDatas.tabs))
						BaseApplication.tabsConfig = initDatas.tabs;
					initData();
				}
			}
		});
	}

	/**
	 * Fixed list of fourteen package names that the worker thread in initData hands to
	 * scanInstalledApps.
	 */
	public ArrayList<String> getAppStorePackages() {
		ArrayList<String> packages = new ArrayList<>();
		packages.add("com.tencent.android.qqdownloader");
		packages.add("com.oppo.market");
		packages.add("com.qihoo.appstore");
		packages.add("com.baidu.appsearch");
		packages.add("com.xiaomi.market");
		packages.add("com.huawei.appmarket");
		packages.add("com.pp.assistant");
		packages.add("com.meizu.mstore");
		packages.add("com.sec.android.app.samsungapps");
		packages.add("com.wandoujia.phoenix2");
		packages.add("com.dragon.android.pandaspace");
		packages.add("com.hiapk.marketpho");
		packages.add("com.lenovo.leos.appstore");
		packages.add("com.yingyonghui.market");
		return packages;
	}

	/**
	 * Reads the start-up flag stored by onCreate, which is false until that key has been written.
	 */
	private boolean isMainActivityRunning() {
		if (prefsHelper == null) {
			prefsHelper = PrefsHelper.getInstance("share", this);
		}
		return prefsHelper.getBoolean("isMainActivtyRun", false);
	}

	private boolean isAgreementOpened() {
		if (prefsHelper == null) {
			prefsHelper = PrefsHelper.getInstance("share", this);
		}
		return prefsHelper.getBoolean("isOpenAgreement", false);
	}


	/**
	 * Applies the same popup rule as checkPopupOrUpdate but fetches the config first when
	 * hongbaoConfig is empty, also calling deApps on a fetched abramapi; with cached config it
	 * applies the rule at once. Unlike checkPopupOrUpdate, it does not go on to checkAppUpdate
	 * when no popup is shown.
	 */
	private void checkHongbaoPopup() {
		if(CommonUtils.isEmpty(BaseApplication.hongbaoConfig)){
			ApiClient.getInstance().request4(new ResultSubscriber() {
				@Override
				public void onNext(Object o) {
					applyHongbaoConfig((String) o);
				}
				@Override
				public void onCompleted() {
				}
				@Override
				public void onError(Throwable e) {
				}

				public void applyHongbaoConfig(String config){
					if(!isActivityDestroyed()){
						Gson gson = new Gson();
						initDatas initDatas = gson.fromJson(config, initDatas.class);
						if(CommonUtils.isNotEmpty(initDatas.abramapi)) {
							BaseApplication.abramApi = initDatas.abramapi;
							initDatas.abramapi.deApps();
						}
						if(CommonUtils.isNotEmpty(initDatas.fanlirate))
							BaseApplication.fanliRateConfig = initDatas.fanlirate;
						if(CommonUtils.isNotEmpty(initDatas.hongbao))
							BaseApplication.hongbaoConfig = initDatas.hongbao;
						if(CommonUtils.isNotEmpty(initDatas.tabs))
							BaseApplication.tabsConfig = initDatas.tabs;
						// isopen gates the popup; ispopevery shows it on every call, and otherwise
						// isTodayFirst limits it to once per calendar day.
						if (initDatas.hongbao.isopen) {
							if(initDatas.hongbao.ispopevery)
								showHongbaoPopup();
							else if(isTodayFirst())
								showHongbaoPopup();
						}
					}
				}
			});
		}else{
			if (BaseApplication.hongbaoConfig.isopen) {
				if(BaseApplication.hongbaoConfig.ispopevery)
					showHongbaoPopup();
				else if(isTodayFirst())
					showHongbaoPopup();
			}
		}
	}

	// true unless today's midnight timestamp is already stored
	private boolean isTodayFirst() {
		SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
		String firstDate = sp.getString("isTodayFirst", "");
		// Today's local midnight in milliseconds is the exact value that the popup's close and tag
		// handlers store, so a stored value such as yesterday's midnight lets the popup show
		// again.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if(firstDate.equals(String.valueOf(calendar.getTimeInMillis()))){
			return false;
		}else{
			return true;
		}
	}



	private void registerUpdateReceiver(){
		if (localBroadcastManager == null) {
			localBroadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);
		}
		if(updateReceiver == null){
			updateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Progress comes as an int extra that defaults to 0: -1 shows a failure label,
					// -2 restarts the storage-permission request, and any other value is shown as
					// a percentage, so 42 becomes "42%".
					int progress = intent.getIntExtra("progress", 0);
					if(CommonUtils.isNotEmpty(updateDialog)){
						if(progress == -1){
							updateDialog.setPositiveText("更新失败");
						}else if(progress == -2){
							requestStoragePermission();
						}else{
							updateDialog.setPositiveText(progress + "%");
						}
					}
				}
			};
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("drasato.version.update");
		// Each download start calls this, and unregistering first stops the same receiver from
		// being registered twice for the update action.
		localBroadcastManager.unregisterReceiver(updateReceiver);
		localBroadcastManager.registerReceiver(updateReceiver, intentFilter);
	}

	/**
	 * The dialog appears only when abramApi is set with autoVerUpdate, apkUrl starts with http,
	 * the installed version name is non-empty and the remote version is non-empty.
	 */
	private void checkAppUpdate() {
		if (CommonUtils.isNotEmpty(BaseApplication.abramApi) && BaseApplication.abramApi.autoVerUpdate) {
			if (CommonUtils.isNotEmpty(BaseApplication.abramApi.apkUrl) && BaseApplication.abramApi.apkUrl.startsWith("http")) {
				String currVersion = VersionUtils.getVersionName(this);
				if (CommonUtils.isNotEmpty(currVersion)) {
					if (CommonUtils.isNotEmpty(BaseApplication.abramApi)) {
						if (CommonUtils.isNotEmpty(BaseApplication.abramApi.version)) {
							if(CommonUtils.isNotEmpty(BaseApplication.abramApi.updateApkMsg))
								BaseApplication.abramApi.updateApkMsg = BaseApplication.abramApi.updateApkMsg.replace("\\r\\n", "\r\n");
							int versionC2 = VersionUtils.compareVersion(currVersion, BaseApplication.abramApi.version);
							// Only a result of exactly -1 from compareVersion shows the dialog;
							// any other result shows nothing.
							if (versionC2 == -1) {
								updateDialog = new UpdateDialog.UpdateDialogBuilder(this).setMessage(BaseApplication.abramApi.updateApkMsg).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startUpdateDownload();
									}
								}).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								// Because it is not cancelable, only the two buttons close the
								// dialog; the builder stays in the field for later relabelling.
								UpdateDialog updateDialog2 = MainActivity.this.updateDialog.create();
								updateDialog2.setCancelable(false);
								updateDialog2.show();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Both SDK branches ask the same way. If permission is already granted, the download starts at
	 * once; otherwise code 10001 is used when a rationale should be shown, and code 10000 with
	 * requestTime stamped when it should not. Below API 23 an exception falls back to the manual
	 * settings dialog.
	 */
	private void requestStoragePermission() {
		if(Build.VERSION.SDK_INT < 23){
			try {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, 10001);
					}else{
						requestTime = new Date().getTime();
						ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, 10000);
					}
				} else {
					startUpdateDownload();
				}
			}catch (Exception e){
				showManualPermissionDialog();
			}
		}else{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, 10001);
				}else{
					requestTime = new Date().getTime();
					ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, 10000);
				}
			} else {
				startUpdateDownload();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 10000:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startUpdateDownload();
				} else {
					// Restores the button label that the progress receiver may have replaced, so
					// the user can try again.
					if (updateDialog != null)
						updateDialog.setPositiveText("立即更新");
					permissionDeniedCount++;
					// With requestTime at t, a first denial at t+300 ms is under 800 and opens the
					// settings dialog, while one at t+2000 ms opens the explanatory dialog; second
					// and later denials always go to settings.
					if (permissionDeniedCount == 1) {
						// an instant denial means the system no longer shows the prompt
						if(new Date().getTime() - requestTime < 800) {
							showManualPermissionDialog();
						}else{
							showPermissionDialog();
						}
					}else{
						showManualPermissionDialog();
					}
				}
				break;
			// After a rationale request, only the first denial shows the explanatory dialog and
			// later denials show nothing.
			case 10001:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startUpdateDownload();
				} else {
					if (updateDialog != null)
						updateDialog.setPositiveText("立即更新");
					permissionDeniedCount++;
					if (permissionDeniedCount == 1) {
						showPermissionDialog();
					}
				}
				break;
		}
	}

	/**
	 * The receiver is registered before the service starts so that the first progress broadcast is
	 * not missed, and the action string here must match the filter in registerUpdateReceiver; any
	 * exception relabels the button instead of crashing.
	 */
	private void startUpdateDownload() {
		try {
			registerUpdateReceiver();
			UpdateService.UpdateRequestBuilder.create(BaseApplication.abramApi.apkUrl, "drasato.version.update").setSendBroadcast(true).start(this);
		} catch (Exception e) {
			if (updateDialog != null)
				updateDialog.setPositiveText("更新出错");
		}
	}

	/**
	 * Built once and reused; its accept button runs requestStoragePermission again, which either
	 * starts the download or comes back through onRequestPermissionsResult.
	 */
	private void showPermissionDialog() {
		if (permissionDialog == null) {
			permissionDialog = new AppDialog.CustomDialogBuilder(this).setTitle("申请权限").setMessage((CharSequence) "为保证您正常更新省钱App，需要您允许使用存储权限。").setPositiveButton("去允许", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					requestStoragePermission();
					dialog.dismiss();
				}
			}).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
		}
		permissionDialog.setCancelable(false);
		permissionDialog.show();
	}

	private void showManualPermissionDialog() {
		if (manualPermissionDialog == null) {
			SpannableStringBuilder spb = new SpannableStringBuilder();
			String text = "前往管理面板,点击(权限 -> 存储 -> 允许)手动开启存储，否则无法正常更新！";
			spb.append(text);
			// LeadingMarginSpan.Standard(60, 0) indents only the first line of the message by 60
			// pixels, and the following lines start at the margin.
			spb.setSpan(new LeadingMarginSpan.Standard(60, 0), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			manualPermissionDialog = new AppDialog.CustomDialogBuilder(this).setTitle("手动开启").setMessage(spb).setPositiveButton("去开启", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					openAppSettings();
					dialog.dismiss();
				}
			}).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
		}
		manualPermissionDialog.setCancelable(false);
		manualPermissionDialog.show();
	}

	/**
	 * Opens this package's system app details page, where storage can be granted by hand.
	 */
	public void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.parse("package:" + this.getPackageName()));
		MainActivity.this.startActivity(intent);
	}

	/**
	 * The popup takes priority over the update dialog: when the popup is shown, the update check
	 * moves to the popup's dismiss listener, so this method never opens both at once.
	 */
	private void checkPopupOrUpdate(){
		if (BaseApplication.hongbaoConfig != null && BaseApplication.hongbaoConfig.isopen) {
			if(BaseApplication.hongbaoConfig.ispopevery)
				showHongbaoPopup();
			else if(isTodayFirst())
				showHongbaoPopup();
			else
				checkAppUpdate();
		}else{
			checkAppUpdate();
		}
	}

	/**
	 * Both callers reach this only after reading hongbaoConfig.isopen, so hongbaoConfig is
	 * non-null here.
	 */
	private void showHongbaoPopup() {
		final CommonBean data = BaseApplication.hongbaoConfig.data;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int widths = dm.widthPixels;
		// The division is done on integers first: on a 1080-pixel-wide screen, 1080 / 7 is 154 and
		// times 6 gives 924, slightly under six sevenths.
		final int maxWidth = (int) (widths / 7 * 6);
		final View contentView = View.inflate(MainActivity.this, R.layout.pop_hongbao, null);
		ImageView image2 = (ImageView)contentView.findViewById(R.id.honbao_img);
		image2.getLayoutParams().width = maxWidth;
		final ImageView imageClose = (ImageView) contentView.findViewById(R.id.hongbao_close);
		Glide.with(MainActivity.this).load(data.picurl).into(image2);
		if(BaseApplication.hongbaoConfig.secondpic){
			ImageView image3 = (ImageView)contentView.findViewById(R.id.honbao_second);
			image3.getLayoutParams().width = maxWidth;
			Glide.with(MainActivity.this).load(BaseApplication.hongbaoConfig.secondurl).into(image3);
		}
		contentView.measure(0, 0);
		final ControlledPopupWindow peoplePopupWindow = new ControlledPopupWindow(contentView, maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Dismissal restores full window opacity and then runs the deferred update check.
		peoplePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
				checkAppUpdate();
			}
		});
		View hongbaoTag = contentView.findViewById(R.id.hongbao_tag);
		hongbaoTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image stores today's midnight, so the once-a-day rule skips the
				// popup until tomorrow, and then opens the configured product link; the close
				// button stores the same value without opening anything.
				peoplePopupWindow.dismissEnabled = true;
				peoplePopupWindow.dismiss();
				SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				editor.putString("isTodayFirst", String.valueOf(calendar.getTimeInMillis()));
				editor.commit();
				openProductUrl(data);
			}
		});
		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				editor.putString("isTodayFirst", String.valueOf(calendar.getTimeInMillis()));
				editor.commit();
				peoplePopupWindow.dismissEnabled = true;
				peoplePopupWindow.dismiss();
			}
		});
		final View anchorView = findViewById(R.id.main_view_id);
		// show once the layout pass is done and the anchor has a window token
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                peoplePopupWindow.setFocusable(true);
                peoplePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                peoplePopupWindow.setOutsideTouchable(true);
                peoplePopupWindow.setTouchable(true);
                peoplePopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
                peoplePopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                setWindowAlpha(0.3f);
                // Returning false removes the idle handler, so the popup is shown only once per
                // call.
                return false;
            }
        });
	}

	/**
	 * An empty bean only shows a toast; otherwise the trimmed URL must start with http or //, and
	 * any other URL ends in the error toast at the bottom.
	 */
	private void openProductUrl(final CommonBean data) {
		if(CommonUtils.isEmpty(data)){
			Toast.makeText(this, "参数出错OXMAIN01", Toast.LENGTH_SHORT).show();
		}else{
			if (prefsHelper == null) {
				prefsHelper = PrefsHelper.getInstance("share", this);
			}
			boolean isCutFanLi = prefsHelper.getBoolean("isCutFanLi", false);
			boolean isClickOpenFanLi = prefsHelper.getBoolean("isClickOpenFanLi", false);
			String url = CommonUtils.isEmpty(data.getUrl()) ? "" : data.getUrl().trim();
			boolean isHttpUrl = url.startsWith("http") || url.startsWith("//");
			if(isHttpUrl){
				if(url.startsWith("//"))
					url = "https:" + url;
				// a "native_fg" suffix marks links opened natively instead of in the web view
				if (url.endsWith("?native_fg") || url.endsWith("&native_fg")) {
					if (url.endsWith("?native_fg"))
						url = url.replace("?native_fg", "");
					else if (url.endsWith("&native_fg"))
						url = url.replace("&native_fg", "");
					if(CommonUtils.isNotEmpty(BaseApplication.currentUser) && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid()) && CommonUtils.isNotEmpty(BaseApplication.currentUser.getMobile())) {
						if (url.contains("?")) {
							url = url + "&relationId=" + BaseApplication.currentUser.getTb_qd_pid();
						} else {
							url = url + "?relationId=" + BaseApplication.currentUser.getTb_qd_pid();
						}
						openTaokeUrl(url);
					}else if(isClickOpenFanLi || isCutFanLi){
						openTaokeUrl(url);
					}else{
						// Otherwise the dialog asks: accepting stores isClickOpenFanLi and starts
						// login, which resumes in onActivityResult, and declining stores
						// isCutFanLi and opens the link. The dialog is built once and kept in
						// fanliDialog.
						if(fanliDialog == null){
							CustomDialog.CustomDialogBuilder customDialog = new CustomDialog.CustomDialogBuilder(MainActivity.this);
							customDialog.setTitle("开启返利-分享赚功能");
							customDialog.setMessage("是否开启返利、分享赚功能?");
							customDialog.setPositiveButton("开启返利", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									prefsHelper.putBoolean("isClickOpenFanLi", true);
									requestLoginWithBean(IntentKeys.REQUEST_CODE_LOGIN, data);
								}
							});
							final String targetUrl = url;
							customDialog.setNegativeButton("放弃返利", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									prefsHelper.putBoolean("isCutFanLi", true);
									dialog.dismiss();
									openTaokeUrl(targetUrl);
								}
							});
							fanliDialog = customDialog.create();
						}
						fanliDialog.setCancelable(false);
						fanliDialog.show();
					}
				} else {
					// Links without the suffix open in BaseWebActivity, with relationId added
					// under the same user rule.
					if(CommonUtils.isNotEmpty(BaseApplication.currentUser) && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid()) && CommonUtils.isNotEmpty(BaseApplication.currentUser.getMobile())) {
						if (url.contains("?")) {
							url = url + "&relationId=" + BaseApplication.currentUser.getTb_qd_pid();
						} else {
							url = url + "?relationId=" + BaseApplication.currentUser.getTb_qd_pid();
						}
					}
					Intent intent = new Intent(this, BaseWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}else{
				Toast.makeText(this, "网络崩溃了,错误代码(MA358)", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Dims or restores the whole activity window; the popup sets 0.3 and its dismiss listener sets
	 * 1.
	 */
	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Opens AlibcProxyActivity with action "cart" rather than switching tabs.
	 */
	public void openCart() {
		Intent intent = new Intent(MainActivity.this, AlibcProxyActivity.class);
		intent.putExtra("action", "cart");
		startActivity(intent);
	}

	/**
	 * Only a change of tab records previousTab, so tapping the cart twice keeps the earlier tab:
	 * from tab 1 the first tap gives previous 1 and current 3, and the second tap leaves previous
	 * at 1.
	 */
	private void selectCartTab() {
		if(currentTab != 3){
			previousTab = currentTab;
		}
		currentTab = 3;
		viewpager.setCurrentItem(3, false);
	}

	/**
	 * The other tabs overwrite previousTab even when tapped again, so a second tap on home leaves
	 * both values at 0; pages switch without animation.
	 */
	@OnClick({R.id.rb_home, R.id.rb_classify, R.id.rb_jiu, R.id.rb_cart, R.id.rb_me})
	public void rbClick(View view){
		switch (view.getId()){
			case R.id.rb_home:
				previousTab = currentTab;
				currentTab = 0;
				viewpager.setCurrentItem(0, false);
				break;
			case R.id.rb_classify:
				previousTab = currentTab;
				currentTab = 1;
				viewpager.setCurrentItem(1, false);
				break;
			case R.id.rb_jiu:
				previousTab = currentTab;
				currentTab = 2;
				viewpager.setCurrentItem(2, false);
				break;
			case R.id.rb_cart:
				selectCartTab();
				break;
			case R.id.rb_me:
				previousTab = currentTab;
				currentTab = 4;
				viewpager.setCurrentItem(4, false);
				break;
		}
	}


	/**
	 * Applies only on API 21 and above, where setStatusBarColor exists.
	 */
	private void setStatusBar(){
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(33554432);
			window.addFlags(1073741824);
			window.setStatusBarColor(getResources().getColor(R.color.colorBlack));
		}
	}

	/**
	 * Serves the prebuilt fragments by position; the array must be filled before the adapter is
	 * set, and its length of five sets the page count.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}

	/**
	 * Keeps the link colour of clickable text but turns off the underline that UnderlineSpan would
	 * draw.
	 */
	class NoUnderlineSpan extends UnderlineSpan {

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setColor(tp.linkColor);
			tp.setUnderlineText(false);
		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters the update receiver only if a download created it, then shuts down the trade
		// SDK before the base teardown.
		if(CommonUtils.isNotEmpty(localBroadcastManager) && CommonUtils.isNotEmpty(updateReceiver))
			localBroadcastManager.unregisterReceiver(updateReceiver);
		AlibcTradeSDK.destory();
		super.onDestroy();
	}

	/**
	 * Two presses within 2000 ms send the task to the background instead of finishing the
	 * activity, and each press restarts the window: presses at 0 and 1500 ms exit, while presses
	 * at 0 and 2500 ms show the toast twice.
	 */
	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
			Toast.makeText(MainActivity.this, "再按一次退出『省钱』", Toast.LENGTH_SHORT).show();
		} else {
			moveTaskToBack(false);
		}
		lastBackPressTime = System.currentTimeMillis();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is also handled here and consumed by returning true, using the same
		// two-press rule as onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
				Toast.makeText(MainActivity.this, "再按一次退出『省钱』", Toast.LENGTH_SHORT).show();
			} else {
				moveTaskToBack(false);
			}
			lastBackPressTime = System.currentTimeMillis();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
