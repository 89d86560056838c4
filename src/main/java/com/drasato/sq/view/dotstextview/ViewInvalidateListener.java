package com.drasato.sq.view.dotstextview;

import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Invalidates the view on every animation frame while the view is still alive.
 */
public class ViewInvalidateListener implements ValueAnimator.AnimatorUpdateListener {

    private final WeakReference<View> viewRef;

    public ViewInvalidateListener(View view) {
        viewRef = new WeakReference<View>(view);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        final View view = viewRef.get();
        if (view != null) {
            view.invalidate();
        }
    }
}
