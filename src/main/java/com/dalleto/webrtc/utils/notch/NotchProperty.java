package com.dalleto.webrtc.utils.notch;

/** What is known about a screen's notch. */
public class NotchProperty {
    private boolean notch;
    private int notchHeight;

    public int getNotchHeight() {
        return notchHeight;
    }
}
