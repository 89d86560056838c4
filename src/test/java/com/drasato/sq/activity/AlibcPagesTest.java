/*
 * Runs the SDK init once, then opens the proxy page for each route in turn and checks the title
 * and loaded URL of each. Each page is torn down before the next one is built. A last case opens
 * the web page with a protocol-relative URL and checks that the URL is completed to https.
 */
package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Baichuan pages, started with the extras that MainActivity and BaseFragment's routes send,
 * after the app's own SDK init; each closes before the next opens, as a user goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AlibcPagesTest {

    /**
     * Only the url and urlpid routes carry url and title extras; cart and order send the action
     * alone, and the screen supplies its own title and URL for them.
     */
    private static Intent proxy(String action, String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlibcProxyActivity.class);
        intent.putExtra("action", action);
        if (url != null) {
            intent.putExtra("url", url);
            intent.putExtra("title", title);
        }
        return intent;
    }

    private static void assertOpens(Intent intent, String title, String url) {
        // setup runs create, start and resume, so by the time it returns the page has already
        // chosen its URL.
        ActivityController<AlibcProxyActivity> page = Robolectric.buildActivity(AlibcProxyActivity.class, intent).setup();
        assertEquals(title, ((TextView) page.get().findViewById(R.id.drasato_title)).getText().toString());
        WebView web = page.get().findViewById(R.id.baseweb_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page is paused, stopped and destroyed before the next route is built, as when a user
        // goes back from it.
        page.pause().stop().destroy();
    }

    @Test
    public void eachPageOpensItsUrlAfterTheOneBeforeClosed() {
        ((BaseApplication) RuntimeEnvironment.getApplication()).initAliSdk();
        shadowOf(Looper.getMainLooper()).idle();

        assertOpens(proxy("cart", null, null), "我的购物车", "https://h5.m.taobao.com/mlapp/cart.html");
        assertOpens(proxy("order", null, null), "我的订单", "https://h5.m.taobao.com/mlapp/olist.html?tabCode=0&allOrder=true");
        // For the url route, the given link is loaded unchanged and the title extra becomes the
        // screen title.
        assertOpens(proxy("url", "https://s.click.taobao.com/t?e=1", "双十一会场"), "双十一会场", "https://s.click.taobao.com/t?e=1");
        assertOpens(proxy("urlpid", "https://uland.taobao.com/coupon", "领券"), "领券", "https://uland.taobao.com/coupon");

        Intent search = new Intent(RuntimeEnvironment.getApplication(), AlibcWebActivity.class).putExtra("url", "//ai.taobao.com/search?key=1");
        AlibcWebActivity web = Robolectric.buildActivity(AlibcWebActivity.class, search).setup().get();
        assertEquals("https://ai.taobao.com/search?key=1", shadowOf((WebView) web.findViewById(R.id.baseweb_webview)).getLastLoadedUrl());
    }
}
