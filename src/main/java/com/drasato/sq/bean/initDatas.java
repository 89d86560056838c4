/*
 * Holds startup data. It has a fanlirate block with a float cost rate and six int rates, the
 * hongbao popup settings, tab title, URL and picture arrays, and abramapi.
 */
package com.drasato.sq.bean;

public class initDatas {


    public int code;

    public fanliRate fanlirate;
    public everyBean hongbao;
    public Tabs tabs;

    public AbramApi abramapi;

    public class everyBean {
        public boolean ispopevery;
        public boolean isopen;
        public String secondurl;
        public boolean secondpic;
        public CommonBean data;

    }

    public class Tabs {

        /**
         * These are three separate arrays; nothing here ties their lengths or indexes together.
         */
        public String[] tabTitle;
        public String[] tabUrl;
        public String[] tabPic;
    }

    public class fanliRate{
        public float fanliCostRate;
        public int rate0;
        public int rate1;
        public int rate2;
        public int rate3;
        public int rate4;
        public int rate5;
    }

}
