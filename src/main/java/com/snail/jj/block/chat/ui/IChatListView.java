/*
 * Contract for the conversation list screen. Callers can refresh its adapter fully or per entry,
 * update do-not-disturb and total unread counts, and read its data.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;

import com.snail.jj.xmpp.bean.StatisBean;

import java.util.List;

public interface IChatListView {

    void updateUnreadCountInAdapter(String jid, int count);        //更新未读消息数

    void notifyAdapter();

    void notifyAdapter(List<StatisBean> datas);

    void notifyMessageContent(StatisBean entity);

    void notifyMsgNoDisturb(StatisBean statisBean);

    void setTotalUnreadCount(int number);

    Context getContext();

    List<StatisBean> getAdapterDataSet();
}
