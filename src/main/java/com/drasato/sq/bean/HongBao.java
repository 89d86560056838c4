/*
 * Describes one entry: title and description, share link and media, two extra pictures, start and
 * end times as strings, an optype integer, hbtext, and a target url with its picture.
 */
package com.drasato.sq.bean;

public class HongBao {
    public String title;
    public String desc;
    public String shareUrl;
    public String shareMedia;
    public String firPicurl;
    public String secPicurl;
    public String starttime;
    public String endtime;
    public int optype;
    public String hbtext;
    public String url;
    public String picurl;

    /**
     * Leaves every string null and optype 0, for code that fills the public fields directly.
     */
    public HongBao() {

    }

    /**
     * Takes its arguments in a different order from the field declarations, with the pictures and
     * share data last. Eleven of the twelve parameters are Strings, so swapping two of them still
     * compiles; callers must follow this exact order.
     */
    public HongBao(String title, String desc, String starttime, String endtime, int optype, String hbtext, String url, String picurl, String firPicurl, String secPicurl, String shareMedia, String shareUrl) {
        this.title = title;
        this.desc = desc;
        this.starttime = starttime;
        this.endtime = endtime;
        this.optype = optype;
        this.hbtext = hbtext;
        this.url = url;
        this.picurl = picurl;
        this.firPicurl = firPicurl;
        this.secPicurl = secPicurl;
        this.shareMedia = shareMedia;
        this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getFirPicurl() {
        return firPicurl;
    }

    public String getShareMedia() {
        return shareMedia;
    }

    public String getSecPicurl() {
        return secPicurl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getHbtext() {
        return hbtext;
    }

    public String getPicurl() {
        return picurl;
    }

    public int getOptype() {
        return optype;
    }

    public String getDesc() {
        return desc;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }
}
