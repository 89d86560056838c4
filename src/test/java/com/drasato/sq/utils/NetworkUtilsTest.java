package com.drasato.sq.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The state that the splash screen reads (connected, proxyEnabled) after the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connected) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            // as on a device: "WIFI" / "MOBILE"
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void startReadsTheConnectionAndTheProxy() {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        NetworkUtils.prepare(app);
        assertTrue(NetworkUtils.connected);
        assertFalse(NetworkUtils.proxyEnabled);
        assertEquals("wifi", NetworkUtils.getNetworkType());

        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        System.setProperty("http.proxyHost", "10.0.2.2");
        System.setProperty("http.proxyPort", "8888");
        NetworkUtils.prepare(app);
        assertFalse(NetworkUtils.connected);
        assertTrue(NetworkUtils.proxyEnabled);
    }

    @Test
    public void stateFollowsConnectivityChanges() {
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        NetworkUtils.prepare(app);
        NetworkUtils.init(app);
        assertTrue(NetworkUtils.connected);
        assertEquals("cell", NetworkUtils.getNetworkType());

        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        System.setProperty("http.proxyHost", "10.0.2.2");
        System.setProperty("http.proxyPort", "8888");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkUtils.connected);
        assertTrue(NetworkUtils.proxyEnabled);
    }
}
