/*
 * Checks whether the app may draw overlay windows; below Android 6.0 the permission counts as
 * granted, since it is given at install.
 */
package com.tencent.qgame.livesdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class SystemUtil {

    /**
     * 是否有悬浮窗权限，6.0以下安装时授予
     */
    public static boolean isPermissionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
