/*
 * Routes a view's touch events either to a scroll detector or to a pinch-scale detector, and drops
 * a quick second tap. Single-finger events go to scrolling while no scale gesture is active. Once
 * two fingers appear, every event goes to the scale detector until the last finger lifts, and the
 * scale listener's zoom is copied into the scroll listener.
 */
package com.dalleto.webrtc.ui.listener;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.snail.MediaSdkApi.RenderTouchEventApi;

public class GestureViewManager implements RenderTouchEventApi {

    private static final String TAG = "GestureViewManager";
    private ScaleGestureDetector scaleGestureManager;//缩放手势事件
    private GestureDetector scrollGestureManager;    //滚动手势事件
    private ScaleGestureListener scaleGestureListener;
    private ScrollGestureListener scrollGestureListener;
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;
    //标识手势是否结束
    private boolean isScaleEnd = true;
    boolean isMove =false;
    public GestureViewManager(Context context, View targetView) {
        scaleGestureListener = new ScaleGestureListener(targetView);
        scrollGestureListener = new ScrollGestureListener(targetView);
        scaleGestureManager = new ScaleGestureDetector(context, scaleGestureListener);
        scrollGestureManager = new GestureDetector(context, scrollGestureListener);
    }

    @Override
    public boolean  onTouchIn(View targetView, MotionEvent event) {

        // Only the last finger lifting matches ACTION_UP; a copy is kept since the passed event
        // may be recycled after dispatch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mPreviousUpEvent = MotionEvent.obtain(event);
            isMove =false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isMove =true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A qualifying second down returns false before either detector sees it, though it
            // still becomes the current down.
            if (mPreviousUpEvent != null && mCurrentDownEvent != null
                    && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {
                LoggerHelper.getInstance().log(
                        Log.DEBUG, TAG, "isConsideredDoubleTap  true");
                mCurrentDownEvent = MotionEvent.obtain(event);
                return false;
            }
            mCurrentDownEvent = MotionEvent.obtain(event);
        }
        //只支持单指正常触摸滑动
        if (event.getPointerCount() == 1 && isScaleEnd){
           scrollGestureManager.onTouchEvent(event);
        }  else if (event.getPointerCount() == 2 || !isScaleEnd){
            isScaleEnd = event.getAction() == MotionEvent.ACTION_UP;
            if(isScaleEnd) scaleGestureListener.onActionUp();
            scrollGestureListener.setScale(scaleGestureListener.getScale());
            scaleGestureManager.onTouchEvent(event);
        }
        return true;
    }

    public void refreshCalc(){
    }


    private static final int DOUBLE_TAP_TIMEOUT = 200;
    /**
     * A double tap needs at most 200 ms from the previous up to this down, and this down must be
     * under 100 pixels (squared distance below 10000) from both the previous up and the previous
     * down.
     */
    private boolean isConsideredDoubleTap(
            MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        if (deltaTime > DOUBLE_TAP_TIMEOUT) {
            return false;
        }

        // Coordinates are truncated first; e.g. up at (10.9, 20) and down at (40, 60) give -30 and
        // -40, a squared sum of 2500.
        int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
        int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
        int slopSquare = deltaX * deltaX + deltaY * deltaY;
        deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return slopSquare < 10000
                && (deltaX * deltaX + deltaY * deltaY < 10000) ;
    }

}
