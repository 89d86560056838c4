package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.drasato.sq.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Baichuan pages, started with the extras that MainActivity and BaseFragment's routes send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlibcPagesTest {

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
        AlibcTradeSDK.initState.state = 2;
        AlibcProxyActivity activity = Robolectric.buildActivity(AlibcProxyActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.drasato_title)).getText().toString());
        WebView web = activity.findViewById(R.id.baseweb_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void eachActionOpensItsPageInTheScreensWebView() {
        assertOpens(proxy("cart", null, null), "我的购物车", "https://h5.m.taobao.com/mlapp/cart.html");
        assertOpens(proxy("order", null, null), "我的订单", "https://h5.m.taobao.com/mlapp/olist.html?tabCode=0&allOrder=true");
        assertOpens(proxy("url", "https://s.click.taobao.com/t?e=1", "双十一会场"), "双十一会场", "https://s.click.taobao.com/t?e=1");
        assertOpens(proxy("urlpid", "https://uland.taobao.com/coupon", "领券"), "领券", "https://uland.taobao.com/coupon");
    }

    @Test
    public void waitsForTheSdkThenOpens() {
        AlibcTradeSDK.initState.state = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlibcWebActivity.class);
        intent.putExtra("url", "//ai.taobao.com/search?key=1");
        AlibcWebActivity activity = Robolectric.buildActivity(AlibcWebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.baseweb_webview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(web).getLastLoadedUrl());

        AlibcTradeSDK.asyncInit(RuntimeEnvironment.getApplication(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("https://ai.taobao.com/search?key=1", shadowOf(web).getLastLoadedUrl());
    }
}
