// Stand-in for the WebRTC Android library (org.webrtc.audio): only the members the code calls; carries no audio.
package org.webrtc.audio;

import android.content.Context;

/** Audio through the device's AudioManager only: the mute flags are kept, nothing is recorded or played. */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    private boolean microphoneMute;

    public static class Builder {
        private final Context context;

        Builder(Context context) { this.context = context; }

        public JavaAudioDeviceModule createAudioDeviceModule() { return new JavaAudioDeviceModule(); }
    }

    public static Builder builder(Context context) { return new Builder(context); }

    @Override
    public long getNativeAudioDeviceModulePointer() { return 0; }

    @Override
    public void release() {}

    @Override
    public void setMicrophoneMute(boolean mute) { microphoneMute = mute; }

    public boolean isMicrophoneMute() { return microphoneMute; }
}
