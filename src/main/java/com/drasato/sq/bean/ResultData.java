/*
 * Holds a response with a code, a message, a token, a User record and a data string.
 */
package com.drasato.sq.bean;

public class ResultData {

    public int code;
    public String msg;
    public String token;
    public User result;
    public String data;
}
