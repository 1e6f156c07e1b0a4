/*
 * Pair of callbacks, each given the WheelView, for when scrolling starts and when it finishes.
 */
package com.snail.jj.widget.iospicker;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheelView);
    void onScrollingFinished(WheelView wheelView);
}
