/*
 * Shows a grid of search results for a keyword and category, loading items page by page from
 * ApiClient and moving to a fallback source once the primary one runs short. onCreate reads the
 * search terms from the "ex" bundle, wires up the grid, sort tabs and buttons, and makes the first
 * request. After that, scroll position, pull gestures, the sort tabs and the reload button drive
 * every load. The items list is shared with the adapter, so each handler appends to it or clears
 * it and then calls notifyDataSetChanged. The counters page, fallbackPage and lastScrollPos are
 * reset together by resetPaging, which runs before loadNextPage whenever results must
 * start again from page 1.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;
import com.handmark.pulltorefresh.library.sys.HeaderGridView;
import com.drasato.sq.R;
import com.drasato.sq.adapter.ItemAdapter;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.bean.Item;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.youth.banner.WeakHandler;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements View.OnClickListener only for the five sort tabs; every other clickable view gets its
 * own anonymous listener.
 */
public class SearchExActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.search_back)
    View search_back;

    @Bind(R.id.search_title)
    TextView search_title;

    @Bind(R.id.sou_index)
    View sou_index;

    @Bind(R.id.pull_refresh_grid)
    PullToRefreshGridViewEx pullRefreshGrid;

    @Bind(R.id.sou_click)
    View sou_click;   //点击后转到搜索页面

    @Bind(R.id.bt_to_top)
    ImageButton toTop;   //回到顶部

    @Bind(R.id.loading)
    LinearLayout prgBarLayout;   //加载/网络错误布局

    @Bind(R.id.progressBar2)
    ProgressBar progressBar2;

    @Bind(R.id.no_net)
    ImageView no_net;

    @Bind(R.id.btn_reloading)
    TextView btn_reloading;

    @Bind(R.id.loading_tex)
    TextView load_text; //提示语加载中

    @Bind(R.id.no_datas)
    LinearLayout no_datas;

    @Bind(R.id.tv_moren)
    TextView tv_moren;

    @Bind(R.id.tv_zhekou)
    TextView tv_zhekou;

    @Bind(R.id.tv_xiaoliang)
    TextView tv_xiaoliang;

    @Bind(R.id.tv_zuixin)
    TextView tv_zuixin;

    @Bind(R.id.tv_jiage)
    TextView tv_jiage;

    private Map<String, String> paramMap;

    private HeaderGridView listView = null;

    private AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");

    /**
     * Used only for the one-second delayed callback in the pull-up handler.
     */
    private WeakHandler handler = new WeakHandler();

    private Gson gson = new Gson();

    /**
     * Sent with every fallback request, together with keywords and fallbackPage; nothing here ever
     * changes it.
     */
    private String channel = "sq";

    /**
     * Page number of the primary source. It is raised before each request, so the first request
     * asks for page 1; zero means no primary page has been requested since the last reset.
     */
    private int page = 0;

    /**
     * Page number of the fallback source. While it is above zero, loads triggered by scrolling go
     * to the fallback source instead of the primary one.
     */
    private int fallbackPage = 0;

    /**
     * A primary response with fewer results than this is taken as the last primary page; for
     * example, 30 results starts the fallback source.
     */
    private int pageSize = 41;

    /**
     * Kept empty when the bundle has no keywords, and an empty value makes the title show the
     * fixed default text instead.
     */
    private String keywords = "";

    private String category = "all";

    /**
     * Item count at which the last scroll-triggered load fired. It stops the same count from
     * sending another request while the user keeps scrolling near the end.
     */
    private int lastScrollPos = 0;

    /**
     * Raised by resetPaging and the pull-down refresh; responses to requests made before the
     * last raise are ignored.
     */
    private int requestGen = 0;

    /**
     * The one list behind the adapter, handed over through setItems in onCreate, so clearing or
     * appending here changes the grid once notifyDataSetChanged is called.
     */
    private ArrayList<itemBody> items = new ArrayList<>();

    /**
     * Built with a throwaway empty list; onCreate replaces it with items before the adapter is
     * attached.
     */
    private ItemAdapter adapter = new ItemAdapter(new ArrayList<itemBody>(), this);


    /**
     * null means the default order; otherwise onClick sets one of sale, hot, new or price, and the
     * value is passed as is to the primary request.
     */
    private String sortOrder ;  //排序标识

    //回到顶部相关
    private boolean showingToTop = false;  //默认不现实回到顶部按钮
    /**
     * The back-to-top button shows when the first visible position is at or past this value: item
     * 6 first shows it, item 5 first hides it.
     */
    private int toTopThreshold = 6;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_searchex;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The cast requires the grid's refreshable view to be a HeaderGridView, otherwise onCreate
        // throws here.
        listView = (HeaderGridView) pullRefreshGrid.getRefreshableView();

        //添加一个高度为0的头部视图
        View view = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = 0;
        view.setLayoutParams(params);
        // A zero-height View is passed to listView.a before the adapter is set.
        listView.addHeaderView(view);

        // The launching Intent must carry a bundle under "ex"; without it bundle is null and the
        // next line throws. Missing keywords or cate keys keep the field defaults.
        Bundle bundle = getIntent().getBundleExtra("ex");
        keywords = ((bundle.getString("keywords") == null) ? keywords : bundle.getString("keywords"));

        search_title.setText("".equals(keywords) ? "省钱" : keywords );


        category = ((bundle.getString("cate") == null) ? category : bundle.getString("cate"));

        adapter.setItems(items);
        listView.setAdapter(adapter);
        // resetPaging shows the loading layout and zeroes the counters, then
        // loadNextPage requests primary page 1.
        resetPaging();
        loadNextPage();

        // 点击跳转item详情页
        pullRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id, not the raw position, is used as the index into items.
                // Only a non-negative id opens the detail screen, with the item passed as a
                // Parcelable under "item".
                long itemId = parent.getAdapter().getItemId(position);

               if (itemId >= 0) {
                   Intent intent = new Intent(SearchExActivity.this, DetailExActivity.class);
                   intent.putExtra("item", (Parcelable) items.get((int) itemId));
                   startActivity(intent);
               }
            }
        });

        

        // 滚动加载下一页
        pullRefreshGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // isDestroyed exists only from API 17, so older devices check isFinishing alone.
                if (Build.VERSION.SDK_INT >= 17) {
                    // Pull gestures are disabled while the grid flings and set back to both
                    // directions for any other scroll state; the mode is set only when it differs.
                    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
                        if(SearchExActivity.this==null||SearchExActivity.this.isFinishing()||SearchExActivity.this.isDestroyed()) return;
                        if(pullRefreshGrid==null)return;
                        if(pullRefreshGrid.getMode()!= PullToRefreshBase.Mode.DISABLED){
                            pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }else {
                        if(SearchExActivity.this==null||SearchExActivity.this.isFinishing()||SearchExActivity.this.isDestroyed()) return;
                        if(pullRefreshGrid==null)return;
                        if(pullRefreshGrid.getMode()!= PullToRefreshBase.Mode.BOTH){
                            pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                }else {
                    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
                        if(SearchExActivity.this==null||SearchExActivity.this.isFinishing()) return;
                        if(pullRefreshGrid==null)return;
                        if(pullRefreshGrid.getMode()!= PullToRefreshBase.Mode.DISABLED){
                            pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }else {
                        if(SearchExActivity.this==null||SearchExActivity.this.isFinishing()) return;
                        if(pullRefreshGrid==null)return;
                        if(pullRefreshGrid.getMode()!= PullToRefreshBase.Mode.BOTH){
                            pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more once the first visible item is within the last ten. With 41 items and
                // item 32 first visible, 41 - 10 = 31 < 32, so a load fires; lists of under ten
                // items never trigger this.
                if (totalItemCount >= 10) {
                    if (totalItemCount - 10 < firstVisibleItem) {
                        // After a load fires at 41 items, the next one waits until the count
                        // changes. Once a source returns nothing, further scrolling sends no more
                        // requests.
                        if (lastScrollPos != totalItemCount) {
                            lastScrollPos = totalItemCount;

                            // Once the fallback source has started, later pages come from it;
                            // otherwise the next primary page is requested.
                            if(fallbackPage > 0){
                                loadFallbackPage();
                            }else{
                                loadNextPage();
                            }
                        }
                    }
                }


                // The showingToTop flag means visibility is changed only when the threshold is
                // crossed, not on every scroll event.
                if(firstVisibleItem >= toTopThreshold && !showingToTop){  //显示回到顶部
                    showingToTop = true;
                    toTop.setVisibility(View.VISIBLE);
                }
                if(firstVisibleItem < toTopThreshold && showingToTop){   //隐藏回到顶部
                    showingToTop = false;
                    toTop.setVisibility(View.GONE);
                }

            }
        });
        

        // 下拉刷新
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // With items present, the list and counters are reset inline and page 1 is
                // requested, and the loading layout stays hidden. The empty case goes through
                // resetPaging, which shows it.
                if (items.size() > 0) {
                    //已有数据时清空后从第一页重新加载
                    items.clear();
                    adapter.notifyDataSetChanged();
                    page = 0;
                    lastScrollPos = 0;
                    fallbackPage = 0;
                    requestGen++;

                    loadNextPage();

                } else {
                    resetPaging();
                    loadNextPage();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // After one second this calls f on the grid, skipped if the activity is already
                // destroyed; no data request is made here.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 17) {
                            if(SearchExActivity.this==null||SearchExActivity.this.isDestroyed()) return;
                            if(pullRefreshGrid==null) return;
                            pullRefreshGrid.onRefreshComplete();
                        }else {
                            if(SearchExActivity.this==null) return;
                            if(pullRefreshGrid==null) return;
                            pullRefreshGrid.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });



        sou_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SearchActivity with no extras; this screen is not finished, so it stays on
                // the back stack.
                Intent intent = new Intent(SearchExActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });


        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_moren.setOnClickListener(this);
        tv_zhekou.setOnClickListener(this);
        tv_xiaoliang.setOnClickListener(this);
        tv_zuixin.setOnClickListener(this);
        tv_jiage.setOnClickListener(this);

        // 返回到顶部
        toTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than 50 items the grid jumps straight to the top; with 50 or fewer the
                // scroll is animated.
                if(items.size()>50) {
                    listView.setSelection(0);
                }
                else{
                    listView.smoothScrollToPosition(0);
                }
            }
        });


        //刷新按钮
        btn_reloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the list and counters and asks for primary page 1 again, the same
                // sequence as the first load.
                resetPaging();
                loadNextPage();

            }
        });
    }



    private void openItemUrl(long itemId) {
        String itemUrls = items.get((int) itemId).getPc_click_url();

        String tid = items.get((int) itemId).getTid();
        if (itemUrls == null || "".equals(itemUrls.trim()) || tid == null || "".equals(tid)) {
            Toast.makeText(this, "亲,网络瘫痪了(错误代码:SEA265)", Toast.LENGTH_SHORT).show();return;
        }
        int hasCoupon = 0, type = 0; // 0 udef, 1 available
        if (itemUrls.startsWith("http") || itemUrls.startsWith("//")) {
            hasCoupon = 1;
            type = 1;
        } else if (itemUrls.startsWith("couponurl=") || itemUrls.startsWith("couponid=")) {
            hasCoupon = 1;
            type = 0;
        }

        if (hasCoupon != 0) {
            String couponId = "";
            if (type == 0) {
                if (itemUrls.startsWith("couponurl=")) {
                    Map<String, String> params = CommonUtils.parseUrlParams(itemUrls.substring(10).trim());
                    if (params.containsKey("activityId")) {
                        couponId = params.get("activityId");
                        openCoupon(tid, couponId);
                    } else if (params.containsKey("activity_id")) {
                        couponId = params.get("activity_id");
                        openCoupon(tid, couponId);
                    } else {
                        openCoupon(tid, couponId);
                    }
                } else if (itemUrls.startsWith("couponid=")) {
                    couponId = itemUrls.substring(9);
                    openCoupon(tid, couponId);
                }
            } else {
                if (itemUrls.startsWith("//")) {
                    itemUrls = "https:" + itemUrls;
                }

                if (itemUrls.endsWith("?activity_fg") || itemUrls.endsWith("&activity_fg")) {
                    if (itemUrls.endsWith("?activity_fg")) {
                        itemUrls = itemUrls.replace("?activity_fg", "");
                    } else if (itemUrls.endsWith("&activity_fg")) {
                        itemUrls = itemUrls.replace("&activity_fg", "");
                    }

                    Map<String, String> params = CommonUtils.parseUrlParams(itemUrls.trim());
                    if (params.containsKey("activityId")) {
                        couponId = params.get("activityId");
                        openCoupon(tid, couponId);
                    } else if (params.containsKey("activity_id")) {
                        couponId = params.get("activity_id");
                        openCoupon(tid, couponId);
                    } else {
                        openCoupon(tid, couponId);
                    }
                }
                // resort to normal link handling
                else {
                    openLink(itemUrls);
                }
            }
        }
    }


    /**
     * Switches the loading layout into its network-error form: container and reload button
     * visible, spinner hidden, error text set. Each visibility is set only when it differs.
     */
    private void showNetworkError() {
        if (prgBarLayout.getVisibility() != View.VISIBLE)
            prgBarLayout.setVisibility(View.VISIBLE);

        if (progressBar2.getVisibility() != View.GONE)
            progressBar2.setVisibility(View.GONE);

        if (no_net.getVisibility() != View.VISIBLE) no_net.setVisibility(View.VISIBLE);
        if (btn_reloading.getVisibility() != View.VISIBLE) btn_reloading.setVisibility(View.VISIBLE);
        load_text.setText("网络不给力");
    }

    /**
     * Puts the same layout into its loading form, the reverse of showNetworkError: spinner visible,
     * error image and reload button hidden.
     */
    private void showLoading() {
        if (prgBarLayout.getVisibility() != View.VISIBLE)
            prgBarLayout.setVisibility(View.VISIBLE);

        if (progressBar2.getVisibility() != View.VISIBLE)
            progressBar2.setVisibility(View.VISIBLE);

        if (no_net.getVisibility() != View.GONE) no_net.setVisibility(View.GONE);
        if (btn_reloading.getVisibility() != View.GONE) btn_reloading.setVisibility(View.GONE);
        load_text.setText("玩命加载中...");
    }


    /**
     * 显示加载中并清空列表数据和页码
     */
    private void resetPaging() {
        showLoading();

        if (no_datas.getVisibility() != View.GONE)no_datas.setVisibility(View.GONE);
        // The shared list is cleared and the adapter notified at once, so the grid empties before
        // any new response arrives.
        this.items.clear();
        adapter.notifyDataSetChanged();
        // All three counters go back to zero together, so the next loadNextPage call
        // asks for primary page 1 and loads triggered by scrolling start fresh.
        page = 0;
        fallbackPage = 0;
        lastScrollPos = 0;
        requestGen++;


        if (sou_index.getVisibility() != View.VISIBLE) sou_index.setVisibility(View.VISIBLE);

    }

    // 加载下一页商品
    private void loadNextPage() {
        // page is raised before the request, so it names the page being fetched; from 0, this asks
        // for page 1.
        ++page;
        final int gen = requestGen;

        ApiClient.getInstance().request(new ResultSubscriber() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                // Callbacks arrive after the request finishes, so each one returns early when
                // isActivityGone() is true, before it touches any view.
                if(isActivityGone() || gen != requestGen) return;
                // A failed first page resets page to 0 so that a retry asks for page 1 again. A
                // failure on a later page steps page back and clears lastScrollPos, so the next
                // scroll asks for it again.
                if(page == 1){//第一次加载异常
                    // The error layout replaces the loading layout only while the loading layout
                    // is still showing; if results were already visible, a toast is shown instead.
                    if (prgBarLayout.getVisibility() == View.VISIBLE) {
                        showNetworkError();
                    } else {  //加载布局不可见时提示用户重新刷新
                        Toast.makeText(SearchExActivity.this, "网络不给力哦..请重新刷新!", Toast.LENGTH_SHORT).show();
                    }
                    page = 0;
                    //停止刷新动画
                    pullRefreshGrid.onRefreshComplete();
                }else{
                    page--;
                    lastScrollPos = 0;
                    Toast.makeText(SearchExActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onNext(Object o) {
                this.handleResult((String) o);
            }

            public void handleResult(String json){
                if(isActivityGone() || gen != requestGen) return;

                // The response is parsed as an Item, and its result list is used directly.
                ArrayList<itemBody> results = gson.fromJson(json, Item.class).getResult();

                if (results.size() > 0) {
                    if (prgBarLayout.getVisibility() != View.GONE) prgBarLayout.setVisibility(View.GONE);
                    if (no_datas.getVisibility() != View.GONE)no_datas.setVisibility(View.GONE);

                    items.addAll(results);
                    adapter.notifyDataSetChanged();

                    // A short page, such as 30 of 41, means the primary source is exhausted, so
                    // the fallback source starts at once; an empty page does the same.
                    if (results.size() < pageSize) {
                        loadFallbackPage();

                    }
                } else {
                    loadFallbackPage(); //没有更多数据了

                }

                // onRefreshComplete is called on the grid after every successful primary response,
                // whatever its size.
                pullRefreshGrid.onRefreshComplete();  //停止刷新动画
            }
        }, page, sortOrder, keywords, category);
    }





    private void loadFallbackPage() {

        // Raising this from 0 also moves loads triggered by scrolling to this source, because
        // onScroll checks fallbackPage > 0.
        ++fallbackPage;
        final int gen = requestGen;

        ApiClient.getInstance().request2(new ResultSubscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if(isActivityGone() || gen != requestGen) return;
                fallbackPage--;
                lastScrollPos = 0;
                // Branches on the grid's isRefreshing(): when it is true, onRefreshComplete is
                // also called and the toast asks the user to refresh.
                if (pullRefreshGrid.isRefreshing()) {
                    pullRefreshGrid.onRefreshComplete();
                    Toast.makeText(SearchExActivity.this, "网络不好哦，请重新刷新..", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SearchExActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onNext(Object o) {
                this.handleResult((String) o);
            }

            public void handleResult(String json) {
                if(isActivityGone() || gen != requestGen) return;
                ArrayList<itemBody> results = gson.fromJson(json, Item.class).getResult();

                if (results.size() > 0) {
                    if (prgBarLayout.getVisibility() != View.GONE) prgBarLayout.setVisibility(View.GONE);
                    if (no_datas.getVisibility() != View.GONE)no_datas.setVisibility(View.GONE);

                    // Fallback results are appended after the primary ones already in items.
                    items.addAll(results);
                    adapter.notifyDataSetChanged();

                } else {
                    // An empty fallback page shows the no-data layout only when nothing at all has
                    // been loaded; otherwise the list stays as it is.
                    if(items.size()<1){
                        if (prgBarLayout.getVisibility() != View.GONE)prgBarLayout.setVisibility(View.GONE);
                        if (no_datas.getVisibility() != View.VISIBLE)no_datas.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, fallbackPage, keywords, channel);
    }



    private void loadOtherPage() {
        ++fallbackPage;

        ApiClient.getInstance().request3(new ResultSubscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if(isActivityGone()) return;
                Toast.makeText(SearchExActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object o) {
                this.handleResult((String) o);
            }

            public void handleResult(String json) {
                if(isActivityGone()) return;
                ArrayList<itemBody> results = gson.fromJson(json, Item.class).getResult();

                if (results.size() > 0) {
                    if (prgBarLayout.getVisibility() != View.GONE) prgBarLayout.setVisibility(View.GONE);
                    if (no_datas.getVisibility() != View.GONE)no_datas.setVisibility(View.GONE);

                    items.addAll(results);
                    adapter.notifyDataSetChanged();

                } else {
                    if(items.size()<1){
                        if (prgBarLayout.getVisibility() != View.GONE)prgBarLayout.setVisibility(View.GONE);
                        if (no_datas.getVisibility() != View.VISIBLE)no_datas.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, fallbackPage, keywords, channel);
    }







    @Override
    public void onClick(View v) {
        // Each tab sets sortOrder, recolors the tabs, clears the list and counters, and requests
        // primary page 1 in the new order. Fallback requests do not take sortOrder.
        switch (v.getId()){
            case R.id.tv_moren:
                sortOrder = null ;updateSortTabs();resetPaging();loadNextPage();
                break;
            case R.id.tv_zhekou:
                sortOrder = "sale" ;updateSortTabs();resetPaging();loadNextPage();
                break;
            case R.id.tv_xiaoliang:
                sortOrder = "hot"; updateSortTabs();resetPaging();loadNextPage();
                break;
            case R.id.tv_zuixin:
                sortOrder = "new"; updateSortTabs();resetPaging();loadNextPage();
                break;
            case R.id.tv_jiage:
                sortOrder = "price"; updateSortTabs();resetPaging();loadNextPage();;
                break;
        }

    }
    /**
     * Highlights only the tab matching sortOrder with R.color.xuanzhong; any other value leaves
     * the colors unchanged.
     */
    private void updateSortTabs() {
        if(sortOrder==null) setTabColors(R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal);
        else if("sale".equals(sortOrder)) setTabColors(R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal);
        else if("hot".equals(sortOrder)) setTabColors(R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal);
        else if("new".equals(sortOrder)) setTabColors(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal);
        else if("price".equals(sortOrder)) setTabColors(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong);
    }
    /**
     * Arguments are color resource ids in tab order (moren, zhekou, xiaoliang, zuixin, jiage),
     * resolved through getResources().
     */
    private void setTabColors(int moren, int zhekou, int xiaoliang, int zuixin, int jiage) {
        tv_moren.setTextColor(getResources().getColor(moren));
        tv_zhekou.setTextColor(getResources().getColor(zhekou));
        tv_xiaoliang.setTextColor(getResources().getColor(xiaoliang));
        tv_zuixin.setTextColor(getResources().getColor(zuixin));
        tv_jiage.setTextColor(getResources().getColor(jiage));
    }


}
