// Stand-in for the WebRTC Android library (org.webrtc, the media SDK's fork): only the members the code calls; carries no audio or video.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {}
}
