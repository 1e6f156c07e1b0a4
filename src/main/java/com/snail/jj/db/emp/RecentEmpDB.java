/*
 * Records a pair of employee ids in employee_recent, refreshing the time of an existing pair
 * instead of adding another row.
 */
package com.snail.jj.db.emp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.snail.jj.block.oa.snail.bean.RecentEmp;

public class RecentEmpDB {
    private EmpDBHelper helper;


    public RecentEmpDB(Context context) {
        helper = EmpDBHelper.getInstance(context);
    }

    /**
     * 插入最近通讯录
     */
    public void insert(RecentEmp recentEmp) {

        // A null recent id stores nothing and opens no database.
        if (recentEmp.getRecentEmpId() == null)
            return;

        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM employee_recent WHERE recent_emp_id = ? AND current_emp_id = ?",
                new String[]{recentEmp.getRecentEmpId(), recentEmp.getCurrentEmpId()});

        // If the pair already exists, every matching row gets the new update_time, so any
        // duplicates already present are all refreshed; otherwise exactly one row is inserted.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                db.execSQL("UPDATE employee_recent SET update_time = ? WHERE id = ?", new Object[]{recentEmp.getUpdateTime(), id});
            }
        } else {
            db.execSQL("INSERT INTO employee_recent(recent_emp_id, current_emp_id, update_time) " +
                            "values(?,?,?)",
                    new Object[]{recentEmp.getRecentEmpId(), recentEmp.getCurrentEmpId(), recentEmp.getUpdateTime()});
        }

    }
}
