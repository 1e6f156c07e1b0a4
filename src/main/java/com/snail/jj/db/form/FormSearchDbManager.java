/*
 * Keeps the words entered in form search in a form_search_history table, using BaseRepository's
 * execSQL and rawQuery. Each method catches its own exceptions and logs them. A failure then shows
 * up as a false return or as an empty or partial list, never as a thrown exception.
 */
package com.snail.jj.db.form;

import android.database.Cursor;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FormSearchDbManager extends BaseRepository {

    private static final String TAG = FormSearchDbManager.class.getSimpleName();

    public FormSearchDbManager(){
        super(null);
    }

    /**
     * Returns true once the statement has run and false if it threw. A null word is stored as the
     * text "null", because String.valueOf turns null into that text.
     */
    public boolean addSearchHistory(String word) {
        try {
            // single quotes are doubled so the word stays inside the SQL string literal
            String sql = "INSERT INTO form_search_history VALUES('" + String.valueOf(word).replace("'", "''") + "')";
            execSQL(sql);

            return true;
        } catch (Exception e) {
            Logger.e(TAG, "addSearchHistory", e);
            return false;
        }
    }

    public List<String> getSearchHistoryList() {
        List<String> ret = new ArrayList<String>();

        Cursor cursor = null;
        try {
            cursor = rawQuery("select * from form_search_history", null);
            while (cursor.moveToNext()) {
                // Only the first column of each row is read.
                ret.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSearchHistoryList", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed even when the query failed, and only after the cursor has
            // been closed.
            closeDatabase();
        }

        return ret;
    }


    /**
     * Deletes every history row and returns false only if the statement threw.
     */
    public boolean clearSearchHistory() {
        try {
            String sql = "DELETE FROM form_search_history";
            execSQL(sql);

            return true;
        } catch (Exception e) {
            Logger.e(TAG, "clearSearchHistory", e);
            return false;
        }
    }
}
