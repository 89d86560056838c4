/*
 * Tests DetailExActivity against the test backend, both for a signed-in rebate user and for a
 * guest. @Before clears currentUser, abramApi and fanliRateConfig, so each screen loads its own
 * config and rates. signIn() makes tb1001 current. open() starts the screen and waits until the
 * pager has more than one page and the loading view is gone. nextView() drains started intents
 * until a VIEW intent appears, which is how a purchase shows up. The tests cover the rebate figure
 * and buy link, the guest's bind round trip, favourites, share and similar items, a no-coupon item
 * and the review login.
 */
package com.drasato.sq.activity;

import static com.drasato.sq.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.db.collect.CollectDao;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.drasato.sq.utils.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The item detail as a search result or a tab opens it (extra "item"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailExActivityTest {

    private itemBody item;
    private DetailExActivity activity;

    @Before
    public void backend() throws Exception {
        item = TestBackend.item("600000007919");
        BaseApplication.currentUser = null;
        BaseApplication.abramApi = null;
        BaseApplication.fanliRateConfig = null;
    }

    /** The backend's user tb1001 (rank 1, with pid and mobile), signed in as the login screens leave him. */
    private void signIn() throws Exception {
        // Leaves the user signed in as the login screens would, including the pid that buy links
        // carry.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "tb1001");
    }

    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailExActivity.class);
        intent.putExtra("item", item);
        activity = Robolectric.buildActivity(DetailExActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // More than one page and the loading view gone together mean the item's images and details
        // have both arrived.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1
                && activity.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The Baichuan stand-in opens a page that no app shows as a VIEW intent. */
    private Intent nextView() throws Exception {
        // A one-element array lets the lambda keep the match; intents that are not VIEW are
        // dropped as they are drained.
        Intent[] view = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                view[0] = next;
            }
            return view[0] != null;
        });
        return view[0];
    }

    @Test
    public void showsBackendPricesAndRebateThenBuys() throws Exception {
        // Signed in before opening, so the rebate is computed with this user's rank.
        signIn();
        open();
        assertEquals("37.9", text(R.id.detail_now_price));
        assertEquals("5", text(R.id.detail_coupon_price));
        // rate 18 x 37.9 x cost rate 0.9 x rank-1 share 60% / 100
        waitFor(() -> text(R.id.detail_linquan).endsWith("返现金 3.68"));

        activity.findViewById(R.id.detail_conpon).performClick();
        String link = nextView().getDataString();
        // 2001001 is the signed-in user's pid, so the purchase is credited to them.
        assertTrue(link, link.contains("itemId=600000007919") && link.contains("pid=2001001"));
    }

    @Test
    public void buyingWithoutRebateAsksLogsInAndGoesOn() throws Exception {
        // No sign-in, so currentUser is null and buying must ask first.
        open();
        activity.findViewById(R.id.detail_lingquan_bt).performClick();
        CustomDialog ask = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // bt_right accepts the dialog and goes on to the bind screen.
        ask.findViewById(R.id.bt_right).performClick();

        // Started for result, so the reply below comes back through onActivityResult.
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindMobileActivity.class.getName(), bind.getComponent().getClassName());
        // the bind screen answers with the bean it was given, once the user has a pid and mobile
        signIn();
        CommonBean bean = bind.getParcelableExtra(IntentKeys.KEY_COMMON_BEAN);
        // receiveResult delivers the result as if the bind screen had returned; with
        // RESULT_CODE_BIND and the bean, the screen resumes the purchase.
        shadowOf(activity).receiveResult(bind, IntentKeys.RESULT_CODE_BIND,
                new Intent().putExtra(IntentKeys.KEY_COMMON_BEAN, bean));
        // The resumed purchase uses the pid the user now has.
        assertTrue(nextView().getDataString().contains("pid=2001001"));
    }

    @Test
    public void collectsOpensFavouritesAndUncollects() throws Exception {
        open();
        CollectDao favourites = new CollectDao(new CollectDbHelper(activity));
        activity.findViewById(R.id.detail_addcart).performClick();
        assertEquals("已收藏", text(R.id.detail_collect));
        assertTrue(favourites.isCollected(item.getTid()));
        // Collecting also leaves the static pushInitDone flag true.
        assertTrue(BaseApplication.pushInitDone);

        activity.findViewById(R.id.detail_cart).performClick();
        Intent sheet = shadowOf(activity).getNextStartedActivity();
        // The cart button opens the favourites sheet with no extras.
        assertEquals(CollectReboundActivity.class.getName(), sheet.getComponent().getClassName());

        activity.findViewById(R.id.detail_addcart).performClick();
        assertEquals("收藏", text(R.id.detail_collect));
        assertFalse(favourites.isCollected(item.getTid()));
    }

    @Test
    public void sharesAndShowsSimilarItems() throws Exception {
        signIn();
        open();
        // The share label ends with the same 3.68 estimate once the rates load; clicking earlier
        // could pass an empty estimate.
        waitFor(() -> text(R.id.detail_share_txt).endsWith("3.68"));
        activity.findViewById(R.id.detail_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(item.getTid(), ((itemBody) share.getParcelableExtra("item")).getTid());
        // The estimate is passed on as the yugu string the share editor shows.
        assertEquals("3.68", share.getStringExtra("yugu"));
        assertFalse(share.getStringArrayListExtra("imagelist").isEmpty());

        activity.findViewById(R.id.detail_more_similar).performClick();
        Intent similar = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimilarActivity.class.getName(), similar.getComponent().getClassName());
        // The similar-items screen gets the item as its "item" extra.
        assertNotNull(similar.getParcelableExtra("item"));
    }

    /** An item without a coupon is bought plain, here and on top of its similar items. */
    @Test
    public void itemWithoutCouponIsBoughtPlain() throws Exception {
        // An item with no coupon, so the buy label reads as a plain purchase.
        item = TestBackend.item("600000039595");
        open();
        waitFor(() -> text(R.id.detail_linquan).startsWith("立即购买"));
        activity.findViewById(R.id.detail_more_similar).performClick();
        Intent similar = shadowOf(activity).getNextStartedActivity();
        // The similar screen is built from the exact intent the detail started; grid cell 0 is
        // this item placed on top.
        GridView grid = Robolectric.buildActivity(SimilarActivity.class, similar).setup().get().pullRefreshGrid.getRefreshableView();
        View top = grid.getAdapter().getView(0, null, grid);
        assertEquals("立即购买", ((TextView) top.findViewById(R.id.cart_quan)).getText().toString());
    }

    @Test
    public void reviewPageThatAsksForLoginSignsInFirst() throws Exception {
        // Signed out before opening, so the review page's login request is handled first.
        AlibcLogin.getInstance().logout(null);
        open();
        activity.findViewById(R.id.detail_ct_pj).performClick();
        ViewGroup panel = activity.findViewById(R.id.detail_more_evaluate);
        assertEquals(View.VISIBLE, panel.getVisibility());
        WebView reviews = (WebView) panel.getChildAt(panel.getChildCount() - 1);
        // The review URL carries the item as id=tid.
        assertTrue(shadowOf(reviews).getLastLoadedUrl().contains("id=" + item.getTid()));

        // the page loads the login page (the config's detection_login_flag)
        shadowOf(reviews).getWebViewClient().onLoadResource(reviews, "https://login.m.taobao.com/login.htm");
        assertTrue(AlibcLogin.getInstance().isLogin());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // After signing in, the review panel stays open.
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
