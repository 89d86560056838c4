/*
 * Binds a list of itemBody records to recycled row views, filling price, coupon, presale,
 * sales-count, video and rebate elements. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the view tag, and then rewrites every element from the item at that
 * position. In lazy mode, rows at or past lazyThreshold get no image load. Their ImageView and
 * final URL go into two parallel lists, which the caller reads through getLazyImages and
 * getLazyUrls and loads itself.
 */
package com.drasato.sq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.bean.itemBody;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.CommonUtils;
import com.drasato.sq.utils.PrefsHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {

    private ArrayList<itemBody> items;
    private Context context;
    public PrefsHelper prefs;

    // 懒加载：前N个直接加载，后续的懒加载
    private boolean lazyLoad = false;
    /**
     * In lazy mode, positions below this value load their image at once: with the default 4, rows
     * 0 to 3 load directly and row 4 onward is queued.
     */
    private int lazyThreshold = 4; // 前4个直接加载
    /**
     * lazyImages and lazyUrls stay in step: the URL at index i belongs to the view at index i, so
     * they are always added and removed together.
     */
    private ArrayList<ImageView> lazyImages = new ArrayList<ImageView>();
    private ArrayList<String> lazyUrls = new ArrayList<String>();

    /**
     * Only swaps the reference; as with any BaseAdapter, callers must call notifyDataSetChanged
     * for the list view to rebind.
     */
    public void setItems(ArrayList<itemBody> items) {
        this.items = items;
    }

    public ItemAdapter(ArrayList<itemBody> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }

    public ItemAdapter(ArrayList<itemBody> items, Context context, boolean lazyLoad) {
        super();
        this.items = items;
        this.context = context;
        this.lazyLoad = lazyLoad;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 返回懒加载的图片视图
     */
    public ArrayList<ImageView> getLazyImages() {
        // Returns the live list rather than a copy, so changes the caller makes alter the
        // adapter's queue; getLazyUrls follows the same rule.
        return lazyImages;
    }

    /**
     * 获取懒加载URL列表
     */
    public ArrayList<String> getLazyUrls() {
        return lazyUrls;
    }

    /**
     * 设置懒加载阈值（前N个直接加载）
     */
    public void setLazyThreshold(int threshold) {
        this.lazyThreshold = threshold;
    }

    /**
     * Caches the child views of one inflated row so findViewById runs only when the row is first
     * created.
     */
    private class ViewHolder {

        TextView quanYPriceTitleText;// 卷后原价标题
        TextView yPriceText;// 原价
        TextView nowPriceText;// 券后现价
        TextView titleText;// 商品标题
        ImageView proImage;// 商品图片
        TextView volumeText;// 热度
        TextView couponPriceText;//优惠券金额
        TextView couponLookText;//领券按钮
        ImageView videoIcon;
        FrameLayout yushouLayout;
        TextView yushouText;
        LinearLayout fanliLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_common, parent, false);
            // The cast expects pro_img in item_common to be a SquareFilletEdge; it is kept as a
            // plain ImageView.
            holder.proImage = (SquareFilletEdge) convertView
                    .findViewById(R.id.pro_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.yPriceText = (TextView) convertView.findViewById(R.id.yprice);
            holder.nowPriceText = (TextView) convertView
                    .findViewById(R.id.nowprice);
            holder.volumeText = (TextView) convertView.findViewById(R.id.volume);
            holder.couponPriceText = (TextView) convertView.findViewById(R.id.coupon_price);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.isvedio);
            holder.quanYPriceTitleText = (TextView)convertView.findViewById(R.id.quan_yprice_title);
            holder.couponLookText = (TextView) convertView.findViewById(R.id.coupon_look);
            holder.yushouLayout = convertView.findViewById(R.id.isYushou);
            holder.yushouText = convertView.findViewById(R.id.isYushou_text);
            holder.fanliLayout = convertView.findViewById(R.id.item_fanli_flg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Padding is reapplied on every bind because a recycled view may come from the other
        // parity: position 3 gets 24 px on the right, position 4 gets 24 px on the left.
        if (position % 2 == 1) {
            convertView.setPadding(0, 0, 24, 0);
        } else {
            convertView.setPadding(24, 0, 0, 0);
        }

        DecimalFormat nf = new DecimalFormat("#.0");
        nf.setRoundingMode(RoundingMode.HALF_UP);
        String _yprice = "";
        String _nowprice = "";
        String coupon ="";
        String quanTitle = "";
        // If position is past the end of the list, nothing is bound and the recycled view keeps
        // whatever its previous row showed.
        if (items.size() > position) {
            String stype = items.get(position).getType();
            // The cast truncates, so a coupon of 5.9 displays as 5.
            int couponPrice = (int)items.get(position).getCoupon_price();
            float quanMLink = items.get(position).getQuanMLink();

            _yprice = Float.toString(items.get(position).getYprice());
            float form = items.get(position).getNowprice();
            float coupon_p = items.get(position)
                    .getHzQuanOver();
            // Building BigDecimals from the float strings subtracts in decimal, so nowprice 19.9
            // minus hzQuanOver 5.1 gives exactly 14.8 before converting back.
            BigDecimal from = new BigDecimal(Float.toString(form));
            BigDecimal coupon_p2 = new BigDecimal(Float.toString(coupon_p));
            float finalprice = from.subtract(coupon_p2).floatValue();
            // 判断是到手价还是券后现价
            if (quanMLink > 0) {
                _nowprice = Float.toString(finalprice); // 到手价
            } else {
                _nowprice = Float.toString(items.get(position).getNowprice()); // 券后价
            }

            // 预售商品显示定金信息；否则有券显示优惠券，没券显示今日特价
            if (quanMLink > 0) {
                holder.yushouLayout.setVisibility(View.VISIBLE);
                // The deposit plus hzQuanOver is truncated: quanMLink 20 and hzQuanOver 30.5 give
                // allLink 50, shown as "定金20抵50".
                int allLink = (int) (quanMLink+items.get(position).getHzQuanOver());
                String link1 = (int)items.get(position).getQuanMLink() +"";
                String link2 = allLink+"";
                String msg = "定金"+link1+"抵"+link2;
                holder.yushouText.setText(msg);

                quanTitle = "预售价￥";
                // In the presale branch the coupon label appears even when couponPrice is 0,
                // reading "0元券".
                coupon =  (couponPrice)+"元券";
                holder.couponPriceText.setText(coupon);
                holder.couponPriceText.setVisibility(View.VISIBLE);
                holder.couponLookText.setVisibility(View.GONE);
                holder.quanYPriceTitleText.setText("到手价");
                holder.nowPriceText.setVisibility(View.VISIBLE);
            }else{
                holder.yushouLayout.setVisibility(View.GONE);
                // Types "B" and "C" choose their own original-price labels; any other type,
                // including null, gets the generic one.
                if ("B".equals(stype)) {
                    quanTitle = "天猫价  ￥";
                } else if ("C".equals(stype)) {
                    quanTitle = "淘宝价  ￥";
                } else {
                    quanTitle = "原价  ￥";
                }


                // With no coupon, the coupon amount and the after-coupon price are hidden, and the
                // claim button and the "今日特价" title appear instead.
                if(couponPrice == 0){
                    holder.couponPriceText.setVisibility(View.GONE);
                    holder.couponLookText.setVisibility(View.VISIBLE);
                    holder.quanYPriceTitleText.setText("今日特价");
                    holder.nowPriceText.setVisibility(View.GONE);


                }else{
                    coupon =  (couponPrice)+"元券";
                    holder.couponPriceText.setText(coupon);
                    holder.couponPriceText.setVisibility(View.VISIBLE);
                    holder.couponLookText.setVisibility(View.GONE);
                    holder.quanYPriceTitleText.setText("券后价");
                    holder.nowPriceText.setVisibility(View.VISIBLE);
                }
            }


            String _volume = "";
            int num = items.get(position).getVolume();
            // Counts below 20, including zero or negative, read as a new arrival, and 20 to 9999
            // are shown raw. Larger counts use the one-decimal half-up format: 12345 becomes
            // 1.2345, shown as "1.2W人正在抢".
            if (num < 20) {
                _volume = "新品上架";
            } else if (num >= 10000) {
                double s = num / 10000.0;
                _volume = nf.format(s) + "W人正在抢";
            } else {

                _volume = num + "人正在抢";
            }

            if (items.get(position).getIsvideo() == 1) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }

            holder.titleText.setText(items.get(position).getTitle());


            holder.yPriceText.setText(quanTitle + _yprice);
            holder.nowPriceText.setText(_nowprice);
            holder.volumeText.setText(_volume);



            // After fixUrl, "_300x300.jpg" is appended unless the URL contains either listed
            // fragment or already ends in 300x300.jpg, so "…/a.jpg" becomes "…/a.jpg_300x300.jpg".
            String itemWebUrl = CommonUtils.fixUrl(items.get(position).getImg_url());

            // 判断是否已经压缩过 ，压缩过了就不再 压缩
            if (!itemWebUrl.contains("qingtaoke") && !itemWebUrl.contains("haodanku") && !itemWebUrl.endsWith("300x300.jpg")) {
                itemWebUrl += "_" + 300 + "x" + 300 + ".jpg";
            }

            if (!lazyLoad) {
                Glide.with(context)
                        .load(itemWebUrl)
                        .placeholder(R.mipmap.ic_loading_large_2)
                        .error(R.mipmap.ic_loading_large_2)
                        .into(holder.proImage);
            } else {
                // A rebound view drops its earlier queued pair. The image of a deferred row is left
                // unloaded here; a recycled view may still show its previous image until the
                // caller loads the queued URL.
                int oldIndex = lazyImages.indexOf(holder.proImage);
                if (oldIndex >= 0) {
                    lazyImages.remove(oldIndex);
                    lazyUrls.remove(oldIndex);
                }
                // Views at or past the threshold are queued; earlier ones load now. Since the
                // view's old queue entry was removed just above, a view rebound to an early row is
                // not also loaded later.
                if (position >= lazyThreshold) {
                    lazyUrls.add(itemWebUrl);
                    lazyImages.add(holder.proImage);
                } else {
                    Glide.with(context)
                            .load(itemWebUrl)
                            .placeholder(R.mipmap.ic_loading_large_2)
                            .error(R.mipmap.ic_loading_large_2)
                            .into(holder.proImage);
                }
            }

            // Fetched once and reused on later binds; a caller may also assign the public field
            // beforehand.
            if (prefs == null) {
                prefs = PrefsHelper.getInstance("share", context);
            }
            // When isCutFanLi is true the rebate marker is hidden, otherwise it is shown; checking
            // first skips setVisibility calls that would change nothing.
            if (prefs.getBoolean("isCutFanLi", false)) {

                if (holder.fanliLayout.getVisibility() != View.GONE) {
                    holder.fanliLayout.setVisibility(View.GONE);
                }

            } else {

                if (holder.fanliLayout.getVisibility() != View.VISIBLE) {
                    holder.fanliLayout.setVisibility(View.VISIBLE);
                }

            }

        }

        return convertView;
    }

}
