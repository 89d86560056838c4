package com.drasato.sq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to {@link ScrollCallbacks}: every position change,
 * the touch going down and up, the scroll coming to rest, and reaching the top or the bottom.
 */
public class CustomScrollView extends ScrollView {

    /**
     * The screens implement the events under different names; each event calls every name it
     * has, and the names a screen does not implement do nothing.
     */
    public interface ScrollCallbacks {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        /** A finger touched the view (also onScrollStart / onScrollStarted). */
        default void onDownMotionEvent() {
        }

        default void onScrollStart() {
        }

        default void onScrollStarted() {
        }

        /** The finger left the view (or the touch was cancelled). */
        default void onUpOrCancelMotionEvent() {
        }

        /** The scroll came to rest (also onScrollEnd / onScrollEnded). */
        default void onScrollStop() {
        }

        default void onScrollEnd() {
        }

        default void onScrollEnded() {
        }

        default void onScrollTop() {
        }

        default void onScrollBottom() {
        }
    }

    /** How long the position must stay unchanged to count as at rest. */
    private static final int STOP_CHECK_MS = 100;

    private ScrollCallbacks callbacks;
    private int lastCheckedY = -1;

    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (lastCheckedY == getScrollY()) {
                lastCheckedY = -1;
                if (callbacks != null) {
                    callbacks.onScrollStop();
                    callbacks.onScrollEnd();
                    callbacks.onScrollEnded();
                }
            } else {
                lastCheckedY = getScrollY();
                postDelayed(this, STOP_CHECK_MS);
            }
        }
    };

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(ScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks == null) {
            return;
        }
        callbacks.onScrollChanged(l, t, oldl, oldt);
        if (t == 0 && oldt != 0) {
            callbacks.onScrollTop();
        }
        View child = getChildAt(0);
        if (child != null && t != oldt && t + getHeight() >= child.getHeight() - getPaddingBottom()) {
            callbacks.onScrollBottom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    callbacks.onDownMotionEvent();
                    callbacks.onScrollStart();
                    callbacks.onScrollStarted();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    callbacks.onUpOrCancelMotionEvent();
                    lastCheckedY = getScrollY();
                    removeCallbacks(stopCheck);
                    postDelayed(stopCheck, STOP_CHECK_MS);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
