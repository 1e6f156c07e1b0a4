/*
 * Process-wide holder of one writable SQLite handle from MySQLiteHelper, created lazily as a
 * double-checked singleton. getDatabase and closeDatabase keep a count of users under one lock;
 * closeDatabase only lowers it and never closes the handle, and a getDatabase that finds the
 * handle closed opens it again. The table-name and version helpers borrow the handle the same way.
 */
package com.snail.jj.db.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.snail.jj.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 封装SQLite3操作方法<br/>
 */
public class DBUtil {

    private Object block = new Object();

    private SQLiteDatabase database;

    private MySQLiteHelper sqLiteHelper;

    private AtomicInteger openCounter;

    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DBUtil instance;

    public interface OnDBUpdateCompleteListener {

        public void onDbUpdateComplete();
    }

    public static DBUtil getInstance() {
        if (instance == null) {
            synchronized (DBUtil.class) {
                if (instance == null) {
                    instance = new DBUtil();
                }
            }
        }
        return instance;
    }

    private DBUtil() {
        sqLiteHelper = new MySQLiteHelper(MyApplication.getInstance().getApplicationContext());
        openCounter = new AtomicInteger();
    }

    /**
     * 获取SQLiteDatabase实例<br/>
     * 注意：获取后需调用closeDatabase<br/>
     */
    public SQLiteDatabase getDatabase() {
        synchronized (block) {
            // The user that raises the count to 1 fetches the handle from the helper; later users
            // reuse the cached one.
            if (openCounter.incrementAndGet() == 1) {
                database = sqLiteHelper.getWritableDatabase();
            }
            if (!database.isOpen()) {
                closeDatabase();
                database = sqLiteHelper.getWritableDatabase();
            }
        }
        return database;
    }

    /**
     * 关闭SQLiteDatabase实例<br/>
     */
    public void closeDatabase() {
        synchronized (block) {
            // The count never stays below 0: with it at 0, one more close gives -1, which is reset
            // to 0.
            if (openCounter.decrementAndGet() < 0) {
                openCounter.getAndSet(0);
            }
        }
    }

    /**
     * 获取数据库名<br/>
     */
    public String getDatabaseName() {
        return sqLiteHelper.getDatabaseName();
    }

    /**
     * 获取所有指定前缀的表名<br/>
     * @param type 表名前缀
     * @return 所有指定前缀的表名
     */
    public List<String> getAllDetailDBNames(String type) {
        List<String> tbNames = new ArrayList<>();
        Cursor c = null;
        try {
            String sql = "select name from sqlite_master where type='table' and name like ?";
            // The type is used as a LIKE prefix, so underscore and percent in it act as wildcards.
            c = getDatabase().rawQuery(sql, new String[]{type + "%"});
            while (c.moveToNext()) {
                String tbName = c.getString(0);
                tbNames.add(tbName);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }
        return tbNames;
    }

    /**
     * 关闭DBUtil<br/>
     */
    public void close() {
        // Only drops the singleton reference; the next getInstance builds a new helper and
        // counter.
        instance = null;
    }

    /**
     * 数据库升级完成回调<br/>
     */
    public void dbUpdate(OnDBUpdateCompleteListener onDBUpdateCompleteListener) {
        int curVersion = getDatabase().getVersion();
        int newVersion = sqLiteHelper.getVersion();
        // The callback runs only when the stored version does not exceed the helper's version.
        if (curVersion <= newVersion && onDBUpdateCompleteListener != null) {
            onDBUpdateCompleteListener.onDbUpdateComplete();
        }
    }
}
