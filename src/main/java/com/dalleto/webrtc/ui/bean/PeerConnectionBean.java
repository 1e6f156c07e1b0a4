/*
 * Mutable per-participant state for a call: identity, display strings, a speaking value and the
 * render object currently attached. The two state getters turn null or empty into an empty string,
 * and getRenderWindow and getRenderView cast the same RenderActionApi reference to SurfaceView or
 * View. clone gives a shallow copy with the render cleared, so a copy never points at its source's
 * render.
 */
package com.dalleto.webrtc.ui.bean;

import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.snail.MediaSdkApi.RenderActionApi;

public class PeerConnectionBean implements Cloneable {
    private String userId;
    private String name;
    private String headerRes;
    private String tips;
    private String onlineState = "";
    private String mediaState = "";
    /**
     * Starts true, so a new bean reports the closed image state until set otherwise.
     */
    private boolean isClosedImageState = true;
    private RenderActionApi curRender;
    private int speaking = 0;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeaderRes() {
        return headerRes;
    }

    public void setHeaderRes(String headerRes) {
        this.headerRes = headerRes;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public boolean isClosedImageState() {
        return isClosedImageState;
    }

    public void setClosedImageState(boolean closedImageState) {
        isClosedImageState = closedImageState;
    }

    public String getMediaState() {
        // TextUtils.isEmpty is true for null, so a setter given null still reads back as an empty
        // string rather than null.
        return TextUtils.isEmpty(mediaState) ? "" : mediaState;
    }

    public void setMediaState(String mediaState) {
        this.mediaState = mediaState;
    }

    public String getOnlineState() {
        return TextUtils.isEmpty(onlineState) ? "" : onlineState;
    }

    public void setOnlineState(String onlineState) {
        this.onlineState = onlineState;
    }

    public RenderActionApi getCurRender() {
        return curRender;
    }

    public SurfaceView getRenderWindow() {
        // Returns null when no render is set and throws ClassCastException if the render is not a
        // SurfaceView.
        return (SurfaceView) curRender;
    }

    public View getRenderView() {
        return (View) curRender;
    }

    public void setCurRender(RenderActionApi curRender) {
        this.curRender = curRender;
    }

    public int getSpeaking() {
        return speaking;
    }

    public void setSpeaking(int speaking) {
        this.speaking = speaking;
    }

    @Override
    protected PeerConnectionBean clone() {
        try {
            final PeerConnectionBean clone = (PeerConnectionBean) super.clone();
            // super.clone copies every field reference; clearing curRender keeps the copy from
            // referring to the original's render object.
            clone.setCurRender(null);
            return clone;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this path is not taken; wrapping spares callers
            // the checked exception.
            throw new RuntimeException(e);
        }
    }
}
