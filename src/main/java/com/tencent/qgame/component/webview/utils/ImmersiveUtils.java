/*
 * Platform checks for drawing under the status bar: an API-level test, and the status bar height
 * read from the system dimension resource.
 */
package com.tencent.qgame.component.webview.utils;

import android.content.Context;
import android.os.Build;

public class ImmersiveUtils {

    /**
     * 4.4起状态栏可以透明，返回1，否则返回0
     */
    public static int isSupporImmersive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 1 : 0;
    }

    /**
     * 系统状态栏的高度，没有状态栏时为0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the resource is not found, so the height falls back to 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
