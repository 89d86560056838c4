/*
 * Holds a code and a datas object carrying one model string.
 */
package com.drasato.sq.bean;

public class KouLing {
    public KL datas;
    public int code;

    public class KL {
        public String model;
    }
}
