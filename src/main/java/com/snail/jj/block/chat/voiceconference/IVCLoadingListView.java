package com.snail.jj.block.chat.voiceconference;

/**
 * ClassName: IVCLoadingListView <br/>
 * Description: 语音会议界面-加载数据回调<br/>
*/
public interface IVCLoadingListView {

    /**
     * Lets the voice-conference screen refresh its action bar after loading.
     */
    void updateActionBar();
}
