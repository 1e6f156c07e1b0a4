// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /** The fork's hook for a filter over each NV21 camera frame. */
    interface CameraFrameBeauty {
        boolean onFrame(byte[] src, byte[] dst, int width, int height);

        void enableBeauty(boolean enable);

        boolean getBeautyEnable();
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
