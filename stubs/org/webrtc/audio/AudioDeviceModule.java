// Stand-in for the WebRTC Android library (org.webrtc.audio): only the members the code calls; carries no audio.
package org.webrtc.audio;

public interface AudioDeviceModule {
    long getNativeAudioDeviceModulePointer();

    void release();

    void setMicrophoneMute(boolean mute);
}
