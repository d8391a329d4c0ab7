/*
 * Renders a full-frame privacy cover image sized to the live capture resolution. It loads a source
 * picture from an asset path or from a content or resource Uri, stretches it over a new ARGB
 * bitmap of the capture width and height, and draws a centered notice string on top. When no Uri
 * or notice is passed, a bundled portrait or landscape drawable and a default string resource are
 * used. Any load or decode failure, including running out of memory, yields null instead of a
 * bitmap.
 */
package com.tencent.qgame.livesdk.live_media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qgame.live.startup.director.LiveInfo;
import com.tencent.qgame.live.startup.director.LiveManager;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.livesdk.R;

import java.io.InputStream;

public class PrivacyModelHelper {

    private static final String TAG = PrivacyModelHelper.class.getSimpleName();

    public static Bitmap getPrivacyBitmap(Context context, Uri privacyUri , String privacyNotice , boolean isPortrait) {
        Bitmap bitmap;
        Bitmap srcBitmap;

        if (privacyNotice == null) {
            privacyNotice = context.getResources().getString(R.string.default_privacy_notice);
        }

        if (privacyUri == null) {
            privacyUri = getDefaultPrivacyUri(context,isPortrait);
        }

        LiveInfo liveInfo = LiveManager.getInstance().liveInfo;
        try {
            InputStream inputStream;
            // A Uri without a scheme is taken as a path inside the app's assets. Anything with a
            // scheme, including the android.resource Uri built by getDefaultPrivacyUri, goes
            // through the ContentResolver.
            if (privacyUri.getScheme() == null) {
                inputStream = context.getAssets().open(privacyUri.toString());
            } else {
                inputStream = context.getContentResolver().openInputStream(privacyUri);
            }

            try {
                // The output always has LiveManager's capture size, whatever the source size is.
                // The source is stretched onto it below, so its aspect ratio is not kept.
                bitmap = Bitmap.createBitmap(liveInfo.getCaptureWidth(), liveInfo.getCaptureHeight(),
                        Bitmap.Config.ARGB_8888);
                srcBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (OutOfMemoryError error) {
                LiveLog.d(TAG, "init privacy bitmap outOfMemory");
                return null;
            } finally {
                // Closed in finally, so the stream is released on the out-of-memory return as
                // well.
                inputStream.close();
            }

            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            Rect srcBound = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            Rect dstBound = new Rect(0, 0, liveInfo.getCaptureWidth(), liveInfo.getCaptureHeight());
            canvas.drawBitmap(srcBitmap, srcBound, dstBound, paint);

            if (!TextUtils.isEmpty(privacyNotice)) {
                // 36 at a 720 short side, scaled to the capture size
                float ptSize = 36f / (720f / Math.min(liveInfo.getCaptureWidth(),
                        liveInfo.getCaptureHeight()));
                // Example: a 1280x720 capture has a short side of 720, giving 36. A 1920x1080
                // capture has 1080, giving 36 / (720 / 1080) = 54.
                paint.setTextSize(ptSize);
                float textWidth = paint.measureText(privacyNotice);
                paint.setColor(context.getResources().getColor(R.color.btn_caption));
                // x centers the measured text width. y is the text baseline, near mid-height; for
                // example (720 - 36) / 2 = 342 for a 720-high capture.
                canvas.drawText(privacyNotice, (liveInfo.getCaptureWidth() - textWidth) / 2,
                        (liveInfo.getCaptureHeight() - ptSize) / 2, paint);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Uri getDefaultPrivacyUri(Context context , boolean isPortrait) {
        int resId = isPortrait ? R.drawable.bg_privacy_portriat : R.drawable.bg_privacy_landscape;
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getPackageName() + "/" + resId);
    }

}
