/*
 * Draws a corner ribbon itself in onDraw. It fills a band along the diagonal from bottom-left to
 * top-right with backPaint, then draws the text rotated by -45 degrees around the view's centre.
 * The setters change the text or the band colour and call invalidate, so the next draw uses them.
 */
package com.dalleto.webrtc.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A corner badge: a slanted band in the top-left corner with a short text on it.
 */
public class SlantedTextView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String slantedText = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.parseColor("#FF8C00"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the size follows the user's font scale setting.
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setmSlantedText(String text) {
        // Null becomes an empty string, so onDraw never passes null to drawText.
        slantedText = text == null ? "" : text;
        invalidate();
    }

    public String getmSlantedText() {
        return slantedText;
    }

    public void setslantedBackgroundColor(int color) {
        backPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The band is a third of the shorter side. For a 90 x 90 view it is 30, and the path runs
        // through (0,60), (60,0), (90,0) and (0,90).
        float band = Math.min(w, h) / 3f;
        Path path = new Path();
        path.moveTo(0, h - band);
        path.lineTo(w - band, 0);
        path.lineTo(w, 0);
        path.lineTo(0, h);
        path.close();
        canvas.drawPath(path, backPaint);
        // save and restore keep the rotation from affecting later drawing on this canvas.
        canvas.save();
        canvas.rotate(-45, w / 2f, h / 2f);
        // The baseline sits band/4 from the centre along the rotated vertical; with band 30 that
        // is 7.5 px.
        canvas.drawText(slantedText, w / 2f, h / 2f + band / 4f, textPaint);
        canvas.restore();
    }
}
