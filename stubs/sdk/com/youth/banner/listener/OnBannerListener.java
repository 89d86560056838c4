/*
 * Stand-in for the youth banner 1.4 click listener (the served banner 2.x lacks it).
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
