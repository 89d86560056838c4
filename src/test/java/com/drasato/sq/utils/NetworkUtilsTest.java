/*
 * Robolectric test for the static connection and proxy flags kept by NetworkUtils. setNetwork
 * installs an active NetworkInfo of a given type on the shadow ConnectivityManager, or none when
 * disconnected. The test calls prepare and init with wifi up and checks the flags and the network
 * type. It then removes the network, sets proxy properties, and sends CONNECTIVITY_ACTION to see
 * both flags change. An @After step clears the process-wide proxy properties.
 */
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

    /**
     * The application Robolectric creates for this test; every network change goes through its
     * ConnectivityManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // It stays null when disconnected, so no network is active at all, rather than one in a
        // disconnected state.
        NetworkInfo info = null;
        if (connected) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            // as on a device: "WIFI" / "MOBILE"
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** A loopback port that nothing listens on: the proxy is only read, never contacted. */
    private static String freePort() throws java.io.IOException {
        // Port 0 makes the OS pick a free port; the socket closes with the try block, leaving the
        // port unbound.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    /**
     * The proxy properties are JVM-wide, so clearing them keeps later tests in the same process
     * from seeing a proxy.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Read at the start, then kept current by the connectivity broadcast. */
    @Test
    public void stateFollowsConnectivityChanges() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // Wifi is already active when prepare and init run, so the first reading of the flags sees
        // a connection.
        NetworkUtils.prepare(app);
        NetworkUtils.init(app);
        assertTrue(NetworkUtils.connected);
        assertFalse(NetworkUtils.proxyEnabled);
        // The type name was set to "WIFI", yet the expected result is lower-case "wifi".
        assertEquals("wifi", NetworkUtils.getNetworkType());

        // Passing false leaves no active network, whatever the type argument is.
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", freePort());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast; after it, the flags must reflect both the
        // lost network and the proxy.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkUtils.connected);
        assertTrue(NetworkUtils.proxyEnabled);
    }
}
