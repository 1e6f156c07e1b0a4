/*
 * Detects a Vivo notch through the vendor class android.util.FtFeature, asking isFeatureSupport
 * about feature flag 0x20 by reflection. Where that class is absent, the exception is printed and
 * the answer is false.
 */
package com.dalleto.webrtc.utils.notch;

import android.view.Window;

import com.dalleto.webrtc.utils.notch.interfaces.INotchSupport;

import java.lang.reflect.Method;

/**
 * VIVO 刘海屏判断及刘海高度获取
 */
public class VivoNotchScreen implements INotchSupport {

    /**
     * VIVO 通过 android.util.FtFeature 判断是否为刘海屏
     *
     * @param window
     * @return
     */
    @Override
    public boolean isNotchScreen(Window window) {
        boolean ret = false;
        ClassLoader cl = window.getContext().getClassLoader();
        try {
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method getFeatures = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) getFeatures.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int getNotchHeight(Window window) {
        if (!isNotchScreen(window)) {
            return 0;
        }
        // The height returned is the status bar height from NotchStatusBarUtils; no cutout size is
        // queried.
        return NotchStatusBarUtils.getStatusBarHeight(window.getContext());
    }
}
