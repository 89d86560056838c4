/*
 * Shows a list of image URLs as a full-screen, swipeable pager inside a dialog. The builder takes
 * the URLs and an optional first bitmap. create() connects a ViewPager to an adapter that makes
 * one ImageView per page, showing the bitmap on page 0 when given and loading the other pages with
 * Glide. show() switches the host Activity's status bar to black and the window to immersive full
 * screen, and dismiss() sets the status bar back to the primary dark color. A tap on the slide
 * view dismisses the dialog.
 */
package com.drasato.sq.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drasato.sq.R;
import com.drasato.sq.view.SlideShowView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog工具类
 *
 */
public class SlideShowDialog extends Dialog {

    /**
     * Set only when the context is an Activity; otherwise it stays null, and null is what show()
     * and dismiss() pass to StatusBarUtils.
     */
    private Activity activity;

    public SlideShowDialog(@NonNull Context context) {
        super(context);
        // isAssignableFrom on the runtime class works like instanceof, so Activity subclasses
        // qualify.
        if (Activity.class.isAssignableFrom(context.getClass())) {
            this.activity = (Activity) context;
        }
    }

    public SlideShowDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The no-title feature has to be requested before any content is added to the window,
        // which is why it happens here in the constructor.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Activity.class.isAssignableFrom(context.getClass())) {
            this.activity = (Activity) context;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void dismiss() {
        // The status bar is set back before super.dismiss(), always to the primary dark color, not
        // to whatever color was active before show().
        StatusBarUtils.applyStatusBar(getActivity(), ContextCompat.getColor(getContext(),
                R.color.colorPrimaryDark), false);
        super.dismiss();
    }

    @Override
    public void show() {
        // If there is no window or decor view, neither the status bar nor the flags change, but
        // the dialog still shows.
        if (getWindow() != null && getWindow().getDecorView() != null) {
            StatusBarUtils.applyStatusBar(getActivity(), Color.BLACK, false);
            // API 19 and above get IMMERSIVE_STICKY, so system bars a user swipes in hide again by
            // themselves; older versions fall back to LOW_PROFILE, which dims the bars instead.
            int uiOptions = Build.VERSION.SDK_INT >= 19 ?
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LOW_PROFILE;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        super.show();
    }


    public static class SlideShowDialogBuilder {
        private Context context;
        /**
         * Must be non-null before create(), which reads its size directly.
         */
        private List<String> imageUrls;
        private LinearLayout loadingView;
        private ArrayList<ImageView> indicators = new ArrayList<>();
        /**
         * Index of the indicator currently drawn as selected; setCurrentPage resets this index
         * before moving it.
         */
        int currentPage = 0;
        /**
         * When set, page 0 shows this bitmap instead of loading the first URL.
         */
        private Bitmap firstImage;

        public SlideShowDialogBuilder(Context context) {
            this.context = context;
        }

        public SlideShowDialogBuilder(Context context, Bitmap firstImage) {
            this.context = context;
            this.firstImage = firstImage;
        }

        public SlideShowDialogBuilder setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
            return this;
        }

        public SlideShowDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            final SlideShowDialog dialog = new SlideShowDialog(context, R.style.fullDialog);
            View layout = inflater.inflate(R.layout.dialog_slideshow, null);
            SlideShowView slideShowView = (SlideShowView) layout.findViewById(R.id.dialog_slide_view);
            ViewPager viewPager = (ViewPager) slideShowView.findViewById(R.id.viewPager);

            SlideAdapter adapter = new SlideAdapter();
            // The offscreen limit equals the URL count, so every page stays alive once created and
            // is not reloaded when swiping back; with 4 URLs the limit is 4. An empty list uses 1,
            // the smallest value ViewPager accepts.
            viewPager.setOffscreenPageLimit(imageUrls.size() == 0 ? 1 : imageUrls.size());
            viewPager.setAdapter(adapter);
            loadingView = (LinearLayout) layout.findViewById(R.id.loading);
            // A tap on the slide view closes the dialog; taps outside it also cancel the dialog,
            // set below.
            slideShowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   dialog.dismiss();
                }
            });

            // no title bar, fill the screen
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setContentView comes after the feature request, because window features must be
            // requested before content is set.
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            // setLayout runs after setContentView and replaces the theme's window size, so the
            // window covers the whole screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return dialog;
        }


        /**
         * Moves the selected drawable from the indicator at currentPage to the one at i, then
         * records i; both indexes must exist in indicators.
         */
        private void setCurrentPage(int i) {
            indicators.get(currentPage).setImageDrawable(ContextCompat.getDrawable(context,
                    R.mipmap.pager_indicator));
            indicators.get(i).setImageDrawable(ContextCompat.getDrawable(context,
                    R.mipmap.pager_indicator_selected));
            currentPage = i;
        }

        private class SlideAdapter extends PagerAdapter {

            @Override
            public int getCount() {
                // When CommonUtils.isEmpty reports the list as empty, the pager has no pages;
                // otherwise it has one page per URL.
                return CommonUtils.isEmpty(imageUrls) ? 0 : imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the page view here keeps the container in step with the pages the pager
                // still holds.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // One new ImageView per page, at full width with wrapped height; FIT_XY stretches
                // the image to fill the view.
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setAdjustViewBounds(true);
                // Page 0 shows firstImage when one was supplied; otherwise every page, page 0
                // included, loads from the URLs.
                if (position == 0 && firstImage != null) {
                    imageView.setImageBitmap(firstImage);
                } else {
                    // Each URL goes through fixUrl before the image is loaded.
                    com.bumptech.glide.Glide.with(context).load(CommonUtils.fixUrl(imageUrls.get(position))).into(imageView);
                }
                // The view is added to the container and also returned as the key that
                // isViewFromObject compares against.
                container.addView(imageView);
                return imageView;
            }
        }

        private class PageChangeListener implements ViewPager.OnPageChangeListener {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        }



    }
}
