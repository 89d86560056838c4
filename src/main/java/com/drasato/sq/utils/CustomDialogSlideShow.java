/*
 * Shows a list of image addresses as a full-screen, swipeable slideshow dialog. Builder.create
 * inflates the layout and gives its ViewPager an adapter that makes one Glide-loaded ImageView per
 * address; a tap on the slideshow closes the dialog. show turns the host Activity's status bar
 * black and hides the system bars, and dismiss restores the primary dark status bar color. A
 * bitmap given to the Builder replaces the first page's image.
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

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.view.SlideShowView;

import java.util.ArrayList;
import java.util.List;

public class CustomDialogSlideShow extends Dialog {

    /**
     * Host Activity used for status bar changes; it is set only when the constructing context is
     * an Activity.
     */
    private Activity mActivity;

    public CustomDialogSlideShow(@NonNull Context context) {
        super(context);
        // mActivity stays null when the context is not an Activity, and that null is handed to
        // StatusBarUtils.applyStatusBar.
        if (Activity.class.isAssignableFrom(context.getClass())) {
            mActivity = (Activity) context;
        }
    }

    /**
     * Requests the no-title feature at construction, before any content view is set, since window
     * features cannot be requested after that.
     */
    public CustomDialogSlideShow(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Activity.class.isAssignableFrom(context.getClass())) {
            mActivity = (Activity) context;
        }
    }

    public Activity getmActivity() {
        return mActivity;
    }

    @Override
    public void dismiss() {
        // Restores the status bar to the primary dark color before closing, undoing the black
        // color applied in show.
        StatusBarUtils.applyStatusBar(getmActivity(), ContextCompat.getColor(getContext(),R.color.colorPrimaryDark), false);
        super.dismiss();
    }

    @Override
    public void show() {
        // Without a window or decor view, the dialog is shown without touching the status bar or
        // system UI flags.
        if (null == getWindow() || null == getWindow().getDecorView()) {
            super.show();
            return;
        }

        StatusBarUtils.applyStatusBar(getmActivity(), Color.BLACK, false);

        //设置窗口属性
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // On KitKat and later, sticky immersive mode lets a swipe reveal the bars briefly before
        // they hide again; older versions dim the bars with low-profile mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags); // 4.4及以上隐藏状态栏

        super.show();
    }

    public static class Builder {
        private Context context;
        private LinearLayout loading;
        private List<String> imageList;
        private Bitmap mShareImage;
        private ArrayList<ImageView> nav_picsList = new ArrayList<ImageView>();//:存放导航图片的集合。
        int nowViewIndex = 0;//:当前显示的图片索引。默认为0

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, Bitmap mShareImage) {
            this.context = context;
            this.mShareImage = mShareImage;
        }

        /**
         * Must be called before create, which reads imageList.size() and needs a non-null list.
         */
        public Builder setViewlist(List<String> viewList) {
            this.imageList = viewList;
            return this;
        }

        public CustomDialogSlideShow create() {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The theme constructor is used, so the no-title feature is requested there before the
            // layout is attached.
            final CustomDialogSlideShow dialog = new CustomDialogSlideShow(context, R.style.fullDialog);
            //最终的内容视图
            final View layout = inflater.inflate(R.layout.dialog_slideshow, null);

            SlideShowView dialog_slide_view = (SlideShowView) layout.findViewById(R.id.dialog_slide_view);
            ViewPager viewPager = (ViewPager) dialog_slide_view.findViewById(R.id.viewPager);
            MyPagerAdapter pageAdpter = new MyPagerAdapter();
            // Keeps every page alive off screen; for example, 5 addresses give a limit of 5. An
            // empty list uses 1, the smallest limit ViewPager accepts.
            viewPager.setOffscreenPageLimit(imageList.size() == 0 ? 1 : imageList.size());
            viewPager.setAdapter(pageAdpter);
            loading = (LinearLayout) layout.findViewById(R.id.loading);
            // Tapping the slideshow goes through the dismiss override, so the status bar color is
            // restored on close.
            dialog_slide_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            // The window size is set after setContentView so the dialog fills the whole screen
            // instead of wrapping its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return dialog;
        }

        //ViewPager适配器
        private class MyPagerAdapter extends PagerAdapter {
            @Override
            public int getCount() {
                // A list that CommonUtils.isEmpty reports as empty gives zero pages.
                return CommonUtils.isEmpty(imageList) ? 0 : imageList.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page's key object is its own ImageView, the same object instantiateItem
                // returns.
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView view = new ImageView(context);

                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(parms);

                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setAdjustViewBounds(true);
                // A shared bitmap, when given, takes the first page. Every other position loads
                // the imageList entry at the same index; for example, position 2 loads the third
                // address.
                if (position == 0 && mShareImage != null) {
                    view.setImageBitmap(mShareImage);
                } else {
                    // When mShareImage is set, position 0 shows it, so the first URL in imageList is
                    // not loaded.
                    Glide.with((Context) context).load(CommonUtils.fixUrl(imageList.get(position))).into(view);
                }
                container.addView(view);
                return view;
            }
        }

        //切换后的监听
        private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        }

        /*自定义导航图片*/
        private void changNavpic(int newViewIndex) {
            // Moves the selected indicator from nowViewIndex to newViewIndex. For example, going
            // from 0 to 2 resets icon 0 to the plain drawable and marks icon 2. Both indices must
            // lie within nav_picsList.
            ImageView nowView = nav_picsList.get(nowViewIndex);//:取当前显示的图片
            nowView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.pager_indicator));//:复位
            ImageView toView = nav_picsList.get(newViewIndex);//:取要显示的图片
            toView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.pager_indicator_selected));//:换成选中状态图片
            nowViewIndex = newViewIndex;//:将当前索引重置。
        }
    }

}
