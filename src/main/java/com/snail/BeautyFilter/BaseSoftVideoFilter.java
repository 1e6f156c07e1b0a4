/*
 * Software video filter contract for camera frames: set up, adjust strength, tear down.
 */
package com.snail.BeautyFilter;

import org.webrtc.CameraVideoCapturer;

public interface BaseSoftVideoFilter extends CameraVideoCapturer.CameraFrameBeauty{
    void onInit(int width, int height);
    void onDestroy();
    void setRadius(int delta);
}
