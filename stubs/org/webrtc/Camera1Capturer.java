// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A camera capturer without pixels: it reports opening, the first frame and closing, and hands one blank frame on. */
public class Camera1Capturer implements CameraVideoCapturer {
    private String deviceName;
    private final CameraEventsHandler events;
    private final CameraEnumerator enumerator;
    private CapturerObserver observer;
    private boolean capturing;

    public Camera1Capturer(String deviceName, CameraEventsHandler events, CameraEnumerator enumerator) {
        this.deviceName = deviceName;
        this.events = events;
        this.enumerator = enumerator;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (capturing) return;
        capturing = true;
        if (events != null) events.onCameraOpening(deviceName);
        if (observer != null) observer.onCapturerStarted(true);
        // frames come from the camera's thread after the start returns
        final CapturerObserver o = observer;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!capturing) return;
            if (o != null) o.onFrameCaptured(new VideoFrame(new VideoFrame.BlankBuffer(width, height), 0, System.nanoTime()));
            if (events != null) events.onFirstFrameAvailable();
        });
    }

    @Override
    public void stopCapture() {
        if (!capturing) return;
        capturing = false;
        if (observer != null) observer.onCapturerStopped();
        if (events != null) events.onCameraClosed();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {}

    @Override
    public void dispose() { stopCapture(); }

    @Override
    public boolean isScreencast() { return false; }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        String[] names = enumerator.getDeviceNames();
        for (String name : names) {
            if (!name.equals(deviceName)) {
                deviceName = name;
                if (handler != null) handler.onCameraSwitchDone(enumerator.isFrontFacing(name));
                return;
            }
        }
        if (handler != null) handler.onCameraSwitchError("No camera to switch to");
    }
}
