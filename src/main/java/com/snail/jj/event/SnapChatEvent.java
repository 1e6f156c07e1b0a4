/*
 * Identifies a burn-after-reading message by its chat id and message id.
 */
package com.snail.jj.event;

/**
 * 阅后即焚消息
 */
public class SnapChatEvent {
    public String chatId;
    public String msgId;

    public SnapChatEvent(String chatId, String msgId) {
        this.chatId = chatId;
        this.msgId = msgId;
    }
}
