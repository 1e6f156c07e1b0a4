/*
 * Persists friend-operation records in the friend_operate table through the generic repository
 * base, keyed by user_id for status updates and deletes. Single-row writes go through the base
 * class's transactional helpers. setMessageRead wraps its own bulk update in a transaction.
 * querryAll reads the whole table in one pass and returns the records together with a count of
 * unread ones.
 */
package com.snail.jj.db.organi;

import android.content.ContentValues;
import android.database.Cursor;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.organi.test.FriendOperateBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;

/**
 * desc   : 好友操作表
 */

public class FriOperDbManager extends BaseRepository<FriendOperateBean> {

    private final String TAG = FriOperDbManager.class.getSimpleName();

    public FriOperDbManager() {
        super(FriendOperateBean.class);
    }

    /**
     * @param bean
     */
    public void replace(FriendOperateBean bean) {
        // A null bean is ignored, so nothing is written.
        if (bean == null)
            return;
        replaceWidthTransaction("friend_operate", null, bean.toContentValues());
    }


    /**
     * 设置记录已读
     */
    public void setMessageRead() {
        beginTransaction();
        try {
            ContentValues params = new ContentValues();
            params.put("is_read", "true");
            // is_read is stored as the text "true", so only rows holding any other value are
            // touched and already-read rows are left alone.
            update("friend_operate", params,
                    "is_read != ?", new String[]{"true"});
            // Reached only when the update did not throw; on an exception the trace is printed and
            // endTransaction runs without this call.
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
    }

    /**
     * @param UserId
     * @param state  操作状态
     */

    public void updateStatus(String UserId, String state) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("operate", state);
        updateWidthTransaction("friend_operate", contentValues,
                "user_id = ?", new String[]{UserId});
    }

    /**
     * 删除
     *
     * @param userId
     */
    public void delete(String userId) {
        deleteWidthTransaction("friend_operate",
                "user_id = ? ", new String[]{userId});
    }

    /**
     * 查找所有的好友操作
     *
     * @return [0] 好友操作列表，[1] 未读数
     */

    public ArrayList[] querryAll() {
        // Raw two-slot array: slot 0 holds the bean list, slot 1 holds a single Integer unread
        // count.
        ArrayList[] arrayLists = new ArrayList[2];
        ArrayList<FriendOperateBean> oprs = new ArrayList<>();
        ArrayList<Integer> unreadCountList = new ArrayList<>();
        arrayLists[0] = oprs;
        arrayLists[1] = unreadCountList;

        Cursor cursor = null;
        try {
            String sql = "select * from friend_operate";
            cursor = rawQuery(sql, null);
            int ureadCount = 0;
            while (cursor.moveToNext()) {
                FriendOperateBean friendOperateBean = new FriendOperateBean().cursorToBean(cursor);
                if (friendOperateBean == null) {
                    // Rows the converter turns into null are neither listed nor counted.
                    continue;
                }
                if (!friendOperateBean.isRead()) {
                    ureadCount++;
                }
                oprs.add(friendOperateBean);
            }
            // Added only after the loop ends, so if the query throws, slot 1 stays an empty list;
            // e.g. three rows with one read give three beans and [2].
            unreadCountList.add(ureadCount);
        } catch (Exception e) {
            Logger.e(TAG, "query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayLists;
    }
}
