/*
 * Initialises the Alibaba SDK through the app and runs the main-thread work that the init posted.
 * It then starts the cart screen with action=cart and checks three things: the title, the Taobao
 * cart URL loaded into its web view, and the web view client.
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

/** The cart screen as the detail screens' cart action opens it (extra action=cart). */
@RunWith(RobolectricTestRunner.class)
public class AlibcCartActivityTest {

    @Test
    public void opensTheTaobaoCartInItsPageOnceTheSdkIsReady() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.initAliSdk();
        // Runs what the SDK init queued on the main thread before the screen is created.
        shadowOf(Looper.getMainLooper()).idle();
        AlibcCartActivity activity = Robolectric.buildActivity(AlibcCartActivity.class,
                new Intent(app, AlibcCartActivity.class).putExtra("action", "cart")).setup().get();

        assertEquals("我的购物车", ((TextView) activity.findViewById(R.id.drasato_title)).getText().toString());
        WebView page = activity.findViewById(R.id.cart_webview);
        assertEquals("https://h5.m.taobao.com/mlapp/cart.html", shadowOf(page).getLastLoadedUrl());
        // The classes are compared exactly, so a subclass of CartWebViewClient would fail this
        // check.
        assertEquals(AlibcCartActivity.CartWebViewClient.class, shadowOf(page).getWebViewClient().getClass());
    }
}
