/*
 * Posts and cancels notifications through the system NotificationManager, taken from the
 * application instance. pc2MobileNotification posts one ongoing notification for backup or restore
 * under PC_TO_MOBILE_ID on the "jj_notification_default" channel. clearNotification with that id
 * removes it.
 */
package com.snail.jj.utils;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.snail.jj.MyApplication;
import com.snail.jj.R;

/**
 * 通知栏工具
 */
public class NotificationUtils {

    /** 电脑与手机间传输（备份/恢复）进行中的通知id */
    public static final int PC_TO_MOBILE_ID = R.id.about_logo_text;

    public static void clearNotification(int id) {
        NotificationManager nm = getManager();
        if (nm != null) {
            nm.cancel(id);
        }
    }

    /**
     * 电脑与手机间传输聊天记录时的常驻通知
     *
     * @param backup true 为备份，false 为恢复
     */
    public static void pc2MobileNotification(boolean backup) {
        NotificationManager nm = getManager();
        if (nm == null) {
            return;
        }
        Context ctx = MyApplication.getInstance();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "jj_notification_default")
                .setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(backup ? "正在备份聊天记录" : "正在恢复聊天记录")
                .setOngoing(true)
                .setAutoCancel(false);
        // The fixed id means a second call replaces the shown notification, for example switching
        // from backup to restore text, instead of adding another one.
        nm.notify(PC_TO_MOBILE_ID, builder.build());
    }

    private static NotificationManager getManager() {
        return (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
