/*
 * A WebView for an OAuth flow that also carries the flow's state. clickSent, authToken and
 * tokenRequested are set by the Chrome client as pages finish loading, and reset clears them
 * before a new attempt. Only the XML constructor calls initSettings, so a view built in code must
 * call it itself.
 */
package com.drasato.sq.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class OauthTaobaoWebView extends WebView{
	/**
	 * Makes sure the authorize button is clicked only once per attempt.
	 */
	public boolean clickSent=false;
  /**
   * Token read from the redirect URL's fragment; tokenRequested keeps it from being sent more than
   * once.
   */
  public String authToken;
  public boolean tokenRequested=false;

  /**
   * Clearing all three lets the Chrome client click and request the token again on the next
   * attempt.
   */
  public void reset(){
    clickSent=false;
    authToken=null;
    tokenRequested=false;
  }

  public OauthTaobaoWebView(Context context) {
		super(context);
	}
	
	public OauthTaobaoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

    initSettings();
	}

    public void initSettings(){

        getSettings().setSupportZoom(true); // 设置启动WebView缩放功能
        getSettings().setBuiltInZoomControls(true);

        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        getSettings().setSupportMultipleWindows(false);

        // The Safe Browsing setter exists only from API 26, hence the version check.
        if (android.os.Build.VERSION.SDK_INT>=26) {
            getSettings().setSafeBrowsingEnabled(false);
        }

        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 允许弹出
        getSettings().setDomStorageEnabled(true);
        getSettings().setPluginState(WebSettings.PluginState.OFF);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

    }
}
