/*
 * Tells ROMs apart from build fields: a Xiaomi manufacturer for MIUI, and a display string
 * containing flyme, in any case, for Flyme.
 */
package com.tencent.qgame.component.webview.utils;

import android.content.Context;
import android.os.Build;

public class SystemUtil {

    public static boolean isMIUI(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
