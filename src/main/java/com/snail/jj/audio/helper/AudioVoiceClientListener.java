/*
 * Callbacks through which AudioVoiceHelper drives the meeting screen: member list, timer text,
 * chat messages, audio button state, speaker changes, and requests to close the screen, dismiss a
 * dialog or wait for re-login.
 */
package com.snail.jj.audio.helper;

import com.dalleto.webrtc.service.sdk.bean.SpeakerBean;
import com.snail.jj.block.chat.videoconference.manager.ConferenceChatView;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * What the voice meeting screen hears from AudioVoiceHelper while it is shown.
 */
public interface AudioVoiceClientListener {
    void updateVoiceMembers();

    void updateTime(String time);

    void destroyVoice();

    void updateMessage(ArrayList<MessageBean> msgList);

    void updateAudioBtnStatus(boolean isEnable);

    void dismissDialog();

    void reLoginWaiting();

    void onClientMessage(ConferenceChatView.ChatMessageBean msgBean);

    void onCurrentSpeaking(Map<String, SpeakerBean> speakers);
}
