/*
 * A process-wide singleton that owns one LiveWidget and forwards lifecycle requests to it. Every
 * public action posts a Runnable to a main-looper Handler, so the widget is created and touched
 * only on the UI thread, and requests run in the order they were made. Each action other than
 * createWidget skips silently while no widget exists, so createWidget has to be called first.
 * destroyWidget hides and clears the widget but keeps the instance, so a later createWidget reuses
 * it instead of inflating a new one.
 */
package com.tencent.qgame.livesdk.widget;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.livesdk.R;
import com.tencent.qgame.livesdk.util.SystemUtil;

public class WidgetManager {

    private static WidgetManager sMe;

    private LiveWidget mLiveWidget;

    private Handler mHandler;

    private WidgetManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronization makes the lazy creation safe when the first calls come from several threads
     * at once.
     */
    public static synchronized WidgetManager getInstance() {
        if (sMe == null) {
            sMe = new WidgetManager();
        }
        return sMe;
    }

    public void createWidget() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveWidget == null) {
                    // The layout is inflated with the application context and no parent. The cast
                    // requires the layout's root view to be a LiveWidget.
                    mLiveWidget = (LiveWidget) LayoutInflater.from(LiveSdkManager.getInstance().getApplication()).inflate(R.layout.widget_live, null);
                    mLiveWidget.initUI();
                }
            }
        });
    }

    /**
     * This returns null until the posted creation has run, so it is still null right after a
     * createWidget call made on the main thread.
     */
    public LiveWidget getWidget() {
        return mLiveWidget;
    }

    /**
     * The Intent is captured and handed over later on the main thread, so changes made to it
     * before that point are seen by initData.
     */
    public void initWidget(final Intent extras) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveWidget != null) {
                    mLiveWidget.initData(extras);
                }
            }
        });
    }

    //通知开启悬浮窗
    public void showWidget() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveWidget != null) {
                    mLiveWidget.show();
                    // On KitKat and above the permission hint is shown only when the overlay check
                    // fails. Below KitKat no check is made and the hint is always shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        boolean isGranted = SystemUtil.isPermissionGranted(LiveSdkManager.getInstance().getApplication());
                        if (!isGranted) {
                            Toast.makeText(LiveSdkManager.getInstance().getApplication(), "如弹幕面板未弹出，请至应用权限管理进行悬浮窗授权。", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(LiveSdkManager.getInstance().getApplication(), "如弹幕面板未弹出，请至应用权限管理进行悬浮窗授权。", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    //隐藏悬浮窗
    public void hideWidget() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveWidget != null) {
                    mLiveWidget.hide();
                }
            }
        });
    }

    //停止弹幕
    public void pauseWidget() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveWidget != null) {
                    mLiveWidget.pause();
                }
            }
        });
    }

    //继续弹幕
    public void resumeWidget() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveWidget != null) {
                    mLiveWidget.resume();
                }
            }
        });
    }

    //销毁弹幕widget
    public void destroyWidget() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveWidget != null) {
                    mLiveWidget.hide();
                    mLiveWidget.clear();
                }
            }
        });
    }

}
