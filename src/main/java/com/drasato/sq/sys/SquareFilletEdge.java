/*
 * Image view that clips its drawing to a rectangle with 5dp corners and, in square mode, measures
 * its height under the width's constraint.
 */
package com.drasato.sq.sys;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Product picture: an image view with rounded corners that is as high as it is wide, unless
 * square mode is turned off ({@link #setSquare}).
 */
public class SquareFilletEdge extends AppCompatImageView {

    private boolean square = true;
    private final float radius;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public SquareFilletEdge(Context context) {
        this(context, null);
    }

    public SquareFilletEdge(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5dp converted to pixels, e.g. 15px at density 3.
        radius = 5 * context.getResources().getDisplayMetrics().density;
    }

    public void setSquare(boolean square) {
        this.square = square;
        // The measured height depends on this flag, so a new layout pass is needed for the change
        // to show.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Handing the width spec in as the height spec gives both sides the same constraint: an
        // exact width of 360px yields 360x360.
        super.onMeasure(widthMeasureSpec, square ? widthMeasureSpec : heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
