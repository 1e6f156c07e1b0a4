/*
 * Sends the platform broadcasts for a wired headset plug, a Bluetooth link and phone-state changes
 * into the app, then checks what the receivers leave behind. The checks cover the static
 * Constants.DeviceInfoStatus audio type, the speakerphone state and the route notices the app
 * broadcasts in turn. send clears the recorded broadcasts before each broadcast and drains the
 * main looper after it, so routeNotices and sent see only what that one broadcast caused. setUp
 * resets the static audio type and Bluetooth flag so values do not carry over between tests.
 */
package com.snail.jj.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.snail.audiomgr.RtcAudioMgrApi;
import com.snail.audiomgr.SnailRtcHeadSetManager;
import com.snail.jj.MyApplication;
import com.snail.jj.PhoneStateManager;
import com.snail.jj.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Audio routing while talking (headset and Bluetooth, through the manifest's
 * AudioBroadCastReceiver and the meeting's SnailRtcHeadSetManager) and an incoming phone call
 * during a voice meeting (PhoneStateManager).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRouteAndCallTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() {
        Constants.DeviceInfoStatus.AUDIO_TYPE = Constants.DeviceInfoStatus.TYPE_AUDIO_LOUDER;
        Constants.DeviceInfoStatus.bluetoothConnected = false;
    }

    @After
    public void tearDown() {
        // The Bluetooth flag is cleared after each test too, since a test that connects Bluetooth
        // would otherwise leave the static flag set for tests outside this class.
        Constants.DeviceInfoStatus.bluetoothConnected = false;
    }

    @Test
    public void aHeadsetTakesTheSoundAndUnpluggingGivesItBackToTheSpeaker() {
        audio.setSpeakerphoneOn(true);
        // Plug state 1 with the speaker on: the type becomes 2, the speaker is switched off, and
        // one notice goes out with isspeakon false.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(2, Constants.DeviceInfoStatus.AUDIO_TYPE);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(Arrays.asList(false), routeNotices());

        // Plug state 0 gives type 0, turns the speaker back on and announces true.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(0, Constants.DeviceInfoStatus.AUDIO_TYPE);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(Arrays.asList(true), routeNotices());
    }

    @Test
    public void whileBluetoothIsConnectedAWiredPlugIsIgnored() {
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        assertEquals(3, Constants.DeviceInfoStatus.AUDIO_TYPE);
        assertEquals(Arrays.asList(false), routeNotices());

        // While Bluetooth holds type 3, a wired plug changes nothing and sends no notice; the list
        // is empty because send cleared the earlier Bluetooth notice.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(3, Constants.DeviceInfoStatus.AUDIO_TYPE);
        assertTrue(routeNotices().isEmpty());
    }

    @Test
    public void afterTheBluetoothHeadsetDisconnectsAWiredPlugTakesTheSound() {
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // The disconnect has to clear the Bluetooth flag, or the plug below would be ignored as in
        // the previous test.
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(2, Constants.DeviceInfoStatus.AUDIO_TYPE);
    }

    @Test
    public void theMeetingsHeadsetManagerReportsPlugsUntilStopped() {
        List<RtcAudioMgrApi.HEADSET_STATUS> seen = new ArrayList<>();
        audio.setSpeakerphoneOn(true);
        SnailRtcHeadSetManager manager = new SnailRtcHeadSetManager(app);
        // Two broadcasts yield three statuses: the first NO arrives before the WIRED reported for
        // the plug.
        manager.Start(seen::add);
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(Arrays.asList(RtcAudioMgrApi.HEADSET_STATUS.HEADSET_STATUS_NO,
                RtcAudioMgrApi.HEADSET_STATUS.HEADSET_STATUS_WIRED, RtcAudioMgrApi.HEADSET_STATUS.HEADSET_STATUS_NO), seen);

        // The speaker is off before Stop and on after it, so Stop turns the speakerphone on.
        audio.setSpeakerphoneOn(false);
        manager.Stop();
        assertTrue(audio.isSpeakerphoneOn());
        // After Stop a plug is no longer reported, so seen stays at 3.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(3, seen.size());
    }

    @Test
    public void anAnsweredCallDuringAMeetingIsAnnounced() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateManager calls = new PhoneStateManager(app);
        calls.startListening();
        // Ringing is checked straight away, while going off hook is followed by a looper idle
        // before the flag and the app's CALL_STATE_OFFHOOK broadcast are asserted.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(calls.isRung());
        assertFalse(calls.isOffHook());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isOffHook());
        assertTrue(sent(Constants.IntentAction.CALL_STATE_OFFHOOK));

        calls.stopListening();
        // stopListening clears the rung flag, and a later RINGING no longer sets it.
        assertFalse(calls.isRung());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(calls.isRung());
    }

    private void send(Intent intent) {
        // Clearing first limits the recorded broadcasts to this one send, and idling the main
        // looper lets the receivers run before the caller asserts.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "isspeakon" values of the route notices sent since the last send(). */
    private List<Boolean> routeNotices() {
        List<Boolean> notices = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Constants.VoiceConferenceCode.ACTION_VOICE_HEADSETPLUG.equals(i.getAction())) {
                // A notice without the extra counts as false.
                notices.add(i.getBooleanExtra("isspeakon", false));
            }
        }
        return notices;
    }

    private boolean sent(String action) {
        // Scans the broadcasts recorded since the last send and returns true on the first whose
        // action matches.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }
}
