/*
 * Tests both share editors against the test backend. The @Before method installs a user with a
 * pid, mobile and invite code, loads the config and fetches item 600000015838. It also grants
 * storage writes and clears the saved panel choices. open() starts CreateShareActivity with the
 * item, two image URLs and an estimate, and returns once the main image file exists. The tests
 * read what the screens put on the clipboard and into started intents. They compare the link's
 * code with the code the backend gives when asked directly. BaseApplication.currentUser and
 * abramApi are static, so each test sets them itself.
 */
package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.KouLing;
import com.drasato.sq.bean.User;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.PrefsHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The share editors: CreateShareActivity started as DetailExActivity.createShare starts it (item,
 * imagelist, yugu); CreateShareNofanliActivity (nothing starts it) with the extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreateShareActivityTest {

    /**
     * The line the copied text puts between sections; the expected head, tail and no-rebate text
     * are built with it.
     */
    private static final String SEP = "------------------\r\n";
    private final Application app = RuntimeEnvironment.getApplication();
    private itemBody item;

    @Before
    public void rebateUserAndConfigToLoad() throws Exception {
        // Routes the app's requests to the test backend before any screen is built.
        TestBackend.use();
        User user = new User("test");
        // The link's rld parameter must carry this pid; an empty pid makes the screen refuse to
        // open, as the second test checks.
        user.setTb_qd_pid("mm_10_20_30");
        user.setMobile("13800000000");
        // This invite code must show up in the copied text.
        user.setCode("AB12");
        BaseApplication.currentUser = user;
        // Fills the config whose templates the kouling text is built from.
        TestBackend.loadConfig();
        item = TestBackend.item("600000015838");
        // Granted so the screen can write the image files that open() waits for.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the panel choices of an earlier test (the prefs helper outlives the test's app)
        PrefsHelper.getInstance("share", app).putString("csharepanel", "");
        TestBackend.glideArgb(app);
    }

    private CreateShareActivity open() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        // Two images, so the screen has a main image plus a second one.
        images.add(ApiClient.BASE_URL + "img/main.png");
        images.add(ApiClient.BASE_URL + "img/second.png");
        Intent intent = new Intent(app, CreateShareActivity.class);
        intent.putExtra("item", item);
        intent.putStringArrayListExtra("imagelist", images);
        // The estimate shows in the yugu label, prefixed by the currency sign.
        intent.putExtra("yugu", "1.20");
        final CreateShareActivity activity = Robolectric.buildActivity(CreateShareActivity.class, intent).setup().get();
        // the config, the kouling, then the main image and the poster
        TestBackend.waitFor(() -> new File(CommonUtils.getImagePath(item, 0)).exists());
        return activity;
    }

    /** The backend's kouling for a title and link, asked directly. */
    private static String kouling(String title, String url) throws Exception {
        // Title and url are URL-encoded as UTF-8, since titles hold non-ASCII text; datas.model is
        // the kouling string.
        return TestBackend.answer("api/item/kouling?source=sq&title=" + URLEncoder.encode(title, "utf-8")
                + "&url=" + URLEncoder.encode(url, "utf-8"), KouLing.class).datas.model;
    }

    private String clip() {
        // Each copy button replaces the primary clip, so item 0 is the text of the latest copy.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Native graphics: the poster is drawn for real, so its QR code can be read. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareTextPosterLinkAndShare() throws Exception {
        CreateShareActivity activity = open();
        assertEquals("分享预估收益： ￥1.20", ((TextView) activity.findViewById(R.id.cshare_yugu)).getText().toString());

        activity.findViewById(R.id.cshare_copy_link).performClick();
        String link = clip();
        // tkl carries an 11-character word code in parentheses. Group 1 is reused below to match
        // the backend and the copied text.
        Matcher m = Pattern.compile("^https://uland\\.taobao\\.com/coupon/edetail\\?tid=600000015838&rld=mm_10_20_30&tkl=\\((\\w{11})\\)$").matcher(link);
        assertTrue(link, m.matches());
        String code = m.group(1);
        // the backend's kouling for the item's click link, without its ￥ marks
        assertEquals("￥" + code + "￥", kouling(item.getTitle(), item.getPc_click_url()));
        // the poster's QR code reads as that link
        Bitmap poster = ReflectionHelpers.getField(activity, "shareBitmap");
        // getPixels fills one int per pixel, row by row with stride equal to the width, which is
        // the layout qrText decodes.
        int[] argb = new int[poster.getWidth() * poster.getHeight()];
        poster.getPixels(argb, 0, poster.getWidth(), 0, 0, poster.getWidth(), poster.getHeight());
        assertEquals(link, TestBackend.qrText(argb, poster.getWidth(), poster.getHeight()));

        activity.findViewById(R.id.cshare_copy_wenan).performClick();
        String text = clip();
        // Head is everything before the kouling: intro, title, original and coupon prices and
        // invite code, each section closed by SEP.
        String head = "[ 省钱推荐 ] " + item.getIntro() + "\r\n" + SEP + item.getTitle() + "\r\n" + SEP
                + "【原价】 " + item.getYprice() + "元\r\n【券后价】 " + item.getNowprice() + "元\r\n" + SEP
                + "【邀请码】 AB12\r\n" + SEP;
        // Tail is the order link, the same link that was copied above.
        String tail = "\r\n" + SEP + "【下单连接】 " + link;
        assertTrue(text, text.startsWith(head) && text.endsWith(tail));
        // Cutting off head and tail leaves only the kouling sentence, whichever template the
        // screen picked.
        String kouling = text.substring(head.length(), text.length() - tail.length());
        // one of the config's templates, {0} filled, its written \r\n made a line break
        assertTrue(kouling, kouling.equals("复制这条信息" + code + "，打开手机淘宝即可领券下单")
                || kouling.equals("【省钱】" + code + "\r\n复制后打开淘宝领券"));

        // the poster opens the slide show with the share query that its QR code carries
        activity.findViewById(R.id.cshare_qrcode).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(0, show.getIntExtra("imgIndex", -1));
        // mCodeStr is the link's query (text after '?') URL-encoded: the same text the QR code
        // holds. imgIndex 0 is the poster.
        assertEquals(URLEncoder.encode(link.substring(link.indexOf('?') + 1), "utf-8"), show.getStringExtra("mCodeStr"));

        // the poster (selected) is handed to the share sheet
        activity.findViewById(R.id.cshare_share).performClick();
        // The share is started asynchronously, so the test polls the shadow without consuming the
        // intent.
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser; the actual SEND intent is wrapped in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A stream is attached, meaning the image goes to the share sheet and not just text.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(item.getTitle(), send.getStringExtra(Intent.EXTRA_TEXT));

        // the poster is still drawn while the page closes
        activity.finish();
        // Drawing the QR view after finish() checks that closing the page still lets the view
        // draw; the test passes if nothing throws.
        activity.findViewById(R.id.cshare_qrcode).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void sectionsSwitchedOffStayOffAndNoRebateUserIsTurnedAway() throws Exception {
        BaseApplication.abramApi = null; // the kouling's templates wait for the config
        CreateShareActivity activity = open();
        // Each click switches a section off; after that the copy must lack both the invite line
        // and the title line.
        activity.findViewById(R.id.cshare_showinvite).performClick();
        activity.findViewById(R.id.cshare_showtitle).performClick();
        activity.findViewById(R.id.cshare_copy_wenan).performClick();
        assertFalse(clip().contains("【邀请码】"));
        assertFalse(clip().contains(item.getTitle() + "\r\n"));

        // the next share screen keeps the choice
        activity = open();
        activity.findViewById(R.id.cshare_copy_wenan).performClick();
        assertFalse(clip().contains("【邀请码】"));
        // Only the switched-off sections are gone; the order link is still there.
        assertTrue(clip().contains("【下单连接】"));

        BaseApplication.currentUser.setTb_qd_pid("");
        // Rebuilt from the same intent after the pid was emptied: it finishes during setup and
        // shows a toast.
        activity = Robolectric.buildActivity(CreateShareActivity.class, activity.getIntent()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("开启返利后才能正常使用！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRebateEditorBindsItsViewsAndSharesTheLinkCard() throws Exception {
        User user = new User("test");
        // A different pid, so the link check below proves the screen reads the current user.
        user.setTb_qd_pid("mm_40_50_60");
        BaseApplication.currentUser = user;
        BaseApplication.abramApi = null; // the kouling's templates wait for the config
        Intent intent = new Intent(app, CreateShareNofanliActivity.class);
        intent.putExtra("item", item);
        // One image only; the screen still writes image 0, which is what the wait below needs.
        intent.putStringArrayListExtra("imagelist", new ArrayList<>(java.util.Collections.singletonList(ApiClient.BASE_URL + "img/main.png")));
        CreateShareNofanliActivity activity = Robolectric.buildActivity(CreateShareNofanliActivity.class, intent).setup().get();
        // With no yugu extra, this label shows fixed text instead of an estimate.
        assertEquals("省钱分享推荐", ((TextView) activity.findViewById(R.id.cshare_yugu)).getText().toString());
        TestBackend.waitFor(() -> new File(CommonUtils.getImagePath(item, 0)).exists());

        activity.findViewById(R.id.cshare_copy_link).performClick();
        String link = clip();
        // This editor's tkl form differs: a 0 or 1, then the same 11-character code in
        // parentheses, then "/:/".
        Matcher m = Pattern.compile("^https://uland\\.taobao\\.com/coupon/edetail\\?tid=600000015838&rld=mm_40_50_60&tkl=[01]/\\((\\w{11})\\)/:/$").matcher(link);
        assertTrue(link, m.matches());
        activity.findViewById(R.id.cshare_copy_wenan).performClick();
        assertTrue(clip().contains("【省钱推荐】 ☆☆☆☆☆\r\n" + SEP));
        // The copied text carries the same code as the link.
        assertTrue(clip().contains(m.group(1)));

        activity.findViewById(R.id.cshare_sharelink).performClick();
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link card's text ends with the copied link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }
}
