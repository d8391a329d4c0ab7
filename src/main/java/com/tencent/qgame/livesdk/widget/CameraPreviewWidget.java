/*
 * Shows the front camera's live preview in a draggable overlay window, toggled from one static
 * entry point. showOrHideWidget creates a single shared instance on first use and registers it as
 * the SurfaceView's holder callback. It then opens or closes the widget and posts the resulting
 * state on RxBus. The preview starts only once the camera is open and the surface exists. Both
 * show and surfaceCreated try startPreview, and whichever runs last succeeds. hide releases the
 * camera and detaches the window.
 */
package com.tencent.qgame.livesdk.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.qgame.component.utils.RxBus;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.livesdk.R;
import com.tencent.qgame.livesdk.event.CameraEvent;

/**
 * 前置摄像头预览的悬浮窗，每次打开或关闭都通过RxBus发出CameraEvent
 */
public class CameraPreviewWidget extends DragableWidget implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreviewWidget";

    /**
     * Created on the first toggle and kept afterwards; isCameraOpen reads it, and returns false
     * before the first toggle.
     */
    private static CameraPreviewWidget sWidget;

    private Camera mCamera;

    private SurfaceHolder mHolder;

    /**
     * True only after the camera opened and the window was added; reset by hide.
     */
    private boolean mIsDisplay;

    public CameraPreviewWidget(Context context) {
        super(context);
    }

    public CameraPreviewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreviewWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void showOrHideWidget() {
        if (sWidget == null) {
            // Inflated from the application context with no parent, because the view lives in its
            // own WindowManager window rather than an activity layout.
            sWidget = (CameraPreviewWidget) LayoutInflater.from(LiveSdkManager.getInstance().getApplication())
                    .inflate(R.layout.widget_camera_preview, null);
            ((SurfaceView) sWidget.findViewById(R.id.preview_camera)).getHolder().addCallback(sWidget);
        }
        if (sWidget.mIsDisplay) {
            sWidget.hide();
        } else {
            sWidget.show();
        }
        // Posted after the toggle, so the event carries the new state; if the camera failed to
        // open, it reports false.
        RxBus.getInstance().post(new CameraEvent(sWidget.mIsDisplay));
    }

    public static boolean isCameraOpen() {
        return sWidget != null && sWidget.mIsDisplay;
    }

    @Override
    protected void show() {
        try {
            mCamera = Camera.open(frontCameraId());
        } catch (RuntimeException e) {
            LiveLog.e(TAG, "open camera failed", e);
            // On failure the window is not added and mIsDisplay stays false, so the next toggle
            // tries show again.
            return;
        }
        mWindowManager.addView(this, mParams);
        mIsDisplay = true;
        // Does nothing yet if the surface has not been created; surfaceCreated starts the preview
        // later.
        startPreview();
    }

    @Override
    protected void hide() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Removed at once rather than queued, so the view is detached when hide returns.
        mWindowManager.removeViewImmediate(this);
        mIsDisplay = false;
    }

    @Override
    protected void pause() {
        // Only hides the view; the camera stays open and the window stays added.
        setVisibility(GONE);
    }

    @Override
    protected void resume() {
        setVisibility(VISIBLE);
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // With no front-facing camera reported, camera id 0 is used.
        return 0;
    }

    // 预览画面要等surface创建后才能显示
    private void startPreview() {
        if (mCamera != null && mHolder != null) {
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                LiveLog.e(TAG, "start preview failed", e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a camera opened later can attach to this surface.
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that startPreview never attaches to a destroyed surface.
        mHolder = null;
    }
}
