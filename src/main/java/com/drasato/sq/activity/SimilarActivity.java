/*
 * Shows a grid of items related to one item passed in the launching intent under the key "item",
 * with that item drawn as the grid's header. Loading starts with loadItems, which fetches a list
 * by the item's tid and sortType, drops low-volume entries and tops up with loadSimilarItems when
 * fewer than 20 remain. Scrolling near the end calls loadSimilarItems for further pages. Both
 * callbacks append to the shared items list the adapter shows, then call notifyDataSetChanged. An
 * overlay switches between a spinner, a network-error state with a reload button, and hidden, and
 * a no-data view appears when nothing arrives.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;
import com.handmark.pulltorefresh.library.sys.HeaderGridView;
import com.drasato.sq.R;
import com.drasato.sq.adapter.ItemAdapter;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.bean.Item;
import com.drasato.sq.bean.Samiler;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.ApiClient;
import com.youth.banner.WeakHandler;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class SimilarActivity extends BaseActivity{
    @Bind(R.id.no_net)
    ImageView no_net;
    @Bind(R.id.btn_reloading)
    TextView btn_reloading;
    @Bind(R.id.loading_tex)
    TextView load_text;
    @Bind(R.id.no_datas)
    LinearLayout no_datas;
    @Bind(R.id.search_back)
    View search_back;
    @Bind(R.id.sou_click)
    View sou_click;
    @Bind(R.id.bt_to_top)
    ImageButton toTop;
    @Bind(R.id.progressBar2)
    ProgressBar progressBar2;
    @Bind(R.id.loading)
    LinearLayout prgBarLayout;
    @Bind(R.id.search_title)
    TextView search_title;
    @Bind(R.id.pull_refresh_grid)
    PullToRefreshGridViewEx pullRefreshGrid;
    private HeaderGridView headerGridView=null;
    private WeakHandler handler;
    private Gson gson;
    /**
     * Page last requested by loadSimilarItems; it is incremented before each request, so the first
     * request after a reset sends 1.
     */
    private int page;
    private int pageSize;
    /**
     * Incremented by loadItems before each request and reset to 0 together with page on every
     * reload.
     */
    private int listPage;
    private Map<String, String> stringMap;
    private String sortType;
    /**
     * Total item count at which onScroll last started a load, so one list length triggers at most
     * one request.
     */
    private int lastLoadPosition;
    /**
     * Backing list handed to the adapter in onCreate; every change to it is followed by
     * adapter.notifyDataSetChanged().
     */
    private ArrayList<itemBody> items;
    private itemBody item;
    private ItemAdapter adapter;
    private boolean toTopVisible;
    /**
     * First visible position from which the back-to-top button shows; toTopVisible keeps
     * setVisibility from being called on every scroll event.
     */
    private int toTopThreshold;
    /**
     * pageSize 40 is sent with every loadSimilarItems request and sortType with every loadItems
     * request.
     */
    public SimilarActivity(){
        handler=new WeakHandler();
        gson=new Gson();
        page=0;
        pageSize=40;
        listPage=0;
        sortType = "sq";
        lastLoadPosition = 0;
        items=new ArrayList<>();
        adapter=new ItemAdapter(new ArrayList<itemBody>(),this);
        toTopVisible = false;
        toTopThreshold = 6;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_similar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerGridView=(HeaderGridView) pullRefreshGrid.getRefreshableView();
        // The item must be present: buildHeaderView and both loaders dereference it without a null
        // check.
        item=getIntent().getParcelableExtra("item");
        View gView=buildHeaderView();
        headerGridView.addHeaderView(gView);
        search_title.setText("相似推荐");
        adapter.setItems(items);
        headerGridView.setAdapter(adapter);
        // A fresh start: spinner overlay, empty list and zeroed counters, then the first list
        // request.
        resetList();
        loadItems();
        pullRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only non-negative ids are used, and the id is taken as an index into items, so
                // it must match the item's position in that list.
                long itemid = parent.getAdapter().getItemId(position);
                if (itemid >= 0) {
                    Intent intent = new Intent(
                            SimilarActivity.this, DetailExActivity.class);
                    intent.putExtra("item", items.get((int)itemid));
                    startActivity(intent);
                }
            }
        });
        pullRefreshGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // isDestroyed exists only from API 17, so older devices check isFinishing alone.
                if (Build.VERSION.SDK_INT>=17) {
                    // Pull-to-refresh is disabled during a fling and set back to BOTH for any
                    // other scroll state, so a fast fling into either end does not start a
                    // refresh.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        if(SimilarActivity.this!=null&&!SimilarActivity.this.isFinishing()&&!SimilarActivity.this.isDestroyed()&&SimilarActivity.this.pullRefreshGrid!=null) {
                            if(pullRefreshGrid.getMode()!= PullToRefreshBase.Mode.DISABLED) {
                                pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        }
                    } else {
                        if(SimilarActivity.this!=null&&!SimilarActivity.this.isFinishing()&&!SimilarActivity.this.isDestroyed()&&SimilarActivity.this.pullRefreshGrid!=null) {
                            if(pullRefreshGrid.getMode()!= PullToRefreshBase.Mode.BOTH) {
                                pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                    }
                }else {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        if(SimilarActivity.this!=null&&!SimilarActivity.this.isFinishing()&&SimilarActivity.this.pullRefreshGrid!=null) {
                            if(pullRefreshGrid.getMode()!= PullToRefreshBase.Mode.DISABLED) {
                                pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        }
                    } else {
                        if(SimilarActivity.this!=null&&!SimilarActivity.this.isFinishing()&&SimilarActivity.this.pullRefreshGrid!=null) {
                            if(pullRefreshGrid.getMode()!= PullToRefreshBase.Mode.BOTH) {
                                pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the last ten items come into view
                if(totalItemCount-10>=0&&totalItemCount-10<firstVisibleItem&&lastLoadPosition!=totalItemCount){
                    // Example: with 50 items counted, the load fires once firstVisibleItem passes
                    // 40; storing 50 stops repeats until a load changes the count.
                    lastLoadPosition = totalItemCount;
                    loadSimilarItems();
                }
                // Example: with threshold 6, scrolling until position 6 is first shows the button,
                // and returning to 5 hides it.
                if(firstVisibleItem>=toTopThreshold&&!toTopVisible){
                    toTopVisible = true;
                    toTop.setVisibility(View.VISIBLE);
                }
                if(firstVisibleItem<toTopThreshold&&toTopVisible){
                    toTopVisible = false;
                    toTop.setVisibility(View.GONE);
                }
            }
        });
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // With items present, only the list and counters are cleared and the overlay is
                // left as it is; with an empty list the full reset also shows the spinner.
                if (items.size() > 0) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    page=0;
                    listPage=0;
                    lastLoadPosition=0;
                    loadItems();
                } else {
                    resetList();
                    loadItems();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up loads nothing itself, since paging happens in onScroll; it only ends the
                // refresh indicator after one second, skipped on API 17 and above once the
                // activity is destroyed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT>=17){
                            if(SimilarActivity.this!=null&&!SimilarActivity.this.isDestroyed()&&pullRefreshGrid!=null) {
                                pullRefreshGrid.onRefreshComplete();
                            }
                        }else {
                            if(SimilarActivity.this!=null&&pullRefreshGrid!=null) {
                                pullRefreshGrid.onRefreshComplete();
                            }
                        }
                    }
                }, 1000);
            }
        });
        sou_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SimilarActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Over 50 items jumps straight to the top instead of animating a long scroll.
                if(items.size()>50){
                    headerGridView.setSelection(0);
                }else{
                    headerGridView.smoothScrollToPosition(0);
                }
            }
        });
        btn_reloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload resets to the spinner state and empties the list before requesting again.
                resetList();
                loadItems();
            }
        });
    }
    /**
     * Builds the header view for the launching item. A coupon item, with an http pc_click_url and
     * both times nonzero, and a plain item, with both times zero and an http item_url, each fill
     * the layout differently. Any other item leaves the inflated view unfilled but still
     * clickable.
     */
    private View  buildHeaderView(){
        View similarView = LayoutInflater.from(this).inflate(
                R.layout.ist_item3, null);;
        if(CommonUtils.isNotEmpty(item.getPc_click_url())&&item.getPc_click_url().startsWith("http")&&item.getEnd_time()!=0&&item.getStart_time()!=0){
            SquareFilletEdge image = (SquareFilletEdge) similarView.findViewById(R.id.image_item);
            Glide.with(this).load(item.getImg_url()).into(image);
            TextView title = (TextView)similarView.findViewById(R.id.similar_title);
            title.setText(item.getTitle());
            // The end time is shifted by +2-86400 before formatting, while the start time is
            // formatted as given.
            String statAmeEnd = "使用期限：" +
                    CommonUtils.formatDate("" + item.getStart_time(),
                            "yyyy.MM.dd")
                    + " - " + CommonUtils.formatDate("" + (item.getEnd_time()+2-86400),
                    "yyyy.MM.dd");
            TextView startTimeEnd = (TextView)similarView.findViewById(R.id.similar_quan_limit);
            startTimeEnd.setText(statAmeEnd);
            TextView volume = (TextView)similarView.findViewById(R.id.cart_volume);
            String volumeString;
            int sales = item.getVolume();
            // Example: 12345 sales gives 1.2345, formatted to one decimal with HALF_UP as 1.2, so
            // "月销1.2W件"; 9999 stays "月销9999件".
            if(sales>=10000){
                DecimalFormat df = new DecimalFormat("#.0");
                df.setRoundingMode(RoundingMode.HALF_UP);
                volumeString = "月销"+df.format(sales/10000.0d)+"W件";
            }else{
                volumeString = "月销"+sales+"件";
            }
            volume.setText(volumeString);
            TextView quan = (TextView)similarView.findViewById(R.id.cart_juan);
            // The coupon price is cast to int, so a fractional part is dropped: 5.9 shows as 5.
            quan.setText("券"+(int)item.getCoupon_price()+"元");
            TextView yprice = (TextView)similarView.findViewById(R.id.cart_yprice);
            yprice.setText(item.getYprice()+"");
            TextView nowprice = (TextView)similarView.findViewById(R.id.cart_nowprice);
            nowprice.setText("券后"+item.getNowprice());
        }else if(item.getEnd_time()==0&&item.getStart_time()==0&&CommonUtils.isNotEmpty(item.getItem_url())&&item.getItem_url().startsWith("http")){
            SquareFilletEdge image = (SquareFilletEdge) similarView.findViewById(R.id.image_item);
            Glide.with(this).load(item.getImg_url()).into(image);
            TextView title = (TextView)similarView.findViewById(R.id.similar_title);
            title.setText(item.getTitle());
            similarView.findViewById(R.id.similar_quan_limit).setVisibility(View.GONE);
            TextView volume = (TextView)similarView.findViewById(R.id.cart_volume);
            String volumeString;
            int sales = item.getVolume();
            if(sales>=10000){
                DecimalFormat df = new DecimalFormat("#.0");
                df.setRoundingMode(RoundingMode.HALF_UP);
                volumeString = "月销"+df.format(sales/10000.0d)+"W件";
            }else{
                volumeString = "月销"+sales+"件";
            }
            volume.setText(volumeString);
            similarView.findViewById(R.id.cart_juan).setVisibility(View.GONE);
            TextView yprice = (TextView)similarView.findViewById(R.id.cart_yprice);
            // Here the yprice view shows price and the yprice value moves to the now-price view,
            // unlike the coupon layout.
            yprice.setText(item.getPrice()+"");
            TextView nowprice = (TextView)similarView.findViewById(R.id.cart_nowprice);
            nowprice.setText("促销价"+item.getYprice());
            // cart_quan is relabelled and recoloured as a buy label only in this branch; the
            // coupon branch leaves it untouched.
            TextView quan = (TextView)similarView.findViewById(R.id.cart_quan);
            quan.setText("立即购买");
            quan.setBackgroundResource(R.drawable.bg_detail_similar_quan);
            quan.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
        }
        similarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openItem(item);
            }
        });
        return similarView;
    }
    private void openDetailAt(long itemid) {
        openItem(items.get((int)itemid));
    }
    /**
     * Switches the overlay to the network-error state: overlay shown, spinner hidden, error image
     * and reload button shown. Each visibility is set only when it differs.
     */
    private void showNetworkError(){
        if(prgBarLayout.getVisibility()!=View.VISIBLE){
            prgBarLayout.setVisibility(View.VISIBLE);
        }
        if(progressBar2.getVisibility()!=View.GONE){
            progressBar2.setVisibility(View.GONE);
        }
        if(no_net.getVisibility()!=View.VISIBLE){
            no_net.setVisibility(View.VISIBLE);
        }
        if(btn_reloading.getVisibility()!=View.VISIBLE){
            btn_reloading.setVisibility(View.VISIBLE);
        }
        load_text.setText("网络不给力");
    }
    /**
     * Switches the overlay to the loading state, the inverse of showNetworkError for the spinner,
     * error image and reload button.
     */
    private void showLoading(){
        if(prgBarLayout.getVisibility()!=View.VISIBLE){
            prgBarLayout.setVisibility(View.VISIBLE);
        }
        if(progressBar2.getVisibility()!=View.VISIBLE){
            progressBar2.setVisibility(View.VISIBLE);
        }
        if(no_net.getVisibility()!=View.GONE){
            no_net.setVisibility(View.GONE);
        }
        if(btn_reloading.getVisibility()!=View.GONE){
            btn_reloading.setVisibility(View.GONE);
        }
        load_text.setText("玩命加载中...");
    }
    /**
     * Resets for a fresh load: loading overlay, no no-data view, empty list and all counters at
     * zero. Callers follow it with loadItems.
     */
    private void resetList(){
        showLoading();
        if(no_datas.getVisibility()!=View.GONE){
            no_datas.setVisibility(View.GONE);
        }
        items.clear();
        adapter.notifyDataSetChanged();
        page=0;
        listPage=0;
        lastLoadPosition=0;
    }
    /**
     * Requests the next page of similar items from the launching item's tid, cid, seo_keys, id and
     * title plus page and pageSize. page is incremented first, so the first call after a reset
     * asks for page 1.
     */
    private void loadSimilarItems(){
        page++;
        ApiClient.getInstance().request(new ResultSubscriber(){

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Callbacks can arrive after the activity is gone, so views are touched only while
                // isActivityGone returns false.
                if(!isActivityGone()) {
                    // The failed page is asked for again by the next scroll.
                    page--;
                    lastLoadPosition = 0;
                    // A visible overlay means nothing is shown yet, so the error state replaces
                    // it; otherwise only a toast appears over the existing list.
                    if (prgBarLayout.getVisibility() == View.VISIBLE) {
                        showNetworkError();
                    } else {
                        Toast.makeText(SimilarActivity.this, "网络不给力哦..请重新刷新!", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onNext(Object o) {
                handleResult((String) o);
            }
            public void handleResult(String resultStr) {
                if(!isActivityGone()) {
                    Gson gson=new Gson();
                    Samiler similerRootBean=gson.fromJson(resultStr, Samiler.class);
                    ArrayList<itemBody> result=similerRootBean.getResult();
                    // When both the list and the response are empty, the overlay gives way to the
                    // no-data view; the first non-empty response hides both. Later pages skip
                    // these checks and only append.
                    if (items.size() == 0 && result.size() == 0) {
                        if (prgBarLayout.getVisibility() != View.GONE) {
                            prgBarLayout.setVisibility(View.GONE);
                        }
                        if (no_datas.getVisibility() != View.VISIBLE) {
                            no_datas.setVisibility(View.VISIBLE);
                        }
                    } else if (items.size() == 0 && result.size() > 0) {
                        if (prgBarLayout.getVisibility() != View.GONE) {
                            prgBarLayout.setVisibility(View.GONE);
                        }
                        if (no_datas.getVisibility() != View.GONE) {
                            no_datas.setVisibility(View.GONE);
                        }
                    }
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                    // Ends any running pull-to-refresh indicator once results are in.
                    pullRefreshGrid.onRefreshComplete();
                }
            }

        },item.getTid(),item.getCid(),item.getSeo_keys(),item.getId(),item.getTitle(),page,pageSize);
    }
    /**
     * Requests the main list for the item's tid and sortType. A success appends filtered results
     * or falls back to loadSimilarItems, and a short list also triggers loadSimilarItems.
     */
    private void loadItems(){
        listPage++;
        ApiClient.getInstance().request(new ResultSubscriber(){

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(!isActivityGone()) {
                    // When listPage is 1 both counters are cleared and refreshing ends; any other
                    // value only shows a toast.
                    if (listPage == 1) {
                        if (prgBarLayout.getVisibility() == View.VISIBLE) {
                            showNetworkError();
                        } else {
                            Toast.makeText(SimilarActivity.this, "网络不给力哦..请重新刷新!", Toast.LENGTH_SHORT).show();
                        }
                        page = 0;
                        listPage = 0;
                        pullRefreshGrid.onRefreshComplete();
                    } else {
                        Toast.makeText(SimilarActivity.this, "网络不给力哦..", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onNext(Object o) {
               handleResult((String) o);
            }
            public void handleResult(String resultStr) {
                if(!isActivityGone()) {
                    Item itemBean = gson.fromJson(resultStr, Item.class);
                    ArrayList<itemBody> result = itemBean.getResult();
                    // drop items with a monthly volume below 16
                    for (int i = result.size() - 1; i >= 0; i--) {
                        // Walking backwards keeps indexes valid while removing. Example: volumes
                        // 10, 20, 15 leave only 20.
                        if (result.get(i).getVolume() < 16) {
                            result.remove(i);
                        }
                    }
                    // top up with similar items when the list comes back short
                    if (result.size() == 0) {
                        // An empty filtered result leaves the overlay in place for
                        // loadSimilarItems to resolve into items or the no-data view.
                        loadSimilarItems();
                    } else {
                        if (prgBarLayout.getVisibility() != View.GONE) {
                            prgBarLayout.setVisibility(View.GONE);
                        }
                        if (no_datas.getVisibility() != View.GONE) {
                            no_datas.setVisibility(View.GONE);
                        }
                        items.addAll(result);
                        adapter.notifyDataSetChanged();
                        pullRefreshGrid.onRefreshComplete();
                        // Example: 12 items left after filtering are shown at once and then topped
                        // up; 20 or more are not.
                        if (result.size() < 20) {
                            loadSimilarItems();
                        }
                    }
                }
            }

        },item.getTid(),sortType);
    }

}
