package com.dalleto.webrtc.utils.notch.interfaces;

import com.dalleto.webrtc.utils.notch.NotchProperty;

/**
 * Notch get notch property listener
 */
public interface OnNotchCallBack {
    /**
     * Receives the collected notch properties as one NotchProperty.
     */
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
