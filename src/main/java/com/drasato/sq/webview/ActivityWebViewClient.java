/*
 * Web client for a detail screen's review page. When a loaded resource URL contains a login
 * marker, it stops the page and asks the host screen to log in, reloading on onStart and closing
 * the panel on onEnd. Host lookup and timeout errors replace the page with a bundled error page,
 * and non-http links are handed to other apps. The context must implement EvaluateHost, since it
 * is cast to that type.
 */
package com.drasato.sq.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.callback.LoginListener;
import com.drasato.sq.utils.AssetReader;
import com.drasato.sq.utils.CommonUtils;

public class ActivityWebViewClient extends WebViewClient {
    /**
     * The detail screen whose review panel shows this client's page (DetailExActivity,
     * DetailLanmuItemActivity, DetailActivity): the panel's state, the Taobao login and closing
     * the panel (hideMoreEvaluate).
     */
    public interface EvaluateHost {
        boolean isMoreEvaluateShown();
        void ensureLogin(LoginListener listener);
        void hideMoreEvaluate();
    }

    /**
     * Set when a lookup or timeout error swaps in the error page; nothing in this class clears it.
     */
    public boolean errorOccurred=false;

    private Context context;
    public ActivityWebViewClient(Context context) {
        super();
        this.context = context;
    }

    /**
     * pageReady is false while a login detection is pending; loginCheckCount counts detections
     * since the last finished page.
     */
    public boolean pageReady = true;
    public int loginCheckCount=0;

    @Override
    public void onPageFinished(WebView view, String url) {
        // A page that finishes with no detection is marked ready. After detections, only the
        // counter is reset, and pageReady keeps the value set by the detection or the login
        // callbacks.
        if(loginCheckCount==0){
            pageReady=true;
        }else{
            loginCheckCount=0;
        }

        super.onPageFinished(view, url);

    }

    @Override
    public void onLoadResource(final WebView view, String url) {//每一个 resource 被加载是都会调用，是一个回调方法；
        super.onLoadResource(view, url);

        if(url!=null&&
                url.indexOf(CommonUtils.decode(BaseApplication.abramApi.detection_login_flag))!=-1){
            pageReady=false;
            loginCheckCount++;

            // Loading is stopped first, so the page does not continue to the login target.
            view.stopLoading();

            // Login is requested only while the review panel is open; otherwise loading is just
            // stopped.
            if(((EvaluateHost)context).isMoreEvaluateShown())
            ((EvaluateHost)context).ensureLogin(new LoginListener() {
                @Override
                public void onStart() {
                    // onStart marks the page ready and reloads it so the review page is fetched
                    // again.
                    pageReady=true;
                    view.reload();
                }

                @Override
                public void onEnd() {
                    pageReady=false;

                    ((EvaluateHost)context).hideMoreEvaluate();
                }
            });
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Protocol-relative links such as //host/path get https, so the scheme test below treats
        // them as web links.
        if(url.startsWith("//")){
            url="https:"+url;
        }
        // non-http schemes are handed to other apps
        if(!url.startsWith("http")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // If no app can take the link, the exception is swallowed and the WebView still
                // does not load it.
                return true;
            }
        }
        // http and https links fall through to the default handling.
        return super.shouldOverrideUrlLoading(view, url);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only lookup and timeout errors get the bundled page; other codes go to the default
        // handling.
        if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
            errorOccurred = true;
            String error = AssetReader.readAssetText(context, "error.html");
            // The about:blank base keeps relative references in error.html from resolving against
            // the failing site.
            view.loadDataWithBaseURL( "about:blank", error, "text/html", "utf-8", null);

        }else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view,WebResourceRequest request,WebResourceError error){
        // Errors on subresources such as images go to the default handling; only a failed main
        // page triggers the error page.
        if (request.isForMainFrame() && (error.getErrorCode() == ERROR_HOST_LOOKUP || error.getErrorCode() == ERROR_TIMEOUT)) {
            errorOccurred = true;
            String error1 = AssetReader.readAssetText(context, "error.html");
            view.loadDataWithBaseURL( "about:blank", error1, "text/html", "utf-8", null);

        }else {
            super.onReceivedError(view,request, error);
        }
    }


    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

        return super.shouldOverrideKeyEvent(view, event);
    }
}
