package com.dalleto.webrtc.ui.listener;

/**
 * @Description 协议解释事件监听
 */
public interface BugMessageListener {

    /**
     * @param messageType 协议解释事件类型
     * @param message     协议解释
     */
    void onBugMessage(int messageType, String message);
}
