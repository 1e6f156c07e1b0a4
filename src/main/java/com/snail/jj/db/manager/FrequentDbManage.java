/*
 * Stores the current user's frequent contacts as JIDs in the frequent_employee table, each row
 * tagged with the account name. queryFrequent creates the table when it is missing and lists the
 * JIDs. operaFreq, bulkInsert and bulkDelete add or remove JIDs, the bulk forms inside one
 * transaction, and the no-argument delete empties the table. Because frequent_emp_id is UNIQUE ON
 * CONFLICT REPLACE, each JID is kept as a single row, and adding it again rewrites that row.
 */
package com.snail.jj.db.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.utils.AccountUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:常用联系人
 */
public class FrequentDbManage extends BaseRepository {

    private ContentValues toContentValues(String jid) {
        ContentValues values = new ContentValues();
        // Each row pairs the signed-in account name with the contact JID.
        values.put("current_emp_id", AccountUtils.getAccountName());
        values.put("frequent_emp_id", jid);
        return values;
    }

    protected FrequentDbManage() {
        // No entity class is passed, so this repository works only with raw ContentValues and
        // cursors.
        super(null);
    }

    public List<String> queryFrequent() {
        // The table is created only here in this class, so inserts and deletes depend on this call
        // having run first.
        execSQL("CREATE TABLE IF NOT EXISTS frequent_employee(_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "current_emp_id TEXT, "
                + "frequent_emp_id TEXT UNIQUE ON CONFLICT REPLACE);");
        Cursor cursor = null;
        List<String> list = new ArrayList<>();
        try {
            // There is no filter on current_emp_id, so JIDs written by any account are returned;
            // an exception leaves the list with what was read so far.
            cursor = rawQuery("SELECT frequent_emp_id"
                    + " FROM frequent_employee", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex("frequent_emp_id")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    private void replace(String jid) {
        replace("frequent_employee", null, toContentValues(jid));
    }

    /**
     * 向常用联系人表插入或删除JID
     *
     * @param jid
     * @param isFrequest 是否是常用联系人,true增加常用联系人，false删除
     */
    public void operaFreq(String jid, boolean isFrequest) {
        if (isFrequest) {
            replace(jid);
        } else {
            delete(jid);
        }
    }

    /**
     * 批量插入
     */
    public void bulkInsert(List<String> list) {
        // All replaces share one transaction and are marked successful only after the whole loop
        // finishes.
        beginTransaction();
        try {
            for (String s : list) {
                replace(s);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void bulkDelete(List<String> list) {
        beginTransaction();
        try {
            for (String s : list) {
                delete(s);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }


    /**
     * Removes only the current account's row for this JID, unlike the no-argument delete, which
     * clears the whole table.
     */
    private void delete(String jid) {
        delete("frequent_employee", "current_emp_id=? and frequent_emp_id=? ",
                new String[]{AccountUtils.getAccountName(), jid});
    }


    /**
     * Description:清空常用联系人表
     */
    public void delete() {
        try {
            // Failures such as a missing table are printed and then ignored.
            execSQL("DELETE FROM frequent_employee");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
