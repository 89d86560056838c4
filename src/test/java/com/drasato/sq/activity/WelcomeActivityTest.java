/*
 * Launches WelcomeActivity with the package's launcher Intent and follows its start-up path:
 * network check, the agreement dialog on first start, then MainActivity. Each test starts on the
 * Wi-Fi network that wifi() installs. The no-network test clears it, then restores it and
 * broadcasts the change. Dialog views are found by their text through TestBackend.find, and taps
 * go to the nearest ancestor with a click listener. Accepting stores isOpenAgreement in the share
 * preferences, and the second launch of the first test depends on that value.
 */
package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.drasato.sq.TestBackend.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.drasato.sq.utils.PrefsHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The start: launcher Intent → network check → agreement the first time → MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /** Wi-Fi as a device reports it (Robolectric's default network has no type name). */
    @Before
    public void wifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private WelcomeActivity launch() {
        // getLaunchIntentForPackage reads the launcher entry of the manifest; the activity itself
        // is still built as WelcomeActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    /** The view of the latest dialog whose text is {@code text}. */
    static View dialogView(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        // find gives null when no view shows the text. Callers either assert non-null or pass the
        // result to tap, which would then fail.
        return find(dialog.getWindow().getDecorView(), text);
    }

    /** A tap on the text: the click goes to the first view up from it that listens. */
    static void tap(View view) {
        // Text views themselves often have no listener, so the loop climbs to the row or button
        // that does. If no ancestor listens, the walk ends in an exception at the top of the tree
        // rather than a silent miss.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void agreementTheFirstTimeThenMain() {
        WelcomeActivity welcome = launch();
        assertNotNull(dialogView("淘宝天猫官方合作伙伴"));
        tap(dialogView("同意协议"));
        // Runs main-looper tasks posted with delays of up to 600 ms; the start of MainActivity is
        // expected within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertTrue(PrefsHelper.getInstance("share", app).getBoolean("isOpenAgreement", false));

        // the next start goes straight on
        ShadowDialog.reset();
        WelcomeActivity again = launch();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingFinishes() {
        WelcomeActivity welcome = launch();
        tap(dialogView("残忍拒绝"));
        assertTrue(welcome.isFinishing());
        // Refusing starts nothing and leaves isOpenAgreement false, so the next launch asks again.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(PrefsHelper.getInstance("share", app).getBoolean("isOpenAgreement", false));
    }

    @Test
    public void noNetworkShowsTheDialogUntilItComesBack() {
        // Kept so the same Wi-Fi info can be restored after the offline start.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity welcome = launch();
        assertNotNull(dialogView("无网络"));
        assertNotNull(dialogView("设置网络"));

        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The broadcast tells the listening activity that the network is back. idle() delivers it,
        // and the agreement dialog then replaces the no-network one without finishing the screen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialogView("同意协议"));
        assertFalse(welcome.isFinishing());
    }
}
