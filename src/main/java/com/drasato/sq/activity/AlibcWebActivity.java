/*
 * Opens the intent's URL in a progress web view through the trade SDK or, for a couponid= value,
 * requests a coupon through ApiClient. onCreate wires the header buttons and then either opens at
 * once or polls every 2 seconds until AlibcTradeSDK.initState.state is 2. The web view client
 * shows a bundled error page on host-lookup or timeout failures and sets loadFailed, which back
 * and refresh read. Refresh after a failure loads currentUrl, the normalized URL recorded when the
 * page was opened.
 */
package com.drasato.sq.activity;

import rx.Subscriber;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.Bind;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.callback.TradeCallback;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.AssetReader;
import com.drasato.sq.webview.ProgressChromeClient;
import com.drasato.sq.webview.ProgressWebView;
import com.youth.banner.WeakHandler;

import java.util.HashMap;
import java.util.Map;

public class AlibcWebActivity extends BaseActivity {

    private WeakHandler handler = new WeakHandler();
    private int retryCount = 0;
    /**
     * Set only by the error callbacks, and cleared by refresh and by openRequestedUrl.
     */
    private boolean loadFailed = false;
    private Gson gson = new Gson();
    /**
     * Holds the URL opened in openRequestedUrl; the error callbacks here leave it unchanged, so
     * refresh after a failure returns to that first URL even if the failure came after navigating
     * elsewhere.
     */
    private String currentUrl;
    private ProgressChromeClient webChromeClient = new ProgressChromeClient();
    private AlibcWebViewClient webViewClient = new AlibcWebViewClient();

    @Bind(R.id.baseweb_webview)
    ProgressWebView mWebView;
    @Bind(R.id.search_back)
    View search_back;
    @Bind(R.id.head_close)
    View close;
    @Bind(R.id.head_share)
    View share;
    @Bind(R.id.head_refesh)
    View refesh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baseweb_alibc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.setIni(this);

        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the error page is showing, back closes the screen rather than stepping
                // through history.
                if (loadFailed) {
                    finish();
                } else if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loadFailed) {
                    loadFailed = false;
                    // With no recorded URL, as after a coupon request, which sets none, refresh
                    // falls back to reload.
                    if ("".equals(currentUrl) || currentUrl == null) {
                        mWebView.reload();
                    } else {
                        mWebView.loadUrl(currentUrl);
                    }
                } else {
                    mWebView.reload();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AlibcWebActivity.this, "亲,此功能下个版本不见不散.", Toast.LENGTH_SHORT).show();
            }
        });
        // Opening waits until initState.state is 2; any other value defers it to the polling loop.
        if(AlibcTradeSDK.initState.state != 2){
            waitForTradeSdk();
        }else {
            openRequestedUrl();
        }
    }

    // Waits for the trade SDK to finish initializing, checking every 2 seconds up to 8 times.
    private void waitForTradeSdk() {
        if (this != null) {
            if (mWebView.progressBar.getVisibility() != View.VISIBLE) {
                mWebView.progressBar.setVisibility(View.VISIBLE);
            }
            mWebView.progressBar.setProgress(10);
            // retryCount reaches 8 after eight failed checks, about 16 seconds, and polling then
            // stops with a toast and the bar hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once the activity is gone the chain ends without touching views.
                    if (!isActivityGone()) {
                        retryCount++;
                        if(AlibcTradeSDK.initState.state != 2) {
                            if (retryCount < 8) {
                                waitForTradeSdk();
                            } else {
                                mWebView.progressBar.setVisibility(View.GONE);
                                Toast.makeText(AlibcWebActivity.this, "初始化错误了..", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            openRequestedUrl();
                        }
                    }
                }
            }, 2000);
        }
    }

    private void openRequestedUrl() {
        // Resets the counters whether it is reached straight from onCreate or from polling.
        retryCount = 0;
        loadFailed = false;
        Intent intent = this.getIntent();
        String url = intent.getStringExtra("url");
        String tid = intent.getStringExtra("tid");
        // A missing or blank url ends here without loading anything.
        if (url == null || "".equals(url.trim())) {
            return;
        } else if (url.startsWith("//")) {
            url = "https:" + url;
        }
        // Only http and https URLs are opened; the show parameters set native opening, a client
        // type and the SDK back URL, while taoke and tracking parameters stay empty.
        if (url.startsWith("http")) {
            currentUrl = url;
            AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
            Map<String, String> trackParams = new HashMap<>();
            AlibcShowParams showParams = new AlibcShowParams();
            showParams.setOpenType(OpenType.Native);
            showParams.setClientType("taobao");
            showParams.setBackUrl("alisdk://");
            AlibcTrade.openByUrl(this, "", url, mWebView, webViewClient, webChromeClient, showParams, taokeParams, trackParams, new TradeCallback());
        }else if(url.startsWith("couponid=")){
            requestCoupon(tid,url.substring(9));
        }
    }

    private void requestCoupon(String tid, String couponid) {
        mWebView.progressBar.setProgress(10);
        // Completion is ignored, and the result handler does nothing, so on success the progress
        // bar stays at 10.
        ApiClient.getInstance().request2(new Subscriber() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                // On failure the progress bar is hidden and a toast shown, unless the activity is
                // already gone.
                if (!isActivityGone()) {
                    mWebView.progressBar.setVisibility(View.GONE);
                    Toast.makeText(AlibcWebActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onNext(Object o) {
                // The emitted value is cast to String, so request2 has to emit strings or this
                // throws ClassCastException.
                handleResult((String) o);
            }

            public void handleResult(String s) {
                if (!isActivityGone()) {

                }
            }
        }, tid, couponid);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the auth SDK's CallbackContext; super is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Follows the header back button, except that with no history the default back behaviour
        // runs.
        if (loadFailed) {
            finish();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the asset error.html on host-lookup or timeout failures; unlike the proxy screen's
     * client, it does not record the failing URL.
     */
    public class AlibcWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            if (i == ERROR_HOST_LOOKUP || i == ERROR_TIMEOUT) {
                loadFailed = true;
                String error = AssetReader.readAssetText(AlibcWebActivity.this, "error.html");
                webView.loadDataWithBaseURL("about:blank", error, "text/html", "utf-8", null);
            } else {
                super.onReceivedError(webView, i, s, s1);
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
            // On API 23 and up this fires for every resource, so isForMainFrame keeps a failed
            // subresource from replacing the page.
            if (request.isForMainFrame() && (error.getErrorCode() == ERROR_HOST_LOOKUP || error.getErrorCode() == ERROR_TIMEOUT)) {
                loadFailed = true;
                String error2 = AssetReader.readAssetText(AlibcWebActivity.this, "error.html");
                webview.loadDataWithBaseURL("about:blank", error2, "text/html", "utf-8", null);
            } else {
                super.onReceivedError(webview, request, error);
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView webview, KeyEvent keyevent) {
            return super.shouldOverrideKeyEvent(webview, keyevent);
        }
    }

    @Override
    protected void onDestroy() {
        // Shuts the trade SDK down before the base teardown each time this screen is destroyed.
        AlibcTradeSDK.destory();
        super.onDestroy();
    }


}
