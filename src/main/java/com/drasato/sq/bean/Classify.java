/*
 * Pairs a code with result groups, each holding a title, a banner, child CommonBean entries and an
 * isLoadImg flag that starts false.
 */
package com.drasato.sq.bean;

import java.util.ArrayList;

public class Classify {
    public int code;
    public ArrayList<ClassifyResult> result;

    public class ClassifyResult {
        public String title;
        public boolean isLoadImg = false;
        public CommonBean banner;
        public ArrayList<CommonBean> children;
    }
}
