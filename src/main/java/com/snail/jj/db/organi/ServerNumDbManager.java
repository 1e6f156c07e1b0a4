/*
 * Stores service-number entries in the server_number table. bulkReplace creates the table itself
 * with user_id declared UNIQUE ON CONFLICT REPLACE, so writing an existing user id again replaces
 * that row. The deletes clear all rows or only one enterprise's rows. queryAllServerNumInfo reads
 * the active entries of a set of enterprises, ordered by ent_id.
 */
package com.snail.jj.db.organi;

import android.database.Cursor;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.net.product.bean.ServerNumBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ServerNumDbManager extends BaseRepository<ServerNumBean> {

    private static final String TAG = "ServerNumDbManager";

    public ServerNumDbManager() {
        super(ServerNumBean.class);
    }

    /**
     * Clears every row but keeps the table; errors are only printed.
     */
    public void delete() {
        try {
            String sql = "DELETE FROM " + "server_number";
            execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteById(String entId) {
        try {
            // Removes only the rows of the given enterprise; errors are only printed.
            delete("server_number", "ent_id = ?", new String[]{entId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bulkReplace(List<ServerNumBean> data) {
        // A null or empty list returns before the table is created.
        if (data == null || data.isEmpty()) return;
        execSQL("CREATE TABLE IF NOT EXISTS server_number(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT UNIQUE ON CONFLICT REPLACE,show_name TEXT,account TEXT,avatar TEXT,avatar_md5 TEXT,mail TEXT,status TEXT,ent_id TEXT,ent_name TEXT,reserve_1 TEXT,reserve_2 TEXT,reserve_3 TEXT,signature TEXT);");
        // Because of the ON CONFLICT REPLACE clause, a repeated user_id within the batch leaves
        // only the last bean's row.
        bulkReplaceWidthTransaction("server_number", null, data);

    }


    public ArrayList<ServerNumBean> queryAllServerNumInfo(String[] entIds) {
        ArrayList<ServerNumBean> qzs = new ArrayList<ServerNumBean>();
        StringBuffer entIdsSb = new StringBuffer();
        // one bound placeholder per enterprise id
        for (int i = 0; i < entIds.length; i++) {
            // Every id but the last adds " ?," and the last adds " ?)", closing the IN list; e.g.
            // three ids yield "in ( ?, ?, ?) order by ent_id".
            if (i < entIds.length - 1) {
                entIdsSb.append(" ?,");
            } else {
                entIdsSb.append(" ?)");
            }
        }

        String sql = "select * from server_number where status = 'y' and ent_id in (" +
                entIdsSb + " order by ent_id";
        Cursor cursor = null;
        try {
            // The ids are bound to the placeholders in order. An empty array appends nothing, so
            // the statement fails to parse and the catch leaves the list empty.
            cursor = rawQuery(sql, entIds);
            while (cursor.moveToNext()) {
                ServerNumBean serverNumBean = new ServerNumBean().cursorToBean(cursor);
                // Rows the converter returns as null are skipped.
                if (serverNumBean != null) {
                    qzs.add(serverNumBean);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return qzs;
    }

}
