/*
 * Linear layout manager whose smoothScrollToPosition runs a LinearSmoothScroller with a speed
 * taken from MILLISECONDS_PER_INCH rather than the scroller's default. The pace is set by the
 * field's value together with the screen density, so list jumps happen at a fixed, quick rate.
 */
package com.snail.jj.block.chat.videoconference.manager;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ClassName: ScrollSpeedLinearLayoutManger <br/>
 * Description: 修改LinearlayoutManger的滚动速度<br/>
*/
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    /**
     * 修改这个值可以改变滑动速度
     * 滑动每英寸花费的时间,单位毫秒
     */
    private float MILLISECONDS_PER_INCH = 3f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,final int position) {
        // A fresh scroller is built for each call, so a change to MILLISECONDS_PER_INCH affects
        // the next scroll.
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()){
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the base scroller, which asks this layout manager for the direction
                // toward targetPosition.
                return super.computeScrollVectorForPosition(targetPosition);
            }

            //改变每一个单位的滑动速率
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The return value is milliseconds per pixel: with density 2.0 it gives 3 / 2 =
                // 1.5 ms, so a 300 px scroll takes about 450 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.density;
            }
        };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

}
