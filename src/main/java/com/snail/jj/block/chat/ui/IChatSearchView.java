/*
 * Receives one search's results in three groups, friends, group chats and messages, plus the
 * keyword.
 */
package com.snail.jj.block.chat.ui;

import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.List;

public interface IChatSearchView {

    void updateViews(List<EmpFriBean> friends, List<GroupChat> groups, List<MessageBean> messages, String keyword);
}
