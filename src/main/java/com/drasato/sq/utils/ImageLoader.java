package com.drasato.sq.utils;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads pictures into views for a fragment (the loads stop with it). */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Fragment fragment, String url, ImageView view, int placeholder) {
        Glide.with(fragment).load(CommonUtils.fixUrl(url)).placeholder(placeholder).error(placeholder).into(view);
    }
}
