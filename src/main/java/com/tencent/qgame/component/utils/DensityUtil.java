/*
 * Converts dp to pixels by screen density, without rounding; 10dp at density 2.5 gives 25.0.
 */
package com.tencent.qgame.component.utils;

import android.content.Context;

public class DensityUtil {

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
