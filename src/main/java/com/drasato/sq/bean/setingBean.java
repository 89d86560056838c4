/*
 * Holds five display values that the only constructor sets together: title, picurl, resourceId,
 * doFlg and sizeStr.
 */
package com.drasato.sq.bean;

public class setingBean {
    /**
     * The fields are public, so callers can still change them after construction even though only
     * getters are declared.
     */
    public String title;
    public String picurl;
    public int resourceId;
    public String doFlg;
    public String sizeStr;


    public setingBean(String title, String picurl, int resourceId, String doFlg, String sizeStr) {
        this.title = title;
        this.picurl = picurl;
        this.resourceId = resourceId;
        this.doFlg = doFlg;
        this.sizeStr = sizeStr;
    }

    public String getTitle() {
        return title;
    }

    public String getPicurl() {
        return picurl;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getDoFlg() {
        return doFlg;
    }

    public String getSizeStr() {
        return sizeStr;
    }
}
