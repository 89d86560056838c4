/*
 * Carries layout values (column, height, width) and extra display fields between Android
 * components as a Parcelable. The extra fields are a picture URL, a color, sizes, a title, a flag
 * and dispach.
 */
package com.drasato.sq.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class exparam implements Parcelable{
    public int column;
    public int height;
    public int width;
    public String expicurl;
    public String excolor;
    public int exheight;
    public int exwidth;
    public String extitle;
    public String exflag;

    public String dispach;

    /**
     * This constructor is needed because declaring the Parcel constructor below removes the
     * implicit no-argument one.
     */
    public exparam(){}

    /**
     * Reads in exactly the order writeToParcel writes: three ints, two strings, two ints, then
     * three strings. Any new field must go at the same position in both methods.
     */
    protected exparam(Parcel in) {
        column = in.readInt();
        height = in.readInt();
        width = in.readInt();
        expicurl = in.readString();
        excolor = in.readString();
        exheight = in.readInt();
        exwidth = in.readInt();
        extitle = in.readString();
        exflag = in.readString();
        dispach = in.readString();
    }


    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(column);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeString(expicurl);
        dest.writeString(excolor);
        dest.writeInt(exheight);
        dest.writeInt(exwidth);
        dest.writeString(extitle);
        dest.writeString(exflag);
        dest.writeString(dispach);
    }

    public static final Creator<exparam> CREATOR = new Creator<exparam>() {
        @Override
        public exparam createFromParcel(Parcel in) {
            return new exparam(in);
        }

        @Override
        public exparam[] newArray(int size) {
            return new exparam[size];
        }
    };

}
