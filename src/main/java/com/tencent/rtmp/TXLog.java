/*
 * Thin logging facade that forwards debug, warning and error messages straight to logcat under the
 * given tag.
 */
package com.tencent.rtmp;

import android.util.Log;

/**
 * RTMP SDK的日志，输出到logcat
 */
public class TXLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
