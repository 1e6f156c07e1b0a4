/*
 * Single callback fired when a display mode changes, passing whether it is now hidden.
 */
package com.dalleto.webrtc.ui.listener.callback;

public interface SwitchModeListener {
    void onModeChanged(boolean isHide);
}
