/*
 * Colours the status bar area of an Activity in immersive mode by adding a plain View, as tall as
 * the status bar, at the top of the window's decor view. The colour shows only after init; before
 * that, setStatusBarColor just stores the colour for init to use.
 */
package com.tencent.qgame.component.webview.ui;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qgame.component.webview.utils.ImmersiveUtils;

/**
 * 透明状态栏下盖在窗口顶部、与状态栏同高的着色view
 */
public class SystemBarCompact {

    public int mStatusBarColor;

    private final Activity mActivity;

    private final boolean mImmersive;

    private View mStatusBarTintView;

    public SystemBarCompact(Activity activity, boolean immersive, int color) {
        mActivity = activity;
        mImmersive = immersive;
        mStatusBarColor = color;
    }

    public void init() {
        // Does nothing when not immersive, and a second call does not add a second view.
        if (!mImmersive || mStatusBarTintView != null) {
            return;
        }
        mStatusBarTintView = new View(mActivity);
        // The height comes from the system status_bar_height dimension and is 0 when that resource
        // is missing, which leaves the view with no visible height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ImmersiveUtils.getStatusBarHeight(mActivity), Gravity.TOP);
        mStatusBarTintView.setBackgroundColor(mStatusBarColor);
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mStatusBarTintView, params);
    }

    public View getStatusBarTintView() {
        return mStatusBarTintView;
    }

    public void setStatusBarColor(int color) {
        mStatusBarColor = color;
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundColor(color);
        }
    }

    /**
     * dark为true时状态栏图标变为深色，用于浅色的状态栏
     */
    public void setStatusBarDarkMode(boolean dark) {
        // The light status bar flag exists only from API 23 on; on older versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = mActivity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // Other system UI flags are kept; only this one bit is set or cleared.
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
        }
    }
}
