/*
 * Callbacks for camera events: opening, error and freeze carry a camera id, while disconnect,
 * close and first-frame carry none.
 */
package com.dalleto.webrtc.service.sdk.interfaces;

public interface CameraListener {

    public void onCameraOpening(String cameraId);

    public void onCameraError(String cameraId);

    public void onCameraDisconnected();

    public void onCameraFreezed(String cameraId);

    public void onCameraClosed();

    public void onFirstFrameAvailable();

}
