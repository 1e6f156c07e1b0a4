/*
 * Stand-in for the keep-alive library's service (com.tortetro.alive), which no registry
 * serves: holds the foreground notification that Alive.register configured until
 * Alive.unregister stops it.
 */
package com.tortetro.alive;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Posts an ongoing notification built from the Alive singleton's fields, using an empty channel id
 * when none was set. It returns START_STICKY and drops the notification when destroyed.
 */
public class AliveService extends Service {

    static final int NOTIFICATION_ID = 0x416c;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Alive alive = Alive.getInstance();
        Notification notification = new NotificationCompat.Builder(this, alive.channelId == null ? "" : alive.channelId)
                .setSmallIcon(alive.smallIcon)
                .setContentTitle(alive.title)
                .setContentText(alive.content)
                .setContentIntent(alive.pendingIntent)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
