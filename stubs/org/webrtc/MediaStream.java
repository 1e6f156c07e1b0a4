// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

public class MediaStream {
    private final String id;

    public MediaStream(String id) { this.id = id; }

    public String getId() { return id; }
}
