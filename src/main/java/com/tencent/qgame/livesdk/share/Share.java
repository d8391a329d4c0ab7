/*
 * Static entry points for sharing a web page. QQ and QZone shares put title, summary, target URL
 * and image URL into one Bundle and pass it to the QQ SDK with the caller's listener. WeChat chat
 * and timeline shares fill a ShareStructWX with the matching scene. Without a thumbnail URL the
 * struct goes to WeiXinManager at once; otherwise a progress dialog shows while the thumbnail
 * downloads, and the send happens in the finish callback.
 */
package com.tencent.qgame.livesdk.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.qgame.component.utils.Checker;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 分享网页到QQ、QQ空间、微信好友和朋友圈
 */
public class Share {

    // 游戏在QQ开放平台注册的appid，发布时填入
    private static final String QQ_APP_ID = "QQ_APP_ID_PLACE_HOLDER";

    /**
     * 分享内容的网页地址
     */
    public static class ShareStruct {
        public String webpageUrl;
    }

    public static void shareWebPageToQQ(Activity activity, String title, String summary, String targetUrl,
                                        String thumbUrl, IUiListener listener) {
        Tencent.createInstance(QQ_APP_ID, activity).shareToQQ(activity,
                qqParams(title, summary, targetUrl, thumbUrl), listener);
    }

    public static void shareWebPageToQZone(Activity activity, String title, String summary, String targetUrl,
                                           String thumbUrl, IUiListener listener) {
        Tencent.createInstance(QQ_APP_ID, activity).shareToQzone(activity,
                qqParams(title, summary, targetUrl, thumbUrl), listener);
    }

    public static void shareWebPageToWX(Activity activity, String title, String summary, String targetUrl,
                                        String thumbUrl, WXSendMessageCallback callback) {
        // The two WeChat entry points differ only in the scene passed on.
        shareWebPageToWX(activity, title, summary, targetUrl, thumbUrl, ShareStructWX.SHARE_SCENE_CHAT, callback);
    }

    public static void shareWebPageToWXCircle(Activity activity, String title, String summary, String targetUrl,
                                              String thumbUrl, WXSendMessageCallback callback) {
        shareWebPageToWX(activity, title, summary, targetUrl, thumbUrl, ShareStructWX.SHARE_SCENE_FRIENDS, callback);
    }

    private static Bundle qqParams(String title, String summary, String targetUrl, String thumbUrl) {
        Bundle params = new Bundle();
        params.putString(Tencent.SHARE_TITLE, title);
        params.putString(Tencent.SHARE_SUMMARY, summary);
        params.putString(Tencent.SHARE_TARGET_URL, targetUrl);
        params.putString(Tencent.SHARE_IMAGE_URL, thumbUrl);
        return params;
    }

    /**
     * 有缩略图地址时先显示等待框下载缩略图，下载结束（成功或失败）后再发给微信
     */
    private static void shareWebPageToWX(final Context context, String title, String summary, String targetUrl,
                                         String thumbUrl, int scene, WXSendMessageCallback callback) {
        ShareStructWX struct = new ShareStructWX();
        struct.title = title;
        struct.description = summary;
        struct.webpageUrl = targetUrl;
        struct.thumbUrl = thumbUrl;
        struct.scene = scene;
        // The callback is set before the branch, so it is in place for both the direct send and
        // the delayed one.
        struct.setSendMessageCallback(callback, context);
        // A null or empty thumbUrl skips both the dialog and the download.
        if (Checker.isEmpty(thumbUrl)) {
            WeiXinManager.getInstance(context).sendWebPage(struct);
            return;
        }
        struct.initProgressDialog(context);
        struct.dialog.show();
        // The finish callback is registered before downloadThumb starts, and it sends whatever
        // image the struct holds by then.
        struct.onShare(new OnThumbFinishCallback() {
            @Override
            public void onThumbFinish(ShareStructWX thumbStruct) {
                // The dialog is closed before sending, so it does not stay up over the WeChat
                // step.
                thumbStruct.dialog.dismiss();
                WeiXinManager.getInstance(context).sendWebPage(thumbStruct);
            }
        });
        struct.downloadThumb(context, true);
    }
}
