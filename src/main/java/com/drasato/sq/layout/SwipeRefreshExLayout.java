/*
 * A SwipeRefreshLayout whose spinner cycles through the app's primary and accent colours, with its
 * own listener type for the lists to implement.
 */
package com.drasato.sq.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.drasato.sq.R;

/** Pull-to-refresh of the user lists, in the app's colours. */
public class SwipeRefreshExLayout extends SwipeRefreshLayout {

    /**
     * Adds nothing, so any implementation can be passed to setOnRefreshListener.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public SwipeRefreshExLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshExLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
    }
}
