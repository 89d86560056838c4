/*
 * Binds coupon-style entries to adapter_rv rows in a RecyclerView. onCreateViewHolder inflates the
 * row and ItemViewHolder looks up its views. onBindViewHolder casts the holder back and hands it
 * to bindItem. bindItem decides from the item's URLs and start and end times whether the row is
 * shown, and fills it.
 */
package com.drasato.sq.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.CommonUtils;

import java.util.ArrayList;

public class RVAdapter extends RecyclerView.Adapter {
    /**
     * Public and read directly by callers; getItemCount treats a null list as empty.
     */
    public ArrayList<itemBody> items;
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder holder1 = (ItemViewHolder)holder;
        bindItem(holder1,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewHolder holder = createItemHolder(parent,viewType);
        return  holder;
    }

    public RVAdapter(ArrayList<itemBody> items,  Context context1){
        this.items = items;
        context = context1;
    }

    @NonNull
    public ItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_rv, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    public void bindItem(@NonNull ItemViewHolder holder, int position){
        itemBody item = items.get(position);
        String target = item.getPc_click_url();
        // A row is filled only when pc_click_url is non-empty and starts with http, and neither
        // time is zero.
        if(CommonUtils.isNotEmpty(target) && target.startsWith("http")&& item.getEnd_time() != 0 && item.getStart_time() != 0){
            holder.layout.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getImg_url()).into(holder.image);
            // Visibility is set for every item, so a recycled holder that showed the
            // badge hides it for a later non-video item.
            if(item.getIsvideo() == 1){
                holder.videoBadge.setVisibility(View.VISIBLE);
            }else{
                holder.videoBadge.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.getTitle());
            // The end date is formatted from end_time minus 86400, so an end_time of 1086400 is
            // printed as the date for 1000000; both values reach formatDate as strings.
            String timeLimit = "使用期限：" + CommonUtils.formatDate(item.getStart_time() + "",
                    "yyyy.MM.dd") + " - " + CommonUtils.formatDate(item.getEnd_time() - 86400L + "", "yyyy.MM.dd");
            holder.limitView.setText(timeLimit);
        }else if(!(item.getEnd_time() == 0 && item.getStart_time() == 0 && CommonUtils.isNotEmpty(item.getItem_url()) && item.getItem_url().startsWith("http"))){
            holder.layout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the five views of adapter_rv; the image slot must be a SquareFilletEdge in the layout.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout layout;
        private SquareFilletEdge image;
        private ImageView videoBadge;
        private TextView titleView;
        private TextView limitView;

        public ItemViewHolder(@NonNull View itemView){
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            image = (SquareFilletEdge) itemView.findViewById(R.id.image_item);
            videoBadge = (ImageView) itemView.findViewById(R.id.isvedio);
            titleView = (TextView) itemView.findViewById(R.id.collect_reboud_title);
            limitView = (TextView) itemView.findViewById(R.id.cart_quan_limit);

        }
    }
}
