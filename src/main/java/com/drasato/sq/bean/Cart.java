/*
 * Models a nested response: a ret string list, plus a map of Item entries keyed by string, each
 * with a tag and Fields holding id, picture, exclude and title.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Cart {
    public ArrayList<String> ret;
    public Data data;

    public class Data {
        public HashMap<String, Item> data;
    }

    public class Item {
        public String tag;
        public Fields fields;
    }

    public class Fields {
        public String itemId;
        public String pic;
        public String exclude;
        public String title;
    }
}
