/*
 * Draws a 24 dp shape above an optional line of text and animates it with a Runnable that reposts
 * itself every 500 ms while the view is attached and visible. Each tick raises a step counter; the
 * shape then alternates between oval and rectangle and cycles through three colours. setVisibility
 * and onAttachedToWindow both cancel any pending tick before scheduling the first one after delay
 * ms, so a repeated call replaces the pending post instead of starting a second loop.
 * onDetachedFromWindow cancels the loop.
 */
package com.drasato.sq.view.shapeloading;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasato.sq.utils.DensityUtils;

/**
 * Loading mark: a shape that turns from circle to square and changes colour every half second,
 * with a line of text under it. It animates only while visible; {@link #setDelay} holds the
 * start back by that many milliseconds.
 */
public class LoadingView extends LinearLayout {

    private static final int STEP_MS = 500;
    /**
     * The shape takes these opaque ARGB colours in turn, indexed by step modulo 3.
     */
    private static final int[] COLORS = {0xFFFF4A4A, 0xFFFF8C00, 0xFF3F8CFF};

    private final View shape;
    private final TextView text;
    /**
     * One drawable is used as the shape's background for the view's whole life; drawStep changes
     * it in place and never replaces it.
     */
    private final GradientDrawable drawable = new GradientDrawable();
    /**
     * Milliseconds from becoming visible or attached until the first tick.
     */
    private int delay = 80;
    /**
     * Example: step 0 is an oval in colour 0, step 1 a rectangle in colour 1, step 2 an oval in
     * colour 2, and step 3 a rectangle in colour 0, since 3 % 2 = 1 and 3 % 3 = 0.
     */
    private int step = 0;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            step++;
            drawStep();
            postDelayed(this, STEP_MS);
        }
    };

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = DensityUtils.dp2px(context, 24);
        shape = new View(context);
        shape.setBackground(drawable);
        addView(shape, new LayoutParams(size, size));
        text = new TextView(context);
        text.setTextColor(Color.DKGRAY);
        text.setPadding(0, DensityUtils.dp2px(context, 8), 0, 0);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Paints step 0 as a red oval, so the shape shows before the first tick.
        drawStep();
    }

    /**
     * A new value only applies at the next setVisibility(VISIBLE) or attach; a tick that is
     * already pending keeps its old delay.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setLoadingText(CharSequence loadingText) {
        text.setText(loadingText);
        // Hides the text row when the text is null or empty, so the shape is centred on its own.
        text.setVisibility(loadingText == null || loadingText.length() == 0 ? GONE : VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Cancelling first means that hiding the view stops the loop, and showing it again
        // restarts the loop from one delay with a single chain.
        removeCallbacks(next);
        if (visibility == VISIBLE) {
            postDelayed(next, delay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        if (getVisibility() == VISIBLE) {
            postDelayed(next, delay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the Runnable would keep reposting itself after the view has left its
        // window.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private void drawStep() {
        // Even steps draw an oval and odd steps a rectangle.
        drawable.setShape(step % 2 == 0 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        drawable.setColor(COLORS[step % COLORS.length]);
        shape.invalidate();
    }
}
