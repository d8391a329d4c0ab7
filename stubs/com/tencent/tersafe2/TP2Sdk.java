// Stand-in for the TP2 protection SDK (a native library that can't be had here): it only logs its start.
package com.tencent.tersafe2;

import android.util.Log;

public class TP2Sdk {
    private static final String TAG = "TP2Sdk";

    public static int initEx(int gameId, String appKey) {
        Log.i(TAG, "protection started for game " + gameId);
        return 0;
    }
}
