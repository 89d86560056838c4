/*
 * Shows the signed-in user's fans as a paged list. onCreate restores the current user, then either
 * shows a blocking login dialog or builds an empty list and fetches page one. loadNextPage
 * sends a signed request for the page held in page and advances it, and the reply feeds
 * showResult, which appends rows and keeps a text footer last. Pull-to-refresh resets paging
 * through resetPaging, and scrolling to the bottom fetches the next page until noMoreData is set.
 * showLoading, showNetworkError and showEmpty switch between the loading, network-error and
 * empty panels.
 */
package com.drasato.sq.activity;

import rx.Subscriber;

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
import com.drasato.sq.adapter.MyfansAdapter;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.Myfans;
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
 * 我的粉丝明细
 */
public class MyfansActivity extends BaseActivity {
    /**
     * Created lazily by showLoginDialog and reused on later calls.
     */
    public CustomDialog dialog;
    @Bind(R.id.order_swipe_refresh)
    SwipeRefreshExLayout order_swipe_refresh;
    @Bind(R.id.fanliorder_recyclerview)
    RecyclerView mRecycler;
    @Bind(R.id.head_back)
    LinearLayout head_back;
    @Bind(R.id.loading)
    LinearLayout loading;
    @Bind(R.id.no_datas)
    LinearLayout no_datas;
    @Bind(R.id.bt_to_top)
    ImageButton toTop;
    @Bind(R.id.progressBar2)
    ProgressBar progressBar2;
    @Bind(R.id.no_net)
    ImageView no_net;
    @Bind(R.id.btn_reloading)    //重新加载
            TextView btn_reloading;
    @Bind(R.id.loading_tex)
    TextView load_text;
    private MyfansAdapter adapter;
    /**
     * Next 1-based page to request; loadNextPage increments it as soon as a request is sent, so
     * while a request is in flight it already points one past that page.
     */
    private int page = 1;
    /**
     * Rows asked for per page; a reply shorter than this marks the last page.
     */
    private int pageSize = 10;
    /**
     * Set once a short or empty page arrives; it blocks scroll-triggered loads and makes onNext
     * ignore replies until resetPaging clears it.
     */
    private boolean noMoreData = false;
    /**
     * True while a page request is awaiting its reply; scroll-triggered loads wait until it clears.
     */
    private boolean isLoadingPage = false;
    /**
     * Raised by resetPaging so that replies to requests sent before a refresh are dropped.
     */
    private int requestGen = 0;
    /**
     * Created by the first showResult that builds the adapter and null until then, so every use
     * checks for null.
     */
    private TextView footerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myfans;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setHeaderPadding(this, findViewById(R.id.include_header));
        //无用户信息,新建一个当前渠道的用户
        if (CommonUtils.isEmpty(BaseApplication.currentUser)) {
            String userJson = CommonUtils.getChannel(MyfansActivity.this);
            // Builds a new user of the app's channel so the token checks below have an object to
            // read.
            BaseApplication.currentUser = new User(userJson);
        }
        //无登陆or授权
        String utoken = CommonUtils.isEmpty(BaseApplication.currentUser.token) ?
                "" : BaseApplication.currentUser.token;
        // A user with neither token nor mobile gets only the blocking dialog and no request; one
        // with a mobile but no token falls to the else branch, where loadNextPage shows its
        // prompt instead.
        if ("".equals(utoken) && CommonUtils.isEmpty(BaseApplication.currentUser.getMobile())) {
            showLoginDialog();
        } else {
            //先显示空框架
            Myfans myfans = new Myfans();
            // An empty result list sends showResult down its building branch, so the adapter,
            // header and footer exist before the first reply arrives.
            myfans.result = new ArrayList<>();
            showResult(myfans);
            loadNextPage();
        }
        btn_reloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failed request already advanced page, so step back one to retry the same
                // page, never below 1; for example, if page 3 fails page is left at 4, and this
                // makes it 3 again.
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
                // The runnable runs half a second later and may find the activity finished, hence
                // the check inside it.
                order_swipe_refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) return;
                        // Resets paging and clears the rows so the request below fetches page one.
                        resetPaging();
                        showLoading();
                        loadNextPage();
                    }
                }, 500);
            }
        });
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isActivityGone()) finish();
            }
        });

    }

    public void resetPaging() {
        // A fresh start: the next request is page 1, and the end-of-list flag is cleared so scroll
        // loading and the footer text work again.
        page = 1;
        noMoreData = false;//应对下拉刷新时footerview进行修改
        requestGen++;
        isLoadingPage = false;
        // Clearing the adapter's own list keeps later pages from being appended after stale rows.
        if (CommonUtils.isNotEmpty(adapter) && CommonUtils.isNotEmpty(adapter.users)) {
            adapter.users.clear();
            adapter.notifyDataSetChanged();
        }
        if (footerView != null) {
            footerView.setText("...");
        }
        showLoading();
    }

    private void showResult(Myfans myfans) {
        ArrayList<User> itemList = myfans.result;
        // Appending path, taken only once the adapter and footer exist and the page has rows. The
        // footer is removed and re-added so it stays after the new rows, and a reply whose msg is
        // "first" also copies t_count and all_count into the adapter's data.
        if (adapter != null && footerView != null && itemList.size() > 0) {
            adapter.removeFooterView(footerView);
            adapter.users.addAll(itemList);
            if ("first".equals(myfans.msg)) {
                adapter.data.t_count = myfans.t_count;
                adapter.data.all_count = myfans.all_count;
            }
            footerView.setText("...");
            adapter.addFooterView(footerView);
        } else {
            // Any other call, including the first one with an empty list, builds a new adapter
            // from myfans and adds the myfans_item_first header, a scroll listener and a new
            // footer.
            adapter = new MyfansAdapter(this, myfans);
            mRecycler.setAdapter(adapter);
            mRecycler.setLayoutManager(new LinearLayoutManager(this));
            adapter.addHeaderLayout(R.layout.myfans_item_first);
            //add scroll Listener for recyclerview
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // canScrollVertically(1) returns false when the list is at its bottom; if rows
                    // are shown and more pages may exist, the next page is fetched.
                    if (!mRecycler.canScrollVertically(1) && adapter.users.size() > 0
                            && footerView != null && !noMoreData && !isLoadingPage) {
                        footerView.setText("正在加载..");
                        loadNextPage();
                    }
                }
            });
            footerView = new TextView(this);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            footerView.setPadding(0, 50, 0, 50);
            footerView.setGravity(Gravity.CENTER);
            footerView.setText("...");
            adapter.addFooterView(footerView);
        }
        adapter.notifyDataSetChanged();
    }

    public void loadNextPage() {
        String utoken = CommonUtils.isEmpty(BaseApplication.currentUser.token) ?
                "" : BaseApplication.currentUser.token;
        // Without a token no request is made and page is not advanced; a toast and the footer text
        // prompt the user, and the refresh spinner is stopped one second later.
        if ("".equals(utoken)) {
            Toast.makeText(this, "请先开启返利后操作~", Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.GONE);
            if(footerView!=null){
                footerView.setText("-  亲，请先开启返利后操作~  -");
            }
            order_swipe_refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActivityGone()) return;
                    if (order_swipe_refresh.isRefreshing()) {
                        order_swipe_refresh.setRefreshing(false);
                    }
                }
            }, 1000);
        } else {
            // Epoch seconds as a string. The same time, utoken, page and size go into both the map
            // passed to getSign and the request itself, so the two must stay in step.
            String time = System.currentTimeMillis() / 1000 + "";
            String sign;
            Map<String, Object> map = new HashMap<>();
            map.put("time", time);
            map.put("utoken", utoken);
            map.put("page", page);
            map.put("size", pageSize);
            sign = CommonUtils.getSign(map);
            final int gen = requestGen;
            ApiClient.getInstance().request(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (gen != requestGen) return;
                    isLoadingPage = false;
                    // A failed request leaves page already advanced; the reload button shown by
                    // showNetworkError steps it back.
                    if (isActivityGone()) return;
                    if (order_swipe_refresh.isRefreshing()) {
                        order_swipe_refresh.setRefreshing(false);
                    }
                    showNetworkError();
                }

                @Override
                public void onNext(Object o) {
                    if (gen != requestGen) return;
                    isLoadingPage = false;
                    String response = (String) o;
                    if (isActivityGone()) return;
                    // Once the end is reached, late replies are dropped so rows are not appended
                    // again; resetPaging clears the flag.
                    if (noMoreData) return;
                    Myfans myfans = new Gson().fromJson(response, Myfans.class);
                    if (order_swipe_refresh.isRefreshing()) {
                        order_swipe_refresh.setRefreshing(false);
                    }
                    if (CommonUtils.isNotEmpty(myfans)) {
                        loading.setVisibility(View.GONE);
                        //成功获取
                        if (myfans.code == 1) {
                            if (CommonUtils.isNotEmpty(myfans.result) && myfans.result.size() > 0) {
                                showResult(myfans);
                                // Fewer rows than requested means this was the last page, for
                                // example 7 rows when the size is 10.
                                if (myfans.result.size() < pageSize) {
                                    noMoreData = true;
                                    if (footerView != null) {
                                        footerView.setText("-  亲，没更多数据了~  -");
                                    }
                                }
                            } else {
                                noMoreData = true;
                                if (footerView != null) {
                                    // An empty page after earlier rows just ends the list, while
                                    // an empty first page clears the footer and shows the empty
                                    // panel.
                                    if (adapter.users.size() > 0) {
                                        footerView.setText("-  亲，到底了~  -");
                                    } else {
                                        footerView.setText("");
                                        showEmpty();
                                    }
                                }
                            }
                        } else {
                            // A code other than 1 shows the server's msg, or a generic message
                            // when msg is empty.
                            if (CommonUtils.isNotEmpty(myfans.msg)) {
                                Toast.makeText(MyfansActivity.this, myfans.msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyfansActivity.this, "服务器出错了,稍后试试~",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(MyfansActivity.this, "数据出错了,请稍后试试~", Toast.LENGTH_SHORT).show();
                    }
                }
            }, utoken, page, pageSize, time, sign);
            // Advanced right after sending and before any reply, so the next request asks for the
            // following page.
            page++;
            isLoadingPage = true;
        }

    }

    //创建登陆确认dialog
    private void showLoginDialog() {
        // The dialog is built only once; later calls just show it again.
        if (dialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setTitle("开启-登录提示");
            builder.setMessage("请先登录后并开启返利后操作。");
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveTextColor("#f74206");
            builder.setPositiveBold(true);
            dialog = builder.create();
        }
        // It cannot be cancelled, so the exit button, which also finishes the activity, is the
        // only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showNetworkError() {
        // Network-error panel: the loading container stays visible but swaps its progress bar for
        // the no-network image and the reload button.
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
        // Loading panel, the reverse of showNetworkError: the progress bar is shown and the
        // error image and reload button are hidden; each view is changed only when its visibility
        // differs.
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
        // Empty panel: the no-data view replaces the whole loading container.
        if (no_datas.getVisibility() != View.VISIBLE) {
            no_datas.setVisibility(View.VISIBLE);
        }
        if (loading.getVisibility() != View.GONE) {
            loading.setVisibility(View.GONE);
        }
    }
}
