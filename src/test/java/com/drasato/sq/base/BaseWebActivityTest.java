/*
 * Opens BaseWebActivity from the Intent that FanliOrderActivity sends when its question_box is
 * tapped, then drives the WebView through ShadowWebView. It checks the start URL and title, and
 * that refresh reloads normally but loads the failed URL again after onReceivedError. It also
 * checks that a non-http scheme is handed to the system as ACTION_VIEW. Finally it follows back
 * through the history: back passes an address containing a bare percent sign, skips a login page,
 * and finishes once no page is left.
 */
package com.drasato.sq.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.activity.FanliOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser, opened by the "返利说明" link of the rebate orders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseWebActivityTest {

    @Test
    public void browse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.signIn(app, "tb1001");
        FanliOrderActivity orders = Robolectric.buildActivity(FanliOrderActivity.class,
                new Intent(app, FanliOrderActivity.class)).setup().get();
        orders.findViewById(R.id.question_box).performClick();
        // The Intent is captured rather than started, and the web screen is built from it so its
        // extras are exactly those the order screen set.
        Intent sent = shadowOf(orders).getNextStartedActivity();

        BaseWebActivity screen = Robolectric.buildActivity(BaseWebActivity.class, sent).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.baseweb_webview);
        ShadowWebView shadow = shadowOf(web);
        String start = "https://wap.shop.example/jiaocheng/cashbackdes";
        assertEquals(start, shadow.getLastLoadedUrl());
        assertEquals("返利说明", ((TextView) screen.findViewById(R.id.search_title)).getText().toString());

        screen.findViewById(R.id.main_refresh).performClick();
        // A normal refresh is one reload of the current page.
        assertEquals(1, shadow.getReloadInvocations());
        // after a failed load, refresh loads the failed page again instead of the error page
        shadow.getWebViewClient().onReceivedError(web, -2, "", start);
        screen.findViewById(R.id.main_refresh).performClick();
        // The count stays at 1 because the second refresh loaded the failed URL instead of
        // reloading, as the last loaded URL shows.
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(start, shadow.getLastLoadedUrl());

        // a link to an app goes to the system, an http one stays here
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "taobao://item.taobao.com/item.htm?id=1"));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("taobao://item.taobao.com/item.htm?id=1"), view.getData());

        // back passes a page whose address holds a bare %
        shadow.pushEntryToHistory(start);
        // A bare % cannot be URL-decoded, and back must still move past this entry to the start
        // page.
        shadow.pushEntryToHistory("https://wap.shop.example/jiaocheng/more?off=50%");
        screen.findViewById(R.id.search_back).performClick();
        assertEquals(start, web.copyBackForwardList().getCurrentItem().getUrl());
        // Cleared so the next history check starts from an empty list.
        web.clearHistory();

        // back skips the login page between two pages, then leaves
        shadow.pushEntryToHistory(start);
        shadow.pushEntryToHistory("https://login.m.taobao.com/login.htm");
        shadow.pushEntryToHistory("https://wap.shop.example/jiaocheng/more");
        // One press goes from the third entry past the login entry straight to the start page.
        screen.findViewById(R.id.search_back).performClick();
        assertEquals(start, web.copyBackForwardList().getCurrentItem().getUrl());
        screen.findViewById(R.id.search_back).performClick();
        // The second press finds no earlier page and finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
