/*
 * Dims an activity's window after a period without touch or motion, and brings brightness back on
 * the next touch or shake; it also reacts to the proximity sensor. init stores the activity, saves
 * its current window brightness as the level to restore, looks up the sensors and creates a
 * proximity screen-off wake lock. startAD then restores brightness, arms a main-thread timer and
 * registers the sensor listeners. When the timer fires the window drops to brightness 1 of 255,
 * and currentLight == 1 is the shared marker that dispatchTouchEvent and the accelerometer branch
 * check before waking the screen. stopAD undoes startAD, and release also drops the wake lock and
 * the activity.
 */
package com.snail.jj.block.chat.helper;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;

public class ScreenStateManager {
    private static final String TAG = ScreenStateManager.class.getSimpleName();

    private static final ScreenStateManager ourInstance = new ScreenStateManager();
    private Activity activity;
    private PowerManager.WakeLock mWakeLock;
    private Handler unTouchHandle = new Handler(Looper.getMainLooper());
    /**
     * Idle delay before dimming, in milliseconds; it is 5000 unless init receives a positive
     * override.
     */
    private long time = 5 * 1000;
    /**
     * maxLight is the window brightness fraction saved by init. currentLight is on a 0-255 scale,
     * so 1 means dimmed and maxLight*255 means restored.
     */
    private float maxLight;
    private float currentLight;
    private Sensor accelerometerSensor;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;
    /**
     * Accelerometer samples closer than 100 ms apart are dropped, and a scaled change of 120 or
     * more counts as a shake.
     */
    private static final int SPEED_SHRESHOLD = 120;
    private static final int UPTATE_INTERVAL_TIME = 100;
    private SensorManager sensorManager;
    private SensorEventListener sensorEventListener;
    private Sensor proximitySensor;
    private ProximitySensorListener proximitySensorListener;

    /**
     * Runs on the main looper after the idle delay and dims the window to level 1, which marks it
     * as asleep for the touch and motion checks.
     */
    Runnable sleepWindowTask = new Runnable() {
        @Override
        public void run() {
            SetLight(activity, 1);
        }
    };


    /**
     * Returns true only if the window was dimmed, after restoring brightness and restarting the
     * idle timer. When the window is already bright it returns false and does not restart the
     * timer.
     */
    public boolean dispatchTouchEvent() {
        if (currentLight == 1) {
            startSleepTask();
            return true;
        }
        return false;
    }

    public void setProximitySensorListener(ProximitySensorListener listener) {
        proximitySensorListener = listener;
    }

    public interface ProximitySensorListener {
        void onApproach(boolean inApproach);
    }

    private ScreenStateManager() {
    }

    public static ScreenStateManager getInstance() {
        return ourInstance;
    }


    public boolean isExistContext() {
        return activity != null;
    }

    public void updateContext(Activity context) {
        activity = context;
    }

