/*
 * Callback that passes a WheelView and an item index to its listener.
 */
package com.snail.jj.widget.iospicker;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheelView, int itemIndex);
}
