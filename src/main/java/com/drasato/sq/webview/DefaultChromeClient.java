/*
 * Keeps a context and passes progress updates unchanged to the default handling.
 */
package com.drasato.sq.webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class DefaultChromeClient extends WebChromeClient {

    private Context context;
    public DefaultChromeClient(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
