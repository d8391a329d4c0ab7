/*
 * Logging front end whose level methods (i, d, v, w, e), each with and without a Throwable, always
 * pass the tag and message to WnsClientLog. When isQTATestVersion is set, each also repeats the
 * same call to android.util.Log so the line shows in the console. flush asks the WnsClientLog
 * instance to write out what it has buffered.
 */
package com.tencent.qgame.component.utils;

import com.tencent.wns.client.log.WnsClientLog;

/**
 *
 * 打印使用wns的日志系统,把日志直接打印在控制台方便测试
 * 所有日志的调用都应该使用这个类
 */

public class GLog {

    /**
     * Read on every log call, so changing it at runtime affects only later calls.
     */
    public static boolean isQTATestVersion = false;//qta测试版为true，release版改为false

    public static void i(String tag, String message) {
        // The WnsClientLog write happens whatever the flag is; the console copy below is only
        // added on top.
        WnsClientLog.i(tag, message);
        if (isQTATestVersion) {
            android.util.Log.i(tag, message);
        }
    }

    public static void i(String tag, String message, Throwable throwable) {
        WnsClientLog.i(tag, message, throwable);
        if (isQTATestVersion) {
            android.util.Log.i(tag, message, throwable);
        }
    }

    public static void d(String tag, String message) {
        WnsClientLog.d(tag, message);
        if (isQTATestVersion) {
            android.util.Log.d(tag, message);
        }
    }

    public static void d(String tag, String message, Throwable throwable) {
        WnsClientLog.d(tag, message, throwable);
        if (isQTATestVersion) {
            android.util.Log.d(tag, message, throwable);
        }
    }

    public static void v(String tag, String message) {
        WnsClientLog.v(tag, message);
        if (isQTATestVersion) {
            android.util.Log.v(tag, message);
        }
    }

    public static void v(String tag, String message, Throwable throwable) {
        WnsClientLog.v(tag, message, throwable);
        if (isQTATestVersion) {
            android.util.Log.v(tag, message, throwable);
        }
    }

    public static void w(String tag, String message) {
        WnsClientLog.w(tag, message);
        if (isQTATestVersion) {
            android.util.Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        WnsClientLog.w(tag, message, throwable);
        if (isQTATestVersion) {
            android.util.Log.w(tag, message, throwable);
        }
    }

    public static void e(String tag, String message) {
        WnsClientLog.e(tag, message);
        if (isQTATestVersion) {
            android.util.Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        WnsClientLog.e(tag, message, throwable);
        if (isQTATestVersion) {
            android.util.Log.e(tag, message, throwable);
        }
    }

    public static void flush() {
        // Unlike the level methods, flushing goes through the WnsClientLog instance rather than a
        // static call.
        WnsClientLog.getInstance().flush();
    }
}
