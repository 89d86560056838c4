/*
 * Prepares a product for sharing. It reads the product and its image URLs from the launching
 * intent, fills in the price and invite text, then fetches a share code asynchronously; everything
 * after that waits for the code to arrive. The code produces trackingParams, after which the first
 * image is loaded with Glide and combined with a QR code into shareBitmap, which is shown and then
 * saved once storage permission is checked. Toggle flags are kept as JSON maps under "csharepanel"
 * and "csharemainimage" in the "share" PrefsHelper, and they decide the displayed text, the copied
 * text and the composed image. selectStates marks which images are shared: slot 0 is the composed
 * image and slot i is imageList entry i-1.
 */
package com.drasato.sq.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.drasato.sq.R;
import com.drasato.sq.base.BaseActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.base.BaseWebActivity;
import com.drasato.sq.bean.HongBao;
import com.drasato.sq.bean.KouLing;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.callback.ShareListener;
import com.drasato.sq.sys.RecyclerViewSpacesItemDecoration;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.ShareImageBuilder;
import com.drasato.sq.utils.PrefsHelper;
import com.drasato.sq.utils.ShareImageHelper;
import com.drasato.sq.utils.ToastUtil;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.AppDialog;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.view.DrawableTextView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * The fields below are shared between the asynchronous callbacks and the click listeners. Most
 * String fields stay null until the share-code request succeeds, so the handlers check them for
 * emptiness before using them.
 */
public class CreateShareNofanliActivity extends BaseActivity {
    /**
     * Holds one flag per shareable image. Index 0 is the composed share image and starts true;
     * indexes 1..n mirror imageList positions 0..n-1 and start false. After initData the list
     * always has imageList.size()+1 entries.
     */
    private ArrayList<Boolean> selectStates = new ArrayList<>();
    /**
     * Composite of the first product image, the coupon artwork and the QR code. buildShareBitmap
     * rebuilds it on every image-option change and onDestroy recycles it; it stays null until the
     * first Glide load completes.
     */
    private Bitmap shareBitmap;
    /**
     * Section toggles for the text panel. updatePanel sets their left drawable to the selected or
     * unselected icon according to the saved "csharepanel" map.
     */
    @Bind(R.id.cshare_showkouling)
    DrawableTextView cshare_showkouling;
    @Bind(R.id.cshare_showxiadanlink)
    DrawableTextView cshare_showxiadanlink;
    @Bind(R.id.cshare_showinvite)
    DrawableTextView cshare_showinvite;

    /**
     * Toggle for the recommendation reason. initData and updatePanel hide it together with the
     * reason box when the product has no intro.
     */
    @Bind(R.id.cshare_showreason)
    DrawableTextView cshare_showreason;
    @Bind(R.id.cshare_showtitle)
    DrawableTextView cshare_showtitle;

    /**
     * Editable reason text. Both copy paths read its current content, so any edits the user makes
     * are what gets copied.
     */
    @Bind(R.id.cshare_tuijian)
    EditText cshare_tuijian;
    @Bind(R.id.cshare_tuijian_box)
    LinearLayout cshare_tuijian_box;
    @Bind(R.id.cshare_tuijian_copy_bt)
    TextView cshare_tuijian_copy_bt;
    /**
     * Toggles for the composed image, handled by toggleImageOption with the keys "tishi" and
     * "showLogo".
     */
    @Bind(R.id.cshare_delet_tishi)
    DrawableTextView cshare_delet_tishi;
    @Bind(R.id.cshare_delet_logo)
    DrawableTextView cshare_delet_logo;
    /**
     * Editable title. copyShareText reads its current text rather than item.getTitle().
     */
    @Bind(R.id.cshare_title)
    EditText cshare_title;
    /**
     * Shows the price, invite, code and link sections joined by the divider, as rebuilt by
     * updatePanel.
     */
    @Bind(R.id.cshare_content)
    TextView cshare_content;
    /**
     * Displays shareBitmap. Tapping it opens the slideshow at index 0 when storage permission is
     * held.
     */
    @Bind(R.id.cshare_qrcode)
    ImageView cshare_qrcode;
    /**
     * Toggles selectStates slot 0, the composed image.
     */
    @Bind(R.id.cshare_select_main)
    ImageView cshare_select_main;

    @Bind(R.id.cshare_yugu)
    DrawableTextView cshare_yugu;
    @Bind(R.id.cshare_share)
    LinearLayout cshare_share;

