package com.drasato.sq.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * The authorisation of the bind-mobile screen: the same work as {@link OauthWebChromeClient}
 * (token, then the channel id), and the page's loading bar.
 */
public class BindMobileChromeClient extends OauthWebChromeClient {

    public BindMobileChromeClient(Context context) {
        super(context);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (view instanceof SemiProgressWebView) {
            SemiProgressWebView webView = (SemiProgressWebView) view;
            webView.progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            webView.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
