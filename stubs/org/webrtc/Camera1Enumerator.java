// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Cameras as the device (android.hardware.Camera) reports them, named "Camera N, Facing front|back". */
public class Camera1Enumerator implements CameraEnumerator {
    public Camera1Enumerator(boolean captureToTexture) {}

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = "Camera " + i + ", Facing " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back");
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) { return deviceName.endsWith("front"); }

    @Override
    public boolean isBackFacing(String deviceName) { return deviceName.endsWith("back"); }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        return new ArrayList<>(Arrays.asList(new CameraEnumerationAndroid.CaptureFormat(320, 240),
                new CameraEnumerationAndroid.CaptureFormat(640, 480), new CameraEnumerationAndroid.CaptureFormat(1280, 720)));
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName, eventsHandler, this);
    }
}
