/*
 * Pans targetView by changing its translation as the finger moves, but only while the scale set
 * through setScale is above 1; within this class only onScroll reads the scale.
 */
package com.dalleto.webrtc.ui.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a zoomed view with one finger, no further than its enlarged edges allow.
 */
public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final View targetView;
    private float scale = 1f;

    /**
     * Package-private, so only classes in this package build it and keep its scale updated.
     */
    ScrollGestureListener(View targetView) {
        this.targetView = targetView;
    }

    void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // At scale 1 or below there is no room to move; returning false reports the scroll as not
        // handled.
        if (scale <= 1f) {
            return false;
        }
        // Half of the extra size is the slack on each side. A width of 400 at scale 1.5 gives maxX
        // 100, so translationX stays within -100 to 100.
        float maxX = targetView.getWidth() * (scale - 1) / 2;
        float maxY = targetView.getHeight() * (scale - 1) / 2;
        // distanceX is the old position minus the new one, so it is subtracted to make the view
        // follow the finger.
        float x = Math.max(-maxX, Math.min(maxX, targetView.getTranslationX() - distanceX));
        float y = Math.max(-maxY, Math.min(maxY, targetView.getTranslationY() - distanceY));
        targetView.setTranslationX(x);
        targetView.setTranslationY(y);
        return true;
    }
}
