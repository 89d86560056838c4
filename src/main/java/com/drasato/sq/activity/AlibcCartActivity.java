/*
 * Shows a trade SDK page (cart, orders or a given URL) in a WebView and, for the cart, builds a
 * native list of coupons for the items in it. Once the SDK's init state reads 2, openRequestedPage
 * picks the page from the intent's action extra. While the cart loads, CartWebViewClient spots the
 * cart query request, fetches it again and adds its items to cartItems. Each new item then gets a
 * coupon request and an item-info request, whose replies fill in its itemBody, and the last reply
 * to arrive posts a message to the WeakHandler. On the main thread that message either renders the
 * list through showLoaded and buildCouponList, or shows an error state whose refresh button clears
 * the shared lists and reloads the cart.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.bean.Cart;
import com.drasato.sq.bean.High;
import com.drasato.sq.bean.ItemOne;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.callback.DataCallback;
import com.drasato.sq.callback.TradeCallback;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.AssetReader;
import com.drasato.sq.utils.CommonUtils;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlibcCartActivity extends BaseActivity {
    @Bind(R.id.cart_webview)
    CommonWebView mWebView;
    @Bind(R.id.cart_dots_anim)//动画
            DotsTextView cart_dots_anim;
    @Bind(R.id.loadView)
    LoadingView loadView;
    @Bind(R.id.search_back)
            View search_back;
    @Bind(R.id.drasato_title)
            TextView drasato_title;
    @Bind(R.id.head_close)
    View close;
    /**
     * 把检索结果切回主线程处理的Handler
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A message arriving after isActivityGone reports true is dropped without touching any
            // view.
            if(isActivityGone()){
                return false;
            }
            // What 1 comes from notifyLoaded and what 2 from notifyError; other values are
            // ignored.
            if (msg.what == 1) {
                showLoaded();
            } else if (msg.what == 2) {
                showSearchError();
            }
            return false;
        }
    });
    /**
     * Counts the 2-second checks made by waitForTradeSdk; openRequestedPage resets it to 0.
     */
    private int retryCount = 0;
    private String lastUrl;
    /**
     * Set when a host-lookup or timeout error swapped the page for the local error page; while
     * true, both the header back view and the back key finish the activity instead of navigating
     * the WebView.
     */
    private boolean loadFailed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alibc_cart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.configureSettings();
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadFailed){
                    AlibcCartActivity.this.finish();
                }else{
                    // Otherwise back walks the WebView history first and closes only when there is
                    // none, the same as onBackPressed.
                    if(mWebView.canGoBack()){
                        AlibcCartActivity.this.mWebView.goBack();
                    }else{
                        AlibcCartActivity.this.finish();
                    }
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AlibcCartActivity.this.finish();
            }
        });
        // Until AlibcTradeSDK.initState.state reads 2, opening the page is deferred to the polling
        // in waitForTradeSdk.
        if(AlibcTradeSDK.initState.state!=2){
            waitForTradeSdk();
        }else{
            openRequestedPage();
        }
    }
    /**
     * One chrome client and one CartWebViewClient are passed to every open call, so cart detection
     * runs whichever page is opened.
     */
    private DefaultChromeClient callback = new DefaultChromeClient(this);
    private CartWebViewClient webViewClient = new CartWebViewClient();

    /**
     * Watches the SDK page's resource loads for the cart query, and replaces failed main loads
     * with the error.html asset.
     */
    public class CartWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(final WebView view, String url) {
            //会有很多异步Ajax,需要兼容处理
            super.onLoadResource(view, url);
            if(url!=null){
                // Only the cart query endpoint is handled; all other resources pass through. Its
                // URL is fetched again through fetchUrl and the reply is parsed as a Cart.
                if(url.indexOf("https://acs.m.taobao.com/h5/mtop.trade.querybag/5.0")!=-1){
                    fetchUrl(url, true, new DataCallback() {
                        @Override
                        public void onSuccess(String response){
                            if( isActivityGone()){
                                return;
                            }
                            Cart cart = new Gson().fromJson(response, Cart.class);
                            // A reply with an empty ret list is ignored, and items are read only
                            // when ret's first entry contains the success text.
                            if(!CommonUtils.isNotEmpty(cart.ret)){
                                return;
                            }
                            if(cart.ret.get(0).indexOf("调用成功")!=-1){
                                // Snapshot of the items already in the list, used below to skip
                                // items whose requests went out on an earlier cart reply.
                                ArrayList<itemBody> fetchedItems = new ArrayList<>(cartItems);
                                Iterator<Map.Entry<String, Cart.Item>> it = cart.data.data.entrySet().iterator();
                                while(it.hasNext()){
                                    Map.Entry<String, Cart.Item> entry = it.next();
                                    Cart.Item item = entry.getValue();
                                    // Only entries tagged itemv2 become list items; other entries
                                    // in the data map are skipped.
                                    if("itemv2".equals(item.tag)){
                                        itemBody itemBody = new itemBody();
                                        itemBody.setTid(item.fields.itemId);
                                        itemBody.setTitle(item.fields.title);
                                        // The _sum.jpg suffix is removed from the picture URL
                                        // before CommonUtils.fixUrl is applied.
                                        itemBody.setImg_url(CommonUtils.fixUrl(item.fields.pic.replace("_sum.jpg" ,"").trim()));
                                        cartItems.add(itemBody);
                                    }
                                }
                                // dedupeByTid keeps the object already in the list for each tid,
                                // so the snapshot's contains check finds it and no new requests
                                // are sent for it.
                                cartItems = dedupeByTid(cartItems);
                                // An empty cart has no replies to wait for, so the loaded message
                                // is posted now and showLoaded shows only its default text.
                                if(cartItems.isEmpty()){
                                    notifyLoaded();
                                }
                                // Two requests go out per item not fetched before, and the list is
                                // rendered only after both reply counts reach the item count.
                                for(int i=0 ;i<cartItems.size();i++){
                                   if(fetchedItems.contains(cartItems.get(i))){
                                       continue;
                                   }
                                   fetchCouponInfo(cartItems.get(i).getTid(),"",cartItems.get(i));
                                   fetchItemInfo("sq",cartItems.get(i).getTid(),cartItems.get(i));
                                }
                            }
                        }
                        @Override
                        public void onError(Exception e) {
                            if(isActivityGone()){
                                return;
                            }
                            notifyError(e,null);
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only host-lookup and timeout failures replace the page; any other code keeps the
            // default handling.
            if(errorCode==ERROR_HOST_LOOKUP||errorCode==ERROR_TIMEOUT){
                loadFailed = true;
                // The error page is read from the error.html asset and loaded with about:blank as
                // its base URL.
                view.loadDataWithBaseURL("about:blank",AssetReader.readAssetText(AlibcCartActivity.this, "error.html"), "text/html", "utf-8", null);
            }else{
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // On API 23 and above only main-frame failures count, so a failing sub-resource such
            // as an image leaves the page as it is.
            if(request.isForMainFrame()&&(error.getErrorCode()==ERROR_HOST_LOOKUP||error.getErrorCode()==ERROR_TIMEOUT)){
                loadFailed = true;
                view.loadDataWithBaseURL("about:blank",AssetReader.readAssetText(AlibcCartActivity.this, "error.html"), "text/html", "utf-8", null);
            }else{
                super.onReceivedError(view, request, error);
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

    }

    /**
     * Polls the SDK state every 2000 ms through the handler, and each run increments retryCount.
     * The fifteenth failed check gives up with a toast, so the wait lasts about 30 s. For example,
     * a state that reaches 2 at 9 s opens the page on the fifth run, at 10 s.
     */
    private void waitForTradeSdk() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A run that fires after the activity is gone ends the polling without
                // rescheduling.
                if(isActivityGone()){
                    return;
                }
                retryCount++;
                if(AlibcTradeSDK.initState.state==2){
                    openRequestedPage();
                }else{
                    if(retryCount<15){
                        waitForTradeSdk();
                    }else{
                        Toast.makeText(AlibcCartActivity.this, "初始化错误了..", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        },2000L);
    }

    private void openRequestedPage() {
        // Resetting here gives a fresh retry budget and clears any earlier error-page state.
        retryCount = 0;
        loadFailed = false;
        showParams.setOpenType(OpenType.Native);
        showParams.setClientType("taobao");//默认为淘宝
        showParams.setBackUrl("alisdk://");
        isvParams = new HashMap<String, String>();
        isvParams.put("isv_code", "appisvcode");
        isvParams.put("drasato","省钱");
        // A missing action extra makes action.trim() throw, and the catch turns that into the
        // error toast. An unknown action shows the other toast and opens nothing.
        try{
            Intent mIntent = getIntent();
            String action = mIntent.getStringExtra("action");
            if("cart".equals(action.trim())){
                openMyCart();
            }else if("order".equals(action.trim())){
                openMyOrders();
            }else if("url".equals(action.trim())){
                openUrl(mIntent.getStringExtra("url"),mIntent.getStringExtra("title"));
            }else if("urlpid".equals(action.trim())){
                openPidUrl(mIntent.getStringExtra("url"),mIntent.getStringExtra("title"));
            }else{
                Toast.makeText(this,"亲,我们是有底线的,请返回操作哦.",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(this,"亲,出错代码001.联系攻城狮QQ123456789",Toast.LENGTH_SHORT).show();
        }
        ((LinearLayout)(findViewById(R.id.cart_refresh))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((TextView)(findViewById(R.id.cart_show_text))).setText("正在检索购物车商品优惠券");
                ((TextView)(findViewById(R.id.cart_show_text))).setTextColor(ContextCompat.getColor(AlibcCartActivity.this,R.color.colorWhite));
                ((LinearLayout)(findViewById(R.id.cart_show_text_parent))).setBackgroundColor(ContextCompat.getColor(AlibcCartActivity.this,R.color.colorNormal2));
                cart_dots_anim.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                cart_dots_anim.start();//开始转
                // Emptying all three lists resets the reply counters used by the fetch handlers.
                // An empty cartItems also makes the next cart reply treat every item as new.
                cartItems.clear();
                itemDetails.clear();
                couponInfos.clear();
                loadView.setVisibility(View.VISIBLE);
                ((LinearLayout)(findViewById(R.id.cart_itemList_content))).removeAllViews();
                // Reopening the cart makes the WebView load the cart query again, which restarts
                // the onLoadResource flow.
                openMyCart();
            }
        });
    }
    /**
     * 显示检索出错的状态
     */
    private void showSearchError(){
        cart_dots_anim.stop();
        // The refresh button is shown so the search can be retried.
        findViewById(R.id.cart_refresh).setVisibility(View.VISIBLE);
        cart_dots_anim.setVisibility(View.GONE);
        ((LinearLayout)(findViewById(R.id.cart_show_text_parent))).setBackgroundColor(ContextCompat.getColor(AlibcCartActivity.this,R.color.colorWhite));
        ((TextView)(findViewById(R.id.cart_show_text))).setText("检索优惠券出错了..");
        ((TextView)(findViewById(R.id.cart_show_text))).setTextColor(ContextCompat.getColor(AlibcCartActivity.this,R.color.colorBlack));
    }
    /**
     * 显示加载完的View
     */
    private void showLoaded(){
        cart_dots_anim.stop();
        findViewById(R.id.cart_refresh).setVisibility(View.VISIBLE);
        cart_dots_anim.setVisibility(View.GONE);
        TextView textView = (TextView)(findViewById(R.id.cart_show_text));

        ((LinearLayout)(findViewById(R.id.cart_show_text_parent))).setBackgroundColor(ContextCompat.getColor(AlibcCartActivity.this,R.color.colorWhite));
        textView.setTextColor(ContextCompat.getColor(AlibcCartActivity.this,R.color.colorBlack));
        // Default text; buildCouponList overwrites it as soon as one item has a usable coupon.
        textView.setText("未检测到购物车商品优惠券");
        ((LinearLayout)(findViewById(R.id.cart_itemList_content))).removeAllViews();
        buildCouponList();
        loadView.setVisibility(View.GONE);//关闭loading
    }

    /**
     * Returns the items with one entry per tid, sorted by tid ascending. TreeSet.addAll keeps the
     * first element for a tid and drops later ones: tids [7, 3, 7] give [3, 7], holding the first
     * 7. Every tid must be non-null for compareTo.
     */
    private ArrayList<itemBody> dedupeByTid(List<itemBody> itemBodies ){
        TreeSet<itemBody> treeSet = new TreeSet<itemBody>(new Comparator(){
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTid((itemBody)o1,(itemBody)o2);
            }
            public int compareByTid(itemBody itemBody1,itemBody itemBody2) {
                return itemBody1.getTid().compareTo(itemBody2.getTid());
            }
        });
        treeSet.addAll(itemBodies);
        ArrayList treeSetList = new ArrayList<>(treeSet);
        return treeSetList;
    }

    /**
     * 构造折扣
     */
    private void buildCouponList() {
        // Orders by coupon end time, soonest first, with items that have no end time (0) put last.
        // Equal times compare as equal.
        Collections.sort(cartItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByEndTime((itemBody) o1, (itemBody) o2);
            }
            public int compareByEndTime(itemBody body1, itemBody body2) {
                if (body1.getEnd_time() == body2.getEnd_time()) {
                    return 0;
                }
                // For end times 0, 200 and 100 the sorted order is 100, 200, 0.
                if (body1.getEnd_time() < body2.getEnd_time()) {
                    if(body1.getEnd_time()!=0){
                        return -1;
                    }else{
                        return 1;
                    }
                } else {
                    if(body2.getEnd_time()!=0){
                        return 1;
                    }else{
                        return -1;
                    }
                }
            }
        });
        // i counts the coupon rows shown so far and saveMoney sums their coupon amounts. The
        // header is rewritten on every coupon row, so the last write holds the totals.
        int i = 0;//用于计数
        float saveMoney = 0f;
        for(int m=0;m<cartItems.size();m++){
            final itemBody itemBody = cartItems.get(m);
            // An item becomes a coupon row only with an http coupon link and both coupon times
            // set. Items with neither time set but an http item link go to the else branch as
            // plain product rows. Any other item is not shown.
            if(CommonUtils.isNotEmpty(itemBody.getPc_click_url())&&itemBody.getPc_click_url().startsWith("http")
                    &&itemBody.getEnd_time()!=0&&itemBody.getStart_time()!=0){
                    i++;
                    saveMoney+=itemBody.getCoupon_price();
                    ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.RED);
                    ForegroundColorSpan yellowSpan2 = new ForegroundColorSpan(Color.RED);
                    // len0 and len1 are the span bounds. With i = 3 and saveMoney 25.5 the text is
                    // 发现3张优惠券,可为您省25元: the first red span covers 3张 (2 to 4) and the second covers
                    // 25元 (12 to 15).
                    int len0 = ("发现" + i + "张").length();
                    int len1 = ("发现" + i + "张优惠券,可为您省").length();
                    String txt = "发现" + i + "张优惠券,可为您省" + (int) saveMoney + "元";
                    int len2 = txt.length();
                    SpannableString sp = new SpannableString(txt);
                    sp.setSpan(yellowSpan, 2, len0, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//左闭右开,size的符号位置
                    sp.setSpan(yellowSpan2, len1, len2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView)(findViewById(R.id.cart_show_text))).setText(sp);
                    View item2 =  LayoutInflater.from(AlibcCartActivity.this).inflate(R.layout.ist_item2,null);
                    SquareFilletEdge imagePic = (SquareFilletEdge) item2.findViewById(R.id.image_item);
                    Glide.with(this).load(itemBody.getImg_url()).into(imagePic);
                    ((TextView)(item2.findViewById(R.id.cart_title))).setText(itemBody.getTitle());
                    // Start and end times go to CommonUtils.formatDate as strings, with a
                    // year.month.day pattern.
                    String endTime = "使用期限："+CommonUtils.formatDate(itemBody.getStart_time()+"" ,"yyyy.MM.dd")+" - "+CommonUtils.formatDate(itemBody.getEnd_time()+"" ,"yyyy.MM.dd");
                    ((TextView)(item2.findViewById(R.id.cart_quan_limit))).setText(endTime);
                    TextView volume = (TextView)(item2.findViewById(R.id.cart_volume));
                    int volumeNum = itemBody.getVolume();
                    // Sales of 10000 or more are shown in units of ten thousand with one decimal,
                    // rounded half up, so 12345 becomes 1.2W.
                    if(volumeNum>=10000){
                        DecimalFormat df =new DecimalFormat("#.0");
                        df.setRoundingMode(RoundingMode.HALF_UP);
                        volume.setText("月销"+df.format(volumeNum/10000.0)+"W件");
                    }else{
                        volume.setText("月销"+volumeNum+"件");
                    }
                    ((TextView)(item2.findViewById(R.id.cart_juan))).setText("券"+(int)itemBody.getCoupon_price()+"元");
                    ((TextView)(item2.findViewById(R.id.cart_yprice))).setText(itemBody.getYprice()+"");
                    ((TextView)(item2.findViewById(R.id.cart_nowprice))).setText("券后"+itemBody.getNowprice());
                    ((LinearLayout)(findViewById(R.id.cart_itemList_content))).addView(item2);
                    bindDetailClick(item2,itemBody);
                    bindSimilarClick(item2.findViewById(R.id.cart_similer),itemBody);
            }else{
                if(itemBody.getEnd_time()==0&&itemBody.getStart_time()==0&&CommonUtils.isNotEmpty(itemBody.getItem_url())&&itemBody.getItem_url().startsWith("http")){
                    //特么的一个优惠券都么有,显示全部吧
                    View item2 =  LayoutInflater.from(AlibcCartActivity.this).inflate(R.layout.ist_item2,null);
                    SquareFilletEdge imagePic = (SquareFilletEdge) item2.findViewById(R.id.image_item);
                    Glide.with(this).load(itemBody.getImg_url()).into(imagePic);
                    ((TextView)(item2.findViewById(R.id.cart_title))).setText(itemBody.getTitle());
                    item2.findViewById(R.id.cart_quan_limit).setVisibility(View.GONE);
                    TextView volume = (TextView)(item2.findViewById(R.id.cart_volume));
                    int volumeNum = itemBody.getVolume();
                    if(volumeNum>=10000){
                        DecimalFormat df =new DecimalFormat("#.0");
                        df.setRoundingMode(RoundingMode.HALF_UP);
                        volume.setText("月销"+df.format(volumeNum/10000.0)+"W件");
                    }else{
                        volume.setText("月销"+volumeNum+"件");
                    }
                    ((TextView)(item2.findViewById(R.id.cart_juan))).setVisibility(View.GONE);
                    ((TextView)(item2.findViewById(R.id.cart_yprice))).setText(itemBody.getPrice()+"");
                    ((TextView)(item2.findViewById(R.id.cart_nowprice))).setText("促销价"+itemBody.getYprice());
                    // Plain rows show price in the first price field and yprice as the promotional
                    // price, and turn the coupon button into a buy-now button.
                    TextView buyNow = (TextView)(item2.findViewById(R.id.cart_quan));
                    buyNow.setText("立即购买");
                    buyNow.setBackgroundResource(R.drawable.bg_detail_similar_quan);
                    buyNow.setTextColor(ContextCompat.getColor(AlibcCartActivity.this,R.color.colorBlack));
                    ((LinearLayout)(findViewById(R.id.cart_itemList_content))).addView(item2);
                    bindDetailClick(item2,itemBody);
                    bindSimilarClick(item2.findViewById(R.id.cart_similer),itemBody);//查看相似
                }
            }
        }
    }

    /**
     * Tapping the row opens DetailExActivity with this row's itemBody as the item extra.
     */
    private void bindDetailClick(View view ,final itemBody itemBody){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(AlibcCartActivity.this,DetailExActivity.class);
                mIntent.putExtra("item",itemBody);
                AlibcCartActivity.this.startActivity(mIntent);
            }
        }) ;
    }
    /**
     * Tapping the similar button opens SimilarActivity with this row's itemBody as the item extra.
     */
    private void bindSimilarClick(View view ,final itemBody itemBody){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(AlibcCartActivity.this,SimilarActivity.class);
                mIntent.putExtra("item",itemBody);
                AlibcCartActivity.this.startActivity(mIntent);
            }
        }) ;
    }

    /**
     * Items of the current cart. The cart reply writes this list, both fetch handlers fill in its
     * items, and buildCouponList reads them.
     */
    private ArrayList<itemBody> cartItems = new ArrayList<>();
    /**
     * couponInfos and itemDetails hold one entry per reply received and serve as counters: loading
     * is complete when both sizes equal the size of cartItems.
     */
    private ArrayList<High> couponInfos = new ArrayList<>();
    private ArrayList<ItemOne> itemDetails = new ArrayList<>();
    /**
     * SDK parameters shared by every open call; openRequestedPage sets showParams before any page
     * opens.
     */
    private AlibcShowParams showParams = new AlibcShowParams();
    private AlibcTaokeParams taokeParams = new AlibcTaokeParams("","","");
    private Map<String, String> extraParams = new HashMap<String, String>();
    private Map<String, String> isvParams;

    /**
     * Opens the given URL through the SDK in mWebView, with the intent's title in the header.
     */
    public void openPidUrl(String url,String title){
        drasato_title.setText(title);
        AlibcTrade.openByUrl(this, "", url, mWebView,webViewClient, callback,
                showParams, taokeParams, extraParams, new TradeCallback());
    }
    /**
     * Makes the same call as openPidUrl, so the url and urlpid actions differ only in which method
     * runs.
     */
    public void openUrl(String url,String title){
        drasato_title.setText(title);
        AlibcTrade.openByUrl(this, "", url, mWebView,webViewClient, callback,
                showParams, taokeParams, extraParams, new TradeCallback());
    }
    //我的订单
    public void openMyOrders() {
        drasato_title.setText("我的订单");
        AlibcTrade.openByBizCode(this, new AlibcMyOrdersPage(0, true), mWebView,webViewClient, callback,
                "detail", showParams, taokeParams, extraParams, new TradeCallback());
    }
    //购物车
    public void openMyCart() {
        drasato_title.setText("我的购物车");
        // Opening the cart in mWebView with webViewClient is what lets onLoadResource see the cart
        // query request.
        AlibcTrade.openByBizCode(this, new AlibcMyCartsPage(), mWebView,webViewClient, callback,
                "detail", showParams, taokeParams, extraParams, new TradeCallback());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to CallbackContext, and super is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        if(loadFailed){
            AlibcCartActivity.this.finish();
        }else{
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the trade SDK as the activity ends. The dots animation is released only if
        // its field is set.
        AlibcTradeSDK.destory();
        if(cart_dots_anim!=null){
            cart_dots_anim.release();
        }
        super.onDestroy();
    }

    /**
     * Requests coupon data for one item through ApiClient.request2 and copies it onto itemBody,
     * and the reply counts toward completion. An error posts the error message and adds nothing,
     * so that load never posts the loaded message.
     */
    private void fetchCouponInfo(final String itemId, final String sCookie, final itemBody itemBody){
        ApiClient.getInstance().request2(new ResultSubscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(isActivityGone()){
                    return;
                }
                notifyError(null,e);
            }

            @Override
            public void onNext(String s) {
                handleCouponResponse(s);
            }

            public void handleCouponResponse(String s){
                if(isActivityGone()){
                    return;
                }
                High high =new Gson().fromJson(s, High.class);
                if(CommonUtils.isNotEmpty(high.getDatas().getCoupon_click_url())){
                    itemBody.setPc_click_url(high.getDatas().getCoupon_click_url());
                }
                if(CommonUtils.isNotEmpty(high.getDatas().getCoupon_info())){
                    // Group 2 is the amount after 减, so 满100元减20元 sets coupon_price to 20.
                    Pattern mPattern = Pattern.compile("满([\\w\\W]*?)元减([\\w\\W]*?)元");
                    Matcher mMatcher = mPattern.matcher(high.getDatas().getCoupon_info());
                    if(mMatcher.find()){
                        itemBody.setCoupon_price(Float.parseFloat(mMatcher.group(2)));
                    }
                }
                if(CommonUtils.isNotEmpty(high.getDatas().getCoupon_end_time())&&CommonUtils.isNotEmpty(high.getDatas().getCoupon_start_time())){
                    // If the start time fails to parse after the end time was set, the item keeps
                    // a nonzero end and a zero start, and buildCouponList shows it in neither
                    // branch.
                    try{
                        itemBody.setEnd_time(CommonUtils.parseTime(high.getDatas().getCoupon_end_time()));
                        itemBody.setStart_time(CommonUtils.parseTime(high.getDatas().getCoupon_start_time()));
                    }catch(ParseException e){
                        e.printStackTrace();
                    }
                }
                if(CommonUtils.isNotEmpty(high.getDatas().getItem_url())){
                    itemBody.setItem_url(high.getDatas().getItem_url());//这是默认链接
                }
                // nowprice needs both yprice and the coupon, and yprice stays 0 until the item
                // reply, so whichever reply arrives second computes it. BigDecimal over
                // Float.toString keeps decimal digits, so 39.9 minus 5.0 gives 34.9.
                if(itemBody.getYprice()>itemBody.getCoupon_price()&&itemBody.getYprice()>0&&itemBody.getCoupon_price()>0){
                    BigDecimal b1 = new BigDecimal(Float.toString(itemBody.getYprice()));
                    BigDecimal b2 = new BigDecimal(Float.toString(itemBody.getCoupon_price()));
                    float result = b1.subtract(b2).floatValue();
                    itemBody.setNowprice(result);
                }
                // Both handlers run this check, so the last reply of either kind posts the loaded
                // message. With 2 items it fires once the second coupon reply and the second item
                // reply are both in.
                synchronized(couponInfos){
                    couponInfos.add(high);
                    if(cartItems.size()==couponInfos.size()){
                        if(cartItems.size()==itemDetails.size()){
                            notifyLoaded();
                        }
                    }
                }
            }
        },itemId,sCookie);
    }

    /**
     * Requests item details through ApiClient.request3 with a source type and an item id. When the
     * reply's error flag is false, it copies rate, price, yprice, type and volume onto itemBody.
     */
    private void fetchItemInfo(String sourceType ,String numIid, final itemBody itemBody){
        ApiClient.getInstance().request3(new ResultSubscriber<String>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(isActivityGone()){
                    return;
                }
                notifyError(null,e);
            }

            @Override
            public void onNext(String s) {
                handleItemResponse(s);
            }

            public void handleItemResponse(String s){
                if(isActivityGone()){
                    return;
                }
                ItemOne itemOne = new Gson().fromJson(s,ItemOne.class);
                if(!itemOne.error){
                    itemBody.setRate(itemOne.datas.getRate());
                    itemBody.setPrice(itemOne.datas.getPrice());
                    itemBody.setYprice(itemOne.datas.getYprice());
                    if(itemBody.getYprice()>itemBody.getCoupon_price()&&itemBody.getYprice()>0&&itemBody.getCoupon_price()>0){
                        BigDecimal b1 = new BigDecimal(Float.toString(itemBody.getYprice()));
                        BigDecimal b2 = new BigDecimal(Float.toString(itemBody.getCoupon_price()));
                        float result = b1.subtract(b2).floatValue();
                        itemBody.setNowprice(result);
                    }
                    itemBody.setType(itemOne.datas.getType());
                    itemBody.setVolume(itemOne.datas.getVolume());
                }
                // A reply with error set still counts, so a failed lookup does not hold up
                // completion; the item just keeps its earlier values.
                synchronized(itemDetails){
                    itemDetails.add(itemOne);
                    if(cartItems.size()==couponInfos.size()){
                        if(cartItems.size()==itemDetails.size()){
                            notifyLoaded();
                        }
                    }
                }
            }
        },sourceType ,numIid);
    }

    private void onSearchEmpty(){
    }

    /**
     * 回调到mainLooper
     * @param e
     * @param t
     */
    private void notifyError(Exception e, Throwable t){
        // Both arguments are ignored; only message 2 is posted, taken from the Message pool by
        // obtain.
        Message message = Message.obtain();
        message.what = 2;
        handler.sendMessage(message);
    }

    private void notifyLoaded(){
        // Posts message 1 so that showLoaded runs through the handler, off the network callback.
        Message message = Message.obtain();
        message.what = 1;
        handler.sendMessage(message);
    }

}
