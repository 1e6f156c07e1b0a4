package com.dalleto.webrtc.ui.listener.callback;

import com.dalleto.webrtc.ui.bean.UserInfo;

import java.util.List;

import org.webrtc.RendererCommon;

/**
 * Events raised by the call controls: media toggles, camera and scaling changes, hang-up and
 * member management, plus the state queries the controls depend on.
 */
public interface OnCallEvents {
    List<UserInfo> getRemoteUsersByControl();

    void onControlFragmentAttach();

    void onControlFragmentCreate();

    void startWebViewActivity(String url, String title);

    /**
     * Callback for rotate capture view changed.
     */
    void onCaputureState(boolean rotateCapture);

    /**
     * Callback for Audio change.
     */
    void onMuteState(boolean micEnabled);

    /**
     * Callback for SpeakerOn state change.
     */
    void onSpeakerOn(boolean mic);

    /**
     * Callback for change video fullscreen mode.
     */
    void onFullScreenMode(boolean isContentFullScreen);

    /**
     * Callback for front/back camera changed.
     */
    void onCameraSwitch(boolean isFrontCamera);

    /**
     * Callback for video scaling switch.
     */
    void onVideoScalingSwitch(RendererCommon.ScalingType scaleType);

    boolean isShowNetWork();

    void enterChattingDetail();

    void onCallHangUp();

    boolean isRemoteScreen();

    void onClosedScreenCapture();

    void toggleContentFragment(boolean showAll);

    void ctrlBtnCollapseState(boolean collapsed);

    boolean isConnected();

    boolean isScreenState();

    boolean isGroupChat();

    void onBackPrePager();

    void onAddMembers();

    void onKickMembers();

    void toggleRoleLayers(boolean show, int position);

    void onAvoidOpenImage(int position);

    boolean onToggleMic();

    boolean onSwtichCaptureMode(boolean isMic);
}
