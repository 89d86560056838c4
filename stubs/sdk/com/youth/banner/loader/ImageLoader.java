/*
 * Stand-in for the youth banner 1.4 image loader (the served banner 2.x lacks it): makes the view
 * of each banner page and fills it from the page's image.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
