/*
 * Renders a user page as a RecyclerView of sections, each a CuserEx.ItemBody whose type string
 * picks a rotating notice line, a full-width banner image, or a titled grid of icons. Sections
 * whose isopen is false are dropped before the list is kept. Binding the notice section starts a
 * Handler loop that every five seconds shows the next CommonBean title in a shared TextSwitcher.
 * The loop keeps its state in scrolling and scrollIndex, and clearItems stops it. Clicks in all
 * three kinds go to the fragment's handleUrlClick with the user-page key.
 */
package com.drasato.sq.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.base.BaseFragment;
import com.drasato.sq.bean.CommonBean;
import com.drasato.sq.bean.CuserEx;
import com.drasato.sq.constant.IntentKeys;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.DensityUtils;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.view.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "UserRecylerAdapter";

    //cuser页面数据
    private ArrayList<CuserEx.ItemBody> items;
    private Context context;
    private BaseFragment fragment;

    //grid加载展示使用的参数
    private final int largeSpan = 4;
    private final int mediumSpan = 3;
    private final int smallSpan = 1;

    /**
     * 公告轮训数据
     */
    private ArrayList<CommonBean> adBeans;

    /**
     * 公告轮训control
     */
    private TextSwitcher noticeSwitcher;

    /**
     * 公告类型
     */
    private String noticeType = "gonggao";

    /**
     * banner类型
     */
    private String bannerType = "hengfu";

    /**
     * grid展示单元的宽度
     */
    private int gridWidth = 0;

    /**
     * padding值
     */
    private int gridPadding = 0;

    /**
     * 滚动控制
     */
    private Handler scrollHandler = new Handler() {
        // Each tick shows one notice title, points the switcher's click at that bean and reposts
        // itself; the Handler was built on the thread that constructed the adapter, so ticks run
        // there.
        @Override
        public void handleMessage(Message msg) {
            // Returning before the repost ends the loop once the context is null or the fragment
            // reports its activity gone.
            if (context == null || fragment.isActivityGone()) {
                return;
            }
            super.handleMessage(msg);
            // The modulo wraps the rotation: with 3 beans, scrollIndex 4 shows bean 1. A list
            // swapped in by a later bind is read on the next tick.
            int index = scrollIndex % adBeans.size();
            final CommonBean bean = adBeans.get(index);
            noticeSwitcher.setText(bean.title);
            noticeSwitcher.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    fragment.handleUrlClick(IntentKeys.USER_PAGE, bean);
                }
            });
            scrollIndex += 1;
            Message message = scrollHandler.obtainMessage();
            message.what = scrollMessageWhat;
            // Reposting under scrollMessageWhat lets clearItems cancel the pending tick by that
            // value; the delay is 5000 ms.
            scrollHandler.sendMessageDelayed(message, 1000 * 5);
        }
    };
    /**
     * 轮询控制
     * 判断是否正在轮询
     */
    private boolean scrolling = false;
    /**
     * 轮询控制
     * 当前轮询消息状态
     */
    private final int scrollMessageWhat = 109;
    /**
     * 轮询控制
     * 下一个轮询位置
     */
    private int scrollIndex = 0;

    /**
     * Closed sections are removed from the caller's own list, walking from the end so a removal
     * never shifts indices still to be visited; [A, B closed, C] becomes [A, C].
     */
    public UserRecylerAdapter(Context context, ArrayList<CuserEx.ItemBody> items, BaseFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        int length = items.size();
        for (int idx = length - 1; idx >= 0; idx--) {
            if (!items.get(idx).isopen) {
                items.remove(idx);
            }
        }
        this.items = items;
    }

    /**
     * Filters the same way as the constructor, but the RecyclerView is not told of the change
     * here.
     */
    public void setItems(ArrayList<CuserEx.ItemBody> items) {
        int length = items.size();
        for (int idx = length - 1; idx >= 0; idx--) {
            if (!items.get(idx).isopen) {
                items.remove(idx);
            }
        }
        this.items = items;
    }

    /**
     * 创建对应类型的ViewHolder
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null || fragment.isActivityGone()) {
            return null;
        }
        // Types 3 and 4 match what getItemViewType returns for notice and banner sections; every
        // other value, including 1, gets the grid layout.
        if (3 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cuser_recyler_item_gonggao, parent, false);
            NoticeHolder holder = new NoticeHolder(view);
            return holder;
        } else if (4 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cuser_recyler_item_hengfu, parent, false);
            BannerHolder holder = new BannerHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.cuser_recyler_item_normal, parent, false);
            NormalHolder holder = new NormalHolder(view);
            return holder;
        }
    }

    /**
     * 对应类型的item和ViewHolder进行绑定
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isNoticeAt(position)) {
            bindNoticeItem((NoticeHolder) holder, items.get(position));
        } else if (isBannerAt(position)) {
            bindBannerItem((BannerHolder) holder, items.get(position));
        } else {
            bindNormalItem((NormalHolder) holder, items.get(position));
        }
    }

    /**
     * 绑定普通item
     * @param holder
     * @param item
     */
    private void bindNormalItem(NormalHolder holder, CuserEx.ItemBody item) {
        if (!CommonUtils.isNotEmpty(item) || !CommonUtils.isNotEmpty(item.datas)) {
            return;
        }
        int column = item.column;
        // A column that CommonUtils.isEmpty reports as empty falls back to largeSpan, 4.
        column = CommonUtils.isEmpty(column)? largeSpan : column;
        holder.titleView.setText(item.title);
        // Screen width and a 24 dp padding are measured on the first grid bind and reused for
        // every later grid.
        if (CommonUtils.isEmpty(gridWidth) || CommonUtils.isEmpty(gridPadding)) {
            gridWidth = CommonUtils.getScreenWidth(context);
            gridPadding = DensityUtils.dp2px(context, 24.0f);
        }
        bindGrid(holder.gridView, column, item.datas);
    }

    /**
     * 绑定Grid单元
     * @param gridView
     * @param column
     * @param beans
     */
    private void bindGrid(View gridView, final int column, final List<CommonBean> beans) {
        CustomGridView cgv = (CustomGridView) gridView;
        cgv.setNumColumns(column);
        // The maps only give SimpleAdapter its item count; from and to are empty, so it binds
        // nothing itself, and the overridden getView fills each cell from beans by position.
        ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        float itemWidth = 0;
        for (int idx = 0; idx < beans.size(); idx++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", beans.get(idx).getTitle());
            datas.add(map);
        }
        String[] from = new String[]{};
        int[] to = new int[]{};
        // Cells are a third of (width minus padding) per column; above four columns, a quarter of
        // the gap to the quarter-width is added. With width 1080, padding 72 and 6 columns:
        // 1008/6/3 = 56 and 1008/6/4 = 42, so 56 + 14/4 = 59.5, cut to 59. Four columns give 84.
        if (column > largeSpan) {
            itemWidth = (gridWidth - gridPadding * 1.0f)/column/3;
            itemWidth = itemWidth +
                    (itemWidth - (gridWidth - gridPadding * 1.0f)/column/4)/largeSpan;
        } else {
            itemWidth = (gridWidth - gridPadding * 1.0f)/column /3;
        }
        final int itemSize = (int) itemWidth;
        SimpleAdapter simpleAdapter = new SimpleAdapter(context, datas, R.layout.item_pic6, from, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final CommonBean bean = beans.get(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.handleUrlClick(IntentKeys.USER_PAGE, bean);
                    }
                });
                ImageView image = (ImageView) view.findViewById(R.id.img);
                // Forces the image square at itemSize pixels, whatever size item_pic6 gives it.
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.height = itemSize;
                params.width = itemSize;
                image.setLayoutParams(params);
                TextView text = (TextView) view.findViewById(R.id.text);
                text.setText(beans.get(position).getTitle());
                String url = beans.get(position).getPicurl();
                Glide.with(context).load(url).into(image);
                return view;
            }
        };
        cgv.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();
    }

    /**
     * 绑定banner item
     * @param holder
     * @param item
     */
    private void bindBannerItem(BannerHolder holder, CuserEx.ItemBody item) {
        if (!CommonUtils.isNotEmpty(item) || !CommonUtils.isNotEmpty(item.datas)) {
            return;
        }
        // Only the first bean is shown and linked; any further beans in a banner section are not
        // used.
        final CommonBean bean = item.datas.get(0);
        Glide.with(context).load(bean.picurl).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.handleUrlClick(IntentKeys.USER_PAGE, bean);
            }
        });
    }

    /**
     * 绑定notice item
     * @param holder
     * @param item
     */
    private void bindNoticeItem(NoticeHolder holder, CuserEx.ItemBody item) {
        if (!CommonUtils.isNotEmpty(item) || !CommonUtils.isNotEmpty(item.datas)) {
            return;
        }
        // adBeans is replaced on every bind, but while scrolling is true the loop is not started
        // again; later binds only change the list the next tick reads.
        adBeans = item.datas;
        if (scrolling) {
            return;
        }
        scrolling = true;
        Message msg = scrollHandler.obtainMessage(1);
        // The first message also uses scrollMessageWhat, so clearItems can remove it while it is
        // still queued.
        msg.what = scrollMessageWhat;
        scrollHandler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        if (isBannerAt(position)) {
            type = 4; // banner类型所在的item
        } else if (isNoticeAt(position)) {
            type = 3; // gonggao类型所在的item
        } else {
            type = 1; // 普通类型所在的item
        }
        return type;
    }

    /**
     * 指定位置的item类型是否是notice
     * @param position
     * @return
     */
    private boolean isNoticeAt(int position) {
        // Positions past the end count as neither type; the type is trimmed, so surrounding spaces
        // still match.
        if (position >= items.size()) {
            return false;
        }
        return noticeType.equals(items.get(position).type.trim());
    }

    /**
     * 指定位置的item类型是否是banner
     * @param position
     * @return
     */
    private boolean isBannerAt(int position) {
        if (position >= items.size()) {
            return false;
        }
        return bannerType.equals(items.get(position).type.trim());
    }

    /**
     * 公告和banner类型的item占满整行
     * @param recyclerView
     */
    public void attachSpanLookup(RecyclerView recyclerView) {
        // Has no effect unless the RecyclerView already has a GridLayoutManager, so it must run
        // after the layout manager is set.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager gllm = (GridLayoutManager) recyclerView.getLayoutManager();
        gllm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean notice = false;
                notice |= isNoticeAt(position);
                notice |= isBannerAt(position);
                // Notice and banner sections take the whole row; all others take one span.
                return notice ? gllm.getSpanCount() : 1;
            }
        });
    }

    /**
     * Clearing the list, removing the queued tick and resetting scrolling lets the next notice
     * bind start a new loop; scrollIndex is kept, so the rotation resumes where it stopped.
     */
    public void clearItems(){
        items.clear();
        scrollHandler.removeMessages(scrollMessageWhat);
        scrolling = false;
        notifyDataSetChanged();
    }

    class NormalHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private CustomGridView gridView;
        private TextView titleView;

        public NormalHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            gridView = (CustomGridView) this.itemView.findViewById(R.id.user_item_cgv);
            titleView = (TextView) this.itemView.findViewById(R.id.user_item_title);
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private SquareFilletEdge imageView;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (SquareFilletEdge) this.itemView.findViewById(R.id.user_henggu_img);
        }
    }

    class NoticeHolder extends RecyclerView.ViewHolder {

        private View itemView;

        public NoticeHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Each new notice holder replaces the adapter-wide switcher the tick loop writes to.
            noticeSwitcher = (TextSwitcher) this.itemView.findViewById(R.id.user_gonggao_content);
            // The factory builds the TextViews the switcher alternates between, white and
            // vertically centred, and the two named animations play as text enters and leaves.
            noticeSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView t = new TextView(context);
                    t.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    t.setTextSize(context.getResources().getDimension(R.dimen.drasato_space_4_));
                    t.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    t.setGravity(Gravity.CENTER_VERTICAL);
                    return t;
                }
            });
            noticeSwitcher.setInAnimation(context, R.anim.slide_in_bottom);
            noticeSwitcher.setOutAnimation(context, R.anim.slide_out_to_top);
        }
    }

}
