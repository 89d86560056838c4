/*
 * Shows goods from a list of maps, each map keyed by type, yprice, nowprice, volume, coupon_price,
 * isvideo, title and img_url. getView inflates item_common only when no recycled row is passed in.
 * It caches that row's child views in a GoodsHolder stored as the view's tag, then fills them from
 * the map at the given position. Prices get a label chosen by type, sales volume becomes a short
 * label, and the picture is loaded with Glide at a 300x300 size.
 */
package com.drasato.sq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasato.sq.R;
import com.drasato.sq.sys.SquareFilletEdge;
import com.drasato.sq.utils.CommonUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class GoodsAdapter extends BaseAdapter {
    private ArrayList<Map<String, Object>> data;
    private Context context;

    public GoodsAdapter(ArrayList<Map<String, Object>> data, Context context) {
        this.data = data;
        this.context = context;
    }

    /**
     * Replaces the list that getCount and getView read; nothing here asks the list view to redraw.
     */
    public void setData(ArrayList<Map<String, Object>> data){
        this.data = data;
    }

    private class GoodsHolder {
        TextView volumeView;
        ImageView imageView;
        TextView titleView;
        TextView yPriceView;
        TextView nowPriceView;
        TextView couponPriceView;
        ImageView videoBadge;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsHolder holder;
        if(convertView == null){
            holder = new GoodsHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common,parent,false);

            // The view at pro_img is cast to SquareFilletEdge, so the layout must use that view
            // there; it is kept in a plain ImageView field.
            holder.imageView = (SquareFilletEdge) convertView.findViewById(R.id.pro_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.yPriceView = (TextView) convertView.findViewById(R.id.yprice);
            holder.nowPriceView = (TextView) convertView.findViewById(R.id.nowprice);
            holder.volumeView = (TextView) convertView.findViewById(R.id.volume);
            holder.couponPriceView = (TextView) convertView.findViewById(R.id.coupon_price);
            holder.videoBadge = (ImageView) convertView.findViewById(R.id.isvedio);
            convertView.setTag(holder);
        }else{
            holder = (GoodsHolder) convertView.getTag();
        }
        // Alternate positions get the 12 px inset on opposite sides: position 3 gets right
        // padding, position 4 left padding.
        if(position % 2 == 1){
            convertView.setPadding(0,0,12,0);
        }else{
            convertView.setPadding(12,0,0,0);
        }

        // Used only for counts of 10000 or more, with one decimal and half-up rounding: 12345
        // gives 1.2345, printed as 1.2.
        DecimalFormat df = new DecimalFormat("#.0");
        df.setRoundingMode(RoundingMode.HALF_UP);

        // A position past the end of the list returns the row unchanged.
        if (data.size() > position) {
            // The equals calls below are made on the constants, so a null or unknown type keeps
            // the default price label.
            String type = (String) data.get(position).get("type");
            String yprice = data.get(position).get("yprice") + "";
            String yTag = "原价  ￥";
            //判断类型
            if("B".equals(type)){
                yTag = "天猫价  ￥";
            }else if("C".equals(type)){
                yTag = "淘宝价  ￥";
            }
            yprice = yTag + yprice;
            String nowprice = data.get(position).get("nowprice") + "";
            // volume, coupon_price and isvideo must be stored as Integer, since these casts unbox
            // them.
            int volume = (int)data.get(position).get("volume");
            String volumeTag = "";
            // Under 20 shows the new-arrival label, 10000 or more the count in ten-thousands, and
            // anything between the raw count, so 150 gives 150 followed by the label text.
            if (volume < 20) {
                volumeTag = "新品上架";
            } else if(volume >= 10000){
                volumeTag = df.format(volume / 10000d) + "W人正在抢";
            }else {
                volumeTag = volume + "人正在抢";
            }
            String couPrice = ((int)data.get(position).get("coupon_price")) + "元券";
            if (1 == (int)data.get(position).get("isvideo")) {
                holder.videoBadge.setVisibility(View.VISIBLE);
            } else {
                holder.videoBadge.setVisibility(View.GONE);
            }
            holder.titleView.setText(data.get(position).get("title") + "");
            holder.couponPriceView.setText(couPrice);
            holder.nowPriceView.setText(nowprice);
            holder.volumeView.setText(volumeTag);
            holder.yPriceView.setText(yprice);

            // 优化图片的加载
            String url = CommonUtils.fixUrl((String) data.get(position).get("img_url"));
            // Adds the 300x300 suffix unless the URL holds either of two host markers or already
            // ends in that size; a.jpg becomes a.jpg_300x300.jpg.
            if (!url.contains("qingtaoke") && !url.contains("haodanku") && !url.endsWith("300x300.jpg")) {
                url = url + "_300x300.jpg";
            }
            Glide.with(context).load(url)
                    .placeholder(R.mipmap.ic_loading_large_2).error(R.mipmap.ic_loading_large_2).into(holder.imageView);
        }
        return convertView;
    }
}
