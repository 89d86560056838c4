/*
 * Shows a list of product entries, stored through a CollectDao, in a RecyclerView, with any number
 * of header and footer views around them. Adapter positions run headers first, then items, then
 * footers. getItemViewType maps header and footer positions to the SparseArray keys their views
 * are stored under, and onCreateViewHolder uses that key to hand back the stored view.
 * onBindViewHolder fills item rows in a coupon style or a plain style and wires listeners that
 * open a detail screen, open a similar screen, or delete the entry. The item list is shared by
 * reference with the caller, and every change to it or to the header/footer maps is followed by
 * notifyDataSetChanged.
 */
package com.drasato.sq.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.activity.DetailExActivity;
import com.drasato.sq.activity.SimilarActivity;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.db.collect.CollectDao;
import com.drasato.sq.db.helper.CollectDbHelper;
import com.drasato.sq.fragment.CartCollectFragment2;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.CustomDialog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class WrapRecyclerAdapterCollect extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = "WrapRecyclerAdapterCollect";


    /**
     * View type for real content rows; it cannot clash with header keys (from 10000000) or footer
     * keys (from 20000000), so a view type alone tells the three kinds apart.
     */
    private static final int TYPE_ITEM = 1;  // 真实的内容项

    /**
     * Static, so keys keep rising across all adapter instances and a removed key is never handed
     * out again; because each new header gets a larger key, SparseArray's ascending key order
     * equals insertion order, which getItemViewType relies on.
     */
    private static int nextHeaderKey = 10000000;  // 动态分配
    private static int nextFooterKey = 20000000;

    /**
     * Maps a view type key to the header or footer view itself; that view is shown by wrapping it
     * in a PlaceholderViewHolder.
     */
    private SparseArray<View> headerViews = new SparseArray<>();
    private SparseArray<View> footerViews = new SparseArray<>();
    private CartCollectFragment2 fragment;

    private Context context;
    /**
     * The same list object passed to the constructor, so deletions and clearAll here also change
     * the caller's list.
     */
    public ArrayList<itemBody> items;//数据源

    public WrapRecyclerAdapterCollect(Context context, ArrayList<itemBody> items,CartCollectFragment2 fragment){
        this.context=context;
        this.items=items;
        this.fragment=fragment;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // While the fragment is null or its activity is gone, every view type, header and footer
        // types included, gets an item layout; onBindViewHolder then leaves it unbound.
        if (fragment == null || fragment.isActivityGone()) {
            holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.ist_item4, parent, false));
        } else {
            if (isHeaderView(viewType)) {
                View headerView = headerViews.get(viewType);
                holder = new PlaceholderViewHolder(headerView);
            } else if (isFooterView(viewType)) {
                View footerView = footerViews.get(viewType);
                holder = new PlaceholderViewHolder(footerView);
            } else {
                holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.ist_item4, parent, false));
            }
        }
        return holder;
    }

    // 如果是头部或尾部,就返回true
    private boolean isFooterView(int viewType) {
        // indexOfKey returns a negative index when the key is absent.
        return footerViews.indexOfKey(viewType) >= 0;
    }
    private boolean isHeaderView(int viewType) {
        return headerViews.indexOfKey(viewType) >= 0;
    }


    // 绑定ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Same fragment guard as onCreateViewHolder; header and footer views carry their own
        // content, so there is nothing to bind for them.
        if (fragment == null || fragment.isActivityGone() || isHeaderPosition(position) || isFooterPosition(position)) {
            return;
        }else {
            ItemViewHolder holder2 = (ItemViewHolder) holder;
            // Turns the adapter position into an index into items, e.g. with 2 headers, position 2
            // becomes items index 0.
            position = position - headerViews.size();//position减去头部的个数
            final itemBody item = items.get(position);
            // Coupon style needs a non-empty URL starting with "http" and both times nonzero; both
            // times zero gives plain style; any other mix, such as one time zero or a non-http URL
            // with nonzero times, hides the row content.
            if(CommonUtils.isNotEmpty(item.getPc_click_url())&&item.getPc_click_url().startsWith("http")&&item.getEnd_time()!=0&&item.getStart_time()!=0){
                if(holder2!=null&&holder2.contentLayout!=null){
                    holder2.contentLayout.setVisibility(View.VISIBLE);
                }

                Glide.with(context).load(item.getImg_url())
                        .into(holder2.itemImage);

                if(item.getIsvideo()==1){
                    holder2.videoIcon.setVisibility(View.VISIBLE);
                }else{
                    holder2.videoIcon.setVisibility(View.GONE);
                }

                holder2.titleText.setText(item.getTitle());
                // Times are in seconds (see the comparison with currentTimeMillis/1000 below); the
                // end time is moved back by 86400 seconds and forward by 2 seconds before
                // formatting.
                String date=CommonUtils.formatDate(item.getStart_time()+"","yyyy.MM.dd")
                        +" - "+CommonUtils.formatDate((item.getEnd_time()+2-86400)+"","yyyy.MM.dd");
                if(holder2.couponTimeText.getVisibility()!= View.VISIBLE){
                    holder2.couponTimeText.setVisibility(View.VISIBLE);
                }
                holder2.couponTimeText.setText("使用期限："+date);

                // The entry counts as expired once the current second reaches end_time. Each
                // branch sets every view it touches, because holders are recycled and would
                // otherwise keep the previous row's state.
                if(System.currentTimeMillis()/1000>=item.getEnd_time()){
                    holder2.expiredText.setVisibility(View.VISIBLE);
                    holder2.expireTipText.setVisibility(View.VISIBLE);
                    holder2.buyButton.setBackgroundResource(R.drawable.bg_radius_delete);
                    holder2.buyButton.setTextColor(ContextCompat.getColor(context, R.color.colorNormal2));
                    holder2.buyButton.setText("查看最新");
                }else{
                    holder2.expiredText.setVisibility(View.GONE);
                    holder2.expireTipText.setVisibility(View.GONE);
                    holder2.buyButton.setBackgroundResource(R.drawable.bg_detail_up);
                    holder2.buyButton.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder2.buyButton.setText("领券购买");
                }

                int vol=item.getVolume();
                String volume="";
                // Sales of 10000 or more are shown in units of ten thousand with one decimal,
                // rounded half up: 12345 becomes 1.2345, formatted "1.2", giving "月销1.2W件"; 9999
                // stays "月销9999件".
                if(vol>=10000){
                    DecimalFormat df   = new DecimalFormat( "#.0" );
                    df.setRoundingMode(RoundingMode.HALF_UP);
                    double t=((double)vol)/10000;
                    volume="月销"+df.format(t)+"W件";
                }else{
                    volume="月销"+vol+"件";
                }
                holder2.volumeText.setText(volume);

                if(holder2.couponText.getVisibility()!= View.VISIBLE){
                    holder2.couponText.setVisibility(View.VISIBLE);
                }
                // The int cast drops any fractional part, so a coupon of 5.9 shows as "券5元".
                holder2.couponText.setText("券"+((int)item.getCoupon_price())+"元");
                holder2.originalPriceText.setText(""+item.getYprice());
                holder2.nowPriceText.setText("券后"+item.getNowprice());

                // Listeners are set again on each bind so they hold the item and items index of
                // this bind.
                setDetailClickListener(holder2.getRootView(),item);
                setDeleteClickListener(holder2.deleteLayout,item,position);
                setSimilarClickListener(holder2.similarLayout,item);
            }else if((item.getEnd_time()==0&&item.getStart_time()==0)){
                if(holder2!=null&&holder2.contentLayout!=null){
                    holder2.contentLayout.setVisibility(View.VISIBLE);
                }
                Glide.with(context).load(item.getImg_url())
                        .into(holder2.itemImage);

                if(item.getIsvideo()==1){
                    holder2.videoIcon.setVisibility(View.VISIBLE);
                }else{
                    holder2.videoIcon.setVisibility(View.GONE);
                }

                holder2.titleText.setText(item.getTitle());
                if(holder2.couponTimeText.getVisibility()!= View.GONE){
                    holder2.couponTimeText.setVisibility(View.GONE);
                }
                holder2.expiredText.setVisibility(View.GONE);
                holder2.expireTipText.setVisibility(View.GONE);

                holder2.buyButton.setBackgroundResource(R.drawable.bg_detail_up);
                holder2.buyButton.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                holder2.buyButton.setText("立即购买");

                int vol=item.getVolume();
                String volume="";
                if(vol>=10000){
                    DecimalFormat df   = new DecimalFormat( "#.0" );
                    df.setRoundingMode(RoundingMode.HALF_UP);
                    double t=((double)vol)/10000;
                    volume="月销"+df.format(t)+"W件";
                }else{
                    volume="月销"+vol+"件";
                }
                holder2.volumeText.setText(volume);

                if(holder2.couponText.getVisibility()!= View.GONE){
                    holder2.couponText.setVisibility(View.GONE);
                }
                holder2.originalPriceText.setText(""+item.getYprice());
                // Both price fields show yprice here, since there is no coupon price to subtract.
                holder2.nowPriceText.setText("促销价"+item.getYprice());

                setDetailClickListener(holder2.getRootView(),item);
                setDeleteClickListener(holder2.deleteLayout,item,position);
                setSimilarClickListener(holder2.similarLayout,item);
            }else{
                if(holder2!=null&&holder2.contentLayout!=null){
                    holder2.contentLayout.setVisibility(View.GONE);
                }
            }
        }

    }


    // 决定元素的布局使用哪种类型
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (isHeaderPosition(position)) {
            // A header position is also its index into headerViews, since keys sort in insertion
            // order.
            viewType = headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // Example: 2 headers, 5 items, 1 footer; position 7 gives footerIndex 7 - 2 - 5 = 0.
            int footerIndex = position - headerViews.size() - items.size();// 减去头部和内容的数量
            viewType = footerViews.keyAt(footerIndex);
        } else {
            viewType = TYPE_ITEM;
        }
        return viewType;
    }

    // 是否是尾部
    private boolean isFooterPosition(int position) {
        // Every position at or past headers plus items is a footer.
        return position >= headerViews.size() + items.size();
    }

    // 是否是头部
    private boolean isHeaderPosition(int position) {
        return position < headerViews.size();
    }

    // 决定元素的个数
    @Override
    public int getItemCount() {
        // Total rows are headers plus items plus footers; the footer and header checks above
        // depend on this same layout.
        return items.size() + headerViews.size() + footerViews.size();// 要加上头部和尾部
    }

    /**
     * Empties the caller's list as well, since items is that same object.
     */
    public void clearAll() {
        items.clear();
        headerViews.clear();
        footerViews.clear();
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        // A view already stored is not stored again, but the refresh still runs.
        if (headerViews.indexOfValue(view) < 0) {
            headerViews.put(nextHeaderKey++, view);
        }
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        if (footerViews.indexOfValue(view) < 0) {
            footerViews.put(nextFooterKey++, view);
        }
        notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        // The removed key is not reused; later headers get new, larger keys.
        int index = headerViews.indexOfValue(view);
        if (index < 0)
            return;
        headerViews.removeAt(index);
        notifyDataSetChanged();
    }

    public void removeFooterView(View view) {
        int index = footerViews.indexOfValue(view);
        if (index < 0)
            return;
        footerViews.removeAt(index);
        notifyDataSetChanged();
    }

    // 处理GridLayoutManager的情形
    public void adjustSpanSize(RecyclerView recyclerView) {
        // Only acts when a GridLayoutManager is already set on the RecyclerView; for other layout
        // managers nothing changes.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isHeaderOrFooter = isHeaderPosition(position) || isFooterPosition(position);
                    // Example: with 3 spans, a header takes all 3 and each item takes 1.
                    return isHeaderOrFooter ? layoutManager.getSpanCount() : 1; // 如果是头部或尾部,则占满一行
                }
            });
        }
    }

    /*
        ItemViewHolder,PlaceholderViewHolder
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * The inflated row view, returned by getRootView so the whole row can take the detail
         * click.
         */
        private View rootView;
        private LinearLayout  contentLayout;//全部内容
        private SquareFilletEdge  itemImage;//image
        private ImageView videoIcon;//is video
        private TextView  titleText;//title
        private TextView  couponTimeText;//coupon time 时间
        private TextView  expiredText;//delayed text
        private TextView  expireTipText;//delayed message
        private TextView  volumeText;//volume
        private TextView  couponText;//coupon
        private TextView  buyButton;//get
        private TextView  originalPriceText;//source price
        private TextView  nowPriceText;//copy text
        private LinearLayout  similarLayout;// like
        private LinearLayout  deleteLayout;// del

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView=itemView;
            contentLayout=itemView.findViewById(R.id.layout);
            itemImage=itemView.findViewById(R.id.image_item);
            videoIcon=itemView.findViewById(R.id.isvedio);
            titleText=itemView.findViewById(R.id.cart_title);
            couponTimeText=itemView.findViewById(R.id.cart_quan_limit);
            expiredText=itemView.findViewById(R.id.cart_item_expire);
            expireTipText=itemView.findViewById(R.id.cart_expire_tip);
            volumeText=itemView.findViewById(R.id.cart_volume);
            couponText=itemView.findViewById(R.id.cart_juan);
            buyButton=itemView.findViewById(R.id.cart_quan);
            originalPriceText=itemView.findViewById(R.id.cart_yprice);//yuanjia
            nowPriceText=itemView.findViewById(R.id.cart_nowprice);
            similarLayout=itemView.findViewById(R.id.cart_similer);
            deleteLayout=itemView.findViewById(R.id.cart_item_delete_bt);
        }

        public View getRootView() {
            return rootView;
        }

    }

    /**
     * Wraps an existing header or footer view; it holds nothing beyond the view itself.
     */
    class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sends the whole item as an Intent extra, so itemBody must be a type putExtra accepts.
     */
    private void setDetailClickListener(View a,final itemBody body){
        a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,DetailExActivity.class);
                intent.putExtra("item",body);
                context.startActivity(intent);
            }
        });
    }

    private void setDeleteClickListener(View a, final itemBody body, final int position){
        a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a confirm dialog with the item image; only the positive button deletes.
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
                builder.setTitle("删除记录");
                builder.setPicTitle("确定删除此宝贝记录？");
                builder.setPicUrl(body.getImg_url()+"_300x300.jpg");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Creates the DAO on first use and keeps it on the fragment so
                                // later deletes reuse it.
                                if(fragment.collectRepo==null){
                                    fragment.collectRepo=new CollectDao(new CollectDbHelper(context));
                                }
                                // Only a result of exactly 1 counts as success; then the entry at
                                // the items index captured at bind time is removed and the list
                                // refreshed. On any other result a toast shows and the dialog
                                // stays open.
                                if(fragment.collectRepo.deleteByTid(body.getTid())==1){
                                    items.remove(position);
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }else{
                                    Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Like setDetailClickListener, but the item is sent to SimilarActivity.
     */
    private void setSimilarClickListener(View v,final itemBody body){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,SimilarActivity.class);
                intent.putExtra("item",body);
                context.startActivity(intent);
            }
        });
    }

}
