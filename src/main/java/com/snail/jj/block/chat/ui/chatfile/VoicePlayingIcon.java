/*
 * Draws four vertical bars that rise and fall while playing. start posts a tick that advances a
 * frame counter and repaints every 150 ms. stop, or detaching from the window, cancels the tick
 * and draws every bar at its resting height.
 */
package com.snail.jj.block.chat.ui.chatfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放中的音频条动画
 */
public class VoicePlayingIcon extends View {
    private static final int BARS = 4;
    private static final long FRAME_MS = 150;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int frame;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            // The tick reschedules only while playing, so the loop ends once stop clears the flag.
            if (playing) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public VoicePlayingIcon(Context context) {
        this(context, null);
    }

    public VoicePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3D8AF7);
    }

    public void start() {
        // The guard keeps repeated start calls from posting a second tick loop.
        if (!playing) {
            playing = true;
            post(tick);
        }
    }

    public void stop() {
        playing = false;
        removeCallbacks(tick);
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into seven equal slots, with bars in the even slots and gaps in
        // between.
        float w = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // (frame + 3i) mod 7 steps through 0 to 6, which gives heights from 0.3 to 1.0 of the
            // view. For frame 0, bar 1 gets 0.3 + 0.7 × 3/6 = 0.65. When stopped, every bar sits
            // at 0.3.
            float level = playing ? 0.3f + 0.7f * (((frame + i * 3) % 7) / 6f) : 0.3f;
            float top = getHeight() * (1 - level);
            canvas.drawRect(i * 2 * w, top, i * 2 * w + w, getHeight(), paint);
        }
    }
}
