/*
 * Nests rate data: rate entries with content, head picture and display nick; tag and count pairs,
 * both kept as strings; and a lastPage string.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class Detailrates {
    public rateList data;
    public class rateList {
        public ArrayList<rate> rateList;
        public ArrayList<tagMsg> tags;
        public String lastPage;
    }
    public class tagMsg {
        public String tag;
        public String count;
    }
    public class rate {
        public String rateContent;
        public String headPic;
        public String displayUserNick;
    }
}
