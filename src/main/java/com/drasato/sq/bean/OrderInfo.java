/*
 * Holds one order row. The amounts money, pay_price and dlmoney are kept as strings, while uid and
 * status are integers.
 */
package com.drasato.sq.bean;

public class OrderInfo {
    public int uid;
    public String tb_or_id;
    public String trade_id;
    public String item_title;//商品标题
    public String item_pic;
    public String create_time;
    public String money;
    public String pay_price;
    public int status;
    public String relation_id;
    public String dlmoney;
    public String order_type;
    public String num_iid;

}
