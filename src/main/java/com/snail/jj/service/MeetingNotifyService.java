/*
 * Holds the app in the foreground for the length of a meeting. The static start and stop helpers
 * start or stop this service through the application, and the meeting notification shows from
 * onCreate until onDestroy removes it.
 */
package com.snail.jj.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.notification.NotificationHelper;

/**
 * Description: 会议期间运行的前台服务，提升进程的优先级
 */

public class MeetingNotifyService extends Service {

    public static void start() {
        Intent intent = new Intent(MyApplication.getInstance(), MeetingNotifyService.class);
        MyApplication.getInstance().startServer(intent);
    }

    public static void stop() {
        Intent intent = new Intent(MyApplication.getInstance(), MeetingNotifyService.class);
        MyApplication.getInstance().stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The string resource id serves as the notification id; any non-zero value is accepted.
        startForeground(R.string.app_name, NotificationHelper.getInstance().getMeetingNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
