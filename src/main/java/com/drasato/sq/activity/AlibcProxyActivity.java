/*
 * Shows trade SDK pages (the cart, the orders or a given URL) inside a progress web view, chosen
 * by the intent's action extra. onCreate wires the header buttons, then either opens the page at
 * once or polls until AlibcTradeSDK.initState.state is 2. The page is opened through AlibcTrade
 * with this activity's own web view client, whose error callbacks show a bundled error page, set
 * loadFailed and remember the failing URL. The header back, refresh and system back handlers read
 * that shared state: after a failure, back closes the screen and refresh loads the remembered URL.
 */
package com.drasato.sq.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.drasato.sq.R;
import com.drasato.sq.callback.TradeCallback;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.utils.AssetReader;
import com.drasato.sq.webview.ProgressChromeClient;
import com.drasato.sq.webview.ProgressWebView;
import com.youth.banner.WeakHandler;

import java.util.HashMap;
import java.util.Map;

public class AlibcProxyActivity extends BaseActivity {

    /**
     * Posts the delayed initialization checks; each posted runnable checks isActivityGone before
     * it touches any view.
     */
    private WeakHandler handler = new WeakHandler();
    /**
     * Counts initialization checks, and openRequestedPage sets it back to zero.
     */
    private int retryCount = 0;
    /**
     * Set by the error callbacks and cleared by refresh or by opening a page; while true, back
     * closes the activity instead of walking web history.
     */
    private boolean loadFailed = false;
    /**
     * Set to the failing URL by the error handlers, so a refresh after a failure loads that URL again.
     */
    private String currentUrl;
    private ProgressChromeClient webChromeClient = new ProgressChromeClient();
    private ProxyWebViewClient webViewClient = new ProxyWebViewClient();
    /**
     * Built in openRequestedPage and passed to every AlibcTrade call, so the open methods rely on
     * that method having run first.
     */
    private AlibcShowParams showParams;
    private Map<String, String> trackingParams;
    private AlibcTaokeParams taokeParams = null;

