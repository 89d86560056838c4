/*
 * Checks what MainActivity does at start against the init config held in BaseApplication's
 * statics. The start popup links to the red-packet page, and a newer version with autoVerUpdate
 * shows UpdateDialog. That dialog's button starts UpdateService, which reports progress on the
 * button and then starts an install intent. Before each test, initConfig waits for the config
 * request to fill BaseApplication.abramApi, and each test then edits that shared config in place
 * before startMain builds a new MainActivity.
 */
package com.drasato.sq.activity;

import static com.drasato.sq.activity.WelcomeActivityTest.dialogView;
import static com.drasato.sq.activity.WelcomeActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.AbramApi;
import com.drasato.sq.service.UpdateService;
import com.drasato.sq.stubserver.BackendServer;
import com.drasato.sq.utils.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The update rule: a newer version in the init config → the update dialog → the download. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits (up to 5 s) for the init config that the app's start asked for. */
    @Before
    public void initConfig() throws Exception {
        // Nulling the field first makes the loop wait for a fresh answer rather than accept one
        // left by an earlier test.
        BaseApplication.abramApi = null;
        long end = System.currentTimeMillis() + 5000;
        // Each round idles the main looper so posted callbacks run. The loop gives up after 5000
        // ms, and the assert below then fails the test.
        while (BaseApplication.abramApi == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(BaseApplication.abramApi);
    }

    private MainActivity startMain() {
        // as WelcomeActivity starts it
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** The start popup's picture opens the red-packet page that the config links to. */
    @Test
    public void startPopupOpensTheRedPacketPage() throws Exception {
        MainActivity main = startMain();
        // Idling runs posted work so the start popup is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.hongbao_tag).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BaseApplication.hongbaoConfig.data.url, page.getStringExtra("url"));
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        AbramApi config = BaseApplication.abramApi;
        config.autoVerUpdate = true;
        // The escaped backslashes put the literal characters \r\n into the config, while the
        // dialog check below looks for real line breaks.
        config.updateApkMsg = "1.新功能\\r\\n2.修复";
        BaseApplication.hongbaoConfig.isopen = false;

        startMain();
        // With the version left as the config gave it, no UpdateDialog is expected; the message
        // names this case.
        assertFalse("same version", ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        // The second MainActivity starts against the same mutated config, now carrying version
        // 7.6.0.
        config.version = "7.6.0";
        startMain();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertNotNull(dialogView("1.新功能\r\n2.修复"));
        TextView positive = (TextView) dialogView("立即更新");
        tap(positive);

        // The positive button is expected to start UpdateService, not an activity.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records started services, so the service is created and started by hand
        // with startId 1.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        Intent install = null;
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s, idling the main looper so the service's posted progress reaches the
        // button text before the install intent is read.
        while (install == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        // Once the download ends, the button must read 100%, and the started activity must carry
        // the package-archive MIME type.
        assertEquals("100%", positive.getText().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** A config without the red-packet section still offers the update. */
    @Test
    public void updateIsOfferedWithoutRedPacketConfig() throws Exception {
        // hongbaoConfig is set to null, so MainActivity must still offer the update with no
        // red-packet section, and the test fails if it throws.
        BaseApplication.abramApi.autoVerUpdate = true;
        BaseApplication.abramApi.version = "7.6.0";
        BaseApplication.hongbaoConfig = null;
        startMain();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
