/*
 * Orders conversations with pinned ones (chatTop == 1) first, and within each part puts the newest
 * last-message time first.
 */
package com.snail.jj.utils;

import com.snail.jj.xmpp.bean.StatisBean;

import java.util.Comparator;

/**
 * 会话排序：置顶在前，其余按最新消息时间倒序
 */
public class ChatMessageComparator implements Comparator<StatisBean> {

    @Override
    public int compare(StatisBean o1, StatisBean o2) {
        // Only the value 1 counts as pinned. Any other chatTop value sorts with the unpinned
        // conversations.
        int top = Integer.compare(o2.getChatTop() == 1 ? 1 : 0, o1.getChatTop() == 1 ? 1 : 0);
        if (top != 0) {
            return top;
        }
        // Arguments are swapped so that the larger, more recent time comes first.
        return Long.compare(time(o2), time(o1));
    }

    /**
     * A null or non-numeric time parses to 0, which places that conversation last in its part.
     */
    private static long time(StatisBean bean) {
        try {
            return Long.parseLong(bean.getChatLastestTime());
        } catch (Exception e) {
            return 0L;
        }
    }
}
