/*
 * Reacts to Bluetooth adapter, Bluetooth connection, wired headset and SCO broadcasts by switching
 * the audio route through AudioUtil. The current route is kept in
 * Constants.DeviceInfoStatus.AUDIO_TYPE, and bluetoothConnected is shared with the headset branch.
 * Every route change goes through updateSpeakOn, which sends the app-wide headset broadcast only
 * when the type actually changes.
 */
package com.snail.jj.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.snail.jj.MyApplication;
import com.snail.jj.utils.AudioUtil;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.XmppTools;

public class AudioBroadCastReceiver extends BroadcastReceiver {


    private static final String TAG = "AudioBroadCastReceiver";
    /**
     * Speaker state saved when a wired headset is plugged in, so that unplugging can restore it.
     * It lives on this receiver instance and only carries over between broadcasts delivered to the
     * same instance.
     */
    private boolean isSpeakOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Logger.i(TAG, "action = " + action);
        // 0:扬声器 1:听筒 2:耳机 3:蓝牙
        int audioType = 0;
        switch (action) {

            //蓝牙连接
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                // Defaults to -1 when the extra is absent, so a missing state never matches
                // STATE_CONNECTED.
                int bluetoothConnectState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                Log.i(TAG, " bluetoothConnectState = " + bluetoothConnectState);
                if (bluetoothConnectState == BluetoothProfile.STATE_CONNECTED) {
                    // SCO is opened only while a voice invite is present; outside a call a
                    // connected headset changes nothing here.
                    if (XmppTools.getInstance().getVoiceInvite() != null) {
                        AudioUtil.openBlueToothSco();
                    }
                }
                break;
            //蓝牙状态
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        AudioUtil.abandonAudioFocus();
                        AudioUtil.closeBluetooth();
                        Log.i(TAG, " 蓝牙已经关闭");
                        // Adapter STATE_OFF and ACL disconnect both clear this flag.
                        Constants.DeviceInfoStatus.bluetoothConnected = false;
                        // Restores the route saved before Bluetooth took over: a saved speaker
                        // state gives type 0, and otherwise type 1 (earpiece).
                        updateSpeakOn(true, !isSpeakOn ? 1 : 0);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i(TAG, " 蓝牙已经打开");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.i(TAG, " 蓝牙正在打开");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.i(TAG, " 蓝牙正在关闭");
                        break;
                }
                break;
            //有线耳机
            case Intent.ACTION_HEADSET_PLUG:
                // While Bluetooth is connected, wired plug events are ignored so they cannot pull
                // audio away from the Bluetooth route.
                if (Constants.DeviceInfoStatus.bluetoothConnected) {
                    return;
                }
                // The standard state extra is 1 for plugged and 0 for unplugged.
                int iState = intent.getIntExtra("state", 0);
                if (iState == 1) {
                    // Saves the state before switching. For example, on the speaker a plug gives
                    // type 2 and the later unplug gives type 0 with changeToSpeaker.
                    isSpeakOn = AudioUtil.getCurrentSpeakOnStatus();
                    AudioUtil.changeToHeadset();
                    audioType = 2;
                } else if (iState == 0) {
                    audioType = isSpeakOn ? 0 : 1;
                    if (isSpeakOn) {
                        AudioUtil.changeToSpeaker();
                    } else {
                        AudioUtil.changeToReceiver();
                    }
                }

                // speakerOn is true only on unplug. Any other state value leaves audioType at 0
                // and sends false.
                updateSpeakOn(iState == 0, audioType);

                break;
            //蓝牙连接
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                Log.i(TAG, " 蓝牙设备已连接");
                Constants.DeviceInfoStatus.bluetoothConnected = true;
                // Only records type 3 and notifies listeners; the SCO route itself is opened in
                // the connection-state case above.
                updateSpeakOn(false, 3);
                break;
            //蓝牙断开
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                // Route falls back to earpiece or speaker, and bluetoothConnected is cleared.
                Log.i(TAG, " 蓝牙设备已断开");
                AudioUtil.closeBluetooth();
                Constants.DeviceInfoStatus.bluetoothConnected = false;
                updateSpeakOn(true, !isSpeakOn ? 1 : 0);
                break;
            // The SCO state is only logged; no route change follows from it.
            case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED:
                int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                Logger.i(TAG, "scoState = " + scoState);
                break;
            default:
                break;
        }

    }

    /**
     * Sends nothing when the type is unchanged. For example, two ACL disconnects in a row with
     * isSpeakOn true: the first sets type 0 and broadcasts, and the second returns early.
     */
    private void updateSpeakOn(boolean speakerOn, int audioType) {
        if (Constants.DeviceInfoStatus.AUDIO_TYPE == audioType) {
            return;
        }
        Constants.DeviceInfoStatus.AUDIO_TYPE = audioType;
        // This intent has no package set, and listeners read the isspeakon extra.
        Intent intent = new Intent("com.snail.broadcast.ACTION_VOICE_HEADSETPLUG");
        intent.putExtra("isspeakon", speakerOn);
        MyApplication.getInstance().sendBroadcast(intent);
    }
}
