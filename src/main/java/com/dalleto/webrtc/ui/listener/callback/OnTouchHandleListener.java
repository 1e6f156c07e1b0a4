/*
 * Delegate for touch interception and touch handling that mirrors the Android view touch methods.
 */
package com.dalleto.webrtc.ui.listener.callback;

import android.view.MotionEvent;

public interface OnTouchHandleListener {
    boolean onInterceptTouchEvent(MotionEvent event);

    boolean onTouchEvent(MotionEvent event);
}
