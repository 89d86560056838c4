/*
 * Shows one item from the launching Intent as a scrolling detail page: a pager with an optional
 * video before the images, prices, seller and review blocks, description images, similar items and
 * a grid of further items. onCreate posts setupFromItem, which binds prices, sets hasVideo and
 * runs loadPageContent (after loadInitData when BaseApplication.abramApi is empty); that chains
 * setupPager, loadTbDetail, loadDescPages and loadSimilarItems. Section images are queued as
 * parallel ImageView and url lists and loaded only once a scroll shows them. Scroll position also
 * drives the header fade, the highlighted tab, the back-to-top button and the one-time
 * further-item fetch.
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
import com.drasato.sq.bean.Item;
import com.drasato.sq.bean.KouLing;
import com.drasato.sq.bean.Samiler;
import com.drasato.sq.bean.descBody;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.bean.itemBodyLanmu;
import com.drasato.sq.bean.tbDetail;
import com.drasato.sq.callback.LoginListener;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.constant.IntentKeys;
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
import com.drasato.sq.utils.ToastUtil;
import com.drasato.sq.view.CostomHorizontalScrollView;
import com.drasato.sq.view.CustomGridView;
import com.drasato.sq.view.CustomScrollView;
import com.drasato.sq.view.MyVideoView;
import com.drasato.sq.view.SlideShowView;
import com.drasato.sq.view.TextViewEx;
import com.drasato.sq.webview.ActivityWebViewClient;
import com.drasato.sq.webview.ProgressChromeClient;
import com.drasato.sq.webview.ProgressWebView;
import com.youth.banner.WeakHandler;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * isActivityGone, loadInitData, getAndroidId and startActivitySlide are inherited; most
 * asynchronous callbacks below check isActivityGone before touching views, because responses can
 * arrive after the screen has closed.
 */
public class DetailLanmuItemActivity extends BaseActivity implements ActivityWebViewClient.EvaluateHost {
    /**
     * Containers looked up when the similar-item and description responses arrive; onDestroy
     * empties them and drops the references.
     */
    private LinearLayout similarLayout;
    private LinearLayout descLayout;

    /**
     * Overlay hidden only when the cover image on pager page 0 finishes loading in
     * PhotoPagerAdapter.instantiateItem.
     */
    @Bind(R.id.detail_loading)
    LinearLayout detail_loading;

    /**
     * Main vertical scroller; its scroll callback drives the header alpha, the tab highlight, the
     * back-to-top button and all lazy image loading.
     */
    @Bind(R.id.detail_ct_sv)
    CustomScrollView detail_ct_sv;
    /**
     * Its width minus the white header's height is the fade distance, and its height is subtracted
     * from section tops when a tab scrolls to a section.
     */
    @Bind(R.id.detail_head_main)
    FrameLayout detail_head_main;
    /**
     * Alpha goes from 0 to 1 over the fade distance as the page scrolls down.
     */
    @Bind(R.id.detail_head_while)
    LinearLayout detail_head_while;
    /**
     * Both back buttons call handleBack, so both close the review panel first when it is open.
     */
    @Bind(R.id.detail_back_white)
    LinearLayout detail_back_white;
    @Bind(R.id.detail_back_gray)
    LinearLayout detail_back_gray;

    /**
     * The four header tabs in page order; tapping bb scrolls to the top and pj, xq and tj scroll
     * to detail_ct_pj, detail_ct_xq and detail_ct_tj, and selectTab highlights a layout nested
     * inside each.
     */
    @Bind(R.id.detail_hd_mid_bb)
    RelativeLayout detail_hd_mid_bb;
    @Bind(R.id.detail_hd_mid_pj)
    RelativeLayout detail_hd_mid_pj;
    @Bind(R.id.detail_hd_mid_xq)
    RelativeLayout detail_hd_mid_xq;
    @Bind(R.id.detail_hd_mid_tj)
    RelativeLayout detail_hd_mid_tj;

    /**
     * The ViewPager is looked up inside this view in setupFromItem.
     */
    @Bind(R.id.detail_slide_view)
    SlideShowView detail_slide_view;
    /**
     * Video/picture switch bar, visible instead of detail_ispics only when the item has a video.
     */
    @Bind(R.id.detail_isshipin)
    LinearLayout detail_isshipin;
    /**
     * Receives the dot indicators added in setupDetailImages for items without video.
     */
    @Bind(R.id.detail_ispics)
    LinearLayout detail_ispics;
    /**
     * Visible while the description section's top is above the current scroll position; tapping it
     * smooth-scrolls to 0.
     */
    @Bind(R.id.bt_to_top)
    View bt_to_top;
    @Bind(R.id.detail_lingquan_bt_linquan)
    TextView detail_lingquan_bt_linquan;
    @Bind(R.id.detail_linquan)
    TextView detail_linquan;
    @Bind(R.id.detail_share_txt)
    TextView detail_share_txt;

    /**
     * Poster inside the video frame: the handler sets the downloaded bitmap on it and
     * PlaybackCompletionListener makes it visible again when playback ends.
     */
    private ImageView videoPlaceholder;
    private ViewPager viewPager;
    /**
     * The three price views are looked up in onCreate and filled in setupFromItem.
     */
    private TextView nowPriceText;
    private TextViewEx originalPriceText;
    private TextView priceLabelText;
    /**
     * Highlight layout of the current tab; null until selectTab first runs, and
     * resetTabBackgrounds is only reached after selectTab has set it.
     */
    private LinearLayout selectedTab;
    /**
     * Only assigned when hasVideo is true, so the methods that also run for image-only items check
     * it with CommonUtils.isNotEmpty first.
     */
    private MyVideoView videoView;
    private String tempText;
    /**
     * Parcel from the "item" extra; most methods dereference it without a null check, so the
     * launching Intent must carry it.
     */
    private itemBodyLanmu item;

    /**
     * Inflated video frame that setupPager adds as page 0 of the pager when hasVideo.
     */
    private FrameLayout frameLayout_videoView;

    /**
     * Written on the background thread in loadVideoPoster and read by the handler on message 1;
     * recycled in onDestroy if not already recycled.
     */
    private Bitmap bitmap;
    /**
     * Highlight layouts of the four tabs in header order, filled in setupListeners.
     */
    private ArrayList<LinearLayout> ll_Layouts = new ArrayList<>();
    // true while the scroll was started by tapping a header tab
    private boolean scrollByTab = true;
    /**
     * Set at the start of loadRelevantItems, so the scroll threshold starts that request at most
     * once, even when it fails.
     */
    private boolean relevantLoaded = false;
    private String isNext = "isNext";
    private String notstartNative = "notStartNative";
    private String isFromClickShare = "isFromClickShare";

