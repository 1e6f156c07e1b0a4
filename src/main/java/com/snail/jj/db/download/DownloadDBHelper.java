/*
 * Opens download.db at version 5, creates the download table on first use and migrates older files
 * in onUpgrade; getInstance gives every caller one shared helper.
 */
package com.snail.jj.db.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "download.db";
    private static final int VERSION = 5;
    /**
     * Fresh databases get basekey and realname here directly, while older ones gain them through
     * the upgrade steps below.
     */
    private static final String CREATE_DOWNLOAD_TABLE = "CREATE TABLE IF NOT EXISTS download(id INTEGER PRIMARY KEY,url VARCHAR,basekey VARCHAR,name VARCHAR,idx INTEGER,size INTEGER,time VARCHAR,user VARCHAR,realname VARCHAR)";

    private static DownloadDBHelper helper;

    public DownloadDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers; the helper is built
     * from the first caller's context.
     */
    public static synchronized DownloadDBHelper getInstance(Context context) {
        if (helper == null)
            helper = new DownloadDBHelper(context);
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DOWNLOAD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            // Version 2 goes on through the steps of version 3. An oldVersion of 4 runs no branch.
            switch (oldVersion) {
                case 1:
                    // Version 1 files lose all download records and are rebuilt with the full
                    // current schema.
                    db.execSQL("DROP TABLE IF EXISTS download");
                    onCreate(db);
                    break;
                case 2:
                    db.execSQL("alter table download add column basekey VARCHAR");
                case 3:
                    // Coming from version 2, basekey was just added and is NULL on every row, so
                    // this removes nothing. From version 3 it removes every row with a non-empty
                    // basekey.
                    db.execSQL("delete from download where basekey IS NOT NULL AND basekey != ''");
                    db.execSQL("alter table download add column realname VARCHAR");
                    Cursor c = db.rawQuery("select url,name from download", null);
                    try {
                        while (c.moveToNext()) {
                            String url = c.getString(c.getColumnIndex("url"));
                            String name = c.getString(c.getColumnIndex("name"));

                            // Recomputes id with the same url-plus-name hash that DownloadDB uses,
                            // and copies name into realname. The update matches rows by url and
                            // name, not by id.
                            int key = (url + name).hashCode();
                            ContentValues values = new ContentValues();
                            values.put("id", key);
                            values.put("realname", name);
                            db.update("download", values, "url = ? and name = ?", new String[]{url, name});
                        }
                    } finally {
                        c.close();
                    }
                    break;
            }
            db.setTransactionSuccessful();
        } catch (SQLException exception) {
            exception.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
