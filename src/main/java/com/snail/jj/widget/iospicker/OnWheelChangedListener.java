/*
 * Callback that receives a WheelView together with its old and new integer values.
 */
package com.snail.jj.widget.iospicker;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheelView, int oldValue, int newValue);
}
