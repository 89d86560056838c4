/*
 * Shows one of three lists, chosen by the "dispatch" argument: the shopping cart ("cart"),
 * favourites stored in CollectDao ("collect"), or "zuji". Becoming visible drives loading:
 * setUserVisibleHint calls resetLists to clear state and show the loading header, then calls
 * loadCart, loadCollect or loadZuji. Cart items are read from a cart-query response that
 * CartWebViewClient catches, deduplicated, and then filled in by two requests per item; once every
 * request has answered, a handler message renders them. Favourites are read ten per page and
 * appended as the scroll view reaches its bottom. The show* methods switch the header and the
 * overlay panels between the loading, result, error, empty and login states.
 */
package com.drasato.sq.fragment;

import subscriber.ResultSubscriber;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.activity.DetailExActivity;
import com.drasato.sq.activity.SimilarActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.bean.Cart;
import com.drasato.sq.bean.High;
import com.drasato.sq.bean.ItemOne;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.callback.DataCallback;
import com.drasato.sq.db.collect.CollectDao;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.AssetReader;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.view.CustomScrollView;
import com.drasato.sq.view.dotstextview.DotsTextView;
import com.drasato.sq.view.shapeloading.LoadingView;
import com.drasato.sq.webview.CommonWebView;
import com.drasato.sq.webview.DefaultChromeClient;
import com.youth.banner.WeakHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every delayed or asynchronous callback checks isActivityGone() before touching views, because
 * such callbacks can run after the host activity has gone.
 */
public class CartCollectFragment extends BaseFragment {

	/**
	 * Found with findViewById rather than bound, so they are null when the chosen layout lacks
	 * them; every use checks for null.
	 */
	private LinearLayout errorLayout;
	private LinearLayout loginLayout;
	
	@Bind(R.id.cart_show_text)
	TextView cart_show_text;
	@Bind(R.id.cart_dots_anim)
	DotsTextView cart_dots_anim;
	@Bind(R.id.loadView)
	LoadingView loadAnim;
	@Bind(R.id.cart_refresh)
	LinearLayout cart_refresh;
	@Bind(R.id.cart_itemList)
	CustomScrollView cart_itemList;
	@Bind(R.id.cart_itemList_content)
	LinearLayout cart_itemList_content;
	
	private LinearLayout noDataLayout;
    private CommonWebView cartWebView;	
    private CartWebViewClient webViewClient;
	private DefaultChromeClient webViewHelper;

	/**
	 * Header texts that showLoading displays while the matching tab is loading; resetLists
	 * receives the one for the current tab.
	 */
	public String cartLoadingText = "正在检索购物车商品优惠券";
	public String collectLoadingText = "正在加载收藏夹商品";
	public String zujiLoadingText = "正在加载足迹商品";
	/**
	 * Holds "cart", "collect" or "zuji" once getLayoutId has read the argument. While it is null,
	 * setUserVisibleHint defers loading through pendingRefresh.
	 */
	public String dispatchType = null;
	/**
	 * Each load* method sets this to true and resetLists sets it back to false. While it is true,
	 * becoming visible again skips the reload, unless setUserVisibleHint finds an empty list that
	 * is not loading, or the tab's BaseApplication flag is set.
	 */
	public boolean needReload = false;
	
