/*
 * Shows three dots that bob up and down. Each dot has its own endlessly repeating animator with a
 * staggered start, and all of them play together as one set. Every animation step invalidates the
 * view so the moved spans are redrawn. Repeat start calls leave a running set alone, and release
 * also drops the set's listeners.
 */
package com.drasato.sq.view.dotstextview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;

/**
 * Three dots that jump one after the other (a "waiting" mark): each dot is an {@link OffsetSpan}
 * moved up and down along a {@link SineEvaluator}.
 */
public class DotsTextView extends AppCompatTextView {

    private static final int PERIOD_MS = 1500;

    private final OffsetSpan[] dots = {new OffsetSpan(), new OffsetSpan(), new OffsetSpan()};
    private AnimatorSet animatorSet;
    private boolean playing;

    public DotsTextView(Context context) {
        super(context);
        init();
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        SpannableString text = new SpannableString("...");
        for (int i = 0; i < dots.length; i++) {
            text.setSpan(dots[i], i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text, BufferType.SPANNABLE);

        // The jump height is a quarter of the text size, negative because screen y grows downward.
        float jump = -getTextSize() / 4;
        ObjectAnimator[] jumps = new ObjectAnimator[dots.length];
        for (int i = 0; i < dots.length; i++) {
            jumps[i] = ObjectAnimator.ofFloat(dots[i], "offsetY", 0, jump);
            jumps[i].setEvaluator(new SineEvaluator());
            jumps[i].setDuration(PERIOD_MS);
            // Stagger: 1500 / 6 = 250, so the dots start at 0, 250 and 500 ms.
            jumps[i].setStartDelay(PERIOD_MS / 6 * i);
            jumps[i].setRepeatCount(ValueAnimator.INFINITE);
            jumps[i].addUpdateListener(new ViewInvalidateListener(this));
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(jumps);
    }

    public void start() {
        playing = true;
        if (!animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    public void stop() {
        playing = false;
        animatorSet.end();
        // The offsets are zeroed after end so the dots rest on the baseline, whatever value the
        // animators stopped at.
        for (OffsetSpan dot : dots) {
            dot.setOffsetY(0);
        }
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Stops the animation for good (the screen is going away). */
    public void release() {
        stop();
        animatorSet.removeAllListeners();
        animatorSet.cancel();
    }
}
