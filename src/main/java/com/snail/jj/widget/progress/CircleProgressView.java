/*
 * Draws a progress ring sized to the smaller of width and height: a translucent full circle, then
 * an opaque arc that starts at the top and sweeps clockwise in proportion to progress, with a
 * label centred inside. Subclasses can change the maximum through getMax and the label through
 * getText. setProgress clamps to 0..getMax and redraws.
 */
package com.snail.jj.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（0-100），中间显示百分比
 */
public class CircleProgressView extends View {

    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        // E.g. 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(getMax(), progress));
        invalidate();
    }

    protected int getMax() {
        return 100;
    }

    protected String getText(int progress) {
        return progress + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The stroke is a twelfth of the diameter, and the oval is inset by a full stroke so the
        // stroke, centred on its path, stays inside the view: at 120 px the stroke is 10 and the
        // oval spans 10 to 110.
        float stroke = size / 12f;
        float half = size / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - half + stroke, cy - half + stroke, cx + half - stroke, cy + half - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#55FFFFFF"));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.WHITE);
        // -90 degrees is the top; 45 out of 100 sweeps 162 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / getMax(), false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size / 4f);
        String text = getText(mProgress);
        // Subtracting the mean of descent and ascent centres the text vertically on cy.
        canvas.drawText(text, cx - mPaint.measureText(text) / 2f, cy - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
    }
}
