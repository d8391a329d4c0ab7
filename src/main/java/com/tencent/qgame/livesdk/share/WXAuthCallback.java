/*
 * Delivers the result of a WeChat authorization request in a single callback.
 */
package com.tencent.qgame.livesdk.share;

/**
 * 微信授权结果回调，code为0时authCode有效
 */
public interface WXAuthCallback {
    void onAuthFinished(int code, String msg, String authCode);
}
