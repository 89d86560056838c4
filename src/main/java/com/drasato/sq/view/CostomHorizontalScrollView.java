/*
 * Passes each horizontal scroll position change, after the base class has handled it, to one
 * optional listener set by setCallbacks.
 */
package com.drasato.sq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A HorizontalScrollView that reports each position change to its callback. */
public class CostomHorizontalScrollView extends HorizontalScrollView {

    public interface HorizontalScrollCallbacks {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Only one listener is held: setting another replaces it, and null turns reporting off.
     */
    private HorizontalScrollCallbacks callbacks;

    public CostomHorizontalScrollView(Context context) {
        super(context);
    }

    public CostomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(HorizontalScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base call comes first so the new position is in place before the listener runs.
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            callbacks.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
