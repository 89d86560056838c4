/*
 * Carries the same eight header sections as CateBean, but each as a bare list of CommonBean with
 * no open flag or exparam. The getters and setters read and write the public fields directly, so
 * both paths touch the same storage. Every list starts null, so callers must treat null as a
 * missing section, not as an empty one.
 */
package com.drasato.sq.bean;

import java.util.List;

public class CateHeaderBean {
    public List<CommonBean> cate_header_banner = null;
    public List<CommonBean> cate_header_circle = null;
    public List<CommonBean> cate_header_unrule = null;
    public List<CommonBean> cate_header_hengfu = null;
    public List<CommonBean> cate_header_list = null;
    public List<CommonBean> cate_header_sort = null;
    public  List<CommonBean> cate_header_active= null;
    public List<CommonBean> cate_header_horizaltalList= null;

    /**
     * Setters store the caller's list by reference, so later changes to that list show through the
     * matching getter.
     */
    public void setCate_header_horizaltalList(List<CommonBean> cate_header_horizaltalList) {
        this.cate_header_horizaltalList = cate_header_horizaltalList;
    }

    public List<CommonBean> getCate_header_horizaltalList() {
        return cate_header_horizaltalList;
    }

    public List<CommonBean> getCate_header_active() {
        return cate_header_active;
    }

    public void setCate_header_active(List<CommonBean> cate_header_active) {
        this.cate_header_active = cate_header_active;
    }

    public List<CommonBean> getCate_header_banner() {
        return cate_header_banner;
    }

    public void setCate_header_banner(List<CommonBean> cate_header_banner) {
        this.cate_header_banner = cate_header_banner;
    }

    public List<CommonBean> getCate_header_circle() {
        return cate_header_circle;
    }

    public void setCate_header_circle(List<CommonBean> cate_header_circle) {
        this.cate_header_circle = cate_header_circle;
    }

    public List<CommonBean> getCate_header_unrule() {
        return cate_header_unrule;
    }

    public void setCate_header_unrule(List<CommonBean> cate_header_unrule) {
        this.cate_header_unrule = cate_header_unrule;
    }

    public List<CommonBean> getCate_header_hengfu() {
        return cate_header_hengfu;
    }

    public void setCate_header_hengfu(List<CommonBean> cate_header_hengfu) {
        this.cate_header_hengfu = cate_header_hengfu;
    }

    public List<CommonBean> getCate_header_list() {
        return cate_header_list;
    }

    public void setCate_header_list(List<CommonBean> cate_header_list) {
        this.cate_header_list = cate_header_list;
    }

    public List<CommonBean> getCate_header_sort() {
        return cate_header_sort;
    }

    public void setCate_header_sort(List<CommonBean> cate_header_sort) {
        this.cate_header_sort = cate_header_sort;
    }

    /**
     * Prints the banner, circle, unrule, hengfu, list and sort lists. A null list appears as null;
     * the others print through their elements' own toString.
     */
    @Override
    public String toString() {
        return "CateHeaderBean{" +
                "cate_header_banner=" + cate_header_banner +
                ", cate_header_circle=" + cate_header_circle +
                ", cate_header_unrule=" + cate_header_unrule +
                ", cate_header_hengfu=" + cate_header_hengfu +
                ", cate_header_list=" + cate_header_list +
                ", cate_header_sort=" + cate_header_sort +
                '}';
    }
}
