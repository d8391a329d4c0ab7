/*
 * Per-game user settings, stored in LiveDataManager under a game id.
 */
package com.tencent.qgame.live.data.model;

public class UserConfig {
    // 悬浮窗在线人数与网络状态的切换间隔，单位毫秒
    public long changeInterval;
}
