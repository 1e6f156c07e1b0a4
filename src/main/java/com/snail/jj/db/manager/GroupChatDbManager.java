/*
 * Persists group chats in the group_chat table, filtered by user_id in most queries so one table
 * can hold groups for several accounts. Server group lists arrive through bulkInsertOrUpdate in
 * one transaction. Single-group writes (replace, member and name changes, status and save-contact
 * flags) are wrapped in Runnables and passed to MySqlFactory's doWriteAheadDb, so none of those
 * methods report the write's result. Reads load a small startup cache, fetch one group or search
 * by keyword, and each closes its cursor and the database in a finally block. Member updates also
 * record the group id in ChangeGroupTempCache and broadcast a head-image refresh.
 */
package com.snail.jj.db.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.net.ws.bean.entity.GreenOfficeGroupByPerId;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ChangeGroupTempCache;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.bean.GroupChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:群聊
 */
public class GroupChatDbManager extends BaseRepository<GroupChat> {
    private final static String TAG = "GroupChatDbManager";

    public final static String[] PROJECTIONS = {"_id", "group_chat_id",
            "user_id", "name",
            "admin_id", "members_id", "is_sava_contact",
            "sort_key", "name_first_letter",
            "name_pin_yin", "status",
            "data1"};

    protected GroupChatDbManager() {
        super(GroupChat.class);
    }

    /**
     * 插入数据
     *
     * @param groupList
     */
    public void bulkInsertOrUpdate(List<GreenOfficeGroupByPerId> groupList) {
        // A null or empty list returns before any transaction is opened.
        if (groupList == null || groupList.size() == 0) return;
        beginTransaction();
        try {
            for (GreenOfficeGroupByPerId item : groupList) {
                // 跳过members为空或为null的群聊
                if (item.members != null && item.members.length != 0) {
                    // Groups whose members array is null or empty are not written at all, so they
                    // cannot replace a stored row.
                    replace("group_chat", null, item.toContentValues());
                }
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * 删除群聊表
     */
    public void drop() {
        try {
            // Any failure while dropping the table is swallowed.
            execSQL("DROP TABLE IF EXISTS group_chat");
        } catch (Exception e) {
        }
    }

    public void replaceGroupChat(final GroupChat groupChat) {
        if (groupChat == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                replaceWidthTransaction("group_chat", "", groupChat.toContentValues());
            }
        };
        // The replace runs inside the Runnable handed to doWriteAheadDb, so this method returns no
        // row id.
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    /**
     * 初始化的时候,加载的群聊数据
     */
    public Map<String, GroupChat> loadGroupChatCache(String accountJid) {
        Cursor cursor = null;
        // Reads at most 20 rows for the account, keyed by group chat id; on an exception the
        // entries read so far are still returned.
        Map<String, GroupChat> cacheMap = new HashMap<String, GroupChat>(2);
        String sql = null;
        try {
            sql = "SELECT * FROM group_chat WHERE user_id = ? LIMIT 20";
            cursor = rawQuery(sql, new String[]{accountJid});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GroupChat msgGroupChatFile = GroupChat.restoreEntityFromCursor(cursor);
                    cacheMap.put(msgGroupChatFile.getGroupChatId(), msgGroupChatFile);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "loadGroupChatCache", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return cacheMap;
    }


    /**
     * 修改群聊：更新群信息(新增或踢出成员)，修改discussionName
     *
     * @param cachChat
     */
    public void updateMembersNamesAndPinyin(final GroupChat cachChat) {
        try {
            // The values are built from the cached chat on the calling thread; only the update
            // itself runs inside the Runnable.
            final ContentValues cv = new ContentValues();
            cv.put("members_id", cachChat.getMembersId());

            // status为1时保存群名，否则清空群名
            if ("1".equals(cachChat.getStatus())) {
                cv.put("name", cachChat.getName());
            }
            else {
                cv.put("name", "");
            }

            cv.put("name_pin_yin", cachChat.getNamePinYin());
            cv.put("name_first_letter", cachChat.getNameFirstLetter());
            // admin_id is written only when it is non-empty, so an empty admin id leaves the
            // stored value unchanged.
            if (!TextUtils.isEmpty(cachChat.getAdminId())) {
                cv.put("admin_id", cachChat.getAdminId());
            }
            cv.put("data1", cachChat.getData1());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String where = "group_chat_id=? and user_id =? ";
                    String[] whereArgs = {cachChat.getGroupChatId(), cachChat.getUserId()};
                    int row = updateWidthTransaction("group_chat", cv, where, whereArgs);
                    // A count of 0 still passes row >= 0, so the id is cached and the broadcast is
                    // sent even when no row matched.
                    if (row >= 0) {
                        ChangeGroupTempCache.getIntance().add(cachChat.getGroupChatId());
                        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_HEAD_IMAGE);
                    }
                }
            };
            MySqlFactory.getInstance().doWriteAheadDb(runnable);
        } catch (Exception e) {
            Logger.e(TAG, "updateMembers", e);
        }
    }

    public void updateByJid(final GroupChat groupChat) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Matches on group_chat_id alone, so that group's rows under every account receive
                // the full content values.
                String where = "group_chat_id=?";
                // The appended empty string turns a null id into the text null.
                String whereArgs[] = {groupChat.getGroupChatId() + ""};
                updateWidthTransaction("group_chat", groupChat.toContentValues(), where, whereArgs);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    /**
     * 改变群聊 是否保存到联系人
     *
     * @param groupChatJid
     * @param isSaveContact
     * @return
     */
    public int updateIsSaveContact(final String groupChatJid, final String isSaveContact) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put("is_sava_contact", isSaveContact);

                String where = "group_chat_id=? and user_id=?";
                // Limited to the current account's JID, so other accounts' copies of the group
                // keep their flag.
                String[] selectionArgs = {groupChatJid, AccountUtils.getAccountJid()};
                updateWidthTransaction("group_chat", cv, where, selectionArgs);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);

