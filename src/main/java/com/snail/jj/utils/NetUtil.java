/*
 * Reports whether the active network, found through the application context's ConnectivityManager,
 * exists and is connected.
 */
package com.snail.jj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具：通过 ConnectivityManager 查询当前活动网络。
 */
public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a network that is present but not connected
        // is also false.
        return info != null && info.isConnected();
    }
}
