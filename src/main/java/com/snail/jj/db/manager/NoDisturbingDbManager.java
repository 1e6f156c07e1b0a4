/*
 * Stores and removes do-not-disturb entries in the no_disturbing table, keyed by chat JID and the
 * owning user. Reads go straight through the base repository's query. Single-entry replaces are
 * queued on the factory's write thread. Bulk replaces and deletes run on the caller's thread,
 * inside transactions.
 */
package com.snail.jj.db.manager;

import android.content.ContentValues;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.xmpp.bean.DisturbingBean;

import java.util.List;

/**
 * 用于处理免打扰数据表
 */
public class NoDisturbingDbManager extends BaseRepository<DisturbingBean> {
    /**
     * Columns read back by queryAllNoDisturbingList and mapped onto DisturbingBean.
     */
    public static final String[] PROJECTIONS = {
            "_id",
            "chat_jid",
            "user_id",
            "date"
    };

    protected NoDisturbingDbManager() {
        super(DisturbingBean.class);
    }

    /**
     * Returns every entry stored for the given user; the user id is bound as a parameter rather
     * than spliced into the SQL.
     */
    public List<DisturbingBean> queryAllNoDisturbingList(String user_id) {
        final String where = "user_id" + " =? ";
        final String[] args = {user_id};
        return query("no_disturbing", PROJECTIONS, where, args, null, null, null, null);
    }

    /**
     * 插入或者替换免打扰数据
     */
    public void replaceNoDisturbing(final DisturbingBean bean) {
        // Queued instead of run inline, so the call returns at once and the write is ordered
        // behind any earlier queued writes.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                ContentValues values = bean.toContentValues();
                replaceWidthTransaction("no_disturbing", "", values);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(task);
    }

    /**
     * 批量插入免打扰数据
     */
    public void blukInsertNoDisturbingList(List<DisturbingBean> list) {
        bulkReplaceWidthTransaction("no_disturbing", null, list);
    }

    /**
     * Binds the current account name as user_id, so only the signed-in user's entry for that chat
     * is removed; returns the count passed back by the base delete.
     */
    public int deleteNoDisturbingByChatJid(String chatJId) {
        final String where = "chat_jid" + "=? and " + "user_id" + "=?";
        final String[] args = {chatJId, AccountUtils.getAccountName()};
        return deleteWidthTransaction("no_disturbing", where, args);
    }

    public void deleteNoDisturbingByChatJid(final List<String> jids) {
        // An empty list returns early; going on would leave an empty "and ()" group in the SQL.
        if (jids == null || jids.isEmpty()) {
            return;
        }
        // Builds one parameterised clause. Example: jids [a, b] give "user_id=? and (chat_jid=? or
        // chat_jid=?)" with args [accountJid, a, b]. The parentheses keep the user filter applied
        // to every OR branch.
        StringBuilder builder = new StringBuilder("");
        builder.append("user_id").append("=");
        builder.append("?");
        builder.append(" and (");
        int size = jids.size();
        String[] args = new String[size + 1];
        // Slot 0 holds the user value, which is why the array is one longer than the list and each
        // JID goes at i + 1.
        args[0] = String.valueOf(AccountUtils.getAccountJid());
        for (int i = 0; i < size; i++) {
            builder.append("chat_jid").append("=");
            builder.append("?");
            args[i + 1] = String.valueOf(jids.get(i));
            if (i < size - 1) {
                builder.append(" or ");
            }
        }
        builder.append(")");
        deleteWidthTransaction("no_disturbing", builder.toString(), args);
    }
}
