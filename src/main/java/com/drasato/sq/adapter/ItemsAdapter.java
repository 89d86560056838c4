/*
 * Binds itemBody products to rows of the shared item layout and picks between a presale display, a
 * coupon display and a no-coupon display from each item's deposit and coupon values. The price
 * after the deduction is worked out with BigDecimal so that float rounding noise does not reach
 * the screen. In lazy mode only the first loadingCout positions load their image at once. Later
 * rows get a placeholder and are queued in the paired URL and view lists for the caller to load. A
 * shared preference flag decides whether each row's rebate marker is shown.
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

public class ItemsAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<itemBody> itemList;
    /**
     * Set only through the three-argument constructor. When false, every image loads at once and
     * the queue lists stay empty.
     */
    private boolean isLazyload = false;
    /**
     * Positions below this count load their image at once in lazy mode. Defaults to 4.
     */
    private int loadingCout = 4;
    private ArrayList<ImageView> imagViews = new ArrayList<>();

    /**
     * Both lists are filled and pruned in parallel, so index i of the URL list belongs to index
     * i of the image view list.
     */
    public ArrayList<String> getUrlList() {
        return urlList;
    }public ArrayList<ImageView> getImagViews(){
        return imagViews;
    }
    private ArrayList<String> urlList = new ArrayList<>();

    private class ViewHoder
    {
        TextView title;
        TextView yprice;
        TextView isYushou_text;
        FrameLayout isYushou;
        TextView quan_yprice_title;
        TextView coupon_look;
        ImageView sppic;
        TextView nowprice;
        TextView volume;
        TextView coupon_price;
        ImageView vedioPic;
        LinearLayout item_fanli_flg;
    }

    public ItemsAdapter(ArrayList<itemBody> itemList, Context context)
    {
        this.itemList = itemList;
        this.context = context;
    }
    public ItemsAdapter(ArrayList<itemBody> itemList, Context context,boolean isLazyload)
    {
        this.itemList = itemList;
        this.context = context;
        this.isLazyload = isLazyload;
    }

    public void setArrayList(ArrayList<itemBody> itemList)
    {
        this.itemList = itemList;
    }

    public int getCount()
    {
        return itemList.size();
    }

    public Object getItem(int position)
    {
        return itemList.get(position);
    }

    public long getItemId(int position)
    {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHoder viewHoder;
        // The holder is built once per inflated view and kept in its tag, so recycled rows reuse
        // the looked-up views.
        if (convertView == null)
        {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common, parent, false);
            viewHoder.sppic = (SquareFilletEdge) convertView.findViewById(R.id.pro_img);
            viewHoder.title = (TextView) convertView.findViewById(R.id.title);
            viewHoder.yprice = (TextView) convertView.findViewById(R.id.yprice);
            viewHoder.nowprice = (TextView) convertView.findViewById(R.id.nowprice);
            viewHoder.volume = (TextView) convertView.findViewById(R.id.volume);
            viewHoder.coupon_price = (TextView) convertView.findViewById(R.id.coupon_price);
            viewHoder.vedioPic = (ImageView) convertView.findViewById(R.id.isvedio);
            viewHoder.quan_yprice_title = (TextView) convertView.findViewById(R.id.quan_yprice_title);
            viewHoder.coupon_look = (TextView) convertView.findViewById(R.id.coupon_look);
            viewHoder.isYushou = (FrameLayout) convertView.findViewById(R.id.isYushou);
            viewHoder.isYushou_text = (TextView) convertView.findViewById(R.id.isYushou_text);
            viewHoder.item_fanli_flg = (LinearLayout) convertView.findViewById(R.id.item_fanli_flg);
            convertView.setTag(viewHoder);
        } else
        {
            viewHoder = (ViewHoder) convertView.getTag();
        }

        // Odd positions get 12 px on the right and even positions 12 px on the left.
        if (position % 2 == 1)
        {
            convertView.setPadding(0, 0, 12, 0);
        } else
        {
            convertView.setPadding(12, 0, 0, 0);
        }

        DecimalFormat df = new DecimalFormat("#.0");
        df.setRoundingMode(RoundingMode.HALF_UP);

        if (itemList.size() > position)
        {
            String type = itemList.get(position).getType();
            // The cast drops any fraction, so a coupon of 5.8 is shown as 5.
            int coupon_price = (int) itemList.get(position).getCoupon_price();
            float quanMLink = itemList.get(position).getQuanMLink();
            String yprice = Float.toString(itemList.get(position).getYprice());
            // 优惠券后价格
            String nowprice;
            float nowpriceStr ;
            // Going through Float.toString gives the decimal as printed rather than the float's
            // binary expansion. For example 99.9 minus 20.0 gives exactly 79.9.
            BigDecimal totalFeeDecimal = new BigDecimal(Float.toString(itemList.get(position).getNowprice()));
            BigDecimal totalFeeAfterDecimal = new BigDecimal(Float.toString(itemList.get(position).getHzQuanOver()));

            nowpriceStr = totalFeeDecimal.subtract(totalFeeAfterDecimal).floatValue();

            // Only presale items, with a deposit above zero, show the deducted price. Other items
            // show the plain current price.
            if(quanMLink>0){
                nowprice = Float.toString(nowpriceStr);
            }else{
                nowprice = Float.toString(itemList.get(position).getNowprice());
            }

            if (quanMLink > 0)
            {
                float quanMLink1 = itemList.get(position).getQuanMLink();
                float quanHouLink = itemList.get(position).getHzQuanOver();
                // Both floats are summed and then truncated. For example a deposit of 10 with 30
                // deducted shows "定金10抵40".
                int amount = (int) (quanHouLink + quanMLink1);
                viewHoder.isYushou_text.setText("定金" + (int) (itemList.get(position).getQuanMLink()) + "抵" + amount);
                viewHoder.isYushou.setVisibility(View.VISIBLE);
                yprice = "预售价￥" + yprice;
                String coupon_price_str = coupon_price + "元券";
                viewHoder.coupon_price.setText(coupon_price_str);
                viewHoder.coupon_price.setVisibility(View.VISIBLE);
                viewHoder.coupon_look.setVisibility(View.GONE);
                viewHoder.quan_yprice_title.setText("到手价");
                viewHoder.nowprice.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHoder.isYushou.setVisibility(View.GONE);
                if ("B".equals(type))
                {
                    yprice = "天猫价  ￥" + yprice;
                } else if ("C".equals(type))
                {
                    yprice = "淘宝价  ￥" + yprice;
                } else
                {
                    yprice = "原价  ￥" + yprice;

                }
                // With no coupon, the coupon badge and the price-after figure are hidden and a
                // look-for-coupon label takes their place. Each branch sets all four views,
                // because a recycled row may still hold the other state.
                if (coupon_price == 0)
                {
                    viewHoder.coupon_price.setVisibility(View.GONE);
                    viewHoder.coupon_look.setVisibility(View.VISIBLE);
                    viewHoder.quan_yprice_title.setText("今日特价");
                    viewHoder.nowprice.setVisibility(View.GONE);

                } else
                {
                    String coupon_price_str = coupon_price + "元券";
                    viewHoder.coupon_price.setText(coupon_price_str);
                    viewHoder.coupon_price.setVisibility(View.VISIBLE);
                    viewHoder.coupon_look.setVisibility(View.GONE);
                    viewHoder.quan_yprice_title.setText("券后价");
                    viewHoder.nowprice.setVisibility(View.VISIBLE);
                }

            }

                // For example 15 shows the new-arrival label, 5000 shows "5000人正在抢", and 12345 is
                // rounded half-up by "#.0" to "1.2W人正在抢".
                int volume = itemList.get(position).getVolume();
                String volumeStr;
                if (volume < 20)
                {
                    volumeStr = "新品上架";
                } else if (volume >= 10000)
                {
                    volumeStr = df.format(volume / 10000.0) + "W人正在抢";
                } else
                {
                    volumeStr = volume + "人正在抢";
                }

                int isvideo = itemList.get(position).getIsvideo();
                if (isvideo == 1)
                {
                    viewHoder.vedioPic.setVisibility(View.VISIBLE);
                } else
                {
                    viewHoder.vedioPic.setVisibility(View.GONE);
                }

                viewHoder.title.setText(itemList.get(position).getTitle());
                viewHoder.yprice.setText(yprice);
                viewHoder.nowprice.setText(nowprice);
                viewHoder.volume.setText(volumeStr);
                String PicUrl = CommonUtils.fixUrl(itemList.get(position).getImg_url());
                // URLs containing either listed substring, or already ending in 300x300.jpg, are
                // left as they are. Others gain the _300x300.jpg suffix.
                if(!PicUrl.contains("qingtaoke")&&
                        !PicUrl.contains("haodanku")
                        &&!PicUrl.endsWith("300x300.jpg")){
                    PicUrl = PicUrl + "_300x300.jpg";
                }
                if(isLazyload == false)
                {
                    Glide.with(context)
                            .load(PicUrl)
                            .placeholder(R.mipmap.ic_loading_large_2)
                            .error(R.mipmap.ic_loading_large_2)
                            .into(viewHoder.sppic);
                }else
                {
                    // A recycled view may already be queued for an earlier position. Its old entry
                    // and URL are removed together, so the two lists stay index-aligned and the
                    // view is never queued twice.
                    int oldIndex = imagViews.indexOf(viewHoder.sppic);
                    if (oldIndex >= 0)
                    {
                        imagViews.remove(oldIndex);
                        urlList.remove(oldIndex);
                    }
                    // Images past the first loadingCout items are queued for deferred loading
                    if (position>=loadingCout)
                    {
                        // Cancelling any pending Glide request stops an earlier load from
                        // replacing the placeholder after this row has been rebound.
                        Glide.clear(viewHoder.sppic);
                        viewHoder.sppic.setImageResource(R.mipmap.ic_loading_large_2);
                        urlList.add(PicUrl);
                        imagViews.add(viewHoder.sppic);
                    }else
                    {
                        // Positions below loadingCout load straight away, since they are the first
                        // rows shown.
                        Glide.with(context)
                                .load(PicUrl)
                                .placeholder(R.mipmap.ic_loading_large_2)
                                .error(R.mipmap.ic_loading_large_2)
                                .into(viewHoder.sppic);
                    }
                }
                 // PrefsHelper is looked up once and cached in the public field sp.
                 if(sp == null)
                 sp = PrefsHelper.getInstance("share",context);
                  // When isCutFanLi is true in the "share" preferences, the rebate marker is
                  // hidden on every row. Otherwise it is shown.
                  if(sp.getBoolean("isCutFanLi",false) == true){
                      // Visibility is only written when it differs from the current state.
                      if(viewHoder.item_fanli_flg.getVisibility()!=View.GONE)
                      viewHoder.item_fanli_flg.setVisibility(View.GONE);
                  }else{
                      if(viewHoder.item_fanli_flg.getVisibility()!=View.VISIBLE)
                          viewHoder.item_fanli_flg.setVisibility(View.VISIBLE);
                  }

            }

        return convertView;
    }
    /**
     * Affects only later getView calls. Rows already queued or already loaded are not re-sorted.
     */
    public void setLoadingCout(int coutTop)
    {
        loadingCout = coutTop;
    }

/**
 * Filled on the first getView that reaches it, then reused for every later row.
 */
public PrefsHelper sp;

}
