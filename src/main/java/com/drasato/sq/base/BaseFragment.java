/*
 * Inflates a subclass layout, binds its views, and routes clicks on server-supplied items to
 * screens, in-app web pages, shopping SDK pages or dialogs. handleUrlClick is the dispatcher: web
 * links go to openLink or BaseWebActivity, and keyword strings pick activities, dialogs or the
 * hook methods that subclasses override. Most SDK actions pass through runAfterConfigLoaded, which
 * loads the remote config into BaseApplication.abramApi on demand before acting. The update flow
 * chains startApkUpdate, a local broadcast receiver for download progress, and a storage
 * permission request whose denials escalate from a rationale dialog to a settings guide.
 */
package com.drasato.sq.base;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.google.gson.Gson;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.activity.ActActivity;
import com.drasato.sq.activity.ActLocalActivity;
import com.drasato.sq.activity.AlibcProxyActivity;
import com.drasato.sq.activity.AlibcWebActivity;
import com.drasato.sq.activity.BindAlipaynoActivity;
import com.drasato.sq.activity.BindMobileActivity;
import com.drasato.sq.activity.FanliOrderActivity;
import com.drasato.sq.activity.FansOrderActivity;
import com.drasato.sq.activity.HongBaoActivity;
import com.drasato.sq.activity.MainActivity;
import com.drasato.sq.activity.MoneyListActivity;
import com.drasato.sq.activity.MoneyLogsActivity;
import com.drasato.sq.activity.MyfansActivity;
import com.drasato.sq.activity.SearchActivity;
import com.drasato.sq.activity.SearchExActivity;
import com.drasato.sq.activity.SetingActivity;
import com.drasato.sq.activity.UpdateAlipaynoActivity;
import com.drasato.sq.callback.DataCallback;
import com.drasato.sq.callback.ShareListener;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.callback.TradeCallback;
import com.drasato.sq.bean.AppInfo;
import com.drasato.sq.bean.Chongbao;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.HongBao;
import com.drasato.sq.bean.User;
import com.drasato.sq.bean.initDatas;
import com.drasato.sq.service.UpdateService;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.AppDialog;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.utils.InviteDialog;
import com.drasato.sq.utils.PrefsHelper;
import com.drasato.sq.utils.ToastUtil;
import com.drasato.sq.utils.UpdateDialog;
import com.drasato.sq.utils.VersionUtils;
import com.drasato.sq.webview.OauthTaobaoWebView;
import com.drasato.sq.webview.OauthWebChromeClient;
import com.drasato.sq.webview.TaobaoOauthWebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply getLayoutId and initViews. onViewCreated builds the shared SDK parameters
 * before it calls initViews, so they are usable there but are null before the view exists.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Runtime simple name of the concrete subclass, so each subclass reports its own page to the
     * analytics calls in onResume and onPause.
     */
    protected final String pageName = this.getClass().getSimpleName();
    /**
     * Set in onCreateView to the inflated layout; null until then.
     */
    protected View rootView = null;

	/**阿里百川参数 start**/
    protected AlibcTaokeParams taokeParams = null;
    /**
     * Shared with openCart. Two of its branches set the H5 fail mode on this same object, and that
     * setting then stays for every later use of it.
     */
    protected AlibcShowParams showParams;
    /**
     * Built once per view in onViewCreated and passed to the cart page together with taokeParams.
     */
    protected Map<String, String> extraParams;
	/**阿里百川参数 end**/

    public PrefsHelper prefs;
	/**
	 * Cached after the first native_fg prompt in handleUrlClick and shown again on later prompts.
	 */
	public CustomDialog fanliDialog;
	/**
	 * Rebuilt on every openfanli click; the field keeps only the latest instance.
	 */
	public CustomDialog openFanliDialog;
	
	/**
	 * Created lazily by showInviteDialog and reused after that.
	 */
	InviteDialog inviteDialog;
	
	/** 更新 start **/
	private LocalBroadcastManager localBroadcast;
	/**
	 * Created once by registerUpdateReceiver and unregistered in onDestroy.
	 */
	private BroadcastReceiver updateReceiver;
	/**
	 * The rationale dialog and the settings-guide dialog below are built on first use and reused
	 * afterwards.
	 */
	private AppDialog permissionDialog;
	private AppDialog storageGuideDialog;
	/**
	 * Builder of the update dialog last shown. The progress receiver, the permission handler and
	 * startApkUpdate write status text to its positive button, and they skip that write while it
	 * is null.
	 */
	private UpdateDialog.UpdateDialogBuilder updateDialogBuilder;
	/**
	 * Taken just before a permission request with code 10000, so onRequestPermissionsResult can
	 * measure how fast the denial came back.
	 */
	private long permissionRequestTime;
	private String[] storagePermissions = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Counts storage permission denials over the fragment's life. It is never reset, so only the
	 * first denial can lead to the rationale dialog.
	 */
	private int deniedCount = 0;//被拒绝的次数
	/** 更新 end **/

	/** 授权 start **/
	private OauthTaobaoWebView oauthWebView;
	/** 授权 end **/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(),container,false);
        // Binding happens here, so bound fields are ready by the time initViews runs from
        // onViewCreated.
        ButterKnife.bind(this, view);
        rootView =view;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Shared show parameters target the native client. openCart uses them, while openLink
		// builds its own.
		showParams = new AlibcShowParams();
		showParams.setOpenType(OpenType.Native);
		showParams.setClientType("taobao");
		showParams.setBackUrl("alisdk://");
		/** 阿里参数 start **/
		extraParams = new HashMap<>();
		extraParams.put("isv_code", "appisvcode");
		extraParams.put("drasato", "省钱");
		// Taoke parameters start empty and are then filled field by field. They go to the cart
		// page together with extraParams.
		taokeParams = new AlibcTaokeParams("", "", "");
		taokeParams.adzoneid="YOUR_ADZONE_ID";
		taokeParams.pid="YOUR_PID";
		taokeParams.subPid="YOUR_PID";
		taokeParams.extraParams=new HashMap<>();
		taokeParams.extraParams.put("taokeAppkey", "YOUR_TAOKE_APPKEY");
		/**阿里参数 end **/

		initViews(view);
    }

    /**
     * Layout resource inflated by onCreateView.
     */
    protected abstract int getLayoutId();

    /**
     * Called on each view creation, after binding and after the SDK parameters are built.
     */
    protected abstract void initViews(View view);

    @Override
    public void onDestroy() {
        // Unbinding views and dropping the update receiver keeps a running download from posting
        // progress into this destroyed fragment.
        ButterKnife.unbind(this);
        if (localBroadcast != null && updateReceiver != null) {
            localBroadcast.unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

	/**
	 * Dispatches a clicked item by its url string. Strings starting with http or // are web links.
	 * Every other string is matched in order against keywords and prefixes, and anything left
	 * unmatched shows an error toast. requestCode is forwarded to ensureLoggedIn, so
	 * BindMobileActivity returns its result to this fragment. A null or empty bean shows a toast
	 * and stops.
	 */
	public void handleUrlClick(final int requestCode, final CommonBean commonBean) {
		if (CommonUtils.isEmpty(commonBean)) {
			Toast.makeText(getActivity(), "参数出错OXBASE01", Toast.LENGTH_SHORT).show();
			return;
		}

		// prefs is created lazily on the first click and kept for later calls and for the dialog
		// buttons below.
		if (prefs == null) {
			prefs = PrefsHelper.getInstance("share", getActivity());
		}

		// Either flag means the user has already answered the rebate prompt, so native_fg links
		// then open without asking again.
		final boolean isCutFanLi = prefs.getBoolean("isCutFanLi", false);
		//弹出是否开启返利-确定过返利提示框
		final boolean isClickOpenFanLi = prefs.getBoolean("isClickOpenFanLi", false);

		//被点击的元素的链接地址
		String url = CommonUtils.isEmpty(commonBean.getUrl()) ? "" : commonBean.getUrl().trim();

		boolean isOpenUrl = false;

		boolean startsWithhttp = url.startsWith("http")
				|| url.startsWith("//");
		if (startsWithhttp) {
			isOpenUrl = true;
		}

		if (isOpenUrl) {
			if (!url.startsWith("http")) {
				url = "https:" + url;
			}

			if (url.endsWith("?native_fg") || url.endsWith("&native_fg")) {
				if (url.endsWith("?native_fg")) {
					url = url.replace("?native_fg", "");
				} else if (url.endsWith("&native_fg")) {
					url = url.replace("&native_fg", "");
				}

				if (CommonUtils.isNotEmpty(BaseApplication.currentUser) && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid())
						&& CommonUtils.isNotEmpty(BaseApplication.currentUser.getMobile())) {
					//给URL添加参数 relationId
					if (url.contains("?")) {
						url = url + "&relationId=" + BaseApplication.currentUser.getTb_qd_pid();
					} else {
						url = url + ("?relationId=" + BaseApplication.currentUser.getTb_qd_pid());
					}

					openLink(url);
				} else if (isClickOpenFanLi || isCutFanLi) {
					openLink(url);
				} else {
					//提示是否开启返利
					if (fanliDialog == null) {
						CustomDialog.CustomDialogBuilder customDialogBuilder = new CustomDialog.CustomDialogBuilder(getActivity());
						customDialogBuilder.setTitle("开启返利-分享赚功能");
						customDialogBuilder.setMessage("是否开启返利、分享赚功能?");
						customDialogBuilder.setPositiveButton("开启返利", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opting in stores the flag and starts the login and
								// mobile-binding flow rather than opening the link.
								prefs.putBoolean("isClickOpenFanLi", true);
								ensureLoggedIn(requestCode, commonBean);
							}
						});

						// url is reassigned above, so the listener captures this effectively final
						// copy instead.
						final String finalUrl = url;
						customDialogBuilder.setNegativeButton("放弃返利", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								prefs.putBoolean("isCutFanLi", true);
								dialog.dismiss();
								openLink(finalUrl);
							}
						});
						fanliDialog = customDialogBuilder.create();

					}
					fanliDialog.setCancelable(false);
					fanliDialog.show();
				}
			} else {
				// 给URL添加参数 relationId
				if (CommonUtils.isNotEmpty(BaseApplication.currentUser) && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid())
						&& CommonUtils.isNotEmpty(BaseApplication.currentUser.getMobile())) {
					if (url.contains("?")) {
						url = url + "&relationId=" + BaseApplication.currentUser.getTb_qd_pid();
					} else {
						url = url + ("?relationId=" + BaseApplication.currentUser.getTb_qd_pid());
					}
				}

				// Web links without the marker open in the in-app web screen, with relationId
				// added under the same user condition.
				Intent intent = new Intent(getActivity(), BaseWebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		} else {

			// The exact string cate_word takes its category from the fragment arguments. A longer
			// form takes everything after the tenth character, so cate_word=shoes gives the
			// category shoes. Both forms use the item title as keywords when the item has no word.
			if (url.startsWith("cate_word")) {
				if ("cate_word".equals(url.trim())) {
					Bundle bundle = new Bundle();

					Bundle data = getArguments();
					if (data != null) {
						String cate = data.getString("cate");
						bundle.putString("cate", cate);
					}

					String word = commonBean.getWord();
					bundle.putString("keywords", CommonUtils.isEmpty(word) ? commonBean.getTitle() : word);
					Intent intent = new Intent(getActivity(), SearchExActivity.class);
					intent.putExtra("ex", bundle);
					startActivity(intent);
				} else {
					String cate = url.substring(10);

					Bundle bundle = new Bundle();
					bundle.putString("cate", cate);
					String word = commonBean.getWord();
					bundle.putString("keywords", CommonUtils.isEmpty(word) ? commonBean.getTitle() : word);
					Intent intent = new Intent(getActivity(), SearchExActivity.class);
					intent.putExtra("ex", bundle);
					startActivity(intent);
				}
			} else if ("wode".equals(url)) {

				// Assumes the host is MainActivity. It records the previous tab, then jumps to the
				// last page without animation.
				MainActivity main = (MainActivity) getActivity();
				main.previousTab = main.currentTab;
				main.currentTab = main.fragments.length - 1;
				main.viewpager.setCurrentItem(main.fragments.length - 1, false);
			} else if ("hongbao".equals(url)) {
				startActivity(new Intent(getActivity(), HongBaoActivity.class));
			} else if ("cha".equals(url)) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			} else if ("tb_login".equals(url.trim())) {
				//淘宝登录
				onTaobaoLogin();
			} else if ("tb_login_out".equals(url.trim())) {
				//退出淘宝登录
				onTaobaoLogout();
			} else if ("tb_cart".equals(url)) {
				//跳转到购物车
				openCart();
			} else if ("tb_order".equals(url.trim())) {
				//淘宝订单
				onTaobaoOrder();
			} else if (url.startsWith("msg=")) {
				// Shows the text after the four-character msg= prefix, so msg=hello shows hello.
				String msg = url.substring(4);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			} else if (url.trim().startsWith("openfanli")) {
				//开启返利功能
				if ((CommonUtils.isNotEmpty(BaseApplication.currentUser))
						&& (CommonUtils.isNotEmpty(BaseApplication.currentUser.token))) {
					// A user with a token already has rebates on, so only a centred notice
					// appears.
					Toast toast = Toast.makeText(getActivity(), "返利已开启，无需再操作。", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					CustomDialog.CustomDialogBuilder customDialogBuilder = new CustomDialog.CustomDialogBuilder(getActivity());
					customDialogBuilder.setTitle("开启返利-分享赚功能");
					customDialogBuilder.setMessage("是否开启返利、分享赚功能?");
					customDialogBuilder.setPositiveButton("开启返利", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prefs.putBoolean("isClickOpenFanLi", true);
							// The bind flow gets a null bean here, since this click carries no
							// item to hand on.
							ensureLoggedIn(requestCode, null);
						}
					});

					customDialogBuilder.setNegativeButton("放弃返利", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prefs.putBoolean("isCutFanLi", true);
							dialog.dismiss();
						}
					});

					// Built anew on every click. Its negative button stores the opt-out but opens
					// nothing.
					openFanliDialog = customDialogBuilder.create();

					openFanliDialog.setCancelable(false);
					openFanliDialog.show();
				}
			} else if (url.trim().startsWith("fanliorder")) {
				//返利订单
				Intent intent = new Intent(getActivity(), FanliOrderActivity.class);
				startActivity(intent);
			} else if (url.trim().startsWith("fansorder")) {
				//粉丝订单
				Intent intent = new Intent(getActivity(), FansOrderActivity.class);
				startActivity(intent);
			} else if (url.trim().startsWith("myfans")) {
				//我的粉丝
				Intent intent = new Intent(getActivity(), MyfansActivity.class);
				startActivity(intent);
			} else if (url.trim().startsWith("getcashlogs")) {
				//提现记录
				Intent intent = new Intent(getActivity(), MoneyListActivity.class);
				startActivity(intent);
			} else if (url.trim().startsWith("fundsdetail")) {
				//资金明细
				Intent intent = new Intent(getActivity(), MoneyLogsActivity.class);
				startActivity(intent);

			} else if (url.trim().startsWith("bindalipay")) {
				//绑定支付宝
				Intent intent = new Intent(getActivity(), BindAlipaynoActivity.class);
				startActivity(intent);
			} else if (url.trim().startsWith("updatealipay")) {
				//修改支付宝账号
				Intent intent = new Intent(getActivity(), UpdateAlipaynoActivity.class);
				startActivity(intent);
			} else if (url.trim().startsWith("upv=Ushare")) {
				//分享赚红包
				shareHongbao();
			} else if (url.trim().startsWith("upv=seting")) {
				// Settings is started for a result under IntentKeys.REQUEST_CODE_SETTING.
				openSettingsForResult(IntentKeys.REQUEST_CODE_SETTING);
				return;
			} else if (url.trim().startsWith("upv=mark")) {
				//给个好评
				rateApp(url.trim());
			} else if (url.trim().startsWith("upv=invite")) {
				//绑定邀请码
				showInviteDialog();
			} else if (url.startsWith("alibcproxy=")) {
				//百川页面
				String realUrl = url.substring(11);
				// alibcproxy= is eleven characters, so alibcproxy=abc hands abc to
				// AlibcProxyActivity with the url action. The alibcproxypid= form never matches
				// this test, because its eleventh character is p, not =.
				Intent intent = new Intent(getActivity(), AlibcProxyActivity.class);
				intent.putExtra("action", "url");
				intent.putExtra("url", realUrl);
				intent.putExtra("title", commonBean.getTitle());
				startActivity(intent);
			} else if (url.startsWith("alibcproxypid=")) {
				//百川页面
				String realUrl = url.substring(14);
				// alibcproxypid= is fourteen characters; the rest of the string is sent with the
				// urlpid action.
				Intent intent = new Intent(getActivity(), AlibcProxyActivity.class);
				intent.putExtra("action", "urlpid");
				intent.putExtra("url", realUrl);
				intent.putExtra("title", commonBean.getTitle());
				startActivity(intent);
			} else if (url.startsWith("alibcweb=")) {
				//百川网页
				String realUrl = url.substring(9);
				// alibcweb= is nine characters; the rest opens in AlibcWebActivity.
				Intent intent = new Intent(getActivity(), AlibcWebActivity.class);
				intent.putExtra("url", realUrl);
				startActivity(intent);
			} else if (url.startsWith("act=")) {
				//进入活动
				String act = url.substring(4);
				// act=dtk and act=local both need the item's exparamObjec with extitle and exflag,
				// or they toast and return. Any other act= value does nothing.
				if ("dtk".equals(act)) {
					//活动页
					if (CommonUtils.isEmpty(commonBean.exparamObjec) || CommonUtils.isEmpty(commonBean.exparamObjec.extitle) || CommonUtils.isEmpty(commonBean.exparamObjec.exflag)) {
						Toast.makeText(getActivity(), "活动参数出错了~", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent actintent = new Intent(getActivity(), ActActivity.class);
					actintent.putExtra("exp", commonBean.exparamObjec);
					startActivity(actintent);
				} else if ("local".equals(act)) {
					//本地活动
					if (CommonUtils.isEmpty(commonBean.exparamObjec) || CommonUtils.isEmpty(commonBean.exparamObjec.extitle) || CommonUtils.isEmpty(commonBean.exparamObjec.exflag)) {
						Toast.makeText(getActivity(), "活动参数出错了~", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent actintent = new Intent(getActivity(), ActLocalActivity.class);
					actintent.putExtra("exp", commonBean.exparamObjec);
					startActivity(actintent);
				}
			} else if ("noaction".equals(url.trim())) {
				//不做任何动作
			} else if (url.startsWith("upv=")) {
				// Catch-all for upv= values not matched by the specific upv= tests above, so those
				// tests must stay before it.
				showUpgradeDialog();
			} else {
				 // Any unrecognised string ends here with a generic toast.
				 Toast.makeText(getActivity(), "网络挤爆了...", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Registers the download-progress receiver for the drasato.version.update action.
	 * Unregistering first keeps repeated startApkUpdate calls from adding the same receiver twice.
	 */
	private void registerUpdateReceiver() {
		if (localBroadcast == null) {
			localBroadcast = LocalBroadcastManager.getInstance(getActivity());
		}

		if (updateReceiver == null) {
			updateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// -1 shows failure on the dialog button, -2 starts the storage permission
					// request, and any other value is shown as a percentage, so 35 shows 35%. All
					// three are ignored while no update dialog exists.
					int progress = intent.getIntExtra("progress", 0);
					if (CommonUtils.isNotEmpty(updateDialogBuilder)) {
						if (progress == -1) {
							updateDialogBuilder.setPositiveText("更新失败");
						}else if (progress == -2) {
							requestStoragePermission();
						} else {
							updateDialogBuilder.setPositiveText(progress + "%");
						}
					}

				}
			};
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("drasato.version.update");
		localBroadcast.unregisterReceiver(updateReceiver);
		localBroadcast.registerReceiver(updateReceiver, intentFilter);
	}

	/**
	 * Shows the update dialog only when the config enables auto update, gives an http apk URL and
	 * a version, and compareVersion of the local version against the remote one returns -1. Any
	 * other result shows nothing.
	 */
	private void checkAutoUpdate() {
		if (CommonUtils.isEmpty(BaseApplication.abramApi) || !BaseApplication.abramApi.autoVerUpdate
				|| CommonUtils.isEmpty(BaseApplication.abramApi.apkUrl) || !BaseApplication.abramApi.apkUrl.startsWith("http")) {
			return;
		}

		String versionName = VersionUtils.getVersionName(getActivity());

		if (CommonUtils.isEmpty(versionName) || CommonUtils.isEmpty(BaseApplication.abramApi) ||
				CommonUtils.isEmpty(BaseApplication.abramApi.version)) {
			return;
		}

		if (CommonUtils.isNotEmpty(BaseApplication.abramApi.updateApkMsg)) {
			// Turns the literal backslash-r backslash-n text in the config message into a real
			// line break, writing the result back into the shared config.
			BaseApplication.abramApi.updateApkMsg = BaseApplication.abramApi.updateApkMsg.replace("\\r\\n", "\r\n");
		}

		int v = VersionUtils.compareVersion(versionName, BaseApplication.abramApi.version);
		if (v == -1) {
			//弹窗显示更新信息，用户可以选择更新或忽略
			updateDialogBuilder = new UpdateDialog.UpdateDialogBuilder(getActivity()).setMessage(BaseApplication.abramApi.updateApkMsg).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startApkUpdate();
				}
			}).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// The dialog is not cancelable, so only its buttons close it or act on it.
			UpdateDialog updateDialog = updateDialogBuilder.create();
			updateDialog.setCancelable(false);
			updateDialog.show();
		}
	}

	/**
	 * Same dialog as in checkAutoUpdate, but with a fixed message and no version check; it is
	 * shown for upv= actions that need a newer build.
	 */
	private void showUpgradeDialog() {

		updateDialogBuilder = new UpdateDialog.UpdateDialogBuilder(getActivity()).setMessage("此功能需要升级到最新版本才可以使用！").setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startApkUpdate();
			}
		}).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		UpdateDialog updateDialog = updateDialogBuilder.create();
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	/**
	 * Starts the update at once if storage write is granted; otherwise it asks for both storage
	 * permissions. Code 10001 is used when the system says a rationale should be shown, and 10000
	 * otherwise, with permissionRequestTime stamped so the denial can be timed. Below API 23 the
	 * same checks run inside a try block, and any exception opens the manual settings guide.
	 */
	private void requestStoragePermission() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			try {
				if (ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {

					if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						ActivityCompat.requestPermissions(getActivity(),
								storagePermissions,
								10001);
					} else {
						permissionRequestTime = new Date().getTime();
						ActivityCompat.requestPermissions(getActivity(),
								storagePermissions,
								10000);
					}
				} else {
					startApkUpdate();
				}
			} catch (Exception e) {
				showManualPermissionGuide();
			}
		} else {
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {

				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(getActivity(),
							storagePermissions,
							10001);
				} else {
					permissionRequestTime = new Date().getTime();
					ActivityCompat.requestPermissions(getActivity(),
							storagePermissions,
							10000);
				}
			} else {
				startApkUpdate();
			}
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant of the first permission starts the update. A denial resets the button text and
        // increases deniedCount.
        switch (requestCode) {
			case 10000:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startApkUpdate();
				} else {
					if (updateDialogBuilder != null) {
						updateDialogBuilder.setPositiveText("立即更新");
					}
					deniedCount++;
					if (deniedCount == 1) {
						// 请求后立即被拒绝，说明系统不再弹出授权框
						if (new Date().getTime() - permissionRequestTime < 800L) {
							showManualPermissionGuide();
						} else {
							showPermissionRationale();
						}
					} else {
						showManualPermissionGuide();
					}
				}
				break;
			// For code 10001 only the first denial shows the rationale; later denials just reset
			// the button text.
			case 10001:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startApkUpdate();
				} else {
					if (updateDialogBuilder != null) {
						updateDialogBuilder.setPositiveText("立即更新");
					}
					deniedCount++;
					if (deniedCount == 1) {
						showPermissionRationale();
					}
				}
				break;
            default:
            	break;
		}
	}

    /**
     * The receiver is registered before UpdateService starts, so no progress broadcast is missed.
     * The service gets the apk URL, the broadcast action and auto install. Any exception,
     * including a missing config, shows an error on the dialog button when a dialog exists.
     */
    public void startApkUpdate() {
        try {
            registerUpdateReceiver();
            UpdateService.UpdateRequestBuilder.create(BaseApplication.abramApi.apkUrl, "drasato.version.update").setAutoInstall(true).start(getActivity());
        } catch (Exception e) {
            if (updateDialogBuilder != null) {
                updateDialogBuilder.setPositiveText("更新出错");
            }
        }
    }

	/**
	 * Its allow button asks for the permissions again. A further denial then leads to the settings
	 * guide, because deniedCount is already past 1.
	 */
	private void showPermissionRationale() {
		if (permissionDialog == null) {

			AppDialog.CustomDialogBuilder customDialogBuilder = new AppDialog.CustomDialogBuilder(getActivity()).setTitle("申请权限")
					.setMessage("为保证您正常更新省钱App，需要您允许使用存储权限。").setPositiveButton("去允许", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestStoragePermission();
							dialog.dismiss();
						}
					}).setNegativeButton("残忍拒绝", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			permissionDialog = customDialogBuilder.create();
		}
		permissionDialog.setCancelable(false);
		permissionDialog.show();
	}

	/**
	 * The message gets a 60-pixel indent on its first line. The button opens this app's system
	 * details page, where the permission can be granted by hand.
	 */
	private void showManualPermissionGuide() {
		if (storageGuideDialog == null) {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			String text = "前往管理面板,点击(权限 -> 存储 -> 允许)手动开启存储，否则无法正常更新！";
			builder.append(text);
			builder.setSpan(new LeadingMarginSpan.Standard(60, 0),
					0,
					text.length(), 18);
			AppDialog.CustomDialogBuilder customDialogBuilder = new AppDialog.CustomDialogBuilder(getActivity()).setTitle("手动开启").setMessage(builder).setPositiveButton("去开启", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openAppSettings();
					dialog.dismiss();
				}
			}).setNegativeButton("残忍拒绝", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			storageGuideDialog = customDialogBuilder.create();
		}
		storageGuideDialog.setCancelable(false);
		storageGuideDialog.show();
	}

	/**
	 * Opens the system details screen for this app, addressed with a package: URI.
	 */
	public void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.parse("package:" + getActivity().getPackageName());
		intent.setData(uri);
		startActivity(intent);
	}

    /**
     * Requests the user_share data, parses it as Chongbao and shares its first HongBao; get(0)
     * needs at least one entry in hongbaos. The listener's toast appears on any share result, and
     * network errors show their own toast.
     */
    public void shareHongbao() {
        String tag = "user_share";
        rx.Subscriber subscriber = new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), "网络出错NET_HB_ACT_SHARE", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object s) {
                handleResponse((String) s);
            }

            public void handleResponse(String s) {
                Gson gson = new Gson();
                HongBao hongBao = gson.fromJson(s, Chongbao.class).hongbaos.get(0);
                CommonUtils.shareHongBao(getActivity(), hongBao, new ShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toast.makeText(getActivity(), "分享可提高红包概率哦..", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        ApiClient.getInstance().request2(subscriber, tag);
    }

    /**
     * Builds a derived id from the last six characters of the user id by swapping the middle pair
     * with the last pair. Example: 1234567890 has the tail 567890, which gives 56 + 90 + 78 =
     * 569078. Ids shorter than six characters give an empty string.
     */
    private String buildOrIdFromUserId(String taobao_user_id) {
        String yq_taobao_user_id = "";
        if (taobao_user_id.length() < 6) {
            return yq_taobao_user_id;
        }
        String tail = taobao_user_id.substring(taobao_user_id.length() - 6);
        yq_taobao_user_id = tail.substring(0, 2) + tail.substring(4) + tail.substring(2, 4);
        return yq_taobao_user_id;
    }

	/**
	 * Matches BaseApplication.currentUser to the logged-in SDK session and needs currentUser to be
	 * non-null when a session exists. For the same account, only an errorMsg containing FL00
	 * starts a new authorisation, and the message is cleared first. For a different account, a
	 * user that already had an id is replaced by a new User built from the channel. The session's
	 * id, avatar, nick and derived id are then copied in and saved, and authorisation starts.
	 */
	public void syncUserInfo() {
		if (CommonUtils.isNotEmpty(BaseApplication.aliSession)) {
			if (BaseApplication.aliSession.userid.equals(BaseApplication.currentUser.getTb_userid())) {
				if (CommonUtils.isNotEmpty(BaseApplication.currentUser.errorMsg) && BaseApplication.currentUser.errorMsg.contains("FL00")) {
					BaseApplication.currentUser.errorMsg = null;
					//请求TOP授权
					authorizeTaobao();
				}
			} else {
				if (CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_userid())) {
					String result = CommonUtils.getChannel(getActivity());
					BaseApplication.currentUser = new User(result);
				} 
				
				BaseApplication.currentUser.setTb_userid(BaseApplication.aliSession.userid);
				BaseApplication.currentUser.setTb_avatar_url(BaseApplication.aliSession.avatarUrl);
				BaseApplication.currentUser.setTb_nick(BaseApplication.aliSession.nick);
				BaseApplication.currentUser.setTb_or_id(buildOrIdFromUserId(BaseApplication.aliSession.userid));
				CommonUtils.saveUser(getActivity());
				
				authorizeTaobao();
			}
		} 
	}

    /**
	 * 请求TOP授权
	 */
	public void authorizeTaobao() {
		// Opens the OAuth authorize page through AlibcTrade inside the reused OauthTaobaoWebView,
		// with its own client classes. If the native open fails, it falls back to H5. reset is
		// called on the web view before each attempt.
		AlibcTaokeParams mTaokeParams = new AlibcTaokeParams("", "", "");
		Map<String, String> mExtParams = new HashMap<>();
		AlibcShowParams mAlibcShowParams = new AlibcShowParams(OpenType.Native);
		// 失败时跳转H5
		mAlibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

		if (oauthWebView == null) {
			oauthWebView = new OauthTaobaoWebView(getActivity());
		}
		oauthWebView.reset();
		AlibcTrade.openByUrl(getActivity(), "",
				"https://oauth.taobao.com/authorize?response_type=token&client_id=YOUR_CLIENT_ID&state=1212&view=wap",
					oauthWebView,
					new TaobaoOauthWebViewClient(getActivity()), new OauthWebChromeClient(getActivity()),
				mAlibcShowParams, mTaokeParams, mExtParams, new TradeCallback());
	}

    /**
     * Hooks for the tb_login, tb_login_out and tb_order strings in handleUrlClick. They do nothing
     * here, and subclasses override them.
     */
    protected void onTaobaoLogin() {
    }

    protected void onTaobaoLogout() {
    }

    protected void onTaobaoOrder() {
    }

    protected void onRefreshPage() {
    }

	/**
	 * Starts mobile binding with the clicked bean, for a result under the caller's requestCode.
	 */
	private void openBindMobile(int requestCode, CommonBean commonBean) {

		Intent intent = new Intent(getActivity(), BindMobileActivity.class);
		intent.putExtra(IntentKeys.KEY_COMMON_BEAN, commonBean);
		startActivityForResult(intent, requestCode);

	}

	private void openSettingsForResult(int requestCode) {
		Intent intent = new Intent(getActivity(), SetingActivity.class);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Makes sure an SDK login exists before mobile binding. When the user is already logged in,
	 * the session is stored in BaseApplication only if none is stored yet; after a fresh login it
	 * always replaces the stored one. Both login callbacks check isActivityGone, since they can
	 * arrive after the activity has gone.
	 */
	public void ensureLoggedIn(final int requestCode, final CommonBean commonBean) {
		if (isActivityGone())
			return;
		AlibcLogin login = AlibcLogin.getInstance();
		if (login.isLogin()) {
			if (CommonUtils.isEmpty(BaseApplication.aliSession)) {
				BaseApplication.aliSession = login.getSession();
			}
			openBindMobile(requestCode, commonBean);
		} else {
			login.showLogin(new AlibcLoginCallback() {
				@Override
				public void onSuccess(int retCode, String retMsg, String token) {
					if (!isActivityGone()) {
						BaseApplication.aliSession = login.getSession();
						openBindMobile(requestCode, commonBean);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					if (!isActivityGone()) {
						Toast.makeText(getActivity(), "开启失败", Toast.LENGTH_LONG).show();
					}
				}

			});
		}

	}

    /**
     * Opens the cart page once the config is loaded. With go_my_web on and the client app
     * installed, the shared showParams are used unchanged; in the other two cases the H5 fail mode
     * is set on the shared object first. It needs onViewCreated to have run, because the three
     * shared parameter objects are built there.
     */
    public void openCart() {
		runAfterConfigLoaded(new SimpleCallback() {
			@Override
			public void onDone() {
				if (!isActivityGone()) {

					if (BaseApplication.abramApi.go_my_web) {
						if (isAppInstalled("com.taobao.taobao")) {
							AlibcMyCartsPage myCartsPage = new AlibcMyCartsPage();
							AlibcTrade.openByBizCode(getActivity(), myCartsPage, null, new WebViewClient(), new WebChromeClient(), "cart",
									showParams, taokeParams, extraParams, new TradeCallback());
						} else {
							AlibcMyCartsPage myCartsPage = new AlibcMyCartsPage();
							showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
							AlibcTrade.openByBizCode(getActivity(), myCartsPage, null, new WebViewClient(), new WebChromeClient(), "cart",
									showParams, taokeParams, extraParams, new TradeCallback());
						}

					} else {
						AlibcMyCartsPage myCartsPage = new AlibcMyCartsPage();
						showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
						AlibcTrade.openByBizCode(getActivity(), myCartsPage, null, new WebViewClient(), new WebChromeClient(), "cart",
								showParams, taokeParams, extraParams, new TradeCallback());
					}
				}
			}
		});

    }

	/**
	 * 后台获取数据
	 */
	protected void fetchRemoteData(final String url, final boolean isJsonp, final DataCallback callback) {
		// Each call runs on a new thread, and both callback methods are invoked on that thread, so
		// callers must move UI work to the main thread themselves. WebView cookies for the URL are
		// sent with the request. Timeouts are 30 s to connect and 40 s to read, and lines are
		// joined without line breaks.
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuilder builder = new StringBuilder();

				BufferedReader reader = null;
				try {
					// 获取cookie
					CookieManager cookieManager = CookieManager.getInstance();
					String cookieStr = cookieManager.getCookie(url);
					Proxy proxy = Proxy.NO_PROXY;
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
					connection.setConnectTimeout(30 * 1000);
					connection.setReadTimeout(40 * 1000);
					connection.setRequestProperty("Cookie", cookieStr);
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String line = null;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					String res = builder.toString();
					// JSONP is unwrapped between the first ( and the last ), so cb({"a":1}); gives
					// {"a":1}. A body without ) throws, and the catch turns that into onError.
					if (isJsonp) {
						int start = res.indexOf("(") + 1;
						int end = res.lastIndexOf(")");
						String json = res.substring(start, end);
						callback.onSuccess(json);
					} else {
						callback.onSuccess(res);
					}
				} catch (Exception e) {
					callback.onError(e);
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 通过百川打开链接（openType 未使用）
	 */
	protected void openLinkWithType(final String url, final OpenType openType) {
		// Routes exactly as openLink does.
		runAfterConfigLoaded(new SimpleCallback() {
			@Override
			public void onDone() {
				if (!isActivityGone()) {
					if (BaseApplication.abramApi.go_my_web) {
						if (isAppInstalled("com.taobao.taobao")) {
							AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
							Map<String, String> exParams = new HashMap<>();
							//ShowParams Settings
							AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
							showParams.setClientType("taobao");
							showParams.setBackUrl("alisdk://");

							AlibcTrade.openByUrl(getActivity(), "", url, null,
									new WebViewClient(), new WebChromeClient(), showParams, taokeParams, exParams, new TradeCallback());
						} else {
							Intent intent = buildAlipayIntent(url);
							if (intent != null) {
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							} else {
								Intent im = new Intent(getActivity(), BaseWebActivity.class);
								im.putExtra("url", url);
								startActivity(im);
							}
						}

					} else {
						AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
						Map<String, String> exParams = new HashMap<>();
						//ShowParams Settings
						AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
						showParams.setClientType("taobao");
						showParams.setBackUrl("alisdk://");
						//AlibcShowParams set failure mode
						showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

						AlibcTrade.openByUrl(getActivity(), "", url, null,
								new WebViewClient(), new WebChromeClient(), showParams, taokeParams, exParams, new TradeCallback());
					}
				}
			}
		});
	}

	/**
	 * Routes a web link once the config is loaded. With go_my_web on and the client app installed,
	 * it opens natively with no fallback mode. With go_my_web on but no client app, it starts an
	 * alipayqr intent if a handler resolves, using NEW_TASK and CLEAR_TASK, or BaseWebActivity if
	 * none does. With go_my_web off, it opens natively with an H5 fallback. All parameters are
	 * local, so the shared fields stay untouched.
	 */
	protected void openLink(final String url) {
		runAfterConfigLoaded(new SimpleCallback() {
			@Override
			public void onDone() {
				if (!isActivityGone()) {
					if (BaseApplication.abramApi.go_my_web) {
						if (isAppInstalled("com.taobao.taobao")) {
							AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
							Map<String, String> exParams = new HashMap<>();
							//ShowParams Settings
							AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
							showParams.setClientType("taobao");
							showParams.setBackUrl("alisdk://");

							AlibcTrade.openByUrl(getActivity(), "", url, null,
									new WebViewClient(), new WebChromeClient(), showParams, taokeParams, exParams, new TradeCallback());
						} else {
							Intent intent = buildAlipayIntent(url);
							if (intent != null) {
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							} else {
								Intent im = new Intent(getActivity(), BaseWebActivity.class);
								im.putExtra("url", url);
								startActivity(im);
							}
						}

					} else {
						AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
						Map<String, String> exParams = new HashMap<>();
						//ShowParams Settings
						AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
						showParams.setClientType("taobao");
						showParams.setBackUrl("alisdk://");
						//AlibcShowParams set failure mode
						showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

						AlibcTrade.openByUrl(getActivity(), "", url, null,
								new WebViewClient(), new WebChromeClient(), showParams, taokeParams, exParams, new TradeCallback());
					}
				}
			}
		});
	}

	/**
	 * 检查配置文件是否加载完毕
	 */
	public void runAfterConfigLoaded(final SimpleCallback callback) {
		// When the config is present, the callback runs at once on the caller's thread. Otherwise
		// the config is loaded first, and the callback runs only if the activity is still alive
		// and the config arrived. On a network error the callback never runs, so the action is
		// dropped and only the error toast appears.
		if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
			loadAppConfig(new SimpleCallback() {
				@Override
				public void onDone() {
					if (!isActivityGone() && callback != null && CommonUtils.isNotEmpty(BaseApplication.abramApi)) {
						callback.onDone();
					}
				}
			});
		} else {
			if (callback != null) {
				callback.onDone();
			}
		}
	}

	/**
	 * 加载配置信息
	 */
	public void loadAppConfig(final SimpleCallback callback) {
		// Fetches the config through request4, parses it with Gson as initDatas, and stores
		// abramapi and fanlirate in BaseApplication when present; deApps runs on the newly stored
		// config. The callback runs after a successful parse even if abramapi was missing, which
		// is why runAfterConfigLoaded checks abramApi again.
		rx.Subscriber subscriber = new rx.Subscriber() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				if (!isActivityGone()) {
					Toast.makeText(getActivity(), "网络挤爆了...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNext(Object s) {
				handleResponse((String) s);
			}

			public void handleResponse(String s) {
				// Returning here also skips storing the config and skips the callback.
				if (isActivityGone())
					return;

				Gson gson = new Gson();
				initDatas initDatas = gson.fromJson(s, initDatas.class);
				if (CommonUtils.isNotEmpty(initDatas.abramapi)) {
					BaseApplication.abramApi = initDatas.abramapi;
					BaseApplication.abramApi.deApps();
				}

				if (CommonUtils.isNotEmpty(initDatas.fanlirate)) {
					BaseApplication.fanliRateConfig = initDatas.fanlirate;
				}

				if (callback != null) {
					callback.onDone();
				}
			}
		};
		ApiClient.getInstance().request4(subscriber);
	}

	/**
	 * Looks up the package with no flags, and a NameNotFoundException means not installed. Null or
	 * empty names return false without a lookup.
	 */
	public boolean isAppInstalled(String uri) {
		if (uri == null) {
			return false;
		}
		if (uri.isEmpty()) {
			return false;
		}
		PackageManager pm = getActivity().getPackageManager();
		boolean installed = false;
		PackageInfo info = null;
		try {
			 info = pm.getPackageInfo(uri, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (info != null) {
			installed = true;
		} else {
			installed = false;
		}
		return installed;
	}

	public Intent buildAlipayIntent(String targetUrl) {
		Intent intent = null;
		try {
			Uri uri = Uri.parse("alipayqr://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(targetUrl, "UTF-8"));
			intent = new Intent(Intent.ACTION_VIEW, uri);
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				return intent;
			} else {
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			Uri uri = Uri.parse("alipayqr://platformapi/startapp?appId=20000067&url=" + targetUrl);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				return intent;
			} else {
				return null;
			}
		}
	}

	/**
	 * True when the fragment has no activity, or when the activity is destroyed (API 17 and up) or
	 * finishing (older). The async callbacks in openCart, openLink, ensureLoggedIn and
	 * loadAppConfig check it before using getActivity.
	 */
	public boolean isActivityGone() {
		if (this == null) {
			return true;
		}

		Activity activity = getActivity();
		if (activity == null) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (activity.isDestroyed()) {
				return true;
			}
		} else {
			if (activity.isFinishing()) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Returns the first non-null value in the map's iteration order, or null for an empty map or
	 * one with only null values.
	 */
	private static AppInfo findFirstAppInfo(Map<String, AppInfo> appInfoMap) {
		AppInfo ai = null;
		for (Map.Entry<String, AppInfo> entry : appInfoMap.entrySet()) {
			ai = entry.getValue();
			if (ai != null) {
				break;
			}
		}
		return ai;
	}

	/**
	 * Needs a user with a token and a yq_id of 0 or less; otherwise a toast explains and the
	 * method returns. The dialog is built once, with this fragment passed to its builder, and both
	 * buttons only dismiss it.
	 */
	public void showInviteDialog() {
		if (!(CommonUtils.isNotEmpty(BaseApplication.currentUser))
				|| !(CommonUtils.isNotEmpty(BaseApplication.currentUser.token))) {
			ToastUtil.show(getActivity(), "请先开启返利功能~");
			return;
		}

		if (BaseApplication.currentUser.getYq_id() > 0) {
			ToastUtil.show(getActivity(), "您已经绑定邀请ID");
			return;
		}

		if (inviteDialog == null) {

			InviteDialog.Builder builder = new InviteDialog.Builder(getActivity(), this);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					inviteDialog.dismiss();

				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					inviteDialog.dismiss();
				}
			});

			inviteDialog = builder.create();
			inviteDialog.setCancelable(false);
		}
		inviteDialog.show();

	}

	/**
	 * 给应用商店写好评
	 */
	private void rateApp(String url){
        // Picks which market opens this app's details page. A pkg parameter that names a known
        // market is used first. Failing that, it uses currentAppInfo's market, then the fixed
        // preferred package, then the first entry of appInfoMap. An empty or missing appInfoMap
        // shows a toast instead.
        String pkg = (String) CommonUtils.parseUrlParams(url).get("pkg");

        if(CommonUtils.isEmpty(pkg)){
            if((CommonUtils.isNotEmpty(BaseApplication.appInfoMap)) && (BaseApplication.appInfoMap.size() > 0)){

                if(CommonUtils.isNotEmpty(BaseApplication.currentAppInfo)){
                    openMarketByPackage(getActivity().getPackageName(),BaseApplication.currentAppInfo.getPackageName());
                } else{
                    String key = "com.tencent.android.qqdownloader";
                    AppInfo info = BaseApplication.appInfoMap.get(key);

                    if(CommonUtils.isEmpty(info)){
                        info = findFirstAppInfo(BaseApplication.appInfoMap);
                    }
                    openMarketByPackage(getActivity().getPackageName(),info.getPackageName());
                }
            }else{
                Toast.makeText(getActivity(), "请先安装应用商店才可评论", Toast.LENGTH_SHORT).show();
            }
        } else{

            if((CommonUtils.isNotEmpty(BaseApplication.appInfoMap)) && (BaseApplication.appInfoMap.size() > 0)){

                AppInfo info = BaseApplication.appInfoMap.get(pkg);

                if (CommonUtils.isEmpty(info)) {

                    if(!CommonUtils.isEmpty(BaseApplication.currentAppInfo)){
                        openMarketByPackage(getActivity().getPackageName(),BaseApplication.currentAppInfo.getPackageName());
                    } else{
                        String key = "com.tencent.android.qqdownloader";
                        info = BaseApplication.appInfoMap.get(key);

                        if(CommonUtils.isEmpty(info)){
                            info = findFirstAppInfo(BaseApplication.appInfoMap);
                        }

                        openMarketByPackage(getActivity().getPackageName(),info.getPackageName());
                    }
                } else{
                    openMarketByPackage(getActivity().getPackageName(),info.getPackageName());
                }
            }else{
                Toast.makeText(getActivity(), "请先安装应用商店才可评论", Toast.LENGTH_SHORT).show();
            }
        }
	}

    void openMarketByPackage(String appPackageName, String marketPackageName){
        if ("com.sec.android.app.samsungapps".equals(marketPackageName)){
            openSamsungStore(appPackageName);
        }else{
            openMarketDetail(appPackageName, marketPackageName);
        }

    }

	/**
	 * Returns a new list of fourteen market package names in a fixed order on each call.
	 */
	public ArrayList<String> getMarketPackages() {
		ArrayList<String> pkgLst = new ArrayList<String>();
		pkgLst.add("com.tencent.android.qqdownloader");//应用宝
		pkgLst.add("com.oppo.market");//OPPO
		pkgLst.add("com.qihoo.appstore");//360
		pkgLst.add("com.baidu.appsearch");//百度
		pkgLst.add("com.xiaomi.market");//小米
		pkgLst.add("com.huawei.appmarket");//华为
		pkgLst.add("com.pp.assistant");//PP助手
		pkgLst.add("com.meizu.mstore");//MeiZu

		pkgLst.add("com.sec.android.app.samsungapps");//Samsung

		pkgLst.add("com.wandoujia.phoenix2");//wandoujia
		pkgLst.add("com.dragon.android.pandaspace");//Panda
		pkgLst.add("com.hiapk.marketpho");//安卓市场
		pkgLst.add("com.lenovo.leos.appstore");//Lenovo
		pkgLst.add("com.yingyonghui.market");//aPPchina

		return pkgLst;
	}

	/**
	 * Targets the store's main activity explicitly, with the app package appended as appId. Any
	 * failure to start, such as the store not being installed, shows a toast.
	 */
	public void openSamsungStore(String url){
		try {
			Uri gotoMarket =
					Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="+url);
			Intent i = new Intent();
			i.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
			i.setData(gotoMarket);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}catch (Exception e) {
			Toast.makeText(getActivity(), "请先安装三星应用市场后评论", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the named store's details screen, passing the package as the packageName extra; any
	 * failure shows a toast.
	 */
	void openLetvStore(String url){
		try {

			Intent intent = new Intent();
			intent.setClassName("com.letv.app.appstore", "com.letv.app.appstore.appmodule.details.DetailsActivity");
			intent.setAction("com.letv.app.appstore.appdetailactivity");
			intent.putExtra("packageName", url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}catch (Exception e) {
			Toast.makeText(getActivity(), "请先安装乐视应用市场后评论", Toast.LENGTH_SHORT).show();
		}
	}

	public void openMarketDetail(String appPackageName, String marketPackageName){
		try {
			if(CommonUtils.isEmpty(appPackageName)){
				return;
			}
			Uri uri = Uri.parse("market://details?id=" + appPackageName);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,uri);
			if (!CommonUtils.isEmpty(marketPackageName)) {
				marketIntent.setPackage(marketPackageName); //只打开指定应用商店的应用详情页
			}

			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(marketIntent);
		}catch (Exception e) {
			String marketName = BaseApplication.appInfoMap.get(marketPackageName).getAppName();
			Toast.makeText(getActivity(), "请先安装『" + marketName + "』后评论", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示键盘
	 */
	public void showKeyboard(EditText editText) {
		//设置可获得焦点
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		//请求获得焦点
		editText.requestFocus();
		// Focus is enabled and requested first, so the keyboard opens for this field.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.showSoftInput(editText, 0);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard(View view) {
		Activity activity = getActivity();
		// With no view given, the window's decor view supplies the token. peekDecorView may return
		// null, and then nothing happens.
		if (view == null) view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	@Override
    public void onResume() {
        super.onResume();
        // This page start pairs with the page end in onPause under pageName, so each subclass is
        // tracked as its own page.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
