// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    /** The fork adds a maximum bitrate (kbps) to the upstream arguments. */
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile, int maxBitrate) {}
}
