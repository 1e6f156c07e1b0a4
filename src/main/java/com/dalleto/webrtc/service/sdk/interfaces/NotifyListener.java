/*
 * Receives SDK events: the login outcome as a LoginResultBean through onSuccess or onFailed, and
 * user joins, leaves, breaks and waiting-list changes as UserStatusBean. It also receives room
 * status as RoomStatusBean, current speakers as a map of SpeakerBean, network statistics, first
 * frames, reconnection and logout events, and audio or video tracks added or removed per chtaJid.
 */
package com.dalleto.webrtc.service.sdk.interfaces;

import com.dalleto.webrtc.service.sdk.bean.LoginResultBean;
import com.dalleto.webrtc.service.sdk.bean.RoomStatusBean;
import com.dalleto.webrtc.service.sdk.bean.SpeakerBean;
import com.dalleto.webrtc.service.sdk.bean.UserStatusBean;
import com.snail.protosdk.NetStatusReport;

import java.util.Map;

public interface NotifyListener {

    public void onSuccess(LoginResultBean result);

    public void onFailed(LoginResultBean result);

    public void onFinished(int errCode, String info);

    public void onLeaved(UserStatusBean leaved);

    public void onAdded(UserStatusBean added);

    public void onBroken(UserStatusBean broken);

    /**
     * 用户上下线
     */
    public void onUserStatus(UserStatusBean statusBean);

    /**
     * 等待连麦  房间状态
     */
    public void onRoomStatus(RoomStatusBean roomStatusBean);

    public void onWaitting(UserStatusBean wattings);

    public void onRemoveWatting(UserStatusBean removedUser);

    public void onMessage(String userId, String msg, String msgType);

    /**
     * Each map value is a SpeakerBean carrying a chtaJid and a volume.
     */
    public void onCurrentSpeaking(Map<String, SpeakerBean> users);

    public void onStatistics(NetStatusReport report);

    public void onFirstFrame(String chtaJid);

    public void onSDKStatus(boolean open);

    //重连
    public void onConnectionLost();

    public void onReLogin();

    public void onReLoginWaitting();

    public void onLoginOut();

    public void onAsynlogined();

    public void onRemoveAudioTrack(String chtaJid);

    public void onAddAudioTrack(String chtaJid);

    public void onAddVideoTrack(String chtaJid);

    public void onRemoveVideoTrack(String chtaJid);

}
