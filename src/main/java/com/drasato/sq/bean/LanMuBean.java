/*
 * Describes a section: titles, background image URL, code, open flag, tip flag and its item list.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class LanMuBean {
    public ArrayList<itemBodyLanmu> items;
    public String subTitle;
    public String title;
    public String bgUrl;
    public int code;
    public boolean isOpen;
    //是否显示提示
    public boolean clickShowTip;
}
