/*
 * Turns WeChat SDK responses into calls on the callbacks held by the WeiXinManager singleton.
 * onResp routes authorization responses to handlerWXAuthResp and message-send responses to
 * handlerSendMessageToWXResp, choosing by type and logging but otherwise ignoring null. Each
 * handler maps the SDK error code to a callback call and then clears the callback from the
 * manager, so a callback registered there serves a single response.
 */
package com.tencent.qgame.livesdk.share;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.qgame.live.util.LiveLog;

public class WeiXinHandler {


    public static final String TAG = "WX.WeiXinHandler";

    private Context mContext;

    public WeiXinHandler(Context context) {
        // Keeps the application context, which outlives any Activity that created this handler. It
        // is used only to reach WeiXinManager.
        this.mContext = context.getApplicationContext();
    }

    /**
     * 处理微信相关事件
     * 1:  SendAuth.Resp   授权回调
     * 2:SendMessageToWX   分享回调
     */
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            LiveLog.d(TAG, "wexin onResp paramType=" + baseResp.getType()
                    + ",errCode=" + baseResp.errCode + ",errStr=" + baseResp.errStr);
            // Both the type and the runtime class must match. A response whose class does not fit
            // its type is logged and dropped.
            switch (baseResp.getType()) {
                case 1:
                    if (baseResp instanceof SendAuth.Resp) {
                        handlerWXAuthResp((SendAuth.Resp) baseResp);
                    }
                    break;
                case 2:
                    if (baseResp instanceof SendMessageToWX.Resp) {
                        handlerSendMessageToWXResp((SendMessageToWX.Resp) baseResp);
                    }
                    break;
                default:
                    break;
            }
        } else {
            LiveLog.d(TAG, "wexin onResp is null");
        }
    }

    /**
     * Codes passed to onAuthFinished: 0 for success with the code, 104 for a state mismatch, 105
     * for denied, 100 for cancelled, and 102 for any other error. Every failure passes an empty
     * code.
     */
    public void handlerWXAuthResp(SendAuth.Resp response ){
        WeiXinManager weiXinManager = WeiXinManager.getInstance(mContext);
        WXAuthCallback wxAuthCallback = weiXinManager.getWxAuthCallback();
        if (wxAuthCallback != null) {
            if (response.errCode == BaseResp.ErrCode.ERR_OK) {
                //拿到微信返回的参数
                String code = response.code;
                String state= response.state;
                // The returned state must equal the one WeiXinManager holds for the request,
                // otherwise the code is withheld. TextUtils.equals also counts two nulls as equal.
                if (TextUtils.equals(state, weiXinManager.getAuthRequestState())) {
                    wxAuthCallback.onAuthFinished(0, "user auth ok", code);
                } else {
                    wxAuthCallback.onAuthFinished(104, "user auth state error", "");
                }
            } else if (response.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                wxAuthCallback.onAuthFinished(105, "user auth denied", "");
            } else if (response.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                wxAuthCallback.onAuthFinished(100, "user auth cancel", "");
            } else {
                wxAuthCallback.onAuthFinished(102, "user auth other errCode=" + response.errCode, "");
            }
        }
        // Removed even when no callback was set or the result was an error, so a later response
        // cannot reach an old callback.
        weiXinManager.removeWxAuthCallback();
    }

    public void handlerSendMessageToWXResp(SendMessageToWX.Resp response ){
        WeiXinManager weiXinManager = WeiXinManager.getInstance(mContext);
        // Set through ShareStructWX.setSendMessageCallback.
        WXSendMessageCallback sendMessageCallback = weiXinManager.mWXSendMessageCallback;
        if (sendMessageCallback != null) {
            if (response.errCode == BaseResp.ErrCode.ERR_OK) {
                sendMessageCallback.onComplete();
            } else if (response.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                sendMessageCallback.onCancel();
            } else {
                // Any other code is passed on with the SDK's errStr, which ShareDialog's default
                // WeChat listener checks for the not-installed case.
                sendMessageCallback.onError(response.errCode, response.errStr);
            }
        }
        // Cleared after every send response, so each registered callback hears at most one result.
        weiXinManager.mWXSendMessageCallback = null;
    }
}
