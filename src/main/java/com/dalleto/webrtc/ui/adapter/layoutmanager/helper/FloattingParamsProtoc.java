/*
 * Exposes a floating item's attach offsets, start position, size, and a hit test deciding whether
 * a raw touch point drags it.
 */
package com.dalleto.webrtc.ui.adapter.layoutmanager.helper;

public interface FloattingParamsProtoc {

    int getAttachOffsetX();

    int getAttachOffsetY();

    int getFloattingStartY();

    int getFloattingStartX();

    int getFloattingWidth();

    int getFloattingHeight();

    boolean isDragging(float rawX, float rawY);
}
