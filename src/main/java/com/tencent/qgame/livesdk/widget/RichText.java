/*
 * Spannable text for danmaku messages. Its image span draws the picture centred on the text line
 * instead of sitting on the baseline.
 */
package com.tencent.qgame.livesdk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

/**
 * 弹幕内容
 */
public class RichText extends SpannableString {

    public RichText(CharSequence source) {
        super(source);
    }

    /**
     * 和文字垂直居中的图片
     */
    public static class CenterImageSpan extends ImageSpan {

        public CenterImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            Drawable drawable = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Ascent is negative, so (descent + ascent) / 2 is the text's middle relative to
            // baseline y, and subtracting half the image height centres the image there. For
            // example, y 100, ascent -30, descent 8 and height 20 give 100 - 11 - 10 = 79.
            int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
            // Saved and restored so the translation does not affect later drawing on the shared
            // canvas.
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
