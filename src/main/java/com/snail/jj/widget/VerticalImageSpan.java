/*
 * Draws an image span that sits vertically centred on its line of text. getSize stretches the
 * line's font metrics to the drawable's height, centred a quarter of the font height above the
 * baseline, and draw then centres the drawable between the line's top and bottom.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * 估算ImageSpan的大小
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        // Metrics change only when the layout asks for them. Example: drawable height 40 and font
        // height 20 give a half-height of 20 and a quarter of 5, so ascent is -25 and descent is
        // 15, together spanning the full 40 pixels.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHalfHeight = (rect.bottom - rect.top) / 2;
            int fontQuarter = fontHeight / 4;
            fm.ascent = -(drHalfHeight + fontQuarter);
            fm.top = fm.ascent;
            fm.bottom = drHalfHeight - fontQuarter;
            fm.descent = fm.bottom;
        }
        // The span's advance is the right bound, which equals the drawable's width when its left
        // bound is 0.
        return rect.right;
    }

    /**
     * 绘制图片
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        //让图片居中
        float offset = (bottom - top - drawable.getBounds().bottom) / 2;
        canvas.translate(x, top + offset);
        drawable.draw(canvas);
        canvas.restore();
    }

}
