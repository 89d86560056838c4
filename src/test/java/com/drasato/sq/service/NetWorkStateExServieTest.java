/*
 * Robolectric tests that a network change while the JVM's http proxy properties are set leads to
 * the proxy warning. The first path is the background service's connectivity watch: a
 * CONNECTIVITY_ACTION broadcast is sent without and then with a proxy. The started DialogActivity
 * is followed to its dialog and to the settings intent its positive button launches. The second
 * path is a screen's own network callback, fired from another thread; after the main looper runs,
 * a dialog must show, and destroying the screen must unregister the callback. An @After step
 * clears the process-wide proxy properties.
 */
package com.drasato.sq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.activity.CreateShareWMActivity;
import com.drasato.sq.activity.DialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The proxy watch: a network change while a proxy is set brings up the proxy warning. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetWorkStateExServieTest {

    /** A loopback port that nothing listens on: the proxy is only read, never contacted. */
    private static String freePort() throws java.io.IOException {
        // Port 0 makes the OS pick a free port; the socket closes when the try block ends, leaving
        // the port unbound.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    /**
     * System properties outlive a single test in the same JVM, so clearing them keeps the proxy
     * from reaching later tests.
     */
    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void networkChangeBehindAProxyWarnsAndOffersTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A connected wifi network becomes the active one, so the first broadcast describes a
        // working connection without a proxy.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as on a device
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        NetWorkStateExServie service = Robolectric.setupService(NetWorkStateExServie.class);
        // onHandleWork is called directly rather than through a work queue, so whatever it sets up
        // exists before the broadcasts below.
        service.onHandleWork(new Intent());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast; with no proxy properties set, no activity
        // may start.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same broadcast with a loopback proxy must now start DialogActivity with the flag
        // "isProxy".
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", freePort());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals("isProxy", warning.getStringExtra("flag"));

        // DialogActivity is launched with the captured intent, so it reads the same flag it would
        // on a device, and its dialog becomes the latest shown.
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, warning).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络异常", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The positive button must open the wireless settings screen from the dialog's activity.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Ends the service's lifecycle, matching the setupService call above.
        service.onDestroy();
    }

    /** A screen's own watch: the system calls it on its connectivity thread, not the main one. */
    @Test
    public void networkUpBehindAProxyWarnsOnTheScreenUntilItCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ActivityController<CreateShareWMActivity> screen = Robolectric.buildActivity(CreateShareWMActivity.class).setup();
        // The screen registered its network callback during setup; the first one registered with
        // the shadow ConnectivityManager is taken.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", freePort());
        // onAvailable runs on a separate thread that is joined before the checks; the dialog is
        // read only after idling the main looper, which runs whatever the callback posted there.
        Thread connectivityThread = new Thread(() -> callback.onAvailable(ShadowNetwork.newInstance(1)));
        connectivityThread.start();
        connectivityThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("为了您的支付安全，本软件不支持代理方式上网，请用正常方式连接网络.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        // Destroying the screen must leave no network callback registered with the
        // ConnectivityManager.
        screen.destroy();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
