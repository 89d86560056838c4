/*
 * Shows one product category as a pull-to-refresh grid under a server-driven header made of a
 * banner, icon grids, image slots, an active list, a horizontal list, a scrolling item strip and a
 * sort bar. ApiClient subscribers receive the responses, and Gson parses them into CateBean and
 * LanMuBean. fillHeaderData copies the enabled header sections into headerData, buildHeaderView
 * binds them by field name, and showItems installs the header and an ItemAdapter. The first-page,
 * preload, paging and sort paths share mutable state: items, pageIndex, sortType, isLoaded and
 * isRendered. A page preloaded while hidden is drawn when setUserVisibleHint shows the fragment,
 * either after 500 ms or by a one-second polling timer that gives up with the network-error view
 * once retryCount passes 20.
 */
package com.drasato.sq.fragment;

import subscriber.ResultSubscriber;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;
import com.handmark.pulltorefresh.library.sys.HeaderGridView;
import com.drasato.sq.R;
import com.drasato.sq.activity.DetailExActivity;
import com.drasato.sq.activity.DetailLanmuItemActivity;
import com.drasato.sq.adapter.HorizaltalAdapter;
import com.drasato.sq.adapter.ItemAdapter;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.bean.CateBean;
import com.drasato.sq.bean.CateHeaderBean;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.CommonObjBean;
import com.drasato.sq.bean.High;
import com.drasato.sq.bean.LanMuBean;
import com.drasato.sq.bean.exparam;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.bean.itemBodyLanmu;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.AppDialog;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.PrefsHelper;
import com.drasato.sq.utils.banner.BannerImageLoader;
import com.drasato.sq.view.CostomHorizontalScrollView;
import com.drasato.sq.view.CustomGridView;
import com.youth.banner.Banner;
import com.youth.banner.WeakHandler;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.AccordionTransformer;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the header images and sort labels that bindSortViews
 * finds all route to the single onClick switch.
 */
public class CateFragment extends BaseFragment implements View.OnClickListener {

