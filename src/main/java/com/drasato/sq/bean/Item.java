/*
 * Keeps a code, a page id and an item body list. getResult replaces a null list with an empty one
 * and stores it, so later calls return that same list.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class Item {
    private int code;
    private ArrayList<itemBody> datas;
    private String pageid;

    public ArrayList<itemBody> getResult() {
        datas = datas == null ? new ArrayList<itemBody>() : datas;
        return datas;
    }
}
