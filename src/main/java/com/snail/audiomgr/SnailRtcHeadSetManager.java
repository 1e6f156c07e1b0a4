/*
 * Watches for wired and Bluetooth headsets and reports each change as one of three statuses to a
 * single listener; it also switches the audio route on request. Start saves the current mode,
 * speakerphone and mute state, unmutes the mic, registers this object for wired-plug and
 * Bluetooth-headset broadcasts, and reports the current status right away. onReceive turns each
 * broadcast into a status, falling back to getHeadSetStatus, which checks wired first and then
 * Bluetooth profile states. Stop restores the saved state and unregisters. The changeTo methods
 * set mode, SCO and speakerphone directly and work whether or not Start has run.
 */
package com.snail.audiomgr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class SnailRtcHeadSetManager extends BroadcastReceiver implements RtcAudioMgrApi {
    private static final String TAG = "SnailRtcHeadSetManager";
    private Context appCtx;
    /**
     * Only one listener is held despite the plural name; it may be null, and onCallback then drops
     * every status.
     */
    private OnHeadSetListener mHeadSetListeners;
    private AudioManager audioManager;
    private boolean savedIsMicrophoneMute;
    private boolean savedIsSpeakerPhoneOn;
    /**
     * Makes Start and Stop idempotent: a second Start neither re-saves audio state nor registers
     * again, and Stop does nothing unless Start ran.
     */
    private boolean hasRegistered;
    /**
     * Holds -2 until Start saves the real mode; Stop only passes it to setMode after Start has
     * overwritten it.
     */
    private int savedAudioMode = -2;

    public SnailRtcHeadSetManager(Context context) {
        appCtx = context;
        audioManager = (AudioManager) appCtx.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Skips the system call when the speaker is already in the wanted state; only Stop uses this
     * wrapper, while the changeTo methods call AudioManager directly.
     */
    private void setSpeakerphoneOn(boolean on) {
        if (audioManager.isSpeakerphoneOn() == on) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }

    public void setMicrophoneMute(boolean on) {
        if (audioManager.isMicrophoneMute() == on) {
            return;
        }
        audioManager.setMicrophoneMute(on);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing extra yields -1, which falls into the else branch and polls the current
            // state instead.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);

            //如果蓝牙耳机状态为已连接、正在连接或正在断开,则输出逻辑按当成蓝牙处理;否则
            //按当前是否有有线耳机处理
            if (state == BluetoothProfile.STATE_CONNECTED ||
                    state == BluetoothProfile.STATE_CONNECTING ||
                    state == BluetoothProfile.STATE_DISCONNECTING) {

                onCallback(HEADSET_STATUS.HEADSET_STATUS_BLUETOOTH);
                Log.d(TAG, "ACTION_CONNECTION_STATE_CHANGED: HEADSET_STATUS_BLUETOOTH");
            } else {
                // hasHeadset is true for wired or for any Bluetooth profile still polled as
                // connected, and both cases report WIRED here.
                if (hasHeadset()) {
                    onCallback(HEADSET_STATUS.HEADSET_STATUS_WIRED);
                    Log.d(TAG, "ACTION_CONNECTION_STATE_CHANGED: HEADSET_STATUS_WIRED");
                } else {
                    onCallback(HEADSET_STATUS.HEADSET_STATUS_NO);
                    Log.d(TAG, "ACTION_CONNECTION_STATE_CHANGED: HEADSET_STATUS_NO");
                }
            }

        } else if (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.hasExtra("state")) {
            //有线耳机对应的变化
            if (intent.getIntExtra("state", 0) == 0) {
                // On unplug (state 0), re-poll: if a Bluetooth profile is connected, report
                // BLUETOOTH, otherwise NO; if isWiredHeadsetOn still reads true at this moment,
                // the poll returns WIRED, so NO is reported.
                if (getHeadSetStatus() == HEADSET_STATUS.HEADSET_STATUS_BLUETOOTH) {

                    //如果拔了耳机 并且还有蓝牙耳机，则把耳机当成蓝牙耳机处理
                    onCallback(HEADSET_STATUS.HEADSET_STATUS_BLUETOOTH);
                    Log.d(TAG, "ACTION_HEADSET_PLUG: HEADSET_STATUS_BLUETOOTH");
                } else {
                    Log.d(TAG, "ACTION_HEADSET_PLUG: HEADSET_STATUS_NO");
                    onCallback(HEADSET_STATUS.HEADSET_STATUS_NO);
                }
            } else if (intent.getIntExtra("state", 0) == 1) {
                // Only state 1 reports WIRED; other state values produce no callback.
                onCallback(HEADSET_STATUS.HEADSET_STATUS_WIRED);
                Log.d(TAG, "ACTION_HEADSET_PLUG: HEADSET_STATUS_WIRED");

            }
        }
    }

    private void onCallback(HEADSET_STATUS status) {
        if (mHeadSetListeners != null) {
            mHeadSetListeners.onHeadsetStatusChanged(status);
        }
    }

    private boolean hasHeadset() {
        HEADSET_STATUS status = getHeadSetStatus();
        return status == HEADSET_STATUS.HEADSET_STATUS_WIRED || status == HEADSET_STATUS.HEADSET_STATUS_BLUETOOTH;
    }

    // 获取当前的耳机的类型
    private HEADSET_STATUS getHeadSetStatus() {

        // The wired check runs first, so wired wins when both kinds are present.
        if (audioManager != null && audioManager.isWiredHeadsetOn()) {
            return HEADSET_STATUS.HEADSET_STATUS_WIRED;
        } else {
            HEADSET_STATUS headSetStatus;
            // Null means the device has no Bluetooth, so the answer is NO.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return HEADSET_STATUS.HEADSET_STATUS_NO;
            } else {

                // A disabled adapter gives NO without querying any profile.
                if (bluetoothAdapter.isEnabled()) {
                    int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
                    int headset = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                    int health = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
                    // Stays -1 unless a profile reads STATE_CONNECTED; the value is only compared
                    // with -1, so it makes no difference which profile matched. Example: a2dp
                    // disconnected, headset connected, so state = headset and the result is
                    // BLUETOOTH.
                    int state = -1;
                    if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                        state = a2dp;
                    } else if (headset == BluetoothProfile.STATE_CONNECTED) {
                        state = headset;
                    } else if (health == BluetoothProfile.STATE_CONNECTED) {
                        state = health;
                    }

                    headSetStatus = (state != -1) ? HEADSET_STATUS.HEADSET_STATUS_BLUETOOTH : HEADSET_STATUS.HEADSET_STATUS_NO;

                } else {
                    headSetStatus = HEADSET_STATUS.HEADSET_STATUS_NO;
                }
            }
            return headSetStatus;
        }

    }

    @Override
    public void Start(OnHeadSetListener listener) {
        if (hasRegistered) {
            return;
        }

        // State is saved before anything changes, so Stop can put the mode, speaker and mute back
        // as they were.
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();

        mHeadSetListeners = listener;
        setMicrophoneMute(false);
        hasRegistered = true;

        // The same receiver is registered with two filters; the single unregisterReceiver in Stop
        // removes both.
        appCtx.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        appCtx.registerReceiver(this, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
        // Sends the polled status at once, so the listener has a starting value before any
        // broadcast arrives.
        onCallback(SnailRtcHeadSetManager.this.getHeadSetStatus());
    }

    @Override
    public void Stop() {
        // 恢复开始时保存的音频状态并取消监听
        if (hasRegistered) {
            // Restores speaker, then mute, then mode, using the values captured in Start.
            setSpeakerphoneOn(savedIsSpeakerPhoneOn);
            setMicrophoneMute(savedIsMicrophoneMute);
            audioManager.setMode(savedAudioMode);

            // Only an IllegalArgumentException whose message contains "Receiver not registered" is
            // swallowed; any other is rethrown.
            try {
                appCtx.unregisterReceiver(this);
                Log.d(TAG, " unregisterReceiver ");
            } catch (IllegalArgumentException e) {
                //Pass
                if (e.getMessage().contains("Receiver not registered")) {
                } else {
                    throw e;
                }
            }
            // Clearing the flag lets a later Start save state and register again.
            hasRegistered = false;
        }
    }

    @Override
    public void changeToSpeaker() {
        Log.d(TAG, " changeToSpeaker ");
        // Uses MODE_IN_COMMUNICATION from API 11 on, and MODE_IN_CALL before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        // Bluetooth SCO is turned off before the speaker is enabled, so output does not stay on a
        // Bluetooth headset.
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        audioManager.setSpeakerphoneOn(true);
    }

    @Override
    public void changeToHeadset(boolean isWired) {

        // Unlike the speaker and receiver routes, the headset route uses MODE_NORMAL.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (!isWired) {
            Log.d(TAG, " changeToHeadset  BLUE ");
            audioManager.setSpeakerphoneOn(false);
            // Starts the SCO link and marks SCO on, sending voice to the Bluetooth headset with
            // the speaker off.
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else {
            Log.d(TAG, " changeToHeadset  WIRED ");
            audioManager.setSpeakerphoneOn(false);
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    @Override
    public void changeToReceiver() {
        // Speaker and SCO are switched off first and the communication mode set last, the reverse
        // of the order in changeToSpeaker.
        Log.d(TAG, " changeToReceiver ");
        audioManager.setSpeakerphoneOn(false);
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }
}
