/*
 * A WebView subclass that applies one fixed settings profile from both constructors: JavaScript
 * and DOM storage on, zoom allowed, and pages scaled to the screen width. On Lollipop and later it
 * also allows mixed content and third-party cookies.
 */
package com.drasato.sq.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CommonWebView extends WebView {
    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors call this, so views inflated from layout XML and views built in code
        // get the same settings.
        configureSettings();
    }
    public CommonWebView(Context context) {
        super(context);
        configureSettings();
    }
    /**
     * 配置WebView Settings
     */
    @SuppressWarnings("deprecation")
    public void configureSettings() {
        WebSettings settings = getSettings();
        //支持缩放
        settings.setSupportZoom(true);
        //使用默认缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //不允许打开多窗口
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.OFF);
        //设置网页适应屏幕大小
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, this zooms out so the page width fits the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //允许https页面加载http内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        // JavaScript is enabled above, so these named interface objects are removed to keep page
        // script from reaching them.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }
}
