/*
 * Plain holder for a response with a code, message and string payload.
 */
package com.drasato.sq.bean;

public class MeituanBean {
    public int code;
    public String msg;
    public String data;

}
