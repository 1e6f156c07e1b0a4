/*
 * Reads and writes the depts table of departments, handing bulk writes and row mapping to
 * BaseRepository and DeptsBean. Both reads return only rows whose status is "y". deleteById
 * removes every department of one enterprise, delete empties the table, and their errors are
 * logged rather than thrown.
 */
package com.snail.jj.db.organi;

import android.database.Cursor;
import android.util.Log;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeptsDbManager extends BaseRepository<DeptsBean> {
    private static final String TAG = DeptsDbManager.class.getSimpleName();

    public DeptsDbManager() {
        super(DeptsBean.class);
    }

    public void bulkReplace(List<DeptsBean> deptData) {
        bulkReplaceWidthTransaction("depts", null, deptData);
    }

    public void delete() {
        try {
            execSQL("DELETE FROM depts");
        } catch (Exception e) {
            Logger.e(TAG, "delete", e);
        }
    }

    public void deleteById(String ent_id) {
        try {
            delete("depts", "ent_id = ?", new String[]{ent_id});
        } catch (Exception e) {
            Logger.e(TAG, "delete", e);
        }
    }

    public ArrayList<DeptsBean> queryAllDeptInfo() {
        long firstTime = System.currentTimeMillis();
        // Elapsed query time is logged; the cast requires query to return an ArrayList instance.
        List<DeptsBean> objects = query("depts", null, "status = ?", new String[]{"y"}, null, null, null, null);
        Log.i(TAG, "------------------queryAllDeptInfo----time = " + (System.currentTimeMillis() - firstTime));
        return (ArrayList<DeptsBean>) objects;
    }

    /**
     * Looks up one active department by enterprise and department id. A fresh bean is always
     * returned, so if the query or the mapping throws, the caller gets a newly constructed
     * DeptsBean rather than null.
     */
    public DeptsBean queryDeptInfo(String entId, String deptId) {
        String[] selectionArgs = new String[]{entId, deptId, "y"};
        DeptsBean bean = new DeptsBean();
        Cursor cursor = null;
        try {

            cursor = rawQuery("select * from depts where ent_id = ? and dept_id = ? and status = ?", selectionArgs);
            cursor.moveToFirst();
            bean.cursorToBean(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return bean;
    }

}
