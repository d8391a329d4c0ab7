// Stand-in for the RTMP SDK's native core (the pusher and its network side, not rebuilt): it keeps what the
// Java side hands it. Nothing is published unless a test's own call sets sPublishing.
package com.tencent.rtmp;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TXRtmpApi {

    /** One H.264 frame handed to the pusher. */
    public static class VideoFrame {
        public final byte[] data;
        public final int frameType;
        public final int gopIndex;
        public final int frameIndex;

        VideoFrame(byte[] data, int frameType, int gopIndex, int frameIndex) {
            this.data = data;
            this.frameType = frameType;
            this.gopIndex = gopIndex;
            this.frameIndex = frameIndex;
        }
    }

    public static volatile boolean sPublishing = false;
    public static volatile int sVideoWidth;
    public static volatile int sVideoHeight;
    public static volatile int sVideoEncFps;
    public static final List<VideoFrame> sVideoFrames = Collections.synchronizedList(new ArrayList<VideoFrame>());
    public static volatile int sLastPushEvent;
    public static volatile String sLastReport;

    public static int[] getSDKVersion() {
        return new int[]{2, 1, 0};
    }

    public static void setVideoPixel(int width, int height) {
        sVideoWidth = width;
        sVideoHeight = height;
    }

    public static boolean isPublishing() {
        return sPublishing;
    }

    public static void setVideoEncFPS(int fps) {
        sVideoEncFps = fps;
    }

    public static void sendVideoWithH264Data(byte[] data, int frameType, int gopIndex, int frameIndex, long dts) {
        sVideoFrames.add(new VideoFrame(data, frameType, gopIndex, frameIndex));
    }

    public static void onPushEvent(Object pusher, boolean fromNative, int event, Bundle params) {
        sLastPushEvent = event;
    }

    public static void reportEvt40003(int code, String message, String detail) {
        sLastReport = code + " " + message + detail;
    }
}
