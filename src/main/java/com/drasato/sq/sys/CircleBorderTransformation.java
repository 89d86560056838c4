/*
 * Crops the incoming bitmap to its centred square and paints that square through a shader into a
 * circle on a pooled or new ARGB bitmap of the same size. For a positive border width it then
 * strokes a ring inside the circle's edge. The square copy is recycled after drawing unless it is
 * the input itself, and getId gives a key that differs for each width and colour pair.
 */
package com.drasato.sq.sys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation: the picture cropped to a circle with a ring of the given width (px) and
 * colour (ARGB) around it.
 */
public class CircleBorderTransformation extends BitmapTransformation {

    private final int borderWidth;
    private final int borderColor;

    public CircleBorderTransformation(Context context, int borderWidth, int borderColor) {
        super(context);
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The shorter side sets the square, which is centred on the longer side: a 300x200 picture
        // gives size 200, x 50, y 0.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(borderColor);
            border.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the ring inside the bitmap: size 200 and width 4 give r 100, radius 98, and a
            // ring from 96 to 100.
            canvas.drawCircle(r, r, r - borderWidth / 2f, border);
        }
        // createBitmap may hand back the input itself when the crop covers all of it, and the
        // input is not this method's to recycle.
        if (squared != toTransform) {
            squared.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        return "CircleBorderTransformation(" + borderWidth + "," + borderColor + ")";
    }
}
