/*
 * Holds the collect table name and its column names, which CollectDao uses as ContentValues keys
 * and in where clauses.
 */
package com.drasato.sq.db;

public class DbConstants {
    public static final String TABLE_NAME = "collect";

    /**
     * These strings must match the literal column names in CollectDbHelper's create statement,
     * because the helper does not build its SQL from them.
     */
    public static final class CollectColumns {
        public static final String ID = "_id";
        public static final String COUPON_PRICE = "coupon_price";
        public static final String IMG_URL = "img_url";
        public static final String NOWPRICE = "nowprice";
        public static final String PC_CLICK_URL = "pc_click_url";
        public static final String PRICE = "price";
        public static final String RATE = "rate";
        /**
         * The table declares tid UNIQUE, and CollectDao matches rows by it for update, lookup and
         * delete.
         */
        public static final String TID = "tid";
        public static final String TITLE = "title";
        public static final String TYPE = "type";
        public static final String VOLUME = "volume";
        public static final String YPRICE = "yprice";
        public static final String IS_VIDEO = "isvideo";
        public static final String VIDEO_M4V = "videom4v";
        public static final String VIDEO_OGV = "videoogv";
        public static final String VIDEO_WEBM_V = "videowebmv";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String CID = "cid";
        public static final String SEO_KEYS = "seo_keys";
        public static final String ITEM_URL = "item_url";
    }
}
