/*
 * Holds one process-wide flag for whether screen sharing is active. It starts false and changes
 * only through updateScreenShareState on the single shared instance.
 */
package com.dalleto.webrtc.utils.helper;

/**
 * @desc 单例模式 保证每个API只返回相同的实例
 */
public class ScreenShareStatusHelper {

    private ScreenShareStatusHelper() {}
    private boolean screenSharing;

    private static final ScreenShareStatusHelper ourInstance = new ScreenShareStatusHelper();

    public static ScreenShareStatusHelper getInstance() {
        return ourInstance;
    }

    /**
     * 更新屏幕共享状态标记位
     * @param screenShareState 屏幕分享状态
     */
    public void updateScreenShareState(boolean screenShareState) {
        screenSharing = screenShareState;
    }

    /**
     * 获取屏幕是否处于共享中
     * @return false or true
     */
    public boolean isScreenSharing() {
        return screenSharing;
    }
}
