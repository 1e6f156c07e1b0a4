/*
 * Keeps a per-account list of recently contacted people in recent_employee and resolves it to
 * contact beans. bulkInsertOrUpdate records a one-to-one chat partner with the current time.
 * queryRecentEmployees reads the current account's partners newest first and looks each one up in
 * FriEntCache. delete removes chosen partners for the current account.
 */
package com.snail.jj.db.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.xmpp.XmppTools;

import java.util.ArrayList;
import java.util.List;

public class RecentEmpDbManager extends BaseRepository {

    /**
     * No entity class is given; rows are read column by column.
     */
    protected RecentEmpDbManager() {
        super(null);
    }

    /**
     * 查询常用联系人
     */
    public List<EmpFriBean> queryRecentEmployees() {
        List<EmpFriBean> list = new ArrayList<EmpFriBean>();

        Cursor cursor = null;
        final StringBuilder builder = new StringBuilder()
                .append("SELECT ").append("frequent_emp_account").append(" from ").append("recent_employee")
                .append(" where ").append("current_emp_account").append(" = ?").append(" ORDER BY ").append("update_time");
        // DESC on update_time puts the most recently contacted partner first.
        builder.append(" DESC");
        final String sql = builder.toString();
        final String account = AccountUtils.getAccountName();
        try {
            cursor = rawQuery(sql, new String[]{account});
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(cursor.getColumnIndex("frequent_emp_account"));
                ArrayList<EmpFriBean> mFris = FriEntCache.getInstance().getFriEmpMsgById(uuid);
                if (mFris != null && mFris.size() > 0) {
                    EmpFriBean fri = mFris.get(0);
                    list.add(fri);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return list;
    }

    /**
     * Runs synchronously on the caller's thread, inside one transaction.
     */
    public void bulkInsertOrUpdate(String chatJid) {
        List<String> list = new ArrayList<>();
        // Group, service and broadcast JIDs return before anything is written, so only one-to-one
        // chats are recorded.
        if (XmppTools.getInstance().isGroupChat(chatJid)
                || XmppTools.getInstance().isServeChatByJid(chatJid)
                || XmppTools.getInstance().isBrodcastByJid(chatJid)) {
            return;
        }
        // The list always holds exactly this one account; the loop below handles it the same way a
        // longer list would be handled.
        String uuid = XmppTools.getInstance().getNameByJid(chatJid);
        list.add(uuid);
        beginTransaction();
        try {
            final long time = System.currentTimeMillis();
            final String currentAccount = AccountUtils.getAccountName();
            for (String dollar : list) {
                // Skips the signed-in account, so chatting with yourself never adds you to your
                // own recent list.
                if (currentAccount.equals(dollar)) {
                    continue;
                }
                final ContentValues values = new ContentValues();
                values.put("update_time", time);
                values.put("current_emp_account", currentAccount);
                values.put("frequent_emp_account", dollar);
                replace("recent_employee", null, values);
            }

            // Reached only when every replace succeeded; an exception skips it, ends the
            // transaction uncommitted, and propagates to the caller.
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Removes the given partners of the current account in one transaction. An exception is
     * printed and swallowed, and the transaction then ends without being marked successful.
     */
    public void delete(List<String> list) {
        beginTransaction();
        String accountName = AccountUtils.getAccountName();
        try {
            for (String account : list) {
                delete("recent_employee"
                        , "current_emp_account" + " = ? and " + "frequent_emp_account" + "= ? "
                        , new String[]{accountName, account});
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
    }
}
