/*
 * Mirrors page load progress into a ProgressWebView's progress bar, hiding the bar at 100 and
 * showing it again when a new load reports less. The view is cast on every update, so only
 * ProgressWebView can use this client.
 */
package com.drasato.sq.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends  WebChromeClient {

    private ProgressWebView progressWebView;
    public ProgressChromeClient() {
        super();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressWebView = (ProgressWebView) view;
        if (newProgress == 100) {
            progressWebView.progressBar.setVisibility(View.GONE);
        } else {
            if (progressWebView.progressBar.getVisibility() == View.GONE)
                progressWebView.progressBar.setVisibility(View.VISIBLE);
            progressWebView.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
