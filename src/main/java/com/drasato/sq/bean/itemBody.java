/*
 * Holds one product listing: ids, title, prices, coupon and rate values, sales volume, video
 * links, start and end times, a category and URLs. An item is either built empty and filled
 * through setters, or rebuilt from an Android Parcel by CREATOR, which calls the Parcel
 * constructor. writeToParcel and that constructor must keep the same field order, because a Parcel
 * stores values without names. getImg_url is the one getter that changes state: it rewrites the
 * stored image URL the first time it sees a leading double slash.
 */
package com.drasato.sq.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.drasato.sq.utils.CommonUtils;

/**
 * Implements Parcelable so an item can travel in an Intent or Bundle between Android components.
 */
public class itemBody implements Parcelable {

    /**
     * _id is the only field that neither writeToParcel nor the Parcel constructor touches, so an
     * instance rebuilt from a Parcel has a null _id.
     */
    private String _id;
    private String id;
    private float coupon_price;
    private String img_url;
    private float nowprice;
    private float price;
    private float rate;
    private String tid;
    private String title;
    private String type;
    private int volume;
    private float yprice;
    private String intro;
    private int isvideo;
    private String videom4v;
    private String videoogv;
    private String videowebmv;
    private long start_time;
    private long end_time;
    private int cid;
    private String seo_keys;
    private String item_url;
    private float quanMLink;
    private String pc_click_url;

    /**
     * hzQuanOver and estimateAmount are floats and are the last two values carried in the parcel.
     */
    private float hzQuanOver;
    private float estimateAmount;


    public String get_id() {
        return _id;
    }

    public int getCid() {
        return cid;
    }

    public String getSeo_keys() {
        return seo_keys;
    }

    public String getId() {
        return id;
    }

    public float getCoupon_price() {
        return coupon_price;
    }

    /**
     * Rewrites the field itself, not just the returned value. A stored value of two slashes
     * followed by a path becomes "https:" plus that value on the first call; later calls see the
     * https form and leave it unchanged. A value that does not start with two slashes is returned
     * as stored.
     */
    public String getImg_url() {
        // protocol-relative URLs get an https scheme
        if (CommonUtils.isNotEmpty(img_url) && img_url.startsWith("//")) {
            img_url = "https:" + img_url;
        }
        return img_url;
    }

    public float getNowprice() {
        return nowprice;
    }

    public String getPc_click_url() {
        return pc_click_url;
    }

    public float getPrice() {
        return price;
    }

    public float getRate() {
        return rate;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getVolume() {
        return volume;
    }

    public float getYprice() {
        return yprice;
    }

    public String getIntro() {
        return intro;
    }

    public int getIsvideo() {
        return isvideo;
    }

    public String getVideom4v() {
        return videom4v;
    }

    public String getVideoogv() {
        return videoogv;
    }

    public String getVideowebmv() {
        return videowebmv;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getItem_url() {
        return item_url;
    }

    public float getQuanMLink() {
        return quanMLink;
    }

    public float getHzQuanOver() {
        return hzQuanOver;
    }

    public float getEstimateAmount() {
        return estimateAmount;
    }

    public void set_id(String _id) {
        this._id = _id;
    }





    public void setId(String id) {
        this.id = id;
    }

    public void setCoupon_price(float coupon_price) {
        this.coupon_price = coupon_price;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setNowprice(float nowprice) {
        this.nowprice = nowprice;
    }

    public void setPc_click_url(String pc_click_url) {
        this.pc_click_url = pc_click_url;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setYprice(float yprice) {
        this.yprice = yprice;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsvideo(int isvideo) {
        this.isvideo = isvideo;
    }

    public void setVideom4v(String videom4v) {
        this.videom4v = videom4v;
    }

    public void setVideoogv(String videoogv) {
        this.videoogv = videoogv;
    }

    public void setVideowebmv(String videowebmv) {
        this.videowebmv = videowebmv;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setSeo_keys(String seo_keys) {
        this.seo_keys = seo_keys;
    }

    public void setItem_url(String item_url) {
        this.item_url = item_url;
    }

    public void setQuanMLink(float quanMLink) {
        this.quanMLink = quanMLink;
    }

    public void setHzQuanOver(float hzQuanOver) {
        this.hzQuanOver = hzQuanOver;
    }

    public void setEstimateAmount(float estimateAmount) {
        this.estimateAmount = estimateAmount;
    }

    /**
     * Needed to build an item through setters, since declaring the Parcel constructor removes the
     * implicit no-argument one.
     */
    public itemBody() {
    }


    @Override
    public int describeContents() {
        // Zero because the item writes no file descriptors.
        return 0;
    }

    /**
     * Writes 25 of the 26 fields, all but _id, in a fixed order that the Parcel constructor reads
     * back one for one. img_url goes out as it is currently stored, so if getImg_url has not run
     * yet the value may still start with two slashes. The rebuilt copy adds the scheme on its own
     * first getImg_url call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeFloat(this.coupon_price);
        dest.writeString(this.img_url);
        dest.writeFloat(this.nowprice);
        dest.writeString(this.pc_click_url);
        dest.writeFloat(this.price);
        dest.writeFloat(this.rate);
        dest.writeString(this.tid);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeInt(this.volume);
        dest.writeFloat(this.yprice);
        dest.writeString(this.intro);
        dest.writeInt(this.isvideo);
        dest.writeString(this.videom4v);
        dest.writeString(this.videoogv);
        dest.writeString(this.videowebmv);
        dest.writeLong(this.start_time);
        dest.writeLong(this.end_time);
        dest.writeInt(this.cid);
        dest.writeString(this.seo_keys);
        dest.writeString(this.item_url);
        dest.writeFloat(this.quanMLink);
        dest.writeFloat(this.hzQuanOver);
        dest.writeFloat(this.estimateAmount);
    }

    /**
     * Reads the same sequence writeToParcel wrote: a string, then a float, then the rest in order.
     * Adding a field means inserting one write and one read at matching positions. A mismatch,
     * such as a readString where writeFloat stored a value, shifts every later field onto the
     * wrong bytes.
     */
    protected itemBody(Parcel in) {
        this.id = in.readString();
        this.coupon_price = in.readFloat();
        this.img_url = in.readString();
        this.nowprice = in.readFloat();
        this.pc_click_url = in.readString();
        this.price = in.readFloat();
        this.rate = in.readFloat();
        this.tid = in.readString();
        this.title = in.readString();
        this.type = in.readString();
        this.volume = in.readInt();
        this.yprice = in.readFloat();
        this.intro = in.readString();
        this.isvideo = in.readInt();
        this.videom4v = in.readString();
        this.videoogv = in.readString();
        this.videowebmv = in.readString();
        this.start_time = in.readLong();
        this.end_time = in.readLong();
        this.cid = in.readInt();
        this.seo_keys = in.readString();
        this.item_url = in.readString();
        this.quanMLink = in.readFloat();
        this.hzQuanOver = in.readFloat();
        this.estimateAmount = in.readFloat();
    }

    /**
     * Android uses CREATOR to rebuild items from a Parcel, including whole arrays through
     * newArray. newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<itemBody> CREATOR = new Creator<itemBody>() {
        @Override
        public itemBody createFromParcel(Parcel source) {
            return new itemBody(source);
        }

        @Override
        public itemBody[] newArray(int size) {
            return new itemBody[size];
        }
    };
}
