/*
 * Draws a progress bar with an indicator drawable above the current progress point. onMeasure adds
 * the indicator's bounds height to the measured height so there is room above the track. onDraw
 * moves the progress drawable's layers down by that height and sizes the progress and pattern
 * layers to the current fraction through updateProgressBar. It then lets the base class draw the
 * bar and translates the canvas so the indicator is centred on the progress layer's right edge.
 * setProgress invalidates, so each new value repaints the indicator in its new place.
 */
package com.snail.jj.block.chat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.snail.jj.R;

public class IndicatorProgressBar extends ProgressBar {
    /**
     * Only the bounds of this drawable are used for the extra height and for centring, not its
     * intrinsic size; setProgressIndicator stores the drawable without changing its bounds.
     */
    private Drawable m_indicator; // 指示器
    /**
     * Extra leftward shift of the indicator in pixels. Every constructor path reaches init, which
     * replaces the default of 5 with the styled dimension, or with 0 when that attribute is
     * absent.
     */
    private int m_offset = 5;

    public IndicatorProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public IndicatorProgressBar(Context context) {
        this(context, null);
    }

    public IndicatorProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // 获取attribute的配置值：索引1为指示器图片，索引0为偏移量
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorProgressBar, defStyleAttr, 0);
        if (a != null) {
            m_indicator = a.getDrawable(1);
            if (m_indicator != null) {
                // Bounds are set to the intrinsic size here because the width and height helpers
                // read bounds, and a drawable's default bounds are empty, which would give 0 extra
                // height.
                m_indicator.setBounds(0, 0, m_indicator.getIntrinsicWidth(), m_indicator.getIntrinsicHeight());
            }
            // getDimension returns pixels as a float, and the cast truncates it, so 4.8 becomes 4.
            m_offset = (int) a.getDimension(0, 0);
            // The TypedArray goes back to the framework pool once both values are read, so it must
            // not be used after this line.
            a.recycle();
        }
    }

    public void setProgressIndicator(Drawable indicator) {
        m_indicator = indicator;
    }

    public void setOffset(int offset) {
        this.m_offset = offset;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (m_indicator != null) {
            // The measured height grows by the indicator height. For example, a 10 px bar with a
            // 24 px indicator measures 34 px, which leaves room for the track that onDraw moves
            // down.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + getIndicatorHeight());
        }
    }

    private int getIndicatorWidth() {
        // copyBounds returns a new Rect, so reading the size leaves the drawable's own bounds
        // untouched. A null indicator counts as 0.
        return (m_indicator == null)? 0 : m_indicator.copyBounds().width();
    }

    private int getIndicatorHeight() {
        return (m_indicator == null)? 0 : m_indicator.copyBounds().height();
    }

    /**
     * 将进度条下移到指示器下方绘制，并在当前进度位置绘制指示器
     * @param canvas
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        Drawable d = getProgressDrawable();

        if (m_indicator != null) {
            if (d != null && d instanceof LayerDrawable) {
                LayerDrawable progressDrawable = (LayerDrawable)d;

                // Each layer's top is moved to the indicator height so the track starts just below
                // the indicator.
                for (int i = 0 ; i < progressDrawable.getNumberOfLayers(); i++) {
                    ((LayerDrawable)d).getDrawable(i).getBounds().top = getIndicatorHeight();

                    ((LayerDrawable)d).getDrawable(i).getBounds().bottom =
                            getIndicatorHeight() + ((LayerDrawable)d).getDrawable(i).getBounds().height();
                }
            }
            else if (d != null) {
                d.getBounds().top = getIndicatorHeight();

                d.getBounds().bottom =
                        getIndicatorHeight() + d.getBounds().height();
            }
        }

        // The layers are resized after the shift and before super.onDraw, so the bar is drawn at
        // the current progress.
        updateProgressBar();

        super.onDraw(canvas);
        if (m_indicator != null) {
            // save and restore keep the translation below from affecting any later drawing on this
            // canvas.
            canvas.save();

            int offset = 0;
            if (d != null && d instanceof LayerDrawable) {
                // The right edge of the layer with id progress marks the current progress point,
                // so a LayerDrawable used here needs that layer.
                offset = ((LayerDrawable)d).findDrawableByLayerId(R.id.progress).getBounds().right;
            }
            else if (d != null) {
                offset = d.getBounds().right;
            }

            // 这里有个坑！如果是ProgressBar，必须加getPaddingLeft()
            canvas.translate(offset - (getIndicatorWidth()/2) - m_offset + getPaddingLeft(), 0);
            // With a progress edge of 120, an indicator 30 wide, m_offset 5 and left padding 16,
            // the shift is 120 - 15 - 5 + 16 = 116. The indicator then spans 116 to 146, centred
            // on 131.
            m_indicator.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // invalidate makes onDraw run again, which resizes the layers and moves the indicator for
        // the new value.
        invalidate();
    }

    private float getScale(int progress) {
        int max = getMax();
        // Gives the filled fraction of the range; for example, 30 of a max of 120 gives 0.25. A
        // max of 0 or less yields 0 instead of dividing by zero.
        return max > 0 ? (float) progress / (float) max : 0;
    }

    private void updateProgressBar() {
        Drawable drawable = getProgressDrawable();
        // Only layered drawables are resized here, and any other drawable is left to the base
        // class.
        if (drawable == null || !(drawable instanceof LayerDrawable)) {
            return;
        }

        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        float scale = getScale(getProgress());

        Drawable progressDrawable = layerDrawable.findDrawableByLayerId(R.id.progress);

        // The full track width comes from the whole LayerDrawable, not from a single layer.
        int layoutWidth = layerDrawable.getBounds().right - layerDrawable.getBounds().left;

        if (progressDrawable != null) {
            Rect bounds = progressDrawable.getBounds();
            // The width is rounded to the nearest pixel. A 200 px track at scale 0.333 gives
            // (int)(66.6 + 0.5) = 67, so right = left + 67.
            bounds.right = bounds.left + (int) ((layoutWidth) * scale + 0.5f);
            progressDrawable.setBounds(bounds);
        }

        Drawable pattern = layerDrawable.findDrawableByLayerId(R.id.pattern);
        if (pattern != null) {
            if (progressDrawable != null) {
                Rect bounds = progressDrawable.copyBounds();
                int left = bounds.left;
                int right = bounds.right;
                // The pattern is inset by one pixel on each side of the progress area. left moves
                // only while it stays at or before right, and right moves only when it is
                // positive. For example, progress 10..77 gives a pattern of 11..76.
                left = (left + 1 <= right) ? (left + 1) : (left);
                right = (right > 0) ? (right - 1) : (right);
                bounds.left = left;
                bounds.right = right;
                pattern.setBounds(bounds);
            } else {
                // With no progress layer, the pattern itself is sized to the progress fraction,
                // using the same rounding.
                Rect bounds = pattern.getBounds();
                bounds.right = bounds.left + (int)(layoutWidth * scale + 0.5f);
                pattern.setBounds(bounds);
            }
        }
    }
}
