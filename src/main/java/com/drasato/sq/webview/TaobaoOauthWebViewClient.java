package com.drasato.sq.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasato.sq.view.shapeloading.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Client of the hidden web view that runs the Taobao authorisation ("开启返利"). While the page
 * works a loading dialog covers the screen; {@link OauthWebChromeClient} closes it through
 * {@link #dismissLoading} once the authorisation has an answer.
 */
public class TaobaoOauthWebViewClient extends WebViewClient {

    private static final Map<Context, WeakReference<LoadingDialog>> loadings = new WeakHashMap<>();

    private final Context context;

    public TaobaoOauthWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        WeakReference<LoadingDialog> ref = loadings.get(context);
        LoadingDialog dialog = ref == null ? null : ref.get();
        if (dialog == null) {
            dialog = new LoadingDialog.Builder(context).setLoadingText("正在开启返利...").create();
            loadings.put(context, new WeakReference<>(dialog));
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** Closes the loading dialog of this screen, if one is showing. */
    public static void dismissLoading(Context context) {
        WeakReference<LoadingDialog> ref = loadings.remove(context);
        LoadingDialog dialog = ref == null ? null : ref.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
