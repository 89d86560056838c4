/*
 * Binds a list of string-keyed product maps to rows inflated from one shared item layout, showing
 * title, prices, sales volume, coupon amount, a video marker and a product image. getView caches
 * each row's views in a holder stored as the view tag, so reused rows skip the lookups. It pads
 * rows on alternating sides by position and turns the raw sales count and price type into display
 * labels before Glide loads a resized image URL.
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

public class CateAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each map is read by the keys type, yprice, nowprice, volume, coupon_price, isvideo, title
     * and img_url. The volume, coupon_price and isvideo values are unboxed through int casts, so
     * they must be non-null Integers or getView throws.
     */
    private ArrayList<Map<String, Object>> mapArrayList;

    private class ViewHoder {
        TextView title;
        TextView yprice;
        ImageView sppic;
        TextView nowprice;
        TextView volume;
        TextView coupon_price;
        ImageView vedioPic;
    }

    public CateAdapter(ArrayList<Map<String, Object>> mapArrayList, Context context) {
        this.mapArrayList = mapArrayList;
        this.context = context;
    }

    /**
     * Only swaps the reference; rows change on screen once notifyDataSetChanged is called on this
     * adapter.
     */
    public void setMapArrayList(ArrayList<Map<String, Object>> mapArrayList) {
        this.mapArrayList = mapArrayList;
    }

    public int getCount() {
        return mapArrayList.size();
    }

    public Object getItem(int position) {
        return mapArrayList.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        // A new row is inflated and its views looked up only when no recycled view is offered;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common, parent, false);
            // The pro_img view must be a SquareFilletEdge in the layout, or this cast throws.
            viewHoder.sppic = ((SquareFilletEdge) convertView.findViewById(R.id.pro_img));
            viewHoder.title = ((TextView) convertView.findViewById(R.id.title));
            viewHoder.yprice = ((TextView) convertView.findViewById(R.id.yprice));
            viewHoder.nowprice = ((TextView) convertView.findViewById(R.id.nowprice));
            viewHoder.volume = ((TextView) convertView.findViewById(R.id.volume));
            viewHoder.coupon_price = ((TextView) convertView.findViewById(R.id.coupon_price));
            viewHoder.vedioPic = ((ImageView) convertView.findViewById(R.id.isvedio));
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }

        // Odd positions get 12 px on the right and even positions 12 px on the left, so
        // neighbouring rows are padded on opposite sides.
        if (position % 2 == 1) {
            convertView.setPadding(0, 0, 12, 0);
        } else {
            convertView.setPadding(12, 0, 0, 0);
        }

        DecimalFormat df = new DecimalFormat("#.0");
        df.setRoundingMode(RoundingMode.HALF_UP);

        // If the list has shrunk without a refresh, the row is returned with whatever content it
        // last showed.
        if (mapArrayList.size() > position) {
            String type = (String) mapArrayList.get(position).get("type");

            // String concatenation turns a missing value into the text "null" rather than
            // throwing.
            String yprice = "" + mapArrayList.get(position).get("yprice");

            // Type B and C each get their own price label; any other value, including null, gets
            // the generic original-price label.
            if ("B".equals(type)) {
                yprice = "天猫价  ￥" + yprice;
            } else if ("C".equals(type)) {
                yprice = "淘宝价  ￥" + yprice;
            } else {
                yprice = "原价  ￥" + yprice;
            }

            String nowprice = "" + mapArrayList.get(position).get("nowprice");
            int volume = (int) mapArrayList.get(position).get("volume");
            String volumeStr;
            // For example 15 shows the new-arrival label, 5000 shows "5000人正在抢", and 12345 becomes
            // 1.2345, which "#.0" with HALF_UP formats as "1.2", giving "1.2W人正在抢".
            if (volume < 20) {
                volumeStr = "新品上架";
            } else if (volume >= 10000) {
                volumeStr = df.format(volume / 10000.0) + "W人正在抢";
            } else {
                volumeStr = volume + "人正在抢";
            }

            int coupon_price = (int) mapArrayList.get(position).get("coupon_price");

            String coupon_price_str = coupon_price + "元券";

            int isvideo = (int) mapArrayList.get(position).get("isvideo");
            if (isvideo == 1) {
                viewHoder.vedioPic.setVisibility(View.VISIBLE);
            } else {
                viewHoder.vedioPic.setVisibility(View.GONE);
            }

            viewHoder.title.setText("" + mapArrayList.get(position).get("title"));
            viewHoder.coupon_price.setText(coupon_price_str);
            viewHoder.nowprice.setText(nowprice);
            viewHoder.volume.setText(volumeStr);
            viewHoder.yprice.setText(yprice);
            String PicUrl = (String) mapArrayList.get(position).get("img_url");
            PicUrl = CommonUtils.fixUrl(PicUrl);
            if(!PicUrl.contains("qingtaoke")&&
                    !PicUrl.contains("haodanku")
                    &&!PicUrl.endsWith("300x300.jpg")){
                PicUrl = PicUrl + "_300x300.jpg";
            }
            Glide.with(context)
                    .load(PicUrl)
                    .placeholder(R.mipmap.ic_loading_large_2)
                    .error(R.mipmap.ic_loading_large_2)
                    .into(viewHoder.sppic);
        }
        return convertView;
    }
}
