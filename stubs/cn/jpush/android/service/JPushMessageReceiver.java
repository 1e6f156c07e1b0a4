/*
 * Stand-in for the push SDK's message receiver base (cn.jpush.android.service), which no
 * registry serves. A plain stand-in: no push cloud sends to it, so it handles nothing.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
