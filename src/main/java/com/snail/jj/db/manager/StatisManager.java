package com.snail.jj.db.manager;

import android.content.ContentValues;

import com.snail.jj.db.base.BaseColumns;
import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.xmpp.bean.StatisBean;

import java.util.List;

/**
 * 会话列表汇总表 statistical_chat: one row per conversation (latest message, unread count, top,
 * no-disturbing flag).
 */
public class StatisManager extends BaseRepository<StatisBean> {

    protected StatisManager() {
        super(StatisBean.class);
    }

    /**
     * The chat's no-disturbing flag (1 on), 0 when the chat has no row.
     */
    public int searchChatNoDisturbing(String jid) {
        List<StatisBean> list = query(BaseColumns.TABLE_STATISTICAL_CHAT, null,
                BaseColumns.StatisChatColumns.CHAT_ID + "=?", new String[]{jid}, null, null, null, null);
        return list.isEmpty() ? 0 : list.get(0).getChatNodisturbing();
    }

    /**
     * The conversations, one chat (chatId) or all (null); sorted puts top chats first, then the
     * newest; onlyUnread keeps the chats with unread messages.
     */
    public List<StatisBean> searchChatLastestMessage(String chatId, boolean sorted, boolean onlyUnread) {
        StringBuilder where = new StringBuilder();
        String[] args = null;
        if (chatId != null) {
            where.append(BaseColumns.StatisChatColumns.CHAT_ID).append("=?");
            args = new String[]{chatId};
        }
        if (onlyUnread) {
            if (where.length() > 0) {
                where.append(" and ");
            }
            where.append(BaseColumns.StatisChatColumns.CHAT_UNREAD_MESSAGES).append(">0");
        }
        String order = sorted ? BaseColumns.StatisChatColumns.CHAT_TOP + " DESC,"
                + BaseColumns.StatisChatColumns.CHAT_LASTEST_TIME + " DESC" : null;
        return query(BaseColumns.TABLE_STATISTICAL_CHAT, null, where.length() == 0 ? null : where.toString(),
                args, null, null, order, null);
    }

    /**
     * Writes a conversation row on the factory's write thread (the columns left unset in the bean
     * keep their stored values).
     */
    public void replaceStatis(final StatisBean bean) {
        MySqlFactory.getInstance().doWriteAheadDb(new Runnable() {
            @Override
            public void run() {
                ContentValues values = bean.toContentValues();
                int n = updateWidthTransaction(BaseColumns.TABLE_STATISTICAL_CHAT, values,
                        BaseColumns.StatisChatColumns.CHAT_ID + "=?", new String[]{bean.getChatJid()});
                if (n == 0) {
                    insertWidthTransaction(BaseColumns.TABLE_STATISTICAL_CHAT, null, values);
                }
            }
        });
    }
}