    /**
     * Receives the poster-ready message (what == 1) sent from the background thread in
     * loadVideoPoster and sets the bitmap on videoPlaceholder, skipping it when the activity is
     * gone or the placeholder is null; returning false leaves the message unconsumed.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message message) {
            if (!DetailLanmuItemActivity.this.isActivityGone() && message.what == 1
                    && CommonUtils.isNotEmpty(DetailLanmuItemActivity.this.videoPlaceholder)) {
                DetailLanmuItemActivity.this.videoPlaceholder.setImageBitmap(DetailLanmuItemActivity.this.bitmap);
            }
            return false;
        }
    });

    /**
     * Pages served by PhotoPagerAdapter: the video frame first when hasVideo, then one ImageView
     * per entry of imageUrls.
     */
    private List<View> pagerViews = new ArrayList<>();
    /**
     * Cover url followed by the detail images; with a video page in front, page n shows
     * imageUrls[n - 1].
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * True only when the item has a video url and isvideo equals 1; it decides whether page 0 is
     * the video, which bar is visible and whether page changes go to the switch bar or the dots.
     */
    private boolean hasVideo = false;
    /**
     * Dots for image-only items; currentIndicator is the dot updateIndicator deselects next and
     * starts at 0 to match the dot selected first.
     */
    private ArrayList<ImageView> indicators = new ArrayList<>();
    int currentIndicator = 0;
    /**
     * Parallel lists for the description images: index i of each refers to the same picture, and
     * loadVisibleSizedImages removes all three entries together, so they must always be appended
     * together.
     */
    private ArrayList<ImageView> descImages = new ArrayList<>();
    private ArrayList<String> descUrls = new ArrayList<>();
    private ArrayList<ImageSize> descSizes = new ArrayList<>();
    /**
     * Same parallel-list scheme for the similar strip and the further-item grid; the relevant pair
     * is replaced by the adapter's lists when the grid is built.
     */
    private ArrayList<ImageView> similarImages = new ArrayList<>();
    private ArrayList<String> similarUrls = new ArrayList<>();
    private ArrayList<ImageView> relevantImages = new ArrayList<>();
    private ArrayList<String> relevantUrls = new ArrayList<>();
    /**
     * Share text cached by the first successful fetchAndCopyKouling; later share taps copy it
     * without another request.
     */
    private String koulingText;
    /**
     * Review web view and its client, created once in showEvaluate; evaluateShowing records
     * whether the review panel is on screen and is read by handleBack and hideMoreEvaluate.
     */
    private ProgressWebView evaluateWebView;
    private ActivityWebViewClient evaluateWebViewClient;
    public boolean evaluateShowing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, since the posted setupFromItem reads it straight away.
        item = getIntent().getParcelableExtra("item");
        this.nowPriceText = (TextView) findViewById(R.id.detail_now_price);
        this.originalPriceText = (TextViewEx) findViewById(R.id.detail_quan_yprice);
        this.priceLabelText = (TextView) findViewById(R.id.detail_quan_icon_bg);
        // Page binding is queued through the handler instead of running inline, and is skipped if
        // the activity is gone by the time it runs.
        handler.post(new Runnable(){
            @Override
            public void run() {
                if (!DetailLanmuItemActivity.this.isActivityGone()) {
                    DetailLanmuItemActivity.this.setupFromItem();
                }
            }
        });
    }

    /**
     * Binds the item's fixed fields, decides hasVideo, inflates the video frame, starts the poster
     * and cache thread, triggers the content loads and finally wires every listener.
     */
    private void setupFromItem() {
        this.priceLabelText.setText("\u5230\u624b\u4ef7");
        // Prices go through Float.toString into BigDecimal so the subtraction works on the printed
        // decimal values: nowprice 19.9 and lijinPrice 5.0 give exactly 14.9 before being turned
        // back into a float for display, instead of a raw float subtraction that can print extra
        // digits.
        BigDecimal bigDecimal_1 = new BigDecimal(Float.toString(this.item.getNowprice()));
        BigDecimal bigDecimal_2 = new BigDecimal(Float.toString(this.item.getLijinPrice()));
        float f = bigDecimal_1.subtract(bigDecimal_2).floatValue();
        this.nowPriceText.setText("" + f);
        this.originalPriceText.setText("" + this.item.getYprice());
        ((TextView) findViewById(R.id.detail_item_title)).setText(this.item.getTitle());
        TextView textView = (TextView) findViewById(R.id.volume);
        int volume = this.item.getVolume();
        // From 10000 up, the volume is shown in units of ten thousand with one decimal, rounded
        // half up: 10000 gives 1.0, 123456 gives 12.3 and 99960 gives 10.0; below that, the plain
        // count is shown.
        if (volume >= 10000) {
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            textView.setText("\u6708\u9500" + decimalFormat.format((double)volume / 10000) + "W\u4ef6");
        } else {
            textView.setText("\u6708\u9500" + volume + "\u4ef6");
        }
        ((TextView) findViewById(R.id.detail_coupon_price)).setText((int)this.item.getCoupon_price() + "\u5143\u5238 + " + this.item.getLijinPrice() + "\u5143\u793c\u91d1");
        // hasVideo needs both a non-empty video url and the isvideo flag equal to 1.
        if (CommonUtils.isNotEmpty(this.item.getVideom4v())&&this.item.getIsvideo()==1) {
            this.hasVideo = true;
        }
        // The frame is only inflated here; setupPager later adds it to pagerViews and starts
        // playback, so it must run after this block.
        if (this.hasVideo) {
            this.frameLayout_videoView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.frame_videoview, null);
            this.videoView = (MyVideoView) this.frameLayout_videoView.findViewById(R.id.video_view_id);
            this.videoPlaceholder = (ImageView) this.frameLayout_videoView.findViewById(R.id.video_view_placeholder);
            this.detail_isshipin.setVisibility(View.VISIBLE);
            this.detail_ispics.setVisibility(View.GONE);
        } else {
            this.detail_isshipin.setVisibility(View.GONE);
            this.detail_ispics.setVisibility(View.VISIBLE);
        }
        // Must be found before setupPager and setupDetailImages use the pager.
        this.viewPager = (ViewPager) this.detail_slide_view.findViewById(R.id.viewPager);
        // Poster download and cache trimming run off the UI thread; the poster reaches the view
        // only through the handler message.
        new Thread(new Runnable(){
            @Override
            public void run() {
                if (DetailLanmuItemActivity.this.isActivityGone()) {
                    return;
                }
                DetailLanmuItemActivity.this.loadVideoPoster();
                DetailLanmuItemActivity.this.trimCache();
            }
        }).start();
        // Content that reads BaseApplication.abramApi (detail urls, regex patterns, templates) waits
        // for loadInitData when it is empty, while listeners are set up right away in both cases.
        if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
            this.loadInitData(new SimpleCallback(){
                @Override
                public void onDone() {
                    if (DetailLanmuItemActivity.this.isActivityGone()) {
                        return;
                    }
                    DetailLanmuItemActivity.this.loadPageContent();
                }
            });
        } else {
            this.loadPageContent();
        }
        setupListeners();
    }

    /**
     * Measures the app cache directory in whole megabytes (integer division by 1024 twice) and
     * calls CacheUtils.clearCache with 720 only above 88: exactly 92274688 bytes is 88 and does
     * nothing, 89 megabytes triggers it; exceptions here are ignored.
     */
    private void trimCache() {
        try {
            File file = new File(getCacheDir().getPath());
            long cacheSize = CacheUtils.getFolderSize(file) / 1024L / 1024L;
            if (cacheSize > 88L) {
                CacheUtils.clearCache(getApplicationContext(), 720L);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends network type, APN, session nick and user id, android id, process name and device
     * model, with 1 and 40 as the last two arguments, and builds the bottom grid from the
     * response; tapping a cell opens DetailExActivity with that result as the "item" extra.
     */
    private void loadRelevantItems() {
        // The flag is set before the request, so later scroll events do not start it again,
        // whether it succeeds, fails or is still running.
        this.relevantLoaded = true;
        String networkType = NetworkUtils.getNetworkType();
        String apn = CommonUtils.getApn(this);
        String nick = "";
        String userid = "";
        // Without an aliSession, nick and user id are sent as empty strings.
        if (CommonUtils.isNotEmpty(BaseApplication.aliSession)) {
            nick = BaseApplication.aliSession.nick;
            userid = BaseApplication.aliSession.userid;
        }
        final String androidId = getAndroidId(this);
        final String processName = getApplicationInfo().processName;
        final String model = Build.MODEL;
        ApiClient.getInstance().request(new Subscriber<String>(){
            public void onNext(String result) {
                // items is a raw ArrayList; the click handler casts its elements to Parcelable
                // when putting them into the Intent.
                final ArrayList items = new Gson().fromJson(result, Item.class).getResult();
                CustomGridView gridView = (CustomGridView) DetailLanmuItemActivity.this.findViewById(R.id.detail_relevant);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(DetailLanmuItemActivity.this, DetailExActivity.class);
                        intent.putExtra("item", (Parcelable) items.get(position));
                        DetailLanmuItemActivity.this.startActivityForResult(intent, IntentKeys.DETAIL_REQUEST_CODE);
                    }
                });
                gridView.setFocusable(false);
                final ItemAdapter adapter = new ItemAdapter(items, DetailLanmuItemActivity.this, true);
                gridView.setAdapter(adapter);
                // The adapter's lazy lists replace this activity's lists, so later
                // loadVisibleImages calls for this section work on whatever the adapter puts
                // there.
                DetailLanmuItemActivity.this.relevantImages = adapter.getLazyImages();
                DetailLanmuItemActivity.this.relevantUrls = adapter.getLazyUrls();
            }

            public void onCompleted() {
            }

            // A failed request leaves the grid empty, and because relevantLoaded is already true
            // it is not requested again.
            public void onError(Throwable throwable) {
            }
        }, "tool", "android", networkType, apn, nick, userid, androidId, processName, model, 1, 40);
    }

    /**
     * Requests similar items for this item's tid, id and title, with 1 and 20 as the last two
     * arguments, and inflates one card per result into detail_samiler; card images are not loaded
     * here but queued for loadVisibleImages, which the page scroll and the strip's sideways scroll
     * trigger.
     */
    private void loadSimilarItems() {
        ApiClient.getInstance().request(new Subscriber<String>(){
            public void onNext(String result) {
                if (DetailLanmuItemActivity.this.isActivityGone()) {
                    return;
                }
                ArrayList<itemBody> items = new Gson().fromJson(result, Samiler.class).getResult();
                // Looked up on each response; cards already in the container are kept and new ones
                // are appended.
                DetailLanmuItemActivity.this.similarLayout = (LinearLayout) DetailLanmuItemActivity.this.findViewById(R.id.detail_samiler);
                for (int i = 0; i < items.size(); i++) {
                    final itemBody similar = items.get(i);
                    View view = View.inflate(DetailLanmuItemActivity.this, R.layout.item_samiler, null);
                    SquareFilletEdge image = (SquareFilletEdge) view.findViewById(R.id.pro_img);
                    DetailLanmuItemActivity.this.similarImages.add(image);
                    // Appended right after its image view, so both lists keep the same index for
                    // this card.
                    DetailLanmuItemActivity.this.similarUrls.add(similar.getImg_url() + "_200x200.jpg");
                    ((TextView) view.findViewById(R.id.detail_similar_title)).setText(similar.getTitle());
                    // The video badge is shown only for isvideo equal to 1; otherwise the layout
                    // default stands.
                    if (similar.getIsvideo() == 1) {
                        view.findViewById(R.id.isvedio).setVisibility(View.VISIBLE);
                    }
                    ((TextView) view.findViewById(R.id.detail_similar_price)).setText("\uffe5" + similar.getNowprice());
                    ((TextView) view.findViewById(R.id.detail_similar_quan)).setText("\u5238\uffe5" + (int)similar.getCoupon_price());
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View clicked) {
                            Intent intent = new Intent(DetailLanmuItemActivity.this, DetailExActivity.class);
                            intent.putExtra("item", similar);
                            DetailLanmuItemActivity.this.startActivityForResult(intent, IntentKeys.DETAIL_REQUEST_CODE);
                        }
                    });
                    DetailLanmuItemActivity.this.similarLayout.addView(view);
                }
            }

            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
            }
        }, this.item.getTid(), 0, "", this.item.getId(), this.item.getTitle(), 1, 20);
    }

    /**
     * Fetches the description from config.tb_detail_pics_url with {0} replaced by the tid, then
     * turns each page string into an image: three parts from rearrangeUserId (url, width, height)
     * give a pre-sized image loaded lazily, one part gives a full-width image loaded at once and
     * sized from the bitmap.
     */
    private void loadDescPages() {
        String str = BaseApplication.abramApi.tb_detail_pics_url.replace("{0}", this.item.getTid());
        ApiClient.getInstance().request4(new Subscriber<String>(){
            public void onNext(String result) {
                descBody body = new Gson().fromJson(result, descBody.class);
                // A missing data, wdescContent or pages level skips the whole section without
                // adding anything.
                if (CommonUtils.isNotEmpty(body.data) && CommonUtils.isNotEmpty(body.data.wdescContent) && CommonUtils.isNotEmpty(body.data.wdescContent.pages)) {
                    final ArrayList<String> pages = body.data.wdescContent.pages;
                    DetailLanmuItemActivity.this.descLayout = (LinearLayout) DetailLanmuItemActivity.this.findViewById(R.id.detail_desc);
                    for (int i = 0; i < pages.size(); i++) {
                        // Each page is handled in its own try, so a malformed entry, for example a
                        // non-numeric width that makes parseInt throw, drops only that page and
                        // the loop continues.
                        try {
                            String page = pages.get(i);
                            String[] parts = DetailLanmuItemActivity.this.rearrangeUserId(page);
                            // A null result or one with any other length adds nothing.
                            if (CommonUtils.isNotEmpty(parts) && parts.length == 3) {
                                addSizedDescImage(parts, DetailLanmuItemActivity.this.descLayout);
                            } else if (CommonUtils.isNotEmpty(parts)&&parts.length==1) {
                                addFullWidthDescImage(parts, DetailLanmuItemActivity.this.descLayout);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
            }
        }, str);
    }

    /**
     * Adds an empty full-width view at once, then sizes it when the bitmap arrives: height =
     * ceil(screenWidth * h / w), so a 750x1000 bitmap on a 1080-px screen gets 1440; bitmaps under
     * 80 px on either side are not set, leaving the empty view in place.
     */
    private void addFullWidthDescImage(String[] keyValue, final LinearLayout pages) {
        String str = CommonUtils.fixUrl(keyValue[0]);
        if (!str.endsWith("spaceball.gif") && str != null) {
            final ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Additions to and height changes of pages use the same lock as addSizedDescImage.
            synchronized (pages) {
                pages.addView(imageView);
            }
            Glide.with(this).load(str).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    int height = resource.getHeight();
                    int width = resource.getWidth();
                    if (height >= 80 && width >= 80) {
                        int screenWidth = CommonUtils.getScreenWidth(DetailLanmuItemActivity.this);
                        int imageHeight = (int)Math.ceil((double) screenWidth * height / width);
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = screenWidth;
                        layoutParams.height = imageHeight;
                        imageView.setLayoutParams(layoutParams);
                        imageView.setImageBitmap(resource);
                        synchronized (pages) {
                            ViewGroup.LayoutParams pagesParams = pages.getLayoutParams();
                            // A negative container height (MATCH_PARENT -1 or WRAP_CONTENT -2)
                            // counts as 0, so after the first image the container height is the
                            // running sum of its image heights.
                            pagesParams.height = pagesParams.height < 0 ? 0 : pagesParams.height;
                            pagesParams.height += imageHeight;
                            pages.setLayoutParams(pagesParams);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sizes the view from the width and height parsed out of the page string before anything is
     * downloaded: a 790x1200 page on a 1080-px screen gets ceil(1640.5...) = 1641; pages under 80
     * px on either side are dropped, and the view, url and size are queued for
     * loadVisibleSizedImages.
     */
    private void addSizedDescImage(String[] keyValue, LinearLayout pages) {
        int i = 0;
        int width = Integer.parseInt(keyValue[1]);
        int height = Integer.parseInt(keyValue[2]);
        if (width >= 80 && height >= 80) {
            String url = CommonUtils.fixUrl(keyValue[0]);
            if (!url.endsWith("spaceball.gif") && url != null) {
                final int screenWidth = CommonUtils.getScreenWidth(this);
                int imageHeight = (int)Math.ceil((double) screenWidth * height / width);
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.height = imageHeight;
                layoutParams.width = screenWidth;
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.descUrls.add(url);
                this.descImages.add(imageView);
                this.descSizes.add(new DetailLanmuItemActivity.ImageSize(width, height));
                synchronized (pages) {
                    ViewGroup.LayoutParams pagesParams = pages.getLayoutParams();
                    // i is 0 here, so a negative height starts from 0 exactly as in
                    // addFullWidthDescImage.
                    pagesParams.height = pagesParams.height >= 0 ? pagesParams.height : i;
                    pagesParams.height += imageHeight;
                    pages.setLayoutParams(pagesParams);
                    pages.addView(imageView);
                }
            }
        }
    }

    /**
     * Matches a page string with the pattern from config after CommonUtils.decode and returns the
     * groups at the configured indices as {first, width, height}; if that fails, the fallback
     * pattern yields a one-element array, and null when neither matches; callers treat the first
     * element as the image url.
     */
    private String[] rearrangeUserId(String page) {
        Matcher matcher = Pattern.compile(CommonUtils.decode(BaseApplication.abramApi.tb_detail_pics_pattern)).matcher(page);
        String[] parts;
        if (matcher.find()) {
            parts = new String[] { matcher.group(BaseApplication.abramApi.tb_detail_pics_index), matcher.group(BaseApplication.abramApi.tb_detail_pics_size_width), matcher.group(BaseApplication.abramApi.tb_detail_pics_size_height) };
        } else {
            Matcher exMatcher = Pattern.compile(CommonUtils.decode(BaseApplication.abramApi.tb_detail_pics_pattern_ex)).matcher(page);
            parts = exMatcher.find() ? new String[] { exMatcher.group(BaseApplication.abramApi.tb_detail_pics_index_ex) } : null;
        }
        return parts;
    }

    /**
     * Fetches item details from config.tb_detail_url with {0} replaced by the tid; on success it
     * starts loadDescPages and then fills the pager images, the review block and the seller block
     * from one parsed tbDetail, so a failed request leaves all four empty.
     */
    private void loadTbDetail() {
        String str = BaseApplication.abramApi.tb_detail_url.replace("{0}", this.item.getTid());
        ApiClient.getInstance().request4(new Subscriber<String>(){
            public void onNext(String result) {
                if (DetailLanmuItemActivity.this.isActivityGone()) {
                    return;
                }
                DetailLanmuItemActivity.this.loadDescPages();
                tbDetail detail = new Gson().fromJson(result, tbDetail.class);
                DetailLanmuItemActivity.this.setupDetailImages(detail);
                DetailLanmuItemActivity.this.bindRateInfo(detail);
                DetailLanmuItemActivity.this.bindSellerInfo(detail);
            }

            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
            }
        }, str);
    }

    /**
     * The seller icon falls back to the bundled enterprise logo only when shopIcon is empty and
     * tagIcon is set; with both empty the view keeps its layout default.
     */
    private void bindSellerInfo(tbDetail detail) {
        CircleImageView circleImageView = (CircleImageView) findViewById(R.id.detail_seller_icon);
        TextView shopName = (TextView) findViewById(R.id.detail_shopName);
        ImageView creditLevelIcon = (ImageView) findViewById(R.id.detail_creditLevelIcon);
        if (CommonUtils.isNotEmpty(detail.data) && CommonUtils.isNotEmpty(detail.data.seller)) {
            String shopIcon = detail.data.seller.shopIcon;
            if (CommonUtils.isNotEmpty(shopIcon)) {
                Glide.with(this).load(CommonUtils.fixUrl(shopIcon)).transform(new CircleBorderTransformation(this, 3, -1947933468)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(circleImageView);
            } else {
                String tagIcon = detail.data.seller.tagIcon;
                if (CommonUtils.isNotEmpty(tagIcon)) {
                    Glide.with(this).load(Integer.valueOf(R.mipmap.log_enterprise)).transform(new CircleBorderTransformation(this, 3, -1947933468)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(circleImageView);
                }
            }
            shopName.setText(detail.data.seller.shopName);
            Glide.with(this).load(CommonUtils.fixUrl(detail.data.seller.creditLevelIcon)).into(creditLevelIcon);
            ArrayList evaluates = detail.data.seller.evaluates;
            if (CommonUtils.isNotEmpty(evaluates)) {
                try {
                    // Score rows are found by generated id: i = 0 uses detail_evaluate_1 and
                    // detail_evaluate_11, i = 2 uses detail_evaluate_3 and detail_evaluate_33; a
                    // missing id or a bad colour string throws, ends the loop, and since it runs
                    // from the last entry down, the lower rows stay unfilled.
                    for (int i = evaluates.size() - 1; i >= 0; i--) {
                        TextView titleView = (TextView) findViewById(this.getResources().getIdentifier("detail_evaluate_" + (i + 1), "id", this.getPackageName()));
                        TextView levelView = (TextView) findViewById(this.getResources().getIdentifier("detail_evaluate_" + (i + 1) + (i + 1), "id", this.getPackageName()));
                        titleView.setText(((tbDetail.Evaluate)evaluates.get(i)).title + "\uff1a" + ((tbDetail.Evaluate)evaluates.get(i)).score);
                        levelView.setTextColor(Color.parseColor(((tbDetail.Evaluate)evaluates.get(i)).getTextCLR()));
                        levelView.setBackgroundColor(Color.parseColor(((tbDetail.Evaluate)evaluates.get(i)).getBgCLR()));
                        levelView.setText(((tbDetail.Evaluate)evaluates.get(i)).levelText);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fills the review count, the keyword tags and the first review's avatar, name and text; each
     * part re-checks data and rate and is skipped when they are missing, and only rateList.get(0)
     * is ever shown.
     */
    private void bindRateInfo(tbDetail detail)
    {
        TextView evaluate_count = (TextView) findViewById(R.id.evaluate_count);
        CircleImageView userlogo = (CircleImageView) findViewById(R.id.case_user_logo);
        TextView userName = (TextView) findViewById(R.id.case_user_name);
        TextView detail_evaluate_fir = (TextView) findViewById(R.id.detail_evaluate_fir);
        FlowLayout fl_evaluate = (FlowLayout) findViewById(R.id.detail_evaluate_flow);
        if ((CommonUtils.isNotEmpty(detail.data)) && (CommonUtils.isNotEmpty(detail.data.rate))) {
            evaluate_count.setText("\u5b9d\u8d1d\u8bc4\u4ef7(" + detail.data.rate.totalCount + ")");
        }
        if ((CommonUtils.isNotEmpty(detail.data)) && (CommonUtils.isNotEmpty(detail.data.rate))) {
            boolean b;
            if (CommonUtils.isNotEmpty(detail.data.rate.keywords)) {
                b = true;
            } else {
                b = false;
            }
            if (b) {
                fl_evaluate.setVisibility(View.VISIBLE);
                addKeywordTags(fl_evaluate, detail.data.rate.keywords);
            }
        }
        if ((CommonUtils.isNotEmpty(detail.data)) && (CommonUtils.isNotEmpty(detail.data.rate))) {
            boolean b;
            if (CommonUtils.isNotEmpty(detail.data.rate.rateList)) {
                b = true;
            } else {
                b = false;
            }
            if (b) {
                Glide.with(this).load(CommonUtils.fixUrl(detail.data.rate.rateList.get(0).headPic)).transform(
                        new CircleBorderTransformation(this, 3, -1947933468)
                ).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(userlogo);
                userName.setText(detail.data.rate.rateList.get(0).userName);
                detail_evaluate_fir.setText(detail.data.rate.rateList.get(0).content);
            }
        }
    }

    /**
     * Appends one tag per keyword as word(count), so a keyword counted 12 times shows as word(12);
     * existing tags are not cleared first.
     */
    private void addKeywordTags(FlowLayout commentGroup, ArrayList<tbDetail.keyItem> keyItems) {
        for (int i = 0; i < keyItems.size(); i++) {
            TextView commentView = (TextView) View.inflate(this, R.layout.detail_evaluate, null);
            commentView.setText(keyItems.get(i).word + "(" + keyItems.get(i).count + ")");
            commentGroup.addView(commentView);
        }
    }

    /**
     * Puts the cover url first and detail.data.item.images after it when there are any; otherwise
     * only a non-empty cover is used, so the list can stay empty. Adds one empty full-size
     * ImageView per url for the adapter to fill, plus one dot per url for items without video.
     */
    private void setupDetailImages(tbDetail detail) {
        ArrayList<View> detailImages = new ArrayList<>();
        if (CommonUtils.isNotEmpty(detail.data) && CommonUtils.isNotEmpty(detail.data.item) && CommonUtils.isNotEmpty(detail.data.item.images)) {
            this.imageUrls.add(this.item.getImg_url());
            this.imageUrls.addAll(detail.data.item.images);
        } else if (CommonUtils.isNotEmpty(this.item.getImg_url())) {
            this.imageUrls.add(this.item.getImg_url());
        }
        for (int i = 0; i < this.imageUrls.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            detailImages.add(imageView);
            if (!this.hasVideo) {
                ImageView indicator = new ImageView(this);
                indicator.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                int padding = DensityUtils.dp2px(this, 3.0f);
                indicator.setPadding(padding, 0, padding, 0);
                if (i == 0) {
                    indicator.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator_selected));
                } else {
                    indicator.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator));
                }
                this.indicators.add(indicator);
                this.detail_ispics.addView(indicator);
            }
        }
        this.pagerViews.addAll(detailImages);
        this.pagerAdapter.notifyDataSetChanged();
        // The limit is at least 1; with a video page, a cover and four images it becomes 6, so all
        // six pages stay attached while swiping.
        this.viewPager.setOffscreenPageLimit(this.pagerViews.size() == 0 ? 1 : this.pagerViews.size());
        this.viewPager.setFocusable(true);
        this.viewPager.setFocusableInTouchMode(true);
        this.viewPager.requestFocus();
    }

    /**
     * setupPager must run first: it creates pagerAdapter, which setupDetailImages notifies once
     * the detail response from loadTbDetail arrives.
     */
    private void loadPageContent() {
        setupPager();
        loadSimilarItems();
    }

    /**
     * Created in setupPager; null before then and after onDestroy.
     */
    private PhotoPagerAdapter pagerAdapter;

    /**
     * With a video, page 0 becomes the video frame, playback starts at once and the completion
     * listener reshows the poster; image pages are appended later by setupDetailImages, so the
     * adapter is attached here before loadTbDetail starts.
     */
    private void setupPager() {
        if (this.hasVideo) {
            videoView.setOnCompletionListener(new PlaybackCompletionListener(this.videoPlaceholder));
            Uri uri = Uri.parse(item.getVideom4v());
            videoView.setVideoURI(uri);
            this.pagerViews.add(frameLayout_videoView);
            MyMediaController mediaController = new MyMediaController(this, frameLayout_videoView);
            this.videoView.setMediaController(mediaController);
            this.videoView.initPlay();
        }
        // At this point only the video page can exist, so the limit is 1; setupDetailImages raises
        // it once image pages are added.
        this.viewPager.setOffscreenPageLimit(this.pagerViews.size() == 0 ? 1 : this.pagerViews.size());
        this.viewPager.setFocusable(true);
        this.viewPager.setFocusableInTouchMode(true);
        this.viewPager.requestFocus();
        this.pagerAdapter = new PhotoPagerAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new PageChangeListener());
        loadTbDetail();
    }

    /**
     * Runs on the background thread from setupFromItem: loads the cover with a _300x300.jpg suffix
     * into bitmap and hands it to the UI side with a what == 1 message instead of touching views
     * here.
     */
    private void loadVideoPoster() {
        if (this.hasVideo) {
            this.bitmap = CommonUtils.loadBitmap(this.item.getImg_url() + "_300x300.jpg");
            Message message = Message.obtain();
            message.what = 1;
            this.handler.sendMessage(message);
        }
    }

    /**
     * Calls initPlay and startPlay on the video view if there is one, then restyles the bar so
     * the video button shows the active style and icon and the picture button shows its fixed
     * label.
     */
    private void showVideoTab() {
        if (CommonUtils.isNotEmpty(this.videoView)) {
            this.videoView.initPlay();
            this.videoView.startPlay();
        }
        final int dp9 = DensityUtils.dp2px(this, 9.0f);
        final int dp2 = DensityUtils.dp2px(this, 2.0f);
        final TextView detail_bt_shipin = (TextView) this.detail_isshipin.findViewById(R.id.detail_bt_shipin);
        final TextView detail_bt_pic = (TextView) this.detail_isshipin.findViewById(R.id.detail_bt_pic);
        detail_bt_pic.setBackgroundResource(R.drawable.bg_detail_lunbo_pic);
        detail_bt_pic.setTextColor(Color.BLACK);
        detail_bt_pic.setText("\u56fe\u7247");
        detail_bt_pic.setPadding(dp9, dp2, dp9, dp2);
        detail_bt_shipin.setBackgroundResource(R.drawable.bg_detail_up);
        detail_bt_shipin.setTextColor(Color.WHITE);
        final Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_detail_video_able_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        detail_bt_shipin.setCompoundDrawables(drawable, null, null, null);
        detail_bt_shipin.setPadding(dp9, dp2, dp9, dp2);
    }

    /**
     * Pauses the video and shows position/total on the picture button; with a video page in front,
     * position 1 of five image urls reads 1/5, matching imageUrls[0] on that page.
     */
    private void showImageIndex(int position) {
        if (CommonUtils.isNotEmpty(this.videoView)) {
            this.videoView.pausePlay();
        }
        final int dp9 = DensityUtils.dp2px(this, 9.0f);
        final int dp2 = DensityUtils.dp2px(this, 2.0f);
        final TextView detail_bt_shipin = (TextView) this.detail_isshipin.findViewById(R.id.detail_bt_shipin);
        final TextView detail_bt_pic = (TextView) this.detail_isshipin.findViewById(R.id.detail_bt_pic);
        detail_bt_pic.setBackgroundResource(R.drawable.bg_detail_up);
        final String txt = position + "/" + this.imageUrls.size();
        detail_bt_pic.setTextColor(Color.WHITE);
        detail_bt_pic.setText(txt);
        detail_bt_pic.setPadding(dp9, dp2, dp9, dp2);
        detail_bt_shipin.setBackgroundResource(R.drawable.bg_detail_lunbo_pic);
        detail_bt_shipin.setTextColor(Color.BLACK);
        final Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_detail_video_enable_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        detail_bt_shipin.setCompoundDrawables(drawable, null, null, null);
        detail_bt_shipin.setPadding(dp9, dp2, dp9, dp2);
    }

    /**
     * Only reached when hasVideo is true, where page 0 is the video frame and every other page is
     * an image.
     */
    private void showTabForPage(int position) {
        if (position == 0) {
            this.showVideoTab();
        } else {
            this.showImageIndex(position);
        }
    }

    /**
     * Only reached without a video, where pager positions equal dot indices; deselects the dot at
     * currentIndicator before selecting the new one, so both must be valid indices into
     * indicators.
     */
    private void updateIndicator(int position) {
        final ImageView previous = this.indicators.get(this.currentIndicator);
        final ImageView current = this.indicators.get(position);
        previous.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator));
        current.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator_selected));
        this.currentIndicator = position;
    }

    /**
     * Called once, at the end of setupFromItem; wires scroll handling, the header tabs, the media
     * bar buttons and the action buttons.
     */
    private void setupListeners() {
        // Any finger touch on the scroller hands tab selection back to the scroll position;
        // returning false lets the scroller still handle the touch.
        this.detail_ct_sv.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view, MotionEvent event) {
                if (DetailLanmuItemActivity.this.scrollByTab) {
                    DetailLanmuItemActivity.this.scrollByTab = false;
                }
                return false;
            }
        });
        this.detail_ct_sv.setCallbacks(new CustomScrollView.ScrollCallbacks(){
            public void onScrollChanged(int scrollX, int scrollY, int clampedX, int clampedY) {

                // With a banner width of 1080 and a white header height of 150, the distance is
                // 930: alpha is 0.5 at scrollY 465 and capped at 1 from 930 on.
                int headMainH = detail_head_main.getWidth() - detail_head_while.getHeight();
                // the white header fades in while the banner scrolls away
                float nameScrollView = (scrollY / (headMainH * 1.0f));

                if (nameScrollView > 1.0f)
                {
                    nameScrollView = 1.0f;
                }
                detail_head_while.setAlpha(nameScrollView);
                // Each section top is added to detail_third's top below to give its position in
                // the scroll content.
                int detail_third_top = findViewById(R.id.detail_third).getTop();
                int detail_ct_pj_top = findViewById(R.id.detail_ct_pj).getTop();
                int detail_ct_xq_top = findViewById(R.id.detail_ct_xq).getTop();
                int detail_ct_tj_top = findViewById(R.id.detail_ct_tj).getTop();
                int detail_xiangsituijian = findViewById(R.id.detail_xiangsituijian).getTop();
                int e_Height = detail_head_main.getHeight();
                int findViewById_height = findViewById(R.id.detail_content).getHeight();


                // Auto-selection runs only after a finger touch, so a tab-triggered smooth scroll
                // keeps the tapped tab. A section wins while its top lies between 2 and 399 px
                // below the header: detail_third top 800, pj top 600, header 150 and scrollY 1000
                // give 250, selecting the review tab.
                if (!scrollByTab)
                {
                    if (scrollY == 0)
                    {
                        selectTab(detail_hd_mid_bb);
                    }
                    else  if ((detail_third_top+detail_ct_pj_top -scrollY- e_Height) > 1 && (detail_third_top+detail_ct_pj_top  -scrollY - e_Height) < 400)
                    {
                        selectTab(detail_hd_mid_pj);
                    }
                    else  if ((detail_third_top+detail_ct_xq_top -scrollY- e_Height) > 1 && (detail_third_top+detail_ct_xq_top -scrollY  - e_Height) < 400)
                    {
                        selectTab(detail_hd_mid_xq);
                    }
                    else  if ((detail_third_top+detail_ct_tj_top -scrollY- e_Height) > 1 && (detail_third_top+detail_ct_tj_top -scrollY  - e_Height) < 400)
                    {
                        selectTab(detail_hd_mid_tj);
                    }
                    else  if ((detail_third_top+detail_ct_pj_top  - scrollY) > findViewById_height)
                    {
                        selectTab(detail_hd_mid_bb);
                    }
                    else if ((detail_third_top+detail_ct_xq_top - scrollY) > findViewById_height && (detail_third_top +detail_ct_pj_top-scrollY ) < e_Height)
                    {
                        selectTab(detail_hd_mid_pj);
                    }
                    else if ((detail_third_top+detail_ct_tj_top - scrollY) > findViewById_height && (detail_third_top +detail_ct_xq_top-scrollY ) < e_Height)
                    {
                        selectTab(detail_hd_mid_xq);
                    }

                }
                // The button is shown once the description section's top is above the current
                // scroll position and hidden again when it comes back into range; visibility is
                // only set when it changes.
                if((detail_third_top+detail_ct_xq_top - scrollY )<0 )
                {
                    if(bt_to_top.getVisibility()!=View.VISIBLE){
                        bt_to_top.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(bt_to_top.getVisibility()!=View.GONE){
                        bt_to_top.setVisibility(View.GONE);
                    }
                }

                // The further-item request starts when that section's top comes within 1.2 content
                // heights, so with content height 1600 it starts 1920 px ahead and the grid is
                // filled before it scrolls into view.
                if ((detail_third_top+detail_ct_tj_top - scrollY) < findViewById_height * 1.2 && !relevantLoaded) {
                    loadRelevantItems();
                }
                // lazy-load the images of each section once it scrolls into view
                int similarHeight =  (detail_third_top+detail_xiangsituijian- scrollY) - findViewById_height;
                if ((similarHeight < 0) && ((detail_third_top+detail_ct_xq_top- scrollY - e_Height) > 0)) {
                    loadVisibleImages(similarImages, similarUrls);
                }
                int descHeight =  (detail_third_top+detail_ct_xq_top- scrollY) - findViewById_height;
                if ((descHeight < 0) && ((detail_third_top+detail_ct_tj_top- scrollY - e_Height) > 0)) {
                    loadVisibleSizedImages(descImages, descUrls, descSizes);
                }
                int relevantHeight =  (detail_third_top+detail_ct_tj_top- scrollY) - findViewById_height;
                // Once the further-item section's top is above the content bottom, every scroll
                // event checks its queued images.
                if (relevantHeight < 0) {
                    loadVisibleImages(relevantImages, relevantUrls);
                }
            }

            @Override
            public void onDownMotionEvent() {

            }
            @Override
            public void onUpOrCancelMotionEvent() {

            }
        });
        ((CostomHorizontalScrollView)findViewById(R.id.detail_horizontalScroll)).setCallbacks(new CostomHorizontalScrollView.HorizontalScrollCallbacks(){
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                loadVisibleImages(DetailLanmuItemActivity.this.similarImages, DetailLanmuItemActivity.this.similarUrls);
            }
        });
        // Order must match the header order; resetTabBackgrounds clears every entry except the
        // selected one.
        this.ll_Layouts.add(getTabLayout(this.detail_hd_mid_bb));
        this.ll_Layouts.add(getTabLayout(this.detail_hd_mid_pj));
        this.ll_Layouts.add(getTabLayout(this.detail_hd_mid_xq));
        this.ll_Layouts.add(getTabLayout(this.detail_hd_mid_tj));
        this.detail_back_gray.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleBack();
            }
        });
        this.detail_back_white.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleBack();
            }
        });
        // Each tab tap closes an open review panel through hideMoreEvaluate, sets scrollByTab so
        // the scroll listener stops reselecting tabs during the smooth scroll, highlights the tab,
        // and then scrolls so the section starts just under the header.
        this.detail_hd_mid_bb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideMoreEvaluate();
                if (!scrollByTab) {
                    scrollByTab = true;
                }
                selectTab(detail_hd_mid_bb);
                detail_ct_sv.smoothScrollTo(0, 0);
            }
        });
        this.detail_hd_mid_pj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideMoreEvaluate();
                if (!scrollByTab) {
                    scrollByTab = true;
                }
                selectTab(detail_hd_mid_pj);
                // Target = detail_third top + section top - header height; with 800, 600 and 150
                // the scroller goes to 1250.
                detail_ct_sv.smoothScrollTo(0, findViewById(R.id.detail_third).getTop() + findViewById(R.id.detail_ct_pj).getTop() - detail_head_main.getHeight());
            }
        });
        this.detail_hd_mid_xq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideMoreEvaluate();
                if (!scrollByTab) {
                    scrollByTab = true;
                }
                selectTab(detail_hd_mid_xq);
                detail_ct_sv.smoothScrollTo(0, findViewById(R.id.detail_third).getTop() + findViewById(R.id.detail_ct_xq).getTop() - detail_head_main.getHeight());
            }
        });
        this.detail_hd_mid_tj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideMoreEvaluate();
                if (!scrollByTab) {
                    scrollByTab = true;
                }
                selectTab(detail_hd_mid_tj);
                detail_ct_sv.smoothScrollTo(0, findViewById(R.id.detail_third).getTop() + findViewById(R.id.detail_ct_tj).getTop() - detail_head_main.getHeight());
            }
        });
        // showVideoTab is also called directly because onPageSelected does not fire when the pager
        // is already on page 0.
        final View.OnClickListener clickListener1 = new View.OnClickListener(){
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
                showVideoTab();
            }
        };
        // Jumps to page 1, the first image when a video page precedes it, only when imageUrls is
        // non-empty.
        final View.OnClickListener clickListener2 = new View.OnClickListener(){
            public void onClick(View view) {
                if (CommonUtils.isNotEmpty(imageUrls)) {
                    viewPager.setCurrentItem(1);
                    showImageIndex(1);
                }
            }
        };
        this.detail_isshipin.findViewById(R.id.detail_bt_shipin).setOnClickListener(clickListener1);
        this.detail_isshipin.findViewById(R.id.detail_bt_pic).setOnClickListener(clickListener2);
        // The review panel reads config.evaluate_url, so config is loaded first when it is empty.
        this.findViewById(R.id.detail_ct_pj).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                    loadInitData(new SimpleCallback(){
                        public void onDone() {
                            if (DetailLanmuItemActivity.this.isActivityGone()) {
                                return;
                            }
                            DetailLanmuItemActivity.this.showEvaluate();
                        }
                    });
                } else {
                    showEvaluate();
                }
            }
        });
        this.bt_to_top.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                detail_ct_sv.smoothScrollTo(0, 0);
            }
        });
        this.findViewById(R.id.detail_home).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(DetailLanmuItemActivity.this, MainActivity.class);
                intent.setFlags(67108864);
                startActivitySlide(intent);
            }
        });
        // Opens SimilarActivity with the current item for a result under DETAIL_REQUEST_CODE; it
        // reads an itemBody, so the column item goes over as one (the same fields by name).
        this.findViewById(R.id.detail_more_similar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(DetailLanmuItemActivity.this, SimilarActivity.class);
                intent.putExtra("item", new Gson().fromJson(new Gson().toJson(item), itemBody.class));
                startActivityForResult(intent, IntentKeys.DETAIL_REQUEST_CODE);
            }
        });
        // The coupon area and the coupon button both wait for config when needed and then call
        // openItemLink.
        this.findViewById(R.id.detail_conpon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                    loadInitData(new SimpleCallback(){
                        public void onDone() {
                            if (DetailLanmuItemActivity.this.isActivityGone()) {
                                return;
                            }
                            DetailLanmuItemActivity.this.openItemLink();
                        }
                    });
                } else {
                    openItemLink();
                }
            }
        });
        this.findViewById(R.id.detail_lingquan_bt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                    loadInitData(new SimpleCallback(){
                        public void onDone() {
                            if (DetailLanmuItemActivity.this.isActivityGone()) {
                                return;
                            }
                            DetailLanmuItemActivity.this.openItemLink();
                        }
                    });
                } else {
                    openItemLink();
                }
            }
        });
        // The share button copies a share text through copyKouling.
        this.findViewById(R.id.detail_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                copyKouling();
            }
        });
    }

    /**
     * With a kouling, copies it and opens a fixed link that carries the user's tb_qd_pid as
     * relationId only when the current user has both that id and a mobile number; without a
     * kouling, an http pc_click_url is opened; a non-http url or neither field shows one of two
     * fixed toasts.
     */
    private void openItemLink() {
        if ((CommonUtils.isNotEmpty(this.item)) && (CommonUtils.isNotEmpty(this.item.getKouling()))) {
            CommonUtils.copyToClipboard(this, this.item.getKouling());
            String hd_url;
            if (CommonUtils.isNotEmpty(BaseApplication.currentUser) && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid()) && CommonUtils.isNotEmpty(BaseApplication.currentUser.getMobile())) {
                hd_url = "https://mos.m.taobao.com/union/discount-radar?pid=YOUR_RELATION_PID&relationId=" + BaseApplication.currentUser.getTb_qd_pid();
            } else {
                hd_url = "https://mos.m.taobao.com/union/discount-radar?pid=" + "YOUR_DEFAULT_PID";
            }
            openLink(hd_url);
        } else if ((CommonUtils.isNotEmpty(this.item)) && (CommonUtils.isNotEmpty(this.item.getPc_click_url()))) {
            if (this.item.getPc_click_url().startsWith("http")) {
                openLink(this.item.getPc_click_url());
            } else {
                Toast.makeText(this, "\u5546\u54c1\u51fa\u9519\u4e86\uff0c\u8bf7\u8054\u7cfb\u5728\u7ebf\u5ba2\u670d", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "\u5546\u54c1\u88ab\u62a2\u5149\u4e86", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A stored kouling is copied straight away; without one but with pc_click_url, the text comes
     * from fetchAndCopyKouling after config is loaded, since it reads config.koulings; otherwise a
     * failure toast is shown.
     */
    private void copyKouling() {
        if ((CommonUtils.isNotEmpty(this.item)) && (CommonUtils.isNotEmpty(this.item.getKouling()))) {
            CommonUtils.copyToClipboard(this, this.item.getKouling());
            ToastUtil.show(this, "\u53e3\u4ee4\u590d\u5236\u6210\u529f", null, 0, null);
        } else if ((CommonUtils.isNotEmpty(this.item)) && (CommonUtils.isNotEmpty(this.item.getPc_click_url()))) {
            if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                loadInitData(new SimpleCallback(){
                    public void onDone() {
                        if (DetailLanmuItemActivity.this.isActivityGone()) {
                            return;
                        }
                        DetailLanmuItemActivity.this.fetchAndCopyKouling();
                    }
                });
            } else {
                fetchAndCopyKouling();
            }
        } else {
            ToastUtil.show(this, "\u53e3\u4ee4\u590d\u5236\u5931\u8d25", null, 0, null);
        }
    }

    private void fetchAndCopyKouling()
    {
        if (this.koulingText == null)
        {
            ApiClient.getInstance().request(new Subscriber<String>()
            {
                public void onNext(String result)
                {
                    // A response that arrives after the activity is gone is dropped, so nothing is
                    // cached or copied.
                    if (DetailLanmuItemActivity.this.isActivityGone()) {
                        return;
                    }
                    KouLing kouLing = new Gson().fromJson(result, KouLing.class);
                    String[] templates = CommonUtils.decode(BaseApplication.abramApi.koulings).split("_\\|_");
                    int index = new Random().nextInt(templates.length);
                    String model = kouLing.datas.model.replace("\uffe5", "");
                    String text = templates[index].replace("{0}", model).replace("\\r\\n", "\r\n");

                    // Cached before copying, so every later call skips the request and copies this
                    // text.
                    koulingText = text;
                    CommonUtils.copyToClipboard(DetailLanmuItemActivity.this, text);
                    ToastUtil.show(DetailLanmuItemActivity.this, "\u53e3\u4ee4\u590d\u5236\u6210\u529f", null, 0, null);
                }

                public void onCompleted() {}

                public void onError(Throwable throwable)
                {
                    if (DetailLanmuItemActivity.this.isActivityGone()) {
                        return;
                    }
                    ToastUtil.show(DetailLanmuItemActivity.this, "\u83b7\u53d6\u53e3\u4ee4\u51fa\u9519\u4e86", null, 0, null);
                }
            }, this.item.getTitle(), this.item.getPc_click_url(), "sq");
            // Returns right after starting the request; the copy and toast happen in onNext or the
            // error toast in onError.
            return;
        }
        CommonUtils.copyToClipboard(this, this.koulingText);
        ToastUtil.show(this, "\u53e3\u4ee4\u590d\u5236\u6210\u529f", null, 0, null);
    }

    public void openCart() {
        Intent intent = new Intent(this, AlibcCartActivity.class);
        intent.putExtra("action", "cart");
        this.startActivityForResult(intent, IntentKeys.DETAIL_REQUEST_CODE);
    }

    /**
     * Slides the review panel out and hides it when the animation ends; does nothing when the
     * panel is not showing, so every tab tap can call it, and the flag is cleared first, so a
     * second call during the slide does nothing.
     */
    public void hideMoreEvaluate() {
        if (this.evaluateShowing) {
            this.evaluateShowing = false;
            final LinearLayout evaluateLayout = (LinearLayout)this.findViewById(R.id.detail_more_evaluate);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_out);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation animation)
                {
                    evaluateLayout.clearAnimation();
                    evaluateLayout.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {}

                public void onAnimationStart(Animation animation) {}
            });
            evaluateLayout.startAnimation(animation);
        }
    }

    /**
     * Back first closes an open review panel; only when none is open does it pause the video and
     * finish the activity.
     */
    private void handleBack() {
        if (this.evaluateShowing) {
            this.hideMoreEvaluate();
        } else {
            if (CommonUtils.isNotEmpty(this.videoView)) {
                this.videoView.pausePlay();
            }
            if (DetailLanmuItemActivity.this.isActivityGone()) {
                return;
            }
            this.finish();
        }
    }

    /**
     * Builds the review web view only on first use, loading config.evaluate_url with {0} replaced
     * by the tid; later calls reuse it and reload it only while its client has not set pageReady.
     * The panel is made visible before the slide-in animation starts.
     */
    private void showEvaluate() {
        this.evaluateShowing = true;
        if (this.evaluateWebView == null) {
            this.evaluateWebView = new ProgressWebView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
            this.evaluateWebView.setLayoutParams(layoutParams);
            this.evaluateWebView.setIni(this);
            ((LinearLayout)this.findViewById(R.id.detail_more_evaluate)).addView(this.evaluateWebView);
            if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
                BaseApplication.abramApi.evaluate_url = "";
            }
            String str = CommonUtils.fixUrl(BaseApplication.abramApi.evaluate_url.replace("{0}", this.item.getTid()));
            this.evaluateWebViewClient = new ActivityWebViewClient(this);
            this.evaluateWebView.setWebViewClient(this.evaluateWebViewClient);
            this.evaluateWebView.setWebChromeClient(new ProgressChromeClient());
            this.evaluateWebView.loadUrl(str);
        }
        if (this.evaluateWebViewClient != null && !this.evaluateWebViewClient.pageReady && this.evaluateWebView != null) {
            this.evaluateWebView.reload();
        }
        final LinearLayout evaluateLayout = (LinearLayout)this.findViewById(R.id.detail_more_evaluate);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_in);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                evaluateLayout.clearAnimation();
                if (animation != null) {
                    animation.cancel();
                }
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });
        evaluateLayout.setVisibility(View.VISIBLE);
        evaluateLayout.startAnimation(animation);
    }

    /**
     * Loads each queued image that currently has a visible area and removes it with its url, so
     * each image is requested at most once. The loop runs from the end so removals do not shift
     * the indices still to visit: with entries 0 and 2 visible, 2 is removed, then 0, and entry 1
     * stays queued.
     */
    private void loadVisibleImages(ArrayList<ImageView> views, ArrayList<String> urls) {
        for (int i = views.size() - 1; i >= 0; i--) {
            ImageView imageView = views.get(i);
            if (imageView.getLocalVisibleRect(new Rect())) {
                Glide.with(this).load(urls.get(i)).dontAnimate().into(imageView);
                views.remove(i);
                urls.remove(i);
            }
        }
    }

    /**
     * Same walk as loadVisibleImages, with the size list removed in step so the three lists stay
     * aligned.
     */
    private void loadVisibleSizedImages(ArrayList<ImageView> views, ArrayList<String> urls, ArrayList<ImageSize> sizes) {
        for (int i = views.size() - 1; i >= 0; i--) {
            ImageView imageView = views.get(i);
            if (imageView.getLocalVisibleRect(new Rect())) {
                // very tall images are loaded at half size
                if (sizes.get(i).height > 6000){
                    Glide.with(this).load(urls.get(i)).override(sizes.get(i).width/2, sizes.get(i).height/2).into(imageView);
                }else{
                    Glide.with(this).load(urls.get(i)).dontAnimate().into(imageView);
                }
                views.remove(i);
                urls.remove(i);
                sizes.remove(i);
            }
        }
    }

    /**
     * Clears the background of every tab except selectedTab, which must already be set.
     */
    private void resetTabBackgrounds(ArrayList<LinearLayout> tabs) {
        for (int i = 0; i < tabs.size(); i++)
            if (!this.selectedTab.equals(tabs.get(i))) {
                tabs.get(i).setBackgroundResource(0);
            }
    }

    /**
     * Highlights the first child of the tab's second child, the same view getTabLayout returns, so
     * the equals check in resetTabBackgrounds finds it in ll_Layouts.
     */
    private void selectTab(RelativeLayout tab) {
        this.selectedTab = (LinearLayout)((LinearLayout)tab.getChildAt(1)).getChildAt(0);
        resetTabBackgrounds(this.ll_Layouts);
        this.selectedTab.setBackgroundResource(R.drawable.bg_radius_detail_title_select);
    }

    private LinearLayout getTabLayout(RelativeLayout tab) {
        return (LinearLayout)((LinearLayout)tab.getChildAt(1)).getChildAt(0);
    }

    public boolean isMoreEvaluateShown() {
        return evaluateShowing;
    }

    /**
     * Shows the login flow only when not logged in: success stores the session in
     * BaseApplication.aliSession if none is set and calls listener.onStart, failure shows a toast
     * and calls listener.onEnd; when already logged in, the listener is not called at all.
     */
    public void ensureLogin(final LoginListener listener)
    {
        if (isActivityGone()) {
            return;
        }
        final AlibcLogin login = AlibcLogin.getInstance();
        if (!login.isLogin()) {
            login.showLogin(new AlibcLoginCallback()
            {
                public void onFailure(int code, String message)
                {
                    if (DetailLanmuItemActivity.this.isActivityGone()) {
                        return;
                    }
                    Toast.makeText(DetailLanmuItemActivity.this, "\u8bf7\u767b\u5f55\u540e\u67e5\u770b~", Toast.LENGTH_LONG).show();
                    listener.onEnd();
                }

                public void onSuccess(int code, String userId, String nick)
                {
                    if (DetailLanmuItemActivity.this.isActivityGone()) {
                        return;
                    }
                    if (CommonUtils.isEmpty(BaseApplication.aliSession))
                    {
                        BaseApplication.aliSession = login.getSession();
                    }
                    Toast.makeText(DetailLanmuItemActivity.this, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
                    listener.onStart();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's memory cache before anything else is released.
        Glide.get(this).clearMemory();
        // After this block the layouts, item, bitmap, pager views and every lazy-load list are
        // empty or null, and the bitmap is recycled only if it was not already.
        if (this.descLayout != null) {
            this.descLayout.removeAllViews();
        }
        this.descLayout = null;
        if (this.similarLayout != null) {
            this.similarLayout.removeAllViews();
        }
        this.similarLayout = null;
        this.videoView = null;
        if ((this.bitmap != null) && (!this.bitmap.isRecycled())) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        this.item = null;
        if (this.pagerViews != null) {
            this.pagerViews.clear();
            this.pagerAdapter = null;
        }
        this.frameLayout_videoView = null;
        if (this.imageUrls != null) {
            this.imageUrls.clear();
            this.imageUrls = null;
        }
        this.videoPlaceholder = null;
        if (this.indicators != null) {
            this.indicators.clear();
            this.indicators = null;
        }
        if (this.descImages != null) {
            this.descImages.clear();
            this.descImages = null;
        }
        if (this.descUrls != null) {
            this.descUrls.clear();
            this.descUrls = null;
        }
        if (this.descSizes != null) {
            this.descSizes.clear();
            this.descSizes = null;
        }
        if (this.similarImages != null) {
            this.similarImages.clear();
            this.similarImages = null;
        }
        if (this.similarUrls != null) {
            this.similarUrls.clear();
            this.similarUrls = null;
        }
        if (this.relevantImages != null) {
            this.relevantImages.clear();
            this.relevantImages = null;
        }
        if (this.relevantUrls != null) {
            this.relevantUrls.clear();
            this.relevantUrls = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detaillanmu;
    }

    /**
     * Makes the poster visible again when playback completes; a null placeholder is ignored.
     */
    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        private ImageView placeholder;

        public PlaybackCompletionListener(ImageView placeholder) {
            this.placeholder = placeholder;
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            if (CommonUtils.isNotEmpty(this.placeholder)) {
                this.placeholder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Serves views straight from pagerViews: existing views are added to and removed from the
     * container and never recreated, while image pages have their url handed to the
     * com.bumptech.glide chain each time they are instantiated.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private PhotoPagerAdapter() {
        }

        public int getCount() {
            return CommonUtils.isEmpty(DetailLanmuItemActivity.this.pagerViews) ? 0 : DetailLanmuItemActivity.this.pagerViews.size();
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view object instantiateItem added for this position.
            container.removeView((View) DetailLanmuItemActivity.this.pagerViews.get(position));
        }

        public Object instantiateItem(ViewGroup container, int position) {
            if (ImageView.class.isInstance(DetailLanmuItemActivity.this.pagerViews.get(position))) {
                // With one video page and four urls there are five views, so page 3 loads
                // imageUrls[2].
                if ((DetailLanmuItemActivity.this.imageUrls.size() < DetailLanmuItemActivity.this.pagerViews.size()) && (position > 0)) {
                    // the first page is the video, so image urls are shifted by one
                    String url = CommonUtils.fixUrl((String) DetailLanmuItemActivity.this.imageUrls.get(position - 1));
                    Glide.with(DetailLanmuItemActivity.this).load(url).into((ImageView) DetailLanmuItemActivity.this.pagerViews.get(position));
                } else {
                    // Without a video, page 0 is the cover and its load callback hides
                    // detail_loading; with a video, page 0 is the frame, not an ImageView, and the
                    // overlay is not hidden here.
                    if (position == 0) {
                        String url = CommonUtils.fixUrl((String) DetailLanmuItemActivity.this.imageUrls.get(position));
                        Glide.with(DetailLanmuItemActivity.this).load(url).into(new GlideDrawableImageViewTarget((ImageView) DetailLanmuItemActivity.this.pagerViews.get(position)) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation)
                            {
                                super.onResourceReady(resource, animation);
                                if (DetailLanmuItemActivity.this.detail_loading.getVisibility() == View.VISIBLE) {
                                    DetailLanmuItemActivity.this.detail_loading.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        String url = CommonUtils.fixUrl((String) DetailLanmuItemActivity.this.imageUrls.get(position));
                        Glide.with(DetailLanmuItemActivity.this).load(url).into((ImageView) DetailLanmuItemActivity.this.pagerViews.get(position));
                    }
                }
            }
            container.addView((View) DetailLanmuItemActivity.this.pagerViews.get(position));
            // The view itself is the key object, which isViewFromObject compares by identity.
            return DetailLanmuItemActivity.this.pagerViews.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Sends page changes to the switch bar when hasVideo is true and to the dots otherwise.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private PageChangeListener() {
        }

        boolean autoCurScroll = false;

        public void onPageScrollStateChanged(int state) {
            // ViewPager reports 1 for a finger drag and 2 for settling; any other state leaves the
            // flag unchanged.
            switch (state) {
                case 1:
                    autoCurScroll = false;
                    break;
                case 2:
                    autoCurScroll = true;
                    break;
                default:
                    break;
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            if (DetailLanmuItemActivity.this.hasVideo) {
                showTabForPage(position);
            } else {
                updateIndicator(position);
            }
        }
    }

    /**
     * Width and height parsed from a description page, queued beside each description image;
     * loadVisibleSizedImages reads them to choose how the image is requested.
     */
    public class ImageSize {
        public int height;
        public int width;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
