/*
 * Messenger calls this on the main thread; returning true stops further dispatch.
 */
package com.snail.jj.block.contacts.ui.base;

import android.os.Message;

/**
 * 消息接口
 *
 */
public interface IMessageHandler {
    public boolean onHandleMessageOnFL(Message msg);
}
