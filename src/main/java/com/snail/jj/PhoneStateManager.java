package com.snail.jj;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.utils.Constants;

public class PhoneStateManager {
    private static final String TAG = "PhoneStateManager";

    private static PhoneStateManager mInstance;

    /**
     * Only the context from the first call is used. Later calls return the same instance.
     */
    public static PhoneStateManager getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new PhoneStateManager(context);
        }

        return mInstance;
    }

    TelephonyManager mTelephonyManager = null;
    /**
     * Latching flags: they become true on the first RINGING or OFFHOOK event and stay true until
     * init(). IDLE does not clear them.
     */
    private boolean mRung;
    private boolean mOffHook;

    public PhoneStateManager(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        init();
    }

    public void init() {
        mRung = false;
        mOffHook = false;
    }

    public boolean isRung() {
        return mRung;
    }

    public boolean isOffHook() {

        return mOffHook;
    }

    public void startListening() {
        if (null == mTelephonyManager) {
            Log.d(TAG, "mTelephonyManager == null.");
            return;
        }

        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopListening() {
        if (null == mTelephonyManager) {
            Log.d(TAG, "mTelephonyManager == null.");
            return;
        }

        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Reset after unregistering so that the next listening session starts with both flags
        // false.
        init();
    }

    // Create a new PhoneStateListener
    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Device call state: No activity.
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d(TAG, "CALL_STATE_IDLE");
                    break;

                // Device call state: Ringing. A new call arrived and is
                // ringing or waiting. In the latter case, another call is
                // already active.
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "CALL_STATE_RINGING");
                    mRung = true;
                    break;

                // Device call state: Off-hook. At least one call exists
                // that is dialing, active, or on hold, and no calls are
                // ringing or waiting.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "CALL_STATE_OFFHOOK");
                    mOffHook = true;
                    //电话接听广播
                    ReceiverActions.sendBroadcast(Constants.IntentAction.CALL_STATE_OFFHOOK);
                    break;
            }
        }
    };
}
