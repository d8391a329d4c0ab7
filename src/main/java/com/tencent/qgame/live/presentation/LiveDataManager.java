/*
 * A singleton caching backend user data: the current profile, and a thread-safe map of per-game
 * configs keyed by game id.
 */
package com.tencent.qgame.live.presentation;

import com.tencent.qgame.live.data.model.UserConfig;
import com.tencent.qgame.live.data.model.UserProfile;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 直播后台下发的用户数据
 */
public class LiveDataManager {

    private static final LiveDataManager sInstance = new LiveDataManager();

    // 当前用户，拉取到之前为null
    public UserProfile mUserProfile;

    private final ConcurrentHashMap<String, UserConfig> mUserConfigs = new ConcurrentHashMap<>();

    public static LiveDataManager getInstance() {
        return sInstance;
    }

    public void setUserConfigInfo(String gameId, UserConfig userConfig) {
        // A later config for the same game id replaces the earlier one; a null id or config throws
        // NullPointerException, since ConcurrentHashMap rejects nulls.
        mUserConfigs.put(gameId, userConfig);
    }

    /**
     * 后台没有下发该游戏的配置时返回null
     */
    public UserConfig getUserConfigInfo(String gameId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return gameId == null ? null : mUserConfigs.get(gameId);
    }
}
