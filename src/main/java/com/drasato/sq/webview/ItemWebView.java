/*
 * A WebView for item pages whose constructors apply no settings, so setIni must be called to
 * configure it. setIni enables JavaScript, DOM storage and zoom, and keeps the view to one window.
 * On Lollipop and later it also allows mixed content and third-party cookies, and it then removes
 * three named JavaScript interfaces.
 */
package com.drasato.sq.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ItemWebView extends WebView{
	
	public ItemWebView(Context context) {
		super(context);
	}

	public ItemWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	public void setIni(Context context){
		// 设置WebView
		getSettings().setSupportZoom(true); // 设置启动WebView缩放功能
		// 设置 缓存模式
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		getSettings().setSupportMultipleWindows(false);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 允许弹出
		getSettings().setDomStorageEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.OFF);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			CookieManager.getInstance().setAcceptThirdPartyCookies(ItemWebView.this, true);
		}

		// Removes any objects registered under these names, so page scripts cannot reach them.
		removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
	}
}
