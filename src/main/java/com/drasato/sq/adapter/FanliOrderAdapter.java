/*
 * Shows a RecyclerView list of orders taken from an OrderList, with optional header rows inflated
 * from layout resources and footer rows supplied as ready-made views. Positions run headers first,
 * then the orders list, then footers. getItemViewType turns each position into a view-type key,
 * onCreateViewHolder turns that key back into a holder, and onBindViewHolder fills order rows or
 * the header's two count fields. Header layouts and footer views live in two SparseArrays keyed by
 * class-wide counters, and adds and removals refresh the whole list. The header holder wires five
 * filter tabs that call back into FanliOrderActivity to change the order type, reset paging and
 * load the next page.
 */
package com.drasato.sq.adapter;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.activity.FanliOrderActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.OrderInfo;
import com.drasato.sq.bean.OrderList;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.CommonUtils;

import java.util.ArrayList;

public class FanliOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FanliOrderAdapter";

    /**
     * 列表数据项
     */
    public ArrayList<OrderInfo> orders;
    /**
     * Serves as the inflation context, the Glide context, the source of color resources and the
     * target of the tab callbacks; while isActivityGone() is true, holders are still created but
     * onBindViewHolder binds nothing.
     */
    private FanliOrderActivity activity;
    /**
     * Supplies t_count and all_count when a header is bound. orders was taken from its result
     * field once in the constructor, so assigning a new orderList or a new result list later does
     * not change the rows shown, while changes made to that same list do.
     */
    public OrderList orderList;

    /**
     * Every order row shares this single type, so all order rows recycle among themselves; header
     * keys start at 10000000 and footer keys at 20000000, far from this value.
     */
    private static final int ITEM_VIEW_TYPE = 0x0001; //列表项

    /**
     * Maps a header view-type key to a layout resource id. SparseArray keeps its keys sorted
     * ascending and keys come from a rising counter, so keyAt(i) returns headers in the order they
     * were added.
     */
    private SparseArray<Integer> headerLayouts;//头部布局
    /**
     * Maps a footer view-type key to the View object itself, which becomes the footer row as-is.
     */
    private SparseArray<View> footerViews;//尾部视图

    /**
     * Static, so one counter serves every instance of this class and only ever increases; keys
     * stay distinct across adapters, and a key freed by a removal is not handed out again.
     */
    private static int nextLayoutKey = 10000000;//每次增加一个，赋值之后标签自增长
    private static int nextViewKey = 20000000;//每次增加一个，赋值之后标签自增长

    /**
     * orderList must be non-null because its result field is read here, and orders then refers to
     * that same list rather than a copy.
     */
    public FanliOrderAdapter(FanliOrderActivity activity, OrderList orderList) {
        headerLayouts = new SparseArray<>();
        footerViews = new SparseArray<>();

        this.orderList = orderList;
        this.activity = activity;
        orders = orderList.result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType is a key from getItemViewType. A header key inflates that header's layout into
        // a SummaryViewHolder, a footer key wraps the stored View, and any other value, including
        // ITEM_VIEW_TYPE, inflates the order row.
        if(activity != null && !activity.isActivityGone()){
            if (hasLayoutType(viewType)) {    //头部布局
                int headerLayout = this.headerLayouts.get(viewType);
                // attachToRoot is false so that RecyclerView, not the inflater, adds the row to
                // the parent.
                holder = new SummaryViewHolder(LayoutInflater.from(activity).inflate(headerLayout, parent, false));
            } else if (hasViewType(viewType)) {
                View view = this.footerViews.get(viewType);
                holder = new CustomViewHolder(view);
            } else {
                holder = new OrderViewHolder(LayoutInflater.from(activity).inflate(R.layout.ist_item_order, parent, false));
            }
        } else {
            // Once the activity is gone, every type gets an order-row holder so a holder is still
            // returned; onBindViewHolder checks the same condition and skips binding.
            holder = new OrderViewHolder(LayoutInflater.from(activity).inflate(R.layout.ist_item_order, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(activity != null && !activity.isActivityGone()){
            // Only positions between the headers and the footers bind order data; footer positions
            // are never bound because their content comes from the supplied View.
            if (!isHeaderPosition(position) && !isFooterPosition(position)) {
                OrderViewHolder orderViewHolder = (OrderViewHolder)holder;
                // Subtracts the header count to turn the adapter position into an index into
                // orders; for example, with one header, adapter position 3 reads orders.get(2).
                position -= this.headerLayouts.size();
                final OrderInfo order = orders.get(position);
                if(CommonUtils.isNotNull(order) && CommonUtils.isNotNull(orderViewHolder)){
                    orderViewHolder.orderIdText.setText("订单号: " + order.trade_id);
                    orderViewHolder.createTimeText.setText("下单时间: " + order.create_time);
                    Glide.with(activity).load(order.item_pic).into(orderViewHolder.imageView);
                    String type = "";
                    // order_type is trimmed before the comparison, so it must be non-null. Only
                    // the exact code B selects the first bracketed label, and every other value,
                    // including an empty one, selects the second.
                    if("B".equals(order.order_type.trim())){
                        type = "【天猫】";
                    } else {
                        type = "【淘宝】";
                    }
                    orderViewHolder.titleText.setText(type + order.item_title);
                    // The rebate amount is shown as the raw money string with no prefix; its color
                    // is chosen by the status branch below.
                    orderViewHolder.rebateText.setText(order.money);
                    orderViewHolder.payAmountText.setText("实际付款: " + order.pay_price);

                    // Each branch sets the status label, the label's color and the rebate text's
                    // color together. Values -1 through 3 have their own labels (invalid, paid,
                    // settled, settling, violation) and any other value falls through to a generic
                    // label.
                    if(order.status  == -1){
                        orderViewHolder.statusText.setText("已失效");
                        orderViewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.tab_indicat_select));
                        orderViewHolder.rebateText.setTextColor(activity.getResources().getColor(R.color.colorNormal));
                    } else if(order.status == 0){
                        orderViewHolder.statusText.setText("已付款");
                        orderViewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.colorBlue));
                        orderViewHolder.rebateText.setTextColor(activity.getResources().getColor(R.color.tab_indicat_select));
                    } else if(order.status == 1){
                        orderViewHolder.statusText.setText("已结算");
                        orderViewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.colorBlue));
                        orderViewHolder.rebateText.setTextColor(activity.getResources().getColor(R.color.tab_indicat_select));
                    } else if(order.status == 2){
                        orderViewHolder.statusText.setText("结算中");
                        orderViewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.colorBlue));
                        orderViewHolder.rebateText.setTextColor(activity.getResources().getColor(R.color.tab_indicat_select));
                    } else if(order.status == 3){
                        orderViewHolder.statusText.setText("订单违规");
                        orderViewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.tab_indicat_select));
                        orderViewHolder.rebateText.setTextColor(activity.getResources().getColor(R.color.tab_indicat_select));
                    } else {
                        orderViewHolder.statusText.setText("其他");
                        orderViewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.colorNormal));
                        orderViewHolder.rebateText.setTextColor(activity.getResources().getColor(R.color.colorNormal));
                    }


                    // With a logged-in user, the order counts as the user's own purchase when the
                    // user's tb_or_id equals the order's after both are trimmed, and as a shared
                    // sale otherwise; both ids must be non-null for trim().
                    if(CommonUtils.isNotNull(BaseApplication.currentUser)){
                        if(BaseApplication.currentUser.getTb_or_id().trim().equals(order.tb_or_id.trim())){
                            orderViewHolder.sourceText.setText("订单来源: 自购");
                        } else {
                            orderViewHolder.sourceText.setText("订单来源: 分享成交");
                        }
                    } else {
                        orderViewHolder.sourceText.setText("订单来源: 未知");
                    }
                }
            } else if(isHeaderPosition(position)){
                // The cast holds because every header key is inflated through SummaryViewHolder in
                // onCreateViewHolder. Each header shows the same two counts from orderList.
                if(CommonUtils.isNotNull(orderList)){
                    SummaryViewHolder summaryViewHolder = (SummaryViewHolder)holder;
                    summaryViewHolder.totalCountText.setText(String.valueOf(orderList.t_count));
                    summaryViewHolder.allCountText.setText(String.valueOf(orderList.all_count));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // With no headers or footers this is just the order count; an empty orders list still
        // shows all headers and footers.
        return orders.size() + this.headerLayouts.size() + this.footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with one header, three orders and one footer: position 0 returns the header key,
        // positions 1 to 3 return ITEM_VIEW_TYPE, and position 4 becomes 4 - 1 - 3 = 0, returning
        // footerViews.keyAt(0).
        int viewType;
        if (isHeaderPosition(position)) {
            viewType = this.headerLayouts.keyAt(position);
        } else if (isFooterPosition(position)) {
            position = position - this.headerLayouts.size() - orders.size();
            viewType = this.footerViews.keyAt(position);
        } else {
            viewType = ITEM_VIEW_TYPE;
        }
        return viewType;
    }
    /**
     * 判断item是否是footerview
     *
     * @param position position
     * @return boolean
     */
    private boolean isFooterPosition(int position) {
        // Any position at or past the last order row counts as a footer; for example, with one
        // header and three orders, positions 4 and up are footers.
        return position >= this.headerLayouts.size() + orders.size();
    }

    /**
     * 判断item是否是headerview
     *
     * @param position position
     * @return boolean
     */
    private boolean isHeaderPosition(int position) {
        // Headers always occupy positions 0 up to the header count minus one.
        return position < this.headerLayouts.size();
    }

    /**
     * 判断当前view type是否之前存在
     *
     * @param viewType int
     * @return boolean
     */
    private boolean hasViewType(int viewType) {
        // Checks footer keys only; header keys are checked by hasLayoutType, and
        // onCreateViewHolder tests headers first.
        return this.footerViews.indexOfKey(viewType) >= 0;
    }

    private boolean hasLayoutType(int viewType){return this.headerLayouts.indexOfKey(viewType) >= 0;}

    /**
     * Linear search by value that returns the SparseArray index, not the view-type key, or -1 if
     * none matches. valueAt gives an Integer that is unboxed for ==, so resource ids compare by
     * number.
     */
    private int indexOfHeaderLayout(int layout) {
        for (int i = 0; i < this.headerLayouts.size(); i++) {
            if (this.headerLayouts.valueAt(i) == layout) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 添加Header 布局
     *
     * @param layout layout
     */
    public void addHeaderLayout(int layout) {
        // A layout id that is already present is not added again, but notifyDataSetChanged runs
        // either way.
        if(indexOfHeaderLayout(layout) < 0 ){
            this.headerLayouts.put(nextLayoutKey++, layout);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加footer
     *
     * @param view view
     */
    public void addFooterView(View view) {
        // SparseArray.indexOfValue compares with ==, so the same View object is kept only once,
        // while a different View is always added.
        if (this.footerViews.indexOfValue(view) < 0) {
            this.footerViews.put(nextViewKey++, view);
        }
        notifyDataSetChanged();
    }

    /**
     * 移除header
     *
     * @param layout layout
     */
    public void removeHeaderLayout(int layout) {
        // The index from indexOfHeaderLayout is passed to removeAt, and the list refreshes only
        // when a header was actually removed.
        int index = indexOfHeaderLayout(layout);
        if (index >= 0) {
            this.headerLayouts.removeAt(index);
            notifyDataSetChanged();
        }
    }

    /**
     * 移除footer
     *
     * @param view view
     */
    public void removeFooterView(View view) {
        int index = this.footerViews.indexOfValue(view);
        if (index >= 0) {
            this.footerViews.removeAt(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Call this after the RecyclerView has its GridLayoutManager; with any other layout manager it
     * does nothing. Header and footer rows take the full span and each order takes one cell, so
     * with a span count of 2 a header fills its own row and orders sit two per row.
     */
    public void configureGridSpan(RecyclerView recyclerView){
        if(recyclerView.getLayoutManager() instanceof GridLayoutManager){
             final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
               gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean b = isHeaderPosition(position) || isFooterPosition(position);
                    return b ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Finds the order row's child views once in R.layout.ist_item_order, so binding sets text,
     * colors and the Glide image target without searching each time.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout orderBox;
        private TextView orderIdText;
        private SquareFilletEdge imageView;
        private TextView createTimeText;
        private TextView titleText;
        private TextView payAmountText;
        private TextView rebateText;
        private TextView sourceText;
        private TextView statusText;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            orderBox = (LinearLayout)itemView.findViewById(R.id.order_box);
            orderIdText = (TextView)itemView.findViewById(R.id.order_orderid);
            imageView = (SquareFilletEdge)itemView.findViewById(R.id.order_image);
            createTimeText = (TextView) itemView.findViewById(R.id.order_creattime);
            titleText = (TextView) itemView.findViewById(R.id.order_title);
            payAmountText = (TextView) itemView.findViewById(R.id.order_paymaney);
            rebateText = (TextView) itemView.findViewById(R.id.order_fanlimoney);
            sourceText = (TextView) itemView.findViewById(R.id.order_laiyuan);
            statusText = (TextView) itemView.findViewById(R.id.order_status);
        }
    }

    /**
     * 自定义布局
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds a footer View with no fields of its own; onBindViewHolder never touches it.
         */
        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Used for every header layout, so each header layout must contain the five tab views and both
     * count views, because the constructor calls setOnClickListener on the tabs right away.
     */
    class SummaryViewHolder extends RecyclerView.ViewHolder{
        private TextView allTab;
        private TextView payedTab;
        private TextView unsettledTab;
        private TextView settledTab;
        private TextView invalidTab;
        private TextView totalCountText;
        private TextView allCountText;
        private TextView extraText;

        public SummaryViewHolder(View itemView) {
            super(itemView);

            allTab = (TextView) itemView.findViewById(R.id.fanliorder_all);
            payedTab = (TextView) itemView.findViewById(R.id.fanliorder_payed);
            unsettledTab = (TextView) itemView.findViewById(R.id.fanliorder_unsettled);
            settledTab = (TextView) itemView.findViewById(R.id.fanliorder_settled);
            invalidTab = (TextView) itemView.findViewById(R.id.fanliorder_invalid);
            totalCountText = (TextView) itemView.findViewById(R.id.order_tcount);
            allCountText = (TextView) itemView.findViewById(R.id.order_allcount);
            // Listeners are attached once per created holder, not on each bind, so rebinding the
            // counts keeps the same listeners.
            setupTabListeners();

        }

        public void setupTabListeners(){
            // Each tab click sets the order type code, calls resetPaging, styles the tabs, and
            // then calls loadNextPage, in that order. The type codes are all 1, payed 5,
            // unsettled 2, settled 3, invalid 4; they do not follow the tab order.
            allTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.setOrderType(1);
                    activity.resetPaging();
                    // The clicked view is the tab itself, so the cast to TextView holds. Bold
                    // weight and the selected color are set by two separate calls that must name
                    // the same tab.
                    highlightTab((TextView)view);
                    setTabTextColors(R.color.tab_indicat_select, R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3);
                    activity.loadNextPage();
                }
            });
            payedTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.setOrderType(5);
                    activity.resetPaging();
                    highlightTab((TextView)view);
                    setTabTextColors(R.color.colorNormal3, R.color.tab_indicat_select, R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3);
                    activity.loadNextPage();
                }
            });
            unsettledTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.setOrderType(2);
                    activity.resetPaging();
                    highlightTab((TextView)view);
                    setTabTextColors(R.color.colorNormal3, R.color.colorNormal3, R.color.tab_indicat_select, R.color.colorNormal3, R.color.colorNormal3);
                    activity.loadNextPage();
                }
            });
            settledTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.setOrderType(3);
                    activity.resetPaging();
                    highlightTab((TextView)view);
                    setTabTextColors(R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3, R.color.tab_indicat_select, R.color.colorNormal3);
                    activity.loadNextPage();
                }
            });
            invalidTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.setOrderType(4);
                    activity.resetPaging();
                    highlightTab((TextView)view);
                    setTabTextColors(R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3, R.color.colorNormal3, R.color.tab_indicat_select);
                    activity.loadNextPage();
                }
            });

        }

        /**
         * Returns all five tabs to normal weight before bolding the given one, so after each click
         * only the clicked tab is bold.
         */
        private void highlightTab(TextView textView){
            allTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            payedTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            unsettledTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            settledTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            invalidTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        /**
         * Takes color resource ids in tab order (all, payed, unsettled, settled, invalid) and
         * resolves each through the activity's Resources.
         */
        private void setTabTextColors(int all, int payed, int unsettled, int settled, int invalid){
            allTab.setTextColor(activity.getResources().getColor(all));
            payedTab.setTextColor(activity.getResources().getColor(payed));
            unsettledTab.setTextColor(activity.getResources().getColor(unsettled));
            settledTab.setTextColor(activity.getResources().getColor(settled));
            invalidTab.setTextColor(activity.getResources().getColor(invalid));
        }
    }
}
