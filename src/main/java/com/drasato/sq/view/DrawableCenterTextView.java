/*
 * Shifts the whole drawing right by half the spare width, so a left compound drawable and its text
 * appear centred together.
 */
package com.drasato.sq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** A TextView whose left drawable and text are centred together as one group. */
public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float groupWidth = textWidth + left.getBounds().width() + getCompoundDrawablePadding();
            canvas.save();
            // Example: content width 300, text 100, drawable 24 and padding 6 give a group of 130
            // and a shift of (300 - 130) / 2 = 85.
            canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - groupWidth) / 2f, 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            // Without a left drawable the text is drawn as usual, with no shift.
            super.onDraw(canvas);
        }
    }
}
