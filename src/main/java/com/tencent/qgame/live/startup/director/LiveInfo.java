/*
 * The capture size for a live stream, set in the constructor and only read through getters;
 * LiveManager holds the current one.
 */
package com.tencent.qgame.live.startup.director;

/**
 * 一场直播的推流参数
 */
public class LiveInfo {

    // 推流画面的采集宽高
    private int mCaptureWidth;
    private int mCaptureHeight;

    public LiveInfo(int captureWidth, int captureHeight) {
        mCaptureWidth = captureWidth;
        mCaptureHeight = captureHeight;
    }

    public int getCaptureWidth() {
        return mCaptureWidth;
    }

    public int getCaptureHeight() {
        return mCaptureHeight;
    }
}
