/*
 * Stand-in for the youth banner 1.4 page effects by name (the served banner 2.x lacks them).
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;

import com.youth.banner.transformer.StackTransformer;

public class Transformer {

    public static Class<? extends ViewPager.PageTransformer> Stack = StackTransformer.class;
}
