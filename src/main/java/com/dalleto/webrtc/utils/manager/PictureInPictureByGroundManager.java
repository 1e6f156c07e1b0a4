/*
 * Keeps one process-wide flag recording whether the small picture-in-picture window has been
 * opened, read and set through the single eagerly created instance.
 */
package com.dalleto.webrtc.utils.manager;

/**
 * 描述: 是否开启过小窗口的标志
 */

public class PictureInPictureByGroundManager {
    private static final PictureInPictureByGroundManager ourInstance = new PictureInPictureByGroundManager();

    public static PictureInPictureByGroundManager getInstance() {
        return ourInstance;
    }

    private PictureInPictureByGroundManager() {
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * 默认是false
     **/
    private boolean isOpen;
}
