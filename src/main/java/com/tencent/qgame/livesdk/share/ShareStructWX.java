/*
 * Holds the content of one WeChat share and fetches its thumbnail. downloadThumb queues a Volley
 * ImageRequest, shrinks the result to about 8000 pixels and keeps it only through a weak
 * reference. The callback registered with onShare is then notified once, whether the download
 * succeeded or failed. getImage and getThumbImage read that reference, and close drops it so the
 * next downloadThumb fetches again. The class also builds a titleless waiting dialog and registers
 * the send-result callback on the WeiXinManager singleton.
 */
package com.tencent.qgame.livesdk.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.tencent.qgame.component.utils.Checker;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.livesdk.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

public class ShareStructWX extends Share.ShareStruct{
    /**
     * Values for scene. A new struct targets the chat scene.
     */
    public static final int SHARE_SCENE_CHAT = 0;
    public static final int SHARE_SCENE_FRIENDS = 1;
    public static final int SHARE_SCENE_FAVORITE = 2;

    private static final String TAG = "ShareStructWX";
    /**
     * Decode bounds passed to the ImageRequest when isResize is false.
     */
    private static final int THUMB_WIDTH = 100;
    private static final int THUMB_HEIGHT = 100;

    public String title; // 分享显示的标题
    public String description; // 分享显示的描述
    public String thumbUrl; // 网络URL的缩略图
    public Dialog dialog;

    // 指向自己的指针
    private ShareStructWX mPtr = this;

    /**
     * Weak, so the bitmap can be reclaimed at any time. Readers then get null, and downloadThumb
     * will fetch the image again.
     */
    private WeakReference<Bitmap> mImageRef;
    private OnThumbFinishCallback mCallback;
    /**
     * onShare takes this lock while it writes mCallback.
     */
    private final Object mCallbackLock = new Object();
    private ExecutorService mExecutor;

    public int scene = SHARE_SCENE_CHAT;

    /**
     * 创建微信分享的dialog
     * @param context 显示在哪个界面
     * @param content 显示提示文字
     * @param isCancel dialog是否能被cancel
     */
    public static Dialog createWattingDialog(Context context, String content, boolean isCancel) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(isCancel);
        dialog.setContentView(R.layout.dialog_watting);
        TextView textView = (TextView)dialog.findViewById(R.id.content);
        textView.setText(content);
        return dialog;
    }

    /**
     * Creates the dialog only when none is set, and does not show it. A dialog assigned from
     * outside is kept.
     */
    public void initProgressDialog(Context context) {
        if (dialog == null) {
            dialog = createWattingDialog(context, context.getString(R.string.get_share_thumb), false);
        }
    }

    public void downloadThumb(Context context, boolean isResize) {
        if (Checker.isEmpty(thumbUrl) || context == null) {
            LiveLog.w(TAG, "downloadThumb error, illegal param");
            return;
        }

        // Skips the request while an earlier thumbnail is still reachable. In that case, as on the
        // early return above, the callback is not invoked.
        if (mImageRef != null && mImageRef.get() != null) {
            LiveLog.d(TAG, "downloadThumb error, image exist");
            return;
        }

        initProgressDialog(context);

        ImageRequest imageRequest = new ImageRequest(thumbUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap image) {
                if (image != null) {
                    // 如果缩略图太大，压缩图片
                    int w = image.getWidth();
                    int h = image.getHeight();
                    // Example: a 200x200 image has 40000 pixels, so s = sqrt(8000 / 40000) ≈
                    // 0.447, giving 89x89 = 7921 pixels. Both sides scale by the same factor, so
                    // the aspect ratio is kept. Even a full 100x100 result (10000 pixels) from the
                    // bounded decode is reduced to 89x89.
                    if (w * h > 8000) {
                        // 如果太大，压缩到差不多
                        double s = Math.sqrt(8000 * 1.0 / (w * h));
                        w = (int)(w * s);
                        h = (int)(h * s);

                        Bitmap thumb = Bitmap.createScaledBitmap(image, w, h, true);
                        // The original is recycled once the scaled copy exists, so only the
                        // reduced bitmap is held.
                        image.recycle();
                        image = thumb;
                    }
                    mImageRef = new WeakReference<Bitmap>(image);
                }

                // Runs after mImageRef is set and is then cleared, so each registered callback
                // fires at most once.
                if(mCallback != null) {
                    mCallback.onThumbFinish(mPtr);
                    mCallback = null;
                }
            }
        }, (isResize ? 0 : THUMB_WIDTH), (isResize ? 0 : THUMB_HEIGHT), Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LiveLog.e(TAG, "downloadThumb, failed", error.getCause());
                // The callback is notified on failure too. getImage then returns whatever the
                // reference still holds, which is null if nothing was downloaded before.
                if(mCallback != null) {
                    mCallback.onThumbFinish(mPtr);
                    mCallback = null;
                }
            }
        });
        HttpRequestQueue.INSTANCE.addRequest(imageRequest);
    }

    public Bitmap getImage() {
        return mImageRef != null ? mImageRef.get() : null;
    }

    /**
     * Same result as getImage; the context is not used.
     */
    public Bitmap getThumbImage(Context context) {
        return mImageRef != null ? mImageRef.get() : null;
    }

    /**
     * Package-private. After this, getImage returns null and downloadThumb no longer skips the
     * request.
     */
    void close() {
        if (mImageRef != null) {
            mImageRef.clear();
            mImageRef = null;
        }
    }

    public void onShare(OnThumbFinishCallback callback){
        synchronized (mCallbackLock) {
            mCallback = callback;
        }
    }

    /**
     * Stored on the WeiXinManager singleton, where WeiXinHandler invokes it for the next send
     * response and then clears it.
     */
    public void setSendMessageCallback(WXSendMessageCallback callback,Context context) {
        WeiXinManager.getInstance(context).mWXSendMessageCallback = callback;
    }
}
