/*
 * Opens emp.db at version 9 with an employee table keyed by emp_id and an employee_recent table
 * with an autoincrement id. getInstance hands out one shared helper.
 */
package com.snail.jj.db.emp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EmpDBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "emp.db";
    private static final int VERSION = 9;

    private static final String CREATE_EMP_TABLE = "CREATE TABLE IF NOT EXISTS employee(" +
            "emp_id VARCHAR PRIMARY KEY," +
            "emp_name VARCHAR," +
            "emp_no VARCHAR," +
            "account VARCHAR," +
            "dept_struct VARCHAR," +
            "job VARCHAR," +
            "level VARCHAR," +
            "phone VARCHAR," +
            "higher VARCHAR)";

    /**
     * Nothing here makes the recent_emp_id and current_emp_id pair unique; RecentEmpDB checks for
     * an existing pair before it inserts.
     */
    private static final String CREATE_RECENT_EMP_TABLE = "CREATE TABLE IF NOT EXISTS employee_recent(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "recent_emp_id VARCHAR, " +
            "current_emp_id VARCHAR, " +
            "update_time VARCHAR)";

    private static EmpDBHelper helper;

    public EmpDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public static synchronized EmpDBHelper getInstance(Context context) {
        if (helper == null) {
            helper = new EmpDBHelper(context);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EMP_TABLE);
        db.execSQL(CREATE_RECENT_EMP_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change that reaches onUpgrade drops both tables and recreates them empty, so
        // all stored employee and recent-contact rows are lost.
        db.execSQL("DROP TABLE IF EXISTS employee");
        db.execSQL("DROP TABLE IF EXISTS employee_recent");
        onCreate(db);
    }
}
