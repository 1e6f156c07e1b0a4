/*
 * Sets the app-icon badge count on Xiaomi devices by reflectively calling setMessageCount on the
 * notification's extraNotification object; on other manufacturers sendBadgeNumber does nothing.
 */
package com.snail.jj.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;

public class BadgeUtils {



    public static void sendBadgeNumber(int number, Notification notification){
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            sendToXiaoMi(number, notification);
        }

    }

    @TargetApi(16)
    private static void sendToXiaoMi(int number, Notification notification) {
        // Any reflection failure is caught and printed.
        try {
            Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(miuiNotification, number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
