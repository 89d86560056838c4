/*
 * Drives DetailLanmuItemActivity through Robolectric with a column item taken from the test
 * backend's answer for the nvzhuang category. It then checks the shown title and coupon text, what
 * the buy button copies to the clipboard, the VIEW intent the buy button starts, and how the
 * similar button hands the item to SimilarActivity. The item travels as a Parcelable extra, first
 * from the test's intent into the screen and then into the next screen's intent.
 */
package com.drasato.sq.activity;

import static com.drasato.sq.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.LanMuBean;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.bean.itemBodyLanmu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A column (lanmu) item's detail as the category tab opens it (extra "item", an itemBodyLanmu). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailLanmuItemActivityTest {

    @Test
    public void showsTheItemCopiesItsKoulingToBuyAndShowsSimilarItems() throws Exception {
        // Both fields are static and shared by every test in the JVM, so they are cleared to run
        // the screen with no signed-in user and no init config left by earlier tests.
        BaseApplication.currentUser = null;
        BaseApplication.abramApi = null;
        // Takes the first item from the LanMuBean that TestBackend.answer yields for this path, so
        // the expectations below come from the same data the screen shows.
        itemBodyLanmu item = TestBackend.answer("api/lanmu?cate=nvzhuang", LanMuBean.class).items.get(0);
        Context app = RuntimeEnvironment.getApplication();
        DetailLanmuItemActivity activity = Robolectric.buildActivity(DetailLanmuItemActivity.class,
                new Intent(app, DetailLanmuItemActivity.class).putExtra("item", item)).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Waits for the pager to hold more than one page and for the loading view to be GONE
        // before reading any text view.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1
                && activity.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
        assertEquals(item.getTitle(), ((TextView) activity.findViewById(R.id.detail_item_title)).getText().toString());
        // The int cast drops the fraction, so a coupon price of 20.0 is expected as 20, while the
        // lijin value is appended in its own string form.
        assertEquals((int) item.getCoupon_price() + "元券 + " + item.getLijinPrice() + "元礼金",
                ((TextView) activity.findViewById(R.id.detail_coupon_price)).getText().toString());

        // buying copies the item's kouling and opens the discount page through the Baichuan stand-in
        activity.findViewById(R.id.detail_conpon).performClick();
        // The one-element array lets the lambda keep the intent it finds. Each poll pops one
        // started intent, so any non-VIEW intent queued before it is dropped.
        Intent[] view = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                view[0] = started;
            }
            return view[0] != null;
        });
        assertTrue(view[0].getDataString().startsWith("https://mos.m.taobao.com/union/discount-radar"));
        // The clipboard is read through the application context, and its first clip item must be
        // the item's kouling.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(item.getKouling(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.detail_more_similar).performClick();
        // getNextStartedActivity pops the queue, so the intents consumed by the loop above are not
        // returned here.
        Intent similar = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimilarActivity.class.getName(), similar.getComponent().getClassName());
        itemBody handed = similar.getParcelableExtra("item");
        assertEquals(item.getTid(), handed.getTid());
        // Building SimilarActivity from the captured intent checks that this intent alone lets
        // that screen set up without throwing.
        Robolectric.buildActivity(SimilarActivity.class, similar).setup();
    }
}
