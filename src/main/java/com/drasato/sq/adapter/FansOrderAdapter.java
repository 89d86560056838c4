/*
 * Shows a RecyclerView list of fans' orders from an OrderList, with optional header rows inflated
 * from layout resources and footer rows supplied as ready-made views. Positions run headers first,
 * then orders, then footers. getItemViewType turns each position into a view-type key,
 * onCreateViewHolder turns that key back into a holder, and onBindViewHolder fills order rows or
 * the header's two counts. Header layouts and footer views are kept in two SparseArrays keyed by
 * class-wide counters. The header's five filter tabs call FansOrderActivity to set an order type,
 * reset paging and load the next page.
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
import com.drasato.sq.activity.FansOrderActivity;
import com.drasato.sq.base.BaseApplication;
import com.drasato.sq.bean.OrderInfo;
import com.drasato.sq.bean.OrderList;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.CommonUtils;

import java.util.ArrayList;

public class FansOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FanliOrderAdapter";

    /**
     * 列表数据项
     */
    public ArrayList<OrderInfo> orders;
    /**
     * Used for inflation, Glide loads, color resources and the tab callbacks; while
     * isActivityGone() is true, holders are still created but nothing is bound.
     */
    private FansOrderActivity activity;
    /**
     * Read at header bind time for t_count and all_count. orders was taken from its result field
     * in the constructor, so replacing either reference later leaves the displayed rows unchanged,
     * while edits to that same list show up.
     */
    public OrderList orderList;

    /**
     * Shared by all order rows; header keys begin at 10000000 and footer keys at 20000000, well
     * away from this value.
     */
    private static final int ITEM_VIEW_TYPE = 0x0001; //列表项

    /**
     * Keys are header view types and values are layout ids. SparseArray sorts keys ascending and
     * the counter only rises, so keyAt follows the order in which headers were added.
     */
    private SparseArray<Integer> headerLayouts;//头部布局
    /**
     * Keys are footer view types and values are the footer View objects that become the rows.
     */
    private SparseArray<View> footerViews;//尾部视图

    /**
     * Static and only incremented, so keys are unique across every instance of this class, and
     * removed keys are not reused.
     */
    private static int nextLayoutKey = 10000000;//每次增加一个，赋值之后标签自增长
    private static int nextViewKey = 20000000;//每次增加一个，赋值之后标签自增长

    /**
     * Requires a non-null orderList, since result is read immediately, and orders then refers to
     * that same list.
     */
    public FansOrderAdapter(FansOrderActivity activity, OrderList orderList) {
        headerLayouts = new SparseArray<>();
        footerViews = new SparseArray<>();

        this.orderList = orderList;
        this.activity = activity;
        orders = orderList.result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // A header key inflates its layout into a SummaryViewHolder, a footer key wraps the stored
        // View, and every other viewType produces an order row.
        if(activity != null && !activity.isActivityGone()){
            if (hasLayoutType(viewType)) {    //头部布局
                int headerLayout = this.headerLayouts.get(viewType);
                holder = new SummaryViewHolder(LayoutInflater.from(activity).inflate(headerLayout, parent, false));
            } else if (hasViewType(viewType)) {
                View view = this.footerViews.get(viewType);
                holder = new CustomViewHolder(view);
            } else {
                holder = new OrderViewHolder(LayoutInflater.from(activity).inflate(R.layout.ist_item_order, parent, false));
            }
        } else {
            // After the activity is gone, an order-row holder is returned for any type; binding is
            // skipped under the same check.
            holder = new OrderViewHolder(LayoutInflater.from(activity).inflate(R.layout.ist_item_order, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(activity != null && !activity.isActivityGone()){
            // Footer positions fall through both branches and stay unbound; only order positions
            // and header positions are filled.
            if (!isHeaderPosition(position) && !isFooterPosition(position)) {
                OrderViewHolder orderViewHolder = (OrderViewHolder)holder;
                // Converts the adapter position to an orders index; for example, with two headers,
                // position 2 reads orders.get(0).
                position -= this.headerLayouts.size();
                final OrderInfo order = orders.get(position);
                if(CommonUtils.isNotNull(order) && CommonUtils.isNotNull(orderViewHolder)){
                    orderViewHolder.orderIdText.setText("订单号: " + order.trade_id);
                    orderViewHolder.createTimeText.setText("下单时间: " + order.create_time);
                    Glide.with(activity).load(order.item_pic).into(orderViewHolder.imageView);
                    String type = "";
                    // order_type must be non-null because it is trimmed; an exact B picks the
                    // first bracketed label and anything else picks the second.
                    if("B".equals(order.order_type.trim())){
                        type = "【天猫】";
                    } else {
                        type = "【淘宝】";
                    }
                    orderViewHolder.titleText.setText(type + order.item_title);
                    // Shows the order's dlmoney field as the rebate amount, with no prefix.
                    orderViewHolder.rebateText.setText(order.dlmoney);
                    orderViewHolder.payAmountText.setText("实际付款: " + order.pay_price);

                    // Statuses -1, 0, 1 and 2 each set the label text, the label color and the
                    // rebate color.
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
                    }

                    // Every order gets the same fan-purchase source label whenever a user is
                    // logged in, and the unknown label otherwise; no id comparison is made.
                    if(CommonUtils.isNotNull(BaseApplication.currentUser)){
                        orderViewHolder.sourceText.setText("订单来源: 粉丝购买");
                    } else {
                        orderViewHolder.sourceText.setText("订单来源: 未知");
                    }
                }
            } else if(isHeaderPosition(position)){
                // Every header key is created through SummaryViewHolder, so the cast holds; all
                // headers show the same t_count and all_count.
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
        // Total rows are headers plus orders plus footers; with an empty orders list only headers
        // and footers appear.
        return orders.size() + this.headerLayouts.size() + this.footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with two headers, four orders and one footer: positions 0 and 1 return header
        // keys, 2 to 5 return ITEM_VIEW_TYPE, and position 6 maps to 6 - 2 - 4 = 0, returning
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
        // Positions at or after the header count plus the order count are footers.
        return position >= this.headerLayouts.size() + orders.size();
    }

    /**
     * 判断item是否是headerview
     *
     * @param position position
     * @return boolean
     */
    private boolean isHeaderPosition(int position) {
        // True only for the first positions, up to the number of headers.
        return position < this.headerLayouts.size();
    }

    /**
     * 判断当前view type是否之前存在
     *
     * @param viewType int
     * @return boolean
     */
    private boolean hasViewType(int viewType) {
        // Looks only among footer keys; header keys are handled by hasLayoutType, which
        // onCreateViewHolder checks first.
        return this.footerViews.indexOfKey(viewType) >= 0;
    }

    private boolean hasLayoutType(int viewType){return this.headerLayouts.indexOfKey(viewType) >= 0;}

    /**
     * Scans values for a matching layout id, comparing numerically after unboxing, and returns the
     * SparseArray index or -1.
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
        // Adding an existing layout id changes nothing, but the list is still refreshed.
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
        // indexOfValue compares with ==, so only the identical View object counts as a duplicate.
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
        // Removes by the index found for the layout id and refreshes only when one was removed.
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
     * Has effect only when the RecyclerView already uses a GridLayoutManager. Headers and footers
     * span the whole row and orders take one cell each; for example, with a span count of 3,
     * orders sit three per row below a full-width header.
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
     * Caches the order row's child views from R.layout.ist_item_order; imageView is the Glide
     * target for the item picture.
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
         * Footer holder with no fields; its View is shown exactly as supplied.
         */
        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Serves every header layout, which therefore must contain all five tab views and both count
     * views, because the constructor sets click listeners on the tabs immediately.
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
            // Listeners are set once when the holder is created, so later binds only refresh the
            // counts.
            setupTabListeners();

        }

        public void setupTabListeners(){
            // The type codes are all 1, payed 5, unsettled 2, settled 3, invalid 4. Each click
            // calls resetPaging before loadNextPage.
            allTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.setOrderType(1);
                    activity.resetPaging();
                    // The clicked view is the tab, so the cast holds; this tab is bolded here and
                    // given the selected color on the next line.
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
         * Returns every tab to normal weight and then bolds only the clicked one, so exactly one
         * tab is bold.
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
         * Takes five color resource ids in tab order and resolves each through the activity's
         * Resources before applying it.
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
