/*
 * Stand-in for HeaderGridView, a class that the app's copy of pull-to-refresh held and the
 * published library (2.1.1) lacks: a GridView with header views above its items. Each header
 * spans a whole row: its first cell holds the header at the grid's full width, the row's other
 * cells are empty. The adapter set is wrapped; header cells have the item id -1 and are not
 * enabled.
 */
package com.handmark.pulltorefresh.library.sys;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HeaderGridView extends GridView {

    private final List<FrameLayout> headerHolders = new ArrayList<>();
    private int requestedColumns;
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adds a view that spans a whole row above the items (and above headers added before it). */
    public void addHeaderView(View view) {
        FrameLayout holder = new FullWidthHolder(getContext());
        holder.addView(view);
        headerHolders.add(holder);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    /** The full-width holder of the first header, or null with no header. */
    public View getFullWidthFixedViewLayout() {
        return headerHolders.isEmpty() ? null : headerHolders.get(0);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        requestedColumns = numColumns;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerAdapter != null && headerAdapter.columns != columns()) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    private int columns() {
        int columns = getNumColumns();
        if (columns < 1) {
            columns = requestedColumns;
        }
        return columns < 1 ? 1 : columns;
    }

    /** Measures its header at the grid's full inner width, whatever the column width. */
    private class FullWidthHolder extends FrameLayout {

        FullWidthHolder(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell beside a header, as high as the header. */
    private static class RowFiller extends View {

        private final View holder;

        RowFiller(Context context, View holder) {
            super(context);
            this.holder = holder;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), holder.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;
        private int columns = columns();

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public void notifyDataSetChanged() {
            columns = columns();
            super.notifyDataSetChanged();
        }

        private int headerCells() {
            return headerHolders.size() * columns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return headerHolders.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            FrameLayout holder = headerHolders.get(position / columns);
            return position % columns == 0 ? holder : new RowFiller(getContext(), holder);
        }
    }
}
