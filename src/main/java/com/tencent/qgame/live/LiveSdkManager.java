/*
 * A singleton holding the game's Activity and its Application, both set by init and null before
 * it; HttpRequestQueue and BridgeManager read them.
 */
package com.tencent.qgame.live;

import android.app.Activity;
import android.app.Application;

/**
 * 直播SDK入口，游戏初始化时传入自己的Activity
 */
public class LiveSdkManager {

    private static final LiveSdkManager sInstance = new LiveSdkManager();

    private Activity mActivity;

    private Application mApplication;

    public static LiveSdkManager getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        mApplication = activity.getApplication();
    }

    public Application getApplication() {
        return mApplication;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
