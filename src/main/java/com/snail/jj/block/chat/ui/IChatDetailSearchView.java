/*
 * Callback that displays the messages matched in a search together with the keyword used.
 */
package com.snail.jj.block.chat.ui;

import com.snail.jj.xmpp.bean.MessageBean;

import java.util.List;

public interface IChatDetailSearchView {

    void updateViews(List<MessageBean> newData, String key);

}
