/*
 * A singleton holding the current stream's game id and LiveInfo; setLive replaces both together,
 * and both stay null until it is first called.
 */
package com.tencent.qgame.live.startup.director;

/**
 * 游戏开启的直播
 */
public class LiveManager {

    private static final LiveManager sInstance = new LiveManager();

    public LiveInfo liveInfo;

    private String mGameId;

    public static LiveManager getInstance() {
        return sInstance;
    }

    /**
     * 游戏开播时设置直播参数和游戏id
     */
    public void setLive(String gameId, LiveInfo info) {
        mGameId = gameId;
        liveInfo = info;
    }

    public String getGameId() {
        return mGameId;
    }
}