    // 商品列表过滤和排序状态
    public String sortType;
    /**
     * Page number sent with each category request. A first-page or preload request sets it to 1,
     * loadMoreCategory adds 1 before each request and takes it back when that request fails, a
     * sort change resets it to 0, and a failed first load puts it back to 0.
     */
    public int pageIndex;
    /**
     * Starts a first-page load when setUserVisibleHint finds nothing loaded. It is created in
     * initViews, so a null value here means that no loading starts from a visibility change.
     */
    public Loader refreshLoader;
    /**
     * Wraps loadCachedPage, which preloads page 1 without drawing it. loadDelayTask and the
     * timeout handler render preloaded items only once this field is non-null.
     */
    public Loader moreLoader;
    /**
     * Runs the delayed runnables: page loads, loadDelayTask and pull-up completion.
     * setUserVisibleHint removes loadDelayTask from it on hide.
     */
    public WeakHandler handler = new WeakHandler();
    /**
     * Set true when refreshCategory starts, and set back to false only by that request's error
     * path. While it is true, setUserVisibleHint starts no new first-page load.
     */
    public boolean isRefreshing = false;
    /**
     * True from the moment preloadCategory sends its request, before any answer arrives. The
     * preload error path and resetState clear it. While it is true and the list is empty, becoming
     * visible starts the polling timer instead of a new load.
     */
    public boolean isLoaded = false;
    /**
     * Backs the grid. First-page and preload responses replace the reference with the parsed
     * result list, and paging appends to it. onItemClick, openItem and the toTop click all index
     * into it.
     */
    public ArrayList<itemBody> items = new ArrayList<>();
    /**
     * These package-private fields are assigned by the generated CateFragment$$ViewBinder and
     * nulled on unbind. prgBarLayout is the full-screen overlay that shows either the loading
     * state or the network-error state.
     */
    @Bind(R.id.loading)
    LinearLayout prgBarLayout;
    @Bind(R.id.pull_refresh_grid)
    PullToRefreshGridViewEx pullRefreshGrid;
    @Bind(R.id.bt_to_top)
    ImageButton toTop;
    @Bind(R.id.progressBar2)
    ProgressBar progressBar2;
    @Bind(R.id.no_net)
    ImageView no_net;
    /**
     * btn_reloading and no_net are visible only in the error state that showNetError sets.
     */
    @Bind(R.id.btn_reloading)
    TextView btn_reloading;
    @Bind(R.id.loading_tex)
    TextView load_text;
    /**
     * Recreated by every showItems call. Paging hands it the grown list through setItems, and
     * notifyItemsChanged refreshes it.
     */
    private ItemAdapter itemAdapter;
    private SimpleAdapter activeAdapter;
    private CateBean cateBean;
    private Map<String, String> paramMap;
    /**
     * Keeps preloaded items from being drawn twice. loadDelayTask and the timeout handler set it
     * before calling showItems, and resetState clears it.
     */
    private boolean isRendered = false;
    private boolean isReady = false;
    /**
     * The total item count at which the last page request fired. onScroll requests a new page only
     * when the total differs from it, and it is reset to 0 wherever paging must start over.
     */
    private int lastScrollPosition = 0;
    private View headerView = null; // 数据头部
    /**
     * The header sections currently enabled. fillHeaderData sets each one to a list or to null,
     * and buildHeaderView reads its public fields by reflection.
     */
    private CateHeaderBean headerData = new CateHeaderBean();
    private HeaderGridView gridView = null;
    /**
     * contentSortBar is the placeholder inside the header, topSortBar is the pinned strip above
     * the grid, and cateSortBar is the sort row moved between them. onScroll looks all three up
     * lazily, and resetState nulls them.
     */
    private LinearLayout contentSortBar = null;
    private LinearLayout topSortBar = null;
    private View cateSortBar = null;
    private AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
    /**
     * bindSortViews finds these five labels in the header, and setSortColors skips any of them
     * that is still null.
     */
    private TextView defaultSortView; // 默认排序
    private TextView  discountSortView; 	// 折扣排序
    private TextView salesSortView; 		// 销量排序
    private TextView newSortView; 		// 新品排序
    private TextView priceSortView; 		// 价格排序
    /**
     * A new timer is created each time the fragment becomes visible with preloaded but not yet
     * drawn data. The old one is only cancelled on hide, on success, on timeout or once the
     * activity is gone, never replaced first.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * Counts polling ticks since the timer started. It is reset to 0 when polling ends by success
     * or by giving up.
     */
    private int retryCount = 0;
    /**
     * Receives on the main thread the messages that refreshTask posts from the Timer thread, so
     * views are touched only here and never inside the TimerTask.
     */
    private WeakHandler timeoutHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once the hosting activity is gone, polling stops entirely and nothing is drawn.
            if (isActivityGone()) {
                if (refreshTask != null) {
                    refreshTask.cancel();
                }
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                }
                return false;
            }

            // Message 1 is the only message the shown code sends.
            if (msg.what == 1) {
                retryCount++;
                // Ticks start after 500 ms and repeat every second. The 21st tick, about 20.5 s
                // after the start, therefore switches to the network-error view.
                if (retryCount > 20) {

                    if (refreshTask != null) {
                        refreshTask.cancel();
                    }
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                    }
                    //网络差
                    showNetError();
                    retryCount = 0;
                } else {
                    // Draws the preloaded items the first time the preload response has filled the
                    // list. An empty response leaves items empty, and polling continues until the
                    // limit.
                    if (items.size() > 0 && isLoaded && !isRendered) {
                        if (moreLoader != null) {
                            isRendered = true;
                            showItems(items);
                            // showLoading resets the overlay's children to the loading state just
                            // before the overlay itself is hidden. The next time the overlay
                            // appears, it therefore starts from loading rather than from the error
                            // state.
                            showLoading();
                            prgBarLayout.setVisibility(View.GONE);

                            if (refreshTask != null) {
                                refreshTask.cancel();
                            }
                            if (refreshTimer != null) {
                                refreshTimer.cancel();
                            }
                            retryCount = 0;
                        }

                    }
                }

            }

            return false;
        }
    });
    /**
     * Posted 500 ms after the fragment becomes visible with items present. It draws them only if
     * they came from a preload that has not been drawn yet.
     */
    private Runnable loadDelayTask = new Runnable() {
        @Override
        public void run() {
            if (isActivityGone()) {
                return;
            }

            // Fresh first-page loads do not set isLoaded, so items drawn by refreshCategory are
            // never drawn again here.
            if (isLoaded && !isRendered && moreLoader != null) {
                isRendered = true;
                showItems(items);
                showLoading();
                prgBarLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * The strip response stored by loadLanMu. updateLanMu renders it only once the header exists.
     */
    private LanMuBean lanMuData;
    private View headerBgView;
    /**
     * The strip ImageViews whose images have not been requested yet, paired by index with
     * lanMuImageUrls. Loading an image removes its entry from both lists.
     */
    private ArrayList<ImageView> lanMuImageViews = new ArrayList<>();
    private ArrayList<String> lanMuImageUrls = new ArrayList<>();
    private LinearLayout lanMuContent;
    /**
     * The accumulated translation of the horizontal list's scroll indicator. bindHorizontalList
     * resets it to 0 when it binds the list again.
     */
    private float horizontalOffset = 0.0F;
    /**
     * Set by showItems once the header is built. updateLanMu does nothing before that, and
     * resetState clears the flag.
     */
    private boolean hasHeader = false;

    /**
     * When the login screen returns a successful login, the CommonBean sent back in the result is
     * replayed through handleUrlClick, after fanliDialog is dismissed if it is open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentKeys.REQUEST_LOGIN && resultCode == IntentKeys.RESULT_LOGIN) {
            CommonBean bean = data.getParcelableExtra(IntentKeys.EXTRA_COMMON_BEAN);
            if (fanliDialog != null) {
                fanliDialog.dismiss();
            }
            handleUrlClick(IntentKeys.REQUEST_LOGIN, bean);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cate_layout;
    }

    @Override
    protected void initViews(View view) {
        // The pull-to-refresh wrapper hosts a HeaderGridView, which receives the header view added
        // in showItems.
        gridView = (HeaderGridView) pullRefreshGrid.getRefreshableView();
        pullRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's item id, not the raw position, indexes items. A negative id opens
                // nothing.
                long position = adapterView.getAdapter().getItemId(i);
                if (position >= 0) {
                    Intent intent = new Intent(getActivity(), DetailExActivity.class);
                    intent.putExtra("item", items.get((int) position));
                    startActivity(intent);
                }
            }
        });

        pullRefreshGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Pull-to-refresh is turned off while the list flings and restored to both directions
            // for the other scroll states. The activity checks stop this from running once the
            // screen is finishing.
            @Override
            public void onScrollStateChanged(AbsListView absListView, int status) {
                Activity activity = getActivity();
                // Activity.isDestroyed exists only from API 17, so older releases check
                // isFinishing alone.
                if (Build.VERSION.SDK_INT >= 17) {
                    if (status == SCROLL_STATE_FLING) {
                        if (null != activity && !activity.isFinishing() && !activity.isDestroyed()
                                && null != pullRefreshGrid &&
                                pullRefreshGrid.getMode() != PullToRefreshBase.Mode.DISABLED) {
                            pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    } else {
                        if (null != activity && !activity.isFinishing() && !activity.isDestroyed()
                                && null != pullRefreshGrid &&
                                pullRefreshGrid.getMode() != PullToRefreshBase.Mode.BOTH) {
                            pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                } else {
                    if (status == SCROLL_STATE_FLING) {
                        if (null != activity && !activity.isFinishing() && null != pullRefreshGrid &&
                                pullRefreshGrid.getMode() != PullToRefreshBase.Mode.DISABLED) {
                            pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    } else {
                        if (null != activity && !activity.isFinishing() && null != pullRefreshGrid &&
                                pullRefreshGrid.getMode() != PullToRefreshBase.Mode.BOTH) {
                            pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                }
            }

            // Here position is the first visible index and items is the total count. With 40 items
            // in total and a first visible index of 31, the check 40 - 10 < 31 passes and one page
            // request fires. lastScrollPosition then becomes 40, so later scroll events wait until
            // the total grows. A total below 10 never pages.
            @Override
            public void onScroll(AbsListView absListView, int position, int visibleItems,
                                 int items) {
                // 加载下一页
                if (items - 10 >= 0 && items - 10 < position && lastScrollPosition != items) {
                    lastScrollPosition = items;
                    // 仅按照分类加载
                    String cate = getArguments().getString("cate");
                    loadMoreCategory(cate);
                }

                // 应用头部置顶
                if (null != headerView) {
                    // needInitBar is true only on the first pass after the bars were cleared, so
                    // the height sizing below runs once per header.
                    boolean needInitBar = false;
                    if (null == contentSortBar) {
                        needInitBar = true;
                    }

                    if (null == contentSortBar) {
                        contentSortBar = (LinearLayout) headerView
                                .findViewById(R.id.content_header_sort);
                    }

                    if (null == topSortBar) {
                        topSortBar = (LinearLayout) rootView.findViewById(R.id.top_header_sort);
                    }

                    if (null == cateSortBar) {
                        cateSortBar = headerView.findViewById(R.id.cate_header_sort);
                    }

                    if (needInitBar) {
                        // Both holders take the measured height of the sort row. Moving the row
                        // between them then leaves its space in the header and keeps the pinned
                        // strip at a fixed height.
                        cateSortBar.measure(0, 0);
                        int sortHeight = cateSortBar.getMeasuredHeight();
                        ViewGroup.LayoutParams contentLayoutParams = contentSortBar.getLayoutParams();
                        contentLayoutParams.height = sortHeight;
                        contentSortBar.setLayoutParams(contentLayoutParams);
                        ViewGroup.LayoutParams topLayoutParams = topSortBar.getLayoutParams();
                        topLayoutParams.height = sortHeight;
                        topSortBar.setLayoutParams(topLayoutParams);
                    }

                    // Pins the row once the placeholder's top is at or above the distance the
                    // header layout has moved up, and puts it back when the top is below that.
                    // toTop is shown only while the row is pinned.
                    int top = contentSortBar.getTop();
                    View layout = gridView.getFullWidthFixedViewLayout();
                    if (layout != null) {
                        if (cateSortBar.getParent() != topSortBar
                                && top <= Math.abs(layout.getTop())) {
                            contentSortBar.removeView(cateSortBar);
                            topSortBar.addView(cateSortBar);
                            toTop.setVisibility(View.VISIBLE);
                        }

                        if (cateSortBar.getParent() != contentSortBar
                                && top > Math.abs(layout.getTop())) {
                            topSortBar.removeView(cateSortBar);
                            contentSortBar.addView(cateSortBar);
                            toTop.setVisibility(View.GONE);
                        }
                    }


                    // Once the first visible index is past 0, the row is pinned even if the layout
                    // check above did not move it.
                    if (cateSortBar.getParent() != topSortBar && position > 0) {
                        contentSortBar.removeView(cateSortBar);
                        topSortBar.addView(cateSortBar);
                        toTop.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Clears the list and header state, then requests page 1 again with no delay.
                resetState();
                loadFirstPage(0L);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up loads nothing, because paging runs from onScroll. It only ends the
                // refresh indicator after one second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) {
                            return;
                        }
                        pullRefreshGrid.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        // Fragments created with isLoad true start their first page here instead of waiting for
        // setUserVisibleHint.
        boolean isLoad = getArguments().getBoolean("isLoad");
        if (isLoad) {
            loadFirstPage(0L);
        }

        // Until these assignments run, setUserVisibleHint sees both loaders as null and starts
        // neither a load nor a loading overlay.
        refreshLoader = new Loader() {
            @Override
            void load(long delayed) {
                loadFirstPage(delayed);
            }
        };

        moreLoader = new Loader() {
            @Override
            void load(long delayed) {
                loadCachedPage(delayed);
            }
        };
        toTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.size() > 50) {
                    gridView.setSelection(0);
                } else {
                    gridView.smoothScrollToPosition(0);
                }
            }
        });
        btn_reloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the error view: empties the list and the paging trigger, switches the
                // overlay back to loading and requests page 1 with no delay.
                items.clear();
                lastScrollPosition = 0;
                showLoading();
                loadFirstPage(0L);
            }
        });
    }

    /**
     * 重置列表状态
     */
    private void resetState() {
        // The overlay is shown only if the list was already empty before the reset. A refresh of a
        // filled list keeps the overlay hidden while the list is cleared.
        if (null != items && items.size() == 0) {
            showLoading();
        }

        if (null != items) {
            items.clear();
        }
        isLoaded = false;
        isRendered = false;
        lastScrollPosition = 0;

        if (null != lanMuImageViews) {
            lanMuImageViews.clear();
        }

        if (null != lanMuImageUrls) {
            lanMuImageUrls.clear();
        }

        lanMuData = null;
        hasHeader = false;
        // Nulling the sort-bar references makes onScroll look them up again in the rebuilt header
        // and resize the holders.
        contentSortBar = null;
        topSortBar = null;
        cateSortBar = null;
        // With sortType null, updateSortColors highlights the default label, and later requests
        // carry a null sort type.
        sortType = null;

        updateSortColors();
    }

    /**
     * Turns the overlay into the error state: the spinner is hidden, the no-network image and the
     * retry label are shown, and the error text is set. Each visibility is changed only when it
     * differs.
     */
    private void showNetError() {
        if (prgBarLayout.getVisibility() != View.VISIBLE) {
            prgBarLayout.setVisibility(View.VISIBLE);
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
     * The reverse of showNetError: the overlay and the spinner are visible, the error image and
     * the retry label are hidden, and the loading text is set.
     */
    private void showLoading() {
        if (prgBarLayout.getVisibility() != View.VISIBLE) {
            prgBarLayout.setVisibility(View.VISIBLE);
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
     * The fragment's visibility drives loading. On hide, polling and the delayed draw are
     * cancelled. On show, items already present are drawn after a delay, a pending preload is
     * polled, and otherwise a first-page load starts.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A preload request still in flight completes while hidden and fills items, to be drawn on
        // the next show.
        if (!isVisibleToUser) {
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            handler.removeCallbacks(loadDelayTask);
        } else {
            if (items.size() > 0) {
                // loadDelayTask does nothing unless these items came from a preload that has not
                // been drawn yet.
                handler.postDelayed(loadDelayTask, 500);
            } else {
                if (refreshLoader != null) {
                    showLoading();
                }
                // A preload is pending or returned nothing, so the list is polled once a second
                // from 500 ms on, up to the limit in timeoutHandler.
                if (isLoaded) {
                    refreshTimer = new Timer();
                    refreshTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            timeoutHandler.sendMessage(msg);
                        }
                    };
                    refreshTimer.schedule(refreshTask, 500, 1000);
                } else {
                    // Nothing has been loaded yet, so page 1 is requested now, unless a refresh is
                    // already running or initViews has not created the loader.
                    if (!isRefreshing && refreshLoader != null) {
                        refreshLoader.load(0);
                    }
                }

            }
        }
    }

    /**
     * Chooses how to open the item at position from the form of its click URL. A plain link opens
     * directly unless it ends in the activity_fg marker. In that case the marker is stripped and
     * the activity id from its query is used for a coupon lookup. A couponurl= prefix gets the
     * same lookup on the rest, and couponid= passes the rest on as the coupon id. Any other form
     * does nothing, and a blank URL or item id shows an error toast.
     */
    private void openItem(long position) {
        String clickUrl = items.get((int) position).getPc_click_url();
        String itemId = items.get((int) position).getTid();

        if (null != clickUrl && !"".equals(clickUrl.trim()) && null != itemId &&
                !"".equals(itemId)) {
            // couponfg is 1 for links starting with "http" or "//"; the latter get "https:".
            int couponfg = clickUrl.startsWith("http") || clickUrl.startsWith("//") ? 1 : 0;
            if (couponfg != 0) {
                if (clickUrl.startsWith("//")) {
                    // Protocol-relative links get the https scheme prepended.
                    clickUrl = "https:" + clickUrl;
                }

                // String.replace removes every occurrence of the marker, not only the trailing
                // one, before the parameters are parsed.
                if (clickUrl.endsWith("?activity_fg") || clickUrl.endsWith("&activity_fg")) {
                    if (clickUrl.endsWith("?activity_fg")) {
                        clickUrl = clickUrl.replace("?activity_fg", "");
                    } else if (clickUrl.endsWith("&activity_fg")) {
                        clickUrl = clickUrl.replace("&activity_fg", "");
                    }

                    clickUrl = clickUrl.trim();
                    Map<String, String> params = CommonUtils.parseUrlParams(clickUrl);
                    // activityId is checked before activity_id. With neither present, the coupon
                    // is requested with an empty id.
                    if (params
                            .containsKey("activityId")) {
                        String activityId = params.get("activityId");
                        fetchCoupon(itemId, activityId);
                    } else if (params
                            .containsKey("activity_id")) {
                        String activityId = params.get("activity_id");
                        fetchCoupon(itemId, activityId);
                    } else {
                        fetchCoupon(itemId, "");
                    }
                } else {
                    openLink(clickUrl);
                }
            } else if (clickUrl.startsWith("couponurl=")) {
                // The text after couponurl= is parsed for the same activity parameters as a link.
                clickUrl = clickUrl.substring("couponurl=".length());
                clickUrl = clickUrl.trim();
                Map<String, String> params = CommonUtils.parseUrlParams(clickUrl);
                if (params
                        .containsKey("activityId")) {
                    String activityId = params.get("activityId");
                    fetchCoupon(itemId, activityId);
                } else if (params
                        .containsKey("activity_id")) {
                    String activityId = params.get("activity_id");
                    fetchCoupon(itemId, activityId);
                } else {
                    fetchCoupon(itemId, "");
                }
            } else if (clickUrl.startsWith("couponid=")) {
                // Everything after couponid= is passed on unchanged as the coupon id.
                clickUrl = clickUrl.substring("couponid=".length());
                fetchCoupon(itemId, clickUrl);
            }
        } else {
            Toast.makeText(getActivity(), "亲,网络瘫痪了(错误代码:CF420)", Toast.LENGTH_SHORT).show();
        }

    }

    //根据优惠券ID获取优惠券信息
    private void fetchCoupon(final String itemId, final String couponId) {
        // Asks request2 for the coupon of itemId and couponId, reads the coupon click URL from the
        // parsed High response and opens it with OpenType.Native. A failure shows a toast instead.
        ApiClient.getInstance().request2(new ResultSubscriber() {
            @Override
            public void onNext(Object o) {
                String response = (String) o;
                handleResponse(response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                if (isActivityGone()) {
                    return;
                }
                Toast.makeText(getActivity(), "网络不给力哦..", Toast.LENGTH_SHORT).show();
            }

            public void handleResponse(String response) {
                // Every response handler here checks isActivityGone first, so late answers never
                // touch the views of a closed screen.
                if (isActivityGone()) {
                    return;
                }

                // The coupon URL comes from the datas object inside the High response.
                High higher = new Gson().fromJson(response, High.class);
                String url = higher.getDatas().getCoupon_click_url();
                openLinkWithType(url, OpenType.Native);
            }
        }, itemId, couponId);
    }

    /**
     * Reads the cate argument now and runs refreshCategory after delayed milliseconds on handler.
     * The load is skipped if the activity is gone by then.
     */
    protected void loadFirstPage(long delayed) {
        final String cate = getArguments().getString("cate");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                refreshCategory(cate);
            }
        }, delayed);
    }

    /**
     * Works like loadFirstPage but runs preloadCategory, which fetches page 1 without drawing it.
     */
    protected void loadCachedPage(long delayed) {
        final String cate = getArguments().getString("cate");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                preloadCategory(cate);
            }
        }, delayed);
    }

    /**
     * Used by the sort labels. It empties the list at once and sets pageIndex to 0, so
     * loadMoreCategory later asks for page 0 + 1 = 1 with the new sortType and appends it to the
     * emptied list. The header is not rebuilt.
     */
    protected void reloadDelayed(long delayed) {
        pageIndex = 0;
        items.clear();
        if (null != itemAdapter) {
            itemAdapter.notifyDataSetChanged();
        }
        final String cate = getArguments().getString("cate");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                loadMoreCategory(cate);
            }
        }, delayed);
    }

    /**
     * Highlights one of five labels, in the order default, discount, sales, new, price. null
     * selects default, "sale" selects discount, "hot" selects sales, "new" selects new and "price"
     * selects price. Any other value leaves the colours as they were.
     */
    private void updateSortColors() {
        if (null == sortType) {
            setSortColors(R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal,
                    R.color.colorNormal, R.color.colorNormal);
        } else if ("sale".equals(sortType)) {
            setSortColors(R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal,
                    R.color.colorNormal, R.color.colorNormal);
        } else if ("hot".equals(sortType)) {
            setSortColors(R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong,
                    R.color.colorNormal, R.color.colorNormal);
        } else if ("new".equals(sortType)) {
            setSortColors(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal,
                    R.color.xuanzhong,
                    R.color.colorNormal);
        } else if ("price".equals(sortType)) {
            setSortColors(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal,
                    R.color.colorNormal, R.color.xuanzhong);
        }
    }

    /**
     * Takes colour resource ids and resolves each one for its label. Labels that bindSortViews has
     * not found yet are skipped.
     */
    private void setSortColors(int defaultColor, int discountColor, int salesColor,
                               int newColor, int priceColor) {

        if (null != defaultSortView) {
            defaultSortView.setTextColor(getResources().getColor(defaultColor));
        }

        if (null != discountSortView) {
            discountSortView.setTextColor(getResources().getColor(discountColor));
        }

        if (null != salesSortView) {
            salesSortView.setTextColor(getResources().getColor(salesColor));
        }

        if (null != newSortView) {
            newSortView.setTextColor(getResources().getColor(newColor));
        }

        if (null != priceSortView) {
            priceSortView.setTextColor(getResources().getColor(priceColor));
        }
    }

    /**
     * Fetches the strip and page 1 for cate while the grid stays as it is. isLoaded is set before
     * the request, so setUserVisibleHint knows a result is pending. The response fills cateBean,
     * headerData and items, and drawing is left to loadDelayTask or the polling timer.
     */
    protected void preloadCategory(String cate) {
        loadLanMu(cate);
        isLoaded = true;
        pageIndex = 1;
        ApiClient.getInstance().request(new ResultSubscriber() {
            @Override
            public void onNext(Object o) {
                String response = (String) o;
                handleResponse(response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                if (isActivityGone()) {
                    return;
                }

                // 失败，重置状态
                isLoaded = false;
                // Clearing isLoaded lets the next visibility change start a fresh first-page load
                // instead of polling.
                pageIndex = 0;

            }

            public void handleResponse(String response) {
                if (isActivityGone()) {
                    return;
                }

                Gson gson = new Gson();
                cateBean = gson.fromJson(response, CateBean.class);
                fillHeaderData();
                // If the response has no item list, items keeps its previous content.
                if (CommonUtils.isNotEmpty(cateBean.items)) {
                    items = cateBean.items.getResult();
                }
            }

        }, pageIndex, cate, sortType);
    }

    /**
     * Requests the strip data for cate through request7 and passes it to updateLanMu. Errors are
     * ignored, so the strip keeps its previous state.
     */
    private void loadLanMu(String cate) {
        ResultSubscriber subscriber = new ResultSubscriber() {

            @Override
            public void onNext(Object o) {
                String response = (String) o;
                handleResponse(response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (isActivityGone()) {
                    return;
                }
            }

            public void handleResponse(String response) {
                if (isActivityGone()) {
                    return;
                }

                Gson gson = new Gson();
                lanMuData = gson.fromJson(response, LanMuBean.class);
                updateLanMu();
            }
        };

        ApiClient.getInstance().request7(subscriber, cate);
    }


    /**
     * 加载前几张Image
     */
    private void loadFirstImages(ArrayList<ImageView> imageViews, ArrayList<String> imageUrls) {
        // Loads at most the first four images at once, going from index loadCount down to 0 so
        // that each removal leaves the indices still to be read unchanged. Six URLs give loadCount
        // 3 and load indices 3, 2, 1 and 0, leaving two pending. Two URLs give loadCount 1. An
        // empty list gives -1 and loads nothing.
        int imageCount = imageUrls.size();
        int loadCount = imageCount - 1 < 3 ? imageCount - 1 : 3;
        for (int i = loadCount; i >= 0; i--) {
            ImageView imageView = imageViews.get(i);
            Glide.with(getActivity())
                    .load(imageUrls.get(i)).dontAnimate()
                    .into(imageView);
            imageViews.remove(i);
            imageUrls.remove(i);
        }
    }

    /**
     * 加载可见区域的Image
     */
    private void loadVisibleImages(ArrayList<ImageView> imageViews, ArrayList<String> imageUrls) {
        // Runs on each scroll of the strip, but only while the strip itself is on screen. It loads
        // each pending image whose view is partly visible, iterating backwards for the same index
        // reason, and removes it from the pending lists so each image is requested once.
        if (null != lanMuContent && lanMuContent.getLocalVisibleRect(new Rect())) {

            for (int i = imageViews.size() - 1; i >= 0; i--) {
                ImageView imageView = imageViews.get(i);
                if (imageView.getLocalVisibleRect(new Rect())) {
                    Glide.with(getActivity())
                            .load(imageUrls.get(i)).dontAnimate()
                            .into(imageView);

                    imageViews.remove(i);
                    imageUrls.remove(i);
                }
            }
        }
    }


    /**
     * The first-page load that also draws. It requests the strip, sets pageIndex to 1, and on
     * success parses the page into cateBean, headerData and items, then shows the grid with its
     * header.
     */
    protected void refreshCategory(final String cate) {
        loadLanMu(cate);
        // isRefreshing goes back to false only on this request's error path.
        isRefreshing = true;
        pageIndex = 1;
        ApiClient.getInstance().request(new ResultSubscriber() {
            @Override
            public void onNext(Object o) {
                String response = (String) o;
                handleResponse(response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                if (isActivityGone()) {
                    return;
                }

                // While the overlay is still up and nothing has been drawn, it turns into the
                // error view with the retry label. Over a drawn list, only a toast appears.
                if (prgBarLayout.getVisibility() == View.VISIBLE) {
                    showNetError();
                } else {
                    Toast.makeText(getActivity(), "网络不给力哦..请重新刷新!", Toast.LENGTH_SHORT).show();
                }

                // 失败，重置状态
                isRefreshing = false;
                pageIndex = 0;
                pullRefreshGrid.onRefreshComplete();

            }

            public void handleResponse(String response) {
                if (isActivityGone()) {
                    return;
                }

                Gson gson = new Gson();
                cateBean = gson.fromJson(response, CateBean.class);
                fillHeaderData();

                if (CommonUtils.isNotEmpty(cateBean.items)) {
                    items = cateBean.items.getResult();
                }

                // An empty first page ends the pull indicator without building the header or the
                // adapter.
                if (items.size() > 0) {
                    showItems(items);
                } else {
                    pullRefreshGrid.onRefreshComplete();
                }
                // Resets the overlay to its loading state and then hides it, whether or not items
                // were shown.
                showLoading();
                prgBarLayout.setVisibility(View.GONE);
            }
        }, pageIndex, cate, sortType);
    }


    /**
     * pageIndex goes up before the request and goes back on failure. The page trigger is cleared
     * then, so a later scroll asks for the same page again.
     */
    protected void loadMoreCategory(String cate) {
        pageIndex = pageIndex + 1;

        ApiClient.getInstance().request(new ResultSubscriber() {
            @Override
            public void onNext(Object o) {
                String response = (String) o;
                handleResponse(response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                if (isActivityGone()) {
                    return;
                }

                pageIndex = pageIndex - 1;
                lastScrollPosition = 0;

                // The toast wording depends on whether a pull gesture is in progress.
                if (pullRefreshGrid.isRefreshing()) {
                    pullRefreshGrid.onRefreshComplete();

                    Toast.makeText(getActivity(), "网络不好哦，请重新刷新..", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), "网络不给力哦..", Toast.LENGTH_SHORT).show();
                }

            }

            public void handleResponse(String response) {

                if (isActivityGone()) {
                    return;
                }

                final Gson gson = new Gson();
                // Parses into a local bean, so cateBean and the header stay those of page 1.
                final CateBean bean = gson.fromJson(response, CateBean.class);

                if (CommonUtils.isNotEmpty(bean.items)) {
                    ArrayList<itemBody> newItems = bean.items.getResult();
                    // An empty page appends nothing. lastScrollPosition still equals the total, so
                    // scrolling requests nothing more until the total changes.
                    if (newItems.size() > 0) {
                        items.addAll(newItems);

                        // Before showItems has built the adapter, new items are added to the list
                        // but not pushed to any view.
                        if (null != itemAdapter) {
                            itemAdapter.setItems(items);
                            notifyItemsChanged();
                        }
                    }
                }
            }
        }, pageIndex, cate, sortType);
    }

    /**
     * Reads a section object that has an isopen flag and a datas array of url, title and picurl
     * entries. A closed section yields an empty list. A missing key stops reading at that entry,
     * and the entries before it are kept.
     */
    private List<CommonBean> parseCommonBeans(JSONObject jsonObject) {
        List<CommonBean> commonBeans = new ArrayList<CommonBean>();


        try {
            boolean isShow = jsonObject.getBoolean("isopen");
            if (isShow) {
                JSONArray items = jsonObject.getJSONArray("datas");
                for (int i = 0; i < items.length(); i++) {

                    JSONObject item = items.getJSONObject(i);
                    CommonBean itemBody = new CommonBean(item.getString("url"),
                            item.getString("title"),
                            item.getString("picurl")
                    );

                    commonBeans.add(itemBody);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commonBeans;
    }

    /**
     * Turns items.datas of a raw response into one map per item, holding the picture, title, link,
     * price, volume, type, id and video fields. A missing or mistyped field in any entry ends
     * parsing there, and the maps already built are returned.
     */
    private ArrayList<Map<String, Object>> parseItemMaps(String response) {
        ArrayList<Map<String, Object>> eList = new ArrayList<Map<String, Object>>();
        JSONObject from;
        try {
            from = new JSONObject(response);
            JSONArray items = from.getJSONObject("items").getJSONArray("datas");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("img_url", item.getString("img_url"));
                map.put("title", item.getString("title"));
                map.put("pc_click_url", item.getString("pc_click_url"));
                map.put("volume", item.getInt("volume"));
                map.put("coupon_price", item.getInt("coupon_price"));
                map.put("yprice", item.getDouble("yprice"));
                map.put("nowprice", item.getDouble("nowprice"));
                map.put("type", item.getString("type"));

                map.put("tid", item.getString("tid"));

                //视频
                map.put("isvideo", item.getInt("isvideo"));
                map.put("videom4v", item.getString("videom4v"));
                map.put("videoogv", item.getString("videoogv"));
                map.put("videowebmv", item.getString("videowebmv"));


                eList.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eList;
    }

    /**
     * Copies each header section's datas into headerData only when the section is present and its
     * isopen flag is set, and stores null otherwise. buildHeaderView then hides the sections left
     * null. Every call overwrites all eight sections.
     */
    private void fillHeaderData() {
        if (CommonUtils.isNotEmpty(cateBean.cate_header_banner) && cateBean.cate_header_banner.isopen) {
            headerData.setCate_header_banner(cateBean.cate_header_banner.datas);
        } else {
            headerData.setCate_header_banner(null);
        }

        if (CommonUtils.isNotEmpty(cateBean.cate_header_circle) && cateBean.cate_header_circle.isopen) {
            headerData.setCate_header_circle(cateBean.cate_header_circle.datas);
        } else {
            headerData.setCate_header_circle(null);
        }
        if (CommonUtils.isNotEmpty(cateBean.cate_header_hengfu) && cateBean.cate_header_hengfu.isopen) {
            headerData.setCate_header_hengfu(cateBean.cate_header_hengfu.datas);
        } else {
            headerData.setCate_header_hengfu(null);
        }
        if (CommonUtils.isNotEmpty(cateBean.cate_header_list) && cateBean.cate_header_list.isopen) {
            headerData.setCate_header_list(cateBean.cate_header_list.datas);
        } else {
            headerData.setCate_header_list(null);
        }
        if (CommonUtils.isNotEmpty(cateBean.cate_header_sort) && cateBean.cate_header_sort.isopen) {
            headerData.setCate_header_sort(cateBean.cate_header_sort.datas);
        } else {
            headerData.setCate_header_sort(null);
        }
        if (CommonUtils.isNotEmpty(cateBean.cate_header_unrule) && cateBean.cate_header_unrule.isopen) {
            headerData.setCate_header_unrule(cateBean.cate_header_unrule.datas);
        } else {
            headerData.setCate_header_unrule(null);
        }
        if (CommonUtils.isNotEmpty(cateBean.cate_header_active) && cateBean.cate_header_active.isopen) {
            headerData.setCate_header_active(cateBean.cate_header_active.datas);
        } else {
            headerData.setCate_header_active(null);
        }
        if (CommonUtils.isNotEmpty(cateBean.cate_header_horizaltalList) &&
                cateBean.cate_header_horizaltalList.isopen) {
            headerData.setCate_header_horizaltalList(cateBean.cate_header_horizaltalList.datas);
        } else {
            headerData.setCate_header_horizaltalList(null);
        }
    }

    /**
     * Parses six sections from raw JSON, each in its own try block so one missing section does not
     * stop the rest. A section is stored only when it yields at least one entry; otherwise the
     * earlier value in headerData stays. It returns false only when the whole text is not a JSON
     * object.
     */
    private boolean parseHeaderJson(String response) {
        JSONObject from;
        try {
            from = new JSONObject(response);
        } catch (JSONException e) {
            return false;
        }
        try {// 轮播图
            JSONObject bannerJson = from.getJSONObject("cate_header_banner");
            List<CommonBean> bannerBeans = parseCommonBeans(bannerJson);
            if (bannerBeans.size() > 0) {
                headerData.setCate_header_banner(bannerBeans);
            }

        } catch (JSONException e) {

        }
        try {// 分类图标
            JSONObject circleJson = from.getJSONObject("cate_header_circle");
            List<CommonBean> circleBeans = parseCommonBeans(circleJson);
            if (circleBeans.size() > 0) {
                headerData.setCate_header_circle(circleBeans);
            }
        } catch (JSONException e) {

        }
        try {// 不定形
            JSONObject unruleJson = from.getJSONObject("cate_header_unrule");
            List<CommonBean> unruleBeans = parseCommonBeans(unruleJson);
            if (unruleBeans.size() > 0) {
                headerData.setCate_header_unrule(unruleBeans);
            }
        } catch (JSONException e) {

        }
        try {// 横幅
            JSONObject hengfuJson = from.getJSONObject("cate_header_hengfu");
            List<CommonBean> hengfuBeans = parseCommonBeans(hengfuJson);
            if (hengfuBeans.size() > 0) {
                headerData.setCate_header_hengfu(hengfuBeans);
            }
        } catch (JSONException e) {

        }
        try {// 列表
            JSONObject listJson = from.getJSONObject("cate_header_list");
            List<CommonBean> listBeans = parseCommonBeans(listJson);
            if (listBeans.size() > 0) {
                headerData.setCate_header_list(listBeans);
            }
        } catch (JSONException e) {

        }
        try {// 排序图片
            JSONObject sortJson = from.getJSONObject("cate_header_sort");
            List<CommonBean> sortBeans = parseCommonBeans(sortJson);
            if (sortBeans.size() > 0) {
                headerData.setCate_header_sort(sortBeans);
            }
        } catch (JSONException e) {

        }

        return true;

    }

    /**
     * Inflates cate_header on first use and reuses it afterwards. For each public CateHeaderBean
     * field whose name contains cate_header, it looks up the view whose id has the same name
     * through getIdentifier. Empty fields hide that view, and the others are shown and bound. An
     * exception in one field is swallowed, so the other sections are still bound.
     */
    public View buildHeaderView() {
        final Activity activity = getActivity();
        final View view = null == headerView ? LayoutInflater.from(getActivity())
                .inflate(R.layout.cate_header, null) : headerView;

        // getFields lists only public fields, inherited ones included, so a section stored in a
        // non-public field is never bound.
        Field[] fields = CateHeaderBean.class.getFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object obj = field.get(headerData);
                String key = field.getName();
                if (key.contains("cate_header")) {
                    if (CommonUtils.isEmpty(obj)) {
                        // The horizontal list has no view of its own name. It lives inside
                        // cate_header_top, and when empty its box is removed rather than hidden.
                        if (key.equals("cate_header_horizaltalList")) {
                            LinearLayout content = (LinearLayout) view.findViewById(R.id.cate_header_top);
                            View boxView = content.findViewById(R.id.head_horizaltal_box);
                            if (null != boxView && null != content) {
                                content.removeView(boxView);
                            }
                        } else {
                            View v = view
                                    .findViewById(
                                            activity.getResources().getIdentifier(key, "id",
                                                    activity.getPackageName()));
                            if (null != v) {
                                v.setVisibility(View.GONE);
                            }
                        }
                    } else {

                        View v = key.equals("cate_header_horizaltalList") ? view
                                .findViewById(R.id.cate_header_top) : view.findViewById(
                                activity.getResources().getIdentifier(key, "id",
                                        activity.getPackageName()));

                        bindHeaderSection(v, key);

                        // The shared background behind the top of the header appears once any of
                        // banner, circle or horizontal list has data. Nothing here hides it again.
                        if (key.equals("cate_header_circle") || key.equals("cate_header_banner") || key
                                .equals("cate_header_horizaltalList")) {
                            if (null == headerBgView) {
                                headerBgView = view.findViewById(R.id.cate_header_bg);
                            }

                            if (CommonUtils.isNotEmpty(headerBgView) &&
                                    headerBgView.getVisibility() != View.VISIBLE) {
                                headerBgView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Clickable views are looked up only after binding, because bindUnrule inflates its four
        // image slots during binding.
        bindSortViews(view);
        return view;
    }

    /**
     * Makes the section view visible and dispatches on the field name. The circle grid uses 5
     * columns and the list uses 4, and the sort section needs no data binding.
     */
    private void bindHeaderSection(View contentView, String key) {
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }

        if (key.equals("cate_header_banner")) {
            bindBanner((Banner) contentView);
        } else if (key.equals("cate_header_circle")) {
            bindListSection(contentView, 5, headerData.getCate_header_circle());
        } else if (key.equals("cate_header_unrule")) {
            bindUnrule((LinearLayout) contentView);
        } else if (key.equals("cate_header_hengfu")) {
            bindHengfu(contentView);
        } else if (key.equals("cate_header_list")) {
            bindListSection(contentView, 4, headerData.getCate_header_list());
        } else if (key.equals("cate_header_active")) {
            bindActiveSection(contentView, headerData.getCate_header_active(),
                    cateBean.cate_header_active);
        } else if (key.equals("cate_header_horizaltalList")) {
            bindHorizontalList((LinearLayout) contentView,
                    headerData.getCate_header_horizaltalList(),
                    cateBean.cate_header_horizaltalList);
        } else if (key.equals("cate_header_sort")) {

        }
    }

    /**
     * Shows the first bean as a full-width picture sized from its exparam. The remaining beans, if
     * any, go into a grid whose column width comes from the section's exparam.column. A missing
     * exparam is replaced by a default exparam.
     */
    private void bindActiveSection(View view, final List<CommonBean> commonBeans,
                                   CommonObjBean object) {
        //宣传图
        if (CommonUtils.isNotEmpty(commonBeans)) {
            final Activity activity = getActivity();
            final Gson gson = new Gson();
            final CommonBean targetBean = commonBeans.get(0);
            ImageView iv = (ImageView) view.findViewById(R.id.cate_header_active_fst);
            // The parsed exparam is also stored on the bean as exparamObjec before the null
            // fallback, so the bean can keep null.
            exparam targetParam = gson.fromJson(targetBean.exparam, exparam.class);
            targetBean.exparamObjec = targetParam;
            if (targetParam == null) {
                targetParam = new exparam();
            }
            CommonUtils
                    .loadImage(activity, iv, targetBean.getPicurl(), targetParam.height,
                            targetParam.width,
                            CommonUtils.getScreenWidth(getActivity()), null,
                            itemAdapter, null);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleUrlClick(IntentKeys.REQUEST_LOGIN, targetBean);
                }
            });
            // The bean is removed from the list passed in, which is the list held in headerData,
            // so only the remaining beans reach the grid below.
            commonBeans.remove(targetBean);

            CustomGridView activeListView = (CustomGridView) view
                    .findViewById(R.id.cate_header_active_list);
            if (commonBeans.size() > 0) {
                if (activeListView.getVisibility() != View.VISIBLE) {
                    activeListView.setVisibility(View.VISIBLE);
                }

                exparam param = gson.fromJson(object.exparam, exparam.class);
                if (param == null) {
                    param = new exparam();
                }
                // param.column is applied as the column width in pixels, not as a column count.
                int columnWidth = param.column;
                activeListView.setColumnWidth(columnWidth);// 每个列的宽度

                ArrayList<Map<String, String>> titleMaps = new ArrayList<Map<String, String>>();
                for (int i = 0; i < commonBeans.size(); i++) {
                    Map<String, String> titleMap = new HashMap<>();
                    titleMap.put("text", commonBeans.get(i).getTitle());
                    titleMaps.add(titleMap);
                }

                // With empty from and to arrays, SimpleAdapter only inflates item_pic5 for each
                // cell, and getView does all the binding.
                String[] from = {};
                int[] to = {};
                activeAdapter =
                        new SimpleAdapter(getActivity(), titleMaps, R.layout.item_pic5, from, to) {

                            @Override
                            public View getView(final int position, View convertView,
                                                ViewGroup parent) {
                                final View gridItemView = super.getView(position, convertView, parent);
                                Object tag = gridItemView.getTag();

                                // A view without a tag is new. It gets a holder with that
                                // position's exparam and half the screen width as image size, plus
                                // a click handler for that position's bean. A recycled view only
                                // reloads the picture, using the values stored in its holder.
                                if (tag == null) {
                                    final ItemViewHolder gridItemOf = new ItemViewHolder();
                                    gridItemOf.image = (ImageView) gridItemView.findViewById(R.id.img);
                                    exparam childParam = gson
                                            .fromJson(commonBeans.get(position).exparam, exparam.class);
                                    childParam = childParam == null ? new exparam() : childParam;
                                    gridItemOf.exparamInfo = childParam;
                                    gridItemOf.imageSize = CommonUtils
                                            .getScreenWidth(CateFragment.this.getActivity()) / 2;
                                    gridItemView.setTag(gridItemOf);
                                    final CommonBean bean = commonBeans.get(position);
                                    bean.exparamObjec = childParam;
                                    gridItemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            handleUrlClick(IntentKeys.REQUEST_LOGIN, bean);
                                        }
                                    });

                                    CommonUtils.loadImage(activity, gridItemOf.image,
                                            commonBeans.get(position).getPicurl(),
                                            gridItemOf.exparamInfo.height, gridItemOf.exparamInfo.width,
                                            gridItemOf.imageSize, this, itemAdapter, null);
                                } else {
                                    final ItemViewHolder gridItemOf = (ItemViewHolder) tag;
                                    CommonUtils.loadImage(activity, gridItemOf.image,
                                            commonBeans.get(position).getPicurl(),
                                            gridItemOf.exparamInfo.height, gridItemOf.exparamInfo.width,
                                            gridItemOf.imageSize, null, null, null);
                                }


                                return gridItemView;
                            }
                        };

                activeListView.setAdapter(activeAdapter);

            } else {
                if (activeListView.getVisibility() != View.GONE) {
                    activeListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills a grid section with one cell per bean, showing its title and picture. Each getView
     * call binds the click, the text and the image again, so recycled cells show the right bean.
     */
    private void bindListSection(View view, int column, final List<CommonBean> commonBeans) {
        CustomGridView gridListView = (CustomGridView) view;
        gridListView.setNumColumns(column);
        ArrayList<Map<String, String>> titleMaps = new ArrayList<Map<String, String>>();
        for (int i = 0; i < commonBeans.size(); i++) {
            Map<String, String> titleMap = new HashMap<>();
            titleMap.put("text", commonBeans.get(i).getTitle());
            titleMaps.add(titleMap);
        }

        String[] from = {};
        int[] to = {};
        final SimpleAdapter adapter = new SimpleAdapter(getActivity(), titleMaps, R.layout.item_pic,
                from, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View gridItemView = super.getView(position, convertView, parent);
                final CommonBean bean = commonBeans.get(position);

                gridItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleUrlClick(IntentKeys.REQUEST_LOGIN, bean);
                    }
                });

                ImageView imageView = (ImageView) gridItemView.findViewById(R.id.img);
                TextView textView = (TextView) gridItemView.findViewById(R.id.text);
                textView.setText(commonBeans.get(position).getTitle());
                Glide.with(getActivity())
                        .load(commonBeans.get(position).getPicurl())
                        .into(imageView);
                return gridItemView;
            }
        };

        // The adapter is created new on every bind, so the grid always reflects the current
        // commonBeans list.
        gridListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the picture of the first hengfu bean and calls notifyItemsChanged once the image is
     * set.
     */
    private void bindHengfu(View view) {
        ImageView hengfuView = (ImageView) view.findViewById(R.id.hengfu);

        final List<CommonBean> beans = headerData.getCate_header_hengfu();

        Glide
                .with(this)
                .load(beans.get(0).getPicurl())
                .into(new GlideDrawableImageViewTarget(hengfuView) {
                    @Override
                    public void onResourceReady(GlideDrawable
                                          resource, GlideAnimation<? super GlideDrawable
                    > transition) {
                        super.onResourceReady(resource, transition);
                        notifyItemsChanged();
                    }
                });
    }

    /**
     * Called both when the strip response arrives and from showItems, so whichever comes second
     * does the rendering. It runs only when hasHeader, lanMuData and headerView are all set, and
     * items are built only when the pending image lists are empty.
     */
    private void updateLanMu() {
        if (hasHeader && null != lanMuData && null != headerView) {
            final LinearLayout llContainer = (LinearLayout) headerView
                    .findViewById(R.id.head_lanmu_ct);
            // The container is emptied first, so the strip layout is never inflated into it twice.
            if (llContainer.getChildCount() > 0) {
                llContainer.removeAllViews();
            }


            // A closed or empty strip hides the container instead.
            if (lanMuData.isOpen && CommonUtils.isNotEmpty(lanMuData.items)
                    && lanMuData.items.size() > 0) {
                View lanMuView = LayoutInflater.from(getActivity()).inflate(R.layout.
                        lanmu, llContainer, true);
                if (llContainer.getVisibility() != View.VISIBLE) {
                    llContainer.setVisibility(View.VISIBLE);
                }
                lanMuContent = (LinearLayout) lanMuView.findViewById(R.id.horizontalScroll_content);
                TextView titleTv = (TextView) lanMuView.findViewById(R.id.lanmu_title);
                TextView subTitleTv = (TextView) lanMuView.findViewById(R.id.lanmu_subtitle);
                SquareFilletEdge squareFilletEdge = (SquareFilletEdge) lanMuView
                        .findViewById(R.id.lanmu_bg_pic);

                if (CommonUtils.isNotEmpty(lanMuData.title)) {
                    titleTv.setText(lanMuData.title);
                }

                if (CommonUtils.isNotEmpty(lanMuData.subTitle)) {
                    subTitleTv.setText(lanMuData.subTitle);
                }
                if (CommonUtils.isNotEmpty(lanMuData.bgUrl) && lanMuData.bgUrl.startsWith("http")) {
                    Glide.with(getActivity())
                            .load(lanMuData.bgUrl).dontAnimate()
                            .into(squareFilletEdge);
                }

                // The pending lists serve as a marker here: resetState clears them, and building
                // the strip fills them.
                if (lanMuImageViews.size() == 0 && lanMuImageUrls.size() == 0) {
                    // 添加内容
                    for (int i = 0; i < lanMuData.items.size(); i++) {
                        final itemBodyLanmu item = lanMuData.items.get(i);
                        View v = View.inflate(getActivity(), R.layout.item_lanmu, null);

                        SquareFilletEdge itemImg = (SquareFilletEdge) v.findViewById(R.id.pro_img);
                        lanMuImageViews.add(itemImg);
                        // Each pending URL is the item's image URL with a size suffix appended.
                        lanMuImageUrls.add(item.getImg_url() + "_200x200.jpg");

                        TextView itemTitle = (TextView) v.findViewById(R.id.detail_similar_title);
                        itemTitle.setText(item.getTitle());


                        //视频标识
                        if (item.getIsvideo() == 1) {
                            v.findViewById(R.id.isvedio).setVisibility(View.VISIBLE);
                        }

                        TextView itemPrice = (TextView) v
                                .findViewById(R.id.detail_similar_price);

                        // Prices go through BigDecimal built from their float strings, so 19.9
                        // minus 5.0 gives 14.9 without binary float residue.
                        BigDecimal price1 = new BigDecimal(Float.toString(item.getNowprice()));

                        BigDecimal price2 = new BigDecimal(Float.toString(item.getLijinPrice()));

                        float fprice = price1.subtract(price2).floatValue();

                        itemPrice.setText("到手价\uffe5" + fprice);

                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // When clickShowTip is set and the stored flag is still true, a
                                // non-cancelable dialog is shown first. Both buttons open the
                                // detail screen, and the negative one also stores false so the
                                // dialog is skipped next time.
                                if (lanMuData.clickShowTip) { //可以弹出
                                    if (PrefsHelper.getInstance("share",
                                            getActivity()).getBoolean("isLanmuTipShow", true)) {

                                        AppDialog alertDialog = new AppDialog.CustomDialogBuilder(
                                                getActivity())
                                                .setTitle("本栏目必读要点")
                                                .setMessage(
                                                        "1.礼金由惠买发放，不再参与返利。\r\n" + "2.发放的数量有限，当天领完即止。\r\n" +
                                                                "3.领取成功，付款时将自动减去礼金和优惠券金额。\r\n" +
                                                                "4.本栏目每天不定时更新，记得常来，0元购也有哦~"
                                                )
                                                .setPositiveButton("知道了",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                Intent intent = new Intent(getActivity(),
                                                                        DetailLanmuItemActivity.class);
                                                                intent.putExtra("item", item);
                                                                startActivity(intent);
                                                            }
                                                        })
                                                .setNegativeButton("不再提示",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog, int which) {
                                                                PrefsHelper.getInstance("share",
                                                                        getActivity()).putBoolean(
                                                                        "isLanmuTipShow", false);
                                                                dialog.dismiss();
                                                                Intent intent = new Intent(getActivity(),
                                                                        DetailLanmuItemActivity.class);
                                                                intent.putExtra("item", item);
                                                                startActivity(intent);
                                                            }
                                                        }).create();

                                        alertDialog.setCancelable(false);
                                        alertDialog.show();

                                    } else {
                                        Intent intent = new Intent(getActivity(),
                                                DetailLanmuItemActivity.class);
                                        intent.putExtra("item", item);
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(getActivity(),
                                            DetailLanmuItemActivity.class);
                                    intent.putExtra("item", item);
                                    startActivity(intent);
                                }


                            }
                        });


                        lanMuContent.addView(v);
                    }

                    final CostomHorizontalScrollView scrollView = (CostomHorizontalScrollView) headerView
                            .findViewById(R.id.horizontalScroll);
                    // Posted so that the scroll view has been laid out and its widths are known.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadFirstImages(lanMuImageViews, lanMuImageUrls);

                            // 添加往右滑动指示器
                            final FrameLayout navLayout = (FrameLayout) headerView
                                    .findViewById(R.id.horizontalScroll_nav);
                            final int scrollWidth = scrollView.getWidth();
                            final int childWidth = scrollView.getChildAt(scrollView.getChildCount() - 1)
                                    .getRight();
                            // The indicator appears only when the content reaches past the scroll
                            // view's width.
                            if (scrollWidth >= childWidth) {
                                if (navLayout.getVisibility() != View.GONE) {
                                    navLayout.setVisibility(View.GONE);
                                }
                            } else {
                                if (navLayout.getVisibility() != View.VISIBLE) {
                                    navLayout.setVisibility(View.VISIBLE);
                                }
                                final View whiteNav = headerView.findViewById(R.id.white_nav);
                                final View redNav = headerView.findViewById(R.id.red_nav);

                                ViewGroup.LayoutParams redNavParams = redNav.getLayoutParams();
                                final int width = whiteNav.getWidth();
                                // The red bar's width is the visible share of the track. A scroll
                                // width of 1000, a content right edge of 2500 and a track of 100
                                // give 1000 * 100 / 2500 = 40.
                                redNavParams.width = scrollWidth * width / childWidth;
                                redNav.setLayoutParams(redNavParams);

                                scrollView.setCallbacks(new CostomHorizontalScrollView
                                        .HorizontalScrollCallbacks() {
                                    @Override
                                    public void onScrollChanged(int paramInt1, int paramInt2, int paramInt3,
                                                                int paramInt4) {

                                        loadVisibleImages(lanMuImageViews, lanMuImageUrls);

                                        // The bar moves by the same share of the scroll offset.
                                        // With a track of 100 and content of 2500, scrollX 1500
                                        // puts it at 100 * 1500 / 2500 = 60.
                                        int left = width * paramInt1 / childWidth;
                                        redNav.layout(left, redNav
                                                        .getTop(),
                                                redNav.getWidth() + left, redNav
                                                        .getBottom());
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                if (llContainer.getVisibility() != View.GONE) {
                    llContainer.setVisibility(View.GONE);
                }
            }
        }

        // Runs even when updateLanMu drew nothing, so the adapter is refreshed either way.
        notifyItemsChanged();
    }

    /**
     * Replaces the section's content with the unrule layout and loads beans 0 to 3 into its four
     * slots, in the fixed order that onClick mirrors. With fewer than four beans the index error
     * is caught, and the slots already filled keep their images.
     */
    private void bindUnrule(LinearLayout view) {
        try {
            if (view.getChildCount() > 0) {
                view.removeAllViews();
            }
            View unruleView = LayoutInflater.from(getActivity()).inflate(R.layout.unrule, view, true);

            final ArrayList<ImageView> imageViewLists = new ArrayList<>();
            imageViewLists.add((ImageView) unruleView.findViewById(R.id.unrule_z1));
            imageViewLists.add((ImageView) unruleView.findViewById(R.id.unrule_ys));
            imageViewLists.add((ImageView) unruleView.findViewById(R.id.unrule_yx1));
            imageViewLists.add((ImageView) unruleView.findViewById(R.id.unrule_yx2));

            final List<CommonBean> beans = headerData.getCate_header_unrule();

            for (int i = 0; i < 4; i++) {
                Glide
                        .with(this)
                        .load(beans.get(i)
                                .getPicurl())
                        .into(imageViewLists.get(i));
            }
        } catch (Exception e) {

        }


    }

    /**
     * Rounds density-scaled dp to pixels: 10 dp at density 2.75 is 27.5, which rounds to 28.
     */
    private int dp2px(int i) {
        return Math.round(getResources().getDisplayMetrics().density * i);
    }

    /**
     * Gives the banner the picture URLs, a 4 s interval and the accordion transition. A click
     * passes the bean at the same index to handleUrlClick.
     */
    private void bindBanner(Banner banner) {
        List<String> images = new ArrayList<>();
        for (CommonBean bean : headerData.getCate_header_banner()) {

            images.add(bean.getPicurl());
        }

        banner.setImages(images);
        banner.setImageLoader(new BannerImageLoader());
        //设置轮播时间
        banner.setDelayTime(4000);
        // 翻页效果
        banner.setPageTransformer(true, new AccordionTransformer());

        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                handleUrlClick(IntentKeys.REQUEST_LOGIN, headerData.getCate_header_banner().get(position));
            }
        });
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    /**
     * Adds the horizaltal_list box at the end of cate_header_top if it is missing, then shows the
     * beans in a horizontal grid of column rows, 2 without an exparam, with a scroll indicator
     * below it.
     */
    private void bindHorizontalList(LinearLayout headerView, final List<CommonBean> beans,
                                    CommonObjBean object) {
        if (CommonUtils.isNotEmpty(headerView)) {
            View horizalList = headerView.findViewById(R.id.head_horizaltal_box);
            if (null == horizalList) {
                horizalList = LayoutInflater.from(getActivity()).inflate(R.layout.horizaltal_list, null);
                headerView.addView(horizalList, headerView.getChildCount());
            }

            final RecyclerView recyclerView = (RecyclerView) horizalList
                    .findViewById(R.id.head_horizaltal_list);
            final View redNav = horizalList.findViewById(R.id.red_nav1);
            // A rebind starts the indicator back at the left, matching the list's new adapter.
            if (0 != horizontalOffset) {
                redNav.setTranslationX(0);
                horizontalOffset = 0;
            }
            final View whiteNav = horizalList.findViewById(R.id.white_nav1);

            final Gson gson = new Gson();
            final String json = object.exparam;
            final exparam param = gson.fromJson(json, exparam.class);
            final int column = CommonUtils.isEmpty(param) ? 2 : param.column;

            GridLayoutManager manager = new GridLayoutManager(getActivity(), column);
            manager.setOrientation(GridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(new HorizaltalAdapter(getActivity(), this, beans, IntentKeys.REQUEST_LOGIN,
                    recyclerView, column));

            // Posted so that the margins and the track width are known after layout.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) recyclerView
                            .getLayoutParams();
                    final int screenWidth = CommonUtils.getScreenWidth(getActivity()) -
                            marginParams.leftMargin - marginParams.rightMargin;
                    // Each column is taken as a fifth of the usable width, and ceil(beans /
                    // column) columns give the content width. With a usable width of 1000 and 9
                    // beans in 2 rows, perItem is 200, there are 5 columns and childWidth is 1000,
                    // so the bar is as wide as the track.
                    int perItem = screenWidth / 5;


                    int rows = (int) Math.ceil((double) beans.size() / column);
                    whiteNav.getLayoutParams();
                    final int childWidth = perItem * rows;
                    final int virtualWidth = whiteNav.getWidth();
                    ViewGroup.LayoutParams redNavParams = redNav.getLayoutParams();
                    redNavParams.width = screenWidth * virtualWidth / childWidth;
                    redNav.setLayoutParams(redNavParams);

                    // Old listeners are cleared so that rebinding does not stack offset updates.
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Each dx is scaled by the ratio of track width to content width and
                            // added to horizontalOffset, which keeps the bar's position between
                            // scroll events.
                            float thisOffset = virtualWidth * dx * 1.0f / childWidth;
                            horizontalOffset += thisOffset;

                            redNav.setTranslationX(horizontalOffset);
                        }
                    });
                }
            });
        }
    }

    /**
     * Finds the clickable header images and the five sort labels in the given header and routes
     * their clicks to onClick. It also replaces the label fields that setSortColors uses. Views
     * absent from the current header stay null and are skipped.
     */
    private void bindSortViews(View view) {
        ImageView hengfuView = (ImageView) view.findViewById(R.id.hengfu);
        ImageView unruleZ1View = (ImageView) view.findViewById(R.id.unrule_z1);
        ImageView unruleYsView = (ImageView) view.findViewById(R.id.unrule_ys);
        ImageView unruleYx1View = (ImageView) view.findViewById(R.id.unrule_yx1);
        ImageView unruleYx2View = (ImageView) view.findViewById(R.id.unrule_yx2);

        defaultSortView = (TextView) view.findViewById(R.id.tv_moren);
        discountSortView = (TextView) view.findViewById(R.id.tv_zhekou);
        salesSortView = (TextView) view.findViewById(R.id.tv_xiaoliang);
        newSortView = (TextView) view.findViewById(R.id.tv_zuixin);
        priceSortView = (TextView) view.findViewById(R.id.tv_jiage);

        if (null != hengfuView) {
            hengfuView.setOnClickListener(this);
        }

        if (null != unruleZ1View) {
            unruleZ1View.setOnClickListener(this);
        }
        if (null != unruleYsView) {
            unruleYsView.setOnClickListener(this);
        }
        if (null != unruleYx1View) {
            unruleYx1View.setOnClickListener(this);
        }
        if (null != unruleYx2View) {
            unruleYx2View.setOnClickListener(this);
        }

        if (null != defaultSortView) {
            defaultSortView.setOnClickListener(this);
        }

        if (null != discountSortView) {
            discountSortView.setOnClickListener(this);
        }

        if (null != salesSortView) {
            salesSortView.setOnClickListener(this);
        }

        if (null != newSortView) {
            newSortView.setOnClickListener(this);
        }

        if (null != priceSortView) {
            priceSortView.setOnClickListener(this);
        }
    }

    /**
     * Builds or rebinds the header, attaches it to the grid if it is not attached yet, and
     * installs a new ItemAdapter over eItems on every call.
     */
    public void showItems(final ArrayList<itemBody> eItems) {
        if (headerView == null) {
            headerView = buildHeaderView();

            if (null != headerView) {
                if (headerView.getParent() == null) {
                    gridView.addHeaderView(headerView);
                }
            }

            itemAdapter = new ItemAdapter(eItems, getActivity());
            gridView.setAdapter(itemAdapter);
        } else {
            headerView = buildHeaderView();
            if (null != headerView) {
                if (headerView.getParent() == null) {
                    gridView.addHeaderView(headerView);
                }
            }

            itemAdapter = new ItemAdapter(eItems, getActivity());
            gridView.setAdapter(itemAdapter);
        }

        // Setting hasHeader before updateLanMu lets a strip response that arrived earlier be
        // rendered now.
        hasHeader = true;
        updateLanMu();

        // Ends any pull indicator, whichever path triggered the draw.
        pullRefreshGrid.onRefreshComplete();
        notifyItemsChanged();
    }

    /**
     * Posts the adapter refresh to the grid's message queue so it runs after the current work, and
     * skips it if the activity is gone by then.
     */
    private void notifyItemsChanged() {
        if (null != pullRefreshGrid) {
            pullRefreshGrid.post(new Runnable() {
                @Override
                public void run() {
                    if (isActivityGone()) {
                        return;
                    }

                    if (null != itemAdapter) {
                        itemAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Image clicks open the matching header bean. Sort labels set sortType, clear the paging
        // trigger, reload after 100 ms and recolour the labels.
        switch (v.getId()) {
            case R.id.hengfu:
                handleUrlClick(IntentKeys.REQUEST_LOGIN, headerData.getCate_header_hengfu().get(0));
                break;
            case R.id.tv_jiage:
                sortType = "price";
                lastScrollPosition = 0;
                reloadDelayed(100);
                updateSortColors();
                break;
            case R.id.tv_moren:
                // The default label clears sortType, so later requests carry null.
                sortType = null;
                lastScrollPosition = 0;
                reloadDelayed(100);
                updateSortColors();
                break;
            case R.id.tv_xiaoliang:
                sortType = "hot";
                lastScrollPosition = 0;
                reloadDelayed(100);
                updateSortColors();
                break;
            case R.id.tv_zhekou:
                sortType = "sale";
                lastScrollPosition = 0;
                reloadDelayed(100);
                updateSortColors();
                break;
            case R.id.tv_zuixin:
                sortType = "new";
                lastScrollPosition = 0;
                reloadDelayed(100);
                updateSortColors();
                break;
            case R.id.unrule_ys:
                handleUrlClick(IntentKeys.REQUEST_LOGIN, headerData.getCate_header_unrule().get(1));
                break;
            case R.id.unrule_yx1:
                handleUrlClick(IntentKeys.REQUEST_LOGIN, headerData.getCate_header_unrule().get(2));
                break;
            case R.id.unrule_yx2:
                handleUrlClick(IntentKeys.REQUEST_LOGIN, headerData.getCate_header_unrule().get(3));
                break;
            case R.id.unrule_z1:
                handleUrlClick(IntentKeys.REQUEST_LOGIN, headerData.getCate_header_unrule().get(0));
                break;
            default:
                break;
        }
    }

    /**
     * Stores cate as the only argument. Without isLoad, loading waits for setUserVisibleHint.
     */
    public static CateFragment newInstance(String cate) {
        CateFragment fragment = new CateFragment();
        Bundle args = new Bundle();
        args.putString("cate", cate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With isLoad true, initViews starts page 1 at once.
     */
    public static CateFragment newInstanceWithLoad(String cate, boolean isLoad) {
        CateFragment fragment = new CateFragment();
        Bundle args = new Bundle();
        args.putBoolean("isLoad", isLoad);
        args.putString("cate", cate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundle must hold a cate string, because every load path reads it.
     */
    public static CateFragment newInstanceFromBundle(Bundle args) {
        CateFragment fragment = new CateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes isLoad into the caller's own bundle before attaching it to the fragment.
     */
    public static CateFragment newInstanceFromBundleWithLoad(Bundle args, boolean isLoad) {
        CateFragment fragment = new CateFragment();
        args.putBoolean("isLoad", isLoad);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A one-method callback for a delayed load. refreshLoader and moreLoader are the instances
     * that initViews creates.
     */
    abstract class Loader {
        abstract void load(long delayed);
    }

    /**
     * The tag stored on active-grid cells: the image view, the cell's parsed exparam and the
     * target image width.
     */
    class ItemViewHolder {
        ImageView image;
        exparam exparamInfo;
        int imageSize;
    }
}
