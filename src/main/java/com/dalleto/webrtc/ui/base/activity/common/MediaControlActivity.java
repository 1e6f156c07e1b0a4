package com.dalleto.webrtc.ui.base.activity.common;

import android.util.Log;

import com.dalleto.webrtc.utils.device.audio.AppRTCAudioManager;
import com.dalleto.webrtc.utils.helper.LoggerHelper;

import java.util.Set;

/**
 * 音频设备控制
 */
public abstract class MediaControlActivity extends WindowAttrsActivity  {


    private long callStartedTimeMs = 0;
    private AppRTCAudioManager audioManager = null;


    /**
     * 创建并启动音频管理器
     */
    protected void startCameraCall() {
        // The start time resets on every call, including the implicit one from selectAudioDevice.
        callStartedTimeMs = System.currentTimeMillis();
        // Create and audio manager that will take care of audio routing,
        // audio modes, audio device enumeration etc.
        audioManager = AppRTCAudioManager.create(getApplicationContext());
        LoggerHelper.getInstance().log(Log.DEBUG,TAG, "Starting the audio manager...");
        // Start audio device changes
        audioManager.start(this::onAudioManagerDevicesChanged);
    }
    protected void selectAudioDevice(AppRTCAudioManager.AudioDevice audioDevice) {
        // Selecting a device before startCameraCall creates and starts the audio manager first.
        if(audioManager == null)startCameraCall();
        audioManager.setDefaultAudioDevice(audioDevice);
    }
    // This method is called when the audio manager reports audio device change,
    // e.g. from wired headset to speakerphone.
    private void onAudioManagerDevicesChanged(final AppRTCAudioManager.AudioDevice device,
                                              final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", selected: " + device);

        // True only when speakerphone is the selected device.
        updateControlWindow(device == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
    }

    /**
     * 释放音效设备
     */
    protected void AudioDeviceDisposed(){
        // Close and release local members.
        if (audioManager != null) {
            audioManager.stop();
            // Nulling the field lets a later selectAudioDevice create a new manager.
            audioManager = null;
        }
    }

    /**
     * 根据当前是否为扬声器更新控制窗口
     * @param isSipker
     */
    public abstract void updateControlWindow(boolean isSipker);

}
