// Stand-in for the QQ share SDK's entry (the QQ app can't be had here). QQ is not installed, so a share
// answers onError, unless a test's own call sets sInstalled; then it answers onComplete. The last share is kept.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_SUMMARY = "summary";
    public static final String SHARE_TARGET_URL = "targetUrl";
    public static final String SHARE_IMAGE_URL = "imageUrl";

    public static boolean sInstalled = false;
    /** "qq" or "qzone", and the params of the last share. */
    public static String sLastTarget;
    public static Bundle sLastShare;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, IUiListener listener) {
        if (!sInstalled) {
            listener.onError(new UiError(-1, "QQ not installed"));
            return;
        }
        sLastTarget = target;
        sLastShare = params;
        listener.onComplete(null);
    }
}
