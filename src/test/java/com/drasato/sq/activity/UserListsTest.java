/*
 * Signs in as tb1001 through TestBackend before each test, starts each user-centre list with a
 * bare Intent, and waits on the adapter's own backing list while it fills from the backend. The
 * rebate-order tests cover paging of 10 plus a remainder of 4, pull-to-refresh, the five type
 * tabs, and a second tab tapped before the first one has answered. The other tests cover fans'
 * orders, with a second user who has none, the fans and fund-log lists, and withdrawal records.
 * For the withdrawal records, ApiClient's service is first aimed at a closed port and then
 * restored for the reload.
 */
package com.drasato.sq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drasato.sq.R;
import com.drasato.sq.TestBackend;
import com.drasato.sq.adapter.FanliOrderAdapter;
import com.drasato.sq.adapter.FansOrderAdapter;
import com.drasato.sq.adapter.MoneyListAdapter;
import com.drasato.sq.adapter.MoneyLogsAdapter;
import com.drasato.sq.adapter.MyfansAdapter;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.OrderInfo;
import com.drasato.sq.bean.OrderList;
import com.drasato.sq.utils.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The user-centre lists, each started as BaseFragment.handleUrlClick starts it (no extras) for a
 * signed-in user, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserListsTest {

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each screen starts with a signed-in user;
        // fansOrdersAndTheEmptyList signs in again as a second user partway through.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "tb1001");
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and visible when this returns.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String text(Activity activity, int id) {
        // findViewById returns the first match in the view tree. Inside a list that is the top
        // bound row, which is how the row-level checks below read the first entry.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static FanliOrderAdapter rebateOrders(FanliOrderActivity screen) {
        return (FanliOrderAdapter) ((RecyclerView) screen.findViewById(R.id.fanliorder_recyclerview)).getAdapter();
    }

    /** Pages of 10, the next one at the bottom; pulling down loads the first page again. */
    @Test
    public void rebateOrders() throws Exception {
        FanliOrderActivity screen = start(FanliOrderActivity.class);
        final FanliOrderAdapter adapter = rebateOrders(screen);
        // The first page is 10 rows. With 14 orders in total, the second page holds the remaining
        // 4.
        TestBackend.waitFor(() -> adapter.orders.size() == 10);
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        // order_allcount shows the backend's total of 14, not the 10 rows loaded so far.
        assertEquals("14", text(screen, R.id.order_allcount));
        assertEquals("订单号: T20250310006", text(screen, R.id.order_orderid));

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.fanliorder_recyclerview);
        // Reaching the last row asks for page 2, which brings the list to 10 + 4 = 14.
        list.scrollToPosition(adapter.getItemCount() - 1);
        TestBackend.waitFor(() -> adapter.orders.size() == 14);

        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.order_swipe_refresh);
        // setRefreshing(true) only shows the spinner and does not call the listener. So the next
        // line reads SwipeRefreshLayout's private mListener and calls onRefresh itself, as a
        // finger pull would.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // A refresh drops the second page, so the list must be back to 10 rows with the spinner
        // off.
        TestBackend.waitFor(() -> !refresh.isRefreshing() && adapter.orders.size() == 10);
    }

    private static List<String> tradeIds(List<OrderInfo> orders) {
        // The lists are compared by trade_id in order, so a different row order counts as a
        // mismatch.
        return orders.stream().map(o -> o.trade_id).collect(Collectors.toList());
    }

    /** Each of the five tabs asks for the first page of its type code and lists what comes back. */
    @Test
    public void orderTypeSwitch() throws Exception {
        final FanliOrderActivity screen = start(FanliOrderActivity.class);
        final FanliOrderAdapter adapter = rebateOrders(screen);
        TestBackend.waitFor(() -> adapter.orders.size() == 10);
        // tab, the type code that it sends
        int[][] tabs = {{R.id.fanliorder_payed, 5}, {R.id.fanliorder_unsettled, 2}, {R.id.fanliorder_settled, 3},
                {R.id.fanliorder_invalid, 4}, {R.id.fanliorder_all, 1}};
        // For each tab, the click must set orderType to its code. The rows must then equal, in
        // order, what the backend answers for page 1 of that type with this user's token.
        for (int[] tab : tabs) {
            screen.findViewById(tab[0]).performClick();
            assertEquals(tab[1], (int) ReflectionHelpers.getField(screen, "orderType"));
            // TestBackend.answer fetches the same URL the screen should have asked for, giving the
            // expected rows independently of the screen.
            final List<String> answered = tradeIds(TestBackend.answer("api/user/orders?page=1&size=10&type=" + tab[1]
                    + "&utoken=" + BaseApplication.currentUser.token, OrderList.class).result);
            TestBackend.waitFor(() -> tradeIds(adapter.orders).equals(answered));
        }
        // a tab tapped before the one before it has answered: the rows of the last tab alone
        screen.findViewById(R.id.fanliorder_payed).performClick();
        // This second tap comes before the payed tab's answer can arrive, so two answers are in
        // flight at once.
        screen.findViewById(R.id.fanliorder_all).performClick();
        final List<String> all = tradeIds(TestBackend.answer("api/user/orders?page=1&size=10&type=1&utoken="
                + BaseApplication.currentUser.token, OrderList.class).result);
        TestBackend.waitFor(() -> tradeIds(adapter.orders).equals(all));
        // The sleep and the always-true wait give a late payed-tab answer time to land. The final
        // check holds only if that answer neither replaced nor added to the rows of the all tab.
        Thread.sleep(500);
        TestBackend.waitFor(() -> true);
        assertEquals(all, tradeIds(adapter.orders));
    }

    /** The fans' orders of this user; a user without fans sees the empty panel. */
    @Test
    public void fansOrdersAndTheEmptyList() throws Exception {
        FansOrderActivity screen = start(FansOrderActivity.class);
        final FansOrderAdapter adapter = (FansOrderAdapter) ((RecyclerView) screen.findViewById(R.id.fanliorder_recyclerview)).getAdapter();
        // tb1001 has three fans' orders, and each must come from uid 1002 or 1003.
        TestBackend.waitFor(() -> adapter.orders.size() == 3);
        for (OrderInfo order : adapter.orders) {
            assertTrue(order.uid == 1002 || order.uid == 1003);
        }

        // The new sign-in affects only screens started after it; the screen above keeps its rows.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "tb1002");
        final FansOrderActivity none = start(FansOrderActivity.class);
        // For a user without fans the empty panel shows and the loading view is hidden.
        TestBackend.waitFor(() -> none.findViewById(R.id.no_datas).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void fans() throws Exception {
        MyfansActivity screen = start(MyfansActivity.class);
        final MyfansAdapter adapter = (MyfansAdapter) ((RecyclerView) screen.findViewById(R.id.fanliorder_recyclerview)).getAdapter();
        // Waits for at least 2 fans rather than an exact count; the header must then match
        // whatever size arrived.
        TestBackend.waitFor(() -> adapter.users.size() >= 2);
        assertEquals("总粉丝 " + adapter.users.size(), text(screen, R.id.order_allcount));
        assertEquals("淘宝小王", text(screen, R.id.myfans_name));
    }

    @Test
    public void fundLog() throws Exception {
        MoneyLogsActivity screen = start(MoneyLogsActivity.class);
        final MoneyLogsAdapter adapter = (MoneyLogsAdapter) ((RecyclerView) screen.findViewById(R.id.fanliorder_recyclerview)).getAdapter();
        TestBackend.waitFor(() -> adapter.logs.size() == 4);
        assertEquals("订单返利", text(screen, R.id.moneylogs_action));
        assertEquals("+0.8", text(screen, R.id.moneylogs_money));
        // The first row's add time is shown as the date and the time on two lines.
        assertEquals("2025-03-23\n02:00:00", text(screen, R.id.moneylogs_addtime));
    }

    /** Withdrawal records; without network the reload panel shows, and reload fetches them. */
    @Test
    public void withdrawalRecordsAndNoNetwork() throws Exception {
        ApiClient client = ApiClient.getInstance();
        // The real service is kept so it can be put back in the finally block.
        Object service = ReflectionHelpers.getField(client, "apiService");
        int closed;
        // Port 0 takes a free port, and closing the socket leaves nothing listening there, so
        // every request to it fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Only the apiService inside the shared ApiClient is swapped, taken from a second
        // ApiClient aimed at the closed port; BASE_URL is left as it is.
        ReflectionHelpers.setField(client, "apiService",
                ReflectionHelpers.getField(new ApiClient("http://127.0.0.1:" + closed + "/"), "apiService"));
        final MoneyListActivity screen;
        try {
            screen = start(MoneyListActivity.class);
            TestBackend.waitFor(() -> screen.findViewById(R.id.btn_reloading).getVisibility() == View.VISIBLE);
            assertEquals("网络不给力", text(screen, R.id.loading_tex));
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests on the closed
            // port. The reload below then goes to the working service.
            ReflectionHelpers.setField(client, "apiService", service);
        }

        screen.findViewById(R.id.btn_reloading).performClick();
        final MoneyListAdapter adapter = (MoneyListAdapter) ((RecyclerView) screen.findViewById(R.id.fanliorder_recyclerview)).getAdapter();
        TestBackend.waitFor(() -> adapter.applyInfos.size() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        // Read from the first row, which is the first of the two records.
        assertEquals("提现成功", text(screen, R.id.moneylist_applyflg));
    }
}
