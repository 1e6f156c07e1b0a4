/*
 * Device admin receiver that prints each enable, disable and receive event to standard output,
 * then hands the event to DeviceAdminReceiver's own handling.
 */
package com.snail.jj.block.chat.voiceconference;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class LockReceiver extends DeviceAdminReceiver {
    private static final String TAG = "LockReceiver";

    @Override
    public void onEnabled(Context context, Intent intent) {
        System.out.println(TAG + ":onEnabled");
        super.onEnabled(context, intent);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        System.out.println(TAG + ":onDisabled");
        super.onDisabled(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println(TAG + ":onReceive");
        // The base onReceive dispatches to onEnabled and onDisabled, so one enable broadcast
        // prints both lines.
        super.onReceive(context, intent);
    }

}
