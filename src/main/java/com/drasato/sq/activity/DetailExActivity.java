/*
 * Shows one shopping item's detail screen. It first fills price, coupon, sales and media from the
 * parcelled item, then refines those values from coupon and commission responses, builds a
 * swipeable image or video pager, and fills description images, similar items and related items
 * lazily as the user scrolls. A web view loads the item's mobile page, and its DetailWebClient
 * refetches the sub-requests that page makes and feeds the parsed results into the same fill
 * methods the direct API path uses. Price state lives in the shared item object, which the
 * response handlers change, while flags such as priceLoaded, highLoaded and the images-added flags
 * stop repeat work. Worker threads post back through the weak handler before touching views, and
 * collect state is kept in a local database and mirrored in the bottom bar.
 */
package com.drasato.sq.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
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
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.google.gson.reflect.TypeToken;
import com.drasato.sq.R;
import com.drasato.sq.adapter.ItemAdapter;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.Detailrates;
import com.drasato.sq.bean.High;
import com.drasato.sq.bean.HongBao;
import com.drasato.sq.bean.Item;
import com.drasato.sq.bean.ResultData;
import com.drasato.sq.bean.Samiler;
import com.drasato.sq.bean.descBody;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.bean.tbDetail;
import com.drasato.sq.bean.tbDetailOne;
import com.drasato.sq.callback.DataCallback;
import com.drasato.sq.callback.LoginListener;
import com.drasato.sq.callback.ShareListener;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.db.collect.CollectDao;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.drasato.sq.layout.FlowLayout;
import com.drasato.sq.sys.CircleBorderTransformation;
import com.drasato.sq.sys.CircleImageView;
import com.drasato.sq.sys.MyMediaController;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.AssetReader;
import com.drasato.sq.utils.CacheUtils;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.utils.DensityUtils;
import com.drasato.sq.utils.NetworkUtils;
import com.drasato.sq.utils.PrefsHelper;
import com.drasato.sq.utils.ToastUtil;
import com.drasato.sq.view.BreatheView;
import com.drasato.sq.view.CostomHorizontalScrollView;
import com.drasato.sq.view.CustomGridView;
import com.drasato.sq.view.CustomScrollView;
import com.drasato.sq.view.MyVideoView;
import com.drasato.sq.view.SlideShowView;
import com.drasato.sq.view.TextViewEx;
import com.drasato.sq.view.ToggleButton;
import com.drasato.sq.webview.ActivityWebViewClient;
import com.drasato.sq.webview.ItemWebView;
import com.drasato.sq.webview.ProgressChromeClient;
import com.drasato.sq.webview.ProgressWebView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youth.banner.WeakHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;

/**
 * Methods such as shareManager, loadInitData, isActivityGone, openItem, loginForResult, saveUser,
 * getFanliRate and getFanliCostRate are not declared here, so they are inherited through
 * BaseActivity and shared with the other screens built on it.
 */
public class DetailExActivity extends BaseActivity implements ActivityWebViewClient.EvaluateHost {

    /**
     * The item on screen, taken from the launching intent. The response handlers overwrite its
     * prices, coupon, times and urls, so later readers such as share, open and collect see the
     * refreshed values. onDestroy sets it to null.
     */
    private itemBody item;
    /**
     * Raw commission rate string from the latest commission response. It is kept so that
     * updateAppsRank can recompute the cash-back text after the user's data changes.
     */
    private String maxCommissionRate;
    @Bind(R.id.detail_back_white)
    LinearLayout detail_back_white;
    @Bind(R.id.detail_back_gray)
    LinearLayout detail_back_gray;
    @Bind(R.id.detail_hd_mid_bb)
    RelativeLayout detail_hd_mid_bb;
    @Bind(R.id.detail_hd_mid_pj)
    RelativeLayout detail_hd_mid_pj;
    @Bind(R.id.detail_hd_mid_xq)
    RelativeLayout detail_hd_mid_xq;
    @Bind(R.id.detail_hd_mid_tj)
    RelativeLayout detail_hd_mid_tj;
    /**
     * Inner layout of the header tab that is currently highlighted. clearTitleSelection compares
     * each tab against it, so selectTitle must assign it before clearing the others.
     */
    private LinearLayout selectedTitle;
    private TextView nowPriceView;
    private TextViewEx yPriceView;
    private TextView quanIconView;
    @Bind(R.id.detail_loading)
    LinearLayout detail_loading;
    private MyVideoView videoView;
    private Bitmap videoCover;
    /**
     * Handler shared by the worker threads. Message 1 puts the downloaded video cover into the
     * placeholder, and message 2 switches the bottom bar to the collected look. Runnables posted
     * from the web client also run here. Nothing is applied once the activity is gone.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isActivityGone()) {
                if (msg.what == 1) {
                    if (CommonUtils.isNotEmpty(videoPlaceholder)) {
                        videoPlaceholder.setImageBitmap(videoCover);
                    }
                } else if (msg.what == 2) {
                    showCollected();
                }
            }
            return false;
        }
    });
    private ViewPager viewPager;
    @Bind(R.id.detail_head_main)
    FrameLayout detail_head_main;
    @Bind(R.id.detail_head_while)
    LinearLayout detail_head_while;
    @Bind(R.id.detail_bijia)
    FrameLayout detail_bijia;
    @Bind(R.id.detail_bijia_warning)
    BreatheView detail_bijia_warning;
    private FrameLayout videoFrame;
    private ImagePagerAdapter pagerAdapter;
    private ImageView videoPlaceholder;
    /**
     * Inner layouts of the four header tabs, added in a fixed order in bindListeners. selectTitle
     * clears the background of every entry except the chosen one.
     */
    private ArrayList<LinearLayout> titleLayouts = new ArrayList<>();
    @Bind(R.id.detail_ct_sv)
    CustomScrollView detail_ct_sv;
    /**
     * Stays true until the user touches the scroll view, and is set back to true whenever a header
     * tab is tapped. While it is true, onScrollChanged does not change the highlighted tab, so a
     * programmatic smooth scroll keeps the tab that was tapped.
     */
    private boolean isFirstScroll = true;
    /**
     * Set as soon as loadRelevantItems starts, so the scroll callback requests related items only
     * once per screen.
     */
    private boolean relevantLoaded = false;
    @Bind(R.id.detail_cha_max)
    TextView detail_cha_max;
    @Bind(R.id.detail_up_ct)
    LinearLayout detail_up_ct;
    /**
     * Action tags placed in the CommonBean handed to the login flow and read back in
     * onActivityResult. nextAction resumes handleFanLi. nextAction paired with notStartAction as
     * the title resumes without opening the item. shareAction resumes createShare.
     */
    private String nextAction = "isNext";
    private String notStartAction = "notStartNative";
    private String shareAction = "isFromClickShare";
    @Bind(R.id.detail_slide_view)
    SlideShowView detail_slide_view;
    /**
     * Pager pages in order. The video frame comes first when isVideo is true, followed by one
     * ImageView per entry of imageUrls. ImagePagerAdapter depends on this offset when it maps a
     * page position to a url.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Gallery urls, with the main image first and then the detail images. The list is filled by
     * addImages or addImagesOne and is also passed to the share screen.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private boolean isVideo = false;
    @Bind(R.id.detail_isshipin)
    LinearLayout detail_isshipin;
    @Bind(R.id.detail_ispics)
    LinearLayout detail_ispics;
    /**
     * One dot view per image, created only when there is no video page. currentIndicator holds the
     * index of the selected dot.
     */
    private ArrayList<ImageView> indicators = new ArrayList<>();
    int currentIndicator = 0;
    @Bind(R.id.detail_linquan)
    TextView detail_linquan;
    @Bind(R.id.detail_lingquan_bt_linquan)
    TextView detail_lingquan_bt_linquan;
    @Bind(R.id.bt_to_top)
    View bt_to_top;
    @Bind(R.id.detail_share_txt)
    TextView detail_share_txt;
    @Bind(R.id.detail_togglebutton)
    ToggleButton detail_togglebutton;
    public CustomDialog dingtuiDialog;
    public CustomDialog dingtuiCloseDialog;
    private LinearLayout descLayout;
    private LinearLayout samilerLayout;
    /**
     * Lazy-load queues made of parallel lists: views, urls and, for description images, declared
     * sizes, all at matching indexes. The loadVisible methods remove entries as they load them, so
     * the lists must always change together.
     */
    private ArrayList<ImageView> descImages = new ArrayList<>();
    private ArrayList<String> descImageUrls = new ArrayList<>();
    private ArrayList<ImageSize> descImageSizes = new ArrayList<>();
    private ArrayList<ImageView> similarImages = new ArrayList<>();
    private ArrayList<String> similarImageUrls = new ArrayList<>();
    private ArrayList<ImageView> relevantImages = new ArrayList<>();
    private ArrayList<String> relevantImageUrls = new ArrayList<>();
    /**
     * Set when requestCouponInfo finishes. After that, loadPriceThen opens the item without
     * sending another request.
     */
    private boolean priceLoaded = false;
    /**
     * Set by requestHighInfo and requestMaxCoupon. When it is true, loadHighInfo opens the item
     * without fetching again.
     */
    private boolean highLoaded = false;
    /**
     * Each flag records that its gallery builder, addImagesOne or addImages, has run; the gallery
     * is built once, by whichever runs first.
     */
    private boolean oneImagesAdded = false;
    private boolean detailImagesAdded = false;
    /**
     * Cash-back amount formatted with two decimals. It stays unset until a commission response
     * arrives, and createShare requests commission data again while it is empty.
     */
    private String cashBackText;
    /**
     * Counts share taps from users who have already answered the cash-back prompt but lack
     * commission data. The first tap shows a tip, and later taps start login.
     */
    private int fanLiClickCount = 0;
    /**
     * collected is the state the button shows. serverCollected is what the collect store held when
     * it was checked. collectChecked records that the check has run, so syncCollect does not
     * repeat the lookup.
     */
    private volatile boolean collected = false;
    private volatile boolean serverCollected = false;
    private volatile boolean collectChecked = false;
    /**
     * True while the evaluate panel is slid in. Both back presses and header tab taps close the
     * panel before doing anything else.
     */
    public boolean moreEvaluateShown = false;
    private ActivityWebViewClient evaluateClient;
    private CollectDao collectManager;
    private CustomDialog openFanLiDialog;
    private CustomDialog shareFanLiDialog;
    /**
     * Url of the item page loaded in itemWebView. fetchSync sends it as the Referer when it
     * refetches that page's sub-requests.
     */
    private String referer = "";
    private ItemWebView itemWebView;
    private ProgressWebView evaluateWebView;
    /**
     * When false, the next onRestart skips the app rank check once and then resets this to true.
     * The buy flow and onActivityResult clear it.
     */
    private boolean resumeCheck = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detailexx;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parcelled item is required. Without it the screen shows a toast and closes
        // immediately.
        item = (itemBody) getIntent().getParcelableExtra("item");

