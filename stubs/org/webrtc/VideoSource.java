// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

/** A video source: captured frames go to the tracks made from it. */
public class VideoSource extends MediaSource {
    private final boolean screencast;
    final java.util.List<VideoTrack> tracks = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final CapturerObserver observer = new CapturerObserver() {
        @Override public void onCapturerStarted(boolean success) {}
        @Override public void onCapturerStopped() {}
        @Override public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack t : tracks) t.deliver(frame);
        }
    };

    public VideoSource(boolean isScreencast) { this.screencast = isScreencast; }

    public boolean isScreencast() { return screencast; }

    public CapturerObserver getCapturerObserver() { return observer; }

    public void setAdaptParams(float scale, int fps) {}

    public void setAdaptParams(int scale, int fps) {}
}
