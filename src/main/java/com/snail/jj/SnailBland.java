/*
 * Classifies the running device from Build fields: getBland returns the index of Build.MODEL in
 * DEVICE_NAME or -1, and the judge methods compare Build.MANUFACTURER with fixed names or test a
 * model prefix.
 */
package com.snail.jj;

import android.os.Build;

import com.snail.jj.utils.Logger;

public class SnailBland {

    private final static String XIAOMI = "Xiaomi";
    private final static String MEIZU = "Meizu";
    private static final String[] DEVICE_NAME = {"HUAWEI MT7-TL10"};

    /**
     * 获取指定名称的设备索引
     */
    public static int getBland() {
        String mobileBland = getMODEL();
        for (int i = 0; i < DEVICE_NAME.length; i++) {
            // equals is exact and case-sensitive, so a model differing only in case or spacing
            // gives -1.
            if (mobileBland.equals(DEVICE_NAME[i])) {
                Logger.i("MyApplication", "Build.MODEL=" + mobileBland);
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取设备型号
     */
    static private String getMODEL() {
        return Build.MODEL;
    }

    /**
     * 判断是否是小米
     */
    public static boolean judgeIsXiaomi() {
        return XIAOMI.equals(Build.MANUFACTURER);
    }

    public static boolean judgeIsMeizu() {
        return MEIZU.equals(Build.MANUFACTURER);
    }

    public static boolean judgeIsLg() {
        return Build.MODEL.startsWith("LG");
    }
}
