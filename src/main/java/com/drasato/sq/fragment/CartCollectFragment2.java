/*
 * Shows one of three item lists in a fragment, chosen by the dispatch argument: the shopping cart,
 * the local favourites ("collect") or the zuji list. For the cart, loadCart checks the trade SDK
 * login and calls openCart. CartPageClient spots the page's cart-query resource, parses its JSON
 * into deduplicated itemBody rows and starts one coupon request and one item-detail request per
 * row. Those callbacks fill in the shared rows and post message codes to handler, which switches
 * the screen to the result, error or empty state once every row has both responses. Favourites are
 * read from CollectDao twenty rows per page, and a scroll-to-bottom listener fetches more pages
 * until one comes back empty. Each fresh load is preceded by resetLists, which shows the loading
 * header and clears the lists and the paging state.
 */
package com.drasato.sq.fragment;

import rx.Subscriber;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.activity.DetailExActivity;
import com.drasato.sq.activity.SimilarActivity;
import com.drasato.sq.adapter.WrapRecyclerAdapterCollect;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.bean.Cart;
import com.drasato.sq.bean.High;
import com.drasato.sq.bean.ItemOne;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.callback.DataCallback;
import com.drasato.sq.db.collect.CollectDao;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.drasato.sq.utils.AssetReader;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.view.dotstextview.DotsTextView;
import com.drasato.sq.view.shapeloading.LoadingView;
import com.drasato.sq.webview.CommonWebView;
import com.drasato.sq.webview.DefaultChromeClient;
import com.youth.banner.WeakHandler;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CartCollectFragment2 extends BaseFragment{
    /**
     * The animated dots run while a load is in progress. Every result, error, empty and login
     * screen below stops them if they are playing and hides them.
     */
    @Bind(R.id.cart_dots_anim) DotsTextView cart_dots_anim;
    @Bind(R.id.loadView) LoadingView loadAnim;
    @Bind(R.id.cart_refresh) LinearLayout cart_refresh;
    @Bind(R.id.cart_show_text) TextView cart_show_text;
    @Bind(R.id.recyclerList) RecyclerView mRecycler;
    /**
     * These are looked up by id in initViews rather than bound, so any of them may be null when
     * the inflated layout lacks that id. Every use below checks for null first.
     */
    private LinearLayout nodataLayout, errorLayout, loginLayout;
    private CommonWebView cartWebView;
    private CartPageClient webPageClient;
    private DefaultChromeClient webViewHelper;
    /**
     * Created by the first showItems call and reused when later pages are appended. resetLists
     * empties it but keeps the same instance.
     */
    private WrapRecyclerAdapterCollect adapter;
    /**
     * Footer row kept last in the adapter; its text marks loading, more available, or end of list.
     * The scroll listener in showItems does not load more pages while this is null.
     */
    private TextView footerText;
    /**
     * Holds the mode: "cart", "collect" or "zuji". It is read from the arguments in getLayoutId
     * and again in resetState. Any other value keeps the cart layout, and setUserVisibleHint then
     * starts no load.
     */
    public String dispatch = null;
    /**
     * Set when a load starts and cleared by resetLists. setUserVisibleHint reloads only while this
     * is false or while the matching global flag in BaseApplication is set.
     */
    public boolean dataLoaded = false;
    public CollectDao collectRepo;
    /**
     * page starts at 1 and is advanced after every collect query, whether or not rows came back;
     * pageSize is the row count per query. noMoreData stops loadMoreCollect once a page returns
     * empty. resetLists and resetState restore all three.
     */
    private int page = 1;
    private int pageSize = 20;
    private boolean noMoreData = false;
    private boolean pendingStart = false;

    private Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            if(isActivityGone()) return;
            pendingStart = true;
        }
    };

    /**
     * Turns message codes from the cart requests into screens: 1 shows the result, 2 the error
     * layout and 3 the empty cart. Unknown codes are ignored. The views are changed through the
     * handler rather than directly in the request callbacks.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(isActivityGone()) return false;
            if(msg.what == 1) showCartResult();
            else if(msg.what == 2) showCartError();
            else if(msg.what == 3) showEmptyCart("购物车里没商品，请先添加商品");
            return false;
        }
    });

    /**
     * cartItems holds the deduplicated cart rows, and couponList and itemDetailList each gain one
     * entry per response. The cart counts as complete when all three sizes are equal.
     */
    private ArrayList<itemBody> cartItems = new ArrayList<>();
    private ArrayList<High> couponList = new ArrayList<>();
    private ArrayList<ItemOne> itemDetailList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        // Also stores dispatch from the arguments, so the bundle set by newInstance must be
        // present. "cart" and unrecognised values both keep the cart layout.
        int id = R.layout.fragment_cartcollect_cart2;
        dispatch = getArguments().getString("dispatch");
        if (TextUtils.equals("cart", dispatch)) {
        } else if (TextUtils.equals("collect", dispatch)) {
            id = R.layout.fragment_cartcollect_collect2;
        } else if (TextUtils.equals("zuji", dispatch)) {
            id = R.layout.fragment_cartcollect_zuji2;
        }
        return id;
    }

    @Override
    protected void initViews(View root) {
        // 登录按钮
        loginLayout = (LinearLayout) root.findViewById(R.id.cart_login);
        // The login row may be missing from the inflated layout. Tapping it opens the login flow
        // through onTaobaoLogin.
        if (loginLayout != null) {
            loginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTaobaoLogin();
                }
            });
        }

        // 错误重试
        errorLayout = (LinearLayout) root.findViewById(R.id.cart_loding_error);
        if (errorLayout != null) {
            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry and refresh run the same per-mode sequence. resetLists shows that
                    // mode's loading text and clears the state, then the mode's loader starts.
                    if (TextUtils.equals("cart", dispatch)) {
                        resetLists(cartLoadingText);
                        loadCart();
                    } else if (TextUtils.equals("collect", dispatch)) {
                        resetLists(collectLoadingText);
                        loadCollect();
                    } else if (TextUtils.equals("zuji", dispatch)) {
                        resetLists(zujiLoadingText);
                        loadZuji();
                    }
                }
            });
        }

        // 刷新按钮
        if (cart_refresh != null) {
            cart_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals("cart", dispatch)) {
                        resetLists(cartLoadingText);
                        loadCart();
                    } else if (TextUtils.equals("collect", dispatch)) {
                        resetLists(collectLoadingText);
                        loadCollect();
                    } else if (TextUtils.equals("zuji", dispatch)) {
                        resetLists(zujiLoadingText);
                        loadZuji();
                    }
                }
            });
        }

        // 空状态提示
        nodataLayout = (LinearLayout) root.findViewById(R.id.cart_collect_zuji_nodata);

        // poll the trade SDK until its init state reaches 2
        if (AlibcTradeSDK.initState.state != 2) {
            waitForSdkInit(root);
        } else {
            resetState(root);
        }
    }

    /**
     * Restores the retry counter and the paging, and reads dispatch again. Unlike resetLists, it
     * neither clears the lists nor touches any view.
     */
    private void resetState(View root) {
        initRetryCount = 0;
        page = 1;
        noMoreData = false;
        dispatch = getArguments().getString("dispatch");
    }

    /**
     * Loading header texts per mode. The retry, refresh, login and visibility paths pass them to
     * resetLists, which hands them to showLoading.
     */
    public String cartLoadingText = "正在检索购物车商品优惠券";
    public String collectLoadingText = "正在加载收藏夹商品";
    public String zujiLoadingText = "正在加载足迹商品";

    /**
     * Runs before each fresh load. It empties all three cart lists, so the completion check in the
     * coupon and detail callbacks counts from zero rather than from an earlier load's responses.
     */
    public void resetLists(final String value) {
        if(isActivityGone()) return;
        showLoading(value);
        cartItems.clear();
        itemDetailList.clear();
        couponList.clear();
        page = 1;
        noMoreData = false;
        dataLoaded = false;
        if(adapter != null) adapter.clearAll();
    }

    /**
     * When the SDK reports a logged-in user, the session is cached in BaseApplication.aliSession
     * if none is stored yet, the data is marked loaded and openCart runs after 500 ms. Otherwise
     * the login prompt appears after the same delay. Each delayed step checks isActivityGone again
     * because the fragment may have gone in the meantime.
     */
    public void loadCart() {
        if(isActivityGone()) return;
        AlibcLogin loginInstance = AlibcLogin.getInstance();
        if (loginInstance != null && loginInstance.isLogin()) {
            if (CommonUtils.isEmpty(BaseApplication.aliSession)) {
                BaseApplication.aliSession = loginInstance.getSession();
            }
            dataLoaded = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isActivityGone()) return;
                    CartCollectFragment2.this.openCart();
                }
            }, 500);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isActivityGone()) return;
                    showLoginPrompt();
                }
            }, 500);
        }
    }

    public void loadCollect() {
        if(isActivityGone()) return;
        dataLoaded = true;
        // The DAO is created lazily on first use and then reused by loadMoreCollect for later
        // pages.
        if(collectRepo == null) collectRepo = new CollectDao(new CollectDbHelper(getActivity()));
        // Queries the current page, which is 1 after resetLists, so this first call reads the
        // first pageSize rows.
        final ArrayList<itemBody> items = collectRepo.queryPage(page, pageSize);
        if(items.size() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isActivityGone()) return;
                    showCollectItems(items);
                }
            }, 500);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isActivityGone()) return;
                    showCollectEmpty("收藏夹里没商品，请先添加商品哦~");
                }
            }, 500);
        }
        // Advanced even when the result is empty, so the next loadMoreCollect asks for the
        // following page.
        page++;
    }

    /**
     * Called by the scroll listener when the list can no longer scroll down. A non-empty page is
     * appended through showItems after 500 ms. An empty page sets noMoreData and shows the
     * end-of-list footer at once, so later calls return early. Example: with 45 stored rows,
     * loadCollect reads page 1 (20 rows), then pages 2 and 3 return 20 and 5, and page 4 returns
     * none and ends paging. A short page on its own does not end it.
     */
    public void loadMoreCollect() {
        if(noMoreData || isActivityGone()) return;
        if(collectRepo == null) collectRepo = new CollectDao(new CollectDbHelper(getActivity()));
        final ArrayList<itemBody> items = collectRepo.queryPage(page, pageSize);
        if(items.size() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isActivityGone()) return;
                    showItems(items);
                }
            }, 500);
        } else {
            noMoreData = true;
            if(footerText != null) footerText.setText("-  亲，到底了~  -");
        }
        page++;
    }

    public void loadZuji() {
        if(isActivityGone()) return;
        dataLoaded = true;
    }

    /**
     * Switches the header from the loading colours to black on white. It hides the dots, the
     * loading view and every overlay layout, and shows refresh again.
     */
    private void showCartResult() {
        if(isActivityGone()) return;
        ((View)cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        cart_show_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        if(cart_dots_anim.isPlaying()) cart_dots_anim.stop();
        cart_dots_anim.setVisibility(View.GONE);
        cart_refresh.setVisibility(View.VISIBLE);
        loadAnim.setVisibility(View.GONE);
        if(errorLayout != null && errorLayout.getVisibility() != View.GONE) errorLayout.setVisibility(View.GONE);
        if(loginLayout != null && loginLayout.getVisibility() != View.GONE) loginLayout.setVisibility(View.GONE);
        if(nodataLayout != null && nodataLayout.getVisibility() != View.GONE) nodataLayout.setVisibility(View.GONE);
        if(getCouponCount() == 0) showEmptyCart("未检测到购物车商品优惠券");
    }

    /**
     * Resets the header the same way as showCartResult but shows the error layout, whose click
     * runs the retry set up in initViews.
     */
    private void showCartError() {
        if(isActivityGone()) return;
        cart_show_text.setText("检索优惠券出错了..");
        ((View)cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        cart_show_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        if(cart_dots_anim.isPlaying()) cart_dots_anim.stop();
        cart_dots_anim.setVisibility(View.GONE);
        cart_refresh.setVisibility(View.VISIBLE);
        loadAnim.setVisibility(View.GONE);
        if(errorLayout != null && errorLayout.getVisibility() != View.VISIBLE) errorLayout.setVisibility(View.VISIBLE);
        if(loginLayout != null && loginLayout.getVisibility() != View.GONE) loginLayout.setVisibility(View.GONE);
        if(nodataLayout != null && nodataLayout.getVisibility() != View.GONE) nodataLayout.setVisibility(View.GONE);
    }

    /**
     * The header always shows the fixed empty-cart text, and msg goes only into the no-data
     * layout's message view. That text is set only when the layout is not already visible, so a
     * second call while it shows keeps the first message.
     */
    private void showEmptyCart(String msg) {
        if(isActivityGone()) return;
        cart_show_text.setText("购物车里没商品..");
        ((View)cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        cart_show_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        if(cart_dots_anim.isPlaying()) cart_dots_anim.stop();
        cart_dots_anim.setVisibility(View.GONE);
        cart_refresh.setVisibility(View.VISIBLE);
        loadAnim.setVisibility(View.GONE);
        if(errorLayout != null && errorLayout.getVisibility() != View.GONE) errorLayout.setVisibility(View.GONE);
        if(loginLayout != null && loginLayout.getVisibility() != View.GONE) loginLayout.setVisibility(View.GONE);
        if(nodataLayout != null && nodataLayout.getVisibility() != View.VISIBLE){
            ((TextView)nodataLayout.findViewById(R.id.c_c_z_msg)).setText(msg);
            nodataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the first page of favourites. It sets the collect header and hides the overlays,
     * then passes the rows to showItems.
     */
    private void showCollectItems(final ArrayList<itemBody> items) {
        if(isActivityGone()) return;
        cart_show_text.setText("- 收藏夹商品展示 -");
        ((View)cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        cart_show_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        if(cart_dots_anim.isPlaying()) cart_dots_anim.stop();
        cart_dots_anim.setVisibility(View.GONE);
        cart_refresh.setVisibility(View.VISIBLE);
        loadAnim.setVisibility(View.GONE);
        if(errorLayout != null && errorLayout.getVisibility() != View.GONE) errorLayout.setVisibility(View.GONE);
        if(loginLayout != null && loginLayout.getVisibility() != View.GONE) loginLayout.setVisibility(View.GONE);
        if(nodataLayout != null && nodataLayout.getVisibility() != View.GONE) nodataLayout.setVisibility(View.GONE);
        showItems(items);
    }

    /**
     * Unlike the other result screens, keeps the loading colours (white text on colorNormal2)
     * while showing the no-data layout with msg.
     */
    private void showCollectEmpty(String msg) {
        if(isActivityGone()) return;
        cart_show_text.setText("收藏夹里没商品..");
        cart_show_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        ((View)cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorNormal2));
        if(cart_dots_anim.isPlaying()) cart_dots_anim.stop();
        cart_dots_anim.setVisibility(View.GONE);
        cart_refresh.setVisibility(View.VISIBLE);
        loadAnim.setVisibility(View.GONE);
        if(errorLayout != null && errorLayout.getVisibility() != View.GONE) errorLayout.setVisibility(View.GONE);
        if(loginLayout != null && loginLayout.getVisibility() != View.GONE) loginLayout.setVisibility(View.GONE);
        if(nodataLayout != null && nodataLayout.getVisibility() != View.VISIBLE){
            ((TextView)nodataLayout.findViewById(R.id.c_c_z_msg)).setText(msg);
            nodataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the dots and the loading view and hides refresh, so no new load can be started from
     * it while this one runs. It also hides the error, login and no-data layouts.
     */
    private void showLoading(String text) {
        if(isActivityGone()) return;
        cart_show_text.setText(text);
        cart_show_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        ((View)cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorNormal2));
        cart_dots_anim.setVisibility(View.VISIBLE);
        cart_dots_anim.start();
        if(cart_refresh != null && cart_refresh.getVisibility() != View.GONE) cart_refresh.setVisibility(View.GONE);
        loadAnim.setVisibility(View.VISIBLE);
        if(errorLayout != null && errorLayout.getVisibility() != View.GONE) errorLayout.setVisibility(View.GONE);
        if(loginLayout != null && loginLayout.getVisibility() != View.GONE) loginLayout.setVisibility(View.GONE);
        if(nodataLayout != null && nodataLayout.getVisibility() != View.GONE) nodataLayout.setVisibility(View.GONE);
    }

    /**
     * Stops every loading indicator, hides refresh and the other overlays, and leaves only the
     * login layout visible, so logging in is the one step offered.
     */
    private void showLoginPrompt() {
        if(isActivityGone()) return;
        cart_show_text.setText("请先点击下面授权登录..");
        cart_show_text.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        ((View)cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorNormal2));
        if(cart_dots_anim.isPlaying()) cart_dots_anim.stop();
        cart_dots_anim.setVisibility(View.GONE);
        if(cart_refresh != null && cart_refresh.getVisibility() != View.GONE) cart_refresh.setVisibility(View.GONE);
        loadAnim.setVisibility(View.GONE);
        if(errorLayout != null && errorLayout.getVisibility() != View.GONE) errorLayout.setVisibility(View.GONE);
        if(loginLayout != null && loginLayout.getVisibility() != View.VISIBLE) loginLayout.setVisibility(View.VISIBLE);
        if(nodataLayout != null && nodataLayout.getVisibility() != View.GONE) nodataLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTaobaoLogin() {
        final AlibcLogin login = AlibcLogin.getInstance();
        login.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                if(isActivityGone()) return;
                BaseApplication.aliSession = login.getSession();
                resetLists(cartLoadingText);
                Toast.makeText(getActivity(), "登录成功 ", Toast.LENGTH_SHORT).show();
                loadCart();
            }
            @Override
            public void onFailure(int code, String msg) {
                if(isActivityGone()) return;
                showLoginPrompt();
                Toast.makeText(getActivity(), "登录失败 ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        boolean isVisible = isVisibleToUser;
        if (isVisible) {
            // dispatch is still null if this runs before getLayoutId. In that case only
            // pendingVisibleHint is set and no load starts.
            if(dispatch != null) {
                // An empty cart list counts as not loaded once its loading has finished, so
                // returning to the cart tab retries it.
                if(TextUtils.equals("cart", dispatch) && cartItems.size() == 0 && (cart_dots_anim == null || !cart_dots_anim.isPlaying())) dataLoaded = false;
                // Java groups this as cart and (not loaded or isTradeInitReady). The global flag
                // is cleared here, so it forces exactly one reload. Example: on the cart tab with
                // dataLoaded true and the flag false, nothing reloads unless the line above has
                // reset dataLoaded. The collect and zuji branches follow the same pattern with
                // their own flags.
                if(TextUtils.equals("cart", dispatch) && !dataLoaded || (TextUtils.equals("cart", dispatch) && BaseApplication.isTradeInitReady)) {
                    if(BaseApplication.isTradeInitReady) BaseApplication.isTradeInitReady = false;
                    resetLists(cartLoadingText);
                    loadCart();
                }
                else if(TextUtils.equals("collect", dispatch) && !dataLoaded || (TextUtils.equals("collect", dispatch) && BaseApplication.pushInitDone)) {
                    if(BaseApplication.pushInitDone) BaseApplication.pushInitDone = false;
                    resetLists(collectLoadingText);
                    loadCollect();
                }
                else if(TextUtils.equals("zuji", dispatch) && !dataLoaded || (TextUtils.equals("zuji", dispatch) && BaseApplication.appPush)) {
                    if(BaseApplication.appPush) BaseApplication.appPush = false;
                    resetLists(zujiLoadingText);
                    loadZuji();
                }
            } else {
                pendingVisibleHint = true;
            }
        }
    }

    private boolean pendingVisibleHint = false;

    @Override
    public void openCart() {
    }

    /**
     * WebViewClient for the cart page. It watches each resource the page loads, and when one
     * matches the bag-query API address it passes that address to fetchRemoteData and reads the
     * cart JSON from the result. Host-lookup and timeout errors replace the page with the bundled
     * error.html asset.
     */
    public class CartPageClient extends WebViewClient {
        @Override public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Matches with indexOf rather than equals, so an address with a query string after the
            // API path still counts.
            if(url != null && url.indexOf("https://acs.m.taobao.com/h5/mtop.trade.querybag/5.0") != -1)
            {
                fetchRemoteData(url, true, new DataCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if(isActivityGone()) return;
                        Cart cart = new Gson().fromJson(result, Cart.class);
                        // A response counts as usable only if its first ret entry contains the
                        // success text. Any other response shows the error screen.
                        if (CommonUtils.isNotEmpty(cart.ret) && cart.ret.get(0).indexOf("调用成功") != -1) {
                            // Only entries tagged itemv2 become cart rows. The picture address
                            // loses its _sum.jpg suffix before it goes through CommonUtils.fixUrl.
                            for(Map.Entry<String, Cart.Item> item : cart.data.data.entrySet())
                            {
                                Cart.Item i = item.getValue();
                                if("itemv2".equals(i.tag)) {
                                    itemBody cartitem = new itemBody();
                                    cartitem.setTid(i.fields.itemId);
                                    cartitem.setTitle(i.fields.title);
                                    cartitem.setImg_url(CommonUtils.fixUrl(i.fields.pic.replace("_sum.jpg", "").trim()));
                                    cartItems.add(cartitem);
                                }
                            }
                            // Deduplicates by tid, so the completion check compares against the
                            // number of distinct items. Example: rows with tids A, B, A become two
                            // items, and the screen is ready after two coupon and two detail
                            // responses.
                            cartItems = (ArrayList<itemBody>) distinctById(cartItems);
                            // Each remaining item gets one coupon request and one detail request.
                            // An empty list after filtering posts code 3 instead.
                            if (cartItems.size() > 0) {
                                for(int i = 0; i < cartItems.size(); i++){
                                    fetchCoupon(cartItems.get(i).getTid(), "", cartItems.get(i));
                                    fetchItemDetail("sq", cartItems.get(i).getTid(), cartItems.get(i));
                                }
                            }
                            else sendEmptyMessage();
                        }
                        else sendErrorMessage(null, null);
                    }
                    @Override
                    public void onError(Exception e) {
                        if(isActivityGone()) return;
                        sendErrorMessage(e, null);
                    }
                });
            }
        }
        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The asset HTML is loaded with a blank base address in place of the failed page.
            // Other error codes go to the default handling.
            if(errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) view.loadDataWithBaseURL("about:blank", AssetReader.readAssetText(getActivity(), "error.html"), "text/html", "utf-8", null);
            else super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) { return super.shouldOverrideKeyEvent(view, event); }
        /**
         * The API 23 overload swaps in error.html only for main-frame failures, so a failing
         * sub-resource does not replace the page.
         */
        @Override @TargetApi(23) public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if(request.isForMainFrame() && (error.getErrorCode() == ERROR_HOST_LOOKUP || error.getErrorCode() == ERROR_TIMEOUT)) view.loadDataWithBaseURL("about:blank", AssetReader.readAssetText(getActivity(), "error.html"), "text/html", "utf-8", null);
            else super.onReceivedError(view, request, error);
        }
    }

    /**
     * Each check runs 2 seconds after the previous one and counts as one retry. Example: if the
     * state reaches 2 on the fourth check, resetState runs about 8 seconds after initViews. If it
     * never does, the fifteenth check at about 30 seconds schedules nothing further.
     */
    private void waitForSdkInit(final View root) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isActivityGone()) return;
                initRetryCount++;
                if (AlibcTradeSDK.initState.state != 2) {
                    if (initRetryCount < 15) waitForSdkInit(root);
                } else resetState(root);
            }
        }, 2000);
    }

    /**
     * Shared by the polling checks; resetState sets it back to 0.
     */
    private int initRetryCount = 0;
    /**
     * Releases the dots animation before the base teardown. The null check covers the case where
     * the field is not bound.
     */
    @Override public void onDestroy() {
        if(cart_dots_anim != null) cart_dots_anim.release();
        super.onDestroy();
    }
    /**
     * Stores the mode under the "dispatch" key, which getLayoutId and resetState read back.
     */
    public static CartCollectFragment2 newInstance(String dispatch) {
        CartCollectFragment2 fragment = new CartCollectFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("dispatch", dispatch);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps the first item seen for each tid and returns the items sorted by tid, because the
     * TreeSet rejects later items that compare equal. Every item needs a non-null tid, since
     * compareTo is called on it.
     */
    private ArrayList<itemBody> distinctById(final List<itemBody> list) {
        TreeSet<itemBody> tset = new TreeSet<itemBody>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((itemBody) o1, (itemBody) o2);
            }
            private int compareItems(itemBody o1, itemBody o2) {
                return o1.getTid().compareTo(o2.getTid());
            }
        });
        tset.addAll(list);
        ArrayList<itemBody> temp = new ArrayList<itemBody>(tset);
        return temp;
    }

    /**
     * Opens DetailExActivity with the item as the "item" extra. setSimilarClick below does the
     * same for SimilarActivity.
     */
    private void setDetailClick(View view, final itemBody item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailExActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });
    }

    private void setSimilarClick(View view, final itemBody item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SimilarActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a new adapter, layout manager, scroll listener and footer when there is no adapter or
     * footer yet, or when the list is empty. Otherwise it appends to adapter.items, removing the
     * footer first and adding it back so it stays last.
     */
    private void showItems (ArrayList<itemBody> cartItem) {
        if (adapter != null && footerText != null && cartItem.size() > 0) {
            adapter.removeFooterView(footerText);
            adapter.items.addAll(cartItem);
            footerText.setText("...");
            adapter.addFooterView(footerText);
        } else {
            adapter = new WrapRecyclerAdapterCollect(getActivity(), cartItem, CartCollectFragment2.this);
            mRecycler.setAdapter(adapter);
            mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // canScrollVertically(1) is false once the bottom is reached. Each such scroll
                    // event, with rows shown and more pages expected, sets the loading footer text
                    // and calls loadMoreCollect.
                    if (!mRecycler.canScrollVertically(1)) {
                        if (adapter.items.size() > 0 && footerText != null) {
                            if(!noMoreData) {
                                footerText.setText("正在加载..");
                                loadMoreCollect();
                            }
                        }
                    }
                }
            });
            footerText = new TextView(getActivity());
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerText.setLayoutParams(layoutParams);
            footerText.setPadding(0, 20, 0, 20);
            footerText.setGravity(Gravity.CENTER);
            footerText.setText("...");
            adapter.addFooterView(footerText);
        }
        // Both branches finish with a full refresh, since rows were appended and the footer moved.
        adapter.notifyDataSetChanged();
    }

    private int getCouponCount() { return 0; }

    /**
     * Messages come from the pool and reach the handler callback, which turns code 1 into
     * showCartResult.
     */
    private void notifyCartReady() {
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Posts code 2, which the handler turns into the error screen.
     */
    private void sendErrorMessage(Exception e, Throwable e2) {
        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    private void sendEmptyMessage() {
        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * Fetches coupon data for one cart row through ApiClient.request2 and copies it onto that row
     * in onNext. An onError posts code 2, and that response is never added to couponList, so code
     * 1 is not sent for this load.
     */
    private void fetchCoupon(String busid, String shopid, final itemBody item) {
        Subscriber mObserver = new Subscriber() {
            @Override public void onNext(Object t) { handleCoupon((String) t); }
            @Override public void onCompleted() { }
            @Override public void onError(Throwable e) {
                if(isActivityGone()) return;
                sendErrorMessage(null, e);
            }
            public void handleCoupon(String t) {
                if(isActivityGone()) return;
                High high = new Gson().fromJson(t, High.class);
                // Each coupon field is copied only when it is non-empty, so a partial response
                // leaves the row's other values as they were.
                if(CommonUtils.isNotEmpty(high.getDatas().getCoupon_click_url())) item.setPc_click_url(high.getDatas().getCoupon_click_url());
                if(CommonUtils.isNotEmpty(high.getDatas().getCoupon_info())) {
                    // The coupon amount is the second group of the "spend X yuan, take off Y yuan"
                    // pattern. Example: 满100元减20元 gives coupon_price 20.0.
                    Matcher matcher = Pattern.compile("满([\\w\\W]*?)元减([\\w\\W]*?)元").matcher(high.getDatas().getCoupon_info());
                    if(matcher.find()) item.setCoupon_price(Float.parseFloat(matcher.group(2)));
                }
                if(CommonUtils.isNotEmpty(high.getDatas().getCoupon_end_time()) && CommonUtils.isNotEmpty(high.getDatas().getCoupon_start_time())){
                    try {
                        // Both times are parsed only when both strings are present. A
                        // ParseException is printed, and the rest of the handler still runs.
                        item.setEnd_time(CommonUtils.parseTime(high.getDatas().getCoupon_end_time()));
                        item.setStart_time(CommonUtils.parseTime(high.getDatas().getCoupon_start_time()));
                    } catch (ParseException e) { e.printStackTrace(); }
                }
                if(CommonUtils.isNotEmpty(high.getDatas().getItem_url())) item.setItem_url(high.getDatas().getItem_url());
                // The discounted price needs yprice above coupon_price and both above zero, so it
                // is set by whichever of this handler or the detail handler finds both values
                // present. BigDecimal built from Float.toString avoids float subtraction error:
                // yprice 59.9 and coupon 10 give 49.9.
                if(item.getYprice() > item.getCoupon_price() && item.getYprice() > 0 && item.getCoupon_price() > 0){
                    item.setNowprice(new BigDecimal(Float.toString(item.getYprice())).subtract(new BigDecimal(Float.toString(item.getCoupon_price()))).floatValue());
                }
                // Every coupon response is counted, even one whose fields were all empty. Example:
                // with 3 items, code 1 goes out on the sixth response (three coupons and three
                // details), whatever order they arrive in.
                synchronized (couponList) {
                    couponList.add(high);
                    if(cartItems.size() == couponList.size() && cartItems.size() == itemDetailList.size())
                        notifyCartReady();
                }
            }
        };
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.request2(mObserver, busid, shopid);
    }

    /**
     * Fetches item details through ApiClient.request3 with the api name "sq" for one row. An
     * onError posts code 2 and is not counted toward completion.
     */
    private void fetchItemDetail(String api, String id, final itemBody item)
    {
        Subscriber mObserver = new Subscriber() {
            @Override public void onNext(Object t) { handleItem((String) t); }
            @Override public void onCompleted() { }
            @Override public void onError(Throwable e) {
                if(isActivityGone()) return;
                sendErrorMessage(null, e);
            }
            public void handleItem(String t) {
                if(isActivityGone()) return;
                ItemOne itemOne = new Gson().fromJson(t, ItemOne.class);
                // A response with its error flag set still counts toward completion below, but
                // leaves the row's rate, price, type and volume unset.
                if(!itemOne.error) {
                    item.setRate(itemOne.datas.getRate());
                    item.setPrice(itemOne.datas.getPrice());
                    item.setYprice(itemOne.datas.getYprice());
                    if(item.getYprice() > item.getCoupon_price() && item.getYprice() > 0 && item.getCoupon_price() > 0){
                        item.setNowprice(new BigDecimal(Float.toString(item.getYprice())).subtract(new BigDecimal(Float.toString(item.getCoupon_price()))).floatValue());
                    }
                    item.setType(itemOne.datas.getType());
                    item.setVolume(itemOne.datas.getVolume());
                }
                synchronized (itemDetailList) {
                    itemDetailList.add(itemOne);
                    if(cartItems.size() == couponList.size() && cartItems.size() == itemDetailList.size())
                        notifyCartReady();
                }
            }
        };
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.request3(mObserver, api, id);
    }
}
