/*
 * A thin static wrapper over GLog for the live SDK.
 */
package com.tencent.qgame.live.util;

import com.tencent.qgame.component.utils.GLog;

/**
 * 直播SDK的日志，交给GLog打印
 */
public class LiveLog {

    public static void d(String tag, Object... parts) {
        // Joins the parts with no separator, so d(tag, "count=", 3) logs count=3; a null part
        // becomes the text null.
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        GLog.d(tag, sb.toString());
    }

    public static void w(String tag, String message) {
        GLog.w(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        GLog.e(tag, message, throwable);
    }
}
