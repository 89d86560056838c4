/*
 * Stand-in for PullToRefreshGridViewEx, a class that the app's copy of pull-to-refresh held and
 * the published library (2.1.1) lacks: the library's pull-to-refresh grid with a HeaderGridView
 * as its refreshable view. Without a ptrMode in XML it refreshes from both ends.
 */
package com.handmark.pulltorefresh.library.mywork;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.handmark.pulltorefresh.library.sys.HeaderGridView;

public class PullToRefreshGridViewEx extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridViewEx(Context context) {
        // The published library's pull-to-refresh grids start in PULL_FROM_START when built in
        // code; this one starts in BOTH.
        super(context, Mode.BOTH);
    }

    public PullToRefreshGridViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);
        if (!a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
            setMode(Mode.BOTH);
        }
    }

    @Override
    protected final GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new InternalHeaderGridView(context, attrs);
        gridView.setId(R.id.gridview);
        return gridView;
    }

    private class InternalHeaderGridView extends HeaderGridView implements EmptyViewMethodAccessor {

        InternalHeaderGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshGridViewEx.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                       int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverscrollHelper.overScrollBy(PullToRefreshGridViewEx.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
            return result;
        }
    }
}
