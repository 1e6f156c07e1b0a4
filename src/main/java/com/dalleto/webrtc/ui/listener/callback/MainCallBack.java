/*
 * Callback contract that exposes local and remote user info, member data and call-state queries
 * (connection, group chat, screen sharing, full screen, picture-in-picture). It also carries
 * commands for the full-screen controls, progress display, the call control fragment and switching
 * fragment modes.
 */
package com.dalleto.webrtc.ui.listener.callback;

import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.ui.fragment.operator.MemberOperatorHelper;

import java.util.List;

public interface MainCallBack {
    UserInfo getLocalUserInfos();

    List<UserInfo> getRemoteUserInfos();

    MemberOperatorHelper getMemberDatas();

    boolean isDestroy();

    boolean isControlWindowReady();

    boolean isScreenState();

    boolean isShowNetWork();

    /**
     * Full-screen button visibility is set here by a boolean, while updateFullScreenVisbility
     * takes an int visibility value instead.
     */
    void updateFullScreenButtonVisbility(boolean show);

    void updateFullScreenState(boolean isFullScreen);

    boolean isFullScreen();

    boolean isPictureInPicture();

    void onShowFragmentCreate();

    void onShowFragmentAttach();

    boolean isLocalUser(String userId);

    UserInfo getRemoteUserInfo(String userId);

    String getRoomId();

    boolean isGroupChat();

    void collapseMoreMenu();

    String sdkState();

    boolean isConnected();

    String remoteUserId();

    void enterChattingDetail(String userId);

    void updateControlFullScreenState(boolean isFullScreen);

    void showProgress();

    void dismissProgress();

    boolean isMoreCollapse();

    void switchCallControlFragmentVisibility();

    boolean isCallControlFragmentVisibility();

    void hudFragmentShow(boolean show);

    boolean isLeaveMember(String userId);

    String orderPre();

    void wrapOrderSignal(boolean isLocal, List<String> data);

    void updateFullScreenVisbility(int visibility);

    void swtichFragmentMode(int position);
}
