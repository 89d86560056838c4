/*
 * Builds a shareable poster and copyable text for one product passed in the Intent, and opens only
 * when the current user has a tb_qd_pid and a mobile. An asynchronous request returns the kouling
 * text, which fills shareQuery. buildPoster then loads the first image with Glide,
 * renders the poster (renderShareImage builds shareLink and a QR code from it) and fills the text
 * preview. Which text sections appear, and whether the poster shows the logo or the tishi image,
 * are two Boolean maps stored as JSON in the "share" preferences and toggled by the panel buttons.
 * Sharing, slide-show and image-select actions check storage permission first, and a granted check
 * ends in saveImage.
 */
package com.drasato.sq.activity;

import subscriber.ResultSubscriber;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.drasato.sq.callback.ShareListener;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.sys.RecyclerViewSpacesItemDecoration;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.ApiClient;
import com.drasato.sq.utils.AppDialog;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.PrefsHelper;
import com.drasato.sq.utils.ShareImageBuilder;
import com.drasato.sq.utils.ShareImageHelper;
import com.drasato.sq.utils.ToastUtil;
import com.drasato.sq.view.DrawableTextView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * 分享海报编辑页
 */
public class CreateShareActivity extends BaseActivity {

    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;
    @Bind(R.id.cshare_qrcode)
    ImageView cshare_qrcode;
    @Bind(R.id.cshare_select_main)
    ImageView cshare_select_main;
    @Bind(R.id.cshare_share)
    LinearLayout cshare_share;
    @Bind(R.id.back_btn)
    LinearLayout back_btn;
    @Bind(R.id.cshare_yugu)
    DrawableTextView cshare_yugu;
    @Bind(R.id.cshare_tuijian_box)
    LinearLayout cshare_tuijian_box;
    @Bind(R.id.cshare_tuijian)
    EditText cshare_tuijian;
    @Bind(R.id.cshare_tuijian_copy_bt)
    TextView cshare_tuijian_copy_bt;
    @Bind(R.id.cshare_title)
    EditText cshare_title;
    @Bind(R.id.cshare_content)
    TextView cshare_content;
    @Bind(R.id.cshare_showtitle)
    DrawableTextView cshare_showtitle;
    @Bind(R.id.cshare_showinvite)
    DrawableTextView cshare_showinvite;
    @Bind(R.id.cshare_showkouling)
    DrawableTextView cshare_showkouling;
    @Bind(R.id.cshare_showxiadanlink)
    DrawableTextView cshare_showxiadanlink;
    @Bind(R.id.cshare_showreason)
    DrawableTextView cshare_showreason;
    @Bind(R.id.cshare_delet_tishi)
    DrawableTextView cshare_delet_tishi;
    @Bind(R.id.cshare_delet_logo)
    DrawableTextView cshare_delet_logo;
    /**
     * Product read from the "item" extra; its title, prices, intro and tid feed the text, the
     * poster and the share query.
     */
    private itemBody item;
    /**
     * Assigned only in renderShareImage, so it stays null until the first poster is rendered; the
     * copy-link and link-share actions report failure until then.
     */
    private String shareLink;
    private ArrayList<String> imageList;
    /**
     * Index 0 is the main image and index i (i ≥ 1) is the grid image imageList.get(i - 1), so
     * after initContent the size is imageList.size() + 1.
     */
    private ArrayList<Boolean> selectedFlags = new ArrayList<>();//选择状态列表
    private PrefsHelper sharedPrefs;
    /**
     * Holds the first product image once Glide delivers it; toggleMainImageOption reuses it to
     * re-render the poster without loading it again.
     */
    private Bitmap qrBitmap;
    /**
     * Empty until the kouling response arrives; afterwards it has the form tid=…&rld=…&tkl=(…),
     * and both shareLink and xiaDanLinkText are built from it.
     */
    private String shareQuery = "";
    /**
     * Placed between text sections; each section already ends in CRLF, so the dashes sit on their
     * own line.
     */
    private String separator = "------------------\r\n";
    /**
     * Always included in both the preview and the copied text, and already ends with CRLF.
     */
    private String priceText;
    private String koulingSection;
    private String inviteText;
    /**
     * Stays null until buildPoster runs, and the preview and copy skip the link section
     * while it is empty.
     */
    private String xiaDanLinkText;
    /**
     * Null until the kouling response is parsed; the copy-kouling button checks it before copying.
     */
    private String koulingText;
    /**
     * Poster drawn by renderShareImage; it is shared, saved and shown in cshare_qrcode, and
     * recycled in onDestroy.
     */
    private Bitmap shareBitmap;
    /**
     * The three dialogs are built on first use and kept, so later calls just show the same
     * instance again.
     */
    private AppDialog storageDialog;
    private AppDialog permissionRationaleDialog;
    private String tklText;
    private String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private AppDialog manualPermissionDialog;
    /**
     * Counts denials for both request codes over the life of this activity and is never reset, so
     * only the very first denial gets the rationale or timing check.
     */
    private int permissionDeniedCount = 0;
    /**
     * Set just before a request that has no rationale to show (code 10000), so
     * onRequestPermissionsResult can measure how quickly the denial came back.
     */
    private long lastPermissionRequestTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_createshare;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three must be non-empty; if any is missing the activity finishes right away and
        // initContent, along with every listener it installs, never runs.
        if (!CommonUtils.isNotEmpty(BaseApplication.currentUser) || !CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid()) || !CommonUtils.isNotEmpty(BaseApplication.currentUser.getMobile())) {
            ToastUtil.show(getApplication(), "开启返利后才能正常使用！", null, 0, null);
            this.finish();
        } else {
            initContent();
        }
    }

    /**
     * Reads the Intent, fills the static text, starts the kouling request and attaches every click
     * listener. The poster and panel are finished later, when that request returns.
     */
    private void initContent() {
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // Added before the per-image flags so that the main image owns index 0 and the grid images
        // start at 1.
        selectedFlags.add(true);//设置主图为默认选中状态

        Intent intent = getIntent();
        item = intent.getParcelableExtra("item");//商品信息
        imageList = intent.getStringArrayListExtra("imagelist");//商品图片列表
        String profit = intent.getStringExtra("yugu");//分享预估收益

        // Returns before any listener is attached, so a missing product or image list leaves
        // nothing half-wired.
        if (CommonUtils.isEmpty(item) || CommonUtils.isEmpty(imageList)) {
            Toast.makeText(getApplication(), "手速太快了，慢点试试~", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        // 初始化每张副图的选中状态，默认均为未选中
        for (int i = 0; i < imageList.size(); i++) {
            // One false flag per grid image: for example, three images give [true, false, false,
            // false].
            selectedFlags.add(false);
        }

        // 显示预估收益金额
        cshare_yugu.setText("分享预估收益： " + "￥" + profit);

        // 处理商品推荐栏
        if (CommonUtils.isNotEmpty(item.getIntro())) {
            String tuijianText = "[ 省钱推荐 ] " + item.getIntro();
            cshare_tuijian.setText(tuijianText);
        } else {
            // Without an intro both the reason box and its toggle are hidden; refreshPanel keeps
            // them hidden later for the same reason.
            cshare_tuijian_box.setVisibility(View.GONE);
            cshare_showreason.setVisibility(View.GONE);
        }

        // 自动填充标题
        cshare_title.setText(item.getTitle());

        // 构建基础文案部分（原价、券后价、邀请码）
        priceText = "【原价】 " + item.getYprice() + "元\r\n【券后价】 " + item.getNowprice() + "元\r\n";
        // The code is trimmed only when non-empty; otherwise getCode() is appended untouched.
        if (CommonUtils.isNotEmpty(BaseApplication.currentUser.getCode())) {
            inviteText = "【邀请码】 " + BaseApplication.currentUser.getCode().trim() + "\r\n";
        } else {
            inviteText = "【邀请码】 " + BaseApplication.currentUser.getCode() + "\r\n";
        }
        // A first preview before the stored panel flags are applied; refreshPanel replaces it once
        // the kouling arrives.
        cshare_content.setText(priceText + separator + inviteText);

        // 获取口令，随后生成下单链接及海报
        String itemLink = "";//商品链接
        // pc_click_url is used only when it is non-empty and starts with "http"; otherwise
        // item_url is sent.
        if (CommonUtils.isNotEmpty(item.getPc_click_url()) && item.getPc_click_url().startsWith("http")) {
            itemLink = item.getPc_click_url();
        } else {
            itemLink = item.getItem_url();
        }

        // Asynchronous: the callbacks below run later and may fire after the user has left, hence
        // the isActivityGone checks.
        ApiClient.getInstance().request(new ResultSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (!isActivityGone()) {
                    ToastUtil.show(CreateShareActivity.this, "获取口令出错了", null, 0, null);
                }
            }

            @Override
            public void onNext(final Object o) {
                // The templates come from the config, so it is loaded first when it is missing.
                runAfterInit(new SimpleCallback() {
                    @Override
                    public void onDone() {
                        parseKouLingResponse((String) o);
                    }
                });
            }

            // Turns the response into koulingText, koulingSection, tklText and shareQuery, then
            // hands off to buildPoster, which needs shareQuery to be set.
            public void parseKouLingResponse(String response) {
                if (!isActivityGone()) {
                    KouLing koulings = new Gson().fromJson(response, KouLing.class);
                    String koulingStr = CommonUtils.decode(BaseApplication.abramApi.koulings);
                    // Config templates are separated by the literal "_|_"; the pipe is escaped
                    // because split takes a regex.
                    String[] koulingMode = koulingStr.split("_\\|_");
                    // split always returns at least one element, so the bound passed to nextInt is
                    // never zero and one template is picked at random.
                    int index = new Random().nextInt(koulingMode.length);
                    String text = koulings.datas.model;
                    // For example, model "￥AB12" gives mony "AB12", tklText "(AB12)", and the
                    // template "X{0}\r\nY" becomes "XAB12", a real CRLF, then "Y".
                    String mony = text.replace("￥", "");
                    tklText = "(" + mony + ")";
                    String kouling = koulingMode[index].replace("{0}", mony);
                    // Templates hold the two-character sequence backslash-r-backslash-n; this
                    // turns it into an actual line break.
                    koulingText = kouling.replace("\\r\\n", "\r\n");
                    koulingSection = koulingText + "\r\n";
                    // For example, tid 123 and pid p9 give "tid=123&rld=p9&tkl=(AB12)".
                    shareQuery = "tid=" + item.getTid() + "&rld=" + BaseApplication.currentUser.getTb_qd_pid();
                    shareQuery = shareQuery + "&tkl=" + tklText;//添加淘口令信息
                    buildPoster();
                }
            }

        }, item.getTitle(), itemLink, "sq");

        // 初始化商品图片列表
        ImageAdapter imageAdapter = new ImageAdapter(this, imageList);
        // Two columns, with nested scrolling off so the grid scrolls together with the surrounding
        // page.
        GridLayoutManager layoutManager = new GridLayoutManager(CreateShareActivity.this, 2);//布局管理器（每行显示2张图片）
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setHasFixedSize(true);
        recyclerview.setNestedScrollingEnabled(false);
        HashMap<String, Integer> spacesValue = new HashMap<>();
        int spacesValue2 = 5;
        spacesValue.put("right_decoration", spacesValue2);
        spacesValue.put("left_decoration", spacesValue2);
        spacesValue.put("bottom_decoration", spacesValue2);
        spacesValue.put("top_decoration", spacesValue2);
        spacesValue.put("left_decoration_first", 0);
        spacesValue.put("right_decoration_end", 0);
        // 5 on every side, and 0 for the left of first and right of last entries, laid out across
        // 2 columns.
        recyclerview.addItemDecoration(new RecyclerViewSpacesItemDecoration(spacesValue, 2));//图片间距处理
        recyclerview.setAdapter(imageAdapter);//设置图片列表适配器

        // 点击海报打开大图
        cshare_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without storage permission the tap only starts the permission flow and the slide
                // show is not opened; the user must tap again.
                if (ContextCompat.checkSelfPermission(CreateShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ensureStoragePermission(false); // 确保存储权限
                    return;
                }
                // Index 0 opens the slide show on the main image; grid taps pass position + 1.
                openSlideShow(0);
            }

        });

        // 主图选择状态切换
        cshare_select_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only index 0; the grid images' flags are flipped in ImageAdapter.
                if (selectedFlags.get(0)) {
                    selectedFlags.set(0, false);
                    cshare_select_main.setImageDrawable(ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_unselect));//选择取消
                } else {
                    selectedFlags.set(0, true);
                    cshare_select_main.setImageDrawable(ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_select));//选择
                }
            }
        });

        // 点击分享
        cshare_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(CreateShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ensureStoragePermission(false);
                    return;
                }
                // Keys are flag indices. For example, flags [true, false, true] with imageList [a,
                // b] give {0: a, 2: b}, since flag 2 maps to imageList.get(1).
                HashMap<Integer, String> imgMap = new HashMap<>();
                for (int i = 0; i < selectedFlags.size(); i++) {
                    if (selectedFlags.get(i)) {
                        if (i == 0) {
                            imgMap.put(i, CommonUtils.fixUrl(imageList.get(i)));
                        } else {
                            imgMap.put(i, CommonUtils.fixUrl(imageList.get(i - 1)));
                        }
                    }
                }
                // shareBitmap is sent together with the selected images, so this relies on the
                // poster already having been rendered.
                ShareImageHelper.shareImages(CreateShareActivity.this, SHARE_MEDIA.WEIXIN, imgMap, item, shareBitmap, new ShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        if (SHARE_MEDIA.WEIXIN_FAVORITE.equals(platform)) {
                            ToastUtil.show(CreateShareActivity.this, "收藏成功");
                        } else {
                            ToastUtil.show(CreateShareActivity.this, "分享成功");
                        }
                    }
                });
            }
        });

        // 推荐理由复制
        cshare_tuijian_copy_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.copyToClipboard(CreateShareActivity.this, cshare_tuijian.getText().toString());
                ToastUtil.show(CreateShareActivity.this, "复制成功");
            }
        });

        // 口令、链接复制
        findViewById(R.id.cshare_copy_kouling).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays empty if the kouling request failed or has not returned yet.
                if (CommonUtils.isEmpty(koulingText)) {
                    ToastUtil.show(CreateShareActivity.this, "口令获取失败", null, 0, null);
                    return;
                }
                CommonUtils.copyToClipboard(CreateShareActivity.this, koulingText);
                ToastUtil.show(CreateShareActivity.this, "口令复制成功", null, 0, null);
            }
        });
        findViewById(R.id.cshare_copy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareLink is set only by renderShareImage, so this fails until the first poster
                // exists.
                if (CommonUtils.isEmpty(shareLink)) {
                    ToastUtil.show(CreateShareActivity.this, "连接获取失败", null, 0, null);
                    return;
                }
                CommonUtils.copyToClipboard(CreateShareActivity.this, shareLink);
                ToastUtil.show(CreateShareActivity.this, "连接复制成功", null, 0, null);
            }
        });


        findViewById(R.id.cshare_sharelink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLinkCard();
            }
        });

        findViewById(R.id.cshare_copy_wenan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyShareText();
            }
        });


        // Each key passed here must also exist in the stored panel map, because toggleSection
        // unboxes the value it reads.
        cshare_showtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection("showTitle");
            }
        });
        cshare_showinvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection("showInvite");
            }
        });
        cshare_showkouling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection("showKouLing");
            }
        });
        cshare_showxiadanlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection("showXiaDanLink");
            }
        });
        cshare_showreason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection("showReason");
            }
        });
        // Keys here belong to the separate main-image map ("tishi", "showLogo") that controls how
        // the poster is drawn.
        cshare_delet_tishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMainImageOption("tishi");
            }
        });
        cshare_delet_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMainImageOption("showLogo");
            }
        });
        findViewById(R.id.createshare_jiaocheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateShareActivity.this, BaseWebActivity.class);
                intent.putExtra("url", "https://wap.share-guide.example/jiaocheng");
                intent.putExtra("title", "分享教程");
                startActivity(intent);
            }
        });
        // The poster is recycled later, in onDestroy.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 以红包卡片形式分享下单链接
     */
    private void shareLinkCard() {
        // Shares a link card instead of images. The URL is shareLink when the user has a
        // tb_qd_pid, otherwise share_url followed by the tid.
        if (CommonUtils.isNotEmpty(shareLink)) {
            HongBao hongBao = new HongBao();
            hongBao.picurl = "https://img.alicdn.com/imgextra/i1/48827871/O1CN01280xuDN7TlH51yy_!!48827871.jpg";
            hongBao.title = item.getTitle();
            hongBao.desc = "省钱官方APP，购物拿返利，分享赚佣金。";
            if (CommonUtils.isNotEmpty(BaseApplication.currentUser) && CommonUtils.isNotEmpty(BaseApplication.currentUser.getTb_qd_pid())) {
                hongBao.shareUrl = shareLink;

            } else {
                hongBao.shareUrl = BaseApplication.abramApi.share_url + item.getTid();
            }
            // The callback only shows a toast, with different text for the WeChat favourites
            // target.
            CommonUtils.shareHongBao(CreateShareActivity.this, hongBao, new ShareListener() {

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    if (SHARE_MEDIA.WEIXIN_FAVORITE.equals(share_media)) {
                        //收藏
                        Toast.makeText(CreateShareActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CreateShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            ToastUtil.show(CreateShareActivity.this, "连接获取失败", null, 0, null);
        }
    }


    /**
     * 生成下单链接，加载主图并生成分享海报（配置未加载时先加载配置）
     */
    private void buildPoster() {
        // Both branches do the same work; when appConfig is empty, loadInitData runs first and the
        // work happens in its callback once the activity is still alive.
        if (CommonUtils.isEmpty(BaseApplication.abramApi)) {
            loadInitData(new SimpleCallback() {
                @Override
                public void onDone() {
                    if (!isActivityGone()) {
                        // Must be set before loadSharePanel below, or the link section is left out
                        // of the preview.
                        xiaDanLinkText = "【下单连接】 " + BaseApplication.abramApi.share_url_qd + "?" + shareQuery;
                        // The callback runs on the main thread. It stores the main image, renders
                        // the poster, hides the loading view, shows the main-image panel and
                        // finally starts the save flow.
                        Glide.with(CreateShareActivity.this).load(imageList.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                qrBitmap = bitmap;//保存主图
                                generateShareImage(qrBitmap);//生成分享海报图片
                                ImageView imageView = (ImageView) findViewById(R.id.cshare_qrcode);//显示海报的ImageView
                                LinearLayout loading = (LinearLayout) findViewById(R.id.loading);//加载动画布局
                                if (loading.getVisibility() != View.GONE) {
                                    loading.setVisibility(View.GONE);
                                }
                                LinearLayout pannel = (LinearLayout) findViewById(R.id.createshare_zhupic_pannel);//主图面板
                                if (pannel.getVisibility() != View.VISIBLE) {
                                    pannel.setVisibility(View.VISIBLE);
                                }
                                imageView.setImageBitmap(shareBitmap);//显示分享海报图片
                                // Saves the new poster straight away if permission is held;
                                // otherwise it shows the storage dialog.
                                ensureStoragePermission(false);//检查存储权限并保存海报
                            }
                        });
                        // Called right after the Glide load starts, so the text panel fills
                        // without waiting for the image.
                        loadSharePanel();
                    }
                }
            });
        } else {
            xiaDanLinkText = "【下单连接】 " + BaseApplication.abramApi.share_url_qd + "?" + shareQuery;
            // Same sequence as the branch above, run right away because the config is already
            // loaded.
            Glide.with(this).load(imageList.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    qrBitmap = bitmap;//保存主图
                    generateShareImage(qrBitmap);//生成分享海报图片
                    ImageView imageView = (ImageView) findViewById(R.id.cshare_qrcode);//显示海报的ImageView
                    LinearLayout loading = (LinearLayout) findViewById(R.id.loading);//加载动画布局
                    if (loading.getVisibility() != View.GONE) {
                        loading.setVisibility(View.GONE);
                    }
                    LinearLayout pannel = (LinearLayout) findViewById(R.id.createshare_zhupic_pannel);//主图面板
                    if (pannel.getVisibility() != View.VISIBLE) {
                        pannel.setVisibility(View.VISIBLE);
                    }
                    imageView.setImageBitmap(shareBitmap);//显示分享海报图片
                    ensureStoragePermission(false);//检查存储权限并保存海报
                }
            });


            loadSharePanel();//加载分享面板

        }
    }

    /**
     * Builds the full text in a fixed order: reason, title, prices, invite, kouling, link. Each
     * section is followed by separator except the link, and the result goes to the clipboard.
     */
    private void copyShareText() {
        String text2;
        if (sharedPrefs == null) {
            sharedPrefs = PrefsHelper.getInstance("share", CreateShareActivity.this);
        }
        String flag = sharedPrefs.getString("csharepanel", "");
        HashMap<String, Boolean> csharepanelTags;
        if (CommonUtils.isEmpty(flag)) {
            csharepanelTags = new HashMap<>();
            csharepanelTags.put("showTitle", true);
            csharepanelTags.put("showInvite", true);
            csharepanelTags.put("showKouLing", true);
            csharepanelTags.put("showXiaDanLink", true);
            csharepanelTags.put("showReason", true);
        } else {
            // The stored map must hold all five keys; each get result is unboxed, so a missing key
            // throws NullPointerException.
            csharepanelTags = CommonUtils.fromJson(flag, HashMap.class);
        }
        // Reason and title are taken from the editable fields, so the user's edits are what gets
        // copied.
        if (csharepanelTags.get("showReason") && CommonUtils.isNotEmpty(item.getIntro())) {
            //显示推荐文案
            text2 = cshare_tuijian.getText().toString() + "\r\n" + separator;
        } else {
            text2 = "";
        }
        if (csharepanelTags.get("showTitle")) {
            text2 = text2 + cshare_title.getText().toString() + "\r\n" + separator;
        }
        // The prices are always present, whatever the flags say.
        text2 = text2 + priceText + separator;
        if (csharepanelTags.get("showInvite")) {
            text2 = text2 + inviteText + separator;
        }
        // Kouling and link also need their text to exist, so a failed kouling request drops both
        // silently.
        if (csharepanelTags.get("showKouLing") && CommonUtils.isNotEmpty(koulingSection)) {
            text2 = text2 + koulingSection + separator;
        }
        if (csharepanelTags.get("showXiaDanLink") && CommonUtils.isNotEmpty(xiaDanLinkText)) {
            text2 = text2 + xiaDanLinkText;
        }
        CommonUtils.copyToClipboard(CreateShareActivity.this, text2);
        ToastUtil.show(CreateShareActivity.this, "文案复制成功", null, 0, null);
    }

    /**
     * Draws shareBitmap from the main image and a fresh QR code. showLogo picks the centre logo
     * and the frame, and tishi picks which of the two tishi images is drawn.
     */
    private void renderShareImage(HashMap<String, Boolean> mlogo, Bitmap qr) {
        Bitmap logoIcon = null;//二维码中间的 logo 图标
        int bgFrame = 0;
        if (mlogo.get("showLogo")) {
            logoIcon = ShareImageBuilder.loadBitmap(CreateShareActivity.this, R.mipmap.ic_launcher_one);//获取logo
            bgFrame = R.mipmap.bg_share_frame;//使用带 Logo 的分享框
        } else {
            bgFrame = R.mipmap.bg_share_frame_nologo;//使用不带 Logo 的分享框
        }
        // shareLink is rebuilt on every render, so it always matches the current shareQuery.
        shareLink = BaseApplication.abramApi.share_url_qd + "?" + shareQuery;//构建分享链接
        // A 240×240 QR code of shareLink, black on white, with the launcher logo in the middle
        // only when showLogo is true.
        Bitmap itemImage = ShareImageBuilder.createQrCode(shareLink, 240, 240, logoIcon, Color.BLACK, Color.WHITE);//生成分享二维码Bitmap
        if (mlogo.get("tishi")) {
            shareBitmap = ShareImageBuilder.createItemPoster(this, item, R.mipmap.bg_coupon, R.mipmap.cshare_lq_tishi2, bgFrame, qr, itemImage);
        } else {
            shareBitmap = ShareImageBuilder.createItemPoster(this, item, R.mipmap.bg_coupon, R.mipmap.cshare_lq_tishi, bgFrame, qr, itemImage);
        }
    }

    /**
     * Only updates the two poster-option icons; it does not redraw the poster.
     */
    private void updateSelectIcons(HashMap<String, Boolean> mlogo) {
        Drawable icon;
        if (mlogo.get("tishi")) {
            icon = ContextCompat.getDrawable(this, R.mipmap.cshare_select);
            cshare_delet_tishi.setDrawables(icon, null, null, null);
        } else {
            icon = ContextCompat.getDrawable(this, R.mipmap.cshare_unselect);
            cshare_delet_tishi.setDrawables(icon, null, null, null);
        }
        if (mlogo.get("showLogo")) {
            icon = ContextCompat.getDrawable(this, R.mipmap.cshare_select);
            cshare_delet_logo.setDrawables(icon, null, null, null);
        } else {
            icon = ContextCompat.getDrawable(this, R.mipmap.cshare_unselect);
            cshare_delet_logo.setDrawables(icon, null, null, null);
        }
    }

    /**
     * Applies the panel map to the screen. Title and reason are shown or hidden as separate
     * fields, while invite, kouling and link are appended to the preview, each after a separator.
     */
    private void refreshPanel(HashMap<String, Boolean> mSection) {

        // 构建文案预览内容（根据用户选择包含不同模块）
        String text2 = priceText;// 基础内容（原价、券后价）
        Drawable drawable;
        // 标题模块选择状态
        if (mSection.get("showTitle")) {
            if (cshare_title.getVisibility() != View.VISIBLE) {
                cshare_title.setVisibility(View.VISIBLE);
            }
            drawable = ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_select);
            cshare_showtitle.setDrawables(drawable, null, null, null);
        } else {
            if (cshare_title.getVisibility() != View.GONE) {
                cshare_title.setVisibility(View.GONE);
            }
            drawable = ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_unselect);
            cshare_showtitle.setDrawables(drawable, null, null, null);
        }
        // 邀请码模块选择状态
        if (mSection.get("showInvite")) {
            text2 = text2 + separator + inviteText;
            drawable = ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_select);
            cshare_showinvite.setDrawables(drawable, null, null, null);
        } else {
            drawable = ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_unselect);
            cshare_showinvite.setDrawables(drawable, null, null, null);
        }
        // 淘口令模块选择状态
        if (mSection.get("showKouLing") && CommonUtils.isNotEmpty(koulingSection)) {
            text2 = text2 + separator + koulingSection;
            drawable = ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_select);
            cshare_showkouling.setDrawables(drawable, null, null, null);
        } else {
            drawable = ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_unselect);
            cshare_showkouling.setDrawables(drawable, null, null, null);
        }
        // 下单链接模块选择状态
        if (mSection.get("showXiaDanLink") && CommonUtils.isNotEmpty(xiaDanLinkText)) {
            text2 = text2 + separator + xiaDanLinkText;
            drawable = ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_select);
            cshare_showxiadanlink.setDrawables(drawable, null, null, null);
        } else {
            drawable = ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_unselect);
            cshare_showxiadanlink.setDrawables(drawable, null, null, null);
        }

        // 推荐理由模块选择状态
        if (mSection.get("showReason") && CommonUtils.isNotEmpty(item.getIntro())) {
            if (cshare_tuijian_box.getVisibility() != View.VISIBLE) {
                cshare_tuijian_box.setVisibility(View.VISIBLE);
            }
            if (cshare_showreason.getVisibility() != View.VISIBLE) {
                cshare_showreason.setVisibility(View.VISIBLE);
            }
            drawable = ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_select);
            cshare_showreason.setDrawables(drawable, null, null, null);
        } else if (CommonUtils.isEmpty(item.getIntro())) {
            if (cshare_tuijian_box.getVisibility() != View.GONE) {
                cshare_tuijian_box.setVisibility(View.GONE);
            }
            if (cshare_showreason.getVisibility() != View.GONE) {
                cshare_showreason.setVisibility(View.GONE);
            }
        } else {
            if (cshare_tuijian_box.getVisibility() != View.GONE) {
                cshare_tuijian_box.setVisibility(View.GONE);
            }
            if (cshare_showreason.getVisibility() != View.VISIBLE) {
                cshare_showreason.setVisibility(View.VISIBLE);
            }
            drawable = ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_unselect);
            cshare_showreason.setDrawables(drawable, null, null, null);
        }
        cshare_content.setText(text2);
    }

    /**
     * 切换文案面板中某一模块的显示状态并保存
     *
     * @param json 模块键名
     */
    private void toggleSection(String json) {
        // Flips one panel flag, saves the map back to preferences and redraws the panel. Without
        // stored data it starts from all five flags set to true.
        if (sharedPrefs == null) {
            sharedPrefs = PrefsHelper.getInstance("share", CreateShareActivity.this);
        }
        String replenish = sharedPrefs.getString("csharepanel", "");
        HashMap<String, Boolean> csharepanelTags;
        if (CommonUtils.isEmpty(replenish)) {
            csharepanelTags = new HashMap<>();
            csharepanelTags.put("showTitle", true);
            csharepanelTags.put("showInvite", true);
            csharepanelTags.put("showKouLing", true);
            csharepanelTags.put("showXiaDanLink", true);
            csharepanelTags.put("showReason", true);
        } else {
            csharepanelTags = CommonUtils.fromJson(replenish, HashMap.class);
        }
        // The key must already be in the map, because a missing entry returns null and unboxing it
        // throws.
        if (csharepanelTags.get(json)) {
            csharepanelTags.put(json, false);
        } else {
            csharepanelTags.put(json, true);
        }
        // Saved before refreshing, so copyShareText, which rereads preferences, sees the new
        // state.
        String path = CommonUtils.toJson(csharepanelTags);
        sharedPrefs.putString("csharepanel", path);
        refreshPanel(csharepanelTags);
    }

    /**
     * 主图处理 逻辑
     *
     * @param json 主图配置参数
     */
    private void toggleMainImageOption(String json) {
        // Flips one poster option, saves the map, redraws the poster from qrBitmap, updates the
        // icons and saves the new poster again.
        if (sharedPrefs == null) {
            sharedPrefs = PrefsHelper.getInstance("share", CreateShareActivity.this);
        }
        String ref = sharedPrefs.getString("csharemainimage", "");
        HashMap<String, Boolean> csharemainTags;
        if (CommonUtils.isEmpty(ref)) {
            csharemainTags = new HashMap<>();
            // This default matters only if nothing was stored yet; generateShareImage normally
            // writes the map first.
            csharemainTags.put("tishi", false);
            csharemainTags.put("showLogo", true);
        } else {
            csharemainTags = CommonUtils.fromJson(ref, HashMap.class);
        }
        if (csharemainTags.get(json)) {
            csharemainTags.put(json, false);
        } else {
            csharemainTags.put(json, true);
        }
        String path = CommonUtils.toJson(csharemainTags);
        sharedPrefs.putString("csharemainimage", path);
        renderShareImage(csharemainTags, qrBitmap);
        ((ImageView) findViewById(R.id.cshare_qrcode)).setImageBitmap(shareBitmap);
        updateSelectIcons(csharemainTags);
        // Passes true, unlike the first render, and the flag is handed on to
        // CommonUtils.saveImage.
        ensureStoragePermission(true);
    }

    /**
     * First poster render. It reads the stored poster options, or creates and saves defaults,
     * before drawing.
     */
    private void generateShareImage(Bitmap qr) {
        if (sharedPrefs == null) {
            sharedPrefs = PrefsHelper.getInstance("share", CreateShareActivity.this);
        }
        String ref = sharedPrefs.getString("csharemainimage", "");
        if (CommonUtils.isEmpty(ref)) {
            HashMap<String, Boolean> csharemainTags = new HashMap<>();// 新建主图配置
            // With appConfig.tiplog equal to 1 the default tishi is false; any other value, or no
            // config, gives true. showLogo always starts true.
            if (CommonUtils.isNotEmpty(BaseApplication.abramApi) && BaseApplication.abramApi.tiplog == 1) {
                csharemainTags.put("tishi", false);
            } else {
                csharemainTags.put("tishi", true);
            }
            csharemainTags.put("showLogo", true);
            String refPath = CommonUtils.toJson(csharemainTags);
            sharedPrefs.putString("csharemainimage", refPath);
            renderShareImage(csharemainTags, qr);
            updateSelectIcons(csharemainTags);
        } else {
            HashMap<String, Boolean> csharemainTags = CommonUtils.fromJson(ref, HashMap.class);
            renderShareImage(csharemainTags, qr);
            updateSelectIcons(csharemainTags);
        }
    }

    /**
     * Applies the stored panel flags to the preview, or saves and applies the all-true defaults
     * when nothing is stored.
     */
    private void loadSharePanel() {
        if (sharedPrefs == null) {
            sharedPrefs = PrefsHelper.getInstance("share", CreateShareActivity.this);
        }
        String ref = sharedPrefs.getString("csharepanel", "");
        if (CommonUtils.isEmpty(ref)) {
            HashMap<String, Boolean> csharepanelTags = new HashMap<>();
            csharepanelTags.put("showTitle", true);
            csharepanelTags.put("showInvite", true);
            csharepanelTags.put("showKouLing", true);
            csharepanelTags.put("showXiaDanLink", true);
            csharepanelTags.put("showReason", true);
            String refPath = CommonUtils.toJson(csharepanelTags);
            sharedPrefs.putString("csharepanel", refPath);
            refreshPanel(csharepanelTags);
        } else {
            refreshPanel(CommonUtils.fromJson(ref, HashMap.class));
        }
    }

    /**
     * startPos 0 means the main image and n ≥ 1 means grid image n - 1. The share query is sent
     * URL-encoded as UTF-8, and the raw string is sent if encoding throws.
     */
    private void openSlideShow(int startPos) {
        Intent slideShowIntent = new Intent(CreateShareActivity.this, SlideShowActivity.class);
        slideShowIntent.putExtra("item", item);
        slideShowIntent.putStringArrayListExtra("imagelist", imageList);
        slideShowIntent.putExtra("imgIndex", startPos);
        try {
            slideShowIntent.putExtra("mCodeStr", URLEncoder.encode(shareQuery, "utf-8"));
        } catch (Exception e) {
            slideShowIntent.putExtra("mCodeStr", shareQuery);
        }
        startActivity(slideShowIntent);
    }

    /**
     * 打开本应用的系统设置详情页
     */
    public void openAppSettings() {
        // Opens the system app-details settings page for this package, where the user can grant
        // permissions by hand.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Requests both storage permissions, using code 10001 when the system says a rationale should
     * be shown and 10000 otherwise. If permission is already held it saves the poster instead.
     */
    private void requestStoragePermission() {
        // Below API 23 the same checks run inside a try block, and any exception opens the
        // manual-settings dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(CreateShareActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(CreateShareActivity.this, storagePermissions, 10001);
                    } else {
                        // Timestamp taken just before the request so the result handler can tell
                        // an instant, dialog-less denial apart.
                        lastPermissionRequestTime = new Date().getTime();
                        ActivityCompat.requestPermissions(CreateShareActivity.this, storagePermissions,
                                10000);
                    }
                } else {
                    saveImage(false);
                }
            } catch (Exception e) {
                showManualPermissionDialog();

            }
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(CreateShareActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(CreateShareActivity.this, storagePermissions, 10001);
                } else {
                    lastPermissionRequestTime = new Date().getTime();
                    ActivityCompat.requestPermissions(CreateShareActivity.this, storagePermissions, 10000);
                }
            } else {
                saveImage(false);
            }
        }
    }

    /**
     * Handles only the two request codes issued above; every grant ends in saveImage(false).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage(false);
                } else {
                    permissionDeniedCount++;
                    if (permissionDeniedCount == 1) {
                        // 请求后立即被拒绝，说明系统不再弹出授权框
                        Date date = new Date();
                        // A first denial coming back within 800 ms is treated as the system not
                        // showing the prompt, so the user is sent to settings; a slower denial
                        // gets the rationale dialog.
                        long timeValue = date.getTime() - lastPermissionRequestTime;
                        if (timeValue < 800) {
                            showManualPermissionDialog();
                        } else {
                            showPermissionRationale();
                        }
                    } else {
                        // Every later denial on code 10000 goes straight to the manual-settings
                        // dialog.
                        showManualPermissionDialog();
                    }
                }
                break;
            case 10001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage(false);
                } else {
                    permissionDeniedCount++;
                    // With code 10001 only the first denial shows the rationale; later denials
                    // show nothing.
                    if (permissionDeniedCount == 1) {
                        showPermissionRationale();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 保存分享海报图片到相册
     */
    private void saveImage(boolean b) {
        // Hands shareBitmap to CommonUtils.saveImage with the folder name "DrasaTo" and the
        // product; the flag b is passed through as the last argument.
        CommonUtils.saveImage(CreateShareActivity.this, shareBitmap, "DrasaTo", item, 0, b);
    }

    /**
     * 确保已获取存储权限（未授权时提示并申请，已授权时保存海报）
     *
     * @param b 传给保存海报的参数
     */
    private void ensureStoragePermission(boolean b) {
        // A missing permission shows the explanation dialog, and the request itself starts only
        // when the user taps its button; b is used only on the already-granted path.
        if (ContextCompat.checkSelfPermission(CreateShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//检测权限
            if (storageDialog == null) {
                storageDialog = new AppDialog.CustomDialogBuilder(CreateShareActivity.this).setTitle("申请存储权限")
                        .setMessage("我们需要获得存储权限，用于保存分享图片、视频至相册。").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                requestStoragePermission();//申请存储权限
                                di.dismiss();
                            }
                        }).create();
            }
            // Not cancelable, so the user must tap the button that starts the request.
            storageDialog.setCancelable(false);
            storageDialog.show();
        } else {
            saveImage(b);
        }
    }

    /**
     * 显示权限申请说明对话框（拒绝权限后提示）
     */
    private void showPermissionRationale() {
        // The positive button asks for permission again, and the negative one just closes the
        // dialog.
        if (permissionRationaleDialog == null) {
            permissionRationaleDialog = new AppDialog.CustomDialogBuilder(this).setTitle("申请权限").setMessage("为保证您正常、安全使用省钱App，需要您允许使用存储权限。").setPositiveButton("去允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    requestStoragePermission();
                    di.dismiss();
                }
            }).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                }
            }).create();
        }
        permissionRationaleDialog.setCancelable(false);
        permissionRationaleDialog.show();
    }

    /**
     * 显示手动开启权限的提示对话框（多次拒绝权限后）
     */
    private void showManualPermissionDialog() {
        // Shown once the system will no longer prompt; its positive button calls openAppSettings to
        // open the app's settings page.
        if (manualPermissionDialog == null) {
            manualPermissionDialog = new AppDialog.CustomDialogBuilder(this).setTitle("手动开启权限").setMessage("前往“权限”管理，手动开启『存储』权限，否则无法正常保存分享图片！").setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    openAppSettings();
                    di.dismiss();
                }
            }).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                }
            }).create();
        }
        manualPermissionDialog.setCancelable(false);
        manualPermissionDialog.show();
    }

    /**
     * 释放资源（关闭页面时回收分享海报图片）
     */
    @Override
    protected void onDestroy() {
        // Recycles the poster once the screen is gone, since it is a full bitmap held by this
        // activity; it stays drawn while the page closes.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * 启动新页面时添加 alpha 动画效果（页面跳转时的过渡效果）
     *
     * @param arg0 目标 Activity 的 Intent
     */
    @Override
    public void startActivity(Intent arg0) {
        // Every launch from this activity, including the slide show, web page and settings screen,
        // uses the alpha fade transition.
        super.startActivity(arg0);
        overridePendingTransition(R.anim.animate_alpha_0_1, R.anim.animate_alpha_1_0);
    }


    /**
     * Grid of the product images. Row position p maps to flag index p + 1 and to slide-show index
     * p + 1, because index 0 belongs to the main image.
     */
    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private ArrayList<String> imageList;

        public ImageAdapter(Context context, ArrayList<String> imageList) {
            this.context = context;
            this.imageList = imageList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pic_cshare, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Each cell shows imageList.get(position) after CommonUtils.fixUrl, loaded by
            // Glide.
            String url = CommonUtils.fixUrl(imageList.get(position));
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            Glide.with(context).load(url).into(imageHolder.image);
            imageHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shifted by one because slide-show index 0 is the main image.
                    openSlideShow(position + 1);
                }
            });
            imageHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without permission the tap only starts the permission flow and the flag is
                    // left unchanged.
                    if (ContextCompat.checkSelfPermission(CreateShareActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ensureStoragePermission(false);//检测权限
                        return;
                    }
                    ImageView imageView = (ImageView) view;
                    // For example, row 0 toggles selectedFlags[1], the flag for imageList.get(0).
                    final int imgPos = position + 1;
                    if (selectedFlags.get(imgPos)) {
                        selectedFlags.set(imgPos, false);
                        imageView.setImageDrawable(ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_unselect));//选择取消
                    } else {
                        selectedFlags.set(imgPos, true);
                        imageView.setImageDrawable(ContextCompat.getDrawable(CreateShareActivity.this, R.mipmap.cshare_select));//选择
                        // Selecting, but not deselecting, downloads and saves that image on a
                        // background thread, passing the flag index and the current poster.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ShareImageHelper.downloadAndSaveImage(CreateShareActivity.this, CommonUtils.fixUrl(imageList.get(position)), item, imgPos, shareBitmap);//图片下载
                            }
                        }).start();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list, so the grid shows no cells.
            return CommonUtils.isEmpty(imageList) ? 0 : imageList.size();
        }

        /**
         * Caches the image view and its select icon for one grid cell, both found in
         * item_pic_cshare.
         */
        class ImageViewHolder extends RecyclerView.ViewHolder {
            SquareFilletEdge image;
            ImageView selectView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                image = (SquareFilletEdge) itemView.findViewById(R.id.item_image);
                selectView = (ImageView) itemView.findViewById(R.id.img_select);
            }
        }
    }

}
