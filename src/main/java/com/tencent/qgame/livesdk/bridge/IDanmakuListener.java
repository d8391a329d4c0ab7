/*
 * Callback for each fetched message batch, tagged with its program id and tab id.
 */
package com.tencent.qgame.livesdk.bridge;

import com.tencent.qgame.live.data.model.VideoLatestDanmakus;

/**
 * 直播后台的弹幕轮询每拉到一批弹幕就回调一次
 */
public interface IDanmakuListener {
    void onDanmakuLoaded(String programId, long tabId, VideoLatestDanmakus response);
}
