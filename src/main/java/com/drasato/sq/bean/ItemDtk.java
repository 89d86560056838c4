/*
 * Wraps a code, a message, a time and a data tree holding one page of item bodies, their total
 * count and a page id. getResult returns a new empty list when no data tree is present. Otherwise
 * it returns the tree's own list, so changes made to the result also show up in the tree.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class ItemDtk {
    public int code;
    public String msg;
    public long time;
    public dataTree data;

    public ArrayList<ItemBodyDtk> getResult() {
        return data == null ? new ArrayList<>() : data.list;
    }

    public class dataTree {
        public ArrayList<ItemBodyDtk> list;
        public int totalNum;
        public String pageId;
    }

    public class ItemBodyDtk {
        public String mainPic;
        public int monthSales;
        public float actualPrice;
        public int shopType;
        public float commissionRate;
        public String couponStartTime;
        public String title;
        public int hzQuanOver;
        public int quanMLink;
        public int couponReceiveNum;
        public String shopName;
        public int couponPrice;
        public String goodsId;
        public String couponLink;
        public String couponEndTime;
        public float originalPrice;
        public int couponTotalNum;
        public String itemLink;
        public float estimateAmount;
    }
}
