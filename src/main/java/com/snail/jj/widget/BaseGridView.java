/*
 * Adds nothing to AppGridView and inherits its full-height onMeasure, so both classes measure
 * identically in layouts.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滚动、按内容撑开高度的 GridView（同 AppGridView），用于嵌套在 ScrollView 中
 */
public class BaseGridView extends AppGridView {

    public BaseGridView(Context context) {
        super(context);
    }

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
