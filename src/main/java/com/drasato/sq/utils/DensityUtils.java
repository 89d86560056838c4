/*
 * Converts dp to pixels, rounded to nearest: 3 dp at density 1.5 gives 5.
 */
package com.drasato.sq.utils;

import android.content.Context;

/** dp / px conversion. */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
