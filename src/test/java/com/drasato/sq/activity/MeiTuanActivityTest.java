/*
 * Starts MeiTuanActivity against TestBackend with a user whose tb_qd_pid is set, clicks its four
 * tiles, and checks the intents they start. The packet tiles start either a web screen or a VIEW
 * intent, and the share tiles start CreateShareWMActivity with type, title, url and qrurl extras.
 * The first share intent is then run to check the copy and share buttons, and the second share's
 * QR image is fetched and decoded to compare with its url. next waits for a started activity and
 * pops it, so the checks read intents in click order.
 */
package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.User;

import java.awt.image.BufferedImage;
import java.net.URL;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Meituan / Ele.me red packets (nothing starts the screen; it reads no extras), against the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeiTuanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MeiTuanActivity activity;

    @Before
    public void open() throws Exception {
        TestBackend.use();
        // The pid set here must appear as the pid parameter of both packet links and the second
        // share link.
        User user = new User("test");
        user.setTb_qd_pid("mm_70_80_90");
        BaseApplication.currentUser = user;
        // The activity is built without an intent, matching a screen that reads no extras.
        activity = Robolectric.buildActivity(MeiTuanActivity.class).setup().get();
    }

    private Intent next() throws InterruptedException {
        // Peeks first so nothing is consumed while waiting, then pops the intent that was found.
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void redPacketsOpenTheirPages() throws Exception {
        // Meituan is not installed: its web link, with the fallback sid
        activity.findViewById(R.id.wm_mt_hongbao).performClick();
        Intent web = next();
        assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
        // The web intent carries both the url and the title extras, and the url ends in the
        // fallback sid that the share links also end with.
        assertEquals("https://i.meituan.com/awp/hfe/block/waimai/hongbao.html?sid=3o8bo", web.getStringExtra("url"));
        assertEquals("美团红包", web.getStringExtra("title"));

        // Ele.me: the red packet's link with the user's pid, handed on to be opened
        activity.findViewById(R.id.wm_elm_shuguo).performClick();
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://h5.ele.me/hongbao/?e=4284&pid=mm_70_80_90", view.getDataString());
    }

    @Test
    public void sharingOpensTheShareScreenWithLinkAndQrCode() throws Exception {
        activity.findViewById(R.id.wm_mt_share_hb).performClick();
        Intent share = next();
        assertEquals(CreateShareWMActivity.class.getName(), share.getComponent().getClassName());
        // type is read with default 0, so a missing extra fails instead of matching 1.
        assertEquals(1, share.getIntExtra("type", 0));
        assertEquals("分享美团红包", share.getStringExtra("title"));
        String link = share.getStringExtra("url");
        // Passing link as the message prints the actual url when the prefix or suffix check fails.
        assertTrue(link, link.startsWith("https://runion.meituan.com/url?key=YOUR_MEITUAN_APPKEY&url=")
                && link.endsWith("&sid=3o8bo"));
        assertTrue(share.getStringExtra("qrurl").contains("img/qrcode.png?type=2&sid=3o8bo"));

        // The share screen is built from the captured intent itself, so it sees exactly the extras
        // checked above.
        CreateShareWMActivity screen = Robolectric.buildActivity(CreateShareWMActivity.class, share).setup().get();
        assertEquals("分享美团红包", ((TextView) screen.findViewById(R.id.wm_share_title)).getText().toString());
        screen.findViewById(R.id.wm_share_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.findViewById(R.id.wm_share_share).performClick();
        TestBackend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The started intent wraps the send intent in EXTRA_INTENT, as Intent.createChooser does,
        // and the send text must end with the share link.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        // Ele.me share: the backend's click url and QR code
        activity.findViewById(R.id.wm_elm_hb_share).performClick();
        share = next();
        assertEquals(2, share.getIntExtra("type", 0));
        assertEquals("https://h5.ele.me/hongbao/?e=2597&pid=mm_70_80_90", share.getStringExtra("url"));
        // ImageIO.read opens the qrurl and decodes the image; a null result would fail at getRGB.
        BufferedImage qr = ImageIO.read(new URL(share.getStringExtra("qrurl")));
        // Reads every pixel as ARGB in row-major order with a scan size equal to the width, which
        // is the layout qrText receives along with width and height.
        int[] argb = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
        assertEquals(share.getStringExtra("url"), TestBackend.qrText(argb, qr.getWidth(), qr.getHeight()));
    }
}
