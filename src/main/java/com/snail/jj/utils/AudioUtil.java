/*
 * Controls audio through the system AudioManager: it takes and releases transient exclusive audio
 * focus, and routes sound among the loudspeaker, the earpiece, a wired headset and Bluetooth SCO.
 * requestAudioFocus stores its listener and, on Android O and later, its focus request in static
 * fields. abandonAudioFocus releases focus through those same objects, so it only has an effect
 * after a request. setAudioMode probes the connected outputs and hands off to openBlueToothSco or
 * one of the speaker, headset and receiver methods, which first turn SCO off through
 * closeBluetooth.
 */
package com.snail.jj.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.snail.jj.MyApplication;

/**
 * des 音频使用工具类
 */

public class AudioUtil {


    /**
     * Shared with abandonAudioFocus; null means there is no request waiting to be released.
     */
    private static AudioManager.OnAudioFocusChangeListener listener;
    /**
     * Set only on Android O and later, where focus is both requested and abandoned through this
     * object.
     */
    private static AudioFocusRequest audioFocusRequest;

    public static AudioManager getAudioManager() {
        return (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    // 根据不同Android版本申请音频焦点
    public static int requestAudioFocus() {
        AudioManager audioManager = getAudioManager();
        // Each request replaces the stored listener; focus changes reach it but its body does
        // nothing.
        listener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                //焦点改变
            }
        };
        AudioAttributes audioAttributes = null;
        // Attributes are built on API 21 and later, but they are read only in the O branch below,
        // where they are always non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Delayed gain is accepted, so on O and later the result can be
            // AUDIOFOCUS_REQUEST_DELAYED as well as granted or failed; callbacks are posted to the
            // main thread.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                    //当音频焦点被临时丢失，而新焦点的持有者允许丢弃（和声音减弱）时，是否声音减弱焦点，即“duck”
                    .setWillPauseWhenDucked(true)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener, new Handler(Looper.getMainLooper()))
                    .setAudioAttributes(audioAttributes)
                    .build();
        }
        // Below O the legacy call requests the same gain type on STREAM_MUSIC; the returned code
        // is passed back unchanged.
        int audioFocus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? audioManager.requestAudioFocus(audioFocusRequest) :
                audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        return audioFocus;
    }

    /**
     * 关闭AudioFocus
     */
    public static void abandonAudioFocus() {
        // Makes repeated calls, or a call with no earlier request, a no-op.
        if (listener == null) {
            return;
        }
        AudioManager audioManager = getAudioManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            audioManager.abandonAudioFocus(listener);
        }
        // Both fields are cleared, so a second abandon returns early.
        listener = null;
        audioFocusRequest = null;
    }

    // 设置音频类型
    public static void setAudioType(int type) {
        AudioManager audioManager = getAudioManager();
        // type is an AudioManager mode such as MODE_NORMAL or MODE_IN_COMMUNICATION.
        audioManager.setMode(type);
    }

    /**
     * 关闭蓝牙功能
     */
    public static AudioManager closeBluetooth() {
        // Stops SCO and returns the manager, so callers can chain a speakerphone change once
        // Bluetooth is off.
        AudioManager audioManager = getAudioManager();
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        return audioManager;
    }

    public static void setSpeakerphoneOn(boolean isSpeck) {
        closeBluetooth().setSpeakerphoneOn(isSpeck);
    }

    public static boolean getCurrentSpeakOnStatus() {
        return getAudioManager().isSpeakerphoneOn();
    }

    public static boolean isBluetoothModel() {
        boolean isConnected = getAudioManager().isBluetoothScoOn();
        Logger.i("AudioUtil", " isBluetoothModel = " + isConnected);
        return isConnected;
    }

    /**
     * 切换到扬声器
     */
    public static void changeToSpeaker() {
        closeBluetooth().setSpeakerphoneOn(true);
    }

    /**
     * 切换到蓝牙：通话模式下打开蓝牙SCO并关闭扬声器
     */
    public static void changeToBlueTooth() {
        AudioManager audioManager = getAudioManager();
        // The communication mode is set before SCO starts, because SCO carries voice in that mode;
        // the speaker is turned off last so output is not forced to it.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        audioManager.setSpeakerphoneOn(false);
    }

    public static void openBlueToothSco() {
        // Does nothing unless an A2DP, headset or health profile is connected; unlike
        // changeToBlueTooth it leaves the mode and the speaker setting alone.
        boolean bluetoothConnected = isBluetoothConnected();
        if (!bluetoothConnected) {
            return;
        }
        AudioManager audioManager = getAudioManager();
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    public static void changeToHeadset() {
        // Same body as changeToReceiver: with SCO and the speaker off, the system decides whether
        // the wired headset or the earpiece plays.
        closeBluetooth().setSpeakerphoneOn(false);
    }

    /**
     * 切换到听筒
     */
    public static void changeToReceiver() {
        closeBluetooth().setSpeakerphoneOn(false);
    }

    // 设置当前的默认设置
    public static void setCurrentAudioType() {
        // Passing false means the speaker is used only if it is already on.
        setAudioMode(false);
    }

    /**
     * 是否连接有线耳机/蓝牙耳机
     */

    public static boolean isWiredHeadsetOn() {
        AudioManager audioManager = getAudioManager();
        // The shared flag is reset first. A wired headset returns true with the flag still false,
        // and only the Bluetooth path below can set it to true.
        Constants.DeviceInfoStatus.bluetoothConnected = false;
        if (audioManager.isWiredHeadsetOn()) {
            return true;
        }
        boolean isConnected = false;
        // 获取蓝牙连接器
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        // A device without Bluetooth has no adapter and counts as not connected.
        if (mBluetoothAdapter == null) {
            return false;
        }
        if (mBluetoothAdapter.isEnabled()) {

            int ProfileConnectionState;
            // 检测 各类蓝牙设备的连接状态
            int a2dp = mBluetoothAdapter
                    .getProfileConnectionState(BluetoothProfile.A2DP);
            int handset = mBluetoothAdapter
                    .getProfileConnectionState(BluetoothProfile.HEADSET);
            int health = mBluetoothAdapter
                    .getProfileConnectionState(BluetoothProfile.HEALTH);

            // 查看是否处于连接状态
            if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                ProfileConnectionState = a2dp;
            } else if (handset == BluetoothProfile.STATE_CONNECTED) {
                ProfileConnectionState = handset;
            } else if (health == BluetoothProfile.STATE_CONNECTED) {
                ProfileConnectionState = health;
            } else {
                ProfileConnectionState = -1;
            }
            isConnected = (ProfileConnectionState != -1);
            Constants.DeviceInfoStatus.bluetoothConnected = isConnected;
            return isConnected;

        } else {
            return false;
        }
    }


    /**
     * 是否连接蓝牙耳机
     */
    public static boolean isBluetoothConnected() {
        // 获取蓝牙连接器
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        // Same profile test as isWiredHeadsetOn, without the wired check or the shared flag.
        if (mBluetoothAdapter == null) {
            return false;
        }
        if (mBluetoothAdapter.isEnabled()) {
            // 检测 各类蓝牙设备的连接状态
            int a2dp = mBluetoothAdapter
                    .getProfileConnectionState(BluetoothProfile.A2DP);
            int handset = mBluetoothAdapter
                    .getProfileConnectionState(BluetoothProfile.HEADSET);
            int health = mBluetoothAdapter
                    .getProfileConnectionState(BluetoothProfile.HEALTH);

            int ProfileConnectionState;
            // 查看是否处于连接状态
            if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                ProfileConnectionState = a2dp;
            } else if (handset == BluetoothProfile.STATE_CONNECTED) {
                ProfileConnectionState = handset;
            } else if (health == BluetoothProfile.STATE_CONNECTED) {
                ProfileConnectionState = health;
            } else {
                ProfileConnectionState = -1;
            }
            return ProfileConnectionState != -1;

        } else {
            return false;
        }
    }

    /**
     * Picks the output route; isSwitchMode true selects the speaker when no headset or Bluetooth
     * output takes priority.
     */
    public static void setAudioMode(boolean isSwitchMode) {
        AudioManager audiomanager = getAudioManager();
        // getDevices needs Android M, so older versions decide from the legacy state checks in
        // this priority: SCO or A2DP on, then wired headset, then speaker already on, then
        // isSwitchMode, otherwise the earpiece.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (audiomanager.isBluetoothScoOn()) { // 连接蓝牙不能设置
                AudioUtil.openBlueToothSco();
            } else if (audiomanager.isBluetoothA2dpOn()) {
                AudioUtil.openBlueToothSco();
            } else if (audiomanager.isWiredHeadsetOn()) {// 如果有线耳机插入
                AudioUtil.changeToHeadset();
            } else if (audiomanager.isSpeakerphoneOn()) { // 如果已经是外放状态
                AudioUtil.changeToSpeaker();
            } else if (isSwitchMode) {// 外放状态
                AudioUtil.changeToSpeaker();
            } else { // 默认听筒
                AudioUtil.changeToReceiver();
            }
        } else {
            AudioDeviceInfo[] devices = audiomanager
                    .getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            // The first wired or Bluetooth output in the returned array decides the route and ends
            // the method, so when both are present the array order chooses between them.
            for (AudioDeviceInfo device : devices) {
                int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    AudioUtil.changeToHeadset();
                    return;
                } else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    AudioUtil.openBlueToothSco();
                    return;
                }
            }
            // Example: with no headset or Bluetooth output, the speaker off and isSwitchMode
            // false, this falls through to changeToReceiver.
            if (audiomanager.isSpeakerphoneOn()) { // 如果已经是外放状态
                AudioUtil.changeToSpeaker();
            } else if (isSwitchMode) {// 判断当前状态
                AudioUtil.changeToSpeaker();
            } else { // 默认听筒
                AudioUtil.changeToReceiver();
            }
        }
    }
}
