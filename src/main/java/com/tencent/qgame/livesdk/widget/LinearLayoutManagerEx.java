/*
 * Subclass of LinearLayoutManager that only forwards the context constructor, keeping the default
 * vertical layout.
 */
package com.tencent.qgame.livesdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class LinearLayoutManagerEx extends LinearLayoutManager {

    public LinearLayoutManagerEx(Context context) {
        super(context);
    }
}
