/*
 * Common contract for notch detectors: whether a window's screen has a notch, and its height.
 */
package com.dalleto.webrtc.utils.notch.interfaces;

import android.view.Window;

public interface INotchSupport {

    boolean isNotchScreen(Window window);

    int getNotchHeight(Window window);
}
