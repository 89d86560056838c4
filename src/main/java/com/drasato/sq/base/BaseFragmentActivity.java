/*
 * Base for the tabbed pages: onCreate inflates the subclass layout and binds its views, and the
 * helpers read and write shared fields on BaseApplication. requestLoginWithBean makes sure a
 * Taobao login exists, showing the login UI if needed, stores the session in
 * BaseApplication.aliSession, then starts BindMobileActivity for a result carrying the bean.
 * openTaokeUrl hands a link to the Baichuan trade SDK. scanInstalledApps fills
 * BaseApplication.appInfoMap and currentAppInfo from the package manager.
 */
package com.drasato.sq.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.drasato.sq.activity.BindMobileActivity;
import com.drasato.sq.bean.AppInfo;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.callback.TradeCallback;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 含 Fragment 的页面基类（主页）：布局取自 getLayoutId()，ButterKnife 绑定；
 * 淘宝登录后绑定手机（结果回到 onActivityResult），扫描已安装的应用商店。
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Read in onCreate before binding, so the views ButterKnife binds are looked up in this
     * layout.
     */
    protected abstract int getLayoutId();//布局id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before ButterKnife.bind, which finds the annotated views
        // in it.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
    }

    public boolean isActivityDestroyed() {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); older devices fall back to
        // isFinishing, which also turns true once finish() has been called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        }
        return isFinishing();
    }

    /**
     * 登录淘宝后跳转绑定手机，bean 随结果带回（RESULT_CODE_LOGIN + EXTRA_COMMON_BEAN）。
     */
    public void requestLoginWithBean(final int requestCode, final CommonBean bean) {
        if (isActivityDestroyed()) {
            return;
        }
        // Two paths end in openBindMobile: an existing login goes straight there, and otherwise
        // the login UI does after it succeeds.
        final AlibcLogin login = AlibcLogin.getInstance();
        if (login.isLogin()) {
            // An existing login refreshes the cached session only when CommonUtils.isEmpty reports
            // it empty, so a session already held is kept.
            if (CommonUtils.isEmpty(BaseApplication.aliSession)) {
                BaseApplication.aliSession = login.getSession();
            }
            openBindMobile(requestCode, bean);
        } else {
            login.showLogin(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int loginResult, String openId, String userNick) {
                    // The login callbacks arrive after the login UI closes, when this page may
                    // already be destroyed or finishing, so they do nothing then.
                    if (!isActivityDestroyed()) {
                        BaseApplication.aliSession = login.getSession();
                        openBindMobile(requestCode, bean);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (!isActivityDestroyed()) {
                        Toast.makeText(BaseFragmentActivity.this, "开启失败", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * The result comes back to this activity's onActivityResult under requestCode, so callers tell
     * their own requests apart by that code.
     */
    private void openBindMobile(int requestCode, CommonBean bean) {
        Intent intent = new Intent(this, BindMobileActivity.class);
        intent.putExtra(IntentKeys.KEY_COMMON_BEAN, bean);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 用百川打开淘客链接（手淘，打不开时转 H5）。
     */
    public void openTaokeUrl(String url) {
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);
        showParams.setClientType("taobao");
        showParams.setBackUrl("alisdk://");
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        // The outcome of the trade page goes to a new TradeCallback; the WebView clients are used
        // when the SDK opens the link as a web page.
        AlibcTrade.openByUrl(this, "", url, null, new WebViewClient(), new WebChromeClient(), showParams,
                new AlibcTaokeParams("", "", ""), new HashMap<String, String>(), new TradeCallback());
    }

    /**
     * 记下已安装的应用商店（BaseApplication.appInfoMap），安装本应用的那个为 currentAppInfo。
     */
    public void scanInstalledApps(Context context, ArrayList<String> packages) {
        PackageManager pm = context.getPackageManager();
        // Packages that are not installed throw NameNotFoundException and are skipped, so the map
        // only gains entries for installed ones; this method never removes entries.
        for (String pkg : packages) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                BaseApplication.appInfoMap.put(pkg, new AppInfo(pkg, pm.getApplicationLabel(info).toString()));
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // currentAppInfo is overwritten only when the system reports an installer, with whatever
        // the map holds for that package.
        String installer = pm.getInstallerPackageName(context.getPackageName());
        if (installer != null) {
            BaseApplication.currentAppInfo = BaseApplication.appInfoMap.get(installer);
        }
    }
}
