/*
 * Holds an item detail response under data: item images, seller info with evaluation entries, and
 * ratings with keyword counts and review lists. Evaluate maps its levelText to a background color
 * for display, with white text.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class tbDetail {

    public Data data;

    public class Data {
        public Item item;
        public Seller seller;
        public Rate rate;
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

        public String title;
        public String score;
        public String levelText;

        public String getTextCLR() {
            return "#ffffff";
        }

        /**
         * Compares levelText after trimming, so surrounding spaces still match. " 低 " gives
         * #3d9219 and "平" gives #f1c232; "高" or any other text gives #ff0000. levelText must be
         * non-null, since trim is called on it.
         */
        public String getBgCLR() {
            String result = "#ff0000";
            if ("高".equals(levelText.trim())) {
                result = "#ff0000";
            } else if ("平".equals(levelText.trim())) {
                result = "#f1c232";
            } else if ("低".equals(levelText.trim())) {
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
