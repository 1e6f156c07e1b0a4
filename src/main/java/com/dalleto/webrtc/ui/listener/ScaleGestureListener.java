/*
 * Turns pinch gestures into a zoom level applied to a view's scaleX and scaleY. Each onScale step
 * changes the zoom by the relative change in finger span, clamps it at a minimum of 1 and
 * recentres the view there. onScaleEnd saves the result and marks the gesture finished, so the
 * next step restarts span tracking.
 */
package com.dalleto.webrtc.ui.listener;

import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dalleto.webrtc.utils.helper.LoggerHelper;

public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "ScaleGestureListener";
    //上一次两指间的距离
    private float lastSpan;
    private float mCurrentSpan;
    private float mLastSpan;
    private float mStartSpan;

    private float scale = 1f;//当前缩放精度
    private float scaleTemp = 1f;//缩放最后精度
    private boolean isEnd = true;
    private View targetView;

    ScaleGestureListener(View targetView) {
        this.targetView = targetView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float currentSpan = detector.getCurrentSpan();
        if (isEnd) {//首次触发的时候，记录初始距离
            lastSpan = currentSpan;
            isEnd = false;
        }
        // A growing span lowers factor below 1 and raises scale: from 200 to 250 pixels, factor
        // 0.8 adds 0.2. The first step after an end uses equal spans, so it adds nothing.
        float factor = lastSpan / currentSpan;
        scale += 1 - factor;
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "缩放精度: " + scale);

        // 设置最小放大比例
        if (scale <= 1.0f) {
            scale = 1f;
            // 重置view位置
            targetView.setTranslationX(0);
            targetView.setTranslationY(0);
        }

        targetView.setScaleX(scale);
        targetView.setScaleY(scale);
        // lastSpan is tracked here rather than taken from the detector's start span, so each step
        // compares only with the previous one.
        lastSpan = detector.getCurrentSpan();
        //返回false表示事件未被处理，检测器会继续累积移动
        return false;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mStartSpan = detector.getCurrentSpan();
        mLastSpan = mStartSpan;
        //返回值：true - 表示事件来了，可以继续接收下一个事件；false - 不再接收事件
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        //缩放事件结束后，保存当前缩放精度
        scaleTemp = scale;
        isEnd = true;
    }

    float getScale() {
        return scale;
    }

    /**
     * Resets zoom to 1 without touching translation or the end flag.
     */
    public void refreshCalc() {
        scale = 1f;//当前缩放精度
        scaleTemp = 1f;//缩放最后精度
        targetView.setScaleX(scale);
        targetView.setScaleY(scale);

    }

    /**
     * 监听手指抬起事件，保证图片回复正常大小
     */
    void onActionUp() {
        if (scaleTemp < 1f) {
            scale = 1f;
            targetView.setScaleX(scale);
            targetView.setScaleY(scale);
            targetView.setTranslationX(0);
            targetView.setTranslationY(0);
            scaleTemp = scale;
        }
    }
}
