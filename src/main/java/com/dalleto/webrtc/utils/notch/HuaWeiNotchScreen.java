/*
 * Queries Huawei's own notch API by reflection, loading HwNotchSizeUtil through the window's
 * context class loader. Any failure, such as the class being absent on other devices, is swallowed
 * and read as no notch or height 0.
 */
package com.dalleto.webrtc.utils.notch;

import android.view.Window;

import com.dalleto.webrtc.utils.notch.interfaces.INotchSupport;

import java.lang.reflect.Method;

/**
 * 华为刘海屏 Notch尺寸和摄像头挖孔 Notch尺寸
 */
public class HuaWeiNotchScreen implements INotchSupport {

    /**
     * 判断 华为 是否为刘海屏
     *
     * @param window
     * @return isHaveNotch
     */
    @Override
    public boolean isNotchScreen(Window window) {
        boolean isHaveNotch = false;

        try {
            Class<?> hwNotchSizeUtil = window.getContext().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The receiver is ignored for a static method, so passing the Class object works; the
            // boxed result is unboxed to boolean.
            isHaveNotch = (boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
        }

        return isHaveNotch;
    }

    /**
     * 获取 华为 刘海高度
     * getNotchSize 返回值 int[0]值为刘海宽度    int[1]值为刘海高度
     *
     * @param window
     * @return 刘海高度
     */
    @Override
    public int getNotchHeight(Window window) {

        // The notch check runs first, so the class is looked up reflectively twice per call.
        if (!isNotchScreen(window)) {
            return 0;
        }
        // This default is kept when reflection fails, so the method then returns 0.
        int[] rt = new int[]{0, 0};

        try {
            Class<?> hwNotchSizeUtil = window.getContext().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            rt = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return rt[1];
    }
}
