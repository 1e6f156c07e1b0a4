/*
 * A ViewPager that creates one GestureDetector with a default listener when constructed and hands
 * it out through getGestureDetector. The pager never feeds touch events to it, so callers must
 * pass their own events in.
 */
package com.snail.jj.block.snailbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;

import androidx.viewpager.widget.ViewPager;

/**
 * 子版块的 ViewPager，带一个手势识别器供触摸监听使用
 */
public class MyViewPager extends ViewPager {

    private final GestureDetector gestureDetector;

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }
}
