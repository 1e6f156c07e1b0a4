/*
 * Gives feedback after a scan. It plays a short beep on the music stream only when the ringer is
 * in normal mode or the audio service is unavailable. It then vibrates for 200 ms whenever a
 * vibrator is present. The tone generator is created on first use and kept until close releases
 * it; a beep after close creates a new one.
 */
package com.snail.jj.zxing.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.snail.jj.utils.Logger;

/**
 * 扫码成功时提示音与振动（静音/振动模式下不响铃）
 */
public class BeepManager {

    private static final long VIBRATE_DURATION = 200L;
    private static final int BEEP_DURATION = 150;

    private final Activity mActivity;
    private ToneGenerator mToneGenerator;

    public BeepManager(Activity activity) {
        mActivity = activity;
        // Makes the activity's volume keys adjust the music stream, the same stream the beep plays
        // on.
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public synchronized void playBeepSoundAndVibrate() {
        AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                if (mToneGenerator == null) {
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                }
                mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION);
            } catch (RuntimeException e) {
                Logger.e("BeepManager", "beep failed: " + e.getMessage());
            }
        }
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }
}
