/*
 * Reports how a WeChat share ended: completed, failed with an error, or cancelled.
 */
package com.tencent.qgame.livesdk.share;

/**
 * 微信分享结果回调
 */
public interface WXSendMessageCallback {
    void onComplete();

    void onError(int errCode, String errStr);

    void onCancel();
}
