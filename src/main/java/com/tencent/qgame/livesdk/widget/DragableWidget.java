/*
 * Base class for overlay windows that the user can drag around the screen. The constructor builds
 * the window parameters that subclasses pass to WindowManager when they show themselves. Touches
 * are tracked in screen coordinates: a press records where the finger and the window were. Each
 * move then places the window at that start position plus the finger's offset. Child views keep
 * taps until the finger passes the touch slop; after that, onTouch moves the window.
 */
package com.tencent.qgame.livesdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 可拖动的悬浮窗，窗口从左上角开始定位，不获取焦点
 */
public abstract class DragableWidget extends FrameLayout implements View.OnTouchListener {

    protected WindowManager mWindowManager;

    protected WindowManager.LayoutParams mParams;

    private final int mTouchSlop;

    // 按下时手指和窗口的位置
    private float mDownRawX;
    private float mDownRawY;
    private int mDownX;
    private int mDownY;

    public DragableWidget(Context context) {
        this(context, null);
    }

    public DragableWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragableWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        // Uses the overlay window type TYPE_APPLICATION_OVERLAY from Android 8.0, and the older
        // TYPE_PHONE below it.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input keeps going to the app underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        // With top-left gravity, x and y are offsets from the screen's top-left corner, which the
        // drag arithmetic in onTouch relies on.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnTouchListener(this);
    }

    /**
     * 按下由子view处理时也记下位置，移动超过touch slop后拦截，交给onTouch拖动窗口
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because the window itself moves, so view-relative
                // coordinates would shift under the finger. For example, with a slop of 8, a press
                // at x 100 and a move to 109 gives 9 > 8, so the gesture is taken from the child.
                return Math.abs(event.getRawX() - mDownRawX) > mTouchSlop
                        || Math.abs(event.getRawY() - mDownRawY) > mTouchSlop;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordDown(event);
                // Returning true on down is what makes this listener receive the following move
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Skips the update while the view is not added to a window, since updateViewLayout
                // needs an added view.
                if (getParent() != null) {
                    // For example, a window at x 40 pressed at raw x 200 with the finger now at
                    // 260 gives 40 + 60 = 100.
                    mParams.x = mDownX + (int) (event.getRawX() - mDownRawX);
                    mParams.y = mDownY + (int) (event.getRawY() - mDownRawY);
                    mWindowManager.updateViewLayout(this, mParams);
                }
                return true;
            default:
                // Up and cancel need no work; the next press overwrites the recorded values.
                return false;
        }
    }

    private void recordDown(MotionEvent event) {
        mDownRawX = event.getRawX();
        mDownRawY = event.getRawY();
        mDownX = mParams.x;
        mDownY = mParams.y;
    }

    protected abstract void show();

    protected abstract void hide();

    protected abstract void pause();

    protected abstract void resume();
}
