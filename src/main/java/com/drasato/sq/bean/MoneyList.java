/*
 * Holds a code, a message and apply records, each with ids, a float amount, a status, pay and add
 * times, and a refuse string.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class MoneyList {
    public int code;
    public String msg;
    public ArrayList<ApplyInfo> result;

    public class ApplyInfo {
        public int id;
        public int uid;
        public float money;
        public int status;
        public String pay_time;
        public String add_time;
        public String refuse;
    }
}
