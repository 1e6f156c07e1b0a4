/*
 * Keeps the friend enterprises in the single friend_ents table, with lookups and single deletes
 * keyed by ent_id. bulkReplace and the clear-all delete run BaseColumns' create statement before
 * writing. Queries return every stored enterprise or test whether one id is present.
 */
package com.snail.jj.db.organi;

import android.database.Cursor;

import com.snail.jj.db.base.BaseColumns;
import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.organi.test.FriendEntsBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 好友企业表dao
 */

public class FriendEntsDbManager extends BaseRepository<FriendEntsBean> {

    public static final String TAG = "FriendEntsDbManager";

    public FriendEntsDbManager() {
        super(FriendEntsBean.class);
    }

    private void createTable(){
        execSQL(BaseColumns.creteTableFriendEnt());
    }

    /**
     * 删除指定id企业
     *
     * @param entid  企业id
     */
    public void delete(String entid) {
        try {
            // This path does not create the table first; any failure is only printed.
            delete("friend_ents",
                    "ent_id = ?", new String[]{entid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void bulkReplace(List<FriendEntsBean> friendEntsBeen) {
        // Creating the table first lets a batch be written even when no earlier call has created
        // it.
        createTable();
        bulkReplaceWidthTransaction("friend_ents", null, friendEntsBeen);
    }

    /**
     * 清空企业表
     */
    public void delete() {
        try {
            createTable();
            String sql = "DELETE FROM " + "friend_ents";
            execSQL(sql);
        } catch (Exception e) {
            Logger.e(TAG, "drop", e);
        }
    }

    public ArrayList<FriendEntsBean> queryAllEntInfo() {
        ArrayList<FriendEntsBean> friendEnts = new ArrayList<FriendEntsBean>();
        // No selection, so every row is returned, whatever its status.
        friendEnts.addAll(query("friend_ents", null, null, null
                , null, null, null, null));
        return friendEnts;
    }

    public boolean isFriendEnt(String entId) {
        boolean isFriend = false;

        Cursor cursor = null;
        try {
            cursor = queryCursor("friend_ents", null, "ent_id = ?", new String[]{entId},
                    null, null, null, null);
            // Any matching row counts, whatever its other columns hold; a query error leaves the
            // result false.
            if (cursor != null && cursor.getCount() > 0) {
                isFriend = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isFriend;
    }

}
