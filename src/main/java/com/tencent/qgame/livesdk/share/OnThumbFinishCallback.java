/*
 * Lets Share go on once a ShareStructWX thumbnail download ends.
 */
package com.tencent.qgame.livesdk.share;

/**
 * 分享缩略图下载结束（成功或失败）的回调
 */
public interface OnThumbFinishCallback {
    void onThumbFinish(ShareStructWX struct);
}
