/*
 * Starts an alert of a looping tone and a repeating vibration, each gated by a user preference,
 * after putting audio into in-call mode through AppRTCAudioManager. voiceNotify starts the alert
 * and destroy ends it: it stops playback, cancels vibration and stops the audio manager. The
 * player and vibrator are created lazily. A second voiceNotify while the tone plays or the
 * vibration runs does not restart them.
 */
package com.snail.jj.block.chat.voiceconference;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.dalleto.webrtc.utils.device.audio.AppRTCAudioManager;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.utils.SpUserUtils;

import java.io.IOException;

/**
 * ClassName: MediaManager <br/>
 * Description: 振动提醒工具类 <br/>
*/
public class MediaManager {

    private final String TAG = MediaManager.class.getSimpleName();
    private final long VIBRATE_DURATION = 1000;//震动的间隔
    private final long VIBRATE_INTERIM = 300;//静止的间隔

    private Vibrator vibrator;
    private Context context;
    private MediaPlayer mediaPlayer;

    private AppRTCAudioManager appRTCAudioManager;

    public MediaManager(Context context){
        this.context = context;
        // The audio manager is created once here and only stopped and cleared by destroy.
        this.appRTCAudioManager = AppRTCAudioManager.create(context);
    }

    public void voiceNotify() {
        appRTCAudioManager.start(AudioManager.MODE_IN_CALL, null);
        // Both preferences default to true when unset, so a fresh install plays the tone and
        // vibrates.
        boolean playRegulation = (boolean) SpUserUtils.getInstance().get("key_warning_tone", true);
        boolean vibrationRegulation = (boolean) SpUserUtils.getInstance().get("key_vibration_tip", true);

        if (playRegulation) {
            mediaPlay();
        }
        if (vibrationRegulation) {
            startVibrate();
        }
    }

    private void startVibrate() {
        // The vibrator is non-null only while a pattern runs, so a repeated call does not start a
        // second one.
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {VIBRATE_DURATION, VIBRATE_INTERIM, VIBRATE_DURATION, VIBRATE_INTERIM};
            // The platform reads even entries as pauses and odd ones as buzzes: wait 1000 ms, buzz
            // 300, wait 1000, buzz 300. Repeat index 1 loops from the second entry until cancel().
            vibrator.vibrate(pattern, 1);
        }
    }

    private void mediaPlay() {
        // The player is reused; returning while it plays keeps the tone from restarting.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else if (mediaPlayer.isPlaying()) {
            return;
        }
        try {

            AssetFileDescriptor file = MyApplication.getInstance().getResources().openRawResourceFd(R.raw.vc_call);

            if (file == null) {
                return;
            }
            // reset returns a reused player to the idle state, the only state in which
            // setDataSource is allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            // MediaPlayer keeps its own copy of the descriptor, so closing it right after
            // setDataSource is allowed.
            file.close();
            mediaPlayer.prepare();
            // Loops until mediaStop; prepare blocks, which is short for a local raw resource.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();

        } catch (IOException e) {
            // A failure is only logged; voiceNotify still starts the vibration on its own.
            Log.d(TAG, "playSoundOnNewMessage: create failed:", e);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "playSoundOnNewMessage: create failed:", e);
        } catch (SecurityException e) {
            Log.d(TAG, "playSoundOnNewMessage: create failed:", e);
        }
    }

    /**
     * Stops the tone and vibration first, then releases the in-call audio mode.
     */
    public void destroy() {
        mediaStop();
        stopVibrate();

        if(appRTCAudioManager != null){
            appRTCAudioManager.stop();
            appRTCAudioManager = null;
        }
    }

    private void mediaStop() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // isPlaying throws IllegalStateException in the error state; catching it lets release
            // still run.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Cleared so the next mediaPlay builds a new player.
        mediaPlayer = null;
    }

    private void stopVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
            // Cleared so a later startVibrate can vibrate again.
            vibrator = null;
        }
    }
}