        if (CommonUtils.isEmpty(item)) {
            Toast.makeText(getApplication(), "手速太快,慢点试试吧~", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // These price and label views are looked up by hand. The price handlers read and
            // rewrite them many times.
            nowPriceView = (TextView) findViewById(R.id.detail_now_price);
            yPriceView = (TextViewEx) findViewById(R.id.detail_quan_yprice);
            quanIconView = (TextView) findViewById(R.id.detail_quan_icon_bg);

            // The rest of setup is posted to the handler, so it runs after onCreate returns and is
            // skipped if the activity has finished in the meantime.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityGone()) {
                        setupFromItem();
                    }
                }
            });
        }
    }

    /**
     * Fills the top section from the parcelled item: prices, title, monthly sales, coupon amount,
     * coupon period and media mode. It then starts the background cover, collect and cache work,
     * the detail requests and the listener binding. It is the single continuation of onCreate.
     */
    private void setupFromItem() {
        // A positive getQuanMLink shows the deposit row, whose text gives the deposit and a
        // deduction equal to the deposit plus getHzQuanOver. The displayed price becomes now price
        // minus getHzQuanOver. Building the BigDecimal values from Float.toString keeps the
        // decimal digits, so 99.9 minus 20.0 shows 79.9 without a float rounding tail.
        if (item.getQuanMLink() > 0) {
            LinearLayout dingjin = (LinearLayout) findViewById(R.id.detail_dingjin);
            dingjin.setVisibility(View.VISIBLE);
            String add = "定金￥" + item.getQuanMLink() + " 抵￥" + (item.getHzQuanOver() + item.getQuanMLink());
            ((TextView) findViewById(R.id.detail_dingjin_text)).setText(add);
            quanIconView.setText("到手价");
            BigDecimal bg1 = new BigDecimal(Float.toString(item.getNowprice()));
            BigDecimal bg2 = new BigDecimal(Float.toString(item.getHzQuanOver()));
            float price = bg1.subtract(bg2).floatValue();
            nowPriceView.setText(price + "");
        } else {
            nowPriceView.setText(item.getNowprice() + "");
        }

        yPriceView.setText(item.getYprice() + "");
        TextView title = (TextView) findViewById(R.id.detail_item_title);
        title.setText(item.getTitle());
        TextView volumeView = (TextView) findViewById(R.id.volume);
        int volume = item.getVolume();
        String month = "";
        // Counts below 10000 are shown as they are. From 10000 upward they are shown in units of
        // ten thousand with one decimal, rounded half up, so 12345 becomes 1.2W and 15678 becomes
        // 1.6W.
        if (volume < 10000) {
            month = "月销" + volume + "件";
        } else {
            DecimalFormat df = new DecimalFormat("#.0");
            df.setRoundingMode(RoundingMode.HALF_UP);
            month = "月销" + df.format(volume / 10000d) + "W件";
        }
        volumeView.setText(month);
        TextView coupon = (TextView) findViewById(R.id.detail_coupon_price);
        // The coupon amount is truncated to an int for display, so 5.9 shows as 5.
        coupon.setText("" + (int) item.getCoupon_price());

        //设置商品优惠等信息
        TextView due = (TextView) findViewById(R.id.detail_due);
        String couponStartTime = item.getStart_time() + "";
        // Start and end are epoch seconds passed to CommonUtils.formatDate as strings. Subtracting
        // a day (86400 s) from the end mirrors the extra day the coupon handlers add when they
        // store a parsed end date.
        long l_couponEndTime = (item.getEnd_time() + 2) - 86400;
        String couponEndTime = l_couponEndTime + "";
        couponStartTime = CommonUtils.formatDate(couponStartTime, "yyyy.MM.dd");
        couponEndTime = CommonUtils.formatDate(couponEndTime, "yyyy.MM.dd");
        String couponPeriod = "使用期限：" + couponStartTime + " - " + couponEndTime;
        due.setText(couponPeriod);

        // 初始化播放器
        if (CommonUtils.isNotEmpty(getVideoUrl()) && item.getIsvideo() == 1) {
            isVideo = true;
        }

        // In video mode the inflated video frame becomes pager page 0, and the video/picture
        // switch replaces the dot row. Picture mode shows the dots instead.
        if (isVideo) {
            LayoutInflater inflater = LayoutInflater.from(this);
            videoFrame = (FrameLayout) inflater.inflate(R.layout.frame_videoview, null);
            videoView = (MyVideoView) videoFrame.findViewById(R.id.video_view_id);
            videoPlaceholder = (ImageView) videoFrame.findViewById(R.id.video_view_placeholder);
            detail_isshipin.setVisibility(View.VISIBLE);
            detail_ispics.setVisibility(View.GONE);
        } else {
            detail_isshipin.setVisibility(View.GONE);
            detail_ispics.setVisibility(View.VISIBLE);
        }

        // The pager sits inside the slide view. It is looked up here and configured in
        // setupViewPager.
        viewPager = (ViewPager) detail_slide_view.findViewById(R.id.viewPager);
        //加载封面图
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityGone()) {
                    loadCover();
                    checkCollected();
                    trimCache();
                }
            }
        }).start();

        // Loading the detail needs BaseApplication.abramApi, which supplies urls, patterns and
        // flags. If the config is not loaded yet, loadInitData fetches it first and loading
        // continues in its callback.
        if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
            loadInitData(new SimpleCallback() {
                @Override
                public void onDone() {
                    if (!isActivityGone()) {
                        loadAll();
                        loadDetail();
                    }
                }
            });
        } else {
            loadAll();
            loadDetail();
        }
        // Listeners are bound immediately, even while the config may still be loading. Each click
        // handler checks appConfig again itself.
        bindListeners();
    }

    /**
     * Measures the app cache folder in whole megabytes (bytes / 1024 / 1024 with integer
     * division). Above 88 it calls CacheUtils.clearCache with 720. Any error is ignored.
     */
    private void trimCache() {
        try {
            long size = CacheUtils.getFolderSize(new File(getCacheDir().getPath())) / 1024 / 1024;
            if (size > 88) {
                CacheUtils.clearCache(getApplicationContext(), 720);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Entry point for the coupon and buy buttons. A user with both a pid and a mobile number gets
     * commission pricing and then the item opens. Otherwise, unless the user has already chosen, a
     * dialog asks whether to enable cash-back (which starts login) or decline (which continues
     * through the no-pid path). The choice is saved in the "share" prefs as isClickOpenFanLi or
     * isCutFanLi.
     */
    private void handleFanLi(boolean openAfter) {
        // Leaving for login or the item page should not trigger the rank check on the way back.
        resumeCheck = false;
        if (shareManager == null) {
            shareManager = PrefsHelper.getInstance("share", this);
        }

        boolean isCutFanLi = shareManager.getBoolean("isCutFanLi", false);
        boolean isClickOpenFanLi = shareManager.getBoolean("isClickOpenFanLi", false);

        if (CommonUtils.isNotEmpty(BaseApplication.currentUser)
                && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid())
                && CommonUtils.isNotEmpty(BaseApplication.currentUser.getMobile())) {
            loadPriceThen(openAfter);
        } else if (!isClickOpenFanLi && !isCutFanLi) {
            // The dialog is built once and reused. setCancelable(false) forces the user to press
            // one of the two buttons.
            if (openFanLiDialog == null) {
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
                builder.setTitle("开启返利-分享赚功能");
                builder.setMessage("是否开启返利、分享赚功能?");
                builder.setPositiveButton("开启返利", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareManager.putBoolean("isClickOpenFanLi", true);
                        // nextAction with an empty title tells onActivityResult to call
                        // handleFanLi(true) after a successful login, which then opens the item.
                        final CommonBean assess = new CommonBean(nextAction, "", "");
                        loginForResult(IntentKeys.REQUEST_CODE, assess);
                    }
                });

                builder.setNegativeButton("放弃返利", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareManager.putBoolean("isCutFanLi", true);
                        dialog.dismiss();
                        // Declining still lets the purchase go ahead through loadHighInfo, without
                        // commission.
                        loadHighInfo();
                    }
                });

                openFanLiDialog = builder.create();
            }

            openFanLiDialog.setCancelable(false);
            openFanLiDialog.show();
        } else {
            loadHighInfo();
        }
    }

    /**
     * Chooses the price source. The commission endpoint needs the user's pid, so only users with
     * both a pid and a mobile number use it.
     */
    private void loadDetail() {
        if (CommonUtils.isNotEmpty(BaseApplication.currentUser)
                && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid())
                && CommonUtils.isNotEmpty(BaseApplication.currentUser.getMobile())) {
            loadDetailWithPid();
        } else {
            loadDetailWithoutPid();
        }
    }

    /**
     * The commission path hides the max-coupon and upgrade badges, requests pid-based coupon data,
     * and then re-saves the item if it is collected.
     */
    private void loadDetailWithPid() {
        if (detail_cha_max.getVisibility() != View.GONE) {
            detail_cha_max.setVisibility(View.GONE);
        }
        if (detail_up_ct.getVisibility() != View.GONE) {
            detail_up_ct.setVisibility(View.GONE);
        }
        requestCouponInfo(item.getTid(), "", BaseApplication.currentUser.getTb_qd_pid(), new SimpleCallback() {
            @Override
            public void onDone() {
                syncCollect();
            }
        });
    }

    /**
     * The no-pid path shows the max-coupon badge, and shows the upgrade badge unless the user
     * declined cash-back. High info is fetched when the config asks for real-time data, when the
     * coupon has expired, or when the item lacks an http click url or a positive end time.
     * Otherwise the parcelled values stay as they are.
     */
    private void loadDetailWithoutPid() {
        if (detail_cha_max.getVisibility() != View.VISIBLE) {
            detail_cha_max.setVisibility(View.VISIBLE);
        }
        if (shareManager == null) {
            shareManager = PrefsHelper.getInstance("share", this);
        }
        boolean isCutFanLi = shareManager.getBoolean("isCutFanLi", false);
        if (isCutFanLi) {
            if (detail_up_ct.getVisibility() != View.GONE) {
                detail_up_ct.setVisibility(View.GONE);
            }
        } else {
            if (detail_up_ct.getVisibility() != View.VISIBLE) {
                detail_up_ct.setVisibility(View.VISIBLE);
            }
        }

        // end_time is in epoch seconds, so it is compared with currentTimeMillis / 1000. An
        // end_time of 0 always counts as expired.
        boolean timeExpired = (System.currentTimeMillis() / 1000) >= item.getEnd_time();
        if (BaseApplication.abramApi.is_realtime_high || timeExpired) {
            requestHighInfo(item.getTid(), "", new SimpleCallback() {
                @Override
                public void onDone() {
                    syncCollect();
                }
            });
        } else if (!CommonUtils.isNotEmpty(item.getPc_click_url())
                || !item.getPc_click_url().startsWith("http") || item.getEnd_time() <= 0) {
            requestHighInfo(item.getTid(), "", new SimpleCallback() {
                @Override
                public void onDone() {
                    syncCollect();
                }
            });
        }
    }

    /**
     * Runs on a worker thread after a price refresh. If the collect state is already known, it
     * re-saves a collected item so the stored copy carries the new prices. Otherwise it does the
     * lookup itself, creating the DAO if needed. Database errors are dropped.
     */
    private void syncCollect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean activityGone = isActivityGone();
                try {
                    if (!activityGone) {
                        if (collectChecked) {
                            if (serverCollected) {
                                collectManager.saveItem(item);
                            }
                        } else {
                            serverCollected = getCollectManager().isCollected(item.getTid());
                            if (serverCollected) {
                                collectManager.saveItem(item);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Requests commission and coupon data for the item using the user's pid, reconciles the shown
     * prices with the response, computes the cash-back text, and then calls back. An error only
     * shows a toast and never calls the callback, so chained steps such as syncCollect, openItem
     * or share do not run.
     */
    private void requestCouponInfo(String tid, String itemId, String pid, final SimpleCallback callback) {
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable arg0) {
                if (!isActivityGone()) {
                    Toast.makeText(DetailExActivity.this, "网络出错了..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(Object arg0) {
                handleResult((String) arg0);
            }

            // The steps below must run in this order, because later steps read item fields that
            // earlier steps have just changed.
            private void handleResult(String arg0) {
                if (!isActivityGone()) {
                    Gson gson = new Gson();
                    High high = gson.fromJson(arg0, High.class);
                    final High.HighInfo highInfo = high.getDatas();
                    // An empty rate leaves the parsed value at 0, and the cash-back block further
                    // down is then skipped.
                    maxCommissionRate = highInfo.getMax_commission_rate();//最大佣金比率
                    float l_maxCommissionRate = 0;
                    if (CommonUtils.isNotEmpty(maxCommissionRate)) {
                        l_maxCommissionRate = Float.parseFloat(maxCommissionRate);
                    }
                    //最小佣金比率
                    String min_commission_rate = highInfo.getMin_commission_rate();
                    if (CommonUtils.isNotEmpty(min_commission_rate)) {
                        Float.parseFloat(min_commission_rate);
                    }

                    // The price-compare badge needs both the global openBijia switch and the
                    // item's isbijia flag. Tapping it opens a service web page for a result, and
                    // the badge starts its breathing animation.
                    if (CommonUtils.isNotEmpty(BaseApplication.abramApi) && BaseApplication.abramApi.openBijia) {
                        if (highInfo.getIsbijia()) {
                            detail_bijia.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(DetailExActivity.this, BaseWebActivity.class);
                                    intent.putExtra("url", "https://wap.app.example/jiaocheng/kefu");
                                    intent.putExtra("title", "省钱客服");
                                    startActivityForResult(intent, IntentKeys.REQUEST_CODE);
                                }
                            });
                            if (detail_bijia.getVisibility() != View.VISIBLE) {
                                detail_bijia.setVisibility(View.VISIBLE);
                            }
                            if (detail_bijia_warning != null) {
                                detail_bijia_warning.startBreathe();
                            }
                        }
                    }

                    // Only an http-prefixed item url replaces the stored one, so an empty or other
                    // value never overwrites it.
                    if (CommonUtils.isNotEmpty(highInfo.getItem_url()) && highInfo.getItem_url().startsWith("http")) {
                        item.setItem_url(highInfo.getItem_url());
                    }

                    if (CommonUtils.isNotEmpty(highInfo.getCoupon_info())) {
                        // Extracts the two amounts from text of the form 满X元减Y元 (spend X, take off
                        // Y). Lazy groups stop at the first 元 each time. Group 2 is the coupon
                        // value, so 满99元减20元 gives 20.
                        String regEx = "满([\\w\\W]*?)元减([\\w\\W]*?)元";
                        Pattern p = Pattern.compile(regEx);
                        Matcher m = p.matcher(highInfo.getCoupon_info());
                        if (m.find()) {
                            float coupon_price = Float.parseFloat(m.group(2));
                            // Only a value that differs from the current one updates the item and
                            // the shown amount. At the same time the coupon's click url is
                            // adopted, if it starts with http.
                            if (item.getCoupon_price() != coupon_price) {
                                if (CommonUtils.isNotEmpty(highInfo.getCoupon_click_url())
                                        && highInfo.getCoupon_click_url().startsWith("http")) {
                                    item.setPc_click_url(highInfo.getCoupon_click_url());
                                }
                                TextView couponPrice = (TextView) findViewById(R.id.detail_coupon_price);
                                item.setCoupon_price(coupon_price);
                                couponPrice.setText("" + (int) item.getCoupon_price());
                            }
                        }
                    } else {
                        // No coupon text means the item has no coupon. The validity row and coupon
                        // row are hidden, both buttons switch to plain buy, the coupon times are
                        // zeroed, and the original price becomes the shown price. With a deposit,
                        // getHzQuanOver is subtracted and the 到手价 label is used; without one, the
                        // 促销价 label is used.
                        yPriceView.setText(item.getYprice() + "");
                        findViewById(R.id.detail_due).setVisibility(View.GONE);
                        if (item.getQuanMLink() > 0) {
                            BigDecimal bg1 = new BigDecimal(Float.toString(item.getYprice()));
                            BigDecimal bg2 = new BigDecimal(Float.toString(item.getHzQuanOver()));
                            float price = bg1.subtract(bg2).floatValue();
                            nowPriceView.setText(price + "");
                            quanIconView.setText("到手价");

                            ((TextView) findViewById(R.id.detail_coupon_price)).setText(bg1.subtract(bg2).floatValue() + "元");

                            TextView cutPrice = (TextView) findViewById(R.id.detail_cuxiao);
                            cutPrice.setText("到手价:");
                            cutPrice.setVisibility(View.VISIBLE);
                        } else {
                            quanIconView.setText("促销价");
                            nowPriceView.setText(item.getYprice() + "");

                            ((TextView) findViewById(R.id.detail_coupon_price)).setText(item.getYprice() + "元");


                            findViewById(R.id.detail_cuxiao).setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.detail_yhq).setVisibility(View.GONE);
                        detail_linquan.setText("立即购买");
                        detail_lingquan_bt_linquan.setText("立即购买");
                        // With the times zeroed, later checks that require end_time > 0 treat the
                        // item as having no live coupon.
                        item.setEnd_time(0);
                        item.setStart_time(0);
                    }

                    // Both dates must be present. The click url is adopted before parsing, so it
                    // is kept even if a date fails to parse. The stored end is one day (86400 s)
                    // past the parsed end date, and a parse failure leaves the item's times
                    // unchanged.
                    if (CommonUtils.isNotEmpty(highInfo.getCoupon_end_time())
                            && CommonUtils.isNotEmpty(highInfo.getCoupon_start_time())) {
                        try {
                            if (CommonUtils.isNotEmpty(highInfo.getCoupon_click_url())
                                    && highInfo.getCoupon_click_url().startsWith("http")) {
                                item.setPc_click_url(highInfo.getCoupon_click_url());
                            }
                            long l_couponEndTime = CommonUtils.parseTime(highInfo.getCoupon_end_time()) + 86400;
                            long l_couponStartTime = CommonUtils.parseTime(highInfo.getCoupon_start_time());

                            long oldEndTime = item.getEnd_time();
                            long oldStartTime = item.getStart_time();
                            // The validity text and stored times change only when either parsed
                            // value differs from the item's current value. The text shows the
                            // response's date strings exactly as received.
                            if (oldEndTime != l_couponEndTime || oldStartTime != l_couponStartTime) {
                                String couponEndTime = highInfo.getCoupon_end_time();
                                String couponStartTime = highInfo.getCoupon_start_time();
                                String couponPeriod = "使用期限：" + couponStartTime + " - " + couponEndTime;
                                ((TextView) findViewById(R.id.detail_due)).setText(couponPeriod);
                                item.setEnd_time(l_couponEndTime);
                                item.setStart_time(l_couponStartTime);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // When both prices are positive and the original is larger, the now price is
                    // recomputed as original minus coupon, for example 129.0 − 30.0 = 99.0. With a
                    // deposit, the label also subtracts getHzQuanOver, but the item stores the
                    // price before that deduction.
                    if (item.getYprice() > item.getCoupon_price() && item.getYprice() > 0 && item.getCoupon_price() > 0) {
                        BigDecimal bg1 = new BigDecimal(Float.toString(item.getYprice()));
                        BigDecimal bg2 = new BigDecimal(Float.toString(item.getCoupon_price()));
                        float now_price = bg1.subtract(bg2).floatValue();
                        if (item.getNowprice() != now_price) {
                            if (item.getQuanMLink() > 0) {
                                BigDecimal nowNogo = new BigDecimal(Float.toString(now_price));
                                BigDecimal qamNogo = new BigDecimal(Float.toString(item.getHzQuanOver()));
                                float finalPrice = nowNogo.subtract(qamNogo).floatValue();
                                nowPriceView.setText(finalPrice + "");
                            } else {
                                nowPriceView.setText(now_price + "");
                            }
                            item.setNowprice(now_price);
                        }
                    }

                    // Cash back is the commission rate × now price × getFanliCostRate ×
                    // getFanliRate / 100, formatted to two decimals. For example, rate 20, price
                    // 99.0 and factors 0.5 and 1 give 20 × 99 × 0.5 × 1 / 100 = 9.90. It is only
                    // computed with a non-empty rate and a positive getFanliRate.
                    float maxMoney = getFanliRate();
                    float countMoney = getFanliCostRate();

                    if (CommonUtils.isNotEmpty(maxCommissionRate) && maxMoney > 0) {
                        float finalCash = item.getNowprice();
                        float cashBack = l_maxCommissionRate * finalCash * countMoney * maxMoney / 100;
                        DecimalFormat cashFormat = new DecimalFormat("0.00");
                        cashBackText = cashFormat.format(cashBack);
                        detail_linquan.setText("立即领券\r\n返现金 " + cashBackText);
                        detail_lingquan_bt_linquan.setText("领券购买\r\n返现金 " + cashBackText);
                        detail_share_txt.setText("分享赚钱\r\n赚佣金 " + cashBackText);
                    }

                    // Marked as loaded before the callback runs, so anything the callback triggers
                    // that reaches loadPriceThen does not request again.
                    priceLoaded = true;
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }
        };

        ApiClient.getInstance().request3(subscriber, tid, itemId, pid);
    }

    /**
     * The no-pid variant. It fetches item, coupon and time data without commission, applies the
     * same price reconciliation as requestCouponInfo, and calls back. It sets highLoaded and never
     * writes the cash-back text.
     */
    private void requestHighInfo(String tid, String itemId, final SimpleCallback callback) {
        Subscriber subscriber = new Subscriber() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable arg0) {
                if (!isActivityGone()) {
                    Toast.makeText(DetailExActivity.this, "网络出错了..", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onNext(Object arg0) {
                handleResult((String) arg0);
            }

            private void handleResult(String arg0) {
                if (!isActivityGone()) {
                    highLoaded = true;
                    Gson gson = new Gson();
                    High high = gson.fromJson(arg0, High.class);
                    final High.HighInfo highInfo = high.getDatas();

                    if (CommonUtils.isNotEmpty(highInfo.getItem_url()) && highInfo.getItem_url().startsWith("http")) {
                        item.setItem_url(highInfo.getItem_url());
                    }


                    // Uses the same coupon pattern and the same no-coupon fallback as
                    // requestCouponInfo, so the two paths leave the screen in the same state for
                    // the same response.
                    if (CommonUtils.isNotEmpty(highInfo.getCoupon_info())) {
                        String regEx = "满([\\w\\W]*?)元减([\\w\\W]*?)元";
                        Pattern p = Pattern.compile(regEx);
                        Matcher m = p.matcher(highInfo.getCoupon_info());
                        if (m.find()) {
                            float coupon_price = Float.parseFloat(m.group(2));
                            if (item.getCoupon_price() != coupon_price) {
                                if (CommonUtils.isNotEmpty(highInfo.getCoupon_click_url())
                                        && highInfo.getCoupon_click_url().startsWith("http")) {
                                    item.setPc_click_url(highInfo.getCoupon_click_url());
                                }
                                TextView couponPrice = (TextView) findViewById(R.id.detail_coupon_price);
                                item.setCoupon_price(coupon_price);
                                couponPrice.setText("" + (int) item.getCoupon_price());
                            }
                        }
                    } else {
                        yPriceView.setText(item.getYprice() + "");
                        findViewById(R.id.detail_due).setVisibility(View.GONE);
                        if (item.getQuanMLink() > 0) {
                            BigDecimal bg1 = new BigDecimal(Float.toString(item.getYprice()));
                            BigDecimal bg2 = new BigDecimal(Float.toString(item.getHzQuanOver()));
                            float price = bg1.subtract(bg2).floatValue();
                            nowPriceView.setText(price + "");
                            quanIconView.setText("到手价");

                            ((TextView) findViewById(R.id.detail_coupon_price)).setText(bg1.subtract(bg2).floatValue() + "元");

                            TextView cutPrice = (TextView) findViewById(R.id.detail_cuxiao);
                            cutPrice.setText("到手价:");
                            cutPrice.setVisibility(View.VISIBLE);
                        } else {
                            quanIconView.setText("促销价");
                            nowPriceView.setText(item.getYprice() + "");

                            ((TextView) findViewById(R.id.detail_coupon_price)).setText(item.getYprice() + "元");


                            findViewById(R.id.detail_cuxiao).setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.detail_yhq).setVisibility(View.GONE);
                        detail_linquan.setText("立即购买");
                        detail_lingquan_bt_linquan.setText("立即购买");
                        item.setEnd_time(0);
                        item.setStart_time(0);
                    }

                    if (CommonUtils.isNotEmpty(highInfo.getCoupon_end_time())
                            && CommonUtils.isNotEmpty(highInfo.getCoupon_start_time())) {
                        try {
                            if (CommonUtils.isNotEmpty(highInfo.getCoupon_click_url())
                                    && highInfo.getCoupon_click_url().startsWith("http")) {
                                item.setPc_click_url(highInfo.getCoupon_click_url());
                            }
                            long l_couponEndTime = CommonUtils.parseTime(highInfo.getCoupon_end_time()) + 86400;
                            long l_couponStartTime = CommonUtils.parseTime(highInfo.getCoupon_start_time());

                            long oldEndTime = item.getEnd_time();
                            long oldStartTime = item.getStart_time();
                            if (oldEndTime != l_couponEndTime || oldStartTime != l_couponStartTime) {
                                //加载期限
                                String couponEndTime = highInfo.getCoupon_end_time();
                                String couponStartTime = highInfo.getCoupon_start_time();
                                String couponPeriod = "使用期限：" + couponStartTime + " - " + couponEndTime;
                                ((TextView) findViewById(R.id.detail_due)).setText(couponPeriod);
                                item.setEnd_time(l_couponEndTime);
                                item.setStart_time(l_couponStartTime);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if (item.getYprice() > item.getCoupon_price() && item.getYprice() > 0 && item.getCoupon_price() > 0) {
                        BigDecimal bg1 = new BigDecimal(Float.toString(item.getYprice()));
                        BigDecimal bg2 = new BigDecimal(Float.toString(item.getCoupon_price()));
                        float now_price = bg1.subtract(bg2).floatValue();
                        if (item.getNowprice() != now_price) {
                            if (item.getQuanMLink() > 0) {
                                BigDecimal nowNogo = new BigDecimal(Float.toString(now_price));
                                BigDecimal qamNogo = new BigDecimal(Float.toString(item.getHzQuanOver()));
                                float finalPrice = nowNogo.subtract(qamNogo).floatValue();
                                nowPriceView.setText(finalPrice + "");
                            } else {
                                nowPriceView.setText(now_price + "");
                            }
                            item.setNowprice(now_price);
                        }
                    }

                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }
        };

        ApiClient.getInstance().request2(subscriber, tid, itemId);
    }

    /**
     * Handles the max-coupon badge. It fetches the same high info, adopts the response's coupon
     * only when that coupon is larger than the current one, and reports the outcome in the badge
     * text. When the response has no coupon it only reports and leaves the prices alone.
     */
    private void requestMaxCoupon(String tid, String itemId, final SimpleCallback callback) {
        Subscriber subscriber = new Subscriber() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable arg0) {
                if (!isActivityGone()) {
                    Toast.makeText(DetailExActivity.this, "网络出错了..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(Object arg0) {
                handleResult((String) arg0);
            }

            private void handleResult(String arg0) {
                if (!isActivityGone()) {
                    highLoaded = true;
                    Gson gson = new Gson();
                    High high = gson.fromJson(arg0, High.class);
                    final High.HighInfo highInfo = high.getDatas();

                    if (CommonUtils.isNotEmpty(highInfo.getCoupon_info())) {
                        String regEx = "满([\\w\\W]*?)元减([\\w\\W]*?)元";
                        Pattern p = Pattern.compile(regEx);
                        Matcher m = p.matcher(highInfo.getCoupon_info());
                        if (m.find()) {
                            float coupon_price = Float.parseFloat(m.group(2));
                            // Only a strictly larger coupon is adopted. An equal or smaller one
                            // keeps the current coupon and reports that it is already the best, so
                            // a current 20 against a response of 15 keeps 20.
                            if (item.getCoupon_price() < coupon_price) {
                                if (CommonUtils.isNotEmpty(highInfo.getCoupon_click_url())
                                        && highInfo.getCoupon_click_url().startsWith("http")) {
                                    item.setPc_click_url(highInfo.getCoupon_click_url());
                                }
                                TextView couponPrice = (TextView) findViewById(R.id.detail_coupon_price);
                                item.setCoupon_price(coupon_price);
                                couponPrice.setText("" + (int) item.getCoupon_price());
                                // Both times start at 0. The item's times and the validity text
                                // are updated only after both dates parse. If either parse fails,
                                // the old times and text remain.
                                long l_couponEndTime = 0;
                                long l_couponStartTime = 0;
                                try {
                                    l_couponEndTime = CommonUtils.parseTime(highInfo.getCoupon_end_time()) + 86400;
                                    l_couponStartTime = CommonUtils.parseTime(highInfo.getCoupon_start_time());
                                    item.setEnd_time(l_couponEndTime);
                                    item.setStart_time(l_couponStartTime);
                                    String couponEndTime = highInfo.getCoupon_end_time();
                                    String couponStartTime = highInfo.getCoupon_start_time();
                                    String couponPeriod = "使用期限：" + couponStartTime + " - " + couponEndTime;
                                    ((TextView) findViewById(R.id.detail_due)).setText(couponPeriod);
                                } catch (ParseException e) {
                                }

                                // Here the price is recomputed directly from the new coupon, so an
                                // original of 129.0 with a coupon of 40 gives 89.0. With a
                                // deposit, the shown label also deducts getHzQuanOver.
                                BigDecimal bg1 = new BigDecimal(Float.toString(item.getYprice()));
                                BigDecimal bg2 = new BigDecimal(Float.toString(item.getCoupon_price()));
                                float now_price = bg1.subtract(bg2).floatValue();
                                item.setNowprice(now_price);

                                if (item.getQuanMLink() > 0) {
                                    BigDecimal nowNogo = new BigDecimal(Float.toString(now_price));
                                    BigDecimal qamNogo = new BigDecimal(Float.toString(item.getHzQuanOver()));
                                    float finalPrice = nowNogo.subtract(qamNogo).floatValue();
                                    nowPriceView.setText(finalPrice + "");
                                } else {
                                    nowPriceView.setText(now_price + "");
                                }

                                detail_cha_max.setText("已更新到最大优惠券！放心购买");
                            } else {
                                detail_cha_max.setText("当前已经是最大优惠券！放心购买");
                            }
                        } else {
                            // Coupon text was present but did not match the spend-and-take-off
                            // pattern.
                            detail_cha_max.setText("查询出错，请联系管理员");
                        }
                    } else {
                        // With no coupon text, an item that had a coupon is told the promotion has
                        // ended, and one that never had a coupon is told none exists.
                        if (item.getCoupon_price() > 0) {
                            detail_cha_max.setText("优惠券活动已结束");
                        } else {
                            detail_cha_max.setText("没找到优惠券，当前已经是最大优惠");
                        }
                    }

                    // The final reconciliation is the same as in the other handlers. When a larger
                    // coupon was just adopted, the now price already equals the difference, so
                    // nothing changes in that case.
                    if (item.getYprice() > item.getCoupon_price() && item.getYprice() > 0 && item.getCoupon_price() > 0) {
                        BigDecimal bg1 = new BigDecimal(Float.toString(item.getYprice()));
                        BigDecimal bg2 = new BigDecimal(Float.toString(item.getCoupon_price()));
                        float now_price = bg1.subtract(bg2).floatValue();
                        if (item.getNowprice() != now_price) {
                            if (item.getQuanMLink() > 0) {
                                BigDecimal nowNogo = new BigDecimal(Float.toString(now_price));
                                BigDecimal qamNogo = new BigDecimal(Float.toString(item.getHzQuanOver()));
                                float finalPrice = nowNogo.subtract(qamNogo).floatValue();
                                nowPriceView.setText(finalPrice + "");
                            } else {
                                nowPriceView.setText(now_price + "");
                            }
                            item.setNowprice(now_price);
                        }
                    }

                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }
        };

        ApiClient.getInstance().request2(subscriber, tid, itemId);

    }

    /**
     * Requests related items for the grid, once per screen. When the user has enabled personalised
     * recommendations ("dingtuiToggle"), it sends the network type, ip, session nick and user id,
     * the Android id, the process name and the device model, with dingtui set to 1. Otherwise it
     * sends the defaults with dingtui set to 2.
     */
    private void loadRelevantItems() {
        // Set before the request is sent, so repeated scroll events cannot start a second request,
        // even if this one fails.
        relevantLoaded = true;
        if (shareManager == null) {
            shareManager = PrefsHelper.getInstance("share", this);
        }
        boolean isDingtuiOpen = shareManager.getBoolean("dingtuiToggle", false);
        // Defaults used while personalisation is off: a loopback ip and empty identifiers.
        String ip = "127.0.0.1", username = "", userid = "", udid = "", package_name = "", device = "";
        int dingtui = 2;
        String network = "";
        if (isDingtuiOpen) {
            network = NetworkUtils.getNetworkType();
            dingtui = 1;
            ip = CommonUtils.getIpAddress(this);
            if (CommonUtils.isNotEmpty(BaseApplication.aliSession)) {
                username = BaseApplication.aliSession.nick;
                userid = BaseApplication.aliSession.userid;
            }
            udid = getAndroidId(this);
            String packageName = getApplicationInfo().processName;
            package_name = packageName;
            device = Build.MODEL;
        }

        Subscriber subscriber = new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable arg0) {
            }

            @Override
            public void onNext(Object arg0) {
                handleResult((String) arg0);
            }

            private void handleResult(String arg0) {
                Gson gson = new Gson();
                Item it = gson.fromJson(arg0, Item.class);

                // Errors are ignored, so on failure the grid simply stays empty.
                final ArrayList<itemBody> items = it.getResult();

                CustomGridView gridView = (CustomGridView) findViewById(R.id.detail_relevant);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // A tap on the grid opens another instance of this screen for the tapped
                        // item.
                        Intent intent = new Intent(DetailExActivity.this, DetailExActivity.class);
                        intent.putExtra("item", items.get(position));
                        startActivityForResult(intent, IntentKeys.REQUEST_CODE);
                    }
                });

                gridView.setFocusable(false);

                ItemAdapter adapter = new ItemAdapter(items, DetailExActivity.this, true);
                gridView.setAdapter(adapter);
                // The adapter defers its image loads. Its views and urls are handed to the
                // scroll-driven loadVisibleImages.
                relevantImages = adapter.getLazyImages();
                relevantImageUrls = adapter.getLazyUrls();
            }
        };

        ApiClient.getInstance().request(subscriber, "tool", "android", network, ip, username, userid, udid, package_name, device, dingtui, 40);
    }

    /**
     * Requests items similar to this one, using its tid, category, keywords, id and title, and
     * inflates one card per result into the horizontal row. Card images are queued for lazy
     * loading rather than loaded now.
     */
    private void loadSimilarItems() {
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable arg0) {
            }

            @Override
            public void onNext(Object arg0) {
                handleResult((String) arg0);
            }

            private void handleResult(String arg0) {
                Gson gson = new Gson();
                Samiler samiler = gson.fromJson(arg0, Samiler.class);
                final ArrayList<itemBody> items = samiler.getResult();

                samilerLayout = (LinearLayout) findViewById(R.id.detail_samiler);

                for (int i = 0; i < items.size(); i++) {
                    // This local item shadows the field. The click handler parcels the card's own
                    // item, not the one on screen.
                    final itemBody item = items.get(i);
                    View view = View.inflate(DetailExActivity.this, R.layout.item_samiler, null);
                    SquareFilletEdge img = (SquareFilletEdge) view.findViewById(R.id.pro_img);

                    similarImages.add(img);
                    // The thumbnail url is the image url with _200x200.jpg appended. It loads only
                    // once the card scrolls into view.
                    similarImageUrls.add(item.getImg_url() + "_200x200.jpg");

                    TextView name = (TextView) view.findViewById(R.id.detail_similar_title);
                    name.setText(item.getTitle());

                    if (item.getIsvideo() == 1) {
                        view.findViewById(R.id.isvedio).setVisibility(View.VISIBLE);
                    }

                    TextView price = (TextView) view.findViewById(R.id.detail_similar_price);
                    price.setText("￥" + item.getNowprice());

                    TextView coupon = (TextView) view.findViewById(R.id.detail_similar_quan);
                    coupon.setText("券￥" + (int) item.getCoupon_price());

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(DetailExActivity.this, DetailExActivity.class);
                            intent.putExtra("item", item);
                            startActivityForResult(intent, IntentKeys.REQUEST_CODE);
                        }
                    });
                    samilerLayout.addView(view);
                }
            }
        };
        ApiClient.getInstance().request(subscriber, item.getTid(), item.getCid(),
                item.getSeo_keys(), item.getId(), item.getTitle(), 1, 20);

    }

    /**
     * Turns raw description entries into images using rearrangeUserId. Three parts (url, width,
     * height) give a pre-sized placeholder, and one part gives an image that is sized when it
     * loads. Any other result, or any error, skips only that entry.
     */
    private void addDescImages(ArrayList<String> pages) {
        if (CommonUtils.isEmpty(descLayout)) {
            descLayout = (LinearLayout) findViewById(R.id.detail_desc);
        }

        for (int i = 0; i < pages.size(); i++) {
            try {
                String[] strs = rearrangeUserId(pages.get(i));
                if (CommonUtils.isNotEmpty(strs) && strs.length == 3) {
                    addSizedDescImage(strs, descLayout);
                } else if (CommonUtils.isNotEmpty(strs) && strs.length == 1) {
                    addDescImage(strs, descLayout);
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Takes urls already scraped from HTML. No size is known for them, so each becomes an image
     * that is sized when it loads.
     */
    private void addPlainDescImages(ArrayList<String> pages) {
        if (CommonUtils.isEmpty(descLayout)) {
            descLayout = (LinearLayout) findViewById(R.id.detail_desc);
        }

        for (String page : pages) {
            String[] strs = new String[1];
            strs[0] = CommonUtils.fixUrl(page);
            addDescImage(strs, descLayout);
        }
    }

    /**
     * Walks the description modules in the page's embedded data. Text and price modules contribute
     * only their first image, while picture modules contribute every image. An entry with a width
     * goes through the pre-sized path, which parses both width and height as integers; otherwise
     * an entry with an img goes through the load-time path.
     */
    private void addDescFromOne(tbDetailOne one) {
        if (CommonUtils.isNotEmpty(one) && CommonUtils.isNotEmpty(one.detailDesc) && CommonUtils.isNotEmpty(one.detailDesc.newWapDescJson)) {
            if (CommonUtils.isEmpty(descLayout)) {
                descLayout = (LinearLayout) findViewById(R.id.detail_desc);
            }

            for (tbDetailOne.NewWapDescJsonItem item : one.detailDesc.newWapDescJson) {
                if ("image_text".equals(item.moduleKey) || "custompriceDesc".equals(item.moduleKey)) {
                    if (CommonUtils.isNotEmpty(item.data)) {
                        if (CommonUtils.isNotEmpty(item.data.get(0).width)) {
                            String[] strs = new String[3];
                            strs[0] = CommonUtils.fixUrl(item.data.get(0).img);
                            strs[1] = item.data.get(0).width;
                            strs[2] = item.data.get(0).height;
                            addSizedDescImage(strs, descLayout);
                        } else if (CommonUtils.isNotEmpty(item.data.get(0).img)) {
                            String[] strs = new String[1];
                            strs[0] = CommonUtils.fixUrl(item.data.get(0).img);
                            addDescImage(strs, descLayout);
                        }
                    }
                } else if ("item_picture".equals(item.moduleKey)) {
                    if (CommonUtils.isNotEmpty(item.data)) {
                        for (tbDetailOne.Descdata desc : item.data) {
                            if (CommonUtils.isNotEmpty(desc.width)) {
                                String[] strs = new String[3];
                                strs[0] = CommonUtils.fixUrl(desc.img);
                                strs[1] = desc.width;
                                strs[2] = desc.height;
                                addSizedDescImage(strs, descLayout);
                            } else if (CommonUtils.isNotEmpty(desc.img)) {
                                String[] strs = new String[1];
                                strs[0] = CommonUtils.fixUrl(desc.img);
                                addDescImage(strs, descLayout);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the description pages from the config url template, with {0} replaced by the tid,
     * and parses each entry the same way addDescImages does. Errors are ignored.
     */
    private void loadDescPages() {
        String url = BaseApplication.abramApi.tb_detail_pics_url;
        url = url.replace("{0}", item.getTid());
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable arg0) {
            }

            @Override
            public void onNext(Object arg0) {
                handleResult((String) arg0);
            }

            private void handleResult(String arg0) {
                Gson gson = new Gson();
                descBody body = gson.fromJson(arg0, descBody.class);
                if (CommonUtils.isNotEmpty(body.data) && CommonUtils.isNotEmpty(body.data.wdescContent) && CommonUtils.isNotEmpty(body.data.wdescContent.pages)) {
                    final ArrayList<String> pages = body.data.wdescContent.pages;
                    // Unlike the other description methods, this one looks up descLayout every
                    // time instead of only when it is null.
                    descLayout = (LinearLayout) findViewById(R.id.detail_desc);
                    for (int i = 0; i < pages.size(); i++) {
                        try {
                            String[] strs = rearrangeUserId(pages.get(i));
                            if (CommonUtils.isNotEmpty(strs) && strs.length == 3) {
                                addSizedDescImage(strs, descLayout);
                            } else if (CommonUtils.isNotEmpty(strs) && strs.length == 1) {
                                addDescImage(strs, descLayout);
                            }
                        } catch (Exception e) {

                        }

                    }
                }
            }
        };

        ApiClient.getInstance().request4(subscriber, url);
    }

    /**
     * Adds an image whose size is unknown. The view is added right away at full width and wrap
     * height, which keeps the description in order, and it is sized when the bitmap arrives.
     * Spacer gifs named spaceball.gif are skipped.
     */
    private void addDescImage(String[] strs, LinearLayout descLayout) {
        String url = CommonUtils.fixUrl(strs[0]);
        if (url.endsWith("spaceball.gif") || url == null) {
            return;
        }

        final ImageView img = new ImageView(this);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        img.setLayoutParams(lParams);
        img.setScaleType(ImageView.ScaleType.FIT_XY);

        final LinearLayout descLayoutFinish = descLayout;

        synchronized (descLayoutFinish) {
            descLayoutFinish.addView(img);
        }

        // This image is loaded now rather than lazily, because its size is only known from the
        // bitmap itself.
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int iHeight = resource.getHeight();
                int iWidth = resource.getWidth();
                // A bitmap under 80 px on either side is never set on the view, and the container
                // does not grow for it.
                if (iHeight < 80 || iWidth < 80) {
                    return;
                }
                int w = CommonUtils.getScreenWidth(DetailExActivity.this);
                // The height follows the screen width and is rounded up. A 750×1000 image on a
                // 1080 px wide screen gets 1080 × 1000 / 750 = 1440 px.
                int h = (int) Math.ceil(w * (double) iHeight / (double) iWidth);
                ViewGroup.LayoutParams params = img.getLayoutParams();
                params.width = w;
                params.height = h;
                img.setLayoutParams(params);

                img.setImageBitmap(resource);

                // The container's explicit height grows by each image's height. A negative layout
                // constant is treated as 0 first, so the first image replaces it with a real pixel
                // height.
                synchronized (descLayoutFinish) {
                    ViewGroup.LayoutParams descParams = descLayoutFinish.getLayoutParams();
                    descParams.height = (descParams.height < 0) ? 0 : descParams.height;
                    descParams.height += h;
                    descLayoutFinish.setLayoutParams(descParams);
                }
            }
        });
    }

    /**
     * Adds an image whose size is declared. The placeholder is sized and the container grows
     * immediately, and the url, view and size are queued so that loadVisibleSizedImages fetches
     * the image when it scrolls into view. Declared sizes under 80 px on either side are dropped
     * before any view is created.
     */
    private void addSizedDescImage(String[] strs, LinearLayout descLayout) {
        int iWidth = Integer.parseInt(strs[1]);
        int iHeight = Integer.parseInt(strs[2]);
        if (iWidth < 80 || iHeight < 80) {
            return;
        }
        String url = CommonUtils.fixUrl(strs[0]);
        if (url.endsWith("spaceball.gif") || url == null) {
            return;
        }

        final ImageView img = new ImageView(this);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int w = CommonUtils.getScreenWidth(DetailExActivity.this);
        // For example, a declared 790×1185 image on a 1080 px screen gives ceil(1080 × 1185 / 790)
        // = 1620 px.
        int h = (int) Math.ceil(w * (double) iHeight / (double) iWidth);
        lParams.height = h;
        lParams.width = w;
        img.setLayoutParams(lParams);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        // The three queues are appended together so their indexes stay aligned.
        descImageUrls.add(url);
        descImages.add(img);
        descImageSizes.add(new ImageSize(iWidth, iHeight));
        synchronized (descLayout) {
            ViewGroup.LayoutParams descParams = descLayout.getLayoutParams();
            descParams.height = (descParams.height < 0) ? 0 : descParams.height;
            descParams.height += h;
            descLayout.setLayoutParams(descParams);

            descLayout.addView(img);
        }
    }

    /**
     * Parses one description entry with two regexes taken from appConfig and decoded by
     * CommonUtils.decode. The first yields url, width and height from configured group
     * indexes. If it does not match, the second yields only the url. If neither matches, it
     * returns null, which callers skip.
     */
    private String[] rearrangeUserId(String pic) {
        Pattern pattern = Pattern.compile(CommonUtils.decode(BaseApplication.abramApi.tb_detail_pics_pattern));
        Matcher matcher = pattern.matcher(pic);

        if (matcher.find()) {
            String[] ss = new String[3];
            ss[0] = matcher.group(BaseApplication.abramApi.tb_detail_pics_index);
            ss[1] = matcher.group(BaseApplication.abramApi.tb_detail_pics_size_width);
            ss[2] = matcher.group(BaseApplication.abramApi.tb_detail_pics_size_height);
            return ss;
        }

        pattern = Pattern.compile(CommonUtils.decode(BaseApplication.abramApi.tb_detail_pics_pattern_ex));
        matcher = pattern.matcher(pic);
        if (matcher.find()) {
            String[] ss = new String[1];
            ss[0] = matcher.group(BaseApplication.abramApi.tb_detail_pics_index_ex);
            return ss;
        }
        return null;
    }

    /**
     * Fetches item detail JSON through the configured url template. On success it starts the
     * description pages request and fills the gallery, ratings and seller from the response.
     * Errors are ignored.
     */
    private void loadTbDetail() {
        String url = BaseApplication.abramApi.tb_detail_url;
        url = url.replace("{0}", item.getTid());
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable arg0) {
            }

            @Override
            public void onNext(Object arg0) {
                handleResult((String) arg0);
            }

            private void handleResult(String arg0) {
                loadDescPages();
                Gson gson = new Gson();
                tbDetail detail = gson.fromJson(arg0, tbDetail.class);

                addImages(detail);
                fillRate(detail);
                fillSeller(detail);
            }
        };

        ApiClient.getInstance().request4(subscriber, url);
    }

    /**
     * Fills the seller block from the page's embedded data: shop icon, shop name, credit level
     * icon, and one row per seller evaluation.
     */
    private void fillSellerOne(tbDetailOne one) {
        CircleImageView creditLevelIconView = (CircleImageView) findViewById(R.id.detail_seller_icon);
        TextView shopNameView = (TextView) findViewById(R.id.detail_shopName);
        ImageView creditLevelIconView2 = (ImageView) findViewById(R.id.detail_creditLevelIcon);
        if (CommonUtils.isNotEmpty(one) && CommonUtils.isNotEmpty(one.seller)) {
            String shopIcon = one.seller.shopIcon;
            if (CommonUtils.isNotEmpty(shopIcon)) {
                // A shop icon url takes precedence. A tag icon only selects the bundled enterprise
                // logo, and its own url is not used.
                Glide.with(this).load(CommonUtils.fixUrl(shopIcon)).transform(new CircleBorderTransformation(this, 3, 0x8BE4E4E4))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(creditLevelIconView);
            } else if (CommonUtils.isNotEmpty(one.seller.tagIcon)) {
                Glide.with(this).load(Integer.valueOf(R.mipmap.log_enterprise)).transform(new CircleBorderTransformation(this, 3, 0x8BE4E4E4))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(creditLevelIconView);
            }
            shopNameView.setText(one.seller.shopName);

            Glide.with(this).load(CommonUtils.fixUrl(one.seller.creditLevelIcon)).into(creditLevelIconView2);

            //卖家
            ArrayList<tbDetailOne.Evaluate> sellrates = one.seller.evaluates;
            if (CommonUtils.isNotEmpty(sellrates)) {
                try {
                    // Entry i fills the view named detail_evaluate_(i+1) with title and score, and
                    // the view named detail_evaluate_(i+1)(i+1) with the level badge. For example,
                    // index 1 fills detail_evaluate_2 and detail_evaluate_22. The ids are resolved
                    // by name at run time.
                    for (int i3 = sellrates.size() - 1; i3 >= 0; i3--) {
                        String label = "detail_evaluate_" + (i3 + 1);
                        String label2 = "detail_evaluate_" + (i3 + 1) + (i3 + 1);
                        TextView text = (TextView) findViewById(getResources()
                                .getIdentifier(label, "id", getPackageName()));
                        TextView text2 = (TextView) findViewById(getResources()
                                .getIdentifier(label2, "id", getPackageName()));
                        text.setText(one.seller.evaluates.get(i3).title + "：" + one.seller.evaluates.get(i3).score);
                        // Badge colours arrive as strings parsed by Color.parseColor. A malformed
                        // colour throws, and the catch then abandons the remaining rows.
                        text2.setTextColor(Color.parseColor(one.seller.evaluates.get(i3).getTextCLR()));
                        text2.setBackgroundColor(Color.parseColor(one.seller.evaluates.get(i3).getBgCLR()));

                        text2.setText(one.seller.evaluates.get(i3).levelText);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fills the same seller block as fillSellerOne, but from the detail JSON shape under
     * data.seller.
     */
    private void fillSeller(tbDetail detail) {
        CircleImageView creditLevelIconView = (CircleImageView) findViewById(R.id.detail_seller_icon);
        TextView shopNameView = (TextView) findViewById(R.id.detail_shopName);
        ImageView creditLevelIconView2 = (ImageView) findViewById(R.id.detail_creditLevelIcon);
        if (CommonUtils.isNotEmpty(detail) && CommonUtils.isNotEmpty(detail.data) && CommonUtils.isNotEmpty(detail.data.seller)) {
            String shopIcon = detail.data.seller.shopIcon;
            if (CommonUtils.isNotEmpty(shopIcon)) {
                Glide.with(this).load(CommonUtils.fixUrl(shopIcon)).transform(new CircleBorderTransformation(this, 3, 0x8BE4E4E4))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(creditLevelIconView);
            } else if (CommonUtils.isNotEmpty(detail.data.seller.tagIcon)) {
                Glide.with(this).load(Integer.valueOf(R.mipmap.log_enterprise)).transform(new CircleBorderTransformation(this, 3, 0x8BE4E4E4))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(creditLevelIconView);
            }
            shopNameView.setText(detail.data.seller.shopName);

            Glide.with(this).load(CommonUtils.fixUrl(detail.data.seller.creditLevelIcon)).into(creditLevelIconView2);

            //卖家
            ArrayList<tbDetail.Evaluate> sellrates = detail.data.seller.evaluates;
            if (CommonUtils.isNotEmpty(sellrates)) {
                try {
                    for (int i3 = sellrates.size() - 1; i3 >= 0; i3--) {
                        String label = "detail_evaluate_" + (i3 + 1);
                        String label2 = "detail_evaluate_" + (i3 + 1) + (i3 + 1);
                        TextView text = (TextView) findViewById(getResources()
                                .getIdentifier(label, "id", getPackageName()));
                        TextView text2 = (TextView) findViewById(getResources()
                                .getIdentifier(label2, "id", getPackageName()));
                        text.setText(detail.data.seller.evaluates.get(i3).title + "：" + detail.data.seller.evaluates.get(i3).score);
                        text2.setTextColor(Color.parseColor(detail.data.seller.evaluates.get(i3).getTextCLR()));
                        text2.setBackgroundColor(Color.parseColor(detail.data.seller.evaluates.get(i3).getBgCLR()));

                        text2.setText(detail.data.seller.evaluates.get(i3).levelText);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fills the ratings header from the rate list response. The count text uses data.lastPage,
     * tags become chips with their counts, and the first rate supplies the avatar, nick and text.
     * Each part is independent and is skipped when absent.
     */
    private void fillRates(Detailrates microRate) {
        TextView count = (TextView) findViewById(R.id.evaluate_count);
        CircleImageView logo = (CircleImageView) findViewById(R.id.case_user_logo);
        TextView name = (TextView) findViewById(R.id.case_user_name);
        TextView rate = (TextView) findViewById(R.id.detail_evaluate_fir);
        FlowLayout layout = (FlowLayout) findViewById(R.id.detail_evaluate_flow);

        if (CommonUtils.isNotEmpty(microRate) && CommonUtils.isNotEmpty(microRate.data) && CommonUtils.isNotEmpty(microRate.data.lastPage)) {
            count.setText("宝贝评价(" + microRate.data.lastPage + ")");
        }
        if (CommonUtils.isNotEmpty(microRate) && CommonUtils.isNotEmpty(microRate.data) && CommonUtils.isNotEmpty(microRate.data.tags)) {
            layout.setVisibility(View.VISIBLE);
            addTags(layout, microRate.data.tags);
        }
        if (CommonUtils.isNotEmpty(microRate) && CommonUtils.isNotEmpty(microRate.data) && CommonUtils.isNotEmpty(microRate.data.rateList)) {
            Glide.with(this).load(CommonUtils.fixUrl(microRate.data.rateList.get(0).headPic))
                    .transform(new CircleBorderTransformation(this, 3, 0x8BE4E4E4)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(logo);
            name.setText(microRate.data.rateList.get(0).displayUserNick);
            rate.setText(microRate.data.rateList.get(0).rateContent);
        }
    }

    /**
     * Fills the same ratings header from the page's embedded data: totalCount, the keywords, and
     * the first rate's user name and content.
     */
    private void fillRateOne(tbDetailOne microRate) {
        TextView count = (TextView) findViewById(R.id.evaluate_count);
        CircleImageView logo = (CircleImageView) findViewById(R.id.case_user_logo);
        TextView name = (TextView) findViewById(R.id.case_user_name);
        TextView rate = (TextView) findViewById(R.id.detail_evaluate_fir);
        FlowLayout layout = (FlowLayout) findViewById(R.id.detail_evaluate_flow);

        if (CommonUtils.isNotEmpty(microRate) && CommonUtils.isNotEmpty(microRate.rate)) {
            count.setText("宝贝评价(" + microRate.rate.totalCount + ")");
        }
        if (CommonUtils.isNotEmpty(microRate) && CommonUtils.isNotEmpty(microRate.rate) && CommonUtils.isNotEmpty(microRate.rate.keywords)) {
            layout.setVisibility(View.VISIBLE);
            addKeywordsOne(layout, microRate.rate.keywords);
        }
        if (CommonUtils.isNotEmpty(microRate) && CommonUtils.isNotEmpty(microRate.rate) && CommonUtils.isNotEmpty(microRate.rate.rateList)) {
            Glide.with(this).load(CommonUtils.fixUrl(microRate.rate.rateList.get(0).headPic))
                    .transform(new CircleBorderTransformation(this, 3, 0x8BE4E4E4)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(logo);
            name.setText(microRate.rate.rateList.get(0).userName);
            rate.setText(microRate.rate.rateList.get(0).content);
        }
    }

    /**
     * Fills the same ratings header from the detail JSON shape under data.rate.
     */
    private void fillRate(tbDetail detail) {
        TextView count = (TextView) findViewById(R.id.evaluate_count);
        CircleImageView logo = (CircleImageView) findViewById(R.id.case_user_logo);
        TextView name = (TextView) findViewById(R.id.case_user_name);
        TextView rate = (TextView) findViewById(R.id.detail_evaluate_fir);
        FlowLayout layout = (FlowLayout) findViewById(R.id.detail_evaluate_flow);

        if (CommonUtils.isNotEmpty(detail) && CommonUtils.isNotEmpty(detail.data) && CommonUtils.isNotEmpty(detail.data.rate)) {
            count.setText("宝贝评价(" + detail.data.rate.totalCount + ")");
        }
        if (CommonUtils.isNotEmpty(detail) && CommonUtils.isNotEmpty(detail.data) && CommonUtils.isNotEmpty(detail.data.rate) && CommonUtils.isNotEmpty(detail.data.rate.keywords)) {
            layout.setVisibility(View.VISIBLE);
            addKeywords(layout, detail.data.rate.keywords);
        }
        if (CommonUtils.isNotEmpty(detail) && CommonUtils.isNotEmpty(detail.data) && CommonUtils.isNotEmpty(detail.data.rate) && CommonUtils.isNotEmpty(detail.data.rate.rateList)) {
            Glide.with(this).load(CommonUtils.fixUrl(detail.data.rate.rateList.get(0).headPic))
                    .transform(new CircleBorderTransformation(this, 3, 0x8BE4E4E4)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(logo);
            name.setText(detail.data.rate.rateList.get(0).userName);
            rate.setText(detail.data.rate.rateList.get(0).content);
        }
    }

    /**
     * Appends one inflated chip per tag, shown as "tag(count)". Chips are only ever appended, so a
     * second call adds a second set.
     */
    private void addTags(FlowLayout layout, ArrayList<Detailrates.tagMsg> tags) {
        for (int i = 0; i < tags.size(); i++) {
            View titleView = View.inflate(this, R.layout.detail_evaluate, null);
            TextView evText = (TextView) titleView;
            evText.setText(tags.get(i).tag + "(" + tags.get(i).count + ")");
            layout.addView(evText);
        }
    }

    /**
     * Builds keyword chips "word(count)" from the embedded page data.
     */
    private void addKeywordsOne(FlowLayout layout, ArrayList<tbDetailOne.keyItem> kws) {
        for (int i = 0; i < kws.size(); i++) {
            View titleView = View.inflate(this, R.layout.detail_evaluate, null);
            TextView evText = (TextView) titleView;
            evText.setText(kws.get(i).word + "(" + kws.get(i).count + ")");
            layout.addView(evText);
        }
    }

    /**
     * Builds keyword chips "word(count)" from the detail JSON.
     */
    private void addKeywords(FlowLayout layout, ArrayList<tbDetail.keyItem> kws) {
        for (int i = 0; i < kws.size(); i++) {
            View titleView = View.inflate(this, R.layout.detail_evaluate, null);
            TextView evText = (TextView) titleView;
            evText.setText(kws.get(i).word + "(" + kws.get(i).count + ")");
            layout.addView(evText);
        }
    }

    /**
     * Builds the gallery once from the embedded page data. The item's main image comes first,
     * followed by the page's images; without page images, only the main image is used. One
     * ImageView page per url is appended after any video page, and dots are added when there is no
     * video. No image is loaded here, because ImagePagerAdapter loads each url when it creates the
     * page.
     */
    private void addImagesOne(tbDetailOne one) {
        if (!oneImagesAdded && !detailImagesAdded) {
            oneImagesAdded = true;
            ArrayList<View> views = new ArrayList<>();
            if (CommonUtils.isNotEmpty(one) && CommonUtils.isNotEmpty(one.item) && CommonUtils.isNotEmpty(one.item.images)) {
                if (CommonUtils.isNotEmpty(item) && CommonUtils.isNotEmpty(item.getImg_url())) {
                    imageUrls.add(item.getImg_url());
                }
                imageUrls.addAll(one.item.images);
            } else if (CommonUtils.isNotEmpty(item) && CommonUtils.isNotEmpty(item.getImg_url())) {
                imageUrls.add(item.getImg_url());
            }

            for (int i = 0; i < imageUrls.size(); i++) {
                ImageView cImg = new ImageView(this);
                cImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                views.add(cImg);
                if (!isVideo) {
                    ImageView ind = new ImageView(this);
                    ind.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    int padding = DensityUtils.dp2px(this, 3.0F);
                    ind.setPadding(padding, 0, padding, 0);
                    if (i == 0) {
                        ind.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator_selected));
                    } else {
                        ind.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator));
                    }
                    indicators.add(ind);
                    detail_ispics.addView(ind);
                }
            }
            pageViews.addAll(views);
            pagerAdapter.notifyDataSetChanged();

            // Keeps every page alive offscreen, with a minimum of 1, so swiping back reuses pages
            // that already loaded. A video plus six images keeps seven pages.
            viewPager.setOffscreenPageLimit((pageViews.size() == 0) ? 1 : pageViews.size());
            viewPager.setFocusableInTouchMode(true);
            viewPager.setFocusable(true);
            viewPager.requestFocus();
        }
    }

    /**
     * Builds the gallery once from the detail JSON shape, in the same way as addImagesOne.
     */
    private void addImages(tbDetail detail) {
        if (!detailImagesAdded && !oneImagesAdded) {
            detailImagesAdded = true;
            ArrayList<View> views = new ArrayList<>();
            if (CommonUtils.isNotEmpty(detail) && CommonUtils.isNotEmpty(detail.data) && CommonUtils.isNotEmpty(detail.data.item) && CommonUtils.isNotEmpty(detail.data.item.images)) {
                if (CommonUtils.isNotEmpty(item) && CommonUtils.isNotEmpty(item.getImg_url())) {
                    imageUrls.add(item.getImg_url());
                }
                imageUrls.addAll(detail.data.item.images);
            } else if (CommonUtils.isNotEmpty(item) && CommonUtils.isNotEmpty(item.getImg_url())) {
                imageUrls.add(item.getImg_url());
            }

            for (int i = 0; i < imageUrls.size(); i++) {
                final ImageView cImg = new ImageView(this);
                cImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                views.add(cImg);
                if (!isVideo) {
                    ImageView ind = new ImageView(this);
                    ind.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    int padding = DensityUtils.dp2px(this, 3.0F);
                    ind.setPadding(padding, 0, padding, 0);
                    if (i == 0) {
                        ind.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator_selected));
                    } else {
                        ind.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator));
                    }
                    indicators.add(ind);
                    detail_ispics.addView(ind);
                }
            }

            pageViews.addAll(views);
            pagerAdapter.notifyDataSetChanged();

            viewPager.setOffscreenPageLimit((pageViews.size() == 0) ? 1 : pageViews.size());
            viewPager.setFocusable(true);
            viewPager.setFocusableInTouchMode(true);
            viewPager.requestFocus();
        }
    }

    /**
     * Builds the pager, which also starts the item web view, and requests similar items. It runs
     * once the config is available.
     */
    private void loadAll() {
        setupViewPager();
        loadSimilarItems();
    }

    /**
     * Returns the first non-empty url of m4v, ogv and webm, in that order, or null if all are
     * empty.
     */
    private String getVideoUrl() {
        String videoUrl = null;
        if (CommonUtils.isNotEmpty(item.getVideom4v())) {
            videoUrl = item.getVideom4v();
        } else if (CommonUtils.isNotEmpty(item.getVideoogv())) {
            videoUrl = item.getVideoogv();
        } else if (CommonUtils.isNotEmpty(item.getVideowebmv())) {
            videoUrl = item.getVideowebmv();
        }
        return videoUrl;
    }

    /**
     * In video mode, wires the video view (completion listener, url and media controller) and adds
     * its frame as page 0 before the adapter exists. Image pages are appended later by the
     * addImages builders. It then sets the adapter and page listener and loads the web view whose
     * sub-requests trigger those additions, and the same parts through the config's detail url
     * (loadTbDetail), whichever answers first building the gallery.
     */
    private void setupViewPager() {
        if (isVideo) {
            videoView.setOnCompletionListener(new VideoCompletionListener(videoPlaceholder));
            Uri uri = Uri.parse(getVideoUrl());
            videoView.setVideoURI(uri);
            pageViews.add(videoFrame);
            MyMediaController mediaController = new MyMediaController(this, videoFrame);
            videoView.setMediaController(mediaController);
            videoView.initPlay();
        }

        // At this point the offscreen limit covers only the video page. The image builders set it
        // again once pages exist.
        viewPager.setOffscreenPageLimit((pageViews.size() == 0) ? 1 : pageViews.size());
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();

        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        loadItemWebView();
        loadTbDetail();
    }

    /**
     * Runs only on the worker thread. It downloads the cover from the image url with _300x300.jpg
     * appended and posts message 1 so the placeholder is set on the handler's thread.
     */
    private void loadCover() {
        if (isVideo) {
            videoCover = CommonUtils.loadBitmap(item.getImg_url() + "_300x300.jpg");
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Resumes playback and marks the video tab active: the picture tab returns to its plain label,
     * and the video tab gets the active background and icon.
     */
    private void showVideoTab() {
        if (CommonUtils.isNotEmpty(videoView)) {
            videoView.initPlay();
            videoView.startPlay();
        }
        int l_pd = DensityUtils.dp2px(this, 9.0F);
        int t_pd = DensityUtils.dp2px(this, 2.0F);
        TextView text_pic = (TextView) detail_isshipin.findViewById(R.id.detail_bt_pic);
        TextView text_shipin = (TextView) detail_isshipin.findViewById(R.id.detail_bt_shipin);
        text_pic.setBackgroundResource(R.drawable.bg_detail_lunbo_pic);
        text_pic.setTextColor(0xff000000);
        text_pic.setText("图片");
        text_pic.setPadding(l_pd, t_pd, l_pd, t_pd);
        text_shipin.setBackgroundResource(R.drawable.bg_detail_up);
        text_shipin.setTextColor(0xffffffff);
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_detail_video_able_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        text_shipin.setCompoundDrawables(drawable, null, null, null);
        text_shipin.setPadding(l_pd, t_pd, l_pd, t_pd);
    }

    /**
     * Pauses the video and marks the pictures tab active. The label reads pos/total, which matches
     * because in video mode page pos shows picture pos; for example, page 3 of a video plus five
     * images reads 3/5.
     */
    private void showPicTab(int pos) {
        if (CommonUtils.isNotEmpty(videoView)) {
            videoView.pausePlay();
        }
        int l_pd = DensityUtils.dp2px(this, 9.0F);
        int t_pd = DensityUtils.dp2px(this, 2.0F);
        TextView text_pic = (TextView) detail_isshipin.findViewById(R.id.detail_bt_pic);
        TextView text_shipin = (TextView) detail_isshipin.findViewById(R.id.detail_bt_shipin);
        text_pic.setBackgroundResource(R.drawable.bg_detail_up);
        String text = (pos) + "/" + (imageUrls.size());
        text_pic.setTextColor(0xffffffff);
        text_pic.setText(text);
        text_pic.setPadding(l_pd, t_pd, l_pd, t_pd);
        text_shipin.setBackgroundResource(R.drawable.bg_detail_lunbo_pic);
        text_shipin.setTextColor(0xff000000);
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_detail_video_enable_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        text_shipin.setCompoundDrawables(drawable, null, null, null);
        text_shipin.setPadding(l_pd, t_pd, l_pd, t_pd);
    }

    /**
     * In video mode page 0 is always the video, and every other page is a picture.
     */
    private void selectTab(int pos) {
        if (pos == 0) {
            showVideoTab();
        } else {
            showPicTab(pos);
        }
    }

    /**
     * Moves the selected dot from currentIndicator to pos. There must be a dot for every page
     * position, which is the case only when there is no video page.
     */
    private void updateIndicator(int pos) {
        indicators.get(currentIndicator).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator));
        indicators.get(pos).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator_selected));
        currentIndicator = pos;
    }

    private void bindListeners() {
        // Any touch marks the scrolling as user-driven, so onScrollChanged may then move the tab
        // highlight. Returning false leaves scrolling itself unaffected.
        detail_ct_sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFirstScroll) {
                    isFirstScroll = false;
                }
                return false;
            }
        });
        detail_ct_sv.setCallbacks(new CustomScrollView.ScrollCallbacks() {
            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollStop() {
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

                // Header alpha rises linearly with the scroll offset over (head width − white
                // header height) px and is capped at 1. With a denominator of 900, an offset of
                // 450 gives 0.5.
                float trans = 0;
                int denominator = detail_head_main.getWidth() - detail_head_while.getHeight();
                //透明度
                if (t / (denominator * 1f) > 1) {
                    trans = 1;
                } else {
                    trans = t / (denominator * 1f);
                }

                detail_head_while.setAlpha(trans);

                // Each section's offset in the scroll content is the top of the detail_third
                // container plus the section's own top inside it. Subtracting t gives the
                // section's distance from the top of the viewport.
                int top1 = findViewById(R.id.detail_third).getTop();
                int top2 = findViewById(R.id.detail_ct_pj).getTop();
                int top3 = findViewById(R.id.detail_ct_xq).getTop();
                int top4 = findViewById(R.id.detail_ct_tj).getTop();
                int top5 = findViewById(R.id.detail_xiangsituijian).getTop();
                int t_title = detail_head_main.getHeight();
                int t_title_line = findViewById(R.id.detail_content).getHeight();

                // The highlighted tab follows the first section whose top lies between 1 and 400
                // px below the header, with further checks against the detail_content height after
                // that. It is skipped during programmatic scrolls.
                if (!isFirstScroll) {
                    if (t == 0) {
                        selectTitle(detail_hd_mid_bb);
                    } else if ((top1 + top2 - t - t_title) > 1 && (top1 + top2 - t - t_title) < 400) {
                        selectTitle(detail_hd_mid_pj);
                    } else if ((top1 + top3 - t - t_title) > 1 && (top1 + top3 - t - t_title) < 400) {
                        selectTitle(detail_hd_mid_xq);
                    } else if ((top1 + top4 - t - t_title) > 1 && (top1 + top4 - t - t_title) < 400) {
                        selectTitle(detail_hd_mid_tj);
                    } else if ((top1 + top2 - t) > t_title_line) {
                        selectTitle(detail_hd_mid_bb);
                    } else if ((top1 + top3 - t) > t_title_line && (top2 + top1 - t) < t_title) {
                        selectTitle(detail_hd_mid_pj);
                    } else if ((top1 + top4 - t) > t_title_line && (top1 + top3 - t) < t_title) {
                        selectTitle(detail_hd_mid_xq);
                    }
                }

                // The back-to-top button appears once the top of the detail section has scrolled
                // above the viewport.
                if ((top1 + top3 - t) < 0) {
                    if (bt_to_top.getVisibility() != View.VISIBLE) {
                        bt_to_top.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (bt_to_top.getVisibility() != View.GONE) {
                        bt_to_top.setVisibility(View.GONE);
                    }
                }


                // Related items are requested when the recommendation section comes within 1.2 ×
                // the detail_content height, so content 1000 px tall triggers at 1200 px.
                // relevantLoaded limits this to one request.
                if ((top1 + top4 - t) < t_title_line * 1.2 && !relevantLoaded) {
                    loadRelevantItems();
                }

                // Similar-card thumbnails load while their row is near the viewport and the detail
                // section is still below the header.
                if ((top1 + top5 - t) < (t_title_line) && (top1 + top3 - t - t_title) > 0) {
                    loadVisibleImages(similarImages, similarImageUrls);
                }

                // Description images load once the detail section nears the top, and only until
                // the recommendation section reaches the header.
                if ((top1 + top3 - t) < (t_title_line) && (top1 + top4 - t - t_title) > 0) {
                    loadVisibleSizedImages(descImages, descImageUrls, descImageSizes);
                }

                // Related-item images load once the recommendation section nears the viewport.
                if ((top1 + top4 - t) < (t_title_line)) {
                    loadVisibleImages(relevantImages, relevantImageUrls);
                }
            }
        });

        ((CostomHorizontalScrollView) findViewById(R.id.detail_horizontalScroll)).setCallbacks(new CostomHorizontalScrollView.HorizontalScrollCallbacks() {
            // A horizontal scroll of the similar row reveals more cards, so their visibility is
            // checked again.
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                loadVisibleImages(similarImages, similarImageUrls);
            }
        });

        // The order must match the header tabs. Each entry is child 0 of the tab's child 1, the
        // same view selectTitle highlights.
        titleLayouts.add(getTitleLayout(detail_hd_mid_bb));
        titleLayouts.add(getTitleLayout(detail_hd_mid_pj));
        titleLayouts.add(getTitleLayout(detail_hd_mid_xq));
        titleLayouts.add(getTitleLayout(detail_hd_mid_tj));
        detail_back_gray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        detail_back_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        // A tab tap closes the evaluate panel, suspends scroll-driven highlighting until the next
        // touch, and smooth-scrolls so the section starts just under the header. The other tabs do
        // the same, with an offset of section top in the content minus header height.
        detail_hd_mid_bb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMoreEvaluate();
                if (!isFirstScroll) {
                    isFirstScroll = true;
                }
                selectTitle(detail_hd_mid_bb);
                detail_ct_sv.smoothScrollTo(0, 0);
            }
        });
        detail_hd_mid_pj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMoreEvaluate();
                if (!isFirstScroll) {
                    isFirstScroll = true;
                }
                selectTitle(detail_hd_mid_pj);
                int top1 = findViewById(R.id.detail_third).getTop();
                int top2 = findViewById(R.id.detail_ct_pj).getTop();
                int top = top1 + top2;
                int top_hd = detail_head_main.getHeight();
                detail_ct_sv.smoothScrollTo(0, (top - top_hd));
            }
        });
        detail_hd_mid_xq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMoreEvaluate();
                if (!isFirstScroll) {
                    isFirstScroll = true;
                }
                selectTitle(detail_hd_mid_xq);
                int top1 = findViewById(R.id.detail_third).getTop();
                int top2 = findViewById(R.id.detail_ct_xq).getTop();
                int top = top1 + top2;
                int top_hd = detail_head_main.getHeight();
                detail_ct_sv.smoothScrollTo(0, (top - top_hd));
            }
        });
        detail_hd_mid_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMoreEvaluate();
                if (!isFirstScroll) {
                    isFirstScroll = true;
                }
                selectTitle(detail_hd_mid_tj);
                int top1 = findViewById(R.id.detail_third).getTop();
                int top2 = findViewById(R.id.detail_ct_tj).getTop();
                int top = top1 + top2;
                int top_hd = detail_head_main.getHeight();
                detail_ct_sv.smoothScrollTo(0, (top - top_hd));
            }
        });

        final View video = detail_isshipin.findViewById(R.id.detail_bt_shipin);
        final View pics = detail_isshipin.findViewById(R.id.detail_bt_pic);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is the video frame.
                viewPager.setCurrentItem(0);
                showVideoTab();
            }
        });

        pics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In video mode, which is the only mode that shows this tab, page 1 is the first
                // picture.
                if (CommonUtils.isNotEmpty(imageUrls)) {
                    viewPager.setCurrentItem(1);
                    showPicTab(1);
                }
            }
        });
        // Tapping the ratings section opens the full evaluate page, loading the config first if
        // needed.
        findViewById(R.id.detail_ct_pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                    loadInitData(new SimpleCallback() {
                        @Override
                        public void onDone() {
                            if (!isActivityGone()) {
                                showEvaluate();
                            }
                        }
                    });
                } else {
                    showEvaluate();
                }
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
            public void onClick(View view) {
                Intent intent = new Intent(DetailExActivity.this, CollectReboundActivity.class);
                // The fade transition is applied from the callback, after the new activity has
                // been started.
                startActivityForResultThen(intent, IntentKeys.REQUEST_CODE, new SimpleCallback() {
                    @Override
                    public void onDone() {
                        overridePendingTransition(R.anim.animate_alpha_0_1, R.anim.animate_alpha_1_0);
                    }
                });
            }
        });
        findViewById(R.id.detail_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailExActivity.this, MainActivity.class);
                // CLEAR_TOP returns to an existing main screen and closes the screens above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivitySlide(intent);
            }
        });
        findViewById(R.id.detail_more_similar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(DetailExActivity.this, SimilarActivity.class);
                intent.putExtra("item", item);
                startActivityForResult(intent, IntentKeys.REQUEST_CODE);
            }
        });
        findViewById(R.id.detail_conpon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                    loadInitData(new SimpleCallback() {
                        @Override
                        public void onDone() {
                            if (!isActivityGone()) {
                                handleFanLi(true);
                            }
                        }
                    });
                } else {
                    handleFanLi(true);
                }
            }
        });
        findViewById(R.id.detail_lingquan_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                    loadInitData(new SimpleCallback() {
                        @Override
                        public void onDone() {
                            if (!isActivityGone()) {
                                handleFanLi(true);
                            }
                        }
                    });
                } else {
                    handleFanLi(true);
                }
            }
        });
        findViewById(R.id.detail_addcart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flips the local collect state, then sets BaseApplication.pushInitDone to whether
                // the state now differs from what the store held when the screen checked it.
                // Adding an item that was not collected sets it to true, and removing it again
                // sets it to false.
                if (collected) {
                    removeFromCollect();
                } else {
                    addToCollect();
                }
                if (serverCollected != collected) {
                    BaseApplication.pushInitDone = true;
                } else {
                    BaseApplication.pushInitDone = false;
                }
            }
        });
        findViewById(R.id.detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onShareClick();
            }
        });
        findViewById(R.id.detail_hd_share_white).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onShareClick();
            }
        });

        detail_cha_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks for a larger coupon, then re-saves the refreshed item if it is collected.
                requestMaxCoupon(item.getTid(), "", new SimpleCallback() {
                    @Override
                    public void onDone() {
                        syncCollect();
                    }
                });
            }
        });

        detail_up_ct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Logs in with notStartAction as the title. After login, handleFanLi(false)
                // refreshes the prices without opening the item.
                final CommonBean assess = new CommonBean(nextAction, notStartAction, "");
                loginForResult(IntentKeys.REQUEST_CODE, assess);
            }
        });

        findViewById(R.id.detail_dingtui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ToastUtil.show(DetailExActivity.this, "点击右侧开启推荐商品", null, 0, null);
            }
        });

        // Each direction gets its own confirm dialog, built once. The pref changes only when the
        // user confirms, and loadRelevantItems reads it, so it affects the next related-items
        // request.
        detail_togglebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareManager == null) {
                    shareManager = PrefsHelper.getInstance("share", DetailExActivity.this);
                }
                boolean isOpen = shareManager.getBoolean("dingtuiToggle", false);
                if (!isOpen) {
                    if (dingtuiDialog == null) {
                        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
                                DetailExActivity.this);
                        builder.setTitle("开启定推");
                        builder.setMessage("开启定推功能后，省钱将会根据您的浏览喜好为您推送相关商品。");
                        builder.setPositiveButton("开启",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        shareManager.putBoolean("dingtuiToggle", true);
                                        detail_togglebutton.toggle(detail_togglebutton.isToggleOn());
                                        dialog.dismiss();
                                    }
                                });
                        builder.setMessageLeftAligned(true);
                        builder.setPositiveTextColor("#f74206");
                        builder.setPositiveBold(true);
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        dingtuiDialog = builder.create();
                        dingtuiDialog.setCancelable(false);
                    }

                    dingtuiDialog.show();
                } else {
                    if (dingtuiCloseDialog == null) {
                        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
                                DetailExActivity.this);
                        builder.setTitle("关闭定推");
                        builder.setMessage("关闭定推功能后，将展示系统默认的推荐商品。");
                        builder.setPositiveButton("关闭",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        shareManager.putBoolean("dingtuiToggle", false);
                                        detail_togglebutton.toggle(detail_togglebutton.isToggleOn());
                                        dialog.dismiss();
                                    }
                                });
                        builder.setMessageLeftAligned(true);
                        builder.setPositiveTextColor("#f74206");
                        builder.setPositiveBold(true);
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        dingtuiCloseDialog = builder.create();
                        dingtuiCloseDialog.setCancelable(false);
                    }
                    dingtuiCloseDialog.show();
                }
            }
        });

        // When the screen opens, the toggle's on state is restored from prefs.
        if (shareManager == null) {
            shareManager = PrefsHelper.getInstance("share", DetailExActivity.this);
        }
        if (shareManager.getBoolean("dingtuiToggle", false)) {
            detail_togglebutton.setToggleOn();
        }
    }

    /**
     * Makes sure the config is loaded, then continues through shareAfterLogin, which checks the
     * config again before calling handleShareFanLi.
     */
    private void onShareClick() {
        if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
            loadInitData(new SimpleCallback() {
                @Override
                public void onDone() {
                    if (!isActivityGone()) {
                        shareAfterLogin();
                    }
                }
            });
        } else {
            shareAfterLogin();
        }
    }

    /**
     * Entry point for sharing. A user with a pid and a mobile number goes straight to createShare.
     * An undecided user gets an opt-in dialog, built fresh each time, whose accept button logs in
     * with shareAction. A user who has already chosen gets a tip on the first tap, which also
     * changes the share button text, and is sent to login on later taps.
     */
    private void handleShareFanLi() {
        if (shareManager == null) {
            shareManager = PrefsHelper.getInstance("share", this);
        }

        boolean isCutFanLi = shareManager.getBoolean("isCutFanLi", false);
        boolean isClickOpenFanLi = shareManager.getBoolean("isClickOpenFanLi", false);

        if (CommonUtils.isNotEmpty(BaseApplication.currentUser)
                && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid())
                && CommonUtils.isNotEmpty(BaseApplication.currentUser.getMobile())) {
            createShare();
        } else if (!isClickOpenFanLi && !isCutFanLi) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setTitle("开启返利-分享赚功能");
            builder.setMessage("是否开启返利、分享赚功能?");
            builder.setPositiveButton("开启返利", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareManager.putBoolean("isClickOpenFanLi", true);
                    final CommonBean assess = new CommonBean(shareAction, "", "");
                    loginForResult(IntentKeys.REQUEST_CODE, assess);
                }
            });

            builder.setNegativeButton("放弃返利", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining only records the choice. No share happens.
                    shareManager.putBoolean("isCutFanLi", true);
                    dialog.dismiss();
                }
            });

            shareFanLiDialog = builder.create();
            shareFanLiDialog.setCancelable(false);
            shareFanLiDialog.show();
        } else {
            fanLiClickCount++;
            if (fanLiClickCount == 1) {
                ToastUtil.show(this, "开启返利后才能正常使用", null, 0, null);
                detail_share_txt.setText("开启返利");
            } else {
                final CommonBean assess = new CommonBean(shareAction, "", "");
                loginForResult(IntentKeys.REQUEST_CODE, assess);
            }
        }
    }

    /**
     * Opens the share creator with the item, the gallery urls and the cash-back text. If the cash
     * back is not known yet, it first requests commission data, which needs the current user's
     * pid, and opens the creator from the callback. The extras are filled inside the callback so
     * they carry the refreshed item.
     */
    private void createShare() {
        hideBadges();
        final Intent intent = new Intent(this, CreateShareActivity.class);
        if (CommonUtils.isNotEmpty(cashBackText)) {
            intent.putExtra("item", item);
            intent.putStringArrayListExtra("imagelist", imageUrls);
            intent.putExtra("yugu", cashBackText);
            startActivityForResult(intent, IntentKeys.REQUEST_CODE);
        } else {
            //重新加载返现
            requestCouponInfo(item.getTid(), "", BaseApplication.currentUser.getTb_qd_pid(), new SimpleCallback() {
                @Override
                public void onDone() {
                    intent.putExtra("item", item);
                    intent.putStringArrayListExtra("imagelist", imageUrls);
                    intent.putExtra("yugu", cashBackText);
                    syncCollect();
                    startActivityForResult(intent, IntentKeys.REQUEST_CODE);
                }
            });
        }
    }

    /**
     * Makes sure the config is loaded before the share opt-in logic runs.
     */
    private void shareAfterLogin() {
        if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
            loadInitData(new SimpleCallback() {
                @Override
                public void onDone() {
                    if (!isActivityGone()) {
                        handleShareFanLi();
                    }
                }
            });
        } else {
            handleShareFanLi();
        }
    }

    /**
     * Builds a red-packet share with a fixed image and fixed text. The share url is the configured
     * share_url plus the tid, with qdid set to the user's pid when one exists. A WeChat favourite
     * result shows a "collected" toast, and every other result shows a "shared" toast.
     */
    private void shareHongBao() {
        HongBao shareBean = new HongBao();
        shareBean.picurl = "https://img.app.example/imgextra/hongbao.jpg";
        shareBean.title = item.getTitle();
        shareBean.desc = "购物前送红包，抢完即止，购物自动减";
        if (CommonUtils.isNotEmpty(BaseApplication.currentUser)
                && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid())) {
            shareBean.shareUrl = BaseApplication.abramApi.share_url + item.getTid()
                    + "?qdid=" + BaseApplication.currentUser.getTb_qd_pid();
        } else {
            shareBean.shareUrl = BaseApplication.abramApi.share_url + item.getTid();
        }
        CommonUtils.shareHongBao(this, shareBean, new ShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                if (SHARE_MEDIA.WEIXIN_FAVORITE.equals(share_media)) {
                    Toast.makeText(DetailExActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DetailExActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private synchronized CollectDao getCollectManager() {
        if (collectManager == null) {
            collectManager = new CollectDao(new CollectDbHelper(this));
        }
        return collectManager;
    }

    /**
     * Appends fixed tracking parameters to the item url before saving. Because item is the shared
     * object, the url shown and opened later also carries them.
     */
    private void addToCollect() {
        if (CommonUtils.isNotEmpty(item.getItem_url())) {
            item.setItem_url(item.getItem_url() + "&src=shiyue_shiyue&from=tool&sight=shiyue");
        }
        getCollectManager().saveItem(item);
        collected = true;
        showCollected();
    }

    /**
     * Removes the entry by tid, then switches the button to the not-collected look.
     */
    private void removeFromCollect() {
        getCollectManager().deleteByTid(item.getTid());
        collected = false;
        showNotCollected();
    }

    /**
     * Switches the bottom-bar label and icon to the collected state.
     */
    private void showCollected() {
        TextView collectText = (TextView) findViewById(R.id.detail_collect);
        collectText.setText("已收藏");
        collectText.setTextColor(0xCFFF3007);
        ImageView collectImg = (ImageView) findViewById(R.id.detail_addcart_img);
        collectImg.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.collection_select));
    }

    /**
     * Switches the bottom-bar label and icon back to the not-collected state.
     */
    private void showNotCollected() {
        TextView collectText = (TextView) findViewById(R.id.detail_collect);
        collectText.setText("收藏");
        collectText.setTextColor(0xFF535353);
        ImageView collectImg = (ImageView) findViewById(R.id.detail_addcart_img);
        collectImg.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.collection_unselect));
    }

    /**
     * Looks up the tid in the collect store, on the worker thread. When found, it sets both
     * collect flags and posts message 2 so the UI change runs on the handler. collectChecked tells
     * syncCollect that the lookup is done. Without an item, it retries once after 3 s on the
     * handler.
     */
    private void checkCollected() {
        if (CommonUtils.isNotEmpty(item)) {
            serverCollected = getCollectManager().isCollected(item.getTid());
            if (serverCollected) {
                collected = true;
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
            }
            collectChecked = true;
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityGone()) {
                        if (CommonUtils.isNotEmpty(item)) {
                            serverCollected = collectManager.isCollected(item.getTid());
                            if (serverCollected) {
                                collected = true;
                                Message msg = Message.obtain();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                            collectChecked = true;
                        }
                    }
                }
            }, 3000);
        }
    }


    /**
     * Hides the max-coupon and upgrade badges, which only apply to the no-pid path.
     */
    private void hideBadges() {
        if (detail_cha_max.getVisibility() != View.GONE) {
            detail_cha_max.setVisibility(View.GONE);
        }

        if (detail_up_ct.getVisibility() != View.GONE) {
            detail_up_ct.setVisibility(View.GONE);
        }
    }

    /**
     * The buying path for commission users. It uses the cached prices if requestCouponInfo has
     * already finished; otherwise it requests them and re-saves the collect entry. In both cases
     * the item opens when openAfter is true.
     */
    private void loadPriceThen(final boolean openAfter) {
        hideBadges();
        if (priceLoaded) {
            if (openAfter) {
                openItem(item);
            }
        } else {
            requestCouponInfo(item.getTid(), "", BaseApplication.currentUser.getTb_qd_pid(), new SimpleCallback() {
                @Override
                public void onDone() {
                    if (!isActivityGone()) {
                        syncCollect();
                        if (openAfter) {
                            openItem(item);
                        }
                    }
                }
            });
        }
    }

    /**
     * The buying path without a pid. With real-time config, it opens at once if high info was
     * already fetched, and otherwise fetches and then opens. Without it, an item with a click url
     * and a positive end time opens directly, and any other item follows the same fetch-once rule.
     */
    private void loadHighInfo() {
        if (detail_cha_max.getVisibility() != View.VISIBLE) {
            detail_cha_max.setVisibility(View.VISIBLE);
        }
        if (shareManager == null) {
            shareManager = PrefsHelper.getInstance("share", DetailExActivity.this);
        }
        boolean isCutFanLi = shareManager.getBoolean("isCutFanLi", false);
        if (isCutFanLi) {
            if (detail_up_ct.getVisibility() != View.GONE) {
                detail_up_ct.setVisibility(View.GONE);
            }
        } else {
            if (detail_up_ct.getVisibility() != View.VISIBLE) {
                detail_up_ct.setVisibility(View.VISIBLE);
            }
        }

        if (BaseApplication.abramApi.is_realtime_high) {
            if (highLoaded) {
                openItem(item);
            } else {
                requestHighInfo(item.getTid(), "", new SimpleCallback() {
                    @Override
                    public void onDone() {
                        syncCollect();
                        if (!isActivityGone()) {
                            openItem(item);
                        }
                    }
                });
            }
        } else {
            if (CommonUtils.isNotEmpty(item.getPc_click_url()) && item.getEnd_time() > 0) {
                openItem(item);
            } else {
                if (highLoaded) {
                    openItem(item);
                } else {
                    requestHighInfo(item.getTid(), "", new SimpleCallback() {
                        @Override
                        public void onDone() {
                            syncCollect();
                            if (!isActivityGone()) {
                                openItem(item);
                            }
                        }
                    });
                }
            }
        }
    }

    // 购物车页面
    public void openCart() {
        // Opens the cart screen with action "cart" for a result, so the return passes through
        // onActivityResult.
        Intent intent = new Intent(this, AlibcCartActivity.class);
        intent.putExtra("action", "cart");
        startActivityForResult(intent, IntentKeys.REQUEST_CODE);
    }

    /**
     * Slides the panel out and hides it when the animation ends. The flag is cleared first, so
     * repeated calls during the animation do nothing.
     */
    public void hideMoreEvaluate() {
        if (moreEvaluateShown) {
            moreEvaluateShown = false;
            final LinearLayout wrapper = (LinearLayout) findViewById(R.id.detail_more_evaluate);
            Animation rightout = AnimationUtils.loadAnimation(this, R.anim.right_out);
            rightout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    wrapper.clearAnimation();
                    wrapper.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            wrapper.startAnimation(rightout);
        }
    }

    public boolean isMoreEvaluateShown() {
        return moreEvaluateShown;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back first closes the evaluate panel. Only when the panel is closed does it pause the video
     * and finish the activity.
     */
    private void goBack() {
        if (moreEvaluateShown) {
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
     * Blanks the page, clears history, detaches the view from its parent and destroys it. Any
     * exception is swallowed, so a second call on a view that has already been detached ends in
     * the catch.
     */
    private void destroyWebView(final WebView webView) {
        if (webView != null) {
            try {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the item's mobile page in an ItemWebView inside the evaluate panel. Its
     * DetailWebClient watches the sub-requests that page makes and scrapes the gallery, ratings,
     * seller and description from them. Type "C" items use one host and all others use another.
     * The final url becomes the Referer for those refetches.
     */
    private void loadItemWebView() {
        try {
            if (CommonUtils.isNotEmpty(item)) {
                itemWebView = new ItemWebView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                itemWebView.setLayoutParams(params);
                itemWebView.setIni(this);
                // Only one web view lives in the panel at a time, so the evaluate view is torn
                // down before this one is added.
                destroyWebView(evaluateWebView);
                LinearLayout wrapper = (LinearLayout) findViewById(R.id.detail_more_evaluate);
                wrapper.addView(itemWebView);
                String url;
                if ("C".equals(item.getType())) {
                    url = "https://h5.m.taobao.com/awp/core/detail.htm?id=" + item.getTid();
                } else {
                    url = "https://detail.m.tmall.com/item.htm?id=" + item.getTid();
                }

                url = CommonUtils.fixUrl(url);
                referer = url;
                DetailWebClient detailClient = new DetailWebClient(DetailExActivity.this);
                itemWebView.setWebViewClient(detailClient);
                itemWebView.setWebChromeClient(new WebChromeClient());
                itemWebView.loadUrl(url);
            }
        } catch (Exception e) {
        }
    }

    /**
     * On first use, replaces the item web view with an evaluate web view, which ends the item
     * page's scraping, and loads the configured evaluate url with {0} replaced by the tid. On
     * every call it reloads a page the client reports as not ready, then slides the panel in.
     */
    private void showEvaluate() {
        try {
            moreEvaluateShown = true;
            if (evaluateWebView == null) {
                evaluateWebView = new ProgressWebView(DetailExActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                evaluateWebView.setLayoutParams(params);
                evaluateWebView.setIni(this);
                destroyWebView(itemWebView);
                LinearLayout wrapper = (LinearLayout) findViewById(R.id.detail_more_evaluate);
                wrapper.addView(evaluateWebView);
                if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                    BaseApplication.abramApi.evaluate_url = "";
                }

                String url = BaseApplication.abramApi.evaluate_url.replace("{0}", item.getTid());
                url = CommonUtils.fixUrl(url);
                evaluateClient = new ActivityWebViewClient(this);
                evaluateWebView.setWebViewClient(evaluateClient);
                evaluateWebView.setWebChromeClient(new ProgressChromeClient());
                evaluateWebView.loadUrl(url);
            }

            if (evaluateClient != null && !evaluateClient.pageReady && evaluateWebView != null) {
                evaluateWebView.reload();
            }
            final LinearLayout wrapper = (LinearLayout) findViewById(R.id.detail_more_evaluate);
            Animation rightin = AnimationUtils.loadAnimation(this, R.anim.right_in);
            rightin.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    wrapper.clearAnimation();
                    if (animation != null) {
                        animation.cancel();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            // The panel must be visible before the slide-in animation starts. hideMoreEvaluate
            // reverses this.
            wrapper.setVisibility(View.VISIBLE);
            wrapper.startAnimation(rightin);
        } catch (Exception e) {
        }
    }

    /**
     * Loads every queued view that has any part on screen and drops it and its url from the
     * queues. The loop walks backwards so that removals do not shift indexes still to be visited.
     */
    private void loadVisibleImages(final ArrayList<ImageView> img, ArrayList<String> url) {
        for (int i = img.size() - 1; i >= 0; i--) {
            ImageView imgi = img.get(i);
            Rect visible = new Rect();
            if (imgi.getLocalVisibleRect(visible)) {
                Glide.with(this).load(url.get(i)).dontAnimate().into(imgi);
                img.remove(i);
                url.remove(i);
            }
        }
    }

    /**
     * Does the same for description images. A declared height over 6000 px uses the other Glide
     * call, passing half the declared width and height, so 790×12000 passes 395×6000.
     */
    private void loadVisibleSizedImages(final ArrayList<ImageView> img, ArrayList<String> url, ArrayList<ImageSize> sizes) {
        for (int i = img.size() - 1; i >= 0; i--) {
            ImageView imgi = img.get(i);
            Rect visible = new Rect();
            if (imgi.getLocalVisibleRect(visible)) {
                final String urlFinal = url.get(i);

                if (sizes.get(i).height > 6000) {
                    Glide.with(this).load(urlFinal).override(sizes.get(i).width / 2, sizes.get(i).height / 2).into(imgi);
                } else {
                    Glide.with(this).load(urlFinal).dontAnimate().into(imgi);
                }

                img.remove(i);
                url.remove(i);
                sizes.remove(i);
            }
        }
    }

    /**
     * Clears the background of every tab except selectedTitle, which must not be null.
     */
    private void clearTitleSelection(ArrayList<LinearLayout> titles) {
        for (int i = 0; i < titles.size(); i++) {
            if (!selectedTitle.equals(titles.get(i))) {
                titles.get(i).setBackgroundResource(0);
            }
        }
    }

    /**
     * Highlights the inner layout of the tapped tab, after clearing all the others.
     */
    private void selectTitle(RelativeLayout tab) {
        selectedTitle = (LinearLayout) ((LinearLayout) tab.getChildAt(1)).getChildAt(0);
        clearTitleSelection(titleLayouts);
        selectedTitle.setBackgroundResource(R.drawable.bg_radius_detail_title_select);
    }

    /**
     * The tab's highlight target is child 0 of its child 1. selectTitle takes the same view.
     */
    private LinearLayout getTitleLayout(RelativeLayout tab) {
        return (LinearLayout) ((LinearLayout) tab.getChildAt(1)).getChildAt(0);
    }

    /**
     * Shows the Alibc login only when the user is not already logged in. On success it stores the
     * library session in BaseApplication.aliSession if none was set, then calls back; on
     * failure it shows a toast and calls back. When the user is already logged in, the callback is
     * never called. The review page's client calls it when the page asks for a login.
     */
    public void ensureLogin(final LoginListener callback) {
        if (!isActivityGone()) {
            final AlibcLogin alibcLogin = AlibcLogin.getInstance();
            if (!alibcLogin.isLogin()) {
                alibcLogin.showLogin(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(int code, String userId, String nick) {
                        if (!isActivityGone()) {
                            if (CommonUtils.isEmpty(BaseApplication.aliSession)) {
                                BaseApplication.aliSession = alibcLogin.getSession();
                            }
                            Toast.makeText(DetailExActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (!isActivityGone()) {
                            Toast.makeText(DetailExActivity.this, "请登录后查看~", Toast.LENGTH_LONG).show();
                            callback.onEnd();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports a rank and an encoded app list together with a time and a signature that
     * CommonUtils.getSign computes over the same four values. On code 1 with a result, it saves the
     * returned user and recomputes the cash-back text with the same formula as requestCouponInfo,
     * reading the fanli rates again after saveUser.
     */
    private void updateAppsRank(int rank, String apps) {
        String utoken;
        // A user without a token sends an empty utoken. currentUser itself must be set, and
        // checkAppsRank ensures it is.
        if (CommonUtils.isEmpty(BaseApplication.currentUser.token)) {
            utoken = "";
        } else {
            utoken = BaseApplication.currentUser.token;
        }
        // The time is sent in epoch seconds, as a string.
        String time = "" + System.currentTimeMillis() / 1000L;
        Map<String, Object> params = new HashMap<>();
        params.put("time", time);
        params.put("utoken", utoken);
        params.put("rank", rank);
        params.put("apps", apps);
        String sign = CommonUtils.getSign(params);
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable arg0) {
                if (!isActivityGone()) {
                }
            }

            @Override
            public void onNext(Object arg0) {
                handleResult((String) arg0);
            }

            private void handleResult(String arg0) {
                if (!isActivityGone()) {
                    ResultData data = new Gson().fromJson(arg0, ResultData.class);
                    if (data.code == 1 && CommonUtils.isNotEmpty(data.result)) {
                        saveUser(data.result);
                        float l_maxCommissionRate = CommonUtils.isNotEmpty(maxCommissionRate)
                                ? Float.parseFloat(maxCommissionRate) : 0;
                        float maxMoney = getFanliRate();
                        float countMoney = getFanliCostRate();
                        if (CommonUtils.isNotEmpty(maxCommissionRate) && maxMoney > 0) {
                            float cashBack = l_maxCommissionRate * item.getNowprice() * countMoney * maxMoney / 100;
                            DecimalFormat cashFormat = new DecimalFormat("0.00");
                            cashBackText = cashFormat.format(cashBack);
                            detail_linquan.setText("立即领券\r\n返现金 " + cashBackText);
                            detail_lingquan_bt_linquan.setText("领券购买\r\n返现金 " + cashBackText);
                            detail_share_txt.setText("分享赚钱\r\n赚佣金 " + cashBackText);
                        }
                    }
                }
            }
        };

        ApiClient.getInstance().request(subscriber, utoken, time, rank, apps, sign);
    }

    // 按已安装应用计算等级，高于当前等级时上报
    private void checkAppsRank() {
        // Runs only when the config enables it, the user exists with an id above updateBase and
        // has a pid, and the config lists apps.
        if (BaseApplication.abramApi.isAutoUpdate && CommonUtils.isNotEmpty(BaseApplication.currentUser)
                && BaseApplication.currentUser.getId() > BaseApplication.abramApi.updateBase
                && CommonUtils.isNotEmpty(BaseApplication.abramApi.apps)
                && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid())) {
            Iterator<Map.Entry<String, Integer>> iterator = BaseApplication.abramApi.apps.entrySet().iterator();
            String apps = "";
            // The rank (launchState) is rebuilt from scratch on every check.
            BaseApplication.launchState = 0;
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                int rank = entry.getValue().intValue();
                String packageName = entry.getKey().trim();
                // Installed apps are joined into a list separated by "|". An app that raises the
                // running maximum is always added; others are added only while the list is under
                // 400 chars. Ranks A=3, B=5, C=2, iterated in that order, give rank 5 and
                // "A|B|C|".
                if (isPackageInstalled(packageName)) {
                    if (BaseApplication.launchState < rank) {
                        BaseApplication.launchState = rank;
                        apps = apps + packageName + "|";
                        continue;
                    }
                    if (apps.length() < 400) {
                        apps = apps + packageName + "|";
                    }
                }
            }
            // Reports only when the new maximum exceeds the user's rank. The trailing "|" is
            // removed before CommonUtils.encode, and the encoded list is kept in
            // BaseApplication.appsCode.
            if (BaseApplication.currentUser.getRank() < BaseApplication.launchState && CommonUtils.isNotEmpty(apps)) {
                BaseApplication.appsCode = CommonUtils.encode(apps.substring(0, apps.length() - 1), (String) null);
                updateAppsRank(BaseApplication.launchState, BaseApplication.appsCode);
            }
        }
    }

    @Override
    protected void onRestart() {
        // On return to this screen the app rank is checked, unless resumeCheck was cleared by the
        // buy flow or a result. That skip happens only once.
        if (resumeCheck) {
            if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                loadInitData(new SimpleCallback() {
                    @Override
                    public void onDone() {
                        if (!isActivityGone()) {
                            checkAppsRank();
                        }
                    }
                });
            } else if (!isActivityGone()) {
                checkAppsRank();
            }
        } else {
            resumeCheck = true;
        }
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears resumeCheck, so the next onRestart skips the rank check once.
        resumeCheck = false;
        // Only a login result resumes a flow. Any open opt-in dialog is dismissed, and then the
        // action tag in the returned CommonBean selects either handleFanLi (which opens the item
        // unless the title is "notStartNative") or createShare.
        if (requestCode == IntentKeys.REQUEST_CODE && resultCode == IntentKeys.RESULT_CODE_LOGIN) {
            if (openFanLiDialog != null) {
                openFanLiDialog.dismiss();
            }
            if (shareFanLiDialog != null) {
                shareFanLiDialog.dismiss();
            }
            if (CommonUtils.isNotEmpty(data)) {
                CommonBean bean = (CommonBean) data.getParcelableExtra(IntentKeys.EXTRA_COMMON_BEAN);
                if (CommonUtils.isNotEmpty(bean) && nextAction.equals(bean.url)) {
                    if ("notStartNative".equals(bean.title)) {
                        handleFanLi(false);
                    } else {
                        handleFanLi(true);
                    }
                }
                if (CommonUtils.isNotEmpty(bean) && shareAction.equals(bean.url)) {
                    createShare();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Releases what the screen holds: closes the DB, empties the dynamic layouts, recycles the
     * cover bitmap, clears and nulls the lists, stops the breathing badge and destroys both web
     * views.
     */
    @Override
    protected void onDestroy() {
        if (collectManager != null) {
            collectManager.close();
        }
        Glide.get(this).clearMemory();
        if (descLayout != null) {
            descLayout.removeAllViews();
        }
        descLayout = null;
        if (samilerLayout != null) {
            samilerLayout.removeAllViews();
        }
        samilerLayout = null;
        videoView = null;
        // The bitmap is recycled only if it has not been recycled already.
        if (videoCover != null && !videoCover.isRecycled()) {
            videoCover.recycle();
            videoCover = null;
        }

        item = null;
        if (pageViews != null) {
            pageViews.clear();
            pagerAdapter = null;
        }
        videoFrame = null;
        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }
        videoPlaceholder = null;
        if (indicators != null) {
            indicators.clear();
            indicators = null;
        }
        if (descImages != null) {
            descImages.clear();
            descImages = null;
        }
        if (descImageUrls != null) {
            descImageUrls.clear();
            descImageUrls = null;
        }
        if (descImageSizes != null) {
            descImageSizes.clear();
            descImageSizes = null;
        }
        if (similarImages != null) {
            similarImages.clear();
            similarImages = null;
        }
        if (similarImageUrls != null) {
            similarImageUrls.clear();
            similarImageUrls = null;
        }
        if (relevantImages != null) {
            relevantImages.clear();
            relevantImages = null;
        }
        if (relevantImageUrls != null) {
            relevantImageUrls.clear();
            relevantImageUrls = null;
        }
        if (detail_bijia_warning != null) {
            detail_bijia_warning.stopBreathe();
        }
        destroyWebView(itemWebView);
        destroyWebView(evaluateWebView);
        System.gc();
        super.onDestroy();
    }

    /**
     * Shows the cover image again when playback reaches the end.
     */
    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        private ImageView coverView;

        public VideoCompletionListener(ImageView coverView) {
            this.coverView = coverView;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (CommonUtils.isNotEmpty(coverView)) {
                coverView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Web client for the item page. Every resource the page loads is checked against five url
     * markers, and matching resources are refetched off the main thread with the page's cookies
     * and Referer so the responses can be parsed here. Results reach views only through runnables
     * posted to the handler, and errors are dropped.
     */
    public class DetailWebClient extends WebViewClient {
        private BaseActivity activity;

        public DetailWebClient(BaseActivity ctx) {
            activity = ctx;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // All five handlers see every url, and each one filters by its own marker.
            handleItemUrl(url);
            handleRateUrl(url);
            handleDescNewUrl(url);
            handleDetailUrl(url);
            handleDescUrl(url);
        }

        /**
         * Handles the detail JSONP. If seller, rate or item data exists, it fills the gallery plus
         * whichever of rate and seller is present. Otherwise it builds the gallery from the main
         * image alone, if that has not been done yet.
         */
        private void handleDetailUrl(String url) {
            if (url != null && url.indexOf("mtop.taobao.detail.getdetail") != -1) {
                fetchAsync(url, "UTF-8", true, new DataCallback() {
                    @Override
                    public void onSuccess(String resultText) {
                        Gson gson = new Gson();
                        final tbDetail detail = gson.fromJson(resultText, tbDetail.class);

                        if (CommonUtils.isNotEmpty(detail) && CommonUtils.isNotEmpty(detail.data)
                                && (CommonUtils.isNotEmpty(detail.data.seller)
                                || CommonUtils.isNotEmpty(detail.data.rate) || CommonUtils.isNotEmpty(detail.data.item))) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        addImages(detail);
                                        if (CommonUtils.isNotEmpty(detail.data.rate)) {
                                            fillRate(detail);
                                        }
                                        if (CommonUtils.isNotEmpty(detail.data.seller)) {
                                            fillSeller(detail);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else {
                            if (!detailImagesAdded) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            addImages((tbDetail) null);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                    }
                });
            }
        }

        private void handleDescUrl(String url) {
            // Handles the description JSONP, skipping urls that contain "punish?". Page entries go
            // through addDescImages; if there are none, img src values scraped from the PC HTML
            // description go through addPlainDescImages.
            if (url != null && url.indexOf("mtop.taobao.detail.getdesc") != -1 && url.indexOf("punish?") == -1) {
                fetchAsync(url, "UTF-8", true, new DataCallback() {
                    @Override
                    public void onSuccess(String resultText) {
                        if (activity.isActivityGone()) return;
                        Gson gson = new Gson();
                        final descBody body = gson.fromJson(resultText, descBody.class);

                        if (CommonUtils.isNotEmpty(body)
                                && CommonUtils.isNotEmpty(body.data)
                                && CommonUtils.isNotEmpty(body.data.wdescContent)
                                && CommonUtils.isNotEmpty(body.data.wdescContent.pages)) {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        addDescImages(body.data.wdescContent.pages);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                        } else if (CommonUtils.isNotEmpty(body) && CommonUtils.isNotEmpty(body.data)
                                && CommonUtils.isNotEmpty(body.data.pcDescContent)) {
                            // Captures the src value of each img tag, quoted with either single or
                            // double quotes, ignoring case. For example, <IMG class=a src='x.jpg'>
                            // yields x.jpg.
                            String regEx_img = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
                            Pattern p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
                            Matcher m_image = p_image.matcher(body.data.pcDescContent);
                            final ArrayList<String> pages = new ArrayList<>();
                            while (m_image.find()) {
                                String imgSrc = m_image.group(1);
                                pages.add(imgSrc);
                            }

                            if (pages.size() > 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            addPlainDescImages(pages);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                    }
                });
            }
        }

        /**
         * Handles the HTML description, read as GBK. Only img tags whose src is followed directly
         * by align=absmiddle count, so <img src="a.jpg" align="absmiddle"> yields a.jpg but <img
         * align="absmiddle" src="a.jpg"> yields nothing.
         */
        private void handleDescNewUrl(String url) {
            if (url != null && url.indexOf("descnew.taobao.com") != -1) {
                fetchAsync(url, "GBK", false, new DataCallback() {
                    @Override
                    public void onSuccess(String resultText) {
                        if (activity.isActivityGone()) return;
                        String regEx_img = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"]\\s*align=['\"]absmiddle['\"][^>]*>";
                        Pattern p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
                        Matcher m_image = p_image.matcher(resultText);
                        final ArrayList<String> pages = new ArrayList<>();
                        while (m_image.find()) {
                            String imgSrc = m_image.group(1);
                            pages.add(imgSrc);
                        }

                        if (pages.size() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        addPlainDescImages(pages);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                    }
                });
            }
        }

        /**
         * Handles the rate list JSONP, which fills the ratings header through fillRates when data
         * is present.
         */
        private void handleRateUrl(String url) {
            if (url != null && url.indexOf("mtop.tmall.rateweb.detailrateservice.coronetgetratelist") != -1) {
                fetchAsync(url, "UTF-8", true, new DataCallback() {
                    @Override
                    public void onSuccess(String resultText) {
                        if (activity.isActivityGone()) return;
                        Gson gson = new Gson();
                        final Detailrates microRate = gson.fromJson(resultText, Detailrates.class);

                        if (CommonUtils.isNotEmpty(microRate) && CommonUtils.isNotEmpty(microRate.data)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        fillRates(microRate);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                    }
                });
            }
        }

        /**
         * Handles the item page HTML, read as GBK. It takes the JSON assigned to _DATA_Detail; the
         * greedy group runs to the last ";</script><script>" in the page. When the parsed JSON has
         * any of item, rate, seller or description, each present part is filled. Otherwise the
         * gallery falls back to the main image, once.
         */
        private void handleItemUrl(String url) {
            if (url != null && url.indexOf("https://detail.m.tmall.com/item.htm") != -1) {
                fetchAsync(url, "GBK", false, new DataCallback() {
                    @Override
                    public void onSuccess(String resultText) {
                        if (activity.isActivityGone()) return;
                        String regex = "var\\s*_DATA_Detail\\s*=\\s*([\\w\\W]*)\\;\\<\\/script\\>\\<script\\>";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(resultText);
                        if (matcher.find()) {
                            String tmallProductInfo = matcher.group(1);
                            Gson gson = new Gson();
                            final tbDetailOne one = (tbDetailOne) gson.fromJson(tmallProductInfo, new TypeToken<tbDetailOne>() {
                            }.getType());

                            if (CommonUtils.isNotEmpty(one) && (CommonUtils.isNotEmpty(one.item)
                                    || CommonUtils.isNotEmpty(one.rate) || CommonUtils.isNotEmpty(one.seller) || CommonUtils.isNotEmpty(one.detailDesc))) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            addImagesOne(one);
                                            if (CommonUtils.isNotEmpty(one.rate)) {
                                                fillRateOne(one);
                                            }
                                            if (CommonUtils.isNotEmpty(one.seller)) {
                                                fillSellerOne(one);
                                            }
                                            if (CommonUtils.isNotEmpty(one.detailDesc)) {
                                                addDescFromOne(one);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } else {
                                if (!oneImagesAdded) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                addImagesOne((tbDetailOne) null);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            if (!oneImagesAdded) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            addImagesOne((tbDetailOne) null);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Two specific error codes replace the page with the bundled error.html asset. Every
            // other error goes to the default handling.
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
                String data = AssetReader.readAssetText(activity, "error.html");
                view.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        /**
         * Applies the same rule for the request-based error callback on newer API levels, to the
         * main frame only.
         */
        @Override
        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame() && (error.getErrorCode() == ERROR_HOST_LOOKUP || error.getErrorCode() == ERROR_TIMEOUT)) {
                String data = AssetReader.readAssetText(activity, "error.html");
                view.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);
            } else {
                super.onReceivedError(view, request, error);
            }
        }

        /**
         * Starts a new thread per request. The callback runs on that worker thread, so every
         * caller posts its UI work to the handler.
         */
        protected void fetchAsync(final String url, final String charset,
                                  final boolean isJsonP, final DataCallback callback) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchSync(url, charset, isJsonP, callback);
                    }
                }).start();
            } catch (Exception e) {
            }
        }

        // 带上页面 Cookie 和 Referer 重新请求资源；JSONP 时去掉外层回调
        private synchronized void fetchSync(String url, String charset,
                                            boolean isJsonP, DataCallback callback) {
            // The method is synchronized on the client, so concurrent fetches from the page run
            // one at a time even though each has its own thread.
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            try {
                StringBuilder result = new StringBuilder();
                // The cookies the web view holds for this url are sent along, together with the
                // page url as Referer.
                String cookieStr = CookieManager.getInstance().getCookie(url);
                URL cUrl = new URL(url);
                connection = (HttpURLConnection) cUrl.openConnection(Proxy.NO_PROXY);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(40000);
                connection.setRequestProperty("Cookie", cookieStr);
                connection.setRequestProperty("contentType", charset);
                connection.setRequestProperty("Referer", referer);

                reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), charset));
                String line = null;
                // Lines are joined without separators, so the result is a single line. The regexes
                // above use [\w\W] and do not depend on newlines.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                String resultText = result.toString();
                // JSONP unwrapping keeps what lies between the first "(" and the last ")", so
                // cb({"a":1}) gives {"a":1}. A body without parentheses throws and goes to
                // onError, as does any exception thrown inside onSuccess.
                if (isJsonP) {
                    callback.onSuccess(resultText.substring(resultText.indexOf("(") + 1,
                            resultText.lastIndexOf(")")));
                } else {
                    callback.onSuccess(resultText);
                }
            } catch (Exception e) {
                callback.onError(e);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Serves pageViews as pager pages and loads each picture into its ImageView when the page is
     * created. Positions past the end are clamped to the last page.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (CommonUtils.isEmpty(pageViews)) ? 0 : pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clamps in the same way as instantiateItem, so a position past the end removes the
            // last view.
            int destroyIndex = (position >= pageViews.size()) ? (pageViews.size() - 1) : position;
            container.removeView(pageViews.get(destroyIndex));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position >= pageViews.size()) {
                position = pageViews.size() - 1;
            }
            if (ImageView.class.isInstance(pageViews.get(position))) {
                // In video mode pageViews has one more entry than imageUrls, so picture page p
                // shows url p−1; page 2 shows imageUrls[1].
                if (imageUrls.size() < pageViews.size() && position > 0) {
                    String url2 = CommonUtils.fixUrl(imageUrls.get(position - 1));
                    Glide.with(DetailExActivity.this).load(url2).into((ImageView) pageViews.get(position));
                } else if (position == 0) {
                    String url2 = CommonUtils.fixUrl(imageUrls.get(position));
                    Glide.with(DetailExActivity.this).load(url2).into(new GlideDrawableImageViewTarget((ImageView) pageViews
                            .get(position)) {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                                    GlideAnimation<? super GlideDrawable> glideAnimation) {
                            super.onResourceReady(
                                    resource, glideAnimation);
                            if (detail_loading.getVisibility() == View.VISIBLE) {
                                detail_loading.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // Without a video page, page p shows url p.
                    String url2 = CommonUtils.fixUrl(imageUrls.get(position));
                    Glide.with(DetailExActivity.this).load(url2).into((ImageView) pageViews.get(position));
                }
            }
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Page changes update the video/picture tabs in video mode and the dots otherwise.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        boolean isDragging = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case 1:
                    isDragging = false;
                    break;
                case 2:
                    isDragging = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (isVideo) {
                selectTab(position);
            } else {
                updateIndicator(position);
            }
        }
    }

    /**
     * Declared pixel size of a queued description image, kept at the same index as its view and
     * url. Its height decides whether the image is loaded at half size.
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
