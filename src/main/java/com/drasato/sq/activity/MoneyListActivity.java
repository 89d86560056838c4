/*
 * Shows a paged list of money records for the current user, loaded from the server page by page.
 * onCreate either shows a login dialog or installs an empty adapter and requests page one.
 * loadNextPage signs and sends each request, and its subscriber parses the JSON reply and hands
 * non-empty pages to showList, which appends them above a footer text. Scrolling to the bottom,
 * pull-to-refresh and the reload button all lead back to loadNextPage. These paths share the page
 * counter, end flag, in-flight flag and request generation, while the three show methods switch
 * the overlay between loading, network-error and empty states.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.content.DialogInterface;
import android.os.Bundle;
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
import com.drasato.sq.adapter.MoneyListAdapter;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.MoneyList;
import com.drasato.sq.bean.User;
import com.drasato.sq.layout.SwipeRefreshExLayout;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoneyListActivity extends BaseActivity {

    @Bind(R.id.fanliorder_recyclerview)
    RecyclerView mRecycler;
    @Bind(R.id.order_swipe_refresh)
    SwipeRefreshExLayout order_swipe_refresh;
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
    @Bind(R.id.loading_tex)
    TextView load_text;
    @Bind(R.id.btn_reloading)
    TextView btn_reloading;

    /**
     * Created in showList. Its applyInfos list is the data that the scroll listener, resetPaging
     * and the response handler read.
     */
    private MoneyListAdapter adapter;

    /**
     * Page number of the next request, starting at 1. pageSize is both the size sent to the server
     * and the threshold that ends paging: a reply with fewer items is treated as the last page.
     */
    private int page = 1;
    private int pageSize = 10;



    /**
     * Set once a page comes back short or empty. While it is true, scroll loading stops and late
     * responses are dropped. Only resetPaging clears it.
     */
    private boolean reachedEnd = false;//标识是否到底了的
    /**
     * True from the moment a request is sent until its matching reply or error arrives. The scroll
     * listener checks it so that reaching the bottom does not start a second request while one is
     * in flight.
     */
    private boolean loadingMore = false;
    /**
     * Raised by resetPaging so that responses to requests sent before a refresh are dropped.
     */
    private int requestGen = 0;
    /**
     * Text row used as the adapter's footer to show paging status. It is created together with the
     * adapter in showList, so it stays null until the first showList call.
     */
    private TextView footerView;

    public  CustomDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_moneylist;
    }

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setHeaderPadding(this, findViewById(R.id.include_header));

        // 判断APP里Application 类中的user是否为空，即是为了判断是否登录
        if(CommonUtils.isEmpty(BaseApplication.currentUser)){
            // Builds a new user of the app's channel so the token check below has an object to
            // read.
            String userJsonStr = CommonUtils.getChannel(this);
            BaseApplication.currentUser = new User(userJsonStr);
        }

        //判断是否登陆了--
        String utoker =  CommonUtils.isEmpty(BaseApplication.currentUser.token) ? "": BaseApplication.currentUser.token;
        // The user counts as logged out only when both the token and the mobile are empty. With a
        // mobile but no token, the list is still set up, and loadNextPage then reports the missing
        // token.
        if ("".equals(utoker) && CommonUtils.isEmpty(BaseApplication.currentUser.getMobile())) {
            showLoginDialog();
        } else {
            // An empty result makes showList build the adapter, header, scroll listener and footer
            // before any data arrives, so later pages take its append branch.
            MoneyList demo = new MoneyList();
            demo.result = new ArrayList<>();
            showList(demo);
            loadNextPage();
        }


        /**重新加载按钮**/
        btn_reloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page was already advanced when the failed request was sent, so stepping back by
                // one resends that same page. For example, page 3 after a failed request for page
                // 2 becomes 2. The clamp keeps page at 1 or more.
                page -= 1;
                page = page > 0 ? page : 1;
                showLoading();
                loadNextPage();
            }
        });

        /**下拉刷新**/
        order_swipe_refresh.setProgressViewOffset(true, 0, 220);
        order_swipe_refresh.setOnRefreshListener(new SwipeRefreshExLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset and reload run after 500 ms, and only if the activity is still alive
                // at that moment.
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



        /**
         * 回退
         */
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isActivityGone()) {
                    finish();
                }
            }
        });
    }

    /**
     * 重置分页与列表数据，并显示加载中页面
     */
    public void resetPaging() {
        // Raising requestGen makes any in-flight subscriber ignore its reply, so clearing
        // loadingMore here cannot be overwritten by a stale response. The adapter list is cleared
        // in place, so the page-1 reply goes through showList's append branch rather than
        // rebuilding the adapter.
        page = 1;
        reachedEnd = false;
        requestGen++;
        loadingMore = false;
        if (CommonUtils.isNotEmpty(adapter) && CommonUtils.isNotEmpty(adapter.applyInfos)) {
            adapter.applyInfos.clear();
            adapter.notifyDataSetChanged();
        }
        if (footerView != null) {
            footerView.setText("...");
        }
        showLoading();
    }

    private void showList(MoneyList result) {
        //获取数据源成功后更新UI
        final ArrayList<MoneyList.ApplyInfo> datas = result.result;
        // Appending needs an existing adapter, an existing footer and a non-empty page. Otherwise
        // a new adapter is built from result and set on the RecyclerView, replacing any previous
        // one.
        if (adapter != null && footerView != null && datas.size() > 0) {
            //仅数据更新.
            adapter.removeFooterView(footerView);
            adapter.applyInfos.addAll(datas);
            footerView.setText("...");
            adapter.addFooterView(footerView);
        } else {
            // This branch runs on the first call from onCreate with an empty list, and on any
            // later call that misses one of the append conditions.
            adapter = new MoneyListAdapter(this, result);
            mRecycler.setAdapter(adapter);
            mRecycler.setLayoutManager(new LinearLayoutManager(this));
            adapter.addHeaderLayout(R.layout.moneylist_item_first);  //header
            // 在这里设置分页-滚动到底加载
            // 监听 RecyclerView.没有下滑了后就进行加载
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // 当TRUE的时候 表示还可以继续下滑 当FALSE的时候表示不能在下拉了－－到底了
                    if (!mRecycler.canScrollVertically(1) && adapter.applyInfos.size() > 0 && footerView != null && !reachedEnd && !loadingMore) {
                        //可以继续加载数据．
                        footerView.setText("正在加载..");
                        loadNextPage();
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
     * 分页加载列表数据，未开启返利时给出提示
     */
    public void loadNextPage() {
        // Only the token is checked here. Without one, no request is sent and page stays
        // unchanged. Any refresh spinner is stopped after one second if the activity is still
        // alive.
        String userToken = CommonUtils.isEmpty(BaseApplication.currentUser.token) ? "" : BaseApplication.currentUser.token;
        if ("".equals(userToken)) {
            Toast.makeText(this, "请先开启返利后操作~", Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.GONE);
            if (footerView != null) {
                footerView.setText("-  亲，请先开启返利后操作~  -");
            }
            order_swipe_refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityGone() && order_swipe_refresh.isRefreshing()) {
                        order_swipe_refresh.setRefreshing(false);
                    }
                }
            }, 1000);
        } else {
            // The time in seconds, the token, the page and the size go into the map from which
            // CommonUtils.getSign derives the signature. The same values are then passed to
            // request2 alongside that signature.
            String timestamp = System.currentTimeMillis() / 1000 + "";
            Map<String, Object> params = new HashMap<>();
            params.put("time", timestamp);
            params.put("utoken", userToken);
            params.put("page", page);
            params.put("size", pageSize);
            String sign = CommonUtils.getSign(params);
            // loadingMore is set before sending so the scroll listener does not fire another
            // request. gen captures the current generation, so a reset made before the reply
            // arrives can be detected.
            loadingMore = true;
            final int gen = requestGen;
            ApiClient.getInstance().request2(new ResultSubscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // A stale error is ignored entirely, leaving the state set by resetPaging
                    // untouched.
                    if (gen != requestGen) return;
                    loadingMore = false;
                    if (!isActivityGone()) {
                        if (order_swipe_refresh.isRefreshing()) {
                            order_swipe_refresh.setRefreshing(false);
                        }
                        showNetworkError();
                    }
                }

                @Override
                public void onNext(Object result) {
                    if (gen != requestGen) return;
                    loadingMore = false;
                    // The cast relies on request2 delivering the reply body as a String.
                    handleResponse((String) result);
                }

                public void handleResponse(String content) {
                    if (!isActivityGone() && !reachedEnd) {
                        Gson gson = new Gson();
                        MoneyList result = gson.fromJson(content, MoneyList.class);
                        if (order_swipe_refresh.isRefreshing()) {//刷新取消
                            order_swipe_refresh.setRefreshing(false);
                        }
                        if (CommonUtils.isNotEmpty(result)) {
                            // The loading overlay is hidden for any parsed reply, whatever its
                            // code.
                            loading.setVisibility(View.GONE);
                            // A code of 1 marks success. Other codes show the server's msg, or a
                            // generic message when msg is empty, and leave the paging flags
                            // unchanged.
                            if (result.code == 1) {
                                if (CommonUtils.isNotEmpty(result.result) && result.result.size() > 0) {
                                    showList(result);
                                    // Example with pageSize 10: a reply of 7 items is appended and
                                    // then ends paging. A reply of exactly 10 leaves paging open,
                                    // so the next scroll to the bottom requests another page.
                                    if (result.result.size() < pageSize) {//显示完毕
                                        reachedEnd = true;
                                        if (footerView != null) {
                                            footerView.setText("-  亲，没更多数据了~  -");
                                        }
                                    }
                                } else {//到底了
                                    reachedEnd = true;
                                    if (footerView != null) {
                                        // An empty page after earlier pages only marks the end. An
                                        // empty first page clears the footer text and shows the
                                        // empty state.
                                        if (adapter.applyInfos.size() > 0) {
                                            footerView.setText("-  亲，到底了~  -");
                                        } else {
                                            footerView.setText("");
                                            showEmpty();
                                        }
                                    }
                                }
                            } else if (CommonUtils.isNotEmpty(result.msg)) {
                                Toast.makeText(MoneyListActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MoneyListActivity.this, "服务器出错了,稍后试试~", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MoneyListActivity.this, "数据出错了,请稍后试试~", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }, userToken, page, pageSize, timestamp, sign);
            // The page is raised as soon as the request is sent, so the next request asks for
            // the following page.
            page++;
        }
    }


    /**
     * 提示登录对话框
     */
    private void showLoginDialog() {
        // The dialog is built only on the first call and kept in the field, so later calls just
        // show it again. Its single button dismisses it and finishes the activity.
        if (dialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setTitle("开启-登录提示");
            builder.setMessage("请先登录后并开启返利后操作。");
            builder.setPositiveButton("退出",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setPositiveTextColor("#f74206");
            builder.setPositiveBold(true);
            dialog = builder.create();
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示网络不给力页面
     */
    private void showNetworkError() {
        // Each setter runs only when the visibility differs. The network-error state keeps the
        // loading overlay visible but swaps the spinner for the no-network image and the reload
        // button.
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
     * 加载页面的显示
     */
    private void showLoading() {
        // Loading state: the overlay and spinner are shown, while the empty view, the no-network
        // image and the reload button are hidden.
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
     * 空页面的显示
     */
    private void showEmpty() {
        // The empty state hides the loading overlay and shows no_datas. The spinner, the
        // no-network image and the reload button are left as they were.
        if (no_datas.getVisibility() != View.VISIBLE) {
            no_datas.setVisibility(View.VISIBLE);
        }
        if (loading.getVisibility() != View.GONE) {
            loading.setVisibility(View.GONE);
        }
    }


}
