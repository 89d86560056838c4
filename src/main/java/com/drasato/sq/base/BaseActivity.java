/*
 * Base screen for the app's activities. On creation it locks portrait, inflates the subclass
 * layout, binds views and registers a network callback that raises a blocking alert whenever a
 * proxy is detected. The logged-in user, the trade login session, the remote config (`abramApi`)
 * and the rebate rates live in static fields of `BaseApplication` and are shared by every screen.
 * Item and coupon taps flow through `openItem`, `openCoupon` and `openUrl`/`openLink`. Those open
 * methods first pass through `runAfterInit`, which loads the remote config with `loadInitData`
 * when it is missing. The class also provides analytics lifecycle hooks, slide transitions, device
 * identifiers and the login-to-bind-mobile flow.
 */
package com.drasato.sq.base;

import rx.Subscriber;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcAddCartPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.activity.BindMobileActivity;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.High;
import com.drasato.sq.bean.User;
import com.drasato.sq.bean.initDatas;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.callback.DataCallback;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.callback.TradeCallback;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.DialogUtils;
import com.drasato.sq.utils.NetworkUtils;
import com.drasato.sq.utils.NormalDialog;
import com.drasato.sq.utils.PrefsHelper;
import com.drasato.sq.webview.OauthTaobaoWebView;
import com.drasato.sq.webview.OauthWebChromeClient;
import com.drasato.sq.webview.TaobaoOauthWebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Subclasses supply only the layout id; everything else here is inherited behaviour that each
 * screen gets for free.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public final int mode = 1;
    /**
     * Evaluated per instance with the runtime class, so each subclass reports under its own simple
     * name as the analytics page key in onResume and onPause.
     */
    protected final String pageName = getClass().getSimpleName();
    public boolean pending = false;
    /**
     * Created lazily in refreshSession with the preferences name "share" when still null.
     */
    public PrefsHelper shareManager;
    /**
     * 详情页标签
     */
    private String detailTag = "_DetailExActivity_";
    /**
     * 阿里授权webView
     */
    private OauthTaobaoWebView authWebView;

    /**
     * Read once in onCreate; the layout must contain every view the subclass binds.
     */
    protected abstract int getLayoutId();//布局id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
        // The layout must be inflated before ButterKnife.bind, since binding looks up the
        // annotated views in the content view just set.
        setContentView(getLayoutId());
        ButterKnife.bind(this);

        // Registered last, so the activity is fully set up before a network callback can arrive
        // and show a dialog.
        watchNetwork();
    }
    /**
     * Single slot for the alert dialog: showAlert cancels whatever is held here before storing the
     * new one, and a proxy-free onAvailable cancels it, so only the latest alert is tracked.
     */
    private NormalDialog loadingDialog;
    /** Unregistered at onDestroy, so a closed screen is no longer called. */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * 检测网络
     * 监听设备是否使用代理网络
     */
    private void watchNetwork() {
        // Any exception while registering is swallowed, leaving the screen unmonitored instead of
        // crashing onCreate.
        try {
            // NetworkRequest and NetworkCallback need API 21, so older devices get no network
            // watching at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return;
                }
                // A default NetworkRequest with no extra constraints; the callback stays
                // registered until unregistered, and assigning it to the field lets onDestroy
                // unregister it.
                connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        try {
                            super.onAvailable(network);
                            // isDestroyed exists only from API 17, so older devices and already
                            // destroyed screens skip the dialog work entirely.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || isDestroyed()) {
                                return;
                            }
                            // Called on the connectivity thread; the dialog is shown on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With a proxy configured, a new alert replaces the old one;
                                    // without one, any earlier warning is cancelled, so
                                    // reconnecting without a proxy clears a warning shown before.
                                    if (NetworkUtils.checkProxy(BaseActivity.this)) {
                                        showAlert("", "为了您的支付安全，本软件不支持代理方式上网，请用正常方式连接网络.", "", "");
                                    } else {
                                        if (loadingDialog != null) {
                                            loadingDialog.cancel();
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }

                    // This and the remaining overrides only delegate to the superclass, with every
                    // exception swallowed so a callback can never crash the process.
                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                        try {
                            super.onLosing(network, maxMsToLive);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        try {
                            super.onLost(network);
                            // Same version and lifecycle guard as onAvailable before any dialog is
                            // touched.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || isDestroyed()) {
                                return;
                            }
                            showAlert("", "", "", "");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onUnavailable() {
                        try {
                            super.onUnavailable();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        try {
                            super.onCapabilitiesChanged(network, networkCapabilities);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                        try {
                            super.onLinkPropertiesChanged(network, linkProperties);
                        } catch (Exception e) {
                        }
                    }

                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 保存用户信息-
     * 获取接口给的用户信息后保存到安卓本地保存起来
     */
    public void saveUser(User user) {
        // Each field is copied only when non-empty, so a partial server response never blanks a
        // value already stored; for example, a user with a nick but an empty mobile keeps the
        // previous mobile.
        if (CommonUtils.isNotEmpty(user.getId())) {/*判断不为空*/
            BaseApplication.currentUser.setId(user.getId());/*设置id*/
        }
        if (CommonUtils.isNotEmpty(user.getNick())) {
            BaseApplication.currentUser.setNick(user.getNick());
        }
        if (CommonUtils.isNotEmpty(user.getMobile())) {
            BaseApplication.currentUser.setMobile(user.getMobile());
        }
        if (CommonUtils.isNotEmpty(user.getRealname())) {
            BaseApplication.currentUser.setRealname(user.getRealname());
        }
        if (CommonUtils.isNotEmpty(user.getAlipayno())) {
            BaseApplication.currentUser.setAlipayno(user.getAlipayno());
        }
        if (CommonUtils.isNotEmpty(user.getCode())) {
            BaseApplication.currentUser.setCode(user.getCode());
        }
        if (CommonUtils.isNotEmpty(user.getYq_id())) {
            BaseApplication.currentUser.setYq_id(user.getYq_id());
        }
        if (CommonUtils.isNotEmpty(user.getTb_qd_pid())) {
            BaseApplication.currentUser.setTb_qd_pid(user.getTb_qd_pid());
        }
        if (CommonUtils.isNotEmpty(user.getTb_yy_pid())) {
            BaseApplication.currentUser.setTb_yy_pid(user.getTb_yy_pid());
        }
        if (CommonUtils.isNotEmpty(user.getTb_or_id())) {
            BaseApplication.currentUser.setTb_or_id(user.getTb_or_id());
        }
        if (CommonUtils.isNotEmpty(user.getTb_userid())) {
            BaseApplication.currentUser.setTb_userid(user.getTb_userid());
        }
        if (CommonUtils.isNotEmpty(user.getTb_nick())) {
            BaseApplication.currentUser.setTb_nick(user.getTb_nick());
        }
        if (CommonUtils.isNotEmpty(user.getTb_avatar_url())) {
            BaseApplication.currentUser.setTb_avatar_url(user.getTb_avatar_url());
        }
        // The token is a public field rather than a getter/setter pair, so it is copied directly.
        if (CommonUtils.isNotEmpty(user.token)) {
            BaseApplication.currentUser.token = user.token;
        }
        if (CommonUtils.isNotEmpty(user.getRank())) {
            BaseApplication.currentUser.setRank(user.getRank());
        }
        // Persists the shared currentUser, which now merges old and new values, not the argument
        // object itself.
        CommonUtils.saveUser(BaseActivity.this);
    }

    /**
     * 淘宝授权方法,跳转淘宝授权界面
     */
    private void startTaobaoAuth() {
        // Builds the Taobao OAuth authorize URL for the implicit token flow in the wap view; the
        // time parameter makes every call's URL distinct.
        String url = "https://oauth.taobao.com/authorize?" + "response_type=token&client_id=" + "YOUR_CLIENT_ID"
                + "&state=1212&view=wap&time=" + System.currentTimeMillis();
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
        Map<String, String> extraParams = new HashMap<>();
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
        // If the native client cannot open the page, the SDK falls back to the H5 page.
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

        // One authorization web view is kept per activity and reused; reset is called before every
        // reuse.
        if (authWebView == null) {/*判空*/
            authWebView = new OauthTaobaoWebView(BaseActivity.this);
        }
        authWebView.reset();
        // The SDK loads the URL into authWebView, with a web view client and a chrome client that
        // both hold this activity.
        AlibcTrade.openByUrl(BaseActivity.this, "", url, authWebView, new TaobaoOauthWebViewClient(BaseActivity.this), new OauthWebChromeClient(BaseActivity.this), showParams, alibcTaokeParams, extraParams, new TradeCallback());
    }

    /**
     * The reward bean travels as an extra, and the result comes back to onActivityResult under
     * request_code.
     */
    private void openBindMobile(int request_code, CommonBean reward) {//跳转绑定手机界面
        Intent intent = new Intent(this, BindMobileActivity.class);//进行跳转
        intent.putExtra(IntentKeys.COMMON_BEAN, reward);
        startActivityForResult(intent, request_code);
    }

    public void loginForResult(final int request_code, final CommonBean reward) {//登录淘宝后跳转绑定手机
        // Nothing happens if the screen is already gone, since both branches start an activity or
        // show a toast.
        if (!isActivityGone()) {

            final AlibcLogin login = AlibcLogin.getInstance();/*获取当前授权信息*/

            if (login.isLogin()) {/*判断用户是否登录*/
                // An existing stored session is kept as is; only a missing one is filled from the
                // SDK.
                if (CommonUtils.isEmpty(BaseApplication.aliSession)) {/*本地没有会话时保存*/
                    BaseApplication.aliSession = login.getSession();
                }
                openBindMobile(request_code, reward);/*已登录直接进行绑定跳转*/
            }

            else {/*未登录用户*/
                login.showLogin(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(int loginResult, String openId, String userNick) {
                        // The login result may arrive after the screen closed, so the session is
                        // stored and the bind screen opened only while the activity is alive.
                        if (!isActivityGone()) {/*登录成功*/
                            BaseApplication.aliSession = login.getSession();
                            openBindMobile(request_code, reward);
                        }
                    }

                    @Override
                    public void onFailure(int var1, String msg) {
                        if (!isActivityGone()) {
                            Toast.makeText(BaseActivity.this, "", Toast.LENGTH_LONG).show();/*登录失败弹出信息*/
                        }
                    }
                });
            }
        }
    }

    /**
     * 打开宝贝详情
     *
     * @param item itemBody
     *             判断是优惠券还是普通宝贝，调相关接口
     */
    protected void openItem(itemBody item) {
        // The PC click URL is the default link; the item id must be present for any route to open.
        String selectLink = item.getPc_click_url();
        String item_id = item.getTid();/*返回当前对象的 tid */

        // Items with both start and end time at zero carry their usable link in item_url instead.
        if (item.getStart_time() == 0 && item.getEnd_time() == 0) {
            selectLink = item.getItem_url();
        }
        // A blank link or an empty item id is treated as a delisted item.
        if (selectLink != null && !"".equals(selectLink.trim()) && item_id != null && !"".equals(item_id)) {/*链接和宝贝id都有效*/
            boolean isWebLink = false;//是不是网页链接
            // Links starting with "http" or "//" are web links; anything else must use one of the
            // prefixed forms handled below.
            if (selectLink.startsWith("http") || selectLink.startsWith("//")) {
                isWebLink = true;
            }
            if (isWebLink) {
                if (selectLink.startsWith("//")) {
                    selectLink = "https:" + selectLink;//补全协议
                }
                // The trailing activity_fg marker flags a coupon link; web links without it open
                // directly through openLink.
                if (selectLink.endsWith("?activity_fg") || selectLink.endsWith("&activity_fg")) {
                    if (selectLink.endsWith("?activity_fg")) {
                        selectLink = selectLink.replace("?activity_fg", "");/*淘宝活动*/
                    } else if (selectLink.endsWith("&activity_fg")) {
                        selectLink = selectLink.replace("&activity_fg", "");
                    }
                    Map<String, String> r = CommonUtils.parseUrlParams(selectLink.trim());//解析url参数为Map
                    // activityId takes precedence over activity_id, and when neither is present
                    // the coupon is requested with an empty id; the example ends in
                    // openCoupon(item_id, "7").
                    if (r.containsKey("activityId")) {
                        openCoupon(item_id, r.get("activityId"));
                    } else if (r.containsKey("activity_id")) {
                        openCoupon(item_id, r.get("activity_id"));
                    } else {
                        openCoupon(item_id, "");
                    }
                } else {
                    openLink(selectLink);
                }
            } else {
                // "couponurl=" is followed by a query string that is parsed the same way as a web
                // coupon link.
                if (selectLink.startsWith("couponurl=")) {/*是否优惠券*/
                    Map<String, String> r = CommonUtils.parseUrlParams(selectLink.substring("couponurl=".length()).trim());
                    if (r.containsKey("activityId")) {
                        openCoupon(item_id, r.get("activityId"));
                    } else if (r.containsKey("activity_id")) {
                        openCoupon(item_id, r.get("activity_id"));
                    } else {
                        openCoupon(item_id, "");
                    }
                } else if (selectLink.startsWith("couponid=")) {
                    // "couponid=" carries the id itself, e.g. "couponid=123" yields coupon id
                    // "123".
                    openCoupon(item_id, selectLink.substring("couponid=".length()));
                } else if (selectLink.startsWith("&src=shiyue_shiyue&from=tool&sight=shiyue")) {//下架商品
                    Toast.makeText(BaseActivity.this, "亲,此宝贝已下架!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(BaseActivity.this, "亲,此宝贝已下架!", Toast.LENGTH_LONG).show();
        }
    }

    protected void openCoupon(String item_id, String coupon_id) {
        // request2 takes the item and coupon ids; the response arrives in onNext as a JSON string.
        ApiClient.getInstance().request2(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows only a network toast; no link is opened.
                if (!isActivityGone()) {
                    Toast.makeText(BaseActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();/*网络异常提示*/
                }
            }

            @Override
            public void onNext(Object o) {
                openCouponUrl((String) o);
            }

            /**
             * 解析结果并打开领券链接
             */
            public void openCouponUrl(String data) {
                if (!isActivityGone()) {
                    Gson gson = new Gson();
                    // The coupon click URL is read from the datas object of the parsed High
                    // response and then opened natively through openUrl.
                    String coupon_click_url = gson.fromJson(data, High.class).getDatas().getCoupon_click_url();
                    openUrl(coupon_click_url, OpenType.Native);

                }

            }
        }, item_id, coupon_id);
    }

    /**
     * 调用交易组件 打开购物车
     */
    protected void openCartPage(String url, OpenType openType) {
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
        Map<String, String> extraParams = new HashMap<>();
        // The URL is wrapped in an add-to-cart page and opened under the "detail" biz code, with
        // plain web and chrome clients.
        AlibcAddCartPage addCartPage = new AlibcAddCartPage(url);
        AlibcShowParams showParams = new AlibcShowParams(openType);
        WebViewClient webViewClient = new WebViewClient();
        AlibcTrade.openByBizCode(BaseActivity.this, addCartPage, null, webViewClient, new WebChromeClient(), "detail", showParams, alibcTaokeParams, extraParams, new TradeCallback());
    }

    protected void openUrl(final String selectLink, OpenType openType) {
        // Routing reads the remote config, so the work is deferred until abramApi has been loaded.
        runAfterInit(new SimpleCallback() {
            @Override
            public void onDone() {
                if (!isActivityGone()) {
                    // go_my_web selects the path. When it is set, the trade SDK is used only if
                    // the named package is installed. Otherwise the link goes to the payment app
                    // intent or, when that cannot resolve, to BaseWebActivity.
                    if (BaseApplication.abramApi.go_my_web) {
                        if (isPackageInstalled("")) {
                            AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                            Map<String, String> extraParams = new HashMap<>();
                            AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
                            showParams.setClientType("");
                            showParams.setBackUrl("alisdk://");
                            AlibcTrade.openByUrl(BaseActivity.this, "", selectLink, null, new WebViewClient(), new WebChromeClient(), showParams, alibcTaokeParams, extraParams, new TradeCallback());
                        } else {
                            Intent aliPayIntent = buildAlipayIntent(selectLink);
                            if (aliPayIntent == null) {
                                Intent intent = new Intent(BaseActivity.this, BaseWebActivity.class);
                                intent.putExtra("url", selectLink);
                                startActivity(intent);
                            } else {
                                // NEW_TASK|CLEAR_TASK starts the resolved app in a fresh task
                                // instead of stacking it on this one.
                                aliPayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(aliPayIntent);
                            }
                        }
                    } else {
                        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                        Map<String, String> extraParams = new HashMap<>();
                        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
                        showParams.setClientType("");
                        showParams.setBackUrl("alisdk://");
                        // Without go_my_web, the SDK tries the native client and falls back to H5
                        // when that open fails.
                        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                        AlibcTrade.openByUrl(BaseActivity.this, "", selectLink, null, new WebViewClient(), new WebChromeClient(), showParams, alibcTaokeParams, extraParams, new TradeCallback());
                    }
                }
            }
        });
    }

    protected void openLink(final String selectLink) {
        // Same routing as openUrl: SDK, payment app intent or BaseWebActivity depending on
        // go_my_web and package presence.
        runAfterInit(new SimpleCallback() {
            @Override
            public void onDone() {
                if (!isActivityGone()) {
                    if (BaseApplication.abramApi.go_my_web) {
                        if (isPackageInstalled("")) {
                            AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                            Map<String, String> extraParams = new HashMap<>();
                            AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
                            showParams.setClientType("");
                            showParams.setBackUrl("alisdk://");
                            AlibcTrade.openByUrl(BaseActivity.this, "", selectLink, null, new WebViewClient(), new WebChromeClient(), showParams, alibcTaokeParams, extraParams, new TradeCallback());
                        } else {
                            Intent aliPayIntent = buildAlipayIntent(selectLink);
                            if (aliPayIntent == null) {
                                Intent intent = new Intent(BaseActivity.this, BaseWebActivity.class);
                                intent.putExtra("url", selectLink);
                                startActivity(intent);
                            } else {
                                aliPayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(aliPayIntent);
                            }
                        }
                    } else {
                        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                        Map<String, String> extraParams = new HashMap<>();
                        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
                        showParams.setClientType("");
                        showParams.setBackUrl("alisdk://");
                        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                        AlibcTrade.openByUrl(BaseActivity.this, "", selectLink, null, new WebViewClient(), new WebChromeClient(), showParams, alibcTaokeParams, extraParams, new TradeCallback());
                    }
                }
            }
        });
    }

    /**
     * Runs the callback synchronously when config is present. Otherwise it loads config first, and
     * the callback then runs only if loading succeeds and the screen is still alive. A failed load
     * only shows a toast, so the callback never runs.
     */
    protected void runAfterInit(final SimpleCallback callback) {
        if (CommonUtils.isEmpty(BaseApplication.abramApi)) {/*判断有没有abramApi 对象*/
            loadInitData(new SimpleCallback() {/*没有调接口*/
                @Override
                public void onDone() {
                    if (!isActivityGone() && callback != null) {
                        callback.onDone();
                    }
                }
            });
        } else if (callback != null) {
            callback.onDone();
        }
    }

    public boolean isPackageInstalled(String packagename) {
        // Null or empty names return false without querying the package manager.
        if (packagename == null || packagename.isEmpty()) return false;
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public Intent buildAlipayIntent(String selectLink) {
        Intent aliPayIntent = null;
        //拼接支付宝链接
        try {
            Uri uri = Uri.parse("alipayqr://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(selectLink, "UTF-8"));
            aliPayIntent = new Intent(Intent.ACTION_VIEW, uri);
            ComponentName componentName = aliPayIntent.resolveActivity(getPackageManager());
            // resolveActivity returns null when no installed app handles the scheme; the method
            // then returns null, and callers fall back to BaseWebActivity.
            if (componentName == null) {
                aliPayIntent = null;
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this unencoded fallback only guards the
            // checked exception.
            Uri uri = Uri.parse("alipayqr://platformapi/startapp?appId=20000067&url=" + selectLink);
            aliPayIntent = new Intent(Intent.ACTION_VIEW, uri);
            ComponentName componentName = aliPayIntent.resolveActivity(getPackageManager());
            if (componentName == null) {
                aliPayIntent = null;
            }
        }
        return aliPayIntent;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 带Cookie请求url，umb为true时去掉括号包裹只取其中内容
     */
    protected void fetchUrl(final String targetUrl, final boolean umb, final DataCallback pendingHandler) {
        // Runs on a new background thread, and both onSuccess and onError are called on that
        // thread, so callers must post UI work to the main thread themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader br = null;
                try {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Attaches the WebView cookie store's cookies for this URL, so the request
                    // shares the session of pages loaded in web views.
                    String cookies = CookieManager.getInstance().getCookie(targetUrl);
                    URL u = new URL(targetUrl);
                    // NO_PROXY makes the connection ignore any system proxy setting.
                    HttpURLConnection connection = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);

                    // Allows 30 s to connect and 40 s between reads before the request fails into
                    // onError.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(40000);
                    connection.setRequestProperty("Cookie", cookies);
                    br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // readLine drops line terminators, so a multi-line body arrives as one joined
                    // string.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    String result = sb.toString();
                    if (umb) {
                        // Strips a wrapper such as "cb({\"a\":1});" to "{\"a\":1}" by taking the
                        // text between the first "(" and the last ")". A body without parentheses
                        // gives substring(0, -1), which throws and reaches onError.
                        String j = result.substring((result.indexOf("(") + 1), result.lastIndexOf(")"));
                        pendingHandler.onSuccess(j);
                    } else {
                        pendingHandler.onSuccess(result);
                    }
                } catch (Exception e) {
                    // Every failure lands here, including HTTP error statuses, because
                    // getInputStream throws for them.
                    pendingHandler.onError(e);
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }/*关闭流*/
                    }
                }
            }
        }).start();
    }

    protected void showAlert(String title, String msg, String ok, String cancel) {
        // Cancelling first keeps a single alert on screen, since repeated network callbacks can
        // call this several times.
        if (loadingDialog != null) {/*判空*/
            loadingDialog.cancel();/*取消dialog*/
        }

        final BaseActivity activity = this;
        // The returned dialog is stored so later network callbacks can cancel it.
        loadingDialog = DialogUtils.showConfirm(this, title, msg, ok, cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE://BUTTON_POSITIVE == -1

                        // The positive button sends the user to wireless settings and leaves the
                        // alert's dialog reference in place.
                        NetworkUtils.openWirelessSettings(activity);

                        break;
                    case DialogInterface.BUTTON_NEGATIVE://BUTTON_NEGATIVE == -2
                        dialog.dismiss();
                        // The negative button ends the whole app: it finishes this screen, asks
                        // the system to kill background processes for this package and exits the
                        // VM.
                        finish();
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        am.killBackgroundProcesses(getPackageName());
                        System.exit(0);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL://BUTTON_NEUTRAL == -3  忽略
                        break;
                }
            }
        });
    }


    /**
     * Builds a UUID from a 15-character prefix ("35" plus 13 digits) and the hardware serial; each
     * digit is a build string's length mod 10, e.g. a 7-character board name contributes 7.
     */
    private String buildDeviceId() {
        String prefix = "";
        String serial = "unknown";
        try {
            String m_szDevIDShort = "35" + //we make this look like a valid IMEI
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    (Build.CPU_ABI != null ? Build.CPU_ABI.length() : 0) % 10 + Build.DEVICE.length() % 10 +
                    Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                    Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                    Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                    Build.USER.length() % 10; //13 digits
            prefix = m_szDevIDShort;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    //noinspection MissingPermission
                }
                // getSerial is only available from API 26, so older versions read the static
                // SERIAL field; any exception leaves serial as "unknown".
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            //serial保持初始值
        }
        // The int hash codes are widened to the two longs of the UUID, so the same build
        // properties always give the same id string.
        return new UUID(prefix.hashCode(), serial.hashCode()).toString();
    }

    public String getAndroidId(Context context) {
        String ANDROID_ID = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // An empty Android ID falls back to the id derived from the build properties.
        if (CommonUtils.isEmpty(ANDROID_ID)) {
            ANDROID_ID = buildDeviceId();
        }
        return ANDROID_ID;
    }

    public String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Returns an empty string when READ_PHONE_STATE is not granted, when there is no
            // telephony service or when the id is null.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            if (tm.getDeviceId() != null) {
                return tm.getDeviceId();
            }
        }
        return "";
    }

    public String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Same permission and null rules as getDeviceId, applied to the subscriber id.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            if (tm.getSubscriberId() != null) {
                return tm.getSubscriberId();
            }
        }
        return "";
    }

    public void loadInitData(final SimpleCallback callback) {//加载初始化配置
        // request4 fetches the startup config; the response arrives in onNext as a JSON string.
        ApiClient.getInstance().request4(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure only a toast is shown and the callback is never invoked, which also
                // stops runAfterInit from proceeding.
                if (!isActivityGone()) {
                    Toast.makeText(BaseActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(Object o) {
                handleInitData((String) o);
            }

            public void handleInitData(String data) {
                if (!isActivityGone()) {
                    Gson gson = new Gson();
                    initDatas initData = gson.fromJson(data, initDatas.class);
                    if (CommonUtils.isNotEmpty(initData.abramapi)) {
                        // Stores the config and then calls deApps on it; fanlirate is stored
                        // independently when present.
                        BaseApplication.abramApi = initData.abramapi;
                        initData.abramapi.deApps();
                    }
                    if (CommonUtils.isNotEmpty(initData.fanlirate)) {
                        BaseApplication.fanliRateConfig = initData.fanlirate;
                    }
                    // The callback fires only when a config is stored, either from this response
                    // or from an earlier load.
                    if (callback != null && CommonUtils.isNotEmpty(BaseApplication.abramApi)) {
                        callback.onDone();
                    }
                }
            }
        });
    }

    /**
     * Guard used before touching UI from async callbacks: from API 17 it checks isDestroyed, and
     * before that it falls back to isFinishing.
     */
    public boolean isActivityGone() {
        BaseActivity activity = this;
        if (activity == null) return true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        } else {
            return activity.isFinishing();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering stops callbacks from reaching a closed screen; exceptions such as
            // unregistering a callback the system does not know are swallowed so teardown
            // continues.
            if (networkCallback != null) {
                ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
        }
        // Releases the bound view references before the superclass tears the activity down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    private void scheduleStatusBarStyle() {
        MessageQueue queue = Looper.myQueue();
        // Waits until the main message queue is idle, after the window has been laid out, so the
        // status bar view exists; returning false removes the handler after one run.
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                applyStatusBarBackground();
                return false;
            }
        });
    }

    public View statusBarView;

    public void applyStatusBarBackground() {/*设置状态栏背景*/
        if (statusBarView == null) {
            // Looks up the framework's status bar background view by name; the found view is
            // cached, and when none is found nothing is painted.
            int statusBar = getResources().getIdentifier("statusBarBackground", "", "android");/*获取状态栏背景view*/
            statusBarView = getWindow().findViewById(statusBar);
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(R.drawable.bg_gradient);
        }
    }

    public float getFanliRate() {
        // Returns 0 when either the user or the rate config is missing.
        if (CommonUtils.isEmpty(BaseApplication.currentUser) || CommonUtils.isEmpty(BaseApplication.fanliRateConfig)) {
            return 0;
        }
        // Ranks 1 to 5 pick rate1 to rate5, and any other rank uses rate0; the rate is a
        // percentage, so rate2 = 40 yields 0.4.
        if (BaseApplication.currentUser.getRank() == 1) {
            return BaseApplication.fanliRateConfig.rate1 * 0.01f;
        } else if (BaseApplication.currentUser.getRank() == 2) {
            return BaseApplication.fanliRateConfig.rate2 * 0.01f;
        } else if (BaseApplication.currentUser.getRank() == 3) {
            return BaseApplication.fanliRateConfig.rate3 * 0.01f;
        } else if (BaseApplication.currentUser.getRank() == 4) {
            return BaseApplication.fanliRateConfig.rate4 * 0.01f;
        } else if (BaseApplication.currentUser.getRank() == 5) {
            return BaseApplication.fanliRateConfig.rate5 * 0.01f;
        } else {
            return BaseApplication.fanliRateConfig.rate0 * 0.01f;
        }
    }

    public float getFanliCostRate() {
        if (CommonUtils.isEmpty(BaseApplication.currentUser) || CommonUtils.isEmpty(BaseApplication.fanliRateConfig)) {
            // Defaults to 0.9 when the user or the rate config is missing.
            return 0.9f;
        } else {
            return BaseApplication.fanliRateConfig.fanliCostRate;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 统计页面
        MobclickAgent.onPageStart(pageName);
        // 统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        // 统计页面
        MobclickAgent.onPageEnd(pageName);
        // 统计时长
        MobclickAgent.onPause(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call from a subclass slides the new screen in from the right.
        super.startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void startActivitySlide(Intent intent) {
        // Uses the reverse animation pair, the same one used by finish.
        super.startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void startActivityThen(Intent intent, SimpleCallback fun) {
        // The callback runs as soon as the launch request is made, not after the new screen
        // appears; calling super skips the overridden transition.
        super.startActivity(intent);
        if (fun != null) {
            fun.onDone();
        }
    }

    public void startActivityForResultThen(Intent intent, int requestCode, SimpleCallback fun) {
        // As in startActivityThen, the callback runs right after the request, with no custom
        // transition.
        super.startActivityForResult(intent, requestCode);
        if (fun != null) {
            fun.onDone();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closing plays the reverse slide, mirroring the forward transition in startActivity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    private String rearrangeUserId(String accountId) {/*淘宝id(accountId)*/
        String newId = "";
        // Reorders the last six characters as positions 0-1, 4-5, 2-3, e.g. "12345678" gives
        // "345678" and then "347856"; ids shorter than six give an empty string.
        if (accountId.length() >= 6) {//取后六位并调换顺序
            String lastSix = accountId.substring(accountId.length() - 6);
            newId = lastSix.substring(0, 2) + lastSix.substring(4) + lastSix.substring(2, 4);
        }
        return newId;
    }


    /**
     * 把阿里登录会话同步到当前用户
     */
    public void refreshSession() {
        // Syncs the stored user with the trade login session; nothing happens when no session is
        // stored.
        if (CommonUtils.isNotEmpty(BaseApplication.aliSession)) {
            // Same account: a pending error message is cleared and authorization is restarted.
            if (BaseApplication.aliSession.userid.equals(BaseApplication.currentUser.getTb_userid())) {/*判断用户id是否相同*/
                if (CommonUtils.isNotEmpty(BaseApplication.currentUser.errorMsg)) {
                    if (BaseApplication.currentUser.errorMsg.contains("")) {
                        BaseApplication.currentUser.errorMsg = null;/*为空*/
                        startTaobaoAuth();/* 跳淘宝授权*/
                    }
                }
            } else {
                // A different account replaces a stored user built for another account with a
                // fresh user for the current channel and resets two share preference flags.
                if (CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_userid())) {/*检测用户id有值*/
                    String msg = CommonUtils.getChannel(this);
                    BaseApplication.currentUser = new User(msg);
                    if (shareManager == null) {
                        shareManager = PrefsHelper.getInstance("share", this);
                    }
                    shareManager.putBoolean("", false);
                    shareManager.putBoolean("", false);
                }
                // Copies the session's id, avatar and nick, derives tb_or_id from the id, persists
                // the user and then starts authorization for the new account.
                BaseApplication.currentUser.setTb_userid(BaseApplication.aliSession.userid);/*设置淘宝userid*/
                BaseApplication.currentUser.setTb_avatar_url(BaseApplication.aliSession.avatarUrl);/*设置头像url*/
                BaseApplication.currentUser.setTb_nick(BaseApplication.aliSession.nick);/*设置nick*/
                BaseApplication.currentUser.setTb_or_id(rearrangeUserId(BaseApplication.aliSession.userid));
                CommonUtils.saveUser(BaseActivity.this);/*存入本地*/
                startTaobaoAuth();

            }
        }
    }
}