    /**
     * Must run before startAD, because the other methods read the activity, sensorManager and the
     * wake lock set here. A timeout of zero or less keeps the previous value.
     */
    public void init(Activity context, long unTouchTimeMilliSecond) {
        if (unTouchTimeMilliSecond > 0) {
            time = unTouchTimeMilliSecond;
        }
        activity = context;
        // Reads the window's own brightness override. If the window has none, this is the negative
        // "no override" value, and restoring it later hands brightness back to the system setting.
        maxLight = GetLightness(activity);

        innerSensor(true);

        // create the proximity wakelock
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, activity.getLocalClassName());
        awakeLight(true);
    }

    /**
     * Stores the 0-255 level in currentLight and converts it to the 0..1 fraction the window
     * expects; for example, 1 becomes about 0.0039.
     */
    void SetLight(Activity paramActivity, int progress) {//progress is 0-255
        currentLight = progress;

        WindowManager.LayoutParams localLayoutParams = paramActivity.getWindow().getAttributes();
        localLayoutParams.screenBrightness = (float) progress / 255;
        paramActivity.getWindow().setAttributes(localLayoutParams);
    }

    float GetLightness(Activity paramActivity) {
        return paramActivity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * Restores the saved brightness and re-arms the dim timer. Removing the pending callback first
     * keeps only one timer alive, so repeated calls push the deadline back instead of stacking.
     */
    void startSleepTask() {
        WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
        localLayoutParams.screenBrightness = maxLight;
        activity.getWindow().setAttributes(localLayoutParams);
        // Kept on the same 0-255 scale as SetLight, so currentLight no longer equals 1 once
        // brightness is back.
        currentLight = maxLight * 255;
        unTouchHandle.removeCallbacks(sleepWindowTask);
        unTouchHandle.postDelayed(sleepWindowTask, time);
    }

    void stopSleepTask() {
        unTouchHandle.removeCallbacks(sleepWindowTask);
    }

    /**
     * Caches the sensor service and the sensors, so later calls only fill fields that are still
     * null. On a device without a given sensor that field stays null, and registerSensorListener
     * skips it.
     */
    private void innerSensor(boolean isgetProximitySensor) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        }

        if (sensorManager != null) {
            if (accelerometerSensor == null) {
                accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }

            if (isgetProximitySensor && sensorManager != null) {
                if (proximitySensor == null) {
                    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                }
            }
        }
    }

    /**
     * Passing true releases the proximity wake lock if it is held, which lets the screen stay on.
     * Passing false acquires it if it is not held, so the system can turn the screen off while
     * something is near. The isHeld checks keep repeated sensor events from stacking acquisitions.
     */
    private void awakeLight(boolean release) {
        if (mWakeLock != null) {
            if (release) {
                if (mWakeLock.isHeld()) {
                    Log.i(TAG, "release");
                    // With reference counting off, one release frees the lock however many
                    // acquires came before it.
                    mWakeLock.setReferenceCounted(false);
                    mWakeLock.release();
                }
            } else {
                if (!mWakeLock.isHeld()) {
                    Log.i(TAG, "acquire");
                    mWakeLock.acquire();
                }
            }

        }
    }

    /**
     * Creates one shared listener on first use and registers it for each sensor that was found.
     * Proximity uses the normal rate; the accelerometer uses the fastest rate, whose samples are
     * thinned by the 100 ms check below.
     */
    private void registerSensorListener() {
        if (sensorManager == null) {
            return;
        }

        if (sensorEventListener == null) {
            sensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    int sensorType = event.sensor.getType();
                    switch (sensorType) {
                        case Sensor.TYPE_PROXIMITY:
                            if (ActivityUtils.isForeground(activity)) {
                                // Any reading other than the sensor's maximum range is treated as
                                // near, so the wake lock is taken and the listener hears true. A
                                // reading at the maximum means far.
                                if (event.values[0] != proximitySensor.getMaximumRange()) {
                                    awakeLight(false);
                                    if (proximitySensorListener != null) {
                                        //非超声距
                                        proximitySensorListener.onApproach(true);
                                    }
                                } else {
                                    awakeLight(true);
                                    if (proximitySensorListener != null) {
                                        //超出了最大距离，超声距
                                        proximitySensorListener.onApproach(false);
                                    }
                                }
                                break;
                            }
                            // not in foreground: handled like a motion event
                        case Sensor.TYPE_ACCELEROMETER:
                            // Motion only matters while the window is dimmed; while it is bright,
                            // the idle timer alone decides when to dim.
                            if (currentLight != 1) {
                                return;
                            }
                            long currentUpdateTime = System.currentTimeMillis();
                            long timeInterval = currentUpdateTime - lastUpdateTime;
                            // lastUpdateTime starts at 0, so the first sample gives a huge
                            // interval and a near-zero speed; that sample only seeds lastX, lastY
                            // and lastZ.
                            if (timeInterval < UPTATE_INTERVAL_TIME) {
                                return;
                            }
                            lastUpdateTime = currentUpdateTime;
                            float[] values = event.values;
                            float x = values[0];
                            float y = values[1];
                            float z = values[2];
                            float deltaX = x - lastX;
                            float deltaY = y - lastY;
                            float deltaZ = z - lastZ;

                            lastX = x;
                            lastY = y;
                            lastZ = z;
                            // Change in acceleration per millisecond, scaled by 10000. Deltas
                            // (3,4,0) give magnitude 5; over 200 ms that is 5/200*10000 = 250,
                            // which is above 120, so the screen wakes. Magnitude 1 over 100 ms
                            // gives 100 and is ignored.
                            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;

                            // 达到速度阀值，恢复亮度并重新计时
                            if (speed >= SPEED_SHRESHOLD) {
                                startSleepTask();
                            }
                            break;
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
        }

        if (proximitySensor != null) {
            sensorManager.registerListener(sensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (accelerometerSensor != null) {
            sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }


    public void startAD() {
        Log.i(TAG, "startAD");

        startSleepTask();
        registerSensorListener();
    }

    private void unregisterSensorListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * Stops listening and cancels the pending dim without restoring brightness or touching the
     * wake lock, so a window that is dimmed at this point stays dim.
     */
    public void stopAD() {
        Log.i(TAG, "stopAD");

        unregisterSensorListener();
        stopSleepTask();
    }

    /**
     * Full teardown: besides what stopAD does, it releases any held wake lock and clears both the
     * lock and the activity, so init must run again before startAD. The cached sensor service and
     * sensors are kept.
     */
    public void release() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }

        stopSleepTask();

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;

        activity = null;
    }

}