    /**
     * Created lazily by every method that needs it, because those methods can run in any order
     * depending on when the request and image load finish.
     */
    private PrefsHelper prefs;
    /**
     * Image URLs from the intent; after initData's check the list is never empty.
     */
    private ArrayList<String> imageList;
    private itemBody item;
    private String inviteText;
    private String priceInfo;
    /**
     * Separator placed after each text section in both the panel text and the copied text.
     */
    private String divider = "------------------\r\n";
    /**
     * The chosen share-code template plus CRLF; null until handleKouLing runs.
     */
    private String kouLingText;
    /**
     * Order-link line built from config share_url_qd and trackingParams in prepareShareImage.
     */
    private String xiaDanLinkText;
    /**
     * The share code with the model filled in; this is what the copy-code button copies.
     */
    private String kouLing;
    /**
     * The model wrapped in parentheses; it is also embedded in trackingParams.
     */
    private String kouLingModel;
    /**
     * The three permission dialogs are each built once on first use and then re-shown.
     */
    private AppDialog storagePermissionDialog;
    private AppDialog permissionDialog;
    private AppDialog manualPermissionDialog;
    private ShareImageHelper shareHelper;
    /**
     * Set only in buildShareBitmap, so link copying and link sharing report failure until the
     * composed image has been built.
     */
    private String shareLink;
    /**
     * Source bitmap from the Glide load, kept so toggleImageOption can recompose the image without
     * loading it again.
     */
    private Bitmap mainBitmap;
    /**
     * Both storage permissions are requested together; the result handlers look only at the first
     * grant result.
     */
    private String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Time of the last request made without a rationale. It is compared against the result time to
     * detect an immediate denial.
     */
    private long requestTime;
    /**
     * Counts storage-permission denials for this activity instance; it decides which follow-up
     * dialog is shown.
     */
    private int denyCount = 0;
    @Bind(R.id.back_btn)
    LinearLayout back_btn;
    /**
     * Two-column grid of the product images, one cell per imageList entry.
     */
    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_createshare;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup happens in initData, after the base class's onCreate has run.
        initData();
    }


    /**
     * Empty until the share code arrives, then "tid=…&rld=…&tkl=index/(model)/:/". It feeds the
     * order link, the QR code and the slideshow.
     */
    private String trackingParams = "";

    /**
     * Validates the intent extras, fills the static text, starts the share-code request and wires
     * every listener. The listeners run later and depend on fields that are filled asynchronously.
     */
    private void initData() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        //分析界面数据并显示
        selectStates.add(true);
        // Extras read here: the parcelable "item", the "imagelist" URL list and the optional
        // estimated-income string "yugu".
        Intent intent = getIntent();
        item = intent.getParcelableExtra("item");
        imageList = intent.getStringArrayListExtra("imagelist");
        String yuguStr = intent.getStringExtra("yugu");

        //如果没有详情信息，就提示并退出
        if (CommonUtils.isEmpty(item) || CommonUtils.isEmpty(imageList)) {
            // If either required extra is missing, the screen ends before any request or listener
            // is set up, so all later code can assume item and a non-empty imageList.
            Toast.makeText(getApplication(), "手速太快了，慢点试试~", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Appends one unselected slot per image after slot 0. Example: three images give [true,
        // false, false, false].
        for (int i = 0; i < imageList.size(); i++) {
            selectStates.add(false);
        }

        // Shows the estimated income when "yugu" is present; otherwise shows a fixed label.
        if (CommonUtils.isEmpty(yuguStr)) {
            cshare_yugu.setText("省钱分享推荐");
        } else {
            cshare_yugu.setText("分享预估收益： ￥" + yuguStr);
        }
        //显示商品推荐
        if (CommonUtils.isNotEmpty(item.getIntro())) {
            // The reason text is prefixed with a label. When there is no intro, both the reason
            // box and its toggle are hidden from the start.
            String tui = "[ 省钱推荐 ] " + item.getIntro();
            cshare_tuijian.setText(tui);
        } else {
            cshare_tuijian_box.setVisibility(View.GONE);
            cshare_showreason.setVisibility(View.GONE);
        }


        //标题
        cshare_title.setText(item.getTitle());
        //价格
        priceInfo = "【原价】 " + item.getYprice() + "元\r\n" + "【券后价】 " + item.getNowprice() + "元\r\n";

        //邀请码

        if (CommonUtils.isNotEmpty(BaseApplication.currentUser.getCode())) {
            // Uses the user's trimmed invite code, or a fixed placeholder line when there is none.
            // Both forms end in CRLF because sections are concatenated directly.
            inviteText = "【邀请码】 " + BaseApplication.currentUser.getCode().trim() + "\r\n";
        } else {
            inviteText = "【省钱推荐】 ☆☆☆☆☆\r\n";
        }


        //初始化文案
        cshare_content.setText(priceInfo + divider + inviteText);

        // Prefers the pc click URL only when it starts with "http"; otherwise falls back to the
        // item URL.
        String url;
        if (CommonUtils.isNotEmpty(item.getPc_click_url()) && item.getPc_click_url().startsWith("http")) {
            url = item.getPc_click_url();
        } else {
            url = item.getItem_url();
        }

        //获取口令
        ApiClient.getInstance().request(new rx.Subscriber() {
            // The request is sent with the title, the chosen URL and "sq". onNext receives a JSON
            // string that is parsed into KouLing.
            @Override
                public void onNext(final Object tkl) {
                // The templates come from the config, so it is loaded first when it is missing.
                runAfterInit(() -> handleKouLing((String) tkl));
                }

            @Override
                public void onCompleted() {}

            // Errors after the page is gone are dropped, so no toast is shown on a dead activity.
            @Override
                public void onError(Throwable e) {
                    if (isActivityGone()) {
                        return;
                    }
                    ToastUtil.show(CreateShareNofanliActivity.this, "获取口令出错了", null, 0, null);
                }

                // Builds the share code and tracking parameters, then starts the image pipeline.
                // Each step is skipped if the page has already been destroyed.
                private void handleKouLing(String tkl) {
                    if (isActivityGone()) {
                        return;
                    }

                    KouLing btk = new Gson().fromJson(tkl, KouLing.class);
                    String ss = CommonUtils.decode(BaseApplication.abramApi.koulings);
                    // Config templates are separated by the literal "_|_", which is escaped
                    // because split takes a regex. Example: "A {0}_|_B {0}" gives two templates.
                    String[] lines = ss.split("_\\|_");
                    Random random = new Random();
                    // Picks a random template index from 0 to lines.length-1. The index is also
                    // written into trackingParams.
                    int index = random.nextInt(lines.length);
                    // The model has "￥" removed before it is inserted. Example: "￥AbC￥" becomes
                    // "AbC" and kouLingModel becomes "(AbC)".
                    String model = btk.datas.model.replace("￥", "");
                    kouLingModel = '(' + model + ')';
                    kouLing = lines[index].replace("{0}", model);
                    // Templates carry the four characters backslash-r-backslash-n; they are turned
                    // into a real CRLF here.
                    kouLing = kouLing.replace("\\r\\n", "\r\n");
                    kouLingText = kouLing + "\r\n";
                    String params = "tid=" + item.getTid() + "&rld=" + BaseApplication.currentUser.getTb_qd_pid();
                    // Example: tid 12, pid P, index 1 and model AbC give
                    // "tid=12&rld=P&tkl=1/(AbC)/:/".
                    trackingParams = params + "&tkl=" + index + "/" + kouLingModel + "/:/";
                    // Called only after trackingParams is set, because the order link and the QR
                    // code are built from it.
                    prepareShareImage();
                }
            }, item.getTitle(), url, "sq");


        // The adapter shares imageList. Its position p corresponds to selectStates slot p+1.
        ImageAdapter adapter1 = new ImageAdapter(CreateShareNofanliActivity.this, imageList);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyclerview.setLayoutManager(manager);
        // Nested scrolling is off so the grid scrolls with the page that encloses it.
        recyclerview.setHasFixedSize(true);
        recyclerview.setNestedScrollingEnabled(false);
        // Spacing values passed with span count 2 to RecyclerViewSpacesItemDecoration; the "first"
        // and "end" entries are 0.
        HashMap<String, Integer> offsets = new HashMap<>();
        offsets.put("right_decoration", 5);
        offsets.put("left_decoration", 5);
        offsets.put("bottom_decoration", 5);
        offsets.put("top_decoration", 5);
        offsets.put("left_decoration_first", 0);
        offsets.put("right_decoration_end", 0);
        recyclerview.addItemDecoration(new RecyclerViewSpacesItemDecoration(offsets, 2));
        recyclerview.setAdapter(adapter1);


        // Without storage permission, tapping starts the permission flow. With it, tapping opens
        // the slideshow on slot 0.
        cshare_qrcode.setOnClickListener(v -> {
            int permission = ContextCompat.checkSelfPermission(CreateShareNofanliActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                saveImageWithPermission(false);
            } else {
                openSlideShow(0);
            }
        });
      // Flips slot 0 and swaps the icon. Unlike the grid checkboxes, this toggle is not gated by
      // permission.
      cshare_select_main.setOnClickListener(new View.OnClickListener() {
          @Override
              public void onClick(View v) {
              if (selectStates.get(0)) {
                  //把是否加入分享里的纪录改为false，更换显示的图片
                  selectStates.set(0, false);
                  cshare_select_main.setImageDrawable(ContextCompat.getDrawable(CreateShareNofanliActivity.this, R.mipmap.cshare_unselect));
              } else {
                  selectStates.set(0, true);
                  cshare_select_main.setImageDrawable(ContextCompat.getDrawable(CreateShareNofanliActivity.this, R.mipmap.cshare_select));
              }
          }
      });
      // Shares the checked images. Lacking permission, it starts the permission flow instead.
      cshare_share.setOnClickListener(new View.OnClickListener() {
          @Override
              public void onClick(View v) {
              //分享前把有打勾的图片路径收集起来
              //1.检查权限
              int permission = ContextCompat.checkSelfPermission(CreateShareNofanliActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
              if (permission != PackageManager.PERMISSION_GRANTED) {
                  saveImageWithPermission(false);
              } else {
                  // Maps slot index to formatted URL. Slot 0 uses imageList entry 0 and slot i
                  // uses entry i-1. Example: [true, false, true] gives {0: entry0, 2: entry1}.
                  HashMap<Integer, String> shareImageList = new HashMap<>();
                  for (int i = 0; i < selectStates.size(); i++) {
                      if (selectStates.get(i)) {
                          if (i == 0) {
                              shareImageList.put(i, CommonUtils.fixUrl(imageList.get(i)));
                          } else {
                              shareImageList.put(i, CommonUtils.fixUrl(imageList.get(i - 1)));
                          }
                      }
                  }

                  // shareBitmap is passed together with the URL map. The callback toasts
                  // differently when the result is a WeChat favourite rather than a share.
                  ShareImageHelper.shareImages(CreateShareNofanliActivity.this, SHARE_MEDIA.WEIXIN, shareImageList, item, shareBitmap, result -> {
                      if (SHARE_MEDIA.WEIXIN_FAVORITE.equals(result)) {
                          ToastUtil.show(CreateShareNofanliActivity.this, "收藏成功");
                      } else {
                          ToastUtil.show(CreateShareNofanliActivity.this, "分享成功");
                      }
                  });
              }


          }
      });
      // Copies the reason box as currently edited.
      cshare_tuijian_copy_bt.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                String tui = cshare_tuijian.getText().toString();
                CommonUtils.copyToClipboard(CreateShareNofanliActivity.this, tui);
                ToastUtil.show(CreateShareNofanliActivity.this, "复制成功");

            }
        });
        //复制口令
        findViewById(R.id.cshare_copy_kouling).setOnClickListener(new View.OnClickListener() {
            // kouLing is null until the share-code request succeeds; in that case a failure toast
            // is shown instead.
            @Override
                public void onClick(View v) {
                if (CommonUtils.isEmpty(kouLing)) {
                    ToastUtil.show(CreateShareNofanliActivity.this, "口令获取失败", null, 0, null);
                } else {
                    CommonUtils.copyToClipboard(CreateShareNofanliActivity.this, kouLing);
                    ToastUtil.show(CreateShareNofanliActivity.this, "口令复制成功", null, 0, null);
                }
            }
        });
        //复制链接
        findViewById(R.id.cshare_copy_link).setOnClickListener(new View.OnClickListener() {
            // Copies the link encoded in the QR code. It is empty until buildShareBitmap has run.
            @Override
                public void onClick(View v) {
                if (CommonUtils.isEmpty(shareLink)) {
                    ToastUtil.show(CreateShareNofanliActivity.this, "连接获取失败", null, 0, null);
                } else {
                    CommonUtils.copyToClipboard(CreateShareNofanliActivity.this, shareLink);
                    ToastUtil.show(CreateShareNofanliActivity.this, "连接复制成功", null, 0, null);
                }
            }
        });

        //分享链接
        findViewById(R.id.cshare_sharelink).setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                    shareWebLink();
                }
            });
        // Copies the full text assembled by copyShareText.
        findViewById(R.id.cshare_copy_wenan).setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                copyShareText();
            }
        });
        // Each section toggle flips its key in the saved "csharepanel" map and re-renders the
        // panel.
        cshare_showtitle.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                togglePanelOption("showTitle");
            }
        });
        cshare_showinvite.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                togglePanelOption("showInvite");
            }
        });
        cshare_showkouling.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                togglePanelOption("showKouLing");
            }
        });
        cshare_showxiadanlink.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                togglePanelOption("showXiaDanLink");
            }
        });
        cshare_showreason.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                togglePanelOption("showReason");
            }
        });
        // Image-option toggles recompose shareBitmap, refresh the preview and save it again.
        cshare_delet_tishi.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                toggleImageOption("tishi");
            }
        });
        cshare_delet_logo.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                toggleImageOption("showLogo");
            }
        });
        //分享教程
        findViewById(R.id.createshare_jiaocheng).setOnClickListener(new View.OnClickListener() {
        // Opens the tutorial page in BaseWebActivity with a fixed URL and title.
        @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(CreateShareNofanliActivity.this, BaseWebActivity.class);
                webIntent.putExtra("url", "https://shop.example/jiaocheng");
                webIntent.putExtra("title", "分享教程");
                startActivity(webIntent);
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                // onDestroy, overridden below, recycles shareBitmap.
                finish();
            }
        });
    }

    /**
     * Shares a web card only once shareLink exists. The card has a fixed picture, fixed
     * description and the product title.
     */
    private void shareWebLink() {
        if (CommonUtils.isNotEmpty(shareLink)) {
            HongBao bao = new HongBao();
            bao.picurl = "https://img.example/share_logo.jpg";
            bao.title = item.getTitle();
            bao.desc = "省钱官方APP，购物拿返利，分享赚佣金。";
            // A user with a tb_qd_pid gets the tracked shareLink. Otherwise the config share_url
            // is followed by the product tid.
            if (CommonUtils.isNotEmpty(BaseApplication.currentUser) && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid())) {
                bao.shareUrl = shareLink;
            } else {
                bao.shareUrl = BaseApplication.abramApi.share_url + item.getTid();
            }
            CommonUtils.shareHongBao(this, bao, new ShareListener() {
                @Override
                public void onResult(SHARE_MEDIA media) {
                    if (SHARE_MEDIA.WEIXIN_FAVORITE.equals(media)) {
                        Toast.makeText(CreateShareNofanliActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CreateShareNofanliActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            ToastUtil.show(this, "连接获取失败", null, 0, null);
        }
    }

    //配置未加载时先加载配置，再生成下单连接和分享主图
    private void prepareShareImage() {
        // When appConfig is absent, it is loaded first and the same steps run inside the callback,
        // guarded against a destroyed page. The else branch does them right away.
        if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
            loadInitData(new SimpleCallback() {
                @Override
                public void onDone() {
                    if (!isActivityGone()) {
                        // Requires appConfig, which is why it is built only after the config is
                        // known to be present.
                        xiaDanLinkText = "【下单连接】 " + BaseApplication.abramApi.share_url_qd + "?" + trackingParams;
                        // Glide loads the first image as a Bitmap and delivers it on the main
                        // thread, so views can be changed directly in onResourceReady.
                        Glide.with(CreateShareNofanliActivity.this).load(imageList.get(0)).asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                mainBitmap = bitmap;
                                // initShareImage must set shareBitmap before it is shown and saved
                                // below; otherwise the preview and the saved file would be null.
                                initShareImage(mainBitmap);
                                LinearLayout loading = (LinearLayout) findViewById(R.id.loading);
                                if (loading.getVisibility() != View.GONE) {
                                    loading.setVisibility(View.GONE);
                                }
                                LinearLayout panel = (LinearLayout) findViewById(R.id.createshare_zhupic_pannel);
                                if (panel.getVisibility() != View.VISIBLE) {
                                    panel.setVisibility(View.VISIBLE);
                                }
                                cshare_qrcode.setImageBitmap(shareBitmap);
                                // The first automatic save passes replace=false; option changes
                                // later pass true.
                                saveImageWithPermission(false);
                            }
                        });
                        // Runs as soon as the load is started, not when it finishes, so the text
                        // panel is filled before the image appears.
                        initPanel();
                    }
                }
            });
        } else {
            // Same sequence as the callback path above, without the destroyed-page check.
            xiaDanLinkText = "【下单连接】 " + BaseApplication.abramApi.share_url_qd + "?" + trackingParams;
            Glide.with(this).load(imageList.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    mainBitmap = bitmap;
                    initShareImage(mainBitmap);
                    ImageView qrcodeView = (ImageView) findViewById(R.id.cshare_qrcode);
                    LinearLayout loading = (LinearLayout) findViewById(R.id.loading);
                    if (loading.getVisibility() != View.GONE) {
                        loading.setVisibility(View.GONE);
                    }
                    LinearLayout panel = (LinearLayout) findViewById(R.id.createshare_zhupic_pannel);
                    if (panel.getVisibility() != View.VISIBLE) {
                        panel.setVisibility(View.VISIBLE);
                    }
                    qrcodeView.setImageBitmap(shareBitmap);
                    saveImageWithPermission(false);
                }
            });
            initPanel();
        }
    }

    //按面板设置拼接文案并复制
    private void copyShareText() {
        // Uses the same defaults as initPanel when nothing is saved, so copying works even before
        // the panel has been initialised.
        if (prefs == null) {
            prefs = PrefsHelper.getInstance("share", this);
        }
        String saved = prefs.getString("csharepanel", "");
        HashMap map;
        if (CommonUtils.isEmpty(saved)) {
            map = new HashMap<>();
            map.put("showTitle", true);
            map.put("showInvite", true);
            map.put("showKouLing", true);
            map.put("showXiaDanLink", true);
            map.put("showReason", true);
        } else {
            map = CommonUtils.fromJson(saved, HashMap.class);
        }
        String reason = "";
        // The reason section is included only when enabled and the product has an intro; it uses
        // the edited box text.
        if ((Boolean) map.get("showReason") && CommonUtils.isNotEmpty(item.getIntro())) {
            reason = cshare_tuijian.getText().toString() + "\r\n" + divider;
        }
        // Order is reason, title, price, invite, code, link. With everything on, each section
        // except the final link is followed by the divider.
        String text = (((Boolean) map.get("showTitle")).booleanValue()
                ? reason + cshare_title.getText().toString() + "\r\n" + divider : reason) + priceInfo + divider;
        if ((Boolean) map.get("showInvite")) {
            text = text + inviteText + divider;
        }
        // Sections whose text is still null (code, link) are left out even when their flag is
        // true.
        if ((Boolean) map.get("showKouLing") && CommonUtils.isNotEmpty(kouLingText)) {
            text = text + kouLingText + divider;
        }
        CommonUtils.copyToClipboard(this, ((Boolean) map.get("showXiaDanLink")).booleanValue()
                && CommonUtils.isNotEmpty(xiaDanLinkText) ? text + xiaDanLinkText : text);
        ToastUtil.show(this, "文案复制成功", null, 0, null);
    }

    //生成带二维码的分享主图
    private void buildShareBitmap(HashMap<String, Boolean> map, Bitmap bitmap) {
        // Reads "showLogo" and "tishi" from the map. showLogo decides both the logo passed to the
        // QR generator and the frame artwork.
        Bitmap logo = null;
        int frameRes;
        if (map.get("showLogo").booleanValue()) {
            logo = ShareImageBuilder.loadBitmap(this, R.mipmap.ic_launcher_one);
            frameRes = R.mipmap.bg_share_frame;
        } else {
            frameRes = R.mipmap.bg_share_frame_nologo;
        }
        // Rebuilt on every call from config share_url_qd and trackingParams, so it always matches
        // the QR code drawn into the image.
        shareLink = BaseApplication.abramApi.share_url_qd + "?" + trackingParams;
        // A 240 by 240 QR code encoding shareLink, with the optional logo and the two colour
        // arguments.
        Bitmap qrCode = ShareImageBuilder.createQrCode(shareLink, 240, 240, logo, -16777216, -1);
        // "tishi" chooses which of the two tip images goes into the composition.
        if (map.get("tishi").booleanValue()) {
            shareBitmap = ShareImageBuilder.createItemPoster(this, item, R.mipmap.bg_coupon, R.mipmap.cshare_lq_tishi2,
                    frameRes, bitmap, qrCode);
        } else {
            shareBitmap = ShareImageBuilder.createItemPoster(this, item, R.mipmap.bg_coupon, R.mipmap.cshare_lq_tishi,
                    frameRes, bitmap, qrCode);
        }
    }

    /**
     * Sets each image toggle's left icon from the map; it changes only the icons, not the bitmap.
     */
    private void updateImageOptions(HashMap<String, Boolean> map) {
        if (map.get("tishi").booleanValue()) {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_select);
            cshare_delet_tishi.setDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_unselect);
            cshare_delet_tishi.setDrawables(drawable, null, null, null);
        }
        if (map.get("showLogo").booleanValue()) {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_select);
            cshare_delet_logo.setDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_unselect);
            cshare_delet_logo.setDrawables(drawable, null, null, null);
        }
    }

    /**
     * Rebuilds the panel from the flags. Title and reason are separate views whose visibility is
     * toggled, while invite, code and link are appended to priceInfo with the divider.
     */
    private void updatePanel(HashMap<String, Boolean> map) {
        String content = priceInfo;
        if (map.get("showTitle").booleanValue()) {
            if (cshare_title.getVisibility() != View.VISIBLE) {
                cshare_title.setVisibility(View.VISIBLE);
            }
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_select);
            cshare_showtitle.setDrawables(drawable, null, null, null);
        } else {
            if (cshare_title.getVisibility() != View.GONE) {
                cshare_title.setVisibility(View.GONE);
            }
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_unselect);
            cshare_showtitle.setDrawables(drawable, null, null, null);
        }
        if (map.get("showInvite").booleanValue()) {
            content = content + divider + inviteText;
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_select);
            cshare_showinvite.setDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_unselect);
            cshare_showinvite.setDrawables(drawable, null, null, null);
        }
        // The code and link toggles show as unselected while their text is still null, even if the
        // saved flag is true.
        if (map.get("showKouLing").booleanValue() && CommonUtils.isNotEmpty(kouLingText)) {
            content = content + divider + kouLingText;
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_select);
            cshare_showkouling.setDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_unselect);
            cshare_showkouling.setDrawables(drawable, null, null, null);
        }
        if (map.get("showXiaDanLink").booleanValue() && CommonUtils.isNotEmpty(xiaDanLinkText)) {
            content = content + divider + xiaDanLinkText;
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_select);
            cshare_showxiadanlink.setDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_unselect);
            cshare_showxiadanlink.setDrawables(drawable, null, null, null);
        }
        // Three cases for the reason: enabled with an intro shows the box and a selected toggle;
        // no intro hides both; intro present but disabled hides only the box.
        if (map.get("showReason").booleanValue() && CommonUtils.isNotEmpty(item.getIntro())) {
            if (cshare_tuijian_box.getVisibility() != View.VISIBLE) {
                cshare_tuijian_box.setVisibility(View.VISIBLE);
            }
            if (cshare_showreason.getVisibility() != View.VISIBLE) {
                cshare_showreason.setVisibility(View.VISIBLE);
            }
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_select);
            cshare_showreason.setDrawables(drawable, null, null, null);
        } else if (CommonUtils.isEmpty(item.getIntro())) {
            if (cshare_tuijian_box.getVisibility() != View.GONE) {
                cshare_tuijian_box.setVisibility(View.GONE);
            }
            if (cshare_showreason.getVisibility() != View.GONE) {
                cshare_showreason.setVisibility(View.GONE);
            }
        } else {
            // Intro present but disabled: the toggle stays visible, unselected, so the reason can
            // be turned back on.
            if (cshare_tuijian_box.getVisibility() != View.GONE) {
                cshare_tuijian_box.setVisibility(View.GONE);
            }
            if (cshare_showreason.getVisibility() != View.VISIBLE) {
                cshare_showreason.setVisibility(View.VISIBLE);
            }
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.cshare_unselect);
            cshare_showreason.setDrawables(drawable, null, null, null);
        }
        cshare_content.setText(content);
    }

    /**
     * Flips one of the five panel keys. The key must be present in the map, since its value is
     * unboxed directly.
     */
    private void togglePanelOption(String key) {
        if (prefs == null) {
            prefs = PrefsHelper.getInstance("share", this);
        }
        String saved = prefs.getString("csharepanel", "");
        HashMap map;
        if (CommonUtils.isEmpty(saved)) {
            map = new HashMap<>();
            map.put("showTitle", true);
            map.put("showInvite", true);
            map.put("showKouLing", true);
            map.put("showXiaDanLink", true);
            map.put("showReason", true);
        } else {
            map = CommonUtils.fromJson(saved, HashMap.class);
        }
        if ((Boolean) map.get(key)) {
            map.put(key, false);
        } else {
            map.put(key, true);
        }
        // The map is saved before re-rendering, so copyShareText, which reads prefs, sees the new
        // state at once.
        String json = CommonUtils.toJson(map);
        prefs.putString("csharepanel", json);
        updatePanel(map);
    }

    /**
     * Flips "tishi" or "showLogo". When nothing is saved, the defaults here are tishi false and
     * showLogo true.
     */
    private void toggleImageOption(String key) {
        if (prefs == null) {
            prefs = PrefsHelper.getInstance("share", this);
        }
        String saved = prefs.getString("csharemainimage", "");
        HashMap map;
        if (CommonUtils.isEmpty(saved)) {
            map = new HashMap<>();
            map.put("tishi", false);
            map.put("showLogo", true);
        } else {
            map = CommonUtils.fromJson(saved, HashMap.class);
        }
        if ((Boolean) map.get(key)) {
            map.put(key, false);
        } else {
            map.put(key, true);
        }
        String json = CommonUtils.toJson(map);
        prefs.putString("csharemainimage", json);
        // Recomposes from the kept mainBitmap, then updates the preview and icons and saves with
        // replace=true.
        buildShareBitmap(map, mainBitmap);
        ((ImageView) findViewById(R.id.cshare_qrcode)).setImageBitmap(shareBitmap);
        updateImageOptions(map);
        saveImageWithPermission(true);
    }

    /**
     * On first use it writes default image options: tishi is false when config tiplog is 1 and
     * true otherwise, and showLogo is true. It then composes the image from the loaded bitmap.
     */
    private void initShareImage(Bitmap bitmap) {
        if (prefs == null) {
            prefs = PrefsHelper.getInstance("share", this);
        }
        String saved = prefs.getString("csharemainimage", "");
        if (CommonUtils.isEmpty(saved)) {
            HashMap<String, Boolean> map = new HashMap<>();
            if (CommonUtils.isNotEmpty(BaseApplication.abramApi) && BaseApplication.abramApi.tiplog == 1) {
                map.put("tishi", false);
            } else {
                map.put("tishi", true);
            }
            map.put("showLogo", true);
            String json = CommonUtils.toJson(map);
            prefs.putString("csharemainimage", json);
            buildShareBitmap(map, bitmap);
            updateImageOptions(map);
        } else {
            HashMap map = CommonUtils.fromJson(saved, HashMap.class);
            buildShareBitmap(map, bitmap);
            updateImageOptions(map);
        }
    }

    /**
     * Writes the all-true panel defaults on first use; otherwise it renders from the saved map.
     */
    private void initPanel() {
        if (prefs == null) {
            prefs = PrefsHelper.getInstance("share", this);
        }
        String saved = prefs.getString("csharepanel", "");
        if (CommonUtils.isEmpty(saved)) {
            HashMap<String, Boolean> map = new HashMap<>();
            map.put("showTitle", true);
            map.put("showInvite", true);
            map.put("showKouLing", true);
            map.put("showXiaDanLink", true);
            map.put("showReason", true);
            String json = CommonUtils.toJson(map);
            prefs.putString("csharepanel", json);
            updatePanel(map);
        } else {
            updatePanel(CommonUtils.fromJson(saved, HashMap.class));
        }
    }

    /**
     * Opens the slideshow at the given slot (0 is the composed image, p+1 is grid position p),
     * passing trackingParams URL-encoded as "mCodeStr".
     */
    private void openSlideShow(int index) {
        Intent intent = new Intent(this, SlideShowActivity.class);
        intent.putExtra("item", item);
        intent.putStringArrayListExtra("imagelist", imageList);
        intent.putExtra("imgIndex", index);
        try {
            // UTF-8 is always supported, so the raw-value fallback in the catch block is
            // essentially never reached.
            intent.putExtra("mCodeStr", URLEncoder.encode(trackingParams, "utf-8"));
        } catch (Exception e) {
            intent.putExtra("mCodeStr", trackingParams);
        }
        startActivity(intent);
    }

    /**
     * Opens this app's system details page so the user can grant storage permission by hand.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * If a rationale should be shown, it requests with code 10001. Otherwise it records the time
     * and requests with 10000 so a denial can be timed. If the permission is already held, it
     * saves directly.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < 23) {
            try {
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        ActivityCompat.requestPermissions(this, storagePermissions, 10001);
                    } else {
                        requestTime = new Date().getTime();
                        ActivityCompat.requestPermissions(this, storagePermissions, 10000);
                    }
                } else {
                    saveImage(false);
                }
            } catch (Exception e) {
                // Any exception in the pre-23 path sends the user to manual settings.
                showManualPermissionDialog();
            }
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                ActivityCompat.requestPermissions(this, storagePermissions, 10001);
            } else {
                requestTime = new Date().getTime();
                ActivityCompat.requestPermissions(this, storagePermissions, 10000);
            }
        } else {
            saveImage(false);
        }
    }

    /**
     * Handles the two request codes from requestStoragePermission. A grant saves shareBitmap; a
     * denial picks a follow-up dialog based on denyCount.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage(false);
                    break;
                }
                // First denial: if it arrived within 800 ms of the request, the manual-settings
                // dialog is shown; otherwise the explanation dialog is shown.
                denyCount++;
                if (denyCount == 1) {
                    //请求后很快就被拒绝，说明系统已不再弹窗，引导手动开启
                    if (new Date().getTime() - requestTime < 800L) {
                        showManualPermissionDialog();
                        break;
                    }
                    showPermissionDialog();
                    break;
                }
                // Every denial after the first goes straight to manual settings.
                showManualPermissionDialog();
                break;
            case 10001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage(false);
                    break;
                }
                // For the rationale code, only the first denial shows the explanation dialog;
                // later denials show nothing.
                denyCount++;
                if (denyCount == 1) {
                    showPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves shareBitmap as image index 0 under "DrasaTo" with the given replace flag; the
     * boolean result is ignored.
     */
    private void saveImage(boolean replace) {
        if (CommonUtils.saveImage(this, shareBitmap, "DrasaTo", item, 0, replace)) {}
    }

    /**
     * Without permission it shows a non-cancelable explanation whose only button starts the system
     * request. With permission it saves straight away.
     */
    private void saveImageWithPermission(boolean replace) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (storagePermissionDialog == null) {
                storagePermissionDialog = new AppDialog.CustomDialogBuilder(this).setTitle("申请存储权限")
                        .setMessage("我们需要获得存储权限，用于保存分享图片、视频至相册。")
                        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermission();
                        dialog.dismiss();
                    }
                }).create();
            }
            storagePermissionDialog.setCancelable(false);
            storagePermissionDialog.show();
        } else {
            saveImage(replace);
        }
    }

    /**
     * Explanation shown after a timed-out first denial. "Allow" asks again, and each further
     * denial increments denyCount.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new AppDialog.CustomDialogBuilder(this).setTitle("申请权限")
                    .setMessage("为保证您正常、安全使用省钱App，需要您允许使用存储权限。")
                    .setPositiveButton("去允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestStoragePermission();
                    dialog.dismiss();
                }
            }).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
        }
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    /**
     * Last-resort dialog that sends the user to the app settings page.
     */
    private void showManualPermissionDialog() {
        if (manualPermissionDialog == null) {
            manualPermissionDialog = new AppDialog.CustomDialogBuilder(this).setTitle("手动开启权限")
                    .setMessage("前往“权限”管理，手动开启『存储』权限，否则无法正常保存分享图片！")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAppSettings();
                    dialog.dismiss();
                }
            }).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
        }
        manualPermissionDialog.setCancelable(false);
        manualPermissionDialog.show();
    }

    /**
     * Recycles shareBitmap once the screen is gone so its pixel memory is freed; it stays drawn
     * while the page closes.
     */
    @Override
    protected void onDestroy() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Every launch from this screen, including settings and the web page, uses the fade
     * transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.animate_alpha_0_1, R.anim.animate_alpha_1_0);
    }

    /**
     * Forwards results to UMShareAPI so the sharing library can complete flows started by the
     * share helpers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Grid adapter for imageList. Its position p maps to selectStates slot p+1 and to slideshow
     * index p+1.
     */
    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private ArrayList<String> images;

        public ImageAdapter(Context context, ArrayList<String> images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_pic_cshare, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // URLs go through CommonUtils.fixUrl before Glide loads them, the same as in
            // the share map.
            String url = CommonUtils.fixUrl(images.get(position));
            ImageHolder imageHolder = (ImageHolder) holder;
            Glide.with(context).load(url).into(imageHolder.image);
            // Listeners capture the position passed to this bind call.
            imageHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //第0项是主图，列表图片从1开始
                    openSlideShow(position + 1);
                }
            });
            // Without permission, a tap starts the permission flow. Otherwise it flips slot
            // position+1 and swaps the icon.
            imageHolder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(CreateShareNofanliActivity.this,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        saveImageWithPermission(false);
                    } else {
                        ImageView selectView = (ImageView) v;
                        int index = position + 1;
                        if (selectStates.get(index)) {
                            selectStates.set(index, false);
                            selectView.setImageDrawable(ContextCompat.getDrawable(CreateShareNofanliActivity.this,
                                    R.mipmap.cshare_unselect));
                        } else {
                            selectStates.set(index, true);
                            selectView.setImageDrawable(ContextCompat.getDrawable(CreateShareNofanliActivity.this,
                                    R.mipmap.cshare_select));
                            // Selecting an image saves it on a background thread with its slot
                            // index and the current shareBitmap; deselecting saves nothing.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ShareImageHelper.downloadAndSaveImage(CreateShareNofanliActivity.this,
                                            CommonUtils.fixUrl(imageList.get(position)),
                                            item, index, shareBitmap);
                                }
                            }).start();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for an empty list.
            return CommonUtils.isEmpty(images) ? 0 : images.size();
        }

        /**
         * Holds the rounded image view and its selection checkbox.
         */
        class ImageHolder extends RecyclerView.ViewHolder {
            SquareFilletEdge image;
            ImageView select;

            public ImageHolder(View view) {
                super(view);
                image = (SquareFilletEdge) view.findViewById(R.id.item_image);
                select = (ImageView) view.findViewById(R.id.img_select);
            }
        }
    }

}
