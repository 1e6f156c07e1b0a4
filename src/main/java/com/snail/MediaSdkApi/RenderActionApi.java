/*
 * Control operations a video render view exposes: touch callback and enabling, resetting the view
 * position, releasing GL, re-arming the first-frame notice, pausing and clearing.
 */
package com.snail.MediaSdkApi;

public interface RenderActionApi {

    public boolean SetTouchEventCB(RenderTouchEventApi renderapi);

    public boolean EnableTouchEvent(boolean enable);

    public void ResetLocation();

    public void setRenderFull(boolean bFull);

    public void ReleaseOpenGL();

    public void needNtfFirstFrame();

    public void pauseRendVideo(boolean bIsPause);

    public void clearLastFrame();
}
