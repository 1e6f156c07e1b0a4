package com.snail.jj.block.chat.voiceconference;

/**
 * ClassName: IVCSelectView <br/>
 * Description:语音会议客户端选择通讯录会议回调 <br/>
*/
public interface IVCSelectView {

    /**
     * Receives the current selection count for the button text.
     */
    void updateButtonText(int selectCount);
}
