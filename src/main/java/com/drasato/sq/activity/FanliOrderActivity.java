/*
 * Screen that lists the current user's 返利 orders page by page in a RecyclerView, with a header
 * layout and a text footer. onCreate builds a user of the app's channel if none is in memory. It
 * then either shows a blocking login dialog, or builds an empty adapter and requests the first page through
 * loadNextPage. Every request sends the shared page counter and advances it, and
 * scroll-to-bottom, pull-to-refresh (after resetPaging) and the reload button all
 * go through that method. The response handler appends rows via showOrders and sets noMoreData to
 * stop paging, while three helpers switch the loading, no-data and network-error panels.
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
import com.drasato.sq.adapter.FanliOrderAdapter;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.OrderInfo;
import com.drasato.sq.bean.OrderList;
import com.drasato.sq.bean.User;
import com.drasato.sq.layout.SwipeRefreshExLayout;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 返利订单列表
 */
public class FanliOrderActivity extends BaseActivity {
	@Bind(R.id.fanliorder_recyclerview) RecyclerView mRecycler;
	@Bind(R.id.order_swipe_refresh) SwipeRefreshExLayout order_swipe_refresh;
	@Bind(R.id.head_back) LinearLayout head_back;
	@Bind(R.id.question_box) LinearLayout question_box;
	@Bind(R.id.loading) LinearLayout loading;
	@Bind(R.id.no_datas) LinearLayout no_datas;
	@Bind(R.id.bt_to_top) ImageButton toTop;
	@Bind(R.id.progressBar2) ProgressBar progressBar2;
	@Bind(R.id.no_net) ImageView no_net;
	@Bind(R.id.btn_reloading) TextView btn_reloading;
	@Bind(R.id.loading_tex) TextView load_text;

  private FanliOrderAdapter adapter;
	private TextView footerView;
	public CustomDialog loginDialog;
	/**
	 * 1-based page to request next; loadNextPage increments it right after sending, so while a
	 * request is pending it already points one past that page.
	 */
	private int page = 1;
	private int pageSize = 10;
	private int orderType = 1;
	/**
	 * Set when a page returns fewer than pageSize rows or none; until resetPaging clears it, it
	 * blocks scroll paging and makes handleResponse ignore any further responses.
	 */
	private boolean noMoreData = false;
	/**
	 * True while the latest request sent by loadNextPage has not yet answered; blocks scroll paging.
	 */
	private boolean requesting = false;
	/**
	 * Number of the latest request sent; only its response or error is applied.
	 */
	private int requestSeq = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fanliorder;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setHeaderPadding(FanliOrderActivity.this, findViewById(R.id.include_header));
		// Builds a new user of the app's channel when none is in memory, so the token reads below
		// and in loadNextPage have a non-null currentUser.
		if(CommonUtils.isNull(BaseApplication.currentUser)){
			String json = CommonUtils.getChannel(FanliOrderActivity.this);
			BaseApplication.currentUser = new User(json);
		}
		String token = CommonUtils.isNull(BaseApplication.currentUser.token) ? "" : BaseApplication.currentUser.token;

		// The dialog is shown only when both token and mobile are missing; a user with a mobile
		// but no token still gets the list, and loadNextPage then shows the 开启返利 toast.
		if("".equals(token) && CommonUtils.isNull(BaseApplication.currentUser.getMobile())){
			showLoginDialog();
		} else {
			// An empty OrderList makes showOrders build the adapter, header, footer and scroll
			// listener before the first request, so later non-empty responses take its append
			// path.
			OrderList orderList = new OrderList();
			orderList.result = new ArrayList<>();
			showOrders(orderList);
			loadNextPage();
		}

