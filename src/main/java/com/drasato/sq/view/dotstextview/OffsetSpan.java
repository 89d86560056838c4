/*
 * Draws its characters shifted by a settable offset while reporting the width they take unshifted,
 * so moving them does not reflow the surrounding text. Both offsets start at zero and are read at
 * each draw, so a change appears only after the text is redrawn.
 */
package com.drasato.sq.view.dotstextview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 *  ReplacementSpan that is used to change the position of characters
 */
public class OffsetSpan extends ReplacementSpan {

    private float offsetX = 0;
    private float offsetY = 0;

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start,
                       final int end, final Paint.FontMetricsInt fm) {
        // Width ignores the offsets, and fm is left untouched, so the line height stays the same.
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end,
                     final float x, final int top, final int y, final int bottom, final Paint paint) {
        // x is the span's left edge and y its baseline, so a positive offsetY moves the glyphs
        // down.
        canvas.drawText(text, start, end, x + offsetX, y + offsetY, paint);
    }

    /**
     * Set horizontal offset
     * @param offsetX
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * Set vertical offset
     * @param offsetY
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
