package com.drasato.sq.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the Taobao authorisation pages of the bind-mobile screen inside its web view. */
public class BindMobileWebViewClient extends WebViewClient {

    public BindMobileWebViewClient(Context context) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return !(url.startsWith("http:") || url.startsWith("https:"));
    }
}
