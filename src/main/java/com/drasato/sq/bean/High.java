/*
 * Holds one response: a code and a HighInfo whose private fields cover coupon type, link, text,
 * start and end times, and total and remaining counts. They also cover commission rate bounds,
 * item id, item URL and category. The outer class has no code getter, and every HighInfo value
 * except isbijia is exposed only through a getter. Outside code can therefore change those values
 * only through reflection.
 */
package com.drasato.sq.bean;

public class High {
    private HighInfo datas;
    private int code;

    public HighInfo getDatas() {
        return datas;
    }

    public class HighInfo {
        private boolean isbijia;
        private int coupon_type;
        private String coupon_click_url;
        /**
         * Commission rates are held as text, so any numeric comparison needs them parsed first.
         */
        private String max_commission_rate;
        private String min_commission_rate;
        /**
         * Coupon start and end times are strings, kept exactly as they were supplied.
         */
        private String coupon_start_time;
        private String coupon_end_time;
        /**
         * Both coupon counts default to 0 when never set.
         */
        private int coupon_total_count;
        private int coupon_remain_count;
        private String coupon_info;
        private String item_id;
        private String item_url;
        private String category_id;

        public String getMin_commission_rate() {
            return min_commission_rate;
        }

        public String getCategory_id() {
            return category_id;
        }

        public String getCoupon_click_url() {
            return coupon_click_url;
        }

        public String getCoupon_end_time() {
            return coupon_end_time;
        }

        public String getCoupon_info() {
            return coupon_info;
        }

        public int getCoupon_remain_count() {
            return coupon_remain_count;
        }

        public String getCoupon_start_time() {
            return coupon_start_time;
        }

        public int getCoupon_total_count() {
            return coupon_total_count;
        }

        public int getCoupon_type() {
            return coupon_type;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getItem_url() {
            return item_url;
        }

        public String getMax_commission_rate() {
            return max_commission_rate;
        }

        public boolean getIsbijia() {
            return isbijia;
        }

        /**
         * The only setter, so isbijia is the one value code outside the class can change after the
         * object is built.
         */
        public void setIsbijia(boolean b) {
            isbijia = b;
        }
    }
}
