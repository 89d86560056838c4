/*
 * Builds MainActivity with TestBackend in use, waits until the fifth tab fragment has a view, then
 * drives each main tab through its button. It covers home category pages with sort, paging,
 * pull-to-refresh, the more popup and a header tile. It covers the category list kept in step with
 * its scrolling sections, the three price tiers, and favourites read from CollectDao. It covers
 * the user centre through sign-in, balances, invite code, share, tiles and logout. Fragments are
 * reached through main.fragments and the pagers' adapters, and the tests read their lists such as
 * items. @Before logs out of Alibc because its session outlives a test.
 */
package com.drasato.sq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.activity.BindAlipaynoActivity;
import com.drasato.sq.activity.BindMobileActivity;
import com.drasato.sq.activity.FanliOrderActivity;
import com.drasato.sq.activity.FansOrderActivity;
import com.drasato.sq.activity.MainActivity;
import com.drasato.sq.activity.MoneyListActivity;
import com.drasato.sq.activity.MoneyLogsActivity;
import com.drasato.sq.activity.MyfansActivity;
import com.drasato.sq.activity.SearchExActivity;
import com.drasato.sq.activity.SimilarActivity;
import com.drasato.sq.activity.UpdateAlipaynoActivity;
import com.drasato.sq.adapter.WrapRecyclerAdapterCollect;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.CateBean;
import com.drasato.sq.bean.UserTabsBean;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.db.collect.CollectDao;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The five main tabs, hosted by MainActivity as the program hosts them, switched by their tab
 * buttons and driven by taps against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Built afresh for each test by start().
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Done first, so the activity built below already runs with it in place.
        TestBackend.use();
        // the Taobao session of an earlier test (the stand-in keeps it in memory)
        AlibcLogin.getInstance().logout(null);
        // Cleared together with the Alibc logout so the app's cached session agrees with the
        // logged-out state.
        BaseApplication.aliSession = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tests reach tab fragments through this array, so setup waits until index 4 holds a
        // fragment whose view exists.
        TestBackend.waitFor(() -> main.fragments[4] != null && main.fragments[4].getView() != null);
    }

    private static Fragment page(Fragment parent, int pagerId, int index) {
        ViewPager pager = (ViewPager) parent.getView().findViewById(pagerId);
        // The tests treat what getItem returns as the live page. They therefore rely on the
        // adapter giving back the same fragment it gave the pager for that index.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static PullToRefreshGridViewEx pullGrid(Fragment page) {
        return (PullToRefreshGridViewEx) page.getView().findViewById(R.id.pull_refresh_grid);
    }

    /** A finger touches the view at the first height, moves through the others and lets go. */
    private static void drag(View view, float... ys) {
        // Pending main-looper work runs first so the view is laid out before the touches reach it.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // Events are 20 ms apart at x = 50, and the first height is a DOWN. For example,
            // drag(v, 300, 250, 200) sends DOWN at 300 at 0 ms, then MOVEs at 250 and 200 at 20
            // and 40 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        // The UP repeats the last height, 20 ms after the last move; for the example above, at 200
        // and 60 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * 20, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
    }

    private static void assertStarted(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static ListAdapter grid(Fragment page) {
        // The grid inside the pull-to-refresh wrapper has no adapter until it is set up, which is
        // why home and jiu also wait for a non-null adapter.
        return ((GridView) pullGrid(page).getRefreshableView()).getAdapter();
    }

    /** Home: tabs, header, item grid, sort, refresh, next page, "more" popup, a tile tap. */
    @Test
    public void home() throws Exception {
        main.findViewById(R.id.rb_home).performClick();
        final Fragment home = main.fragments[0];
        final CateFragment all = (CateFragment) page(home, R.id.fl_ahome_view, 0);
        // One page is 20 items, and the wait also needs the grid's adapter to be in place.
        TestBackend.waitFor(() -> all.items.size() == 20 && grid(all) != null);
        assertEquals(View.GONE, all.getView().findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, all.getView().findViewById(R.id.cate_header_banner).getVisibility());

        all.getView().findViewById(R.id.tv_xiaoliang).performClick();
        // After the sales sort, sortType is "hot" and the volumes below must not rise from one
        // item to the next.
        TestBackend.waitFor(() -> all.items.size() == 20 && "hot".equals(all.sortType));
        for (int i = 1; i < all.items.size(); i++) {
            assertTrue(all.items.get(i - 1).getVolume() >= all.items.get(i).getVolume());
        }
        // next page: scroll the grid to its end; pull to refresh: page one again, default order
        GridView grid = (GridView) pullGrid(all).getRefreshableView();
        // Selecting the last cell asks for the next page, so 20 + 20 = 40 items.
        grid.setSelection(grid.getCount() - 1);
        TestBackend.waitFor(() -> all.items.size() == 40);
        grid.setSelection(0);
        // From the top of the grid the finger moves down in small steps, then far down to 600 and
        // lets go. The refresh then reloads page 1 and resets sortType to null.
        drag(pullGrid(all), 10, 40, 44, 48, 600);
        TestBackend.waitFor(() -> all.items.size() == 20 && all.sortType == null);

        // the "more" popup jumps to a category page
        home.getView().findViewById(R.id.more_list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridLayout cells = (GridLayout) popup.getContentView().findViewById(R.id.pop_cate_list);
        assertEquals(13, cells.getChildCount());
        // Cell index 3 moves the home pager to page 3, whose CateFragment then loads 4 items.
        cells.getChildAt(3).performClick();
        assertEquals(3, ((ViewPager) home.getView().findViewById(R.id.fl_ahome_view)).getCurrentItem());
        final CateFragment muying = (CateFragment) page(home, R.id.fl_ahome_view, 3);
        TestBackend.waitFor(() -> muying.items.size() == 4);

        // a tile of the header (its category's word) opens the search of that word in the category
        ViewGroup circle = (ViewGroup) muying.getView().findViewById(R.id.cate_header_circle);
        // Child 1 of the header circle opens the search. The Intent carries a Bundle "ex" holding
        // that page's cate key and the tile's keyword.
        circle.getChildAt(1).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertStarted(search, SearchExActivity.class);
        assertEquals("muying", search.getBundleExtra("ex").getString("cate"));
        assertEquals("奶瓶", search.getBundleExtra("ex").getString("keywords"));
    }

    /** Categories: the left list and the right sections move in step; a tile opens its results. */
    @Test
    public void categories() throws Exception {
        main.findViewById(R.id.rb_classify).performClick();
        final ClassifyFragment classify = (ClassifyFragment) main.fragments[1];
        final ViewGroup nav = (ViewGroup) classify.getView().findViewById(R.id.classify);
        // The left column is ready once it holds 12 category entries.
        TestBackend.waitFor(() -> nav.getChildCount() == 12);
        ViewGroup sections = (ViewGroup) classify.getView().findViewById(R.id.classify_child);
        View right = classify.getView().findViewById(R.id.classify_nav_R);

        // Selecting entry 4 starts a scroll of the right column.
        nav.getChildAt(4).performClick();
        assertEquals(4, classify.selectedIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A View's scroll animation advances in computeScroll, which runs during draw. That is why
        // the decor view is drawn into a bitmap after the looper time before the offset is read.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertEquals(sections.getChildAt(4).getTop(), right.getScrollY());

        // the finger scrolls the right column down to the section of category 7
        drag(right, 300, 250, 200);
        // The drag is a real gesture on the column. scrollTo then places section 7's top 100
        // pixels above the view's top, and the selection must follow the scroll position to 7.
        right.scrollTo(0, sections.getChildAt(7).getTop() - 100);
        assertEquals(7, classify.selectedIndex);

        GridView tiles = (GridView) sections.getChildAt(7).findViewById(R.id.classify_grid_view);
        // The first tile of section 7 opens the search with that section's cate key and the tile's
        // keyword.
        tiles.getChildAt(0).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertStarted(search, SearchExActivity.class);
        assertEquals("shuma", search.getBundleExtra("ex").getString("cate"));
        assertEquals("数据线", search.getBundleExtra("ex").getString("keywords"));
    }

    /** 9.9: the three tiers, each page only holding items at most its price after coupon. */
    @Test
    public void jiu() throws Exception {
        main.findViewById(R.id.rb_jiu).performClick();
        Fragment tiers = main.fragments[2];
        ViewGroup tabs = (ViewGroup) ((ViewGroup) tiers.getView().findViewById(R.id.tablayut)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        // Per tier index: tier 0 holds 8 items priced at most 9.9, tier 1 holds 13 at most 19.9,
        // and tier 2 holds 19 at most 29.9.
        float[] caps = {9.9f, 19.9f, 29.9f};
        int[] counts = {8, 13, 19};
        for (int t = 0; t < 3; t++) {
            tabs.getChildAt(t).performClick();
            final JiuFragment tier = (JiuFragment) page(tiers, R.id.fl_id, t);
            final int count = counts[t];
            TestBackend.waitFor(() -> tier.items.size() == count && grid(tier) != null);
            for (itemBody item : tier.items) {
                assertTrue(item.getNowprice() <= caps[t]);
            }
        }
    }

    /** Favourites: saved items paged by 20; delete one, the expired, all; similar items of one. */
    @Test
    public void favourites() throws Exception {
        CollectDao dao = new CollectDao(new CollectDbHelper(main));
        long now = System.currentTimeMillis() / 1000;
        // 25 items saved from the lists, as the detail screen saves them; the first two expired
        int saved = 0;
        // Two pages of the all780 category are read from TestBackend, and only the first 25 items
        // are saved. The first two get end times an hour in the past, so 23 stay live.
        for (int page = 1; page <= 2; page++) {
            for (itemBody item : TestBackend.answer("api/items/category?cate=all780&page=" + page, CateBean.class)
                    .items.getResult()) {
                if (saved < 25) {
                    if (saved < 2) {
                        item.setEnd_time(now - 3600);
                    }
                    dao.saveItem(item);
                    saved++;
                }
            }
        }
        main.findViewById(R.id.rb_cart).performClick();
        AcartCollectFragment tab = (AcartCollectFragment) main.fragments[3];
        final CartCollectFragment2 list = (CartCollectFragment2) tab.fragments.get(0);
        final RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.recyclerList);
        // The list shows a first page of 20; scrolling to its end loads the other 5.
        TestBackend.waitFor(() -> rows.getAdapter() != null && adapterItems(rows).size() == 20);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        TestBackend.waitFor(() -> adapterItems(rows).size() == 25);

        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // scroll back to 0 and the idle must come first.
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.cart_similer).performClick();
        Intent similar = shadowOf(main).getNextStartedActivity();
        assertStarted(similar, SimilarActivity.class);
        String firstTid = adapterItems(rows).get(0).getTid();
        assertEquals(firstTid, ((itemBody) similar.getParcelableExtra("item")).getTid());

        first.findViewById(R.id.cart_item_delete_bt).performClick();
        // The right button confirms the single delete, so 25 becomes 24 and the tid leaves the
        // store.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        assertEquals(24, adapterItems(rows).size());
        assertFalse(dao.isCollected(firstTid));

        tab.getView().findViewById(R.id.acart_delete).performClick();
        // The left button removes the expired items. The two expired rows leave 22 in the store,
        // and the list reloads its first page of 20.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        TestBackend.waitFor(() -> adapterItems(rows).size() == 20 && dao.queryPage(1, 100).size() == 22);
        for (itemBody item : dao.queryPage(1, 100)) {
            assertTrue(item.getEnd_time() > now);
        }

        tab.getView().findViewById(R.id.acart_delete).performClick();
        // The middle button removes everything, so both the list and the store end empty and the
        // empty panel shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_mid).performClick();
        final View empty = list.getView().findViewById(R.id.cart_collect_zuji_nodata);
        TestBackend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, adapterItems(rows).size());
        assertEquals(0, dao.queryPage(1, 100).size());
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Signs in through the Baichuan stand-in and the bind-mobile screen, as "开启返利" does. */
    /** Signed in to Taobao, the mobile not yet bound: the logout tile still logs out. */
    @Test
    public void logoutBeforeTheMobileIsBound() throws Exception {
        main.findViewById(R.id.rb_me).performClick();
        AuserFragment me = (AuserFragment) main.fragments[4];
        RecyclerView centre = (RecyclerView) me.getView().findViewById(R.id.recyclerview);
        // A guest sees 5 sections of the user centre.
        TestBackend.waitFor(() -> centre.getAdapter() != null && centre.getAdapter().getItemCount() == 5);
        me.getView().findViewById(R.id.tb_login).performClick();
        // The dialog's right button logs in through Alibc. The bind-mobile screen it starts is
        // never answered here, so the mobile stays unbound.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        assertTrue(AlibcLogin.getInstance().isLogin());
        // Rows are scrolled into place one at a time so each view holder exists. The first row
        // holding the logout text is tapped through its parent.
        for (int p = 0; p < centre.getAdapter().getItemCount(); p++) {
            centre.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            View title = TestBackend.find(centre.findViewHolderForAdapterPosition(p).itemView, "退出登录");
            if (title != null) {
                ((View) title.getParent()).performClick();
                break;
            }
        }
        // The left button confirms the logout, which must end the Alibc login and show the success
        // toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AlibcLogin.getInstance().isLogin());
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
    }

    private AuserFragment signIn() throws Exception {
        main.findViewById(R.id.rb_me).performClick();
        final AuserFragment me = (AuserFragment) main.fragments[4];
        final RecyclerView centre = (RecyclerView) me.getView().findViewById(R.id.recyclerview);
        // a guest sees the sections of rank 0
        TestBackend.waitFor(() -> centre.getAdapter() != null && centre.getAdapter().getItemCount() == 5);
        me.getView().findViewById(R.id.tb_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        Intent bind = shadowOf(main).getNextStartedActivity();
        assertStarted(bind, BindMobileActivity.class);
        assertTrue(AlibcLogin.getInstance().isLogin());
        // the bind-mobile screen signs the Taobao account in at the backend and answers
        TestBackend.signIn(main, "tb1001");
        // Hands MainActivity the bind result with RESULT_CODE_BIND. The wait then needs the
        // withdrawable balance of 86.5 and 6 sections, one more than a guest sees.
        shadowOf(main).receiveResult(bind, IntentKeys.RESULT_CODE_BIND, new Intent());
        TestBackend.waitFor(() -> "86.5".equals(text(me, R.id.user_tab_tixian)) && centre.getAdapter().getItemCount() == 6);
        return me;
    }

    /** Me: login, bind mobile, balance tabs, the user centre of the user's rank, invite code, share. */
    @Test
    public void me() throws Exception {
        AuserFragment me = signIn();
        // the three balances that the backend computes from the user's orders
        UserTabsBean tabs = TestBackend.answer("api/user/tabs?utoken=tk-1001", UserTabsBean.class);
        int[] values = {R.id.user_tab_tixian, R.id.user_tab_unsettled, R.id.user_tab_settled};
        int[] names = {R.id.user_tab_tixian_text, R.id.user_tab_unsettled_text, R.id.user_tab_settled_text};
        for (int i = 0; i < 3; i++) {
            // The screen shows each balance after parsing it as a float, so a value such as
            // "86.50" shows as 86.5. The expected text is built the same way.
            assertEquals(String.valueOf(Float.parseFloat(tabs.result.tabs.get(i).data)), text(me, values[i]));
            assertEquals(tabs.result.tabs.get(i).name, text(me, names[i]));
        }
        assertEquals("邀请码：SQ1001", text(me, R.id.user_invite_text));

        me.getView().findViewById(R.id.user_invite_bt).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the bare code, without the label shown on screen.
        assertEquals("SQ1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        me.getView().findViewById(R.id.user_earn).performClick();
        // The share Intent is started only after later work, so the test waits with peek. Peeking
        // leaves that Intent in place for the get below, which reads the inner share from
        // EXTRA_INTENT.
        TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://wap.cashback.example/share/app"));
    }

    /** Me: each tile of the user centre opens its screen; the logout tile logs out. */
    @Test
    public void meTiles() throws Exception {
        AuserFragment me = signIn();
        // Maps tile text to the screen it must open. Each match is removed, so the empty check
        // after the loop proves all seven tiles were found and opened.
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("返利订单", FanliOrderActivity.class);
        screens.put("粉丝订单", FansOrderActivity.class);
        screens.put("我的粉丝", MyfansActivity.class);
        screens.put("资金明细", MoneyLogsActivity.class);
        screens.put("提现记录", MoneyListActivity.class);
        screens.put("绑定支付宝", BindAlipaynoActivity.class);
        screens.put("修改支付宝", UpdateAlipaynoActivity.class);
        RecyclerView centre = (RecyclerView) me.getView().findViewById(R.id.recyclerview);
        View logout = null;
        for (int p = 0; p < centre.getAdapter().getItemCount(); p++) {
            centre.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup tiles = (ViewGroup) centre.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.user_item_cgv);
            // tiles is null for rows without the tile grid, and the null check skips those rows.
            for (int i = 0; tiles != null && i < tiles.getChildCount(); i++) {
                String title = ((TextView) tiles.getChildAt(i).findViewById(R.id.text)).getText().toString();
                if (screens.containsKey(title)) {
                    tiles.getChildAt(i).performClick();
                    assertStarted(shadowOf(main).getNextStartedActivity(), screens.remove(title));
                } else if ("退出登录".equals(title)) {
                    logout = tiles.getChildAt(i);
                }
            }
        }
        assertTrue(screens.isEmpty());

        // logout is set only if some tile read the logout text; otherwise this click fails.
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AlibcLogin.getInstance().isLogin());
        // After logout the token must be null or empty, and the header must fall back to the guest
        // view.
        assertTrue(BaseApplication.currentUser.token == null || BaseApplication.currentUser.token.isEmpty());
        assertEquals("登录拿返利", text(me, R.id.login_name));
        assertEquals(View.GONE, me.getView().findViewById(R.id.user_invite).getVisibility());
    }

    private static List<itemBody> adapterItems(RecyclerView rows) {
        // The rows are read from the items list of the wrapping collect adapter, which is what its
        // getItemCount and the scroll paging work on.
        return ((WrapRecyclerAdapterCollect) rows.getAdapter()).items;
    }
}
