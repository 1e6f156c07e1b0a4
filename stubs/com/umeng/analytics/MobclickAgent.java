/*
 * Stand-in for the analytics SDK (com.umeng.analytics), which no registry serves. A plain
 * stand-in: it records nothing outside the process and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignOff() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
