/*
 * Writes error messages to Android logcat, always under the same fixed tag.
 */
package com.tencent.msdk.dns;

import android.util.Log;

public class Logger {
    private static final String TAG = "MSDK.DNS";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
