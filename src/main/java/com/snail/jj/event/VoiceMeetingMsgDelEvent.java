/*
 * Names the chat whose voice meeting message was deleted.
 */
package com.snail.jj.event;

/**
 * 会话中的语音会议消息被删除
 */
public class VoiceMeetingMsgDelEvent {
    public String chatId;

    public VoiceMeetingMsgDelEvent(String chatId) {
        this.chatId = chatId;
    }
}
