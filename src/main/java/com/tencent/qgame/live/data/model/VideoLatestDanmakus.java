/*
 * One fetched batch: the online viewer count plus its messages.
 */
package com.tencent.qgame.live.data.model;

import java.util.ArrayList;

/**
 * 一次拉取到的弹幕
 */
public class VideoLatestDanmakus {
    public long onlineCount;
    public ArrayList<VideoDanmaku> videoDanmakus;
    // 这批弹幕的播放时长，单位秒
    public int playPeroid;
}