        // Always 1; it reflects nothing about the queued update.
        return 1;
    }

    /**
     * 群状态为1时，根据群聊jid修改群名称
     *
     * @param groupChat
     */
    public void updateGroupname(final GroupChat groupChat) {
        // Skips groups whose status is not "1", matching updateMembersNamesAndPinyin, which stores
        // an empty name for them.
        if (groupChat == null || !"1".equals(groupChat.getStatus())) return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put("name", groupChat.getName());

                String where = "group_chat_id=?";
                String[] selectionArgs = {groupChat.getGroupChatId()};
                updateWidthTransaction("group_chat", cv, where, selectionArgs);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    /**
     * 根据jid将群状态设为1，并更新群名称
     *
     * @param groupChatJid
     * @param mCurrentName
     */
    public void updateGroupStatus(final String groupChatJid, final String mCurrentName) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                // Status and name are written in one update, matched by group id only, across all
                // accounts.
                cv.put("status", "1");

                cv.put("name", mCurrentName);

                String where = "group_chat_id=?";
                String[] selectionArgs = {groupChatJid};
                updateWidthTransaction("group_chat", cv, where, selectionArgs);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }


    /**
     * 根据群聊jid查询群名称
     *
     * @param discussionJid
     * @return
     */
    public String queryGroupname(String discussionJid) {
        // There is no user_id filter, so the first matching row of any account supplies the name;
        // the result is null when no row matches.
        String sql = "SELECT DISTINCT * FROM group_chat"
                + " WHERE group_chat_id = ?";
        String name = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, new String[]{discussionJid});
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return name;
    }

    /**
     * 根据群聊jid查询 群信息(isSaveContact)
     *
     * @param discussionJid
     * @return
     */
    public boolean queryIsSaveContact(String discussionJid) {
        String sql = "SELECT DISTINCT * FROM group_chat"
                + " WHERE group_chat_id = ?";
        String isSaveContact = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, new String[]{discussionJid});
            if (cursor.moveToFirst()) {
                isSaveContact = cursor.getString(cursor.getColumnIndex("is_sava_contact"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        // Only the exact string "1" counts as saved; a missing row or a null column gives false.
        if (isSaveContact != null && isSaveContact.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除群聊
     *
     * @param groupChatJid Jid
     */
    public int deleteByGroupChatId(String groupChatJid) {
        try {
            String where = "group_chat_id =? and user_id =?";
            String[] selectionArgs = {groupChatJid, AccountUtils.getAccountJid()};
            // Returns the deleted row count, or -1 after logging an exception.
            return deleteWidthTransaction("group_chat", where, selectionArgs);
        } catch (Exception e) {
            Logger.e(TAG, "deleteByGroupChatId", e);
        }
        return -1;
    }

    public void delete() {
        try {
            String where = null;
            String[] str = null;
            // Passes null for both the where clause and its arguments.
            deleteWidthTransaction("group_chat", where, str);
        } catch (Exception e) {
            Logger.e(TAG, "deleteByGroupChatId", e);
        }
    }


    /**
     * Description:根据关键字搜索群
     *
     * @param name
     * @return
     */

    public List<GroupChat> searchGroup(String name) {
        List<GroupChat> list = new ArrayList<GroupChat>();

        StringBuilder sBuilder = new StringBuilder();
        String currentEmpId = AccountUtils.getAccountJid();

        // The account JID is placed in the SQL as a quoted literal, not as a bind argument.
        sBuilder.append("SELECT DISTINCT * FROM ").append("group_chat")
                .append(" WHERE ").append("user_id").append(" = '").append(currentEmpId)
                .append("'");


        // 如果用户输入了筛选关键字，则加入关键字筛选条件
        if (!TextUtils.isEmpty(name)) {
            // The keyword is uppercased and its single quotes doubled before it goes into three
            // LIKE patterns; "o'k" becomes '%O''K%'. A match on name, first letters or pinyin is
            // enough.
            name = name.toUpperCase().replace("'", "''");
            sBuilder.append(" AND ( ").append("name")
                    .append(" LIKE '%").append(name)
                    .append("%' OR ").append("name_first_letter")
                    .append(" LIKE '%").append(name)
                    .append("%' OR ").append("name_pin_yin")
                    .append(" LIKE '%").append(name)
                    .append("%' )");
        }
        // At most 200 rows come back, and rows that restore to null are dropped.
        sBuilder.append(" LIMIT 0,").append(200);

        String sql = sBuilder.toString();
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            while (cursor.moveToNext()) {
                GroupChat groupChat = GroupChat.restoreEntityFromCursor(cursor);
                if (groupChat != null) {
                    list.add(groupChat);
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

    public List<GroupChat> searchServeNumGroup(String name) {
        List<GroupChat> list = new ArrayList<GroupChat>();

        StringBuilder sBuilder = new StringBuilder();
        String currentEmpId = AccountUtils.getAccountJid();

        // Restricts results to ids shaped like the group_service_ prefix; in LIKE each underscore
        // matches any single character.
        sBuilder.append("SELECT DISTINCT * FROM ").append("group_chat")
                .append(" WHERE ").append("user_id").append(" = '").append(currentEmpId)
                .append("'").append(" AND ")
                .append("group_chat_id").append(" LIKE '")
                .append("group_service_").append("%'");


        // 如果用户输入了筛选关键字，则加入关键字筛选条件
        if (!TextUtils.isEmpty(name)) {
            // Uses the same uppercasing, quote doubling and three-column LIKE filter as
            // searchGroup.
            name = name.toUpperCase().replace("'", "''");
            sBuilder.append(" AND ( ").append("name")
                    .append(" LIKE '%").append(name)
                    .append("%' OR ").append("name_first_letter")
                    .append(" LIKE '%").append(name)
                    .append("%' OR ").append("name_pin_yin")
                    .append(" LIKE '%").append(name)
                    .append("%' )");
        }
        sBuilder.append(" LIMIT 0,").append(200);

        String sql = sBuilder.toString();
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            while (cursor.moveToNext()) {
                GroupChat groupChat = GroupChat.restoreEntityFromCursor(cursor);
                if (groupChat != null) {
                    list.add(groupChat);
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
     * Description:根据聊天群ID查询聊天群信息
     *
     * @param groupId
     * @return
     */
    public GroupChat queryGroupChatByChatId(String groupId) {
        StringBuilder sqlBuilder = new StringBuilder();
        String currentEmpId = AccountUtils.getAccountJid();
        // The account JID is inlined as a literal while groupId is bound through ?; the first
        // matching row is restored, and null is returned when none matches or an exception is
        // logged.
        sqlBuilder.append("SELECT DISTINCT * FROM ").append("group_chat")
                .append(" WHERE ").append("user_id").append(" = '").append(currentEmpId).append("'")
                .append(" AND ").append("group_chat_id").append(" = ?");
        String sql = sqlBuilder.toString();
        Cursor cursor = null;
        GroupChat result = null;
        try {
            cursor = rawQuery(sql, new String[]{groupId});
            if (cursor.moveToFirst()) {
                result = GroupChat.restoreEntityFromCursor(cursor);
            }
        } catch (Exception e) {
            Logger.e(TAG, "queryGroupChatByGroupChatId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return result;
    }

}
