/*
 * An enum singleton owning one Volley queue, created on the first addRequest from LiveSdkManager's
 * Application, so init must run first.
 */
package com.tencent.qgame.livesdk.share;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.qgame.live.LiveSdkManager;

/**
 * 直播SDK唯一的Volley请求队列
 */
public enum HttpRequestQueue {
    INSTANCE;

    private RequestQueue mRequestQueue;

    public synchronized void addRequest(Request<?> request) {
        // synchronized keeps two first callers from building two queues.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(LiveSdkManager.getInstance().getApplication());
        }
        mRequestQueue.add(request);
    }
}
