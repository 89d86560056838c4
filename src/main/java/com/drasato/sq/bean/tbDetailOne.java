/*
 * Holds an item detail response at the top level, with the same item, seller and rate structure as
 * tbDetail. It adds detailDesc, whose modules list image entries with width and height stored as
 * strings. Evaluate here works from a numeric level string and fills in levelText itself.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class tbDetailOne {

    public Item item;
    public Seller seller;
    public Rate rate;
    public DetailDesc detailDesc;

    public class DetailDesc {
        public ArrayList<NewWapDescJsonItem> newWapDescJson;
    }

    public class NewWapDescJsonItem {
        public ArrayList<Descdata> data;
        public String moduleKey;
        public String moduleName;
    }

    public class Descdata {

        public String height;
        public String img;
        public String width;
    }

    public class Rate {
        public int totalCount;
        public ArrayList<keyItem> keywords;
        public ArrayList<rateContent> rateList;
    }

    public class rateContent {

        public String userName;
        public String headPic;
        public String content;
        public ArrayList<String> images;

    }

    public class Item {
        public ArrayList<String> images;

    }

    public class Seller {

        public String userId;
        public String shopId;
        public String tagIcon;
        public String shopIcon;
        public String shopName;
        public String creditLevelIcon;
        public ArrayList<Evaluate> evaluates;


    }

    public class Evaluate {

        public String level;
        public String title;
        public String score;
        public String levelText;

        public String getTextCLR() {
            return "#ffffff";
        }

        /**
         * Sets levelText as a side effect, so read levelText only after this call. For example,
         * level " -1 " trims to "-1" and gives levelText "低" with #3d9219; "1" gives "高" with
         * #ff0000, and "0" gives "中" with #f1c232. Any other level leaves levelText as it was and
         * returns #ff0000. A null level throws on trim.
         */
        public String getBgCLR() {
            String result = "#ff0000";
            if ("1".equals(level.trim())) {
                levelText="高";
                result = "#ff0000";
            } else if ("0".equals(level.trim())) {
                levelText="中";
                result = "#f1c232";
            } else if ("-1".equals(level.trim())) {
                levelText="低";
                result = "#3d9219";
            }

            return result;
        }
    }

    public class keyItem {

        public String word;
        public int count;
    }

}
