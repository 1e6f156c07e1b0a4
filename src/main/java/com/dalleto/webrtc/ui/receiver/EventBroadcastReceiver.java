/*
 * Broadcast receiver that hands every received intent to the static dispatcher chain. If no
 * dispatcher has been registered, nothing happens.
 */
package com.dalleto.webrtc.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalleto.webrtc.ui.receiver.dispatch.DefaltDispatcher;

public class EventBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DefaltDispatcher.dispatchEvent(context, intent);
    }
}
