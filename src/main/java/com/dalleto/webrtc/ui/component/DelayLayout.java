/*
 * RelativeLayout that makes addViewInLayout publicly callable, which attaches a child without the
 * requestLayout and invalidate that addView performs.
 */
package com.dalleto.webrtc.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class DelayLayout extends RelativeLayout {
    public DelayLayout(Context context) {
        super(context);
    }

    public DelayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        return super.addViewInLayout(child, index, params);
    }

    public void addDelayViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        // The boolean from addViewInLayout is dropped, so callers cannot tell whether the child
        // was added.
        addViewInLayout(child, index, params);
    }

}
