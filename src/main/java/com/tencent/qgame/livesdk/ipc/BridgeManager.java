/*
 * A singleton for the live actions the floating menu triggers: ending the broadcast and opening
 * the share panel.
 */
package com.tencent.qgame.livesdk.ipc;

import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.livesdk.share.ShareDialog;
import com.tencent.qgame.livesdk.widget.CameraPreviewWidget;
import com.tencent.qgame.livesdk.widget.WidgetManager;

/**
 * 悬浮窗菜单对直播的操作
 */
public class BridgeManager {

    private static final BridgeManager sInstance = new BridgeManager();

    public static BridgeManager getInstance() {
        return sInstance;
    }

    // 结束直播：隐藏并清空悬浮窗，关闭摄像头预览
    public void stopLiveBroadcast() {
        WidgetManager.getInstance().destroyWidget();
        // Called only while the camera is open, so this step closes the preview and never opens
        // it.
        if (CameraPreviewWidget.isCameraOpen()) {
            CameraPreviewWidget.showOrHideWidget();
        }
    }

    // 打开分享面板，分享内容由游戏设置
    public void shareLiveBroadcast() {
        // Uses the Activity given to LiveSdkManager.init; before init that Activity is null.
        ShareDialog.create(LiveSdkManager.getInstance().getActivity()).show();
    }
}
