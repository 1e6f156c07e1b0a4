/*
 * Draws one dot per ScrollLayout page and highlights the current one. bindScrollViewGroup takes
 * the starting page and subscribes to page changes; each change stores the new index and redraws.
 * Before binding, or with one page or fewer, nothing is drawn.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ScrollLayout 的页码指示点：当前页为深色圆点
 */
public class PageControlView extends View implements ScrollLayout.OnScreenChangeListener {

    private ScrollLayout mScrollLayout;
    private int mCurrent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageControlView(Context context) {
        super(context);
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindScrollViewGroup(ScrollLayout scrollLayout) {
        mScrollLayout = scrollLayout;
        mCurrent = scrollLayout.getCurScreen();
        scrollLayout.addOnScreenChangeListener(this);
        invalidate();
    }

    @Override
    public void onScreenChange(int currentScreen) {
        mCurrent = currentScreen;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mScrollLayout == null ? 0 : mScrollLayout.getPageCount();
        if (count <= 1) {
            return;
        }
        // Sizes scale with density. Example: 3 pages, density 2 and width 200 give radius 6, gap
        // 20, total span 40 and startX 80, so the centres fall at 80, 100 and 120.
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 10 * density;
        float total = (count - 1) * gap;
        float startX = getWidth() / 2f - total / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The current page uses the first, darker colour and every other page uses the second.
            mPaint.setColor(i == mCurrent ? Color.parseColor("#888888") : Color.parseColor("#D8D8D8"));
            canvas.drawCircle(startX + i * gap, cy, radius, mPaint);
        }
    }
}