	/**
	 * A 1-based page number for CollectDao.queryPage, and every query increments it, even one that
	 * returns nothing. With pageSize 10, page 1 covers the first ten rows and page 2 the next ten.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Set when a load-more page comes back empty; it blocks further bottom-scroll loads until
	 * resetLists or resetState clears it.
	 */
	private boolean reachedEnd = false;
	private boolean timedOut = false;
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (isActivityGone()) {
				return;
			}
			timedOut = true;
		}
	};
	private CollectDao localStore;
	/**
	 * Messages 1, 2 and 3 come from notifyDataReady, notifyError and notifyEmpty, so network
	 * callbacks reach the views on this handler's thread instead of updating them directly. The
	 * same handler runs the 500 ms delayed loads and the 2 s SDK polling.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message message) {
			if (isActivityGone()) {
				return false;
			}
			if (message.what == 1) {
				showCartResult();
			}else if (message.what==2) {
				showCartError();
			}else if (message.what==3) {
				showEmptyMessage("购物车里没商品，请先添加商品");
			}
			return false;
		}
	});
	@Override
	protected int getLayoutId() {
		// The cart layout is the default, so a null or unknown dispatch value still inflates a
		// layout. getArguments() must be non-null, which newInstance ensures. dispatchType is
		// first assigned here, before initViews runs.
		int layout = R.layout.fragment_cartcollect_cart;
		dispatchType = getArguments().getString("dispatch");
		if("cart".equals(dispatchType)){
			layout = R.layout.fragment_cartcollect_cart;
		}else if ("collect".equals(dispatchType)) {
			layout = R.layout.fragment_cartcollect_collect;
		}else if ("zuji".equals(dispatchType)) {
			layout = R.layout.fragment_cartcollect_zuji;
		}
		return layout;
	}
	
	@Override
	protected void initViews(final View mMainView) {
		// Only the collect tab pages on scroll; the other branches do nothing. reachedEnd stops
		// the calls once a page has come back empty.
		cart_itemList.setCallbacks(new CustomScrollView.ScrollCallbacks() {
			@Override
			public void onScrollChanged(int scrollY,
					int oldScrollY, int oldScrollX,
					int dys) {

			}
			@Override
			public void onScrollTop() {
				
			}

			@Override
			public void onScrollBottom() {
				if (dispatchType == null){
					return;
				}
				
				if("cart".equals(dispatchType)){
					
				}else if ("collect".equals(dispatchType)) {
					if (!reachedEnd) {
						loadMoreCollect();
					}
				}else if ("zuji".equals(dispatchType)) {

				}
			}
		});
		// The login panel starts the SDK login flow in onTaobaoLogin.
		loginLayout = (LinearLayout) mMainView.findViewById(R.id.cart_login);
		if (loginLayout != null) {
			loginLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onTaobaoLogin();
				}
			});
		}
		
		errorLayout = (LinearLayout) mMainView.findViewById(R.id.cart_loding_error);
		if(errorLayout != null){
			// Tapping the error panel restarts loading for the current tab: resetLists first, so
			// the old rows and counters are gone before the new load begins.
			errorLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("cart".equals(dispatchType)) {
						resetLists(cartLoadingText);
						loadCart();
					}else if("collect".equals(dispatchType)){
						resetLists(collectLoadingText);
						loadCollect();					
					}else if("zuji".equals(dispatchType)){
						resetLists(zujiLoadingText);
						loadZuji();
					}
				}
			});
		}
		
		if(cart_refresh != null){
			// The refresh control works like the error panel: it resets and then reloads the
			// current tab.
			cart_refresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("cart".equals(dispatchType)) {
						resetLists(cartLoadingText);
						loadCart();					
					}else if("collect".equals(dispatchType)){
						resetLists(collectLoadingText);
						loadCollect();					
					}else if("zuji".equals(dispatchType)){
						resetLists(zujiLoadingText);
						loadZuji();
					}
				}
			});
		}
		
		noDataLayout = (LinearLayout) mMainView.findViewById(R.id.cart_collect_zuji_nodata);
		
        // A state value of 2 is treated as "SDK ready"; any other value starts the polling in
        // waitForSdkInit, which calls resetState once the state turns to 2.
        if(AlibcTradeSDK.initState.state != 2){
        	waitForSdkInit(mMainView);
        }else{
        	resetState(mMainView);
        }
	}
	
	private int retryCount = 0;
    /**
     * Resets paging and reads dispatchType again. If setUserVisibleHint ran earlier while
     * dispatchType was null, pendingRefresh is set; when the fragment is still visible, the call
     * is repeated so that the first load happens now.
     */
    private void resetState(View mMainView){
    	retryCount = 0;
        pageIndex = 1;
        reachedEnd = false;
        dispatchType = getArguments().getString("dispatch");
        if (pendingRefresh && getUserVisibleHint()) {
        	pendingRefresh = false;
        	setUserVisibleHint(true);
        }
    }
    
    /**
     * Must run before a fresh load. The cart completion check compares the sizes of itemList,
     * couponList and itemDetailList, so entries left over from an earlier load would make that
     * check fire too early or never. It also removes the rendered rows and the footer.
     */
    public void resetLists(String smsg) {
    	if (isActivityGone()) {
    		return;
    	}
    	
		showLoading(smsg);
		itemList.clear();
		itemDetailList.clear();
		couponList.clear();
		cart_itemList_content.removeAllViews();
		
        pageIndex = 1;
        reachedEnd = false;
        
        needReload = false;
	}
    
	private boolean pendingRefresh = false;
    
	public void loadCart() {
		if (isActivityGone()) {
			return;
		}
		
		// With a logged-in user, openCart runs after a 500 ms pause; otherwise the login prompt
		// replaces the loading header after the same pause.
		AlibcLogin alibcLogin = AlibcLogin.getInstance();
    	if(alibcLogin!=null && alibcLogin.isLogin()){
    		// The session is copied into BaseApplication.aliSession only when that field is empty;
    		// onTaobaoLogin overwrites it on every successful login.
    		if (CommonUtils.isEmpty(BaseApplication.aliSession)) {
				BaseApplication.aliSession = alibcLogin.getSession();
			}
    		
    		needReload = true; //是否需要刷新
    		
    		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isActivityGone()) {
						return;
					}
					openCart();
				}
			}, 500);
    	}else{
    		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isActivityGone()) {
						return;
					}
					showLoginPrompt();
				}
			}, 500);
    	}
	}
	
	@Override
	public void openCart() {

  	}
	
	/**
	 * Loads the first page of favourites. queryPage runs at once on the calling thread, and only
	 * the rendering waits 500 ms. A non-empty page goes through showCollectContent, which also
	 * sets the header and panels; an empty page shows the empty panel.
	 */
	public void loadCollect() {
		if (isActivityGone()) {
			return;
		}
		
    	needReload = true; 
    	
    	if(localStore == null){
   		 	localStore = new CollectDao(
					new CollectDbHelper(getActivity()));
   	    }
    	final ArrayList<itemBody> items = localStore.queryPage(pageIndex, pageSize);
    	if(items.size() > 0){
    		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isActivityGone()) {
						return;
					}
					showCollectContent(items);
				}
			}, 500);
    	}else{
    		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isActivityGone()) {
						return;
					}
					showCollectEmpty("收藏夹里没商品，请先添加商品哦~");					
				}
			}, 500);
    	}
    	// This runs at once, before the delayed render, so a bottom-scroll load that fires in
    	// between asks for the next page instead of the same one.
    	pageIndex ++;
    }
	
	/**
	 * Appends the next page through renderCollectItems only, so the header and panels stay as they
	 * are. An empty page sets reachedEnd and adds a single end-of-list footer row.
	 */
	public void loadMoreCollect() {
		if (isActivityGone()) {
			return;
		}
		
		if(localStore == null){
	   		 	localStore = new CollectDao(
					new CollectDbHelper(getActivity()));
	   	    }
	    	final ArrayList<itemBody> items = localStore.queryPage(pageIndex, pageSize);
	    	if(items.size() > 0){
	    		handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isActivityGone()) {
							return;
						}
						renderCollectItems(items);
					}
				}, 500);
	    	}else{
	    		reachedEnd = true;
		    	TextView bottom = new TextView(getActivity());
				bottom.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				bottom.setPadding(0, 20, 0, 20);
				bottom.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				bottom.setText("-  亲，到底了~  -");
				cart_itemList_content.addView(bottom);
	    	}
	    	pageIndex ++;
        
    }

	/**
	 * Only marks needReload; it fetches and renders nothing.
	 */
	public void loadZuji() {
		if (isActivityGone()) {
			return;
		}
		
    	needReload = true; //是否需要刷新
    	
    }
    
    /**
     * Handles message 1. It sets the header to white-on-black, stops the dots, hides every overlay
     * panel and renders the cart rows. If no row qualifies, it switches to the empty panel.
     */
    private void showCartResult() {
    	if (isActivityGone()) {
    		return;
    	}
		((View) cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
    	cart_show_text.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorBlack));
		
    	if(cart_dots_anim.isPlaying()){
    		cart_dots_anim.stop();
    	}
    	cart_dots_anim.setVisibility(View.GONE);
    	cart_refresh.setVisibility(View.VISIBLE);
    	
        loadAnim.setVisibility(View.GONE);    	
        if(errorLayout != null && errorLayout.getVisibility() != View.GONE){
        	errorLayout.setVisibility(View.GONE);
        }
        if (loginLayout != null && loginLayout.getVisibility() !=View.GONE) {
        	loginLayout.setVisibility(View.GONE);
        }
        if (noDataLayout != null && noDataLayout.getVisibility() != View.GONE) {
        	noDataLayout.setVisibility(View.GONE);
        }	
        
		
        // totalCount counts the rows renderCartItems actually added; it is 0 when no item has both
        // coupon times and an http coupon link, or no coupon times and an http item URL.
        int totalCount = renderCartItems(); //获得总数量
        if(totalCount == 0){
        	showEmptyMessage("未检测到购物车商品优惠券");
        }
    }
    
    /**
     * Handles message 2: shows the error panel, whose tap reloads the tab, and the refresh
     * control, and hides the login and empty panels.
     */
    private void showCartError() {
    	if (isActivityGone()) {
    		return;
    	}
    	cart_show_text.setText("检索优惠券出错了..");
    	  	
    	((View) cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
    	cart_show_text.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorBlack));
    	  	
    	if(cart_dots_anim.isPlaying()){
    		cart_dots_anim.stop();
    	}
    	cart_dots_anim.setVisibility(View.GONE);
    	cart_refresh.setVisibility(View.VISIBLE);
    	
        loadAnim.setVisibility(View.GONE);    	
        if(errorLayout != null && errorLayout.getVisibility() != View.VISIBLE){
        	errorLayout.setVisibility(View.VISIBLE);
        }
        if (loginLayout != null && loginLayout.getVisibility() !=View.GONE) {
        	loginLayout.setVisibility(View.GONE);
        }
        if (noDataLayout != null && noDataLayout.getVisibility() != View.GONE) {
        	noDataLayout.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Sets a fixed header text whatever msg is; msg goes only to the label inside noDataLayout.
	 * The label is written only while that panel is hidden, so a panel that is already visible
	 * keeps its earlier text.
	 */
	private void showEmptyMessage(String msg) {
		if (isActivityGone()) {
			return;
		}

		  cart_show_text.setText("购物车里没商品..");
		  	
		  ((View) cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
		  cart_show_text.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorBlack));
		  	
		  if(cart_dots_anim.isPlaying()){
		  		cart_dots_anim.stop();
		  }
		  cart_dots_anim.setVisibility(View.GONE);
		  cart_refresh.setVisibility(View.VISIBLE);
		  	
	      loadAnim.setVisibility(View.GONE);    	
	        if(errorLayout != null && errorLayout.getVisibility() != View.GONE){
        	errorLayout.setVisibility(View.GONE);
	        }
	        if (loginLayout != null && loginLayout.getVisibility() !=View.GONE) {
	        	loginLayout.setVisibility(View.GONE);
	        }
	        if (noDataLayout != null && noDataLayout.getVisibility() != View.VISIBLE) {
				  TextView msgLabel = (TextView) noDataLayout.findViewById(R.id.c_c_z_msg);
				  msgLabel.setText(msg);
				  noDataLayout.setVisibility(View.VISIBLE);
	        }	
	}
	
	/**
	 * Switches to the result state for favourites and renders the first page. Later pages skip
	 * this method and call renderCollectItems directly.
	 */
	private void showCollectContent(final ArrayList<itemBody> items) {
		if (isActivityGone()) {
			return;
		}

		cart_show_text.setText("- 收藏夹商品展示 -");
	  	
	  	((View) cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
	  	cart_show_text.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorBlack));
	  	  	
	  	if(cart_dots_anim.isPlaying()){
	  		cart_dots_anim.stop();
	  	}
    	cart_dots_anim.setVisibility(View.GONE);
    	cart_refresh.setVisibility(View.VISIBLE);
    	
        loadAnim.setVisibility(View.GONE);    	
        if(errorLayout != null && errorLayout.getVisibility() != View.GONE){
        	errorLayout.setVisibility(View.GONE);
        }
        if (loginLayout != null && loginLayout.getVisibility() !=View.GONE) {
        	loginLayout.setVisibility(View.GONE);
        }
        if (noDataLayout != null && noDataLayout.getVisibility() != View.GONE) {
        	noDataLayout.setVisibility(View.GONE);
        }	
		
		renderCollectItems(items);
	}

	/**
	 * Unlike the cart empty state, the header keeps the loading colours: white text on
	 * colorNormal2.
	 */
	private void showCollectEmpty(String msg) {
		if (isActivityGone()) {
			return;
		}
		  cart_show_text.setText("收藏夹里没商品..");
		  	
		  cart_show_text.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
		  ((View) cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorNormal2));
		  	
		  if(cart_dots_anim.isPlaying()){
		  	cart_dots_anim.stop();
		  }
		  cart_dots_anim.setVisibility(View.GONE);
		  cart_refresh.setVisibility(View.VISIBLE);
		  	
	        loadAnim.setVisibility(View.GONE);    	
	        if(errorLayout != null && errorLayout.getVisibility() != View.GONE){
	        	errorLayout.setVisibility(View.GONE);
	        }
	        if (loginLayout != null && loginLayout.getVisibility() !=View.GONE) {
	        	loginLayout.setVisibility(View.GONE);
	        }
	        if (noDataLayout != null && noDataLayout.getVisibility() != View.VISIBLE) {
				  TextView msgLabel = (TextView) noDataLayout.findViewById(R.id.c_c_z_msg);
				  msgLabel.setText(msg);
				  noDataLayout.setVisibility(View.VISIBLE);
	        }
	}
	
	/**
	 * The loading state: header in white on colorNormal2, dots animating, the loading view shown,
	 * and the refresh control and all panels hidden, so the user cannot start a second load while
	 * one is running.
	 */
	private void showLoading(String str) {
		if (isActivityGone()) {
			return;
		}

		cart_show_text.setText(str);
	  	cart_show_text.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
	  	((View) cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorNormal2));
	  	
	  	cart_dots_anim.setVisibility(View.VISIBLE);
		cart_dots_anim.start();
	  	
    	if(cart_refresh != null && cart_refresh.getVisibility() != View.GONE){
    		cart_refresh.setVisibility(View.GONE);
    	}
        loadAnim.setVisibility(View.VISIBLE);
        if(errorLayout != null && errorLayout.getVisibility() != View.GONE){
        	errorLayout.setVisibility(View.GONE);
        }
        if (loginLayout != null && loginLayout.getVisibility() !=View.GONE) {
        	loginLayout.setVisibility(View.GONE);
        }
        if (noDataLayout != null && noDataLayout.getVisibility() != View.GONE) {
        	noDataLayout.setVisibility(View.GONE);
        }	
	}

	/**
	 * Shows only the login panel and hides refresh as well, so the only way forward is to log in.
	 */
	private void showLoginPrompt() {
		if (isActivityGone()) {
			return;
		}

		  cart_show_text.setText("请先点击下面授权登录..");
		  	
		  cart_show_text.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
		  ((View) cart_show_text.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorNormal2));
		  	
		  if(cart_dots_anim.isPlaying()){
		  	cart_dots_anim.stop();
		  }
		  cart_dots_anim.setVisibility(View.GONE);
		  
	      if(cart_refresh != null && cart_refresh.getVisibility() != View.GONE){
	    	 cart_refresh.setVisibility(View.GONE);
	      }
	       loadAnim.setVisibility(View.GONE);
	       if(errorLayout != null && errorLayout.getVisibility() != View.GONE){
	       	errorLayout.setVisibility(View.GONE);
	       }
	       
	       if (loginLayout != null && loginLayout.getVisibility() !=View.VISIBLE) {
	        	loginLayout.setVisibility(View.VISIBLE);
	       }
	       
	       if (noDataLayout != null && noDataLayout.getVisibility() != View.GONE) {
	        	noDataLayout.setVisibility(View.GONE);
	       }	
	}

	/**
	 * On failure the prompt is shown again. On success the session is stored, and then the cart is
	 * reset and reloaded. A Toast duration of 0 is the same as Toast.LENGTH_SHORT.
	 */
	@Override
	public void onTaobaoLogin() {
		final AlibcLogin login = AlibcLogin.getInstance();
		login.showLogin(new AlibcLoginCallback(){
			
			@Override
			public void onFailure(int arg0, String arg1) {
				if (isActivityGone()) {
					return;
				}
				showLoginPrompt();
				Toast.makeText(
						CartCollectFragment.this.getActivity(),
						"登录失败 ", 0).show();
			}

			@Override
			public void onSuccess(int arg0, String arg1, String arg2) {
				 if (isActivityGone()) {
		    			return;
		    	}
				 
				 BaseApplication.aliSession = login.getSession();

				resetLists(cartLoadingText);
				
				Toast.makeText(
						CartCollectFragment.this.getActivity(),
						"登录成功 ", 0).show();
				
				loadCart();
			}
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (dispatchType != null) {
				// With an empty list whose loading has finished, needReload is forced false so that
				// the branch below reloads.
				if(itemList.size() == 0 && (cart_dots_anim == null || !cart_dots_anim.isPlaying())){
					needReload = false;
				}
				
				// Each tab reloads when needReload is false, or when its BaseApplication flag
				// (isTradeInitReady, pushInitDone, appPush) is set. The flag is cleared before
				// reloading, so it causes one reload only.
				if(("cart".equals(dispatchType) && !needReload) || ("cart".equals(dispatchType) && BaseApplication.isTradeInitReady)){
					
					if(BaseApplication.isTradeInitReady){
						BaseApplication.isTradeInitReady = false;
					}
					
					resetLists(cartLoadingText);
					loadCart();
				}else if(("collect".equals(dispatchType) && !needReload) || ("collect".equals(dispatchType) && BaseApplication.pushInitDone)){
					if (BaseApplication.pushInitDone) {
						BaseApplication.pushInitDone = false;
					}
					
					resetLists(collectLoadingText);
					loadCollect();
				}else if(("zuji".equals(dispatchType) && !needReload) || ("zuji".equals(dispatchType) && BaseApplication.appPush)){
					if (BaseApplication.appPush) {
						BaseApplication.appPush = false;
					}
					
					resetLists(zujiLoadingText);
					loadZuji();
				}				
			}else{
				// The layout has not been inflated yet, so dispatchType is unknown; resetState
				// replays this call once the fragment is ready.
				pendingRefresh = true;
			}
		}		
	}

	/**
	 * A TreeSet ordered by tid both sorts and removes duplicates. addAll keeps the first element
	 * for a given tid, so tids b, a, b give a list [a, b] that holds the first b.
	 */
	private ArrayList<itemBody> sortAndDedupe(List<itemBody> itemList){
		TreeSet<itemBody> set = new TreeSet<itemBody>(new Comparator<itemBody>() {
			@Override
			public int compare(itemBody lhs, itemBody rhs) {
				return lhs.getTid().compareTo(rhs.getTid());
			}
		});
		set.addAll(itemList);		
		return new ArrayList<itemBody>(set);	
	}
	
	/**
	 * For the cart, itemList holds the deduplicated items, while couponList and itemDetailList
	 * gather one response per item from each request. For favourites, itemList gathers every item
	 * that was passed for rendering.
	 */
	private ArrayList<itemBody> itemList = new ArrayList<itemBody>();
	private ArrayList<High> couponList = new ArrayList<High>();
	private ArrayList<ItemOne> itemDetailList = new ArrayList<ItemOne>();
	
	private void waitForSdkInit(final View mMainView) {
		// Polls every 2000 ms. retryCount rises on each tick, and a new tick is scheduled only
		// while retryCount < 15, so at most 15 checks run, about 30 s in all. If the SDK is still
		// not ready after that, resetState is never called from here.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (isActivityGone()) {
					return;
				}
				retryCount ++;
				
				if(AlibcTradeSDK.initState.state != 2){
					if(retryCount < 15){
						waitForSdkInit(mMainView);
					}
				}else{
					resetState(mMainView);
				}
			}
		}, 2000);
		
	}
	
	@Override
	public void onDestroy() {
		// The dots view is released before super.onDestroy(); the null check covers the case where
		// the views were never bound.
		if(cart_dots_anim != null){
			cart_dots_anim.release();
		}
		
		super.onDestroy();
	}
	
	/**
	 * The only way shown to set the "dispatch" argument that getLayoutId and resetState read. The
	 * values handled are "cart", "collect" and "zuji".
	 */
	public static CartCollectFragment newInstance(String dispatch) {

		CartCollectFragment fragment = new CartCollectFragment();
		Bundle bundle = new Bundle();
		bundle.putString("dispatch", dispatch);
		fragment.setArguments(bundle);
		return fragment;
	}
	
    public class CartWebViewClient extends WebViewClient{	
    	
        @Override
        public void onLoadResource(WebView view, final String url) {
            super.onLoadResource(view, url);
			
            if (url != null){
            	// Matching is a substring test on a fixed endpoint address, so any query string
            	// after it matches. The matched URL is requested again through fetchRemoteData,
            	// and its body is parsed as Cart.
            	if(url.indexOf("https://acs.m.taobao.com/h5/mtop.trade.querybag/5.0") != -1){
            		fetchRemoteData(url, true, new DataCallback() {
						
						@Override
						public void onSuccess(String content) {
							if (isActivityGone()) {
					    		return;
					    	}
							Cart cart = new Gson().fromJson(content, Cart.class);
							// The response counts as a success only when its first ret message
							// contains the success text; anything else sends message 2.
							if (CommonUtils.isNotEmpty(cart.ret) && cart.ret.get(0).indexOf("调用成功")!=-1) {
								Map<String, Cart.Item> map = cart.data.data;
								for (Map.Entry<String, Cart.Item> m : map.entrySet()){
									Cart.Item item = m.getValue();
									// Only entries tagged "itemv2" become items, and each keeps
									// only its id, title and picture.
									if("itemv2".equals(item.tag)){
										itemBody body = new itemBody();
										body.setTid(item.fields.itemId);
										body.setTitle(item.fields.title);
										
										// Every "_sum.jpg" is removed from the picture URL before
										// fixUrl, because the renderers add their own
										// "_300x300.jpg" suffix later.
										body.setImg_url(CommonUtils.fixUrl(item.fields.pic.replace("_sum.jpg", "").trim()));
										itemList.add(body);
									}
								}
								// Deduplicating before the requests start fixes the expected
								// count. With n distinct tids, 2n responses arrive, and the data
								// is ready when couponList and itemDetailList each reach n.
								itemList = sortAndDedupe(itemList);
								if(itemList.size() > 0){
									for(int i=0; i<itemList.size(); i++){
											//获取优惠券信息
											fetchCouponDetail(itemList.get(i).getTid(), "", itemList.get(i));
											//获取商品详细参数
											fetchItemDetail("sq", itemList.get(i).getTid(), itemList.get(i));
		
									}
								}else{
									notifyEmpty(); //通知空提示
								}
							}
							else notifyError(null, null);
						}
						
						@Override
						public void onError(Exception e) {
							if (isActivityGone()) {
					    		return;
					    	}
							//错误提示
							notifyError(e, null);
						}
					});
            	}
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            // Timeout and host-lookup errors replace the page with the bundled error.html asset;
            // every other code falls through to the default handling.
            switch (errorCode){
                case ERROR_TIMEOUT:
                case ERROR_HOST_LOOKUP:
                    view.loadDataWithBaseURL(
                    		"about:blank", 
                    		AssetReader.readAssetText(getActivity(), "error.html"), 
                    		"text/html", 
                    		"utf-8", 
                    		null
                    );
                    break;
                default:
                	super.onReceivedError(view, errorCode, description, failingUrl);
                    break;
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors on subresources map to code 0, so only failures of the main frame bring up
            // the error page.
            switch (request.isForMainFrame() ? error.getErrorCode() : 0) {
                case ERROR_TIMEOUT:
                case ERROR_HOST_LOOKUP:
                    view.loadDataWithBaseURL(
                            "about:blank",
                            AssetReader.readAssetText(getActivity(), "error.html"),
                            "text/html",
                            "utf-8",
                            null
                    );
                    break;
                default:
                	super.onReceivedError(view, request, error);
                    break;
            }
        }
        
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    
    //点击事件
    private void bindDetailClick(View v, final itemBody item){
		// Opens DetailExActivity and passes the item under the key "item".
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), DetailExActivity.class);
				i.putExtra("item", item);
				startActivity(i);
			}
		});	 	
	}
	
	private void bindSimilarClick(View v, final itemBody item){
		// Opens SimilarActivity with the item under the key "item".
		v.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				Intent similar = new Intent(getActivity(), SimilarActivity.class);
				similar.putExtra("item", item);
				startActivity(similar);
			}
		});	 	
	}
	
	private void bindDeleteClick(View v, final itemBody item, final View itemView){
		// Asks for confirmation in a dialog that shows the item's 300x300 thumbnail before
		// deleting the record by tid. localStore is created here as well, because this dialog can
		// appear before any load has created it.
		v.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
				 builder.setTitle("删除记录");
				 builder.setPicTitle("确定删除此宝贝记录？");
				 builder.setPicUrl(item.getImg_url() + "_300x300.jpg");
				 builder.setPositiveButton("确定", 
						     new DialogInterface.OnClickListener() {
						         public void onClick(DialogInterface dialog, int which) {
						                    
						        		 if(localStore == null){
											 	localStore = new CollectDao(
												new CollectDbHelper(getActivity()));
									    	}
									    	int result = localStore.deleteByTid(item.getTid());
									    	
									    	// A result of 1 counts as success: the row is removed
									    	// and the dialog closes. Any other result keeps both,
									    	// and a toast appears.
									    	if(result == 1){
									    		cart_itemList_content.removeView(itemView);
									    		dialog.dismiss();
									    	}else{
									    		Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
									    	}
						         }
						     });
				 
				 builder.setNegativeButton("取消",
				     new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int which) {
				             dialog.dismiss();
				         }
				     });
				 builder.create().show();
			}
		});	 	
	}
	
	private void renderCollectItems(final ArrayList<itemBody> items){
		// Items that match neither branch add no row. They are still added to itemList below,
		// which setUserVisibleHint uses to decide whether the list is empty.
		for(int i=0; i< items.size(); i++){
			final itemBody item = items.get(i);
			
			// A coupon row needs an http coupon link and both coupon times. A plain row, in the
			// other branch, needs both times to be 0 and an http item URL.
			if(CommonUtils.isNotEmpty(item.getPc_click_url()) && item.getPc_click_url().startsWith("http")
					&& item.getEnd_time() != 0 && item.getStart_time() != 0){
					View v = LayoutInflater.from(getActivity()).inflate(R.layout.ist_item4, null);
					
					SquareFilletEdge img = (SquareFilletEdge)v.findViewById(R.id.image_item);
						
					Glide.with(getActivity())
					.load(item.getImg_url() + "_300x300.jpg")
				    .into(img);
					
					if(item.getIsvideo() == 1){
	    				v.findViewById(R.id.isvedio).setVisibility(View.VISIBLE);
	    			}
		    		
					TextView mTitle = (TextView) v.findViewById(R.id.cart_title);
					mTitle.setText(item.getTitle());
					
					// The shown end date comes from end_time + 2 - 86400 seconds, which is 86398
					// seconds (one day less two seconds) before the stored end. An end of 1000000
					// formats as 913602.
					String timeLimit = "使用期限：" 
	    	    			+ CommonUtils.formatDate("" + item.getStart_time(), "yyyy.MM.dd")
	    	    			+ " - " 
	    	    			+ CommonUtils.formatDate("" + (item.getEnd_time()+2-86400), "yyyy.MM.dd");
		    		TextView mQuanLimit = (TextView) v.findViewById(R.id.cart_quan_limit);
		    		mQuanLimit.setText(timeLimit);
		    		
		    		// Times are epoch seconds, so the current millisecond time is divided by 1000.
		    		// At or after end_time, the row shows the expired overlay and tip and a "view
		    		// now" label instead of "claim coupon".
		    		long lCurrentTime = System.currentTimeMillis()/1000; 
		    		if(lCurrentTime >= item.getEnd_time()){
		    			v.findViewById(R.id.cart_item_expire).setVisibility(View.VISIBLE);
		    			v.findViewById(R.id.cart_expire_tip).setVisibility(View.VISIBLE);
		    			TextView mQuan = (TextView) v.findViewById(R.id.cart_quan);
	    				mQuan.setText("立即查看");
		    		}else{
		    			v.findViewById(R.id.cart_item_expire).setVisibility(View.GONE);
		    			v.findViewById(R.id.cart_expire_tip).setVisibility(View.GONE);
		    			TextView mQuan = (TextView) v.findViewById(R.id.cart_quan);
	    				mQuan.setText("领券购买");
		    		}
		    		
		    		TextView mVolume = (TextView) v.findViewById(R.id.cart_volume);
		    		
		    		int volume = item.getVolume();
		    		String strVolume = null;
		    		// Counts of 10000 or more are shown in units of ten thousand, with one decimal
		    		// rounded half up: 12345 becomes 1.2345, shown as "1.2W", and 15000 shows as
		    		// "1.5W". Smaller counts show as they are.
		    		if(volume >= 10000){
		    			DecimalFormat df = new DecimalFormat("#.0");
		    			df.setRoundingMode(RoundingMode.HALF_UP);
		    			strVolume = "月销" + df.format(volume*1.0/10000)+ "W件";
		    		}else{
		    			strVolume = "月销" + volume +"件";
		    		}
		    		
		    		mVolume.setText(strVolume);
		    		
		    		TextView mJuan = (TextView) v.findViewById(R.id.cart_juan);
	    			float juan = item.getCoupon_price();
	    			// The cast truncates the coupon amount, so 5.9 shows as 5.
	    			int juanInt = (int)juan; 
					mJuan.setText("券" + juanInt + "元");
					
					TextView mYprice = (TextView) v.findViewById(R.id.cart_yprice);
					mYprice.setText(""+item.getYprice());
					
					TextView mNowPrice = (TextView) v.findViewById(R.id.cart_nowprice);
					mNowPrice.setText("券后"+item.getNowprice());
					
					cart_itemList_content.addView(v);
						
					bindDetailClick(v, item);
						
					View btSimilar = v.findViewById(R.id.cart_similer);
					bindSimilarClick(btSimilar, item);
					
					View btDelete = v.findViewById(R.id.cart_item_delete_bt);
					bindDeleteClick(btDelete, item, v);
			}else if(item.getEnd_time() == 0 && item.getStart_time() == 0 && CommonUtils.isNotEmpty(item.getItem_url())
					&& item.getItem_url().startsWith("http")){
							
							// Plain row, with no coupon: the validity line and the coupon badge
							// are hidden, the original-price field shows price, the current-price
							// field shows yprice with a promotion label, and the button becomes
							// "buy now".
							View v = LayoutInflater.from(getActivity()).inflate(R.layout.ist_item4, null);
							
							SquareFilletEdge img = (SquareFilletEdge)v.findViewById(R.id.image_item);
							
							Glide.with(getActivity())
							.load(item.getImg_url() + "_300x300.jpg")
						    .into(img);
							
							if(item.getIsvideo() == 1){
			    				v.findViewById(R.id.isvedio).setVisibility(View.VISIBLE);
			    			}
							
							TextView mTitle = (TextView) v.findViewById(R.id.cart_title);
							mTitle.setText(item.getTitle());
							
							//券有效期隐藏
							v.findViewById(R.id.cart_quan_limit).setVisibility(View.GONE);
							
							TextView mVolume = (TextView) v.findViewById(R.id.cart_volume);
							
							int volume = item.getVolume();
				    		String strVolume = null;
				    		if(volume >= 10000){
				    			DecimalFormat df = new DecimalFormat("#.0");
				    			df.setRoundingMode(RoundingMode.HALF_UP);
				    			strVolume = "月销" + df.format(volume*1.0/10000)+ "W件";
				    		}else{
				    			strVolume = "月销" + volume +"件";
				    		}
				    		
				    		mVolume.setText(strVolume);
							
							//优惠券隐藏
							TextView mJuan = (TextView) v.findViewById(R.id.cart_juan);
							mJuan.setVisibility(View.GONE);
						
							TextView mYprice = (TextView) v.findViewById(R.id.cart_yprice);
							mYprice.setText(""+item.getPrice());
							
							TextView mNowPrice = (TextView) v.findViewById(R.id.cart_nowprice);
							mNowPrice.setText("促销价"+item.getYprice());
							
							TextView mQuan = (TextView) v.findViewById(R.id.cart_quan);
							mQuan.setText("立即购买");
							mQuan.setBackgroundResource(R.drawable.bg_detail_similar_quan);
							mQuan.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorBlack));
							
							cart_itemList_content.addView(v);
							
							bindDetailClick(v, item);
							
							View btSimilar = v.findViewById(R.id.cart_similer);
							bindSimilarClick(btSimilar, item);
							
							View btDelete = v.findViewById(R.id.cart_item_delete_bt);
							bindDeleteClick(btDelete, item, v);
			}
				
		}
		itemList.addAll(items);
	}
	private int renderCartItems(){
		 //有券在无券前，有券的按结束时间排序
		 Collections.sort(itemList, new Comparator<itemBody>() {
			
				 @Override
				 public int compare(itemBody lhs, itemBody rhs) {
					 // Items with an end time come first, ordered by ascending end time, and items
					 // with end time 0 come after them. Items with equal end times compare as
					 // equal.
					 int order = 1;
					 
					 if(lhs.getEnd_time() == rhs.getEnd_time()){
						 order = 0;
					 }else if(lhs.getEnd_time() == 0){
						 order = 1;
					 }else if(rhs.getEnd_time() == 0 || lhs.getEnd_time() < rhs.getEnd_time()){
						 order = -1;
					 }
					 return order;
				 }
		 });
		 
		 int totalCount = 0;
		 int itemCount = 0;
		 float totalQuan = 0;
		 for(int i=0; i< itemList.size(); i++){
			 final itemBody item = itemList.get(i);
			  
			  // Only coupon rows add to the coupon count and total. Plain rows raise totalCount
			  // alone, in the branch below.
			  if(CommonUtils.isNotEmpty(item.getPc_click_url()) && item.getPc_click_url().startsWith("http")
					  && item.getEnd_time() != 0 && item.getStart_time() != 0){
		    		itemCount ++;
		    		totalQuan += item.getCoupon_price();
		    		totalCount ++;
		    		
		    		// The header is rebuilt for every coupon row, so it ends up with the final
		    		// totals. With 3 coupons, the first red span runs from index 2 to the length
		    		// of the count prefix; the second runs from the end of the fixed text to the
		    		// end of the message, which colours the amount and its unit.
		    		ForegroundColorSpan one = new ForegroundColorSpan(0xFFFF0000);
		    		ForegroundColorSpan two = new ForegroundColorSpan(0xFFFF0000);
		    		String temp1 = "发现"+itemCount+"张";
		    		String temp2 = "发现"+itemCount+"张优惠券,可为您省";
		    		int len1 = temp1.length();
		    		int len2 = temp2.length();
		    		// The running total is truncated only for display: 10.5 + 5.2 = 15.7 shows as
		    		// 15.
		    		String msg = "发现" + itemCount + "张优惠券,可为您省" + (int)totalQuan +"元";
		    		int len3 = msg.length();
		    		
		    		SpannableString msp = new SpannableString(msg);  
		    		msp.setSpan(one, 2, len1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    		msp.setSpan(two, len2, len3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    		
		    		cart_show_text.setText(msp);
		    		
		    		
		    		View v = LayoutInflater.from(getActivity()).inflate(R.layout.ist_item2, null);
					
		    		SquareFilletEdge img = (SquareFilletEdge)v.findViewById(R.id.image_item);
					
		    		Glide.with(getActivity())
					.load(item.getImg_url() + "_300x300.jpg")
				    .into(img);
					
					TextView mTitle = (TextView) v.findViewById(R.id.cart_title);
					mTitle.setText(item.getTitle());
					
					// Unlike favourites, the cart shows the end date unadjusted, and rows have no
					// expiry check and no delete button.
					String timeLimit = "使用期限：" 
	    	    			+ CommonUtils.formatDate("" + item.getStart_time(), "yyyy.MM.dd")
	    	    			+ " - " 
	    	    			+ CommonUtils.formatDate("" + item.getEnd_time(), "yyyy.MM.dd");
		    		TextView mQuanLimit = (TextView) v.findViewById(R.id.cart_quan_limit);
		    		mQuanLimit.setText(timeLimit);
		    		
		    		TextView mVolume = (TextView) v.findViewById(R.id.cart_volume);
		    		
		    		int volume = item.getVolume();
		    		String strVolume = null;
		    		if(volume >= 10000){
		    			DecimalFormat df = new DecimalFormat("#.0");
		    			df.setRoundingMode(RoundingMode.HALF_UP);
		    			 strVolume = "月销" + df.format(volume*1.0/10000)+ "W件";
		    		}else{
		    			 strVolume = "月销" + volume +"件";
		    		}
		    		
		    		mVolume.setText(strVolume);
		    		
		    		TextView mJuan = (TextView) v.findViewById(R.id.cart_juan);
					mJuan.setText("券"+(int)item.getCoupon_price()+"元");
					
					TextView mYprice = (TextView) v.findViewById(R.id.cart_yprice);
					mYprice.setText(""+item.getYprice());
					
					TextView mNowPrice = (TextView) v.findViewById(R.id.cart_nowprice);
					mNowPrice.setText("券后"+item.getNowprice());
					
					cart_itemList_content.addView(v);
					
					bindDetailClick(v, item);
					
					View btSimilar = v.findViewById(R.id.cart_similer);
					bindSimilarClick(btSimilar, item);
					
			  }else if(item.getEnd_time() == 0 && item.getStart_time() == 0 && CommonUtils.isNotEmpty(item.getItem_url())
					  && item.getItem_url().startsWith("http")){
							totalCount ++;
							View v = LayoutInflater.from(getActivity()).inflate(R.layout.ist_item2, null);
							
							SquareFilletEdge img = (SquareFilletEdge)v.findViewById(R.id.image_item);
							
							Glide.with(getActivity())
							.load(item.getImg_url() + "_300x300.jpg")
						    .into(img);
							
							TextView mTitle = (TextView) v.findViewById(R.id.cart_title);
							mTitle.setText(item.getTitle());
							
							//券有效期隐藏
							v.findViewById(R.id.cart_quan_limit).setVisibility(View.GONE);
							
							TextView mVolume = (TextView) v.findViewById(R.id.cart_volume);
							
							int volume = item.getVolume();
				    		String strVolume = null;
				    		if(volume >= 10000){
				    			DecimalFormat df = new DecimalFormat("#.0");
				    			df.setRoundingMode(RoundingMode.HALF_UP);
				    			strVolume = "月销" + df.format(volume*1.0/10000)+ "W件";
				    		}else{
				    			strVolume = "月销" + volume +"件";
				    		}
				    		
				    		mVolume.setText(strVolume);
							
							//优惠券隐藏
							TextView mJuan = (TextView) v.findViewById(R.id.cart_juan);
							mJuan.setVisibility(View.GONE);
						
							TextView mYprice = (TextView) v.findViewById(R.id.cart_yprice);
							mYprice.setText(""+item.getPrice());
							
							TextView mNowPrice = (TextView) v.findViewById(R.id.cart_nowprice);
							mNowPrice.setText("促销价"+item.getYprice());
							
							TextView mQuan = (TextView) v.findViewById(R.id.cart_quan);
							mQuan.setText("立即购买");
							mQuan.setBackgroundResource(R.drawable.bg_detail_similar_quan);
							mQuan.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorBlack));
							
							cart_itemList_content.addView(v);
							
							bindDetailClick(v, item);
							
							View btSimilar = v.findViewById(R.id.cart_similer);
							bindSimilarClick(btSimilar, item);
			  }
		  }
		 return totalCount;
	}
	
	private void notifyDataReady(){
		// Message.obtain reuses a pooled message. Each notify* method only posts a code, and
		// handleMessage maps 1, 2 and 3 to result, error and empty.
		Message msg = Message.obtain();
		msg.what = 1;
		handler.sendMessage(msg);
	}
	
	private void notifyError(Exception ex, Throwable e){
		Message msg = Message.obtain();
		msg.what = 2;
		handler.sendMessage(msg);	
	}
	
	private void notifyEmpty(){
		Message msg = Message.obtain();
		msg.what = 3;
		handler.sendMessage(msg);
	}
	
	private void fetchCouponDetail(String itemId, String sessionId, final itemBody item){
		// Asks for the coupon data of one item and passes an empty session id. onNext receives the
		// raw body as a String; onError sends message 2, after which the cart data never
		// completes.
		ApiClient.getInstance().request2(new ResultSubscriber(){

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				if (isActivityGone()) {
		    		return;
		    	}
				notifyError(null, e);
			}

			@Override
			public void onNext(Object arg0) {
				handleResponse((String) arg0);
			}
			
			public void handleResponse(String body){
				if (isActivityGone()) {
		    		return;
		    	}
				High h = new Gson().fromJson(body, High.class);
				
				// Each field is copied only when the response has a value, so missing fields leave
				// the item's current values in place.
				if(CommonUtils.isNotEmpty(h.getDatas().getCoupon_click_url())){
					item.setPc_click_url(h.getDatas().getCoupon_click_url());
				}
				
				if(CommonUtils.isNotEmpty(h.getDatas().getCoupon_info())){
					// The amount after the second marker is the discount: coupon info of
					// "满200元减20元" sets coupon_price to 20. When there is no match, the price stays
					// as it was.
					Pattern p = Pattern.compile("满([\\w\\W]*?)元减([\\w\\W]*?)元");
					Matcher m = p.matcher(h.getDatas().getCoupon_info());
					if(m.find()){
						item.setCoupon_price(Float.parseFloat(m.group(2)));
					}
				}
				
				if(CommonUtils.isNotEmpty(h.getDatas().getCoupon_end_time()) && CommonUtils.isNotEmpty(h.getDatas().getCoupon_start_time())){
					// The end time is set first, so if it parses and the start time does not, the
					// item keeps the new end time with its old start time. The exception is only
					// printed.
					try {
						item.setEnd_time(CommonUtils.parseTime(h.getDatas().getCoupon_end_time()));
						item.setStart_time(CommonUtils.parseTime(h.getDatas().getCoupon_start_time()));
					} catch (ParseException e) {
						e.printStackTrace();
					} 
				}
				
				if(CommonUtils.isNotEmpty(h.getDatas().getItem_url())){
					item.setItem_url(h.getDatas().getItem_url());
				}
				
				// The coupon and detail responses can arrive in either order, so both compute the
				// price after the coupon; only the response that arrives second has both values.
				// BigDecimal built from Float.toString gives 29.9 - 5.0 = 24.9 exactly, not a
				// float rounding residue.
				if(item.getYprice() > item.getCoupon_price() && item.getYprice() > 0 && item.getCoupon_price() >0){
					   BigDecimal bgYprice = new BigDecimal(Float.toString(item.getYprice()));
				       BigDecimal bgCoupon = new BigDecimal(Float.toString(item.getCoupon_price()));
					
				       float nowPrice = bgYprice.subtract(bgCoupon).floatValue();
					
				       item.setNowprice(nowPrice);
				}
				
				// Whichever response completes the last of the counts, coupon or detail, posts
				// message 1. The check compares all three list sizes against the deduplicated item
				// count.
				synchronized(couponList){
					couponList.add(h);
					if(itemList.size() == couponList.size() && itemList.size() == itemDetailList.size()){
						notifyDataReady();
					}
				}
			}
			
		}, itemId, sessionId);
	}
	
	private void fetchItemDetail(String uid, String num, final itemBody item){
		// Fetches item details with uid "sq" and the tid as num.
		ApiClient.getInstance().request3(new ResultSubscriber(){

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				if (isActivityGone()) {
		    		return;
		    	}
				notifyError(null, e);
			}
			
			@Override
			public void onNext(Object arg0) {
				handleResponse((String) arg0);				
			}
			
			public void handleResponse(String body){
				if (isActivityGone()) {
		    		return;
		    	}
				ItemOne itemOne = new Gson().fromJson(body, ItemOne.class);
				// On a response that carries the error flag, the item keeps its current price,
				// volume and type.
				if(!itemOne.error){
					item.setRate(itemOne.datas.getRate());
					item.setPrice(itemOne.datas.getPrice());
					item.setYprice(itemOne.datas.getYprice());
					
					if(item.getYprice() > item.getCoupon_price() && item.getYprice() > 0 && item.getCoupon_price() >0){
						   BigDecimal bgYprice = new BigDecimal(Float.toString(item.getYprice()));
					       BigDecimal bgCoupon = new BigDecimal(Float.toString(item.getCoupon_price()));
						
					       float nowPrice = bgYprice.subtract(bgCoupon).floatValue();
						
					       item.setNowprice(nowPrice);
					}
					
					item.setType(itemOne.datas.getType());
					item.setVolume(itemOne.datas.getVolume());
				} 
				// The response is added even when it carries the error flag, so an item-level
				// error still advances the completion count.
				synchronized(itemDetailList){	
					itemDetailList.add(itemOne);
					if(itemList.size() == couponList.size() && itemList.size() == itemDetailList.size()){
						notifyDataReady();
					}
				}
			}
			
		}, uid, num);
	}
}
