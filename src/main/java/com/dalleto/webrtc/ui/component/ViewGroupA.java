/*
 * Passes both touch hooks to one listener when one is set. The intercept and handle decisions then
 * come wholly from the listener, and FrameLayout's own handling runs only while no listener is
 * set.
 */
package com.dalleto.webrtc.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dalleto.webrtc.ui.listener.callback.OnTouchHandleListener;

/**
 * A FrameLayout that lets a listener intercept and handle its touches.
 */
public class ViewGroupA extends FrameLayout {
    private OnTouchHandleListener onTouchHandleListener;

    public ViewGroupA(Context context) {
        super(context);
    }

    public ViewGroupA(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Can be replaced or set to null at any time; each later touch event uses whatever is set
     * then.
     */
    public void setOnTouchHandleListener(OnTouchHandleListener listener) {
        this.onTouchHandleListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onTouchHandleListener != null) {
            // Returning true here takes the gesture away from child views, which then receive
            // ACTION_CANCEL.
            return onTouchHandleListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTouchHandleListener != null) {
            return onTouchHandleListener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
