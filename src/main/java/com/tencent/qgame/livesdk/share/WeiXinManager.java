/*
 * A process-wide WeChat API holder, created lazily from the application context and registered
 * with the app id in the constructor. sendWebPage turns a ShareStructWX into a web page message.
 * sendAuth starts a login request and stores its callback and random state until
 * removeWxAuthCallback, so the reply handler can read them and match the reply. The share callback
 * is a public field that is set from outside.
 */
package com.tencent.qgame.livesdk.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * 应用唯一的微信API，发送分享和授权请求，保存它们的回调
 */
public class WeiXinManager {

    // 游戏在微信开放平台注册的appid，发布时填入
    private static final String WX_APP_ID = "WX_APP_ID_PLACE_HOLDER";

    /**
     * Written only inside the synchronized getInstance.
     */
    private static WeiXinManager sInstance;

    private final IWXAPI mApi;

    public WXSendMessageCallback mWXSendMessageCallback;

    private WXAuthCallback mWxAuthCallback;

    private String mAuthRequestState;

    private WeiXinManager(Context context) {
        mApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        mApi.registerApp(WX_APP_ID);
    }

    public static synchronized WeiXinManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the first caller's Context counts, and its application context is the one kept.
            sInstance = new WeiXinManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public IWXAPI getApi() {
        return mApi;
    }

    /**
     * 以网页消息发给微信，微信未安装时回调onError(-3, "WX not Install")
     */
    public void sendWebPage(ShareStructWX struct) {
        if (!mApi.isWXAppInstalled()) {
            if (mWXSendMessageCallback != null) {
                // Reports error -3 and sends nothing; with no callback set, the failure is silent.
                mWXSendMessageCallback.onError(-3, "WX not Install");
            }
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = struct.webpageUrl;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = struct.title;
        message.description = struct.description;
        // With no thumbnail, the message goes out without thumbData.
        Bitmap thumb = struct.getImage();
        if (thumb != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG ignores the quality value, so the thumbnail is encoded losslessly at its full
            // size.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp makes the transaction tag differ between sends made at
        // different times.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = struct.scene;
        mApi.sendReq(req);
    }

    /**
     * 请求微信授权，结果由WeiXinHandler按state校验后交给callback
     */
    public void sendAuth(WXAuthCallback callback) {
        // Only the latest callback is kept, so an earlier pending one is dropped.
        mWxAuthCallback = callback;
        // Each request gets a new random state that replaces the previous one, so a reply to an
        // older request no longer matches.
        mAuthRequestState = UUID.randomUUID().toString();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = mAuthRequestState;
        mApi.sendReq(req);
    }

    public WXAuthCallback getWxAuthCallback() {
        return mWxAuthCallback;
    }

    public String getAuthRequestState() {
        return mAuthRequestState;
    }

    public void removeWxAuthCallback() {
        // The stored state is left as it is; only the callback is cleared.
        mWxAuthCallback = null;
    }
}
