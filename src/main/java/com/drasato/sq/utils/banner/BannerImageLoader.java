package com.drasato.sq.utils.banner;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drasato.sq.sys.SquareFilletEdge;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner 图片加载器
 */
public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Uses the application context so a load is not tied to the calling screen's context; the
        // image is taken from the original source as given by DiskCacheStrategy.SOURCE.
        Glide.with ( context.getApplicationContext () ).load ( path ).diskCacheStrategy ( DiskCacheStrategy.SOURCE ).into ( imageView );
    }

    @Override
    public ImageView createImageView(Context context) {
        // Each banner page gets a SquareFilletEdge with square mode off, so its height is not
        // forced to match its width.
        SquareFilletEdge imageView = new SquareFilletEdge(context);
        imageView.setSquare(false);
        return imageView;
    }
}
