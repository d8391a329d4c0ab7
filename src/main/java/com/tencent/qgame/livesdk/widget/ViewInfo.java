/*
 * Mutable position and size of an overlay window; ViewInfoEvaluator interpolates this value for
 * animations.
 */
package com.tencent.qgame.livesdk.widget;

/**
 * 悬浮窗动画中的位置和大小
 */
public class ViewInfo {
    public int x;
    public int y;
    public int width;
    public int height;

    public ViewInfo(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
