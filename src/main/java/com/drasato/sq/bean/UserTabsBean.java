/*
 * Holds a response with code, channel, alipayno, mycode and rank, plus a result that holds an
 * explain text and a list of tabs, each with a name, tips and data.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class UserTabsBean {


    public int code;
    public String channel;
    public String alipayno;
    public String mycode;
    public int rank;

    public UserTabs result;

    public class UserTabs {
        public String explain;

        public ArrayList<tabs> tabs;

        public class tabs {

            public String name;
            public String tips;
            public String data;
        }


    }

}
