/*
 * Callback contract for role moves and updates, per-view role layer toggling, and per-view media
 * state refresh.
 */
package com.dalleto.webrtc.ui.listener.callback;

public interface IRoleControl {
    void onRoleControlMove(String userId, int from);

    void updateUserRole(String userId);

    void toggleRoleLayers(boolean show, int viewId);

    void onRefreshMediaState(int viewId, boolean hasCameraState);
}
