package com.snail.jj;

import android.os.StrictMode;

/**
 * 应用级设置
 */
public class AppManager {

    /**
     * 启用全局隐式跳转：不再检测 Intent 中携带的 file:// 地址，
     * 使以文件路径构造的隐式 Intent（打开文件、安装包等）可以正常跳转。
     */
    public static void enableImplicit() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
