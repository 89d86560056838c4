/*
 * Tests DetailActivity built with an item fetched from the test backend. @Before clears abramApi,
 * starts the screen and waits until its image pager has pages. One test checks the prices, the
 * favourites toggle, the share text and the buy intent. The other opens the review panel signed
 * out and feeds its WebViewClient a login-page load to check that the screen signs in.
 */
package com.drasato.sq.activity;

import static com.drasato.sq.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.db.collect.CollectDao;
import com.drasato.sq.db.helper.CollectDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The older item detail (nothing starts it) with the extra it reads ("item"), against the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailActivityTest {

    private itemBody item;
    private DetailActivity activity;

    @Before
    public void open() throws Exception {
        item = TestBackend.item("600000007919");
        // Cleared so the screen loads the config itself; the share test reads share_url from what
        // it loaded.
        BaseApplication.abramApi = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("item", item);
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Pages appear only after the item's images load asynchronously.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
    }

    @Test
    public void showsTheItemCollectsSharesAndBuys() throws Exception {
        // Price and coupon come from the backend's record for item 600000007919.
        assertEquals("37.9", ((TextView) activity.findViewById(R.id.detail_now_price)).getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.detail_coupon_price)).getText().toString());

        // A separate DAO on the same database reads back what the screen wrote.
        CollectDao favourites = new CollectDao(new CollectDbHelper(activity));
        activity.findViewById(R.id.detail_addcart).performClick();
        assertTrue(favourites.isCollected(item.getTid()));
        // The first collect also leaves the static pushInitDone flag true.
        assertTrue(BaseApplication.pushInitDone);
        // A second click on the same button removes the item again.
        activity.findViewById(R.id.detail_addcart).performClick();
        assertFalse(favourites.isCollected(item.getTid()));

        activity.findViewById(R.id.detail_share).performClick();
        // The share intent is started asynchronously, so the test polls without consuming it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text ends with the config's share_url plus the tid. abramApi is non-null here only
        // because the screen loaded it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(BaseApplication.abramApi.share_url + item.getTid()));

        activity.findViewById(R.id.detail_conpon).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Buying opens a VIEW intent whose data carries the item id.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().contains("600000007919"));
    }

    @Test
    public void reviewPageThatAsksForLoginSignsInThroughThisScreen() throws Exception {
        // Signed out, so the review page's login request has to go through this screen.
        AlibcLogin.getInstance().logout(null);
        activity.findViewById(R.id.detail_ct_pj).performClick();
        ViewGroup panel = activity.findViewById(R.id.detail_more_evaluate);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The review WebView is the panel's last child.
        WebView reviews = (WebView) panel.getChildAt(panel.getChildCount() - 1);
        assertTrue(shadowOf(reviews).getLastLoadedUrl().contains(item.getTid()));

        // the page loads the login page (the config's detection_login_flag): the client asks this screen
        shadowOf(reviews).getWebViewClient().onLoadResource(reviews, "https://login.m.taobao.com/login.htm");
        // The screen signs in through the Alibc login and then shows a success toast.
        assertTrue(AlibcLogin.getInstance().isLogin());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}
