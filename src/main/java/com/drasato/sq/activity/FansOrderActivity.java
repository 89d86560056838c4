/*
 * Shows a paged list of fan orders for the current user, fetched through ApiClient and appended to
 * a FansOrderAdapter inside a pull-to-refresh RecyclerView. onCreate restores the user. It then
 * either shows a blocking login prompt through showLoginDialog, or installs an empty adapter through
 * showOrders and requests the first page through loadNextPage. Each request sends the current
 * page and then increments page, and responses flow through handleResponse into showOrders. A
 * short or empty page sets noMoreData, which stops further scroll-triggered loads. Pull-to-refresh
 * calls resetPaging to reset page and the list before loading again, while showLoading, showEmpty
 * and showNetworkError switch the overlay between loading, empty and network-error states.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.adapter.FansOrderAdapter;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.OrderInfo;
import com.drasato.sq.bean.OrderList;
import com.drasato.sq.bean.User;
import com.drasato.sq.layout.SwipeRefreshExLayout;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 粉丝订单列表页面
 */
public class FansOrderActivity extends BaseActivity {

    @Bind(R.id.fanliorder_recyclerview)
    RecyclerView mRecycler;
    @Bind(R.id.order_swipe_refresh)
    SwipeRefreshExLayout order_swipe_refresh;

    /**
     * Next page number to request; it starts at 1 and is incremented right after each request is
     * sent, so it already points one past the page being loaded.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Sent as the type parameter; changed only through setOrderType and read at the next request.
     */
    private int orderType = 1;
    private FansOrderAdapter adapter;
    /**
     * Footer row created in showOrders; its text doubles as the load-more status, and null means
     * no adapter has been built yet.
     */
    private TextView footerText;
    public CustomDialog promptDialog;
    @Bind(R.id.head_back)
    LinearLayout head_back;
    @Bind(R.id.question_box)
    LinearLayout question_box;
    @Bind(R.id.loading)
    LinearLayout loading;
    @Bind(R.id.no_datas)
    LinearLayout no_datas;
    @Bind(R.id.bt_to_top)
    ImageButton toTop;
    /**
     * Set once a page comes back shorter than pageSize or empty; it blocks scroll loads and
     * discards later responses until resetPaging clears it.
     */
    private boolean noMoreData = false;
    /**
     * Number of the latest request sent; only its response or error is applied.
     */
    private int requestSeq = 0;
    /**
     * True while the latest request has not yet answered; it blocks further scroll loads.
     */
    private boolean isLoading = false;
    @Bind(R.id.progressBar2)
    ProgressBar progressBar2;
    @Bind(R.id.no_net)
    ImageView no_net;
    @Bind(R.id.btn_reloading)
    TextView btn_reloading;
    @Bind(R.id.loading_tex)
    TextView load_text;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dlorder;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setHeaderPadding(this, findViewById(R.id.include_header));

        // 获取用户信息
        if (CommonUtils.isEmpty(BaseApplication.currentUser)) {
            String currentToken = CommonUtils.getChannel(this);
            BaseApplication.currentUser = new User(currentToken);
        }
        String token = CommonUtils.isEmpty(BaseApplication.currentUser.token) ? "" : BaseApplication.currentUser.token;
        // Only a user with neither token nor mobile gets the login dialog; otherwise an empty list
        // is shown first so the adapter and footer exist before the first response arrives.
        if("".equals(token) && CommonUtils.isEmpty(BaseApplication.currentUser.getMobile())){
            // 登录
            showLoginDialog();
        }else{
            OrderList orderList = new OrderList();
            orderList.result = new ArrayList<>();
            showOrders(orderList);
            loadNextPage();
        }

