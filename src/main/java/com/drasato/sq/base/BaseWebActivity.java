/*
 * Shows one progress-reporting web view that opens the URL passed in the launching intent, with
 * header buttons for back, refresh and close. A nested WebViewClient sends non-HTTP links to other
 * apps and swaps in a bundled error page when the main frame cannot resolve its host or times out.
 * It also records each finished page. The hasError and failedUrl fields link that client to the
 * buttons: while the error page is showing, back closes the activity and refresh loads the failed
 * address. The header back button walks the WebView's own history, passing over entries on three
 * login, passport and registration hosts and entries whose decoded URL equals the current one.
 */
package com.drasato.sq.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;

import com.drasato.sq.R;
import com.drasato.sq.callback.PairListener;
import com.drasato.sq.utils.AssetReader;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.NetworkUtils;
import com.drasato.sq.utils.StatusBarUtils;
import com.drasato.sq.utils.ToastUtil;
import com.drasato.sq.webview.ProgressChromeClient;
import com.drasato.sq.webview.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class BaseWebActivity extends BaseActivity {
    @Bind(R.id.baseweb_webview)
    ProgressWebView mWebView;
    @Bind(R.id.search_back)
    View search_back;
    @Bind(R.id.main_refresh)
    View main_refresh;
    @Bind(R.id.head_close)
    View head_close;
    /**
     * Holds the intent URL after trimming, with protocol-relative addresses prefixed with https:.
     * loadFromIntent loads it only when it then starts with http.
     */
    private String url;
    /**
     * Set by BaseWebViewClient when a host lookup or timeout error replaces the page with the
     * error page. Cleared by loadFromIntent and by a refresh. While true, both the hardware back
     * key and the header back button close the activity instead of navigating.
     */
    private boolean hasError = false;
    /**
     * The page whose load failed; a refresh loads it again instead of the error page.
     */
    private String failedUrl;
    /**
     * Starts at -1 so the first onPageFinished raises it to 0, which is the index of the first URL
     * added to pageHistory.
     */
    private int historyIndex = -1;
    private int skipCount = 0;
    private String startUrl = "";
    /**
     * Every URL reported by onPageFinished, in order and with repeats; it only grows while the
     * activity lives.
     */
    private ArrayList<String> pageHistory = new ArrayList<>();
    private int savedHistoryIndex = 0;
    /**
     * Index in the back/forward snapshot that goBackSkippingRedirects is about to examine. The
     * header back handler seeds it with the current index, and each step of the walk lowers it by
     * one.
     */
    private int backSteps = 0;
    /**
     * Number of entries skipped so far in one back walk. The final jump is -(sameUrlCount + 1), so
     * all skipped entries are passed in a single goBackOrForward call. It is reset to 0 at the
     * start of each walk and after the jump.
     */
    private int sameUrlCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baseweb;
    }

    /**
     * Installed by loadFromIntent only when the intent URL is HTTP(S), together with
     * ProgressChromeClient. Without it, neither the error page handling nor the page recording
     * runs.
     */
    public class BaseWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.e(">>>>>>>>>>>>>>>>>>>>>>>", url);
            if (url.startsWith("//")) {
                url = "https:" + url;
            }
            // Any link not starting with http is offered to other apps as a browsable VIEW intent.
            // Returning true on both success and failure keeps the web view from loading it
            // itself; if no app accepts it, the exception is swallowed and nothing happens.
            if (!url.startsWith("http")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    // Clearing the component and, from API 15, the selector makes the system
                    // choose the target from the data URI and browsable category alone.
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return true;
                }
            }
            // HTTP(S) links get the default handling, which lets the web view load them.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only host lookup and timeout errors show the error page, and the failing URL is kept
            // so refresh can retry it. Other codes keep the default behaviour.
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
                hasError = true;
                failedUrl = failingUrl;
                // The asset is loaded as inline HTML with about:blank as base, so the bundled page
                // takes the failed page's place in the same web view.
                view.loadDataWithBaseURL("about:blank", AssetReader.readAssetText(BaseWebActivity.this, "error.html"), "text/html", "utf-8", null);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        /**
         * The isForMainFrame check keeps a failed subresource, such as an image or script, from
         * replacing the whole page.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame() && (error.getErrorCode() == ERROR_HOST_LOOKUP || error.getErrorCode() == ERROR_TIMEOUT)) {
                hasError = true;
                failedUrl = request.getUrl().toString();
                view.loadDataWithBaseURL("about:blank", AssetReader.readAssetText(BaseWebActivity.this, "error.html"), "text/html", "utf-8", null);
            } else {
                super.onReceivedError(view, request, error);
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The counter and the list are updated together, so historyIndex stays equal to
            // pageHistory.size() - 1.
            historyIndex++;
            pageHistory.add(url);
            super.onPageFinished(view, url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setHeaderPadding(this, findViewById(R.id.include_header));
        mWebView.setIni(this);
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the error page is shown, the header back button closes the activity rather
                // than walking the history.
                if (hasError) {
                    finish();
                } else {
                    if (mWebView.canGoBack()) {
                        // Takes a snapshot of the history so the recursive walk reads a fixed list
                        // while it works out how far to jump.
                        WebBackForwardList webForward = mWebView.copyBackForwardList();
                        // The walk starts at the current entry's index. sameUrlCount is reset so
                        // that a skip count left by an earlier walk cannot enlarge this jump.
                        backSteps = savedHistoryIndex = webForward.getCurrentIndex();
                        sameUrlCount = 0;
                        goBackSkippingRedirects(webForward);
                    } else {
                        finish();
                    }
                }
            }
        });
        main_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView != null) {
                    // Refresh is refused with a toast when a proxy is detected; reload happens
                    // only on the secondary callback, and after a failed load it loads that page
                    // again.
                    NetworkUtils.runWithProxyCheck(BaseWebActivity.this, new PairListener() {
                        @Override
                        public void onPrimary() {
                            ToastUtil.show(BaseWebActivity.this, "代理网络无法刷新！");
                        }

                        @Override
                        public void onSecondary() {
                            if (hasError) {
                                hasError = false;
                                mWebView.loadUrl(failedUrl);
                            } else {
                                mWebView.reload();
                            }
                        }
                    });
                }
            }
        });
        head_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadFromIntent();
    }

    private void loadFromIntent() {
        // Cleared first so that a fresh load never starts in error mode.
        hasError = false;
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (CommonUtils.isNotEmpty(title)) {
            ((TextView) findViewById(R.id.search_title)).setText(title.trim());
        }
        url = intent.getStringExtra("url");
        if (CommonUtils.isNotEmpty(url)) {
            url = url.trim();
        }
        if (url != null && !"".equals(url)) {
            if (url.startsWith("//")) {
                url = "https:" + url;
            }
            if (url.startsWith("http")) {
                mWebView.setWebViewClient(new BaseWebViewClient());
                mWebView.setWebChromeClient(new ProgressChromeClient());
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * Walks backwards from backSteps through the snapshot, recursing once per skipped entry, and
     * ends with one goBackOrForward jump past all of them. Example: at index 3, entries 2 and 1
     * decode to the same text as the current page, so both are skipped and sameUrlCount reaches 2.
     * Entry 0 differs, so the jump is -3, landing on index 0.
     */
    private void goBackSkippingRedirects(final WebBackForwardList webForward) {
        if (backSteps > 0) {
            //back up since we're skipping redirects
            String currentUrl = webForward.getCurrentItem().getUrl();
            // The decrement comes before the read, so the first entry examined is the one directly
            // behind the current page.
            backSteps--;
            String url = webForward.getItemAtIndex(backSteps).getUrl();
            // Skipped entries are not checked against backSteps == 0. If every earlier entry is
            // skipped, the next call takes the else branch and closes the activity.
            if (url.contains("login.m.taobao.com") || url.contains("passport.taobao.com") || url.contains("reg.taobao.com")) {
                // Login-host entries count toward the jump just like duplicates, so the final
                // goBackOrForward passes over them as well.
                sameUrlCount++;
                goBackSkippingRedirects(webForward);
                return;
            }
            try {
                String value_url = URLDecoder.decode(url, "UTF-8");
                String value_currentUrl = URLDecoder.decode(currentUrl, "UTF-8");
                // Reaching index 0 while it still matches means no distinct page remains behind,
                // so the activity closes.
                if (value_url.equals(value_currentUrl) && backSteps == 0) {
                    finish();
                } else {
                    if (value_url.equals(value_currentUrl)) {
                        sameUrlCount++;
                        goBackSkippingRedirects(webForward);
                    } else {
                        // The extra 1 covers the entry at backSteps itself, which is the page the
                        // jump lands on.
                        int i = -(sameUrlCount + 1);
                        mWebView.goBackOrForward(i);
                        sameUrlCount = 0;
                    }
                }
            } catch (UnsupportedEncodingException io) {
                ;
            } catch (IllegalArgumentException e) {
                mWebView.goBackOrForward(-(sameUrlCount + 1));
                sameUrlCount = 0;
            }
        } else {
            // Every earlier entry was skipped, so nothing distinct remains and the activity closes.
            sameUrlCount = 0;
            finish();
        }
    }

    private void goBackInPageHistory() {
        String h = pageHistory.get(historyIndex - 1);
        if (h.contains("login.m.taobao.com") || h.contains("passport.taobao.com") || h.contains("reg.taobao.com")) {
            historyIndex--;
            skipCount++;
            goBackInPageHistory();
            return;
        }
        historyIndex--;
        try {
            String value_url = URLDecoder.decode(h, "UTF-8");
            String value_startUrl = URLDecoder.decode(startUrl, "UTF-8");
            if (value_url.equals(value_startUrl) && historyIndex == 0) {
                finish();
            } else {
                if (value_url.equals(value_startUrl)) {
                    skipCount++;
                    goBackInPageHistory();
                } else {
                    int i = -(skipCount + 1);
                    mWebView.goBackOrForward(i);
                }
            }
        } catch (UnsupportedEncodingException io) {
            if (h.equals(startUrl) && historyIndex == 0) {
                finish();
            } else {
                if (h.equals(startUrl)) {
                    skipCount++;
                    goBackInPageHistory();
                } else {
                    int i = -(skipCount + 1);
                    mWebView.goBackOrForward(i);
                }
            }
        }
        skipCount = 0;
    }

    /**
     * The hardware back key takes one plain WebView step back, without the skipping the header
     * back button applies. With no history left, it hands over to the superclass handling.
     */
    @Override
    public void onBackPressed() {
        if (hasError) {
            finish();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void clearCookies() {
        if (Build.VERSION.SDK_INT >= 21) {
            //当API大于21时
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            //当API小于21时
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
            CookieSyncManager.getInstance().sync();
            CookieSyncManager.getInstance().startSync();
        }
    }

    private void saveCookieValue(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ck_" + key, value);
        editor.commit();
    }

    private String getCookieValue(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        String number = sharedPreferences.getString("ck_" + key, "");
        return number;
    }

    private void syncCookies(String url, String cookies) {
        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        String[] split = cookies.split(";");
        for (int i = 0; i < split.length; i++) {
            int idx = split[i].indexOf("=");
            String first = split[i].substring(0, idx);
            String last = split[i].substring(idx + 1);
            last = first + "=" + last;
            cm.setCookie(getHost(url), last);
        }
        CookieSyncManager.getInstance().sync();
    }

    private String getHost(String url) {
        String host = url.replace("http://", "").replace("https://", "");
        if (host.contains("/")) {
            host = host.substring(0, host.indexOf("/"));
        }
        return host;
    }
}
