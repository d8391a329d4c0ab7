/*
 * Holds the push stream's encoding settings as plain public fields, with no defaults and no checks
 * on their values.
 */
package com.tencent.rtmp.video;

/**
 * 推流视频的编码配置
 */
public class VideoConfig {

    public static class VideoParams {
        public int width;
        public int height;
        // 码率，单位kbps
        public int bitrate;
        public int fps;
        // 关键帧间隔，单位秒
        public int gop;
        public int longSide;
        public int shortSide;
    }
}
