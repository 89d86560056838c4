package com.drasato.sq.view.dotstextview;

import android.animation.TypeEvaluator;

/**
 * One full sine period over the fraction, scaled by the value range; the negative half is clamped to 0
 */
public class SineEvaluator implements TypeEvaluator{

    @Override
    public Object evaluate(final float fraction, final Object startValue, final Object endValue) {
        return evaluateSine(fraction, (Number)startValue, (Number)endValue);
    }

    public Number evaluateSine(final float fraction, Number startValue, Number endValue) {
        double resultValue = Math.sin(fraction * Math.PI * 2);
        return (resultValue > 0.0 ? resultValue : 0.0) * (endValue.floatValue()
                - startValue.floatValue());
    }
}
