/*
 * Looks up the installed package's version name through the application singleton's
 * PackageManager, and returns an empty string instead of null when the name is missing or the
 * lookup fails.
 */
package com.snail.jj.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.snail.jj.MyApplication;

/**
 * 应用版本
 */
public class VersionUtils {

    public static String getAppVersionName() {
        try {
            MyApplication app = MyApplication.getInstance();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("VersionUtils", "getAppVersionName", e);
            return "";
        }
    }
}
