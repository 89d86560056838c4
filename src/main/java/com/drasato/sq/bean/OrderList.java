/*
 * Holds a list response: code, message, the OrderInfo rows and two integer counts.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class OrderList {
    public int code;
    public String msg;
    public ArrayList<OrderInfo> result;
    public int t_count;
    public int all_count;


}
