/*
 * Holds description data: a pcDescContent string and a wdescContent whose pages list holds
 * strings.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class descBody {


    public Data data;

    public class Data {
        public String pcDescContent;
        public WdescContent wdescContent;
    }

    public class WdescContent {
        public ArrayList<String> pages;

    }
}
