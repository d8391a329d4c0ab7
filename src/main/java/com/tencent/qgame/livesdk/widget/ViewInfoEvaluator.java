/*
 * Interpolates x, y, width and height linearly between two ViewInfo values for a property
 * animator, returning a new object on each call.
 */
package com.tencent.qgame.livesdk.widget;

import android.animation.TypeEvaluator;

public class ViewInfoEvaluator implements TypeEvaluator<ViewInfo> {

    @Override
    public ViewInfo evaluate(float fraction, ViewInfo start, ViewInfo end) {
        // Each step truncates toward zero: fraction 0.5 from x 0 to 15 gives 7, and fraction 1
        // gives the end value exactly.
        return new ViewInfo(start.x + (int) (fraction * (end.x - start.x)),
                start.y + (int) (fraction * (end.y - start.y)),
                start.width + (int) (fraction * (end.width - start.width)),
                start.height + (int) (fraction * (end.height - start.height)));
    }
}