		btn_reloading.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// loadNextPage has already advanced page past the failed request, so stepping
				// back one (never below 1) asks for the same page again: page 1 sent, page becomes
				// 2, error, retry sends 1.
				page --;
				page = page > 0 ? page : 1;
				showLoading();
				loadNextPage();
			}
		});

		order_swipe_refresh.setProgressViewOffset(true,0,220);
		order_swipe_refresh.setOnRefreshListener(new SwipeRefreshExLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After 500 ms, and only if the activity is still alive, paging is reset and page
				// 1 is requested again.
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
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (!isActivityGone()) finish();
			}
		});
		question_box.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(FanliOrderActivity.this,BaseWebActivity.class);
				intent.putExtra("url","https://wap.shop.example/jiaocheng/cashbackdes");
				intent.putExtra("title","返利说明");
				startActivity(intent);
			}
		});
	}

	/**
	 * Resets paging to page 1, clears noMoreData and empties the shown rows, so a refresh replaces
	 * the list instead of appending duplicates.
	 */
	public void resetPaging() {
		page = 1;
		noMoreData = false;
		if (CommonUtils.isNotNull(adapter) && CommonUtils.isNotNull(adapter.orders)) {
			adapter.orders.clear();
			adapter.notifyDataSetChanged();
		}
		if (footerView != null) footerView.setText("...");
		showLoading();
	}

	private void showOrders(OrderList orderList) {
		ArrayList<OrderInfo> orders = orderList.result;
		// Appends only with an existing adapter and footer and a non-empty page; otherwise a new
		// adapter is built from orderList. The footer is removed and re-added so it stays below
		// the new rows.
		if (adapter != null && footerView != null && orders.size() > 0) {
			adapter.removeFooterView(footerView);
			adapter.orders.addAll(orders);
			// Only a response whose msg is "first" updates the t_count and all_count totals kept
			// on the adapter's orderList.
			if ("first".equals(orderList.msg)) {
				adapter.orderList.t_count = orderList.t_count;
				adapter.orderList.all_count = orderList.all_count;
			}
			footerView.setText("...");
			adapter.addFooterView(footerView);

		} else {
			adapter = new FanliOrderAdapter(FanliOrderActivity.this, orderList);
			mRecycler.setAdapter(adapter);
			mRecycler.setLayoutManager(new LinearLayoutManager(this));
			adapter.addHeaderLayout(R.layout.fanliorder_item_first);
			// Requests the next page when the list cannot scroll further down, already has rows,
			// the footer exists, paging has not ended and no request is pending.
			mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					if (!mRecycler.canScrollVertically(1) && adapter.orders.size() > 0 && footerView != null && !noMoreData && !requesting) {
						footerView.setText("正在加载..");
						loadNextPage();
					}
				}
			});
			footerView = new TextView(this);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			footerView.setLayoutParams(layoutParams);
			footerView.setPadding(0, 50, 0, 50);
			footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			footerView.setText("...");
			adapter.addFooterView(footerView);
		}

		adapter.notifyDataSetChanged();
	}

	public void setOrderType(int type) {
		orderType = type;
	}

	/**
	 * 按当前页码请求订单列表
	 */
	public void loadNextPage() {
		//判断是否登录
		String token = CommonUtils.isNull(BaseApplication.currentUser.token) ? "":BaseApplication.currentUser.token;
		if("".equals(token)){
			Toast.makeText(FanliOrderActivity.this,"请先开启返利后操作~",Toast.LENGTH_SHORT).show();
			loading.setVisibility(View.GONE);
			if (footerView != null) footerView.setText("-  亲，请先开启返利后操作~  -");
			order_swipe_refresh.postDelayed(new Runnable() {
				@Override public void run() {
					if (!isActivityGone())
						if (order_swipe_refresh.isRefreshing())
							order_swipe_refresh.setRefreshing(false);
				}
			}, 1000);
			return;
		}

		// Unix time in seconds; the same value goes into the signed params and into the request
		// call, so both must stay in step.
		String time = ""+System.currentTimeMillis()/1000;
		Map<String,Object> params = new HashMap<>();
		params.put("time", time);
		params.put("utoken", token);
		params.put("page", page);
		params.put("size", pageSize);
		params.put("type", orderType);
		// The sign covers time, utoken, page, size and type; the values passed to request below
		// must equal those put into params.
		String sign = CommonUtils.getSign(params);
		final int gen = ++requestSeq;
		requesting = true;
		ApiClient.getInstance().request(new ResultSubscriber(){
			@Override public void onNext(Object o) {if (gen == requestSeq) {requesting = false; handleResponse((String)o);}}
			@Override public void onCompleted() {}
			@Override public void onError(Throwable e) {
				if (gen != requestSeq) return;
				requesting = false;
				if (!isActivityGone()) {
					if (order_swipe_refresh.isRefreshing()) order_swipe_refresh.setRefreshing(false);
					showNetworkError();
				}
			}

			// A response is dropped entirely once the activity is gone or noMoreData is set.
			public void handleResponse(String s) { if (!isActivityGone() && !noMoreData) {
				OrderList orderList = new Gson().fromJson(s,OrderList.class);
				if (order_swipe_refresh.isRefreshing()) order_swipe_refresh.setRefreshing(false);
				if (CommonUtils.isNotNull(orderList)) {
					loading.setVisibility(View.GONE);
					if (orderList.code ==  1) {
						if (CommonUtils.isNotNull(orderList.result) && orderList.result.size() > 0) {
							showOrders(orderList);
							// A short page, e.g. 7 rows with pageSize 10, is still shown and then
							// marks the end of the list.
							if (orderList.result.size() < pageSize) {
								noMoreData = true;
								if (footerView != null) footerView.setText("-  亲，没更多数据了~  -");
							}
						} else {
							noMoreData = true;
							if (footerView != null){
								// An empty page after earlier rows means the end was reached; with
								// no rows at all, the no-data panel replaces the loading panel.
								if (adapter.orders.size() > 0) {
									footerView.setText("-  亲，到底了~  -");
								}else {
									footerView.setText("");
									showNoData();
								}
							}
						}

					} else {
						if (CommonUtils.isNotNull(orderList.msg)) {
							Toast.makeText(FanliOrderActivity.this, orderList.msg, Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(FanliOrderActivity.this, "服务器出错了,稍后试试~", Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					Toast.makeText(FanliOrderActivity.this, "数据出错了,请稍后试试~", Toast.LENGTH_SHORT).show();
				}
			}}
		}, token, page, pageSize, orderType, time, sign);
		// Advances as soon as the request is issued, before any response arrives.
		page ++;
	}

	/**
	 * Shows a non-cancelable dialog whose only button dismisses it and closes the screen; the
	 * dialog is built once and reused on later calls.
	 */
	private void showLoginDialog(){
		if (loginDialog == null) {
			CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
			builder.setTitle("开启-登录提示");
			builder.setMessage("请先登录后并开启返利后操作。");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setPositiveTextColor("#f74206");
			builder.setPositiveBold(true);
			loginDialog = builder.create();
		}
		loginDialog.setCancelable(false);
		loginDialog.show();
	}

	//加载动画显示控制
	private void showNetworkError() {
		// Network-error state: the loading panel stays visible, but its spinner is hidden and the
		// error image and reload button are shown; each visibility is changed only when it
		// differs.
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
	 * Loading state: the spinner is shown and the error image and reload button are hidden, the
	 * reverse of showNetworkError.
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

	private void showNoData() {
		if (no_datas.getVisibility() != View.VISIBLE) {
			no_datas.setVisibility(View.VISIBLE);
		}
		if (loading.getVisibility() != View.GONE) {
			loading.setVisibility(View.GONE);
		}
	}
}
