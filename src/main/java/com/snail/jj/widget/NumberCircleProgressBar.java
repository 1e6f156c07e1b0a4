/*
 * Fixes CircleProgressView's maximum at 60 and labels it with the plain progress number, so
 * progress 15 shows "15" out of 60.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.snail.jj.widget.progress.CircleProgressView;

/**
 * 录音倒计时的圆形进度：进度为已录秒数（满格为60秒），中间显示数字
 */
public class NumberCircleProgressBar extends CircleProgressView {

    /** 录音最长60秒 */
    private static final int MAX = 60;

    public NumberCircleProgressBar(Context context) {
        super(context);
    }

    public NumberCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getMax() {
        return MAX;
    }

    @Override
    protected String getText(int progress) {
        return String.valueOf(progress);
    }
}
