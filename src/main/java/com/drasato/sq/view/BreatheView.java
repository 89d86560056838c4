/*
 * Pulses the text view's opacity between full and one fifth, one second each way, repeating until
 * stopped.
 */
package com.drasato.sq.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** A warning that "breathes": it fades out and in again until stopped. */
public class BreatheView extends AppCompatTextView {

    private ObjectAnimator animator;

    public BreatheView(Context context) {
        super(context);
    }

    public BreatheView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startBreathe() {
        // The animator is built once and reused; the isStarted check keeps repeat calls from
        // restarting the fade mid-cycle.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.2f);
            animator.setDuration(1000);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopBreathe() {
        if (animator != null) {
            animator.cancel();
        }
        // cancel leaves alpha wherever the fade was, so it is reset to fully opaque.
        setAlpha(1f);
    }
}
