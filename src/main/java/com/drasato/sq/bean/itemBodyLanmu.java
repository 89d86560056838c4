/*
 * Holds one listing. It has ids, title, type, volume, coupon and price floats, start and end
 * times, an image, an intro, a video link, a click URL and a rate, plus lijinPrice and kouling.
 * Fields are read only through getters. In plain code, the Parcel constructor reached through
 * CREATOR is the only way to build an instance. writeToParcel and that constructor carry all 19
 * fields in one order.
 */
package com.drasato.sq.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No setters and no no-argument constructor are declared, so outside a Parcel the fields can be
 * filled only by code that writes private fields directly.
 */
public class itemBodyLanmu implements Parcelable {

    private String id;
    private String tid;
    private String title;
    private String type;
    private int volume;
    private float coupon_price;
    private long start_time;
    private long end_time;
    private String img_url;
    private String intro;
    private int isvideo;
    private float nowprice;
    private float yprice;
    private float price;
    private String pc_click_url;
    private float rate;
    private String videom4v;

    private float lijinPrice;
    private String kouling;

    public String getKouling() {
        return kouling;
    }

    public String getVideom4v() {
        return videom4v;
    }

    public float getLijinPrice() {
        return lijinPrice;
    }

    public String getId() {
        return id;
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

    public float getCoupon_price() {
        return coupon_price;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    /**
     * Unlike itemBody.getImg_url, this returns img_url exactly as stored and adds no scheme to a
     * value that starts with two slashes.
     */
    public String getImg_url() {
        return img_url;
    }

    public String getIntro() {
        return intro;
    }

    public int getIsvideo() {
        return isvideo;
    }

    public float getNowprice() {
        return nowprice;
    }

    public float getYprice() {
        return yprice;
    }

    public float getPrice() {
        return price;
    }

    public String getPc_click_url() {
        return pc_click_url;
    }

    public float getRate() {
        return rate;
    }

    /**
     * Returns the same static CREATOR instance that Android looks up by field name.
     */
    public static Creator<itemBodyLanmu> getCREATOR() {
        return CREATOR;
    }



    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    /**
     * Writes all 19 fields in declaration order, ending with lijinPrice and kouling. The Parcel
     * constructor reads them back in this same order, so the two methods must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.tid);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeInt(this.volume);
        dest.writeFloat(this.coupon_price);
        dest.writeLong(this.start_time);
        dest.writeLong(this.end_time);
        dest.writeString(this.img_url);
        dest.writeString(this.intro);
        dest.writeInt(this.isvideo);
        dest.writeFloat(this.nowprice);
        dest.writeFloat(this.yprice);
        dest.writeFloat(this.price);
        dest.writeString(this.pc_click_url);
        dest.writeFloat(this.rate);
        dest.writeString(this.videom4v);
        dest.writeFloat(this.lijinPrice);
        dest.writeString(this.kouling);
    }

    /**
     * Mirrors writeToParcel field for field. Swapping two reads, for example coupon_price and
     * type, would read a float where a string was written and shift every later value.
     */
    protected itemBodyLanmu(Parcel in) {
        this.id = in.readString();
        this.tid = in.readString();
        this.title = in.readString();
        this.type = in.readString();
        this.volume = in.readInt();
        this.coupon_price = in.readFloat();
        this.start_time = in.readLong();
        this.end_time = in.readLong();
        this.img_url = in.readString();
        this.intro = in.readString();
        this.isvideo = in.readInt();
        this.nowprice = in.readFloat();
        this.yprice = in.readFloat();
        this.price = in.readFloat();
        this.pc_click_url = in.readString();
        this.rate = in.readFloat();
        this.videom4v = in.readString();
        this.lijinPrice = in.readFloat();
        this.kouling = in.readString();
    }


    public static final Creator<itemBodyLanmu> CREATOR = new Creator<itemBodyLanmu>() {
        @Override
        public itemBodyLanmu createFromParcel(Parcel source) {
            return new itemBodyLanmu(source);
        }

        @Override
        public itemBodyLanmu[] newArray(int size) {
            return new itemBodyLanmu[size];
        }
    };
}
