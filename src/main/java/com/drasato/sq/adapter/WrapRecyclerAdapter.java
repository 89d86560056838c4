package com.drasato.sq.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drasato.sq.bean.itemBody;

import java.util.ArrayList;

/**
 * The favourites list of the pull-to-close screen: {@link RVAdapter}'s rows over
 * {@link #dataList}, followed by footer views (the "loading more" line).
 * <p>
 * WrapRecyclerAdapterCollect wraps the same way, but its rows belong to the favourites tab
 * (CartCollectFragment2: delete, similar) and it binds nothing without that fragment.
 */
public class WrapRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER_BASE = 20000000;

    public ArrayList<itemBody> dataList;
    private final RVAdapter rows;
    private final ArrayList<View> footerViews = new ArrayList<>();

    public WrapRecyclerAdapter(Context context, ArrayList<itemBody> dataList) {
        this.dataList = dataList;
        this.rows = new RVAdapter(dataList, context);
    }

    public void addFooterView(View view) {
        if (!footerViews.contains(view)) {
            footerViews.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeFooterView(View view) {
        if (footerViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < dataList.size() ? TYPE_ITEM : TYPE_FOOTER_BASE + position - dataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return rows.createItemHolder(parent, viewType);
        }
        return new RecyclerView.ViewHolder(footerViews.get(viewType - TYPE_FOOTER_BASE)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < dataList.size()) {
            rows.items = dataList;
            rows.bindItem((RVAdapter.ItemViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size() + footerViews.size();
    }
}
