/*
 * Single-method callback interface; onCameraResume takes no arguments and returns nothing.
 */
package com.dalleto.webrtc.service.sdk.service.listener;

public interface CameraResumeListener {
    void onCameraResume();
}
