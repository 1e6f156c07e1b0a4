// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

/** The fork's static beauty filter slot for camera frames. */
public class Camera1Session {
    private static CameraVideoCapturer.CameraFrameBeauty beauty;

    public static void setBeauty(CameraVideoCapturer.CameraFrameBeauty filter) { beauty = filter; }
}
