/*
 * Shows one section's product grid with a pull-to-refresh container, a loading and error overlay,
 * a reflective header and a sort bar. initViews wires the listeners, and loadFirstPage posts
 * requestFirstPage. Its reply fills cateHeader and items, and showItems then builds the header
 * through buildHeaderView and installs a new ItemAdapter. Scrolling near the end calls
 * requestNextPage, which increments page and appends to items. A sort label click sets sortType
 * and calls reloadFromStart. The fields page, sortType, scrollPosition, items and loading are
 * shared by all of these paths, so a change to one path affects the others.
 */
package com.drasato.sq.fragment;

import rx.Subscriber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.android.trade.model.OpenType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;
import com.handmark.pulltorefresh.library.sys.HeaderGridView;
import com.drasato.sq.R;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.activity.DetailExActivity;
import com.drasato.sq.adapter.ItemAdapter;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.CateBean;
import com.drasato.sq.bean.CateHeaderBean;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.High;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.banner.BannerImageLoader;
import com.drasato.sq.view.CustomGridView;
import com.youth.banner.Banner;
import com.youth.banner.WeakHandler;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.AccordionTransformer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header images and the five sort labels registered in
 * bindViewsAndClicks. Only the sort label ids have cases in onClick.
 */
public class JiuFragment extends BaseFragment implements View.OnClickListener {
    @Bind(R.id.pull_refresh_grid) PullToRefreshGridViewEx pullRefreshGrid;
    @Bind(R.id.bt_to_top) ImageButton toTop;
    /**
     * Posts the delayed first-page loads, sort reloads and pull-up refresh completion onto the
     * main thread.
     */
    public WeakHandler handler=new WeakHandler();
    @Bind(R.id.loading) LinearLayout prgBarLayout;
    @Bind(R.id.no_net)ImageView no_net;
    @Bind(R.id.btn_reloading)TextView btn_reloading;
    @Bind(R.id.loading_tex)TextView load_text;
    @Bind(R.id.progressBar2)ProgressBar progressBar2;
    /**
     * Set to true when requestFirstPage starts and reset only in its onError. After a successful
     * first load, setUserVisibleHint therefore no longer calls initialLoader.load.
     */
    public boolean loading = false;
    /**
     * Holds the totalItemCount at which onScroll last asked for a page, so repeated scroll events
     * with the same total request nothing. It is reset to 0 by pull-down, reload, a sort change
     * and a next-page error.
     */
    private int scrollPosition=0;   //记录滑动位置
    /**
     * Stays null until the end of initViews, so setUserVisibleHint calls made before the views
     * exist skip both the overlay check and loading.
     */
    private InitialLoader initialLoader;
    /**
     * The last page number requested. requestFirstPage sets it to 1, requestNextPage increments it
     * before its request, and error paths roll it back.
     */
    public int page;
    /**
     * null selects the default sort; otherwise it is "sale", "hot", "new" or "price". It is sent
     * with every page request.
     */
    public String sortType;
    /**
     * requestFirstPage replaces this list with the response's list, and requestNextPage appends to
     * it. Item clicks index into it by adapter item id.
     */
    public ArrayList<itemBody> items = new ArrayList<>();
    private ItemAdapter itemAdapter;
    /**
     * Built once by the first showItems call and added to headerGrid. Later builds rebind this
     * same view instead of inflating a new one.
     */
    private View headerView = null;
    /**
     * Holds one bean list per header section. A null or empty list makes buildHeaderView hide that
     * section.
     */
    CateHeaderBean cateHeader = new CateHeaderBean();
    private HeaderGridView headerGrid = null;
    /**
     * contentSortBar is the slot inside the scrolling header, and topSortBar is a fixed slot in
     * the root layout. cateSortBar is the single sort bar that onScroll moves between them.
     */
    private LinearLayout contentSortBar = null;
    private LinearLayout topSortBar = null;
    private View cateSortBar = null;
    /**
     * These five labels are looked up in bindViewsAndClicks and recoloured by setSortTextColors.
     */
    private TextView defaultSortText;
    private TextView discountSortText;
    private TextView salesSortText;
    private TextView newSortText;
    private TextView priceSortText;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_jiu_layout;
    }

    /**
     * Wires grid clicks, scrolling, refresh and the two buttons. It then either loads at once,
     * when isLoad is set, or leaves the first load to setUserVisibleHint through initialLoader.
     */
    @Override
    protected void initViews(View rootView) {
        // headerGrid is the grid inside the pull-to-refresh wrapper. Header views, the adapter and
        // scroll-to-top calls go to it directly.
        headerGrid = (HeaderGridView) pullRefreshGrid.getRefreshableView();

        pullRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's item id is used as the index into items. A negative id opens
                // nothing, so only non-negative ids start DetailExActivity with that itemBody.
                position = (int) adapterView.getAdapter().getItemId(position);
                if (position >= 0) {
                    Intent intent=new Intent(getActivity(),DetailExActivity.class);
                    intent.putExtra("item",items.get(position));
                    startActivity(intent);
                }
            }
        });
        pullRefreshGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Turns pull-to-refresh off during a fling and back to BOTH for any other scroll
                // state. Activity.isDestroyed exists only from API 17 (Jelly Bean MR1), so older
                // devices check isFinishing alone.
                Activity activity = getActivity();
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (i == SCROLL_STATE_FLING) {
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            if (pullRefreshGrid != null){
                                if (pullRefreshGrid.getMode() != PullToRefreshBase.Mode.DISABLED) {
                                    pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                            }
                        }
                    } else {
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            if (pullRefreshGrid != null){
                                if (pullRefreshGrid.getMode() != PullToRefreshBase.Mode.BOTH) {
                                    pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            }
                        }
                    }
                } else {
                    if (i == SCROLL_STATE_FLING) {
                        if (activity != null && !activity.isFinishing()) {
                            if (pullRefreshGrid != null){
                                if (pullRefreshGrid.getMode() != PullToRefreshBase.Mode.DISABLED) {
                                    pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                            }
                        }

                    } else {
                        if (activity != null && !activity.isFinishing()) {
                            if (pullRefreshGrid != null){
                                if (pullRefreshGrid.getMode() != PullToRefreshBase.Mode.BOTH) {
                                    pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the first visible position passes totalItemCount minus ten. For
                // example, with 40 items it fires at firstVisibleItem 31. Storing 40 blocks
                // repeats until appended items raise the total. With fewer than ten items this
                // never fires.
                if(totalItemCount-10>=0 && totalItemCount-10<firstVisibleItem&& scrollPosition!=totalItemCount){
                    scrollPosition=totalItemCount;
                    String section = getArguments().getString("section");
                    requestNextPage(section);
                }
                if(headerView != null){
                    // isSortBarSet is true only on the first scroll event after the header exists,
                    // before contentSortBar has been looked up. It makes the sizing below run
                    // once.
                    boolean isSortBarSet = false;
                    if(contentSortBar == null){
                        isSortBarSet = true;
                    }
                    if(contentSortBar == null){
                        contentSortBar = (LinearLayout) headerView.findViewById(R.id.content_header_sort);
                    }
                    if(topSortBar == null){
                        topSortBar = (LinearLayout) JiuFragment.this.rootView.findViewById(R.id.top_header_sort);
                    }
                    if(cateSortBar == null) {
                        cateSortBar = headerView.findViewById(R.id.cate_header_sort);
                    }
                    if(isSortBarSet){
                        // measure(0, 0) passes unspecified specs, so the sort bar reports its
                        // natural height. Both slots get that height, so moving the bar between
                        // them does not change either slot's layout height.
                        cateSortBar.measure(0, 0);
                        int cateHeight = cateSortBar.getMeasuredHeight();
                        ViewGroup.LayoutParams contentParams = contentSortBar.getLayoutParams();
                        contentParams.height = cateHeight;
                        contentSortBar.setLayoutParams(contentParams);

                        ViewGroup.LayoutParams topParams = topSortBar.getLayoutParams();
                        topParams.height = cateHeight;
                        topSortBar.setLayoutParams(topParams);
                    }
                    int contentSortBarTop = contentSortBar.getTop();
                    // The bar is pinned when contentSortBar's top is at most the absolute top of
                    // the view returned by getFullWidthFixedViewLayout. For example, with that top
                    // at -120 and contentSortBarTop at 100, 100 <= 120 moves the bar up and shows
                    // toTop. Above 120, the bar moves back down and toTop is hidden.
                    View divider = headerGrid.getFullWidthFixedViewLayout();
                    if(divider != null) {
                        // The parent checks stop each move from running twice. addView would throw
                        // if cateSortBar still had a parent.
                        if (cateSortBar.getParent() != topSortBar && contentSortBarTop <= Math.abs(divider.getTop())) {
                            contentSortBar.removeView(cateSortBar);
                            topSortBar.addView(cateSortBar);
                            toTop.setVisibility(View.VISIBLE);
                        }

                        if (cateSortBar.getParent() != contentSortBar && contentSortBarTop > Math.abs(divider.getTop())){
                            topSortBar.removeView(cateSortBar);
                            contentSortBar.addView(cateSortBar);
                            toTop.setVisibility(View.GONE);
                        }
                    }
                    // Pins the bar whenever the first visible position is past 0, even when
                    // divider is null. Only the divider branch above moves the bar back down.
                    if (cateSortBar.getParent() != topSortBar && firstVisibleItem > 0) {
                        contentSortBar.removeView(cateSortBar);
                        topSortBar.addView(cateSortBar);
                        toTop.setVisibility(View.VISIBLE);
                    }

                }

            }
        });


        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                // The overlay is shown only when the grid is empty; otherwise the refresh header
                // is the only indicator. items and the paging trigger are then reset, and the
                // first page is requested at once.
                if(items.size()==0){
                    showLoading();
                }
                items.clear();
                scrollPosition=0;
                loadFirstPage(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                // Pull-up makes no request, because paging comes from onScroll. It only ends the
                // refresh animation after 1000 ms, and only if the activity is still alive, with
                // the same API 17 split as the scroll listener.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(Build.VERSION.SDK_INT>=17){
                            if(JiuFragment.this != null && getActivity() != null && !getActivity().isDestroyed()){
                                if(pullRefreshGrid != null){
                                    pullRefreshGrid.onRefreshComplete();
                                }
                            }
                        } else {
                            if(JiuFragment.this != null && getActivity() != null && !getActivity().isFinishing()){
                                if(pullRefreshGrid != null){
                                    pullRefreshGrid.onRefreshComplete();
                                }
                            }

                        }
                    }
                }, 1000);
            }
        });
        // isLoad is set only by the WithLoad factories. When it is missing, getBoolean returns
        // false and the first load waits for setUserVisibleHint.
        boolean isLoad=getArguments().getBoolean("isLoad");
        if(isLoad){
            loadFirstPage(0);
        }
        // initialLoader is assigned only here, after the views are wired. setUserVisibleHint
        // treats a non-null value as a sign that initViews has run.
        initialLoader=new InitialLoader(){
            @Override
            void load() {
                loadFirstPage(0);
            }
        };
        toTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than 50 items, the grid jumps straight to the top instead of animating
                // through every row.
                if (items.size() > 50) {
                    headerGrid.setSelection(0);
                } else {
                    headerGrid.smoothScrollToPosition(0);
                }
            }
        });
        btn_reloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as pull-down, except the loading overlay is always shown, replacing
                // the error state set by showNetError.
                items.clear();
                scrollPosition=0;
                showLoading();
                loadFirstPage(0);
            }
        });
    }
    /**
     * A single-method hook that lets setUserVisibleHint start the first load once initViews has
     * created it.
     */
    abstract class InitialLoader {
        abstract void load();
    }

    /**
     * Keeps the overlay visible but swaps the spinner for the no-network image, the reload button
     * and the error text. Each visibility check skips a redundant setVisibility call.
     */
    private void showNetError(){
        if(prgBarLayout.getVisibility() != View.VISIBLE)
            prgBarLayout.setVisibility(View.VISIBLE);
        if(progressBar2.getVisibility() != View.GONE)
            progressBar2.setVisibility(View.GONE);
        if(no_net.getVisibility() != View.VISIBLE)
            no_net.setVisibility(View.VISIBLE);
        if(btn_reloading.getVisibility() != View.VISIBLE)
            btn_reloading.setVisibility(View.VISIBLE);
        load_text.setText("网络不给力");
    }

    /**
     * Shows the loading state of the overlay: spinner visible, error views
     * hidden.
     */
    private void showLoading(){
        if(prgBarLayout.getVisibility() != View.VISIBLE)
            prgBarLayout.setVisibility(View.VISIBLE);
        if(progressBar2.getVisibility() != View.VISIBLE)
            progressBar2.setVisibility(View.VISIBLE);
        if(no_net.getVisibility() != View.GONE)
            no_net.setVisibility(View.GONE);
        if(btn_reloading.getVisibility() != View.GONE)
            btn_reloading.setVisibility(View.GONE);
        // requestFirstPage calls this just before hiding the overlay, so the overlay is already in
        // this state the next time it is shown.
        load_text.setText("玩命加载中...");
    }

    /**
     * Routes by the prefix of pc_click_url. A "//" URL gets "https:" prepended. A URL ending in an
     * activity_fg marker loses the marker and its activityId or activity_id parameter goes to
     * requestCouponUrl; other web URLs go to openLink. A "couponid=123" value requests with id
     * "123". A URL matching none of these prefixes does nothing. A null or blank url or tid shows
     * the error toast instead.
     */
    private void handleItemClick(long index) {
        String url = items.get((int) index).getPc_click_url();
        String tid = items.get((int) index).getTid();
        if (url != null && !"".equals(url.trim()) && tid != null && !"".equals(tid)) {
            //先判断是应用链接还是优惠券
            boolean isActivityUrl = url.startsWith("http") || url.startsWith("//");
            if (isActivityUrl) {
                if (url.startsWith("//")) {
                    url = "https:" + url;
                }
                if (url.endsWith("?activity_fg") || url.endsWith("&activity_fg")) {
                    if (url.endsWith("?activity_fg")) {
                        url = url.replace("?activity_fg", "");
                    } else {
                        url = url.replace("&activity_fg", "");
                    }
                    // When neither parameter name is present, the coupon request is still sent
                    // with an empty activity id.
                    Map<String, String> map = CommonUtils.parseUrlParams(url.trim());
                    if (map.containsKey("activityId")) {
                        String activityId = map.get("activityId");
                        requestCouponUrl(tid, activityId);
                    } else if (map.containsKey("activity_id")) {
                        String activityId = map.get("activity_id");
                        requestCouponUrl(tid, activityId);
                    } else {
                        requestCouponUrl(tid, "");
                    }
                } else {
                    openLink(url);
                }

            } else {
                if (url.startsWith("couponurl=")) {
                    // "couponurl=" is 10 characters long, so the substring starts at the parameter
                    // text. "couponid=" below is 9 characters long.
                    String newUrl = url.substring(10).trim();
                    Map<String, String> map = CommonUtils.parseUrlParams(newUrl);
                    if (map.containsKey("activityId")) {
                        String activityId = map.get("activityId");
                        requestCouponUrl(tid, activityId);
                    } else if (map.containsKey("activity_id")){
                        String activityId = map.get("activity_id");
                        requestCouponUrl(tid, activityId);
                    } else {
                        requestCouponUrl(tid, "");
                    }
                } else if (url.startsWith("couponid=")) {
                    url = url.substring(9);
                    requestCouponUrl(tid, url);
                }
            }
        } else {
            Toast.makeText(getActivity(), "亲,网络瘫痪了(错误代码:JF400)", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks request2 for the coupon link of tid and activityId. The reply is parsed as High, and
     * its coupon_click_url is opened with OpenType.Native. Both the success path and the error
     * toast are skipped once the activity is gone.
     */
    private void requestCouponUrl(final String tid, String activityId){
        ApiClient.getInstance().request2(new Subscriber() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                if (!isActivityGone()){
                    Toast.makeText(getActivity(), "网络不给力哦..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String object) {
                if (!isActivityGone()){
                    Gson gson=new Gson();
                    String  couponUrl=gson.fromJson(object, High.class).getDatas().getCoupon_click_url();
                    openLinkWithType(couponUrl, OpenType.Native);
                }
            }
        }, tid, activityId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the matching request and result codes, and reads the bean from data, so
        // data must be non-null in that case. It then closes fanliDialog and forwards the bean to
        // handleUrlClick.
        if (requestCode == IntentKeys.REQUEST_CODE && resultCode == IntentKeys.RESULT_CODE) {
            CommonBean bean = data.getParcelableExtra(IntentKeys.EXTRA_BEAN);
            if (fanliDialog != null) fanliDialog.dismiss();
            handleUrlClick(IntentKeys.REQUEST_CODE, bean);
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The initialLoader check comes first, so prgBarLayout is read only after initViews has
        // run. An empty grid whose overlay is still visible is reset from the error state to the
        // loading state.
        if (initialLoader!=null&&items.size()==0&& prgBarLayout.getVisibility()==View.VISIBLE){
            showLoading();
        }
        // Loads whenever the page becomes visible while no first-page request is marked as
        // running. Because loading stays true after a success, this happens at most once per
        // successful load.
        if (isVisibleToUser && !loading&&initialLoader!=null)
            initialLoader.load();
    }

    @SuppressLint("LongLogTag")
    protected void  loadFirstPage(long delay){
        final String section = getArguments().getString("section");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityGone()) {
                    requestFirstPage(section);
                }
            }

        }, delay);
    }
    /**
     * Resets paging for a new sort. page becomes 0 because requestNextPage increments before requesting,
     * so this asks for page 1.
     */
    protected void reloadFromStart(long delay){
        page=0;
        items.clear();
        // The adapter is notified right away, so the grid empties before the sorted page arrives.
        // The header is not rebuilt on this path.
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
        final String section = getArguments().getString("section");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityGone()) {
                    requestNextPage(section);
                }
            }

        }, delay);
    }
    /**
     * Colours the selected sort label. A null sortType means the default
     * sort.
     */
    private void highlightSortLabel() {
        // The argument order is default, discount, sales, new, price. "sale" lights the discount
        // label and "hot" lights the sales label, matching the ids onClick maps them from.
        if (sortType == null) {
            setSortTextColors(R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal);
        } else if ("sale".equals(sortType)) {
            setSortTextColors(R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal);
        } else if ("hot".equals(sortType)) {
            setSortTextColors(R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal);
        } else if ("new".equals(sortType)) {
            setSortTextColors(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal);
        } else if ("price".equals(sortType)) {
            setSortTextColors(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong);
        }
    }

    /**
     * The arguments are colour resource ids. They are applied to the five labels last found by
     * bindViewsAndClicks.
     */
    private void setSortTextColors(int id1, int id2, int id3, int id4, int id5) {
        defaultSortText.setTextColor(getResources().getColor(id1));
        discountSortText.setTextColor(getResources().getColor(id2));
        salesSortText.setTextColor(getResources().getColor(id3));
        newSortText.setTextColor(getResources().getColor(id4));
        priceSortText.setTextColor(getResources().getColor(id5));
    }

    /**
     * Resets paging to page 1 and marks loading. On success, the header beans and items come from
     * the reply, then either showItems runs or, with no items, the refresh just ends. On error,
     * the overlay shows the network error if it was visible, otherwise a toast appears; loading
     * and page are then cleared and the refresh ends.
     */
    protected void requestFirstPage(final String section){
        loading = true;
        page = 1;
        ApiClient.getInstance().request(new Subscriber() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                if (!isActivityGone()) {
                    if (prgBarLayout.getVisibility() == View.VISIBLE) {
                        showNetError();
                    } else {
                        Toast.makeText(getActivity(), "网络不给力哦..请重新刷新!", Toast.LENGTH_SHORT).show();
                    }
                    loading=false;
                    page=0;
                    pullRefreshGrid.onRefreshComplete();
                }
            }

            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String object) {
                if (!isActivityGone()) {
                    CateBean body = new Gson().fromJson(object, CateBean.class);
                    applyHeaderBeans(body);

                    if (CommonUtils.isNotEmpty(body.items)) {
                        // The response's list replaces items instead of being copied into it. When
                        // the response has no items, items keeps what it held, which is empty
                        // after a pull-down or reload.
                        items = body.items.getResult();
                    }
                    if (items.size() > 0) {
                        showItems(items);
                    } else {
                        pullRefreshGrid.onRefreshComplete();
                    }
                    // Resets the hidden overlay to its loading state before hiding it, so a later
                    // showing of the overlay does not still display an old error.
                    showLoading();
                    prgBarLayout.setVisibility(View.GONE);
                }
            }
        }, page, section, sortType);

    }

    /**
     * Each of the six sections keeps its datas only when the section is present and isopen is
     * true. Otherwise it is set to null, so buildHeaderView hides it on the next build.
     */
    private void applyHeaderBeans(CateBean body) {
        if (CommonUtils.isNotEmpty(body.cate_header_banner) && body.cate_header_banner.isopen) {
            cateHeader.setCate_header_banner(body.cate_header_banner.datas);
        } else {
            cateHeader.setCate_header_banner(null);
        }
        if (CommonUtils.isNotEmpty(body.cate_header_circle) && body.cate_header_circle.isopen) {
            cateHeader.setCate_header_circle(body.cate_header_circle.datas);
        } else {
            cateHeader.setCate_header_circle(null);
        }
        if (CommonUtils.isNotEmpty(body.cate_header_hengfu) && body.cate_header_hengfu.isopen) {
            cateHeader.setCate_header_hengfu(body.cate_header_hengfu.datas);
        } else {
            cateHeader.setCate_header_hengfu(null);
        }
        if (CommonUtils.isNotEmpty(body.cate_header_list) && body.cate_header_list.isopen) {
            cateHeader.setCate_header_list(body.cate_header_list.datas);
        } else {
            cateHeader.setCate_header_list(null);
        }
        if (CommonUtils.isNotEmpty(body.cate_header_sort) && body.cate_header_sort.isopen) {
            cateHeader.setCate_header_sort(body.cate_header_sort.datas);
        } else {
            cateHeader.setCate_header_sort(null);
        }
        if (CommonUtils.isNotEmpty(body.cate_header_unrule) && body.cate_header_unrule.isopen) {
            cateHeader.setCate_header_unrule(body.cate_header_unrule.datas);
        } else {
            cateHeader.setCate_header_unrule(null);
        }
    }

    /**
     * Appends the next page. page is incremented before the request and goes back on error;
     * scrollPosition is cleared then, so a later scroll asks for the same page again.
     */
    protected void requestNextPage(String section){
        page++;
        ApiClient.getInstance().request(new Subscriber() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                if (!isActivityGone()) {
                    page = page - 1;
                    scrollPosition = 0;
                    if (pullRefreshGrid.isRefreshing()) {
                        pullRefreshGrid.onRefreshComplete();
                        Toast.makeText(getActivity(), "网络不好哦，请重新刷新..", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "网络不给力哦..", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse( String object) {
                if (!isActivityGone()) {
                    CateBean body = new Gson().fromJson(object, CateBean.class);
                    // Only non-empty pages are appended. After an empty page, page stays
                    // incremented and scrollPosition stays at the current total, so no further
                    // request fires until the item count changes.
                    if (CommonUtils.isNotEmpty(body.items)) {
                        ArrayList<itemBody> temp = body.items.getResult();
                        if (temp.size() > 0) {
                            items.addAll(temp);
                            if (itemAdapter != null) {
                                // The adapter is given the same list it may already hold, then
                                // notified so the appended rows appear.
                                itemAdapter.setItems(items);
                                itemAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }, page, section, sortType);

    }



    /**
     * Turns a section object into beans built from url, title and picurl. When isopen is false the
     * result is empty. If any key is missing, the JSONException is printed and the beans parsed
     * before it are returned.
     */
    private List<CommonBean> parseHeaderList(JSONObject bodyObject) {
        List<CommonBean> result = new ArrayList<>();
        JSONArray dataArray = null;

        try {
            boolean isopen = bodyObject.getBoolean("isopen");
            if (isopen) {
                dataArray = bodyObject.getJSONArray("datas");
                for (int i = 0; i < dataArray.length(); i++){
                    JSONObject obj = dataArray.getJSONObject(i);
                    CommonBean bean = new CommonBean(obj.getString("url"), obj.getString("title"), obj.getString("picurl"));
                    result.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the items.datas array into maps of 13 named fields per entry. The first JSONException
     * stops parsing and returns the maps already built, which may be none.
     */
    private ArrayList<Map<String, Object>> parseItemMaps(String gContent){
        ArrayList<Map<String, Object>> items = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(gContent);
            JSONObject pageJson = json.getJSONObject("items");
            JSONArray resultJson=pageJson.getJSONArray("datas");
            for(int j=0;j<resultJson.length();j++){
                JSONObject itemJson=resultJson.getJSONObject(j);
                Map<String, Object> item=new HashMap<>();
                item.put("img_url",itemJson.getString("img_url"));
                item.put("title", itemJson.getString("title"));
                item.put("pc_click_url", itemJson.getString("pc_click_url"));
                item.put("volume", itemJson.getInt("volume"));
                item.put("coupon_price", itemJson.getInt("coupon_price"));
                item.put("yprice", itemJson.getDouble("yprice"));
                item.put("nowprice", itemJson.getDouble("nowprice"));
                item.put("type", itemJson.getString("type"));
                item.put("tid", itemJson.getString("tid"));
                item.put("isvideo", itemJson.getInt("isvideo"));
                item.put("videom4v", itemJson.getString("videom4v"));
                item.put("videoogv", itemJson.getString("videoogv"));
                item.put("videowebmv", itemJson.getString("videowebmv"));
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns false only when objContent is not a JSON object. Each section is parsed on its own:
     * a missing section is skipped, and only a non-empty list overwrites cateHeader. Sections
     * absent from the reply therefore keep their earlier values, unlike in applyHeaderBeans.
     */
    private boolean parseCateHeader(String objContent) {
        JSONObject headerJson = null;
        try {
            headerJson = new JSONObject(objContent);
        } catch (JSONException e) {
            return false;
        }
        try {
            JSONObject bannerJson = headerJson.getJSONObject("cate_header_banner");
            List<CommonBean> banners = parseHeaderList(bannerJson);
            if (banners.size() > 0) {
                cateHeader.setCate_header_banner(banners);
            }
        } catch (JSONException e) {
        }
        try {
            JSONObject circleJson = headerJson.getJSONObject("cate_header_circle");
            List<CommonBean> circles = parseHeaderList(circleJson);
            if (circles.size() > 0) {
                cateHeader.setCate_header_circle(circles);
            }
        } catch (JSONException e) {
        }
        try {
            JSONObject unruleJson = headerJson.getJSONObject("cate_header_unrule");
            List<CommonBean> unrules = parseHeaderList(unruleJson);
            if (unrules.size() > 0) {
                cateHeader.setCate_header_unrule(unrules);
            }
        } catch (JSONException e) {
        }
        try {
            JSONObject hengfuJson = headerJson.getJSONObject("cate_header_hengfu");
            List<CommonBean> hengfus = parseHeaderList(hengfuJson);
            if (hengfus.size() > 0) {
                cateHeader.setCate_header_hengfu(hengfus);
            }
        } catch (JSONException e) {
        }
        try {
            JSONObject listJson = headerJson.getJSONObject("cate_header_list");
            List<CommonBean> lists = parseHeaderList(listJson);
            if (lists.size() > 0) {
                cateHeader.setCate_header_list(lists);
            }
        } catch (JSONException e) {
        }
        try {
            JSONObject sortJson = headerJson.getJSONObject("cate_header_sort");
            List<CommonBean> sorts = parseHeaderList(sortJson);
            if (sorts.size() > 0) {
                cateHeader.setCate_header_sort(sorts);
            }
        } catch (JSONException e) {
        }
        return true;
    }

    /**
     * Inflates cate_header on the first call and reuses headerView afterwards. Each public
     * CateHeaderBean field whose name contains cate_header, except cate_header_horizaltalList, is
     * matched to the view id with the same name. An empty field hides its view; otherwise
     * bindHeaderSection fills it. The fragment must be attached, because activity is used for the
     * id lookup.
     */
    public View buildHeaderView() {
        Activity activity = getActivity();
        View view;
        if (headerView == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.cate_header, null);
        } else {
            view = headerView;
        }
        // Header sections are matched to view ids by the bean's field names
        for (Field field : CateHeaderBean.class.getFields()) {
            try {
                field.setAccessible(true);
                Object obj = field.get(cateHeader);
                String name = field.getName();
                if (name.contains("cate_header") && !name.contains("cate_header_horizaltalList")) {
                    if (CommonUtils.isEmpty(obj)) {
                        // When a field name has no matching view, the lookup fails. The exception
                        // lands in the catch below, and only that field is skipped.
                        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                        View sectionView = view.findViewById(id);
                        sectionView.setVisibility(View.GONE);
                    } else {
                        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                        View sectionView = view.findViewById(id);
                        bindHeaderSection(sectionView, name);
                    }

                }
            } catch (Exception e) {
                continue;
            }

        }
        bindViewsAndClicks(view);
        return view;

    }

    /**
     * Makes the section visible again, since an earlier build may have hidden it, then binds it by
     * field name. Circles use a 4-column grid and the list uses a 3-column grid. The sort section
     * needs nothing here because bindViewsAndClicks wires its labels.
     */
    private void bindHeaderSection(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        if (name.equals("cate_header_banner")) {
            bindBanner((Banner) view);
        } else if (name.equals("cate_header_circle")) {
            bindGridSection(view, 4, cateHeader.getCate_header_circle());
        } else if (name.equals("cate_header_unrule")) {
            bindUnruleIcons((LinearLayout) view);
        } else if (name.equals("cate_header_hengfu")) {
            bindHengfuBanner(view);
        } else if (name.equals("cate_header_list")) {
            bindGridSection(view, 3, cateHeader.getCate_header_list());
        } else if (name.equals("cate_header_sort")) {

        }
    }
    /**
     * Builds one map per bean only so SimpleAdapter reports the right count. Its empty from and to
     * arrays make it bind nothing itself. getView sets the title, loads picurl with Glide and
     * sends clicks to handleUrlClick with that position's bean. Each call installs a new adapter.
     */
    private void bindGridSection(View view, int columns, final List<CommonBean> objects) {
        CustomGridView gv = (CustomGridView) view;
        gv.setNumColumns(columns);
        final List<CommonBean> beans = objects;
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            Map<String, String> map = new HashMap<>();
            String title = beans.get(i).getTitle();
            map.put("text", title);
            list.add(map);
        }
        String[] from = {};
        int[] to = {};
        final SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.item_pic2, from, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View convertView2 = super.getView(position, convertView, parent);
                final CommonBean bean = beans.get(position);
                convertView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleUrlClick(IntentKeys.REQUEST_CODE, bean);
                    }
                });
                ImageView iv = (ImageView) convertView2.findViewById(R.id.img);
                TextView tv = (TextView) convertView2.findViewById(R.id.text);
                tv.setText(beans.get(position).getTitle());
                Glide.with(getActivity())
                        .load(beans.get(position).getPicurl())
                        .into(iv);
                return convertView2;
            }
        };

        gv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void bindHengfuBanner(View view) {
        final ImageView hengfuIv = (ImageView) view.findViewById(R.id.hengfu);
        List<CommonBean> hengfus = cateHeader.getCate_header_hengfu();
        // Only the first bean's picture is used. buildHeaderView calls this only when the list is
        // non-empty. Once the image is set, itemAdapter is notified so the grid lays out again.
        Glide.with(this)
                .load(hengfus.get(0).getPicurl())
                .into(new GlideDrawableImageViewTarget(hengfuIv) {
                    @Override
                    public void onResourceReady(GlideDrawable bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(bitmap, glideAnimation);
                        if (itemAdapter != null) {
                            itemAdapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    /**
     * Replaces the section's children with a fresh unrule layout and loads the first four beans'
     * pictures into its four images. With fewer than four beans, the loop stops at the first
     * missing index and the exception is swallowed, leaving the remaining images blank.
     */
    private void bindUnruleIcons(LinearLayout view) {
        try {
            if (view.getChildCount() > 0) {
                view.removeAllViews();
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View container = inflater.inflate(R.layout.unrule, view, true);
            List<ImageView> unruleViews = new ArrayList<ImageView>();
            unruleViews.add((ImageView) container.findViewById(R.id.unrule_z1));
            unruleViews.add((ImageView) container.findViewById(R.id.unrule_ys));
            unruleViews.add((ImageView) container.findViewById(R.id.unrule_yx1));
            unruleViews.add((ImageView) container.findViewById(R.id.unrule_yx2));

            List<CommonBean> unruleBeans = cateHeader.getCate_header_unrule();
            for (int i = 0; i < 4; i++) {
                Glide.with(this)
                        .load(unruleBeans.get(i).getPicurl())
                        .into(unruleViews.get(i));
            }
        } catch (Exception e) {
        }

    }
    /**
     * Multiplies by the screen density and rounds. For example, 10 dp at density 2.75 gives 27.5,
     * which rounds to 28.
     */
    private int dp2px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        int pixels = Math.round(dp * scale);
        return pixels;
    }

    private void bindBanner(Banner banner) {
        List<String> images = new ArrayList<>(); // 图片路径实体列表
        // cateHeader's banner list is non-empty here, because buildHeaderView binds only non-empty
        // sections.
        for (CommonBean picBean : cateHeader.getCate_header_banner()) {
            images.add(picBean.getPicurl());
        }
        banner.setImages(images);
        // 设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        // 设置轮播时间
        banner.setDelayTime(4000);
        // 设置广告动画
        banner.setPageTransformer(true, new AccordionTransformer());
        // 设置轮播图点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            // Every banner position opens BaseWebActivity with the same fixed url extra, whichever
            // image was tapped.
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(getActivity(), BaseWebActivity.class);
                intent.putExtra("url", "https://www.coupons.example/dtk/?r=s/pw&i=a1e0a4");
                startActivity(intent);
            }
        });

        banner.start();
    }

    /**
     * The first call adds the header before setting the adapter. Later calls rebind that same
     * header view without adding it again, then replace the adapter. The parameter shadows the
     * field but is the same list passed in by requestFirstPage.
     */
    public void showItems(ArrayList<itemBody> items){
        if (headerView == null) {
            headerView = buildHeaderView();
            headerGrid.addHeaderView(headerView);
            itemAdapter=new ItemAdapter(items,getActivity());
            headerGrid.setAdapter(itemAdapter);
        } else {
            headerView = buildHeaderView();
            itemAdapter = new ItemAdapter(items, getActivity());
            headerGrid.setAdapter(itemAdapter);
        }
        pullRefreshGrid.onRefreshComplete();
    }

    /**
     * The sort labels are kept in fields for highlightSortLabel. Null checks allow header
     * layouts without some views.
     */
    private void bindViewsAndClicks(View view) {
        // Every header build looks these views up again, so images re-inflated by bindUnruleIcons
        // also receive the listener. onClick has no case for the image ids, so their clicks reach
        // its default branch.
        final ImageView hengfuIv = (ImageView) view.findViewById(R.id.hengfu);
        ImageView unruleZ1 = (ImageView) view.findViewById(R.id.unrule_z1);
        ImageView unruleYs = (ImageView) view.findViewById(R.id.unrule_ys);
        ImageView unruleYx1 = (ImageView) view.findViewById(R.id.unrule_yx1);
        ImageView unruleYx2 = (ImageView) view.findViewById(R.id.unrule_yx2);
        defaultSortText = (TextView) view.findViewById(R.id.tv_moren);
        discountSortText = (TextView) view.findViewById(R.id.tv_zhekou);
        salesSortText = (TextView) view.findViewById(R.id.tv_xiaoliang);
        newSortText = (TextView) view.findViewById(R.id.tv_zuixin);
        priceSortText = (TextView) view.findViewById(R.id.tv_jiage);
        if (hengfuIv != null)
            hengfuIv.setOnClickListener(this);
        if(unruleZ1 != null)
            unruleZ1.setOnClickListener(this);
        if(unruleYs != null)
            unruleYs.setOnClickListener(this);
        if(unruleYx1 != null)
            unruleYx1.setOnClickListener(this);
        if(unruleYx2 != null)
            unruleYx2.setOnClickListener(this);
        if(defaultSortText != null)
            defaultSortText.setOnClickListener(this);
        if (discountSortText != null)
            discountSortText.setOnClickListener(this);
        if(salesSortText != null)
            salesSortText.setOnClickListener(this);
        if(newSortText != null)
            newSortText.setOnClickListener(this);
        if(priceSortText != null)
            priceSortText.setOnClickListener(this);

    }
    /**
     * Each sort label sets sortType and clears the paging trigger, starts a reload from page 1
     * after 100 ms, then recolours the labels. tv_zhekou maps to "sale" and tv_xiaoliang maps to
     * "hot".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_jiage:
                sortType = "price";
                scrollPosition = 0;
                reloadFromStart(100);
                highlightSortLabel();
                break;
            case R.id.tv_moren:
                sortType = null;
                scrollPosition = 0;
                reloadFromStart(100);
                highlightSortLabel();
                break;
            case R.id.tv_xiaoliang:
                sortType = "hot";
                scrollPosition = 0;
                reloadFromStart(100);
                highlightSortLabel();
                break;
            case R.id.tv_zhekou:
                sortType = "sale";
                scrollPosition = 0;
                reloadFromStart(100);
                highlightSortLabel();
                break;
            case R.id.tv_zuixin:
                sortType = "new";
                scrollPosition = 0;
                reloadFromStart(100);
                highlightSortLabel();
                break;
            default:
                break;
        }
    }


    /**
     * section is stored under "section", which every load reads. Without isLoad, the first load
     * waits for setUserVisibleHint.
     */
    public static JiuFragment newInstance(String section) {
        JiuFragment jiuFragment = new JiuFragment();
        Bundle bundle=new Bundle();
        bundle.putString("section", section);
        jiuFragment.setArguments(bundle);
        return jiuFragment;
    }
    public static JiuFragment newInstanceWithLoad(String section,boolean isLoad) {
        JiuFragment jiuFragment = new JiuFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean("isLoad",isLoad);
        bundle.putString("section", section);
        jiuFragment.setArguments(bundle);
        return jiuFragment;
    }
    /**
     * The bundle must already carry "section", since every load reads it from the arguments.
     */
    public static JiuFragment newInstanceFromArgs(Bundle bundle) {
        JiuFragment jiuFragment = new JiuFragment();
        jiuFragment.setArguments(bundle);
        return jiuFragment;
    }
    public static JiuFragment newInstanceFromArgsWithLoad(Bundle bundle,boolean isLoad) {
        JiuFragment jiuFragment = new JiuFragment();
        // isLoad is written into the caller's own bundle before it becomes the arguments.
        bundle.putBoolean("isLoad",isLoad);
        jiuFragment.setArguments(bundle);
        return jiuFragment;
    }
}
