/*
 * Shows one product's detail page for the itemBody passed in the launching intent under "item":
 * price and coupon labels, a pager holding an optional video and the gallery images, seller and
 * review summaries, description pictures, similar and related items, and collect, share and buy
 * actions. onCreate posts setupFromItem, which fills the fixed fields, starts a worker thread for
 * the video thumbnail, the collection lookup and cache trimming, and then runs loadData and
 * loadCoupon once BaseApplication.abramApi exists. Each network result arrives in an anonymous n
 * subclass whose onNext passes the string to an onSuccess method. That method parses the JSON with
 * Gson and updates the views and the shared item. Worker threads hand UI work back through handler
 * messages 1 and 2. Images below the fold are kept in parallel view and URL lists and fetched only
 * when a scroll callback finds them on screen.
 */
package com.drasato.sq.activity;

import rx.Subscriber;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.adapter.ItemAdapter;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.High;
import com.drasato.sq.bean.HongBao;
import com.drasato.sq.bean.Item;
import com.drasato.sq.bean.Samiler;
import com.drasato.sq.bean.descBody;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.bean.tbDetail;
import com.drasato.sq.callback.LoginListener;
import com.drasato.sq.callback.ShareListener;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.db.collect.CollectDao;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.drasato.sq.layout.FlowLayout;
import com.drasato.sq.sys.CircleBorderTransformation;
import com.drasato.sq.sys.CircleImageView;
import com.drasato.sq.sys.MyMediaController;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.CacheUtils;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.DensityUtils;
import com.drasato.sq.utils.NetworkUtils;
import com.drasato.sq.view.CostomHorizontalScrollView;
import com.drasato.sq.view.CustomGridView;
import com.drasato.sq.view.CustomScrollView;
import com.drasato.sq.view.MyVideoView;
import com.drasato.sq.view.SlideShowView;
import com.drasato.sq.view.TextViewEx;
import com.drasato.sq.webview.ActivityWebViewClient;
import com.drasato.sq.webview.ProgressChromeClient;
import com.drasato.sq.webview.ProgressWebView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youth.banner.WeakHandler;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailActivity extends BaseActivity implements ActivityWebViewClient.EvaluateHost {

    // Views
    @Bind(R.id.detail_head_main)
    FrameLayout detail_head_main;
    @Bind(R.id.detail_head_while)
    LinearLayout detail_head_while;
    @Bind(R.id.detail_back_white)
    LinearLayout detail_back_white;
    @Bind(R.id.detail_back_gray)
    LinearLayout detail_back_gray;
    /**
     * Hidden only by the position-0 image callback in ImagePagerAdapter. That callback exists only
     * on the pager path without a video page.
     */
    @Bind(R.id.detail_loading)
    LinearLayout detail_loading;
    @Bind(R.id.detail_ct_sv)
    CustomScrollView detail_ct_sv;
    /**
     * Shown by the scroll callback once the section under detail_ct_xq has scrolled above the top
     * of the scroll view, and hidden again when it comes back down.
     */
    @Bind(R.id.bt_to_top)
    View bt_to_top;
    /**
     * The four header tabs. In each one, child 1 of the RelativeLayout holds, as its child 0, the
     * LinearLayout that gets the highlight background; getTabContent and selectTab both depend on
     * that child order.
     */
    @Bind(R.id.detail_hd_mid_bb)
    RelativeLayout detail_hd_mid_bb;
    @Bind(R.id.detail_hd_mid_pj)
    RelativeLayout detail_hd_mid_pj;
    @Bind(R.id.detail_hd_mid_xq)
    RelativeLayout detail_hd_mid_xq;
    @Bind(R.id.detail_hd_mid_tj)
    RelativeLayout detail_hd_mid_tj;
    @Bind(R.id.detail_slide_view)
    SlideShowView detail_slide_view;
    /**
     * Picture/video switch, made visible in setupFromItem only for items with a video.
     */
    @Bind(R.id.detail_isshipin)
    LinearLayout detail_isshipin;
    /**
     * Row of page dots, used only when the item has no video; bindGallery adds one dot per gallery
     * image here.
     */
    @Bind(R.id.detail_ispics)
    LinearLayout detail_ispics;

    // Tab layouts
    private LinearLayout selectedTab;
    /**
     * Highlight layouts of the header tabs in bb, pj, xq, tj order, filled in bindListeners;
     * resetTabs clears the background of every entry except selectedTab.
     */
    private ArrayList<LinearLayout> tabs = new ArrayList<>();

    // Flags
    private boolean scrollSyncEnabled = true;
    /**
     * Set at the start of loadRelevant and never reset. The scroll callback fires on every scroll
     * step, so this flag makes the related-items request go out once per activity, whether or not
     * it succeeds.
     */
    private boolean relevantRequested = false;

    // Handler for thread-to-UI marshalling
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        // Receives the messages from the worker thread started in setupFromItem. what 1 means
        // videoThumb is ready to go into the placeholder, and what 2 means checkCollected found
        // the item already saved. Both cases return false.
        @Override
        public boolean handleMessage(Message msg) {
            // A message can still arrive after the activity has gone away; the check stops it from
            // touching views in that case.
            if (isActivityGone()) {
                return false;
            }

            if (msg.what == 1) {
                if (CommonUtils.isNotEmpty(videoPlaceholder)) {
                    videoPlaceholder.setImageBitmap(videoThumb);
                }
            } else if (msg.what == 2) {
                showCollected();
            }
            return false;
        }
    });

    // Data
    private itemBody item;

    // Video
    private MyVideoView videoView;
    /**
     * Inflated from frame_videoview only when isVideo is true. setupPager puts it at index 0 of
     * pagerViews, ahead of every gallery image.
     */
    private FrameLayout videoContainer;
    private ImageView videoPlaceholder;
    /**
     * Written by loadVideoThumb on the worker thread and read only in handleMessage after message
     * 1 has been sent.
     */
    private Bitmap videoThumb;
    /**
     * True only when pickVideoUrl finds a URL and item.getIsvideo() is 1. It decides which switch
     * row is shown, whether page 0 is the video, and whether page changes restyle the switch or
     * move the dots.
     */
    private boolean isVideo = false;

    // Pager
    private ViewPager viewPager;
    /**
     * Created in setupPager before loadDetail is requested. bindGallery, which runs inside that
     * request's result, calls notifyDataSetChanged on it and relies on it existing.
     */
    private ImagePagerAdapter pagerAdapter;
    /**
     * Views backing the pager: the optional video container first, then one ImageView per gallery
     * URL. ImagePagerAdapter returns these same view objects as its page keys.
     */
    private List<View> pagerViews = new ArrayList<>();
    /**
     * One dot per gallery image, built only without video. Because pager positions then equal
     * image indexes, updateIndicator can index this list directly with the pager position.
     */
    private ArrayList<ImageView> indicators = new ArrayList<>();
    /**
     * Null until bindGallery receives gallery URLs. showPicTab and ImagePagerAdapter read it, and
     * they are reached only after gallery pages exist.
     */
    private ArrayList<String> picUrls;
    /**
     * Index of the dot currently drawn as selected; it starts at 0 to match the first dot that
     * bindGallery draws selected.
     */
    int currentIndex = 0;

    // Lazy loading image lists
    private ArrayList<ImageView> picImages = new ArrayList<>();
    /**
     * picImages, picImageUrls and picSizes are parallel: index i of each describes the same
     * description image. addSizedPicView appends to all three, and loadVisibleSizedImages removes
     * from all three together, so they must never be changed one at a time.
     */
    private ArrayList<String> picImageUrls = new ArrayList<>();
    private ArrayList<ImageSize> picSizes = new ArrayList<>();
    /**
     * similarImages and similarUrls form a parallel pair filled by loadSimilar, in the same way as
     * relevantImages and relevantUrls, which loadRelevant replaces with the grid adapter's lists.
     */
    private ArrayList<ImageView> similarImages = new ArrayList<>();
    private ArrayList<String> similarUrls = new ArrayList<>();
    private ArrayList<ImageView> relevantImages = new ArrayList<>();
    private ArrayList<String> relevantUrls = new ArrayList<>();

    // Loading state flags
    private boolean highLoaded = false;
    /**
     * collected is what the collect button currently shows. collectedRemote is what the database
     * said when checked. The add-to-collection click compares the two to set
     * BaseApplication.pushInitDone (the favourites-changed flag that the favourites tabs read).
     */
    private volatile boolean collected = false;
    private volatile boolean collectedRemote = false;
    /**
     * Set at the end of checkCollected, after collectedRemote has been written, so a true value
     * means collectedRemote can be read as is.
     */
    private volatile boolean collectLoaded = false;
    /**
     * True while the detail_more_evaluate panel is on screen. handleBack and the header tab clicks
     * close the panel first, through hideMoreEvaluate.
     */
    public boolean evaluateShown = false;

    // Description container
    private LinearLayout descLayout;

    /**
     * Created lazily by whichever of checkCollected, saveCollectRecord, addCollect or
     * removeCollect runs first; it can be created from either the worker threads or the main
     * thread. Closed in onDestroy.
     */
    private CollectDao collectDao;

    // WebView
    private ProgressWebView webView;
    /**
     * Its pageReady flag tells showMoreEvaluate whether the evaluation page has to be reloaded.
     */
    private ActivityWebViewClient webClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything below dereferences item without a null check, so the launching intent must
        // carry a parcelable itemBody under "item".
        item = getIntent().getParcelableExtra("item");

        // The post makes setupFromItem run on a later turn of the main loop, after onCreate has
        // returned; the isActivityGone check covers an activity that was finished before that
        // turn.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isActivityGone()) {
                    setupFromItem();
                }
            }
        });
    }

    /**
     * Fills the price, title, sales and date labels from item, decides isVideo, starts the worker
     * thread, and then starts the network loading. It touches views and creates the pager adapter
     * (through loadData), so it must run on the main thread.
     */
    private void setupFromItem() {
        TextView nowPrice = (TextView) findViewById(R.id.detail_now_price);
        // Prices are printed as the raw float through string concatenation, with no formatting.
        nowPrice.setText(item.getNowprice() + "");

        TextViewEx yPrice = (TextViewEx) findViewById(R.id.detail_quan_yprice);
        yPrice.setText(item.getYprice() + "");

        TextView title = (TextView) findViewById(R.id.detail_item_title);
        title.setText(item.getTitle());

        TextView volume = (TextView) findViewById(R.id.volume);
        int vol = item.getVolume();
        String volumeStr;

        // Sales of 10000 or more are shown in units of 10000 with one decimal, rounded half up.
        // For example 12345 gives 1.2345, which formats to "1.2" and shows "月销1.2W件", while 9999
        // shows "月销9999件".
        if (vol >= 10000) {
            DecimalFormat df = new DecimalFormat("#.0");
            df.setRoundingMode(RoundingMode.HALF_UP);
            volumeStr = "月销" + df.format((vol / 10000.0)) + "W件";
        } else {
            volumeStr = "月销" + vol + "件";
        }
        volume.setText(volumeStr);

        TextView couponPrice = (TextView) findViewById(R.id.detail_coupon_price);
        // The coupon amount is truncated to an int for display, so 20.5 shows as "20".
        couponPrice.setText((int) item.getCoupon_price() + "");

        TextView due = (TextView) findViewById(R.id.detail_due);
        // Times are epoch seconds passed as strings. The displayed end is moved back by 24*60*60
        // seconds, the same day that loadCouponInfo adds when it parses a coupon end date, plus
        // the 2 seconds written here.
        String dueText = "使用期限：" + CommonUtils.formatDate(item.getStart_time() + "", "yyyy.MM.dd")
                + " - " + CommonUtils.formatDate((item.getEnd_time() + 2 - 24 * 60 * 60) + "", "yyyy.MM.dd");
        due.setText(dueText);

        // Check if this item has video
        if (CommonUtils.isNotEmpty(pickVideoUrl()) && item.getIsvideo() == 1) {
            isVideo = true;
        }

        if (isVideo) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent; the container is attached only when the pager
            // instantiates page 0.
            videoContainer = (FrameLayout) inflater.inflate(R.layout.frame_videoview, null);
            videoView = (MyVideoView) videoContainer.findViewById(R.id.video_view_id);
            videoPlaceholder = (ImageView) videoContainer.findViewById(R.id.video_view_placeholder);
            detail_isshipin.setVisibility(View.VISIBLE);
            detail_ispics.setVisibility(View.GONE);
        } else {
            detail_isshipin.setVisibility(View.GONE);
            detail_ispics.setVisibility(View.VISIBLE);
        }

        viewPager = (ViewPager) detail_slide_view.findViewById(R.id.viewPager);

        // The worker keeps the blocking thumbnail download, the database query and the cache-size
        // walk off the main thread. The three steps run in sequence, and their UI results come
        // back as handler messages 1 and 2.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                loadVideoThumb();
                checkCollected();
                trimCache();
            }
        });
        thread.start();

        // Load the app config first when it is missing
        if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
            loadInitData(new SimpleCallback() {
                @Override
                public void onDone() {
                    if (!isActivityGone()) {
                        loadData();
                        loadCoupon();
                    }
                }
            });
        } else {
            loadData();
            loadCoupon();
        }

        // Listeners are bound straight away, before any result arrives. The handlers that need
        // config load it themselves, and the scroll callback only acts on lists that are still
        // empty at this point.
        bindListeners();
    }

    /**
     * Measures the app cache directory and calls CacheUtils.clearCache with 720L
     * when the size, in whole megabytes from integer division, is above 88. For example, 100 MB
     * triggers the clear and 88.9 MB (88 after division) does not. Any exception is swallowed so
     * the worker thread carries on.
     */
    private void trimCache() {
        try {
            long cacheSize = CacheUtils.getFolderSize(new File(getCacheDir().getPath()));
            if (cacheSize / 1024 / 1024 > 88) {
                CacheUtils.clearCache(getApplicationContext(), 720L);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private void loadCoupon() {
        // Both sides are in seconds: currentTimeMillis is divided by 1000 before it is compared
        // with end_time.
        boolean expired = System.currentTimeMillis() / 1000 >= item.getEnd_time();
        // Coupon data is fetched again when config asks for real-time data, when the click URL is
        // empty or does not start with "http", when end_time is unset (0 or less), or when the
        // coupon has expired. For example, end_time 1000 at second 1001 counts as expired.
        // Otherwise the values that came with the item are kept.
        boolean needsHigh = BaseApplication.abramApi.is_realtime_high
                || !CommonUtils.isNotEmpty(item.getPc_click_url())
                || !item.getPc_click_url().startsWith("http")
                || item.getEnd_time() <= 0
                || expired;

        if (needsHigh) {
            // itemId is passed as an empty string. Once the refresh succeeds, saveCollectRecord
            // rewrites the stored copy of an already collected item with the new coupon data.
            loadCouponInfo(item.getTid(), "", new SimpleCallback() {
                @Override
                public void onDone() {
                    saveCollectRecord();
                }
            });
        }
    }

    /**
     * Runs the database work on its own thread. If checkCollected has finished, it reuses
     * collectedRemote; otherwise it queries the DAO itself. Only items already in the collection
     * are saved, so a coupon refresh never adds a new entry.
     */
    private void saveCollectRecord() {
        Thread collectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                if (collectLoaded) {
                    if (collectedRemote) {
                        collectDao.saveItem(item);
                    }
                } else {
                    getCollectDao();
                    collectedRemote = collectDao.isCollected(item.getTid());
                    if (collectedRemote) {
                        collectDao.saveItem(item);
                    }
                }
            }
        });
        collectThread.start();
    }

    /**
     * Requests coupon details through ApiClient.requestHigh and writes the changes into both item
     * and the labels. The callback runs only at the end of the success path. onError shows a toast
     * and nothing else, so a caller such as onBuyClick never opens the item after a failed
     * request.
     */
    private void loadCouponInfo(String tid, String itemId, final SimpleCallback callback) {
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (!isActivityGone()) {
                    Toast.makeText(DetailActivity.this, "网络出错了..", Toast.LENGTH_SHORT).show();
                }
            }

            public void onSuccess(String result) {
                if (isActivityGone()) {
                    return;
                }
                // Set before parsing, so onBuyClick treats the coupon data as loaded from now on
                // and opens the item without another request.
                highLoaded = true;

                Gson gson = new Gson();
                High highBean = gson.fromJson(result, High.class);
                High.HighInfo info = highBean.getDatas();

                if (CommonUtils.isNotEmpty(info.getItem_url())) {
                    item.setItem_url(info.getItem_url());
                }

                if (CommonUtils.isNotEmpty(info.getCoupon_info())) {
                    // The coupon text has the form "满X元减Y元", and group 2 is the discount. For
                    // example "满100元减20元" gives 20.0f. A text that does not match leaves the
                    // coupon untouched.
                    Pattern pattern = Pattern.compile("满([\\w\\W]*?)元减([\\w\\W]*?)元");
                    Matcher matcher = pattern.matcher(info.getCoupon_info());
                    if (matcher.find()) {
                        float couponPrice = Float.parseFloat(matcher.group(2));
                        // The click URL and the label change only when the discount differs from
                        // the stored one; an equal amount leaves everything as it was.
                        if (item.getCoupon_price() != couponPrice) {
                            if (CommonUtils.isNotEmpty(info.getCoupon_click_url())) {
                                item.setPc_click_url(info.getCoupon_click_url());
                            }
                            TextView couponTv = (TextView) findViewById(R.id.detail_coupon_price);
                            item.setCoupon_price(couponPrice);
                            couponTv.setText((int) item.getCoupon_price() + "");
                        }
                    }
                } else {
                    // Without coupon info the page switches to the promotion layout. The
                    // original-price slot shows item.getPrice(), the main price and the coupon
                    // slot show yprice, and both buy buttons read "立即购买".
                    TextView quanIcon = (TextView) findViewById(R.id.detail_quan_icon_bg);
                    quanIcon.setText("促销价");
                    TextViewEx yPriceTv = (TextViewEx) findViewById(R.id.detail_quan_yprice);
                    yPriceTv.setText(item.getPrice() + "");
                    findViewById(R.id.detail_due).setVisibility(View.GONE);

                    TextView nowPriceTv = (TextView) findViewById(R.id.detail_now_price);
                    nowPriceTv.setText(item.getYprice() + "");
                    findViewById(R.id.detail_yhq).setVisibility(View.GONE);
                    findViewById(R.id.detail_cuxiao).setVisibility(View.VISIBLE);

                    TextView couponPriceTv = (TextView) findViewById(R.id.detail_coupon_price);
                    couponPriceTv.setText(item.getYprice() + "元");

                    TextView linquanTv = (TextView) findViewById(R.id.detail_linquan);
                    linquanTv.setText("立即购买");
                    TextView lingquanBtnTv = (TextView) findViewById(R.id.detail_lingquan_bt_linquan);
                    lingquanBtnTv.setText("立即购买");

                    // Zeroing the dates makes onBuyClick's end_time > 0 shortcut fail for this
                    // item; highLoaded, already true, lets it open the item directly instead.
                    item.setEnd_time(0);
                    item.setStart_time(0);
                }

                // Update coupon date range
                if (CommonUtils.isNotEmpty(info.getCoupon_end_time())
                        && CommonUtils.isNotEmpty(info.getCoupon_start_time())) {
                    // Coupon dates are parsed with CommonUtils.parseTime, and one day of seconds
                    // is added to the end. The label and the item change only when either value
                    // differs. A ParseException is logged and the old range kept.
                    try {
                        if (CommonUtils.isNotEmpty(info.getCoupon_click_url())) {
                            item.setPc_click_url(info.getCoupon_click_url());
                        }
                        long endTime = CommonUtils.parseTime(info.getCoupon_end_time()) + 24 * 60 * 60;
                        long startTime = CommonUtils.parseTime(info.getCoupon_start_time());
                        if (item.getEnd_time() != endTime || item.getStart_time() != startTime) {
                            String dueText = "使用期限：" + info.getCoupon_start_time()
                                    + " - " + info.getCoupon_end_time();
                            TextView dueTv = (TextView) findViewById(R.id.detail_due);
                            dueTv.setText(dueText);
                            item.setEnd_time(endTime);
                            item.setStart_time(startTime);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Calculate final price
                if (item.getYprice() > item.getCoupon_price()
                        && item.getYprice() > 0 && item.getCoupon_price() > 0) {
                    // The floats go through Float.toString into BigDecimal so the subtraction is
                    // exact in decimal. For example 99.9 minus 20 gives 79.9 instead of a value
                    // like 79.899994. This runs only when yprice is above the coupon and both are
                    // positive.
                    BigDecimal yPriceBd = new BigDecimal(Float.toString(item.getYprice()));
                    BigDecimal couponBd = new BigDecimal(Float.toString(item.getCoupon_price()));
                    float finalPrice = yPriceBd.subtract(couponBd).floatValue();
                    if (item.getNowprice() != finalPrice) {
                        TextView nowPriceTv = (TextView) findViewById(R.id.detail_now_price);
                        nowPriceTv.setText(finalPrice + "");
                        item.setNowprice(finalPrice);
                    }
                }

                // Called last, so the caller sees the item with its URL, coupon, dates and price
                // already updated.
                if (callback != null) {
                    callback.onDone();
                }
            }
        };

        ApiClient.getInstance().request2(subscriber, tid, itemId);
    }

    /**
     * Requested once, from the scroll callback, when the section under detail_ct_tj comes near the
     * viewport. The request carries network type, device type, the logged-in user's nick and id
     * (empty when nobody is logged in), the device id, process name and model.
     */
    private void loadRelevant() {
        relevantRequested = true;

        String networkType = NetworkUtils.getNetworkType();
        String deviceType = CommonUtils.getApn(this);
        String nick = "";
        String userId = "";
        if (CommonUtils.isNotEmpty(BaseApplication.aliSession)) {
            nick = BaseApplication.aliSession.nick;
            userId = BaseApplication.aliSession.userid;
        }
        String deviceId = getAndroidId(this);
        String processName = getApplicationInfo().processName;
        String model = Build.MODEL;

        ApiClient.getInstance().request(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            // onError is empty, so a failed request leaves the grid empty.
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Item itemList = gson.fromJson(result, Item.class);
                // The list is used raw: each entry is cast to Parcelable only when its row is
                // clicked.
                final ArrayList items = itemList.getResult();

                CustomGridView gv = (CustomGridView) findViewById(R.id.detail_relevant);
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each click opens a new DetailActivity for the chosen item on top of this
                        // one.
                        Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                        Parcelable relevantItem = (Parcelable) items.get(position);
                        intent.putExtra("item", relevantItem);
                        startActivity(intent);
                    }
                });

                gv.setFocusable(false);
                ItemAdapter adapter = new ItemAdapter(items, DetailActivity.this, true);
                gv.setAdapter(adapter);
                // The fields are pointed at the adapter's own lazy lists, so loadVisibleImages
                // fetches grid images as they scroll into view and removes them from those lists.
                relevantImages = adapter.getLazyImages();
                relevantUrls = adapter.getLazyUrls();
            }
        }, "tool", "android", networkType, deviceType, nick, userId,
                deviceId, processName, model, 1, 40);
    }

    /**
     * Started from loadData, before any scrolling, so the rows exist early. Their images are only
     * registered here; the vertical and horizontal scroll callbacks fetch them.
     */
    private void loadSimilar() {
        ApiClient.getInstance().request(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            public void onSuccess(String result) {
                Gson gson = new Gson();
                Samiler similarItem = gson.fromJson(result, Samiler.class);
                ArrayList<itemBody> similarList = similarItem.getResult();

                LinearLayout container = (LinearLayout) findViewById(R.id.detail_samiler);

                for (int i = 0; i < similarList.size(); i++) {
                    final itemBody similar = similarList.get(i);
                    // One row per result, appended in order to detail_samiler. Each row's image
                    // view and its "_200x200.jpg" URL are added at the same index of the parallel
                    // lazy lists.
                    View similarView = View.inflate(DetailActivity.this, R.layout.item_samiler, null);

                    SquareFilletEdge edge = (SquareFilletEdge) similarView.findViewById(R.id.pro_img);
                    similarImages.add(edge);
                    similarUrls.add(similar.getImg_url() + "_200x200.jpg");

                    TextView titleTv = (TextView) similarView.findViewById(R.id.detail_similar_title);
                    titleTv.setText(similar.getTitle());

                    if (similar.getIsvideo() == 1) {
                        similarView.findViewById(R.id.isvedio).setVisibility(View.VISIBLE);
                    }

                    TextView priceTv = (TextView) similarView.findViewById(R.id.detail_similar_price);
                    priceTv.setText("￥" + similar.getNowprice());

                    TextView quanTv = (TextView) similarView.findViewById(R.id.detail_similar_quan);
                    quanTv.setText("券￥" + (int) similar.getCoupon_price());

                    // The item captured for the click is this row's own final copy, so every row
                    // opens its own product.
                    similarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                            intent.putExtra("item", similar);
                            startActivity(intent);
                        }
                    });

                    container.addView(similarView);
                }
            }
        }, item.getTid(), item.getCid(), item.getSeo_keys(), item.getId(), item.getTitle(), 1, 20);
    }

    /**
     * Started from loadDetail's success, so description pictures are requested only after the
     * detail JSON has arrived. The config URL template has its "{0}" replaced by the item's tid.
     */
    private void loadDescPics() {
        String descUrl = BaseApplication.abramApi.tb_detail_pics_url
                .replace("{0}", item.getTid());

        ApiClient.getInstance().request4(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            public void onSuccess(String result) {
                Gson gson = new Gson();
                descBody desc = gson.fromJson(result, descBody.class);

                // Each step of desc.data.wdescContent.pages is checked, so a response without
                // pages adds nothing.
                if (CommonUtils.isNotEmpty(desc.data) && CommonUtils.isNotEmpty(desc.data.wdescContent)
                        && CommonUtils.isNotEmpty(desc.data.wdescContent.pages)) {
                    ArrayList<String> pageList = desc.data.wdescContent.pages;
                    descLayout = (LinearLayout) findViewById(R.id.detail_desc);

                    for (int i = 0; i < pageList.size(); i++) {
                        // A page that fails, for example on a non-numeric size or a missing group,
                        // is skipped and the remaining pages are still processed.
                        try {
                            String page = pageList.get(i);
                            String[] params = rearrangeUserId(page);

                            // Three parts mean the page carried a size, so the view can be laid
                            // out before the image loads; one part means a plain URL whose size is
                            // known only after download.
                            if (CommonUtils.isNotEmpty(params) && params.length == 3) {
                                addSizedPicView(params, descLayout);
                            } else if (CommonUtils.isNotEmpty(params) && params.length == 1) {
                                addPicView(params, descLayout);
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }
        }, descUrl);
    }

    /**
     * Adds a full-width image view at once, starts the download, and sizes the view when the
     * bitmap arrives, because the page gave no dimensions. Views for URLs ending in spaceball.gif
     * are never created.
     */
    private void addPicView(String[] params, LinearLayout parent) {
        String imgUrl = CommonUtils.fixUrl(params[0]);
        if (imgUrl != null) {
            if (!imgUrl.endsWith("spaceball.gif")) {
                final ImageView descPic = new ImageView(this);
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2);
                descPic.setLayoutParams(cp);
                descPic.setScaleType(ImageView.ScaleType.FIT_XY);

                // The parent is locked here and in addSizedPicView whenever a child is added or
                // its height changed.
                synchronized (parent) {
                    parent.addView(descPic);
                }

                Glide.with(this).load(imgUrl).asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                          GlideAnimation<? super Bitmap> glideAnimation) {
                                // Bitmaps smaller than 80 px in either direction are not shown,
                                // and their view keeps its original layout parameters.
                                int height = resource.getHeight();
                                int width = resource.getWidth();
                                if (height >= 80 && width >= 80) {
                                    int screenWidth = CommonUtils.getScreenWidth(DetailActivity.this);
                                    // The height keeps the aspect ratio at screen width, rounded
                                    // up. For example, a 1080 px screen and a 400x600 bitmap give
                                    // ceil(1080*600/400) = 1620.
                                    int imgHeight = (int) Math.ceil(1.0 * screenWidth * height / width);
                                    ViewGroup.LayoutParams lp = descPic.getLayoutParams();
                                    lp.width = screenWidth;
                                    lp.height = imgHeight;
                                    descPic.setLayoutParams(lp);
                                    descPic.setImageBitmap(resource);

                                    synchronized (parent) {
                                        ViewGroup.LayoutParams pLp = parent.getLayoutParams();
                                        // A negative height is a layout constant such as
                                        // MATCH_PARENT (-1) or WRAP_CONTENT (-2), so it is set to
                                        // 0 before the pixel height is added.
                                        pLp.height = pLp.height < 0 ? 0 : pLp.height;
                                        pLp.height += imgHeight;
                                        parent.setLayoutParams(pLp);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Uses the size from the page to place a correctly sized empty view at once and records it for
     * loadVisibleSizedImages to fill when scrolled into view. Images under 80 px in either
     * direction and spaceball.gif URLs are skipped.
     */
    private void addSizedPicView(String[] params, LinearLayout parent) {
        // A non-numeric size throws NumberFormatException, which loadDescPics catches for this
        // page only.
        int width = Integer.parseInt(params[1]);
        int height = Integer.parseInt(params[2]);
        if (width >= 80 && height >= 80) {
            String imgUrl = CommonUtils.fixUrl(params[0]);
            if (!imgUrl.endsWith("spaceball.gif")) {
                if (imgUrl != null) {
                    int screenWidth = CommonUtils.getScreenWidth(this);
                    // For example, a 1080 px screen and a 750x1500 image give ceil(1080*1500/750)
                    // = 2160 px.
                    int imgHeight = (int) Math.ceil(1.0 * screenWidth * height / width);
                    ImageView iv = new ImageView(this);
                    LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2);
                    cp.height = imgHeight;
                    cp.width = screenWidth;
                    iv.setLayoutParams(cp);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);

                    // All three lists are appended at the same index to keep them aligned.
                    picImageUrls.add(imgUrl);
                    picImages.add(iv);
                    picSizes.add(new ImageSize(width, height));

                    // The parent's height grows by each placeholder as it is added, so the
                    // description section already has its final height before any image loads, and
                    // the later section offsets read by the scroll callback account for it.
                    synchronized (parent) {
                        ViewGroup.LayoutParams pLp = parent.getLayoutParams();
                        pLp.height = pLp.height >= 0 ? pLp.height : 0;
                        pLp.height += imgHeight;
                        parent.setLayoutParams(pLp);
                        parent.addView(iv);
                    }
                }
            }
        }
    }

    /**
     * Matches one description page against the patterns in config and returns URL, width and
     * height from the first pattern, a URL alone from the fallback pattern, or null when neither
     * matches.
     */
    private String[] rearrangeUserId(String content) {
        String[] result = null;
        // The pattern comes from CommonUtils.decode applied to the config value, and the
        // group numbers come from config too, so a config that does not fit the page text makes
        // group() throw, which loadDescPics catches.
        String pattern = CommonUtils.decode(BaseApplication.abramApi.tb_detail_pics_pattern);
        Matcher matcher = Pattern.compile(pattern).matcher(content);

        if (matcher.find()) {
            result = new String[3];
            result[0] = matcher.group(BaseApplication.abramApi.tb_detail_pics_index);
            result[1] = matcher.group(BaseApplication.abramApi.tb_detail_pics_size_width);
            result[2] = matcher.group(BaseApplication.abramApi.tb_detail_pics_size_height);
        } else {
            pattern = CommonUtils.decode(BaseApplication.abramApi.tb_detail_pics_pattern_ex);
            matcher = Pattern.compile(pattern).matcher(content);
            if (matcher.find()) {
                result = new String[1];
                result[0] = matcher.group(BaseApplication.abramApi.tb_detail_pics_index_ex);
            }
        }

        return result;
    }

    /**
     * Called at the end of setupPager, after pagerAdapter exists. The success path starts the
     * description request and then fills gallery, reviews and seller from the same JSON.
     */
    private void loadDetail() {
        String detailUrl = BaseApplication.abramApi.tb_detail_url
                .replace("{0}", item.getTid());

        ApiClient.getInstance().request4(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            public void onSuccess(String result) {
                loadDescPics();

                Gson gson = new Gson();
                tbDetail detail = gson.fromJson(result, tbDetail.class);

                bindGallery(detail);
                bindRate(detail);
                bindSeller(detail);
            }
        }, detailUrl);
    }

    /**
     * The shop icon is loaded from the response when there is one. Otherwise the local enterprise
     * icon is used when tagIcon is set, and neither when both are empty.
     */
    private void bindSeller(tbDetail detail) {
        CircleImageView sellerIcon = (CircleImageView) findViewById(R.id.detail_seller_icon);
        TextView shopName = (TextView) findViewById(R.id.detail_shopName);
        ImageView creditIcon = (ImageView) findViewById(R.id.detail_creditLevelIcon);

        if (CommonUtils.isNotEmpty(detail.data) && CommonUtils.isNotEmpty(detail.data.seller)) {
            String shopIcon = detail.data.seller.shopIcon;
            if (CommonUtils.isNotEmpty(shopIcon)) {
                Glide.with(this).load(CommonUtils.fixUrl(shopIcon))
                        .transform(new CircleBorderTransformation(this, 3, 0x8BE4E4E4))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(sellerIcon);
            } else if (CommonUtils.isNotEmpty(detail.data.seller.tagIcon)) {
                Glide.with(this).load(R.mipmap.log_enterprise)
                        .transform(new CircleBorderTransformation(this, 3, 0x8BE4E4E4))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(sellerIcon);
            }

            shopName.setText(detail.data.seller.shopName);
            Glide.with(this).load(CommonUtils.fixUrl(detail.data.seller.creditLevelIcon)).into(creditIcon);

            ArrayList<tbDetail.Evaluate> evaluates = detail.data.seller.evaluates;
            if (CommonUtils.isNotEmpty(evaluates)) {
                try {
                    // View ids are looked up by name: index i uses "detail_evaluate_" followed by
                    // i+1 for the title, and i+1 written twice for the score. For example, i = 0
                    // gives detail_evaluate_1 and detail_evaluate_11.
                    for (int i = evaluates.size() - 1; i >= 0; i--) {
                        TextView titleTv = (TextView) findViewById(getResources().getIdentifier(
                                "detail_evaluate_" + (i + 1),
                                "id", getPackageName()));
                        TextView scoreTv = (TextView) findViewById(getResources().getIdentifier(
                                "detail_evaluate_" + (i + 1) + "" + (i + 1),
                                "id", getPackageName()));

                        titleTv.setText(evaluates.get(i).title + "：" + evaluates.get(i).score);
                        // Color.parseColor throws on a bad color string. The catch below then ends
                        // the loop, so rows with lower indexes that have not been reached keep
                        // their layout defaults.
                        scoreTv.setTextColor(Color.parseColor(evaluates.get(i).getTextCLR()));
                        scoreTv.setBackgroundColor(Color.parseColor(evaluates.get(i).getBgCLR()));
                        scoreTv.setText(evaluates.get(i).levelText);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Each of the three parts (total count, keyword chips, first review) is guarded on its own, so
     * a response can fill some parts and leave the others as they are.
     */
    private void bindRate(tbDetail detail) {
        TextView rateCount = (TextView) findViewById(R.id.evaluate_count);
        CircleImageView userLogo = (CircleImageView) findViewById(R.id.case_user_logo);
        TextView userName = (TextView) findViewById(R.id.case_user_name);
        TextView evaluate = (TextView) findViewById(R.id.detail_evaluate_fir);
        FlowLayout flowLayout = (FlowLayout) findViewById(R.id.detail_evaluate_flow);

        if (CommonUtils.isNotEmpty(detail.data) && CommonUtils.isNotEmpty(detail.data.rate)) {
            rateCount.setText("宝贝评价(" + detail.data.rate.totalCount + ")");
        }

        if (CommonUtils.isNotEmpty(detail.data) && CommonUtils.isNotEmpty(detail.data.rate)
                && CommonUtils.isNotEmpty(detail.data.rate.keywords)) {
            flowLayout.setVisibility(View.VISIBLE);
            addKeywords(flowLayout, detail.data.rate.keywords);
        }

        if (CommonUtils.isNotEmpty(detail.data) && CommonUtils.isNotEmpty(detail.data.rate)
                && CommonUtils.isNotEmpty(detail.data.rate.rateList)) {
            // Only the first entry of rateList is shown; the full list is in the evaluation web
            // view.
            Glide.with(this).load(CommonUtils.fixUrl(detail.data.rate.rateList.get(0).headPic))
                    .transform(new CircleBorderTransformation(this, 3, 0x8BE4E4E4))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(userLogo);
            userName.setText(detail.data.rate.rateList.get(0).userName);
            evaluate.setText(detail.data.rate.rateList.get(0).content);
        }
    }

    /**
     * One chip per keyword, labelled with the word and its count, for example "fast(12)".
     */
    private void addKeywords(FlowLayout layout, ArrayList<tbDetail.keyItem> keywords) {
        for (int i = 0; i < keywords.size(); i++) {
            TextView tv = (TextView) View.inflate(this, R.layout.detail_evaluate, null);
            tv.setText(keywords.get(i).word + "(" + keywords.get(i).count + ")");
            layout.addView(tv);
        }
    }

    /**
     * Builds one ImageView page per gallery URL and, without video, one dot each. The pages are
     * appended after any video page, and the adapter is then told that its data changed.
     */
    private void bindGallery(tbDetail detail) {
        if (CommonUtils.isNotEmpty(detail.data)
                && CommonUtils.isNotEmpty(detail.data.item)
                && CommonUtils.isNotEmpty(detail.data.item.images)) {
            picUrls = detail.data.item.images;
            ArrayList<View> images = new ArrayList<>();

            for (int i = 0; i < picUrls.size(); i++) {
                ImageView pagerPage = new ImageView(this);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(-1, -1);
                pagerPage.setLayoutParams(params);
                images.add(pagerPage);

                // With video, the picture/video switch stands in for the dots. Without it, the
                // first dot is drawn selected to match currentIndex 0.
                if (!isVideo) {
                    ImageView indicator = new ImageView(this);
                    LinearLayout.LayoutParams indicatorParams =
                            new LinearLayout.LayoutParams(-2, -2);
                    indicator.setLayoutParams(indicatorParams);
                    int padding = DensityUtils.dp2px(this, 3.0f);
                    indicator.setPadding(padding, 0, padding, 0);
                    if (i == 0) {
                        indicator.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator_selected));
                    } else {
                        indicator.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator));
                    }
                    indicators.add(indicator);
                    detail_ispics.addView(indicator);
                }
            }

            pagerViews.addAll(images);
            pagerAdapter.notifyDataSetChanged();

            // The offscreen limit is raised to the page count (at least 1), so every page stays
            // instantiated and ImagePagerAdapter loads each image once.
            viewPager.setOffscreenPageLimit(pagerViews.size() == 0 ? 1 : pagerViews.size());
            viewPager.setFocusable(true);
            viewPager.setFocusableInTouchMode(true);
            viewPager.requestFocus();
        }
    }

    /**
     * setupPager also starts loadDetail, so both the detail request and the similar-items request
     * go out here.
     */
    private void loadData() {
        setupPager();
        loadSimilar();
    }

    /**
     * Picks the first non-empty of the m4v, ogv and webmv URLs, in that order, and returns null
     * when all three are empty.
     */
    private String pickVideoUrl() {
        if (CommonUtils.isNotEmpty(item.getVideom4v())) {
            return item.getVideom4v();
        } else if (CommonUtils.isNotEmpty(item.getVideoogv())) {
            return item.getVideoogv();
        } else if (CommonUtils.isNotEmpty(item.getVideowebmv())) {
            return item.getVideowebmv();
        }
        return null;
    }

    /**
     * With video, the container is added to pagerViews before the adapter is built, making it page
     * 0. The adapter is then attached and the detail request started. Gallery pages are added
     * later, by bindGallery.
     */
    private void setupPager() {
        if (isVideo) {
            videoView.setOnCompletionListener(new VideoCompletionListener(videoPlaceholder));
            Uri uri = Uri.parse(pickVideoUrl());
            videoView.setVideoURI(uri);

            pagerViews.add(videoContainer);

            MyMediaController mediaController = new MyMediaController(this, videoContainer);
            videoView.setMediaController(mediaController);
            // Playback starts at once, without a tap.
            videoView.initPlay();
        }

        // This first limit counts only the video page; bindGallery sets it again once the images
        // are known.
        viewPager.setOffscreenPageLimit(pagerViews.size() == 0 ? 1 : pagerViews.size());
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();

        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        loadDetail();
    }

    /**
     * Runs on the worker thread, because CommonUtils.loadBitmap is called synchronously here with
     * the item's image URL plus "_300x300.jpg". Message 1 then puts the bitmap into the
     * placeholder on the handler side.
     */
    private void loadVideoThumb() {
        if (isVideo) {
            String thumbUrl = item.getImg_url() + "_300x300.jpg";
            videoThumb = CommonUtils.loadBitmap(thumbUrl);

            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Resumes and shows the video, then gives the video button the selected style and the white
     * text, and sets the picture button back to the unselected style with the label "图片".
     */
    private void showVideoTab() {
        if (CommonUtils.isNotEmpty(videoView)) {
            videoView.initPlay();
            videoView.startPlay();
        }

        // Both paddings are converted from dp so the two buttons keep the same size on every
        // density.
        int padding9 = DensityUtils.dp2px(this, 9.0f);
        int padding2 = DensityUtils.dp2px(this, 2.0f);

        TextView pic = (TextView) detail_isshipin.findViewById(R.id.detail_bt_pic);
        TextView shipin = (TextView) detail_isshipin.findViewById(R.id.detail_bt_shipin);

        pic.setBackgroundResource(R.drawable.bg_detail_lunbo_pic);
        pic.setTextColor(0xFF000000);
        pic.setText("图片");
        pic.setPadding(padding9, padding2, padding9, padding2);

        shipin.setBackgroundResource(R.drawable.bg_detail_up);
        shipin.setTextColor(0xFFFFFFFF);

        Drawable videoIcon = ContextCompat.getDrawable(this, R.mipmap.ic_detail_video_able_icon);
        videoIcon.setBounds(0, 0, videoIcon.getMinimumWidth(), videoIcon.getMinimumHeight());
        shipin.setCompoundDrawables(videoIcon, null, null, null);
        shipin.setPadding(padding9, padding2, padding9, padding2);
    }

    /**
     * Pauses the video and styles the picture button as selected. Its label is "position/count",
     * and because page 0 is the video, position 1 is the first image: with 5 images, position 2
     * reads "2/5".
     */
    private void showPicTab(int position) {
        if (CommonUtils.isNotEmpty(videoView)) {
            videoView.pausePlay();
        }

        int padding9 = DensityUtils.dp2px(this, 9.0f);
        int padding2 = DensityUtils.dp2px(this, 2.0f);

        TextView pic = (TextView) detail_isshipin.findViewById(R.id.detail_bt_pic);
        TextView shipin = (TextView) detail_isshipin.findViewById(R.id.detail_bt_shipin);

        pic.setBackgroundResource(R.drawable.bg_detail_up);
        String indicatorText = position + "/" + picUrls.size();
        pic.setTextColor(0xFFFFFFFF);
        pic.setText(indicatorText);
        pic.setPadding(padding9, padding2, padding9, padding2);

        shipin.setBackgroundResource(R.drawable.bg_detail_lunbo_pic);
        shipin.setTextColor(0xFF000000);

        Drawable videoIcon = ContextCompat.getDrawable(this, R.mipmap.ic_detail_video_enable_icon);
        videoIcon.setBounds(0, 0, videoIcon.getMinimumWidth(), videoIcon.getMinimumHeight());
        shipin.setCompoundDrawables(videoIcon, null, null, null);
        shipin.setPadding(padding9, padding2, padding9, padding2);
    }

    /**
     * Position 0 is always the video page here, because switchTab is only reached when isVideo is
     * true.
     */
    private void switchTab(int position) {
        if (position == 0) {
            showVideoTab();
        } else {
            showPicTab(position);
        }
    }

    /**
     * Clears the old dot and selects the new one. Positions match dot indexes only because there
     * is no video page on this path.
     */
    private void updateIndicator(int position) {
        indicators.get(currentIndex)
                .setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator));
        indicators.get(position)
                .setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator_selected));
        currentIndex = position;
    }

    private void bindListeners() {
        // Any touch on the scroll view switches tab highlighting to follow the scroll position.
        // Returning false lets the scroll view handle the touch normally.
        detail_ct_sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scrollSyncEnabled) {
                    scrollSyncEnabled = false;
                }
                return false;
            }
        });

        detail_ct_sv.setCallbacks(new CustomScrollView.ScrollCallbacks() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The white header fades in over the span of the header frame's width minus the
                // fading bar's height, capped at 1. For example, t = 150 with a span of 600 gives
                // alpha 0.25.
                int headWhileH = detail_head_main.getWidth() - detail_head_while.getHeight();
                float alpha = t / (headWhileH * 1.0f);
                alpha = alpha > 1.0f ? 1.0f : alpha;
                detail_head_while.setAlpha(alpha);

                // Section tops are relative to detail_third, so their sum with its top is the
                // section's offset in the scroll content; subtracting t gives its distance from
                // the top of the viewport.
                int thirdPosition = findViewById(R.id.detail_third).getTop();
                int bbPosition = findViewById(R.id.detail_ct_pj).getTop();
                int pjPosition = findViewById(R.id.detail_ct_xq).getTop();
                int xqPosition = findViewById(R.id.detail_ct_tj).getTop();
                int tjPosition = findViewById(R.id.detail_xiangsituijian).getTop();

                int headerHeight = detail_head_main.getHeight();
                int toolbarHeight = findViewById(R.id.detail_content).getHeight();

                // Tab clicks set scrollSyncEnabled to true before their smooth scroll, so the
                // positions passed through during that animation do not override the tab the user
                // clicked. Only a touch hands control back to the scroll position.
                if (!scrollSyncEnabled) {
                    if (t == 0) {
                        selectTab(detail_hd_mid_bb);
                    } else if (thirdPosition + bbPosition - t - headerHeight > 1
                            && thirdPosition + bbPosition - t - headerHeight < 400) {
                        selectTab(detail_hd_mid_pj);
                    } else if (thirdPosition + pjPosition - t - headerHeight > 1
                            && thirdPosition + pjPosition - t - headerHeight < 400) {
                        selectTab(detail_hd_mid_xq);
                    } else if (thirdPosition + xqPosition - t - headerHeight > 1
                            && thirdPosition + xqPosition - t - headerHeight < 400) {
                        selectTab(detail_hd_mid_tj);
                    } else if (thirdPosition + bbPosition - t > toolbarHeight) {
                        selectTab(detail_hd_mid_bb);
                    } else if (thirdPosition + pjPosition - t > toolbarHeight && bbPosition + thirdPosition - t < headerHeight) {
                        selectTab(detail_hd_mid_pj);
                    } else if (thirdPosition + xqPosition - t > toolbarHeight && thirdPosition + pjPosition - t < headerHeight) {
                        selectTab(detail_hd_mid_xq);
                    }
                }

                // The back-to-top button shows once the detail_ct_xq section's top has passed
                // above the viewport.
                if (thirdPosition + pjPosition - t < 0) {
                    if (bt_to_top.getVisibility() != View.VISIBLE) {
                        bt_to_top.setVisibility(View.VISIBLE);
                    }
                } else if (bt_to_top.getVisibility() != View.GONE) {
                    bt_to_top.setVisibility(View.GONE);
                }

                // The related-items request starts when the detail_ct_tj section's top comes
                // within 2.5 detail_content heights of the viewport top.
                if (thirdPosition + xqPosition - t < toolbarHeight * 2.5 && !relevantRequested) {
                    loadRelevant();
                }

                // Similar-item images are fetched while detail_xiangsituijian is near the top and
                // the detail_ct_xq section is still below the header.
                if (thirdPosition + tjPosition - t < toolbarHeight && thirdPosition + pjPosition - t - headerHeight > 0) {
                    loadVisibleImages(similarImages, similarUrls);
                }

                // Description images are fetched while the detail_ct_xq section has come up and
                // the detail_ct_tj section is still below the header.
                if (thirdPosition + pjPosition - t < toolbarHeight && thirdPosition + xqPosition - t - headerHeight > 0) {
                    loadVisibleSizedImages(picImages, picImageUrls, picSizes);
                }

                if (thirdPosition + xqPosition - t < toolbarHeight) {
                    loadVisibleImages(relevantImages, relevantUrls);
                }
            }

            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollEnd() {
            }
        });

        CostomHorizontalScrollView scrollView = (CostomHorizontalScrollView)
                findViewById(R.id.detail_horizontalScroll);
        // Similar rows scroll sideways, so horizontal movement can also bring their images into
        // view.
        scrollView.setCallbacks(new CostomHorizontalScrollView.HorizontalScrollCallbacks() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                loadVisibleImages(similarImages, similarUrls);
            }
        });

        // Same order as the header tabs; resetTabs walks this list to clear the backgrounds.
        tabs.add(getTabContent(detail_hd_mid_bb));
        tabs.add(getTabContent(detail_hd_mid_pj));
        tabs.add(getTabContent(detail_hd_mid_xq));
        tabs.add(getTabContent(detail_hd_mid_tj));

        detail_back_gray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        detail_back_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // Each header tab click closes the evaluation panel, switches highlighting to click mode,
        // highlights the tab and smooth-scrolls to its section.
        detail_hd_mid_bb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreEvaluate();
                if (!scrollSyncEnabled) {
                    scrollSyncEnabled = true;
                }
                selectTab(detail_hd_mid_bb);
                detail_ct_sv.smoothScrollTo(0, 0);
            }
        });

        detail_hd_mid_pj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreEvaluate();
                if (!scrollSyncEnabled) {
                    scrollSyncEnabled = true;
                }
                selectTab(detail_hd_mid_pj);
                // Scrolls so the section's top sits just under the header. For example,
                // detail_third at 800, detail_ct_pj at 400 and header 150 give 1050.
                int scrollTo = findViewById(R.id.detail_third).getTop()
                        + findViewById(R.id.detail_ct_pj).getTop()
                        - detail_head_main.getHeight();
                detail_ct_sv.smoothScrollTo(0, scrollTo);
            }
        });

        detail_hd_mid_xq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreEvaluate();
                if (!scrollSyncEnabled) {
                    scrollSyncEnabled = true;
                }
                selectTab(detail_hd_mid_xq);
                int scrollTo = findViewById(R.id.detail_third).getTop()
                        + findViewById(R.id.detail_ct_xq).getTop()
                        - detail_head_main.getHeight();
                detail_ct_sv.smoothScrollTo(0, scrollTo);
            }
        });

        detail_hd_mid_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreEvaluate();
                if (!scrollSyncEnabled) {
                    scrollSyncEnabled = true;
                }
                selectTab(detail_hd_mid_tj);
                int scrollTo = findViewById(R.id.detail_third).getTop()
                        + findViewById(R.id.detail_ct_tj).getTop()
                        - detail_head_main.getHeight();
                detail_ct_sv.smoothScrollTo(0, scrollTo);
            }
        });

        View videoTab = detail_isshipin.findViewById(R.id.detail_bt_shipin);
        View picTab = detail_isshipin.findViewById(R.id.detail_bt_pic);

        // Page 0 is the video; this switch is shown only when isVideo is true.
        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                showVideoTab();
            }
        });

        picTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until bindGallery has received gallery URLs; otherwise it jumps to
                // page 1, the first image after the video.
                if (CommonUtils.isNotEmpty(picUrls)) {
                    viewPager.setCurrentItem(1);
                    showPicTab(1);
                }
            }
        });

        // Tapping the review section slides in the full evaluation web view.
        findViewById(R.id.detail_ct_pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreEvaluate();
            }
        });

        bt_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detail_ct_sv.smoothScrollTo(0, 0);
            }
        });

        findViewById(R.id.detail_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailActivity.this, CollectReboundActivity.class);
                // The fade transition is applied in the callback that startActivityThen runs after
                // starting the activity.
                startActivityThen(intent, new SimpleCallback() {
                    @Override
                    public void onDone() {
                        overridePendingTransition(R.anim.animate_alpha_0_1, R.anim.animate_alpha_1_0);
                    }
                });
            }
        });

        findViewById(R.id.detail_more_similar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailActivity.this, SimilarActivity.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });

        // The coupon area and the button below run the same buy flow, loading config first when it
        // is missing, because onBuyClick reads BaseApplication.abramApi.
        findViewById(R.id.detail_conpon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                    loadInitData(new SimpleCallback() {
                        @Override
                        public void onDone() {
                            if (!isActivityGone()) {
                                onBuyClick();
                            }
                        }
                    });
                } else {
                    onBuyClick();
                }
            }
        });

        findViewById(R.id.detail_lingquan_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                    loadInitData(new SimpleCallback() {
                        @Override
                        public void onDone() {
                            if (!isActivityGone()) {
                                onBuyClick();
                            }
                        }
                    });
                } else {
                    onBuyClick();
                }
            }
        });

        findViewById(R.id.detail_addcart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the saved state on the main thread. pushInitDone ends up true only
                // when the new state differs from what the database held at load: a collected item
                // that is removed sets it true, and adding it back sets it false.
                if (collected) {
                    removeCollect();
                } else {
                    addCollect();
                }
                if (collectedRemote != collected) {
                    BaseApplication.pushInitDone = true;
                } else {
                    BaseApplication.pushInitDone = false;
                }
            }
        });

        findViewById(R.id.detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        findViewById(R.id.detail_hd_share_white).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * doShare reads config.share_url, so config is loaded first when missing.
     */
    private void share() {
        if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
            loadInitData(new SimpleCallback() {
                @Override
                public void onDone() {
                    if (!isActivityGone()) {
                        doShare();
                    }
                }
            });
        } else {
            doShare();
        }
    }

    private void doShare() {
        HongBao hongBao = new HongBao();
        hongBao.picurl = "https://img.alicdn.com/imgextra/i1/48827871/O1CN01280xuDN7TlH51yy_!!48827871.jpg";
        hongBao.title = item.getTitle();
        hongBao.desc = "购物前送红包，抢完即止，购物自动减";
        // The share URL is config.share_url with the item's tid appended.
        hongBao.shareUrl = BaseApplication.abramApi.share_url + item.getTid();

        CommonUtils.shareHongBao(this, hongBao, new ShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // WeChat favorites gets a "saved" toast; every other platform gets a "shared"
                // toast.
                if (SHARE_MEDIA.WEIXIN_FAVORITE.equals(share_media)) {
                    Toast.makeText(DetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private synchronized CollectDao getCollectDao() {
        if (collectDao == null) {
            collectDao = new CollectDao(new CollectDbHelper(this));
        }
        return collectDao;
    }

    /**
     * Writes to the database on the main thread. collectedRemote is left as it was, so the collect
     * click can still compare against the loaded state.
     */
    private void addCollect() {
        getCollectDao().saveItem(item);
        collected = true;
        showCollected();
    }

    private void removeCollect() {
        getCollectDao().deleteByTid(item.getTid());
        collected = false;
        showNotCollected();
    }

    private void showCollected() {
        TextView collectText = (TextView) findViewById(R.id.detail_collect);
        collectText.setText("已收藏");
        findViewById(R.id.detail_addcart).setBackgroundResource(R.drawable.bg_radius_detail_l_collect);
    }

    private void showNotCollected() {
        TextView collectText = (TextView) findViewById(R.id.detail_collect);
        collectText.setText("加入收藏");
        findViewById(R.id.detail_addcart).setBackgroundResource(R.drawable.bg_radius_detail_l);
    }

    /**
     * Runs on the worker thread. collectLoaded is set last, after collectedRemote, so
     * saveCollectRecord sees a finished result whenever it reads collectLoaded as true. Message 2
     * updates the button only when the item is found.
     */
    private void checkCollected() {
        collectedRemote = getCollectDao().isCollected(item.getTid());
        if (collectedRemote) {
            collected = true;
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessage(msg);
        }
        collectLoaded = true;
    }

    /**
     * In real-time mode the item opens only after coupon data has loaded at least once. Otherwise
     * it opens at once when there is a click URL and a set end time, or after coupon data has
     * loaded; failing both, it fetches the data, re-saves the collected copy and then opens. A
     * failed fetch never calls back, so nothing opens.
     */
    private void onBuyClick() {
        if (BaseApplication.abramApi.is_realtime_high) {
            if (highLoaded) {
                openItem(item);
            } else {
                loadCouponInfo(item.getTid(), "", new SimpleCallback() {
                    @Override
                    public void onDone() {
                        saveCollectRecord();
                        if (!isActivityGone()) {
                            openItem(item);
                        }
                    }
                });
            }
        } else {
            if (CommonUtils.isNotEmpty(item.getPc_click_url()) && item.getEnd_time() > 0) {
                openItem(item);
            } else if (highLoaded) {
                openItem(item);
            } else {
                loadCouponInfo(item.getTid(), "", new SimpleCallback() {
                    @Override
                    public void onDone() {
                        saveCollectRecord();
                        if (!isActivityGone()) {
                            openItem(item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens AlibcCartActivity with the extra "action" set to "cart".
     */
    public void openCart() {
        Intent intent = new Intent(this, AlibcCartActivity.class);
        intent.putExtra("action", "cart");
        startActivity(intent);
    }

    /**
     * Slides the evaluation panel out with right_out and makes it GONE when the
     * animation ends. It does nothing when the panel is not showing.
     */
    public void hideMoreEvaluate() {
        if (evaluateShown) {
            evaluateShown = false;
            final LinearLayout moreEvaluate = (LinearLayout) findViewById(R.id.detail_more_evaluate);
            Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.right_out);
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    moreEvaluate.clearAnimation();
                    moreEvaluate.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            moreEvaluate.startAnimation(outAnim);
        }
    }

    /** For the evaluation page's client: whether the panel is on screen. */
    public boolean isMoreEvaluateShown() {
        return evaluateShown;
    }

    /**
     * For the evaluation page's client, when the page asks for a Taobao login: shows the login
     * when not logged in; success keeps the session and calls onStart (the page reloads), failure
     * calls onEnd (the panel closes). When already logged in, nothing is called.
     */
    public void ensureLogin(final LoginListener listener) {
        if (isActivityGone()) {
            return;
        }
        final AlibcLogin login = AlibcLogin.getInstance();
        if (!login.isLogin()) {
            login.showLogin(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int code, String userId, String nick) {
                    if (!isActivityGone()) {
                        if (CommonUtils.isEmpty(BaseApplication.aliSession)) {
                            BaseApplication.aliSession = login.getSession();
                        }
                        Toast.makeText(DetailActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        listener.onStart();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (!isActivityGone()) {
                        Toast.makeText(DetailActivity.this, "请登录后查看~", Toast.LENGTH_LONG).show();
                        listener.onEnd();
                    }
                }
            });
        }
    }

    /**
     * Back first closes the evaluation panel; only a second press pauses the video and finishes
     * the activity.
     */
    private void handleBack() {
        if (evaluateShown) {
            hideMoreEvaluate();
        } else {
            if (CommonUtils.isNotEmpty(videoView)) {
                videoView.pausePlay();
            }
            if (!isActivityGone()) {
                finish();
            }
        }
    }

    /**
     * Builds the evaluation web view once, loading config.evaluate_url with "{0}" replaced by the
     * tid, and slides the panel in. Later calls reuse the view and reload only when the client
     * reports that the page is not ready.
     */
    private void showMoreEvaluate() {
        evaluateShown = true;
        if (webView == null) {
            webView = new ProgressWebView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            webView.setLayoutParams(params);
            webView.setIni(this);

            LinearLayout container = (LinearLayout) findViewById(R.id.detail_more_evaluate);
            container.addView(webView);

            String evaluateUrl = CommonUtils.fixUrl(BaseApplication.abramApi.evaluate_url
                    .replace("{0}", item.getTid()));

            webClient = new ActivityWebViewClient(this);
            webView.setWebViewClient(webClient);
            webView.setWebChromeClient(new ProgressChromeClient());
            webView.loadUrl(evaluateUrl);
        }

        if (webClient == null || webClient.pageReady || webView == null) {
            // already loaded
        } else {
            webView.reload();
        }

        final LinearLayout moreEvaluate = (LinearLayout) findViewById(R.id.detail_more_evaluate);
        Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.right_in);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moreEvaluate.clearAnimation();
                if (animation != null) {
                    animation.cancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The panel is made visible before the animation starts, so the slide-in is drawn.
        moreEvaluate.setVisibility(View.VISIBLE);
        moreEvaluate.startAnimation(inAnim);
    }

    /**
     * Walks backwards so that removing entry i does not shift the entries still to be checked.
     * Each view whose local visible rect is non-empty is loaded and dropped from both lists, so it
     * is fetched only once.
     */
    private void loadVisibleImages(ArrayList<ImageView> images, ArrayList<String> urls) {
        for (int i = images.size() - 1; i >= 0; i--) {
            ImageView iv = images.get(i);
            Rect rect = new Rect();
            boolean local = iv.getLocalVisibleRect(rect);
            if (local) {
                Glide.with(DetailActivity.this)
                        .load(urls.get(i))
                        .dontAnimate().into(iv);
                images.remove(i);
                urls.remove(i);
            }
        }
    }

    private void loadVisibleSizedImages(ArrayList<ImageView> images, ArrayList<String> urls,
                                        ArrayList<ImageSize> sizes) {
        for (int i = images.size() - 1; i >= 0; i--) {
            ImageView iv = images.get(i);
            Rect rect = new Rect();
            boolean local = iv.getLocalVisibleRect(rect);
            if (local) {
                // Images recorded as taller than 6000 px are requested with half their recorded
                // size. For example, 750x8000 is passed as 375x4000.
                if (sizes.get(i).height > 6000) {
                    Glide.with(DetailActivity.this)
                            .load(urls.get(i))
                            .override(sizes.get(i).width / 2, sizes.get(i).height / 2)
                            .into(iv);
                } else {
                    Glide.with(DetailActivity.this)
                            .load(urls.get(i))
                            .dontAnimate().into(iv);
                }
                // All three lists lose the same index, keeping them aligned for the next scroll.
                images.remove(i);
                urls.remove(i);
                sizes.remove(i);
            }
        }
    }

    /**
     * selectedTab must already be set; selectTab assigns it before calling here.
     */
    private void resetTabs(ArrayList<LinearLayout> layouts) {
        for (int i = 0; i < layouts.size(); i++) {
            if (!selectedTab.equals(layouts.get(i))) {
                layouts.get(i).setBackgroundResource(0);
            }
        }
    }

    /**
     * The highlight is applied after the reset, so exactly one tab carries the selected
     * background.
     */
    private void selectTab(RelativeLayout tab) {
        LinearLayout textLayout = (LinearLayout) tab.getChildAt(1);
        selectedTab = (LinearLayout) textLayout.getChildAt(0);
        resetTabs(tabs);
        selectedTab.setBackgroundResource(R.drawable.bg_radius_detail_title_select);
    }

    private LinearLayout getTabContent(RelativeLayout tab) {
        LinearLayout layout = (LinearLayout) tab.getChildAt(1);
        return (LinearLayout) layout.getChildAt(0);
    }

    /**
     * Closes the DAO opened by any of the collection paths and removes the description views
     * before the base class cleanup runs.
     */
    @Override
    protected void onDestroy() {
        if (collectDao != null) {
            collectDao.close();
        }
        Glide.get(this).clearMemory();
        if (descLayout != null) {
            descLayout.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    /**
     * Shows the thumbnail placeholder again when playback finishes, so the last video frame is
     * covered.
     */
    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        private ImageView placeholder;

        public VideoCompletionListener(ImageView placeholder) {
            this.placeholder = placeholder;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (CommonUtils.isNotEmpty(placeholder)) {
                placeholder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The pages are the views in pagerViews themselves, so isViewFromObject compares by identity
     * and destroyItem removes the same view.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pagerViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pagerViews.get(position));
        }

        /**
         * Only ImageView pages get an image request; the video container is added as it is. With
         * video, page p shows picUrls[p-1]: with 5 images there are 6 pages and page 3 shows
         * picUrls[2]. Without video, page p shows picUrls[p].
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (ImageView.class.isInstance(pagerViews.get(position))) {
                if (picUrls.size() < pagerViews.size() && position > 0) {
                    String originUrl = CommonUtils.fixUrl(picUrls.get(position - 1));
                    Glide.with(DetailActivity.this)
                            .load(originUrl)
                            .into((ImageView) pagerViews.get(position));
                } else {
                    // Without video, the first image's result callback also hides detail_loading.
                    if (position == 0) {
                        String originUrl = CommonUtils.fixUrl(picUrls.get(position));
                        Glide.with(DetailActivity.this)
                                .load(originUrl)
                                .into(new GlideDrawableImageViewTarget((ImageView) pagerViews.get(position)) {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource,
                                                  GlideAnimation<? super GlideDrawable> animation) {
                                        super.onResourceReady(resource, animation);
                                        if (detail_loading.getVisibility() == View.VISIBLE) {
                                            detail_loading.setVisibility(View.GONE);
                                        }
                                    }
                                });
                    } else {
                        String originUrl = CommonUtils.fixUrl(picUrls.get(position));
                        Glide.with(DetailActivity.this)
                                .load(originUrl)
                                .into((ImageView) pagerViews.get(position));
                    }
                }
            }
            container.addView(pagerViews.get(position));
            return pagerViews.get(position);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        boolean scrolling = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    scrolling = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    scrolling = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * With video, a page change restyles the picture/video switch; without it, the page change
         * moves the selected dot.
         */
        @Override
        public void onPageSelected(int position) {
            if (isVideo) {
                switchTab(position);
            } else {
                updateIndicator(position);
            }
        }
    }

    /**
     * Width and height from a description page, kept so loadVisibleSizedImages can request very
     * tall images at half size.
     */
    public class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
