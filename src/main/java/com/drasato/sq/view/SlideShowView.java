/*
 * Inflates the slide_show layout into this frame and holds the parts of a paged slideshow. These
 * are a pager adapter over pageViews, a page listener that highlights indicator dots and plays
 * videoView only on page 0, and a timed task that advances the page. A completion listener shows a
 * cover image again when a video ends. The task runs on a scheduler thread and only updates
 * currentPage and posts a message; the handler then moves viewPager on the thread that created
 * this view. These parts read pageViews, indicatorViews, videoView and viewPager, so those must be
 * assigned before the adapter, listener or task run.
 */
package com.drasato.sq.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.drasato.sq.R;
import com.drasato.sq.utils.CommonUtils;
import com.youth.banner.WeakHandler;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowView extends FrameLayout {

    /**
     * One view per page, indexed by pager position; its size is both the adapter count and the
     * wrap-around modulus.
     */
    private List<View> pageViews;
    /**
     * One dot per page, matched to pageViews by index.
     */
    private List<View> indicatorViews;

    private MyVideoView videoView;

    private int[] drawableIds;

    public ViewPager viewPager;

    /**
     * Created only in startAutoScroll, so stopAutoScroll needs that call first.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Also decides whether onMeasure forces a square size.
     */
    private boolean autoPlay = true;

    /**
     * Written by the scheduler thread in AutoScrollTask and by the UI thread in onPageSelected,
     * then read by the handler.
     */
    private int currentPage = 0;

    private static final int DEFAULT_INTERVAL = 5;

    private static final int DEFAULT_PAGE_SIZE = 5;

    private static final boolean DEBUG = false;

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super ( context, attrs, defStyle );

        TypedArray array = context.getTheme ( ).obtainStyledAttributes ( attrs, R.styleable.SlideShowView, defStyle, 0 );
        // Defaults to true when the attribute is absent.
        autoPlay = array.getBoolean ( R.styleable.SlideShowView_autoPlay, true );
        array.recycle ( );

        setup ( );
        // attachToRoot is true, so the layout's views become children of this frame.
        inflateLayout ( context );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (autoPlay)
        { //高度也按宽度测量
            // Reusing the width spec as the height spec gives equal sides, e.g. an exact width of
            // 1080 px yields 1080 px of height.
            super.onMeasure ( widthMeasureSpec, widthMeasureSpec );
        } else
        {
            super.onMeasure ( widthMeasureSpec, heightMeasureSpec );
        }
    }

    private void startAutoScroll() {
        scheduler = Executors.newSingleThreadScheduledExecutor ( );
        // The first advance comes after 1 s, then one every 4 s at a fixed rate, on a single
        // background thread.
        scheduler.scheduleAtFixedRate ( new AutoScrollTask ( ), 1, 4,
                TimeUnit.SECONDS );
    }

    @SuppressWarnings("unused")
    private void stopAutoScroll() {
        // shutdown lets a running task finish but starts no new ones.
        scheduler.shutdown ( );
    }

    /**
     * Views may only be changed on their own thread, so the background task sends a message and
     * this callback applies currentPage to the pager.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (viewPager != null) {
                viewPager.setCurrentItem(currentPage);
            }
            return false;
        }
    });

    private void setup() {
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from ( context ).inflate ( R.layout.slide_show, this, true );
    }

    private class ImagePagerAdapter extends PagerAdapter {

        public int getCount() {
            return pageViews.size ( );
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, so identity is the match.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Removes the same instance that instantiateItem added for this position.
            view.removeView ( pageViews.get ( position ) );
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The added view is also returned as the page key, which is what isViewFromObject
            // compares against.
            view.addView ( pageViews.get ( position ) );
            return pageViews.get ( position );
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        boolean isDragging = false;

        /**
         * Only the dragging and settling states change the flag; idle leaves it as it was.
         */
        public void onPageScrollStateChanged(int state) {
            switch (state)
            {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isDragging = true;
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }


        public void onPageSelected(int position) {
            // Keeping currentPage in step means the next auto-advance continues from the page the
            // user landed on.
            currentPage = position;
            // 高亮当前页的指示点，其余恢复默认背景
            for (int i = 0; i < indicatorViews.size (); i++)
            {
                if (i == position)
                {
                    indicatorViews.get(position).setBackgroundResource(R.drawable.bg_baoyou);
                } else
                {
                    indicatorViews.get(i).setBackgroundResource(R.drawable.bg_circle);
                }
            }

            // Page 0 holds the video, so play starts when it is selected and pauses when any other
            // page is.
            if (position == 0) {
                videoView.startPlay();
            } else {
                videoView.pausePlay();
            }

        }

    }

    private class AutoScrollTask implements Runnable {

        public void run() {
            // Locks on the pager instance, so viewPager must be set before the first run.
            synchronized (viewPager)
            {
                // Wraps to the first page, e.g. with 3 pages: (2 + 1) % 3 = 0; an empty list makes
                // the modulo throw ArithmeticException.
                currentPage = (currentPage + 1) % pageViews.size ( );
                // The message carries no data; the handler reads currentPage when it runs.
                handler.sendEmptyMessage ( 0 );
            }
        }

    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {

        private ImageView imageView;

        public CompletionListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

            // The cover image is optional, so a null one is skipped and only the toast shows.
            if (CommonUtils.isNotNull(imageView)) {
                imageView.setVisibility(View.VISIBLE);
            }
            Toast.makeText(getContext(), "播放完成了", Toast.LENGTH_SHORT).show();

        }

    }


}
