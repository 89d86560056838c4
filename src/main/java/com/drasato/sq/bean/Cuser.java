/*
 * Wraps a code and a Header with two sections, hengfu and list, each an isopen flag plus a
 * CommonBean list.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class Cuser {
    public Header result;
    public int code;

    public class Header {
        public HeaderBody cate_header_hengfu;
        public HeaderBody cate_header_list;

        public class HeaderBody {
            public boolean isopen;
            public ArrayList<CommonBean> datas;
        }
    }
}