    @Bind(R.id.baseweb_webview)
    ProgressWebView mWebView;
    @Bind(R.id.search_back)
    View search_back;
    @Bind(R.id.drasato_title)
    TextView drasato_title;
    @Bind(R.id.head_close)
    View close;
    @Bind(R.id.head_refesh)
    View refesh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alibc_baseproxy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.setIni(this);

        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failure the web view is showing the error page, so back leaves the
                // screen rather than stepping through history.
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
                    // With no recorded URL, refresh falls back to reload; otherwise loadUrl
                    // reopens the failed address, because the current page is the error page.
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
        // Pages are opened only once initState.state is 2; any other value defers opening to the
        // polling loop.
        if(AlibcTradeSDK.initState.state != 2){
            waitForTradeSdk();
        }else {
            openRequestedPage();
        }
    }

    // Waits for the trade SDK to finish initializing, checking every 2 seconds up to 8 times.
    private void waitForTradeSdk() {
        // Shows the progress bar at 10 while waiting, and each poll sets it again.
        if (mWebView.progressBar.getVisibility() != View.VISIBLE) {
            mWebView.progressBar.setVisibility(View.VISIBLE);
        }
        mWebView.progressBar.setProgress(10);
        // Each run counts one check: retryCount goes 1, 2 and so on, and at the eighth failed
        // check, about 16 seconds in, polling stops with a toast and the bar hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the activity is gone the chain just ends, without touching views.
                if (!isActivityGone()) {
                    retryCount++;
                    if(AlibcTradeSDK.initState.state != 2) {
                        if (retryCount < 8) {
                            waitForTradeSdk();
                        } else {
                            mWebView.progressBar.setVisibility(View.GONE);
                            Toast.makeText(AlibcProxyActivity.this, "初始化错误了..", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        openRequestedPage();
                    }
                }
            }
        }, 2000);

    }

    private void openRequestedPage() {
        retryCount = 0;
        loadFailed = false;
        showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Native);
        showParams.setBackUrl("alisdk://");
        trackingParams = new HashMap<>();
        trackingParams.put("isv_code", "appisvcode");
        trackingParams.put("drasato", "省钱");
        // The taoke parameters start empty and are filled field by field; the same three parameter
        // objects are shared by every open method below.
        taokeParams = new AlibcTaokeParams("", "", "");
        taokeParams.adzoneid = "YOUR_ADZONE_ID";
        taokeParams.pid = "YOUR_PID";
        taokeParams.subPid = "YOUR_PID";
        taokeParams.extraParams = new HashMap<>();
        taokeParams.extraParams.put("taokeAppkey", "YOUR_TAOKE_APPKEY");
        // A missing action extra makes action.trim() throw, and the catch turns that, like any
        // failure inside the open methods, into the error-code toast.
        try{
            Intent intent = this.getIntent();
            String action = intent.getStringExtra("action");
            if("cart".equals(action.trim())){
                openMyCart();
            }else if("order".equals(action.trim())){
                openMyOrders();
            }else if("url".equals(action.trim())){
                String url = intent.getStringExtra("url");
                String title = intent.getStringExtra("title");
                openUrl(url,title);
            }else if("urlpid".equals(action.trim())){
                String url = intent.getStringExtra("url");
                String title = intent.getStringExtra("title");
                openUrlWithPid(url,title);
            }else {
                Toast.makeText(this, "亲,我们是有底线的,请返回操作哦.", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            Toast.makeText(this, "亲,出错代码001.联系攻城狮QQ123456", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the header title and passes the URL to AlibcTrade.openByUrl with the shared show, taoke
     * and tracking parameters and this activity's clients.
     */
    public void openUrlWithPid(String URL,String title){
        drasato_title.setText(title);
        AlibcTrade.openByUrl(this, "", URL, mWebView, webViewClient, webChromeClient, showParams, taokeParams, trackingParams, new TradeCallback());
    }

    public void openUrl(String URL,String title){
        drasato_title.setText(title);
        AlibcTrade.openByUrl(this, "", URL, mWebView, webViewClient, webChromeClient, showParams, taokeParams, trackingParams, new TradeCallback());
    }

    public void openMyOrders(){
        drasato_title.setText("我的订单");
        // The orders page goes through openByBizCode with the same clients and parameters as the
        // cart.
        AlibcMyOrdersPage page1 = new AlibcMyOrdersPage(0, true);
        AlibcTrade.openByBizCode(this, page1, mWebView,
                webViewClient, webChromeClient, "cart", showParams, taokeParams, trackingParams, new TradeCallback());
    }

    public void openMyCart(){
        drasato_title.setText("我的购物车");
        AlibcMyCartsPage page = new AlibcMyCartsPage();
        AlibcTrade.openByBizCode(this, page, mWebView,
                webViewClient, webChromeClient, "cart", showParams, taokeParams, trackingParams, new TradeCallback());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the auth SDK's CallbackContext; super is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Follows the header back button, except that with no history the default back behaviour
        // runs instead of a direct finish.
        if (loadFailed) {
            finish();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Turns connection failures into the bundled error page and records the failing URL for
     * refresh; other errors go to the default handling.
     */
    public class ProxyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        /**
         * The older error callback: s1 is the failing URL, and only host-lookup and timeout errors
         * are intercepted.
         */
        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            if (i == ERROR_HOST_LOOKUP || i == ERROR_TIMEOUT) {
                loadFailed = true;
                currentUrl = s1;
                String error = AssetReader.readAssetText(AlibcProxyActivity.this, "error.html");
                // Shows error.html from the assets as inline HTML in place of the failed page.
                webView.loadDataWithBaseURL("about:blank", error, "text/html", "utf-8", null);
            } else {
                super.onReceivedError(webView, i, s, s1);
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
            // On API 23 and up this callback fires for every resource, so isForMainFrame keeps a
            // failed image or script from replacing the whole page.
            if (request.isForMainFrame() && (error.getErrorCode() == ERROR_HOST_LOOKUP || error.getErrorCode() == ERROR_TIMEOUT)) {
                loadFailed = true;
                currentUrl = request.getUrl().toString();
                String error2 = AssetReader.readAssetText(AlibcProxyActivity.this, "error.html");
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
        // Shuts the trade SDK down before the base teardown whenever this screen is destroyed.
        AlibcTradeSDK.destory();
        super.onDestroy();
    }




}
