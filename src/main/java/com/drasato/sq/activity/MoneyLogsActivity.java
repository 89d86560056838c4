/*
 * Shows the current user's money log entries as a paged RecyclerView list with a header row,
 * pull-to-refresh, load-more at the bottom and a reload button. onCreate restores the user, then
 * either shows a blocking dialog or builds an empty adapter and requests the first page through
 * loadNextPage. loadNextPage signs and sends a page request and advances page right away.
 * Its subscriber passes the JSON to parseResponse, which appends rows through showLogs and sets
 * noMore when a page comes back short or empty. The page, noMore, adapter and footerView fields
 * are shared by all these paths, and resetPaging resets them before a refresh.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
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
import com.drasato.sq.adapter.MoneyLogsAdapter;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.MoneyLogs;
import com.drasato.sq.bean.User;
import com.drasato.sq.layout.SwipeRefreshExLayout;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoneyLogsActivity extends BaseActivity{
    @Bind(R.id.fanliorder_recyclerview) RecyclerView mRecycler;
    @Bind(R.id.order_swipe_refresh) SwipeRefreshExLayout order_swipe_refresh;
    @Bind(R.id.head_back) LinearLayout head_back;
    @Bind(R.id.loading) LinearLayout loading;
    @Bind(R.id.no_datas) LinearLayout no_datas;
    @Bind(R.id.bt_to_top) ImageButton toTop;
    @Bind(R.id.progressBar2) ProgressBar progressBar2;
    @Bind(R.id.no_net) ImageView no_net;
    @Bind(R.id.btn_reloading) TextView btn_reloading;
    @Bind(R.id.loading_tex) TextView load_text;
    /**
     * Footer row added to the adapter in showLogs; its text shows the load-more state (loading,
     * end of list, or a message that the user must turn the feature on first).
     */
    private TextView footerView;
    /**
     * Number of the next page to request, starting at 1; loadNextPage increments it as soon as
     * a request is sent, not when the response arrives.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Set once a short or empty page arrives; stops both the bottom-scroll loading and
     * parseResponse until resetPaging clears it.
     */
    private boolean noMore = false;
    /**
     * True while a page request is in flight; the bottom-scroll loading waits until it clears.
     */
    private boolean requesting = false;
    /**
     * Bumped by resetPaging so that responses to requests sent before a refresh are dropped.
     */
    private int requestGen = 0;
    private MoneyLogsAdapter adapter;
    public CustomDialog dialog;
    @Override protected int getLayoutId() {
        return R.layout.activity_moneylogs;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 处理状态栏
        StatusBarUtils.setHeaderPadding(this, findViewById(R.id.include_header));
        // Builds a new user of the app's channel when none is in memory, so the token and
        // mobile reads below have a user object to read from.
        if (CommonUtils.isEmpty(BaseApplication.currentUser)) {
            String json = CommonUtils.getChannel(this);
            BaseApplication.currentUser = new User(json);
        }
        String a_token = "";
        a_token = (CommonUtils.isEmpty(BaseApplication.currentUser.token)) ? "" : BaseApplication.currentUser.token;
        // The dialog appears only when both token and mobile are empty; a user with a mobile but
        // no token goes on to loadNextPage, which stops with a toast.
        if ("".equals(a_token) && CommonUtils.isEmpty(BaseApplication.currentUser.getMobile())) {
            showLoginDialog();
        } else {
            // An empty result makes showLogs take its build branch and create the adapter and
            // footer now, so later pages take the append branch.
            final MoneyLogs order = new MoneyLogs();
            order.result = new ArrayList<>();
            showLogs(order);
            loadNextPage();
        }
        btn_reloading.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The failed request already advanced page, so this steps back to re-request the
                // same page, clamped at 1; for example, page 1 fails, page is 2, and reload sends
                // page 1 again.
                page -= 1;
                page = (page > 0) ? page : 1;
                showLoading();
                loadNextPage();
            }
        });
        order_swipe_refresh.setProgressViewOffset(true, 0, 220);
        order_swipe_refresh.setOnRefreshListener(new SwipeRefreshExLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Runs the reset and reload after 500 ms and skips both if the activity is gone by
                // then.
                order_swipe_refresh.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (!isActivityGone()) {
                            resetPaging();
                            showLoading();
                            loadNextPage();
                        }
                    }
                }, 500);
            }
        });
        // 返回
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(!isActivityGone()) {
                    finish();
                }
            }
        });
    }

    /**
     * 重置加载数据
     */
    public void resetPaging() {
        // Resets paging to page 1, clears the loaded rows and shows the loading state; callers
        // must then call loadNextPage to fetch again.
        page = 1;
        noMore = false;
        requestGen++;
        requesting = false;
        if (CommonUtils.isNotEmpty(adapter) && CommonUtils.isNotEmpty(adapter.logs)) {
            adapter.logs.clear();
            adapter.notifyDataSetChanged();
        }
        if (footerView != null) {
            footerView.setText("...");
        }
        showLoading();
    }

    /**
     * 展示资金记录
     */
    private void showLogs(MoneyLogs order) {
        final ArrayList<MoneyLogs.MoneyLogInfo> result = order.result;
        // Append branch: the footer is removed and added again after addAll so that it stays below
        // the new rows.
        if (adapter != null && footerView != null && result.size() > 0) {
            adapter.removeFooterView(footerView);
            adapter.logs.addAll(result);
            footerView.setText("...");
            adapter.addFooterView(footerView);
        } else {
            // Build branch, used on the first call and whenever the adapter or footer is missing;
            // it also adds a new scroll listener each time it runs.
            adapter = new MoneyLogsAdapter(this, order);
            mRecycler.setAdapter(adapter);
            mRecycler.setLayoutManager(new LinearLayoutManager(this));
            adapter.addHeaderLayout(R.layout.moneylogs_item_first);
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // canScrollVertically(1) is false at the bottom of the list; the size check
                    // keeps an empty list from asking for more.
                    if (!mRecycler.canScrollVertically(1) && adapter.logs.size() > 0) {
                        //滑到底部
                        if (footerView != null && !noMore && !requesting) {
                            footerView.setText("正在加载..");
                            loadNextPage();
                        }
                    }
                }
            });
            footerView = new TextView(this);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(layoutParams);
            footerView.setPadding(0, 50, 0, 50);
            footerView.setGravity(Gravity.CENTER);
            footerView.setText("...");
            adapter.addFooterView(footerView);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 开始加载资金记录
     */
    public void loadNextPage() {
        String token = "";
        token = (CommonUtils.isEmpty(BaseApplication.currentUser.token)) ? "" : BaseApplication.currentUser.token;
        // Without a token no request is sent: the loading view is hidden and the footer shows the
        // same notice as the toast.
        if ("".equals(token)) {
            Toast.makeText(this, "请先开启返利后操作~", Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.GONE);
            if (footerView != null) {
                footerView.setText("-  亲，请先开启返利后操作~  -");
            }
            // Stops the refresh spinner after one second in case a pull-to-refresh started this
            // call.
            order_swipe_refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityGone()) {
                        if (order_swipe_refresh.isRefreshing()) {
                            order_swipe_refresh.setRefreshing(false);
                        }
                    }
                }
            }, 1000);
        } else {
            // Unix time in seconds, sent both as a parameter and inside the signed map.
            String time = "" + System.currentTimeMillis() / 1000;
            Map<String, Object> tmap = new HashMap<>();
            tmap.put("time", time);
            tmap.put("utoken", token);
            tmap.put("page", page);
            tmap.put("size", pageSize);
            // The signature covers time, utoken, page and size, the same values that are passed to
            // request3 below.
            String sign = CommonUtils.getSign(tmap);
            requesting = true;
            final int gen = requestGen;
            ApiClient.getInstance().request3(new ResultSubscriber() {
                @Override public void onNext(Object value) {
                    parseResponse((String) value);
                }

                @Override public void onCompleted() {
                }

                // On a failed request, stops the spinner and shows the network error state with
                // the reload button.
                @Override public void onError(Throwable e) {
                    if (gen == requestGen) { requesting = false; }
                    if (!isActivityGone()) {
                        if (order_swipe_refresh.isRefreshing()) {
                            order_swipe_refresh.setRefreshing(false);
                        }
                        showNetworkError();
                    }
                }

                public void parseResponse(String response) {
                    // Responses that arrive after the activity is gone, after the last page was
                    // seen or from before a refresh are dropped.
                    if (gen == requestGen) { requesting = false; }
                    if (isActivityGone() || noMore || gen != requestGen) { return; }
                    MoneyLogs orders = new Gson().fromJson(response, MoneyLogs.class);
                    if (order_swipe_refresh.isRefreshing()) {
                        order_swipe_refresh.setRefreshing(false);
                    }
                    if (CommonUtils.isNotEmpty(orders)) {
                        loading.setVisibility(View.GONE);
                        // A code of 1 marks success; for any other code the server msg is shown,
                        // or a generic error toast if it is empty.
                        if (orders.code == 1) {
                            if (CommonUtils.isNotEmpty(orders.result) && orders.result.size() > 0) {
                                showLogs(orders);
                                // A page smaller than pageSize is the last one; for example, 7
                                // rows against a size of 20 sets noMore.
                                if (orders.result.size() < pageSize) {
                                    noMore = true;
                                    if (footerView != null) {
                                        footerView.setText("-  亲，没更多数据了~  -");
                                    }
                                }
                            } else {
                                noMore = true;
                                if (footerView != null) {
                                    // An empty page after earlier rows means the end of the list;
                                    // with no rows at all, the empty view replaces the list.
                                    if (adapter.logs.size() > 0) {
                                        footerView.setText("-  亲，到底了~  -");
                                    } else {
                                        footerView.setText("");
                                        showEmpty();
                                    }
                                }
                            }
                        } else if (CommonUtils.isNotEmpty(orders.msg)) {
                            Toast.makeText(MoneyLogsActivity.this, orders.msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MoneyLogsActivity.this, "服务器出错了,稍后试试~", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MoneyLogsActivity.this, "数据出错了,请稍后试试~", Toast.LENGTH_SHORT).show();
                    }
                }
            }, token, page, pageSize, time, sign);
            // Incremented before the response arrives, which is why the reload button steps page
            // back by one.
            page++;
        }
    }

    /**
     * 需要登录一下
     */
    private void showLoginDialog() {
        // The dialog is built once and reused on later calls.
        if (dialog == null) {
            CustomDialog.CustomDialogBuilder dialogBuilder = new CustomDialog.CustomDialogBuilder(this);
            dialogBuilder.setTitle("开启-登录提示");
            dialogBuilder.setMessage("请先登录后并开启返利后操作。");
            dialogBuilder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            dialogBuilder.setPositiveTextColor("#f74206");
            dialogBuilder.setPositiveBold(true);
            dialog = dialogBuilder.create();
        }
        // Not cancelable, so the exit button, which finishes the activity, is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the network error state: the loading container stays visible with the progress bar
     * hidden and the no-network icon and reload button shown.
     */
    private void showNetworkError() {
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

    /**
     * Shows the loading state: progress bar visible, empty and error views hidden; each view is
     * changed only if it differs.
     */
    private void showLoading() {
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

    /**
     * Shows the empty-data view in place of the loading container.
     */
    private void showEmpty() {
        if (no_datas.getVisibility() != View.VISIBLE) {
            no_datas.setVisibility(View.VISIBLE);
        }
        if (loading.getVisibility() != View.GONE) {
            loading.setVisibility(View.GONE);
        }
    }
}
