/*
 * Converts dp to whole pixels, rounding half up: 3dp at density 1.5 is 4.5, plus 0.5 truncates to
 * 5.
 */
package com.tencent.qgame.component.webview.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
