/*
 * Applies an app-icon badge count on the IntentService worker thread. Callers build the intent
 * with newIntent, carrying the count and the notification, and start this service. On Xiaomi
 * devices the count is set by reflection on the notification's extraNotification object; on other
 * devices ShortcutBadger applies it.
 */
package com.snail.jj.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.snail.jj.MyApplication;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 把所有的消息的更新都放到一个intent service 用作对角标的处理
 *
 */

public class BadgeIntentService extends IntentService {

    public static final String TAG = "BadgeIntentService";

    private static final String BADGE_COUNT = "badge_count";
    private static final String KEY_NOTIFY_ID = "key_notification_id";
    private static final String KEY_NOTIFICATION = "key_notification";
    private NotificationManager mNotificationManager;

    public BadgeIntentService() {
        super(TAG);
    }

    /**
     * Built on the application context so it can be created anywhere; the notification travels as
     * a Parcelable extra.
     */
    public static Intent newIntent(int badgeCount, Notification notification) {
        Intent intent = new Intent(MyApplication.getInstance(), BadgeIntentService.class);
        intent.putExtra(BADGE_COUNT, badgeCount);
        intent.putExtra(KEY_NOTIFICATION, notification);
        return intent;
    }

    public static Intent newIntent(int notificationId, int badgeCount, Notification notification) {
        Intent intent = new Intent(MyApplication.getInstance(), BadgeIntentService.class);
        intent.putExtra(BADGE_COUNT, badgeCount);
        intent.putExtra(KEY_NOTIFICATION, notification);
        intent.putExtra(KEY_NOTIFY_ID, notificationId);
        return intent;
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // A missing count extra defaults to 0.
            int badgeCount = intent.getIntExtra(BADGE_COUNT, 0);
            intent.getIntExtra(KEY_NOTIFY_ID, 0);
            if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
                Notification notification = intent.getParcelableExtra(KEY_NOTIFICATION);
                // A missing notification, or a device without the extraNotification field or
                // setMessageCount method, throws here; the exception is caught and printed,
                // leaving the badge as it was.
                try {
                    // MIUI 通过反射设置角标数量
                    Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                    miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(miuiNotification, badgeCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ShortcutBadger.applyCount(MyApplication.getInstance().getApplicationContext(), badgeCount);
            }

        }

    }
}
