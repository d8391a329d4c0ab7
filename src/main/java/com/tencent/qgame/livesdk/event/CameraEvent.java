/*
 * An immutable event carrying whether the camera preview is open.
 */
package com.tencent.qgame.livesdk.event;

/**
 * 摄像头预览打开或关闭
 */
public class CameraEvent {
    public final boolean previewOpen;

    public CameraEvent(boolean previewOpen) {
        this.previewOpen = previewOpen;
    }
}
