/*
 * Opens upload.db through SQLiteOpenHelper at version 1 and creates the upload table, whose rows
 * are keyed by hcode and hold user, name, local path, state, retry count and time.
 */
package com.snail.jj.db.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用于记录上传记录表
 *
 */

public class UploadDBHelper extends SQLiteOpenHelper {
    private final static int VERSION = 1;
    public final static String DB_NAME = "upload.db";
    private static UploadDBHelper helper = null;

    public UploadDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Synchronized so concurrent callers share one helper; only the first call's context is used
     * and later ones are ignored. The public constructor still allows separate helpers.
     */
    public synchronized static UploadDBHelper getInstance(Context context) {
        if (helper == null) {
            helper = new UploadDBHelper(context);
        }
        return helper;
    }

    public final static String UPLOAD = "upload";

    /**
     * upload
     */
    private static final String CREATE_UPLOAD_TABLE = "CREATE TABLE IF NOT EXISTS upload" +
            "(user VARCHAR," +
            "name VARCHAR," +
            "localpath VARCHAR," +
            "hcode VARCHAR PRIMARY KEY," +
            "state INTEGER," +
            "retry INTEGER," +
            "time VARCHAR)";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_UPLOAD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Raising VERSION drops the upload table with all its rows and rebuilds it empty from
        // CREATE_UPLOAD_TABLE.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + UPLOAD);
        onCreate(sqLiteDatabase);
    }

}
