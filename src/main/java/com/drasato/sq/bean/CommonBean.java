/*
 * A server-sent item that is carried between screens in an Intent as a Parcelable: writeToParcel
 * writes the five strings and the nested exparam object, and the Parcel constructor, reached
 * through CREATOR, reads them back in the same order.
 */
package com.drasato.sq.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tile, banner or link sent by the server: where it goes (url), what it shows (title, picurl),
 * and its display parameters, as JSON (exparam) and parsed (exparamObjec).
 */
public class CommonBean implements Parcelable {
    public String url;
    public String title;
    public String picurl;
    public String word;
    public String exparam;
    public exparam exparamObjec;

    public CommonBean() {
    }

    public CommonBean(String url, String title, String picurl) {
        this.url = url;
        this.title = title;
        this.picurl = picurl;
    }

    /**
     * Read order must match writeToParcel exactly: url, title, picurl, word, exparam, then
     * exparamObjec; a change on one side needs the same change on the other.
     */
    protected CommonBean(Parcel in) {
        url = in.readString();
        title = in.readString();
        picurl = in.readString();
        word = in.readString();
        exparam = in.readString();
        // The class loader of exparam is given so the nested Parcelable can be recreated; a null
        // written by writeParcelable reads back as null.
        exparamObjec = in.readParcelable(exparam.class.getClassLoader());
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getWord() {
        return word;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(picurl);
        dest.writeString(word);
        dest.writeString(exparam);
        dest.writeParcelable(exparamObjec, flags);
    }

    public static final Creator<CommonBean> CREATOR = new Creator<CommonBean>() {
        @Override
        public CommonBean createFromParcel(Parcel in) {
            return new CommonBean(in);
        }

        @Override
        public CommonBean[] newArray(int size) {
            return new CommonBean[size];
        }
    };
}
