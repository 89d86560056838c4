/*
 * Groups eight optional header sections, each a CommonObjBean that stays null until set, plus an
 * Item holding item bodies; a null section means none was supplied.
 */
package com.drasato.sq.bean;

public class CateBean {
    public CommonObjBean cate_header_banner = null;
    public CommonObjBean cate_header_circle = null;
    public CommonObjBean cate_header_unrule = null;
    public CommonObjBean cate_header_hengfu = null;
    public CommonObjBean cate_header_list = null;
    public CommonObjBean cate_header_sort = null;
    public CommonObjBean cate_header_active= null;
    public CommonObjBean cate_header_horizaltalList= null;
    public  Item items;
}
