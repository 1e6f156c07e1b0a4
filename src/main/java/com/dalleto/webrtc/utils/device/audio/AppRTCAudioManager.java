/*
 * Drives the system AudioManager through a start/stop lifecycle. start saves the mode,
 * speakerphone and mic-mute settings, takes transient voice-call focus and switches the mode; stop
 * puts the saved values back and gives up focus. In between, every change goes through
 * updateAudioDeviceState. It rebuilds the available set and picks a device: the wired headset if
 * plugged in, otherwise the user's choice, then the default, falling back to speaker. Device state
 * is re-read only on start, setDefaultAudioDevice and selectAudioDevice.
 */
package com.dalleto.webrtc.utils.device.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Routes call audio: keeps the audio mode and focus while a call runs, and switches between
 * speaker, earpiece and wired headset (a plugged headset wins over the chosen device).
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";

    /**
     * BLUETOOTH is never added to the available set in this class, so selecting it ends on speaker
     * or headset.
     */
    public enum AudioDevice {SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE}

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private boolean running;
    /**
     * MODE_INVALID until the first start; stop writes back whatever start saved.
     */
    private int savedMode = AudioManager.MODE_INVALID;
    private boolean savedSpeakerOn;
    private boolean savedMicMute;
    private AudioDevice defaultDevice = AudioDevice.SPEAKER_PHONE;
    /**
     * NONE means no user choice, so defaultDevice applies; start and setDefaultAudioDevice reset
     * it.
     */
    private AudioDevice userSelected = AudioDevice.NONE;
    private AudioDevice selected = AudioDevice.NONE;
    /**
     * Rebuilt on each update; LinkedHashSet keeps insertion order, so speaker comes before
     * earpiece.
     */
    private final Set<AudioDevice> available = new LinkedHashSet<>();
    /**
     * Only logs focus changes; losing focus neither reroutes nor stops audio.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener =
            focusChange -> Log.d(TAG, "audio focus " + focusChange);

    private AppRTCAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        start(AudioManager.MODE_IN_COMMUNICATION, audioManagerEvents);
    }

    public void start(int audioMode, AudioManagerEvents audioManagerEvents) {
        // A second start while running is ignored, so the first saved state is not overwritten
        // with the call's own settings.
        if (running) {
            return;
        }
        running = true;
        events = audioManagerEvents;
        savedMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        savedMicMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(audioMode);
        audioManager.setMicrophoneMute(false);
        // A new call starts with no user choice and falls back to defaultDevice.
        userSelected = AudioDevice.NONE;
        updateAudioDeviceState();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        audioManager.setSpeakerphoneOn(savedSpeakerOn);
        audioManager.setMicrophoneMute(savedMicMute);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(focusListener);
        // Clearing available and selected makes the next start report its device as a change.
        available.clear();
        selected = AudioDevice.NONE;
        events = null;
    }

    public void setDefaultAudioDevice(AudioDevice device) {
        // Without the telephony feature, a request for EARPIECE is stored as SPEAKER_PHONE.
        defaultDevice = device == AudioDevice.EARPIECE && !hasEarpiece() ? AudioDevice.SPEAKER_PHONE : device;
        userSelected = AudioDevice.NONE;
        updateAudioDeviceState();
    }

    public void selectAudioDevice(AudioDevice device) {
        // An unavailable device is only logged and still stored. The next update routes to speaker
        // or headset instead, and uses the choice once it is available.
        if (!available.contains(device)) {
            Log.e(TAG, "Can not select " + device + " from available " + available);
        }
        userSelected = device;
        updateAudioDeviceState();
    }

    public Set<AudioDevice> getAudioDevices() {
        // Returns a read-only copy, so callers cannot change available and later updates do not
        // alter what they hold.
        return Collections.unmodifiableSet(new LinkedHashSet<>(available));
    }

    public AudioDevice getSelectedAudioDevice() {
        return selected;
    }

    private boolean hasEarpiece() {
        // Telephony support is taken as the sign that an earpiece exists.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private void updateAudioDeviceState() {
        // Before start nothing is routed; stored choices take effect when start runs the update.
        if (!running) {
            return;
        }
        available.clear();
        boolean headset = audioManager.isWiredHeadsetOn();
        if (headset) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else {
            available.add(AudioDevice.SPEAKER_PHONE);
            if (hasEarpiece()) {
                available.add(AudioDevice.EARPIECE);
            }
        }
        AudioDevice wanted = userSelected != AudioDevice.NONE ? userSelected : defaultDevice;
        // With no headset and no user choice, a default of EARPIECE on a phone gives EARPIECE; a
        // plugged headset overrides both and gives WIRED_HEADSET.
        AudioDevice next = headset ? AudioDevice.WIRED_HEADSET
                : available.contains(wanted) ? wanted : AudioDevice.SPEAKER_PHONE;
        // Only the speakerphone switch is set; earpiece and headset both mean speaker off, and the
        // system picks between them.
        audioManager.setSpeakerphoneOn(next == AudioDevice.SPEAKER_PHONE);
        boolean changed = next != selected;
        selected = next;
        // Only a change of the picked device is reported; an update that lands on the same device
        // is silent.
        if (changed && events != null) {
            events.onAudioDeviceChanged(selected, getAudioDevices());
        }
    }
}
