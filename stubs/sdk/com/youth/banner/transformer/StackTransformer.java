/*
 * Stand-in for the youth banner 1.4 stack page effect (the served banner 2.x lacks it): the next
 * page stays put under the current one, which slides away.
 */
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class StackTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
    }
}