        btn_reloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request increments page as soon as it is sent, so a failed load leaves page
                // one ahead; stepping back retries the same page, clamped to 1, e.g. a failed page
                // 3 leaves page at 4 and this resets it to 3.
                page--;
                page = page > 0 ? page : 1;
                showLoading();
                loadNextPage();
            }
        });

        order_swipe_refresh.setProgressViewOffset(true, 0, 220);
        order_swipe_refresh.setOnRefreshListener(new SwipeRefreshExLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Delayed by 500 ms and guarded by isActivityGone so a refresh that fires after
                // the activity closes touches no views.
                order_swipe_refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityGone()) {
                            resetPaging();
                            showLoading();
                            loadNextPage();
                        }
                    }
                }, 500);
            }
        });
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isActivityGone()) {
                    finish();
                }
            }
        });

        question_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent questionBox = new Intent(FansOrderActivity.this, BaseWebActivity.class);
                questionBox.putExtra("url", "https://wap.discount.example/jiaocheng/cashbackdes");
                questionBox.putExtra("title", "返利说明");
                startActivity(questionBox);
            }
        });
    }

    // 重置分页并清空列表
    public void resetPaging() {
        // Clearing the adapter's rows as well as page keeps the next page-1 response from being
        // appended after stale rows, and noMoreData must be reset or handleResponse would drop
        // that response.
        page = 1;
        noMoreData = false;
        if(CommonUtils.isNotEmpty(adapter) && CommonUtils.isNotEmpty(adapter.orders)){
            adapter.orders.clear();
            adapter.notifyDataSetChanged();
        }
        if(footerText != null){
            footerText.setText("...");
        }
        showLoading();
    }
    private void showOrders(OrderList orderList) {
        ArrayList<OrderInfo> cos = orderList.result;//获取到cos集合
        // Appends only when the adapter and footer already exist and the page has rows; otherwise
        // a new adapter is built around this OrderList, which is how onCreate's empty list sets up
        // the view.
        if(adapter != null && footerText != null && cos.size() > 0) {
            // The footer is removed before rows are added and re-added after, so it stays the last
            // item.
            adapter.removeFooterView(footerText);
            adapter.orders.addAll(cos);
            // Totals are copied only from a response whose msg is "first"; other pages leave the
            // header counts as they were.
            if("first".equals(orderList.msg)){
                adapter.orderList.t_count = orderList.t_count;
                adapter.orderList.all_count = orderList.all_count;
            }
            footerText.setText("...");
            adapter.addFooterView(footerText);
        }else{
            adapter = new FansOrderAdapter(this,orderList);
            mRecycler.setAdapter(adapter);
            mRecycler.setLayoutManager(new LinearLayoutManager(this));
            adapter.addHeaderLayout(R.layout.fansorder_item_first);
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // canScrollVertically(1) is false once the list cannot scroll further down; a
                    // load starts only if rows exist and noMoreData is unset.
                    if (!mRecycler.canScrollVertically(1)) {
                        if (adapter.orders.size() > 0 && footerText != null && !noMoreData && !isLoading) {
                            footerText.setText("正在加载..");
                            loadNextPage();
                        }
                    }
                }
            });
            footerText = new TextView(this);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            footerText.setLayoutParams(lp);
            footerText.setPadding(0, 50, 0, 50);
            footerText.setGravity(Gravity.CENTER);
            footerText.setText("...");
            adapter.addFooterView(footerText);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * 加载下一页订单
     */
    public void loadNextPage() {
        // The token is read anew on each call, so a user without one gets a toast and a footer
        // prompt instead of a request, and any refresh spinner is stopped after one second.
        String token = CommonUtils.isEmpty(BaseApplication.currentUser.token) ? "" : BaseApplication.currentUser.token;
        if ("".equals(token)) {
            Toast.makeText(FansOrderActivity.this, "请先开启返利后操作~", Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.GONE);
            if (footerText != null) footerText.setText("-  亲，请先开启返利后操作~  -");
            order_swipe_refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityGone() && order_swipe_refresh.isRefreshing()) {
                        order_swipe_refresh.setRefreshing(false);
                    }
                }
            }, 1000);
        } else {
            // Unix time in seconds; the same value goes into the signed map and into the request.
            String time = System.currentTimeMillis() / 1000 + "";
            final int gen = ++requestSeq;
            isLoading = true;
            Map<String, Object> parMap = new HashMap<>();
            parMap.put("time", time);
            parMap.put("utoken", token);
            parMap.put("page", page);
            parMap.put("size", pageSize);
            parMap.put("type", orderType);
            // getSign receives exactly these five entries, which match the arguments passed to
            // requestFansOrders below.
            String sign = CommonUtils.getSign(parMap);
            ApiClient.getInstance().request2(new ResultSubscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the refresh spinner is stopped and the overlay switches to the
                    // network-error state with the reload button; page stays incremented.
                    if (!isActivityGone() && gen == requestSeq) {
                        isLoading = false;
                        if (order_swipe_refresh.isRefreshing()) {
                            order_swipe_refresh.setRefreshing(false);
                        }
                        showNetworkError();
                    }
                }

                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }


                public void handleResponse(String result) {
                    if (!isActivityGone() && gen == requestSeq) {
                        isLoading = false;
                        // Responses arriving after noMoreData is set are ignored entirely,
                        // including the spinner handling below.
                        if (!noMoreData) {
                            OrderList orderList = new Gson().fromJson(result, OrderList.class);
                            if (order_swipe_refresh.isRefreshing()) {
                                order_swipe_refresh.setRefreshing(false);
                            }
                            if (CommonUtils.isNotEmpty(orderList)) {
                                loading.setVisibility(View.GONE);
                                if (orderList.code == 1) {
                                    if (CommonUtils.isNotEmpty(orderList.result) && orderList.result.size() > 0) {
                                        showOrders(orderList);
                                        // A page shorter than pageSize is treated as the last one:
                                        // with pageSize 10, a page of 7 rows is shown and then
                                        // loading stops.
                                        if (orderList.result.size() < pageSize) {
                                            noMoreData = true;
                                            if (footerText != null) {
                                                footerText.setText("-  亲，没更多数据了~  -");
                                            }
                                        }
                                    } else {
                                        //没更多数据的
                                        noMoreData = true;
                                        if (footerText != null) {
                                            // An empty page after earlier rows only updates the
                                            // footer; an empty first page clears the footer and
                                            // shows the empty-data view.
                                            if (adapter.orders.size() > 0) {
                                                footerText.setText("-  亲，到底了~  -");
                                            } else {
                                                footerText.setText("");
                                                showEmpty();
                                            }
                                        }
                                    }
                                } else {
                                    // A code other than 1 shows the server's msg, or a generic
                                    // error toast when msg is empty; the list is left as it is.
                                    if (CommonUtils.isNotEmpty(orderList.msg)) {
                                        Toast.makeText(FansOrderActivity.this, orderList.msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(FansOrderActivity.this, "服务器出错了,稍后试试~", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } else {
                                Toast.makeText(FansOrderActivity.this, "数据出错了,请稍后试试~", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }

            }, token, page, pageSize, orderType, time, sign);
            // Incremented synchronously after dispatch, before any response, which is why the
            // reload button steps back one page.
            page++;
        }
    }

    // 显示登录并开启返利的提示对话框
    private void showLoginDialog(){
        // 构建对话框
        if (promptDialog == null) {
            // The dialog is built once and reused; its only button finishes the activity, and
            // setCancelable(false) keeps back presses from dismissing it.
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setTitle("开启-登录提示");
            builder.setMessage("请先登录后并开启返利后操作。");
            builder.setPositiveButton("退出",
                    new DialogInterface.OnClickListener() {
                        // 确定按钮的动作
                        @Override
                        public void onClick(DialogInterface customDialog, int which) {
                            customDialog.dismiss();
                            FansOrderActivity.this.finish();
                        }
                    }
            );
            builder.setPositiveTextColor("#f74206");
            builder.setPositiveBold(true);
            promptDialog = builder.create();
        }

        promptDialog.setCancelable(false);
        promptDialog.show();

    }
    // 显示网络异常状态
    private void showNetworkError() {
        // Keeps the loading container visible but swaps the spinner for no_net and btn_reloading,
        // the reverse of showLoading; each view changes only when its visibility differs.
        if (no_datas.getVisibility() != View.GONE) {
            no_datas.setVisibility(View.GONE);
        }
        if (loading.getVisibility() != View.VISIBLE) {
            loading.setVisibility(View.VISIBLE);
        }
        if (progressBar2.getVisibility() != View.GONE) {
            progressBar2.setVisibility(View.GONE);
        }
        if (no_net.getVisibility() != View.VISIBLE) {
            no_net.setVisibility(View.VISIBLE);
        }
        if (btn_reloading.getVisibility() != View.VISIBLE) {
            btn_reloading.setVisibility(View.VISIBLE);
        }
        load_text.setText("网络不给力");
    }
    private void showLoading() {
        // Turns the spinner on and hides the no-network image, the reload button and the empty
        // view.
        if (no_datas.getVisibility() != View.GONE) {
            no_datas.setVisibility(View.GONE);
        }
        if (loading.getVisibility() != View.VISIBLE) {
            loading.setVisibility(View.VISIBLE);
        }
        if (progressBar2.getVisibility() != View.VISIBLE) {
            progressBar2.setVisibility(View.VISIBLE);
        }
        if (no_net.getVisibility() != View.GONE) {
            no_net.setVisibility(View.GONE);
        }
        if (btn_reloading.getVisibility() != View.GONE) {
            btn_reloading.setVisibility(View.GONE);
        }
        load_text.setText("玩命加载中...");
    }
    private void showEmpty() {
        // Replaces the loading overlay with the empty-data view; reached only when a successful
        // response has no rows and the adapter holds none.
        if (no_datas.getVisibility() != View.VISIBLE) {
            no_datas.setVisibility(View.VISIBLE);
        }
        if (loading.getVisibility() != View.GONE) {
            loading.setVisibility(View.GONE);
        }
    }
}
