/*
 * Holds a code, a message and log records, each with ids, a float amount, the add time and an
 * action string.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class MoneyLogs {
    public int code;
    public String msg;
    public ArrayList<MoneyLogInfo> result;

    public class MoneyLogInfo {
        public int id;
        public int uid;
        public float money;
        public String addtime;
        public String action;
    }
}
