/*
 * Manages the friends table, keyed by user_id. Most single-row writers try an update by user_id
 * first, fall back to insert or replace when nothing matched or the update threw, and then close
 * the database; updateFriends also refreshes FriEntCache. updateHeadImg writes the signed-in
 * account's own row, saves the serialized profile through AccountUtils and posts a
 * ModifyPersonInfo event on the bus. Readers return all friends along with those whose status is
 * "y" in any case, or a single friend by id.
 */
package com.snail.jj.db.organi;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.ModifyPersonInfo;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * desc   : 好友表
 */
public class FrisDbManager extends BaseRepository<FriendsBean> {

    private static final String TAG = "FrisDbManager";

    public FrisDbManager() {
        super(FriendsBean.class);
    }

    /**
     * @param bean 好友信息
     */
    public void replace(FriendsBean bean) {
        if (bean == null)
            return;
        // A null bean is ignored.
        replaceWidthTransaction("friends", null, bean.toContentValues());
    }


    /**
     * 更新某一用户的信息，不存在则插入
     *
     * @param bean 用户信息
     */
    public void updateNameMailSign(FriendsBean bean) {
        try {
            // A null bean throws here; the exception is printed and the database is still closed.
            String[] ids = {
                    bean.getSUserId()
            };
            ContentValues params = bean.toContentValues();
            long resutltCount = update("friends", params,
                    "user_id = ?", ids);
            // Zero affected rows means the user is not stored yet, so the same values are inserted
            // instead.
            if (resutltCount <= 0) {
                insert("friends", null, bean.toContentValues());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public void updateHeadImg(FriendsBean bean) {
        // The row is chosen by the current account name, not by the bean's own user id.
        updateWidthTransaction("friends", bean.toContentValues(),
                "user_id = ?", new String[]{AccountUtils.getAccountName()});
        Gson gson = new Gson();
        // The table is written before the event is posted, so subscribers see the stored profile
        // already updated.
        AccountUtils.saveHeadPic(gson.toJson(new EmpFriBean(null, bean)));
        BusProvider.getInstance().post(new ModifyPersonInfo(bean));
    }

    /**
     * @param userId 用户id
     * @param values 更新内容
     */
    public void update(String userId, ContentValues values) {
        try {
            long resutltCount = update("friends",
                    values, "user_id = ?", new String[]{userId});
            if (resutltCount <= 0) {
                // When nothing matched, the same values are written with replace, and the catch
                // below does the same when the update throws.
                replace("friends", null, values);
            }
        } catch (Exception e) {
            replace("friends", null, values);
        } finally {
            closeDatabase();
        }
    }

    /**
     * 当新增好友时更改状态
     *
     * @param friendsBean 需要更新的好友信息
     */
    public void update(FriendsBean friendsBean) {
        // Mutates the caller's bean to mark it as an active friend before it is written.
        friendsBean.setSStatus("y");
        friendsBean.setCIsFriend("y");
        updateFriends(friendsBean);
    }


    /**
     * @param bean 需要更新的好友信息
     */
    public void updateFriends(FriendsBean bean) {
        try {
            long resutltCount = update("friends",
                    bean.toContentValues(), "user_id = ?", new String[]{bean.getSUserId()});
            if (resutltCount <= 0) {
                replace(bean);
            }
        } catch (Exception e) {
            replace(bean);
        } finally {
            // Runs in finally, so the cache is updated even when both the update and the replace
            // fail.
            FriEntCache.getInstance().updateCache(bean);
            closeDatabase();
        }
    }

    /**
     * 批量更新好友列表，若存在记录则替换，不存在则添加
     *
     * @param friendsBeans 好友列表
     */
    public void bulkReplace(ArrayList<FriendsBean> friendsBeans) {
        // A null or empty list returns before any transaction is opened.
        if (friendsBeans == null || friendsBeans.isEmpty())
            return;
        bulkReplaceWidthTransaction("friends", null, friendsBeans);
    }

    /**
     * 批量更新好友列表信息，若更新对应信息字段列表为空，则不更新
     *
     * @param friendsBeans 新的好友列表信息字段列表
     */
    public void bulkUpdate(ArrayList<FriendsBean> friendsBeans) {
        if (friendsBeans == null || friendsBeans.isEmpty())
            return;
        beginTransaction();
        try {
            for (FriendsBean bean : friendsBeans) {
                // Each call catches its own errors, so one bad bean does not stop the loop or drop
                // the success mark.
                updateNameMailSign(bean);
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "bulkUpdate", e);
        } finally {
            endTransaction();
        }
    }


    /**
     * 清空好友表
     */
    public void delete() {
        try {
            // Clears all rows but keeps the table.
            String sql = "DELETE FROM " + "friends";
            execSQL(sql);
        } catch (Exception e) {
            Logger.e(TAG, "delete", e);
        }
    }

    /**
     * 刪除好友
     *
     * @param userid 好友id
     */
    public void delFriend(String userid) {
        deleteWidthTransaction("friends", "user_id = ? ", new String[]{userid});
    }


    /**
     * 查询所有好友信息
     *
     * @return 查询到的数据
     */
    public Map[] queryAllFriends() {
        Map<String, FriendsBean> friends = new HashMap<>();
        Map<String, FriendsBean> enables = new HashMap<>();
        // Slot 0 maps every friend by user id, and slot 1 holds only the enabled ones; both stay
        // empty on error.
        Map[] maps = {friends, enables};

        Cursor cursor = null;
        try {
            String sql = "select * from friends";
            cursor = rawQuery(sql, null);
            while (cursor.moveToNext()) {
                FriendsBean friendsBean = new FriendsBean().cursorToBean(cursor);
                if (friendsBean == null) {
                    continue;
                }
                friends.put(friendsBean.getSUserId(), friendsBean);
                // Status is lowercased before the compare, so "Y" and "y" both count, while a null
                // or empty status does not.
                if (!TextUtils.isEmpty(friendsBean.getSStatus()) && "y".equals(friendsBean.getSStatus().toLowerCase())) {
                    enables.put(friendsBean.getSUserId(),friendsBean);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return maps;
    }

    public FriendsBean queryFriendByUserId(String userid) {
        Cursor cursor = null;
        FriendsBean friend = null;
        try {
            String sql = "select * from friends where user_id = ?";
            cursor = rawQuery(sql, new String[]{userid});
            // The last matching row wins; the result is null when there is no match or on error.
            while (cursor.moveToNext()) {
                friend = new FriendsBean();
                friend = friend.cursorToBean(cursor);
            }
        } catch (Exception e) {
            Logger.e(TAG, "query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return friend;
    }
}
