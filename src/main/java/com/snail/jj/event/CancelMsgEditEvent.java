/*
 * Carries the text of a recalled message so that it can be edited again.
 */
package com.snail.jj.event;

/**
 * 撤回消息后重新编辑
 */
public class CancelMsgEditEvent {
    public String msgContent;

    public CancelMsgEditEvent(String msgContent) {
        this.msgContent = msgContent;
    }
}
