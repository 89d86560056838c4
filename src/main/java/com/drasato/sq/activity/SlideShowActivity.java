/*
 * Shows a full-screen pager of product images and lets the user save the page in view. onCreate
 * hides the system bars and binds the views. Without storage permission it shows a dialog that
 * closes the screen; with permission it calls initViewPager, which reads the item, start index,
 * code string and URL list from the intent. Page 0 holds the item's locally stored composed image,
 * and page p>0 shows imageUrls[p-1]. PageChangeListener keeps currentIndex on the visible page,
 * and the download button uses it either to compose and save a share image with a QR code (page 0)
 * or to save the fetched image.
 */
package com.drasato.sq.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.drasato.sq.R;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;
import com.drasato.sq.utils.ShareImageBuilder;
import com.drasato.sq.view.SlideShowView;
import com.drasato.sq.view.ViewPagerSlideShow;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

public class SlideShowActivity extends AppCompatActivity {

    @Bind(R.id.dialog_slide_view)
    SlideShowView dialog_slide_view;
    @Bind(R.id.dialog_load_bt)
    ImageView dialog_load_bt;
    @Bind(R.id.loading)
    LinearLayout loading;
    @Bind(R.id.slideshow_main)
    FrameLayout slideshow_main;
    private itemBody item;// 商品信息
    /**
     * Decoded code string, appended after '?' to the share URL that the QR code encodes.
     */
    private String codeStr = "";
    /**
     * ImageView of page 0, kept so that a newly composed share image can be shown in it after
     * saving.
     */
    private ImageView firstImage;
    private ArrayList<String> imageUrls;
    private ArrayList<ImageView> indicators = new ArrayList<>();
    private ViewPagerSlideShow viewPager;
    /**
     * Pager position in adapter terms: 0 is the composed page and p maps to imageUrls[p-1]. It is
     * set from the start index and by onPageSelected, and read by the download button.
     */
    private int currentIndex = 0;
    /**
     * Built once and reused; it is non-cancelable, so its only button, which finishes the
     * activity, is the way out.
     */
    private CustomDialog permissionDialog;
    private int startIndex;// 起始选中图片的位置
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 19 and above use sticky immersive mode, so the bars hide again after a swipe reveals
        // them; older versions use low-profile plus the fullscreen flags.
        int uiVisibility = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        this.getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
        setContentView(R.layout.activity_slideshow);
        ButterKnife.bind(this);
        // Without write-storage permission the pager is never built.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (permissionDialog == null) {
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
                builder.setTitle("温馨提示");
                builder.setMessage("本功能需要开启存储权限后才能正常使用！");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setPositiveTextColor("#f74206");
                builder.setPositiveBold(true);
                builder.setMessageLeftAligned(true);
                permissionDialog = builder.create();
            }
            permissionDialog.setCancelable(false);
            permissionDialog.show();
        } else {
            initViewPager();
        }
    }
    private void initViewPager() {
        Intent params = getIntent();
        this.item = (itemBody) params.getParcelableExtra("item");
        this.startIndex = params.getIntExtra("imgIndex", 0);
        this.codeStr = params.getStringExtra("mCodeStr");
        // If the extra is missing or decoding throws, the exception is swallowed and codeStr keeps
        // whatever the extra held.
        try {
            codeStr = URLDecoder.decode(codeStr, "utf-8");
        } catch (Exception e) {
        }
        this.imageUrls = params.getStringArrayListExtra("imagelist");
        // With an empty item, only a toast is shown and the pager gets no adapter.
        if (!CommonUtils.isEmpty(item)) {
            // A null list is replaced by an empty one so that the size() calls below do not hit
            // null.
            if (CommonUtils.isEmpty(imageUrls)) {
                imageUrls = new ArrayList<>();
            }
            viewPager = (ViewPagerSlideShow) dialog_slide_view.findViewById(R.id.viewPager);
            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
            // With n URLs there are n+1 pages, so a limit of n keeps every page built from any
            // position. An empty list uses 1 instead of 0.
            int currentPagerNum = imageUrls.size() == 0 ? 1 : imageUrls.size();
            viewPager.setOffscreenPageLimit(currentPagerNum);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new PageChangeListener());

            // Caps the index at the last page. With 3 URLs the pages are 0..3, so a start index of
            // 7 becomes 3.
            if (startIndex > imageUrls.size()) {
                startIndex = imageUrls.size();
            }
            // Seeded here because selecting the page that is already current does not call
            // onPageSelected.
            currentIndex = startIndex;
            viewPager.setCurrentItem(startIndex, false);
            dialog_load_bt.setOnClickListener(new View.OnClickListener() {// 下载按钮点击
                @Override
                public void onClick(View v) {
                    // Page 0 saves a composed share image rather than the raw first URL.
                    if (currentIndex == 0) {
                        String firstImgUrl = CommonUtils.getImagePath(item, 0);
                        // If a file already exists at the item's first image path, nothing is
                        // regenerated and only success is reported.
                        if (CommonUtils.isNotEmpty(firstImgUrl) && new File(firstImgUrl).exists()) {
                            Toast.makeText(SlideShowActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        } else if (!imageUrls.isEmpty()) {
                            // Otherwise the first URL is fetched as a bitmap and combined with a
                            // 240x240 QR code built from share_url_qd + "?" + codeStr, the
                            // launcher icon bitmap, and black and white colors.
                            Glide.with(SlideShowActivity.this).load(CommonUtils.fixUrl(imageUrls.get(0))).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap glideBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Bitmap qrCodeBitmap = ShareImageBuilder.createQrCode(BaseApplication.abramApi.share_url_qd + "?" + codeStr, 240, 240, ShareImageBuilder.loadBitmap(SlideShowActivity.this, R.mipmap.ic_launcher_one), Color.BLACK, Color.WHITE);
                                    Bitmap bitmap = ShareImageBuilder.createItemPoster(SlideShowActivity.this, item, R.mipmap.bg_coupon, R.mipmap.cshare_lq_tishi, R.mipmap.bg_share_frame, glideBitmap, qrCodeBitmap);
                                    saveBitmap(bitmap);
                                    // Puts the composed result on page 0, which stays blank while
                                    // no stored file exists.
                                    if (firstImage != null) {
                                        firstImage.setImageBitmap(bitmap);
                                    }
                                    // Hides the overlay only if the user opened on page 0, because
                                    // that page had nothing to load before composing.
                                    if (loading.getVisibility() != View.GONE && startIndex == 0) {
                                        loading.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    } else {
                        // Page p saves imageUrls[p-1]; for example, page 2 fetches the second URL
                        // and passes 2 as the image index.
                        final int pageIndex = currentIndex;
                        Glide.with(SlideShowActivity.this).load(CommonUtils.fixUrl(imageUrls.get(pageIndex - 1))).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                saveBitmapAt(resource, pageIndex);
                            }
                        });
                    }
                }
            });
        } else {
            Toast.makeText(this, "数据有误！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Has one page more than there are URLs, and no pages at all when the list is empty.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // For example, 3 URLs give 4 pages: the composed page plus one for each URL.
            return CommonUtils.isEmpty(imageUrls) ? 0 : imageUrls.size() + 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {//移除一个给定位置的页面。适配器有责任从容器中删除这个视图。
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {//创建给定位置的页面。适配器有责任把这个页面添加到容器中，这个方法还必须返回代表新的页面的对象。
            final LinearLayout imgLayout = new LinearLayout(SlideShowActivity.this);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The black page fills the pager, and the
            // image takes its own height, centered vertically.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
            imgLayout.setLayoutParams(layoutParams);
            imgLayout.setBackgroundColor(Color.BLACK);
            final ImageView imgview = new ImageView(SlideShowActivity.this);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(-1, -2);
            imgParams.gravity = Gravity.CENTER_VERTICAL;
            imgview.setLayoutParams(imgParams);
            // FIT_XY with adjustViewBounds makes the height follow the bitmap's aspect ratio at
            // full width.
            imgview.setScaleType(ScaleType.FIT_XY);
            imgview.setAdjustViewBounds(true);
            // Page 0 loads only the stored file, synchronously. If that file is absent, the page
            // stays blank and the overlay stays until the download button composes the image.
            if (position == 0) {
                firstImage = imgview;
                Bitmap bitmap = CommonUtils.loadBitmap(CommonUtils.getImagePath(item, 0));
                if (CommonUtils.isNotEmpty(bitmap)) {
                    imgview.setImageBitmap(bitmap);
                    if (loading.getVisibility() != View.GONE && startIndex == 0) {
                        loading.setVisibility(View.GONE);
                    }
                }
            } else {
                // Other pages load asynchronously, and the overlay is hidden only when the page
                // the user opened on finishes loading.
                Glide.with(SlideShowActivity.this).load(CommonUtils.fixUrl(imageUrls.get(position - 1))).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imgview.setImageBitmap(resource);
                        if (loading.getVisibility() != View.GONE && startIndex == position) {
                            loading.setVisibility(View.GONE);
                        }
                    }
                });
            }
            imgLayout.addView(imgview);
            container.addView(imgLayout);
            // Tapping anywhere on a page closes the viewer.
            imgLayout.setOnClickListener(new View.OnClickListener() {// 图片点击
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return imgLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {//判断instantiateItem(ViewGroup, int)创建的对象与特定的页面视图是否相关联。
            // The layout returned by instantiateItem serves as its own key.
            return view == object;
        }
    }
    /**
     * Only page selection is acted on; the scroll callbacks do nothing.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // Keeps the download button aimed at the visible page.
            currentIndex = position;
        }
    }
    /**
     * 保存图片到本地（一般为商品主图）
     */
    private void saveBitmap(Bitmap bitmap) {
        // Reports the boolean result of CommonUtils.saveImage as a toast; index 0 marks the item's
        // first image.
        if (CommonUtils.saveImage(SlideShowActivity.this, bitmap, "DrasaTo", item, 0, false)) {
            Toast.makeText(SlideShowActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(SlideShowActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 保存图片到本地（一般为商品详情图）
     */
    private void saveBitmapAt(Bitmap bitmap, int currentItem) {
        // currentItem is the pager position, so the first URL is saved with index 1, which follows
        // page numbering rather than list numbering.
        if (CommonUtils.saveImage(SlideShowActivity.this, bitmap, "DrasaTo", item, currentItem, false)) {
            Toast.makeText(SlideShowActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(SlideShowActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
    private void selectIndicator(int position) {
        indicators.get(currentIndex).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator));
        //选择当前位置
        indicators.get(position).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pager_indicator_selected));
        currentIndex = position;
    }
    @Override
    public void finish() {
        super.finish();
        // Every close, whether from the dialog or a page tap, fades out with the alpha animations.
        // The call must come right after super.finish().
        overridePendingTransition(R.anim.animate_alpha_0_1, R.anim.animate_alpha_1_0);
    }
}
