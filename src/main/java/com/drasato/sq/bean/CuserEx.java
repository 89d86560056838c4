/*
 * Holds a code and a list of sections, each with type, title, column count, open flag and
 * CommonBean entries.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class CuserEx {
    public ArrayList<ItemBody> result;
    public int code;

    public class ItemBody {
        public boolean isopen;
        public String type;
        public String title;
        public int column;
        public ArrayList<CommonBean> datas;
    }
}
