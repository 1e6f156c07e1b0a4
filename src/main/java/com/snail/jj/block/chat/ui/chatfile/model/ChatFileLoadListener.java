/*
 * Callback that receives one loaded page of media messages.
 */
package com.snail.jj.block.chat.ui.chatfile.model;

import com.snail.jj.xmpp.bean.MessageBean;

import java.util.List;

public interface ChatFileLoadListener {
    void onLoadFinish(List<MessageBean> msg);
}
