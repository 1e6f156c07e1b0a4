/*
 * Opens the SQLite database "form.db" and defines its three tables: form types, form kinds, and
 * common form kinds with an order column. getInstance hands out one shared helper, which
 * CommonFormKindDB, FormKindDB and FormTypeDB all use. When the stored version is lower than
 * VERSION, every table is dropped and created again, so all stored form data is lost and has to be
 * written again.
 */
package com.snail.jj.db.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FormDBHelper extends SQLiteOpenHelper {

    /**
     * FormTypeDB sorts on show_serial in ascending order when it lists types.
     */
    private static final String CREATE_FORM_TYPE_TABLE = "CREATE TABLE IF NOT EXISTS form_type(" +
            "type_id VARCHAR PRIMARY KEY, " +
            "type_name VARCHAR, " +
            "show_serial INTEGER" +
            ")";
    private static final String CREATE_FORM_KIND_TABLE = "CREATE TABLE IF NOT EXISTS form_kind(" +
            "form_kind VARCHAR PRIMARY KEY, " +
            "form_name VARCHAR, " +
            "type_id VARCHAR" +
            ")";
    private static final String CREATE_COMMON_FORM_KIND_TABLE = "CREATE TABLE IF NOT EXISTS common_form_kind(" +
            "form_kind VARCHAR PRIMARY KEY, " +
            "form_name VARCHAR, " +
            "type_id VARCHAR, " +
            "n_order INTEGER" +
            ")";

    public static final String DB_NAME = "form.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that empties all three
     * tables.
     */
    private static final int VERSION = 3;
    private static FormDBHelper helper;

    public FormDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * The method is synchronized so that two first calls at once still create only one helper. The
     * context from the first call is kept, and contexts passed on later calls are ignored.
     */
    public static synchronized FormDBHelper getInstance(Context context) {
        if (helper == null) {
            helper = new FormDBHelper(context);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FORM_TYPE_TABLE);
        db.execSQL(CREATE_FORM_KIND_TABLE);
        db.execSQL(CREATE_COMMON_FORM_KIND_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped whatever oldVersion and newVersion are, so there is no
        // step-by-step migration.
        db.execSQL("DROP TABLE IF EXISTS form_type");
        db.execSQL("DROP TABLE IF EXISTS form_kind");
        db.execSQL("DROP TABLE IF EXISTS common_form_kind");
        onCreate(db);
    }
}
