/*
 * Acts as a broadcast receiver that takes no action on any intent delivered to it.
 */
package com.snail.jj.block.contacts.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallBackBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
