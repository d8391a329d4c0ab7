/*
 * A singleton that fans out stream network reports: onNetStatus passes speed and level to every
 * registered listener, in the order they were added.
 */
package com.tencent.qgame.live.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推流网络状态的监听
 */
public class LiveMonitor {

    private static final LiveMonitor sInstance = new LiveMonitor();

    /**
     * Copy-on-write, so a listener may add or remove listeners during onNetStatus without breaking
     * the loop; the change applies from the next report.
     */
    private final CopyOnWriteArrayList<NetStatusListener> mNetStatusListeners = new CopyOnWriteArrayList<>();

    public static LiveMonitor getInstance() {
        return sInstance;
    }

    public void addNetStatusListener(NetStatusListener listener) {
        // A listener that is already present is not added twice.
        mNetStatusListeners.addIfAbsent(listener);
    }

    public void removeNetStatusListener(NetStatusListener listener) {
        mNetStatusListeners.remove(listener);
    }

    /**
     * 推流器上报网速(K/s)和网络等级(0最好，3最差)
     */
    public void onNetStatus(int speed, int netLevel) {
        for (NetStatusListener listener : mNetStatusListeners) {
            listener.onNetStatusUpdate(speed, netLevel);
        }
    }

    public interface NetStatusListener {
        void onNetStatusUpdate(int speed, int netLevel);
    }
}
