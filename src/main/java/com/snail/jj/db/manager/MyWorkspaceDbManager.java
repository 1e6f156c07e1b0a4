/*
 * Reads the stored workplace entries from the my_workspaces table, turns each row into a
 * GetGreenOfficeWorkPlace, and keeps only the first row seen for each ITEMID.
 */
package com.snail.jj.db.manager;

import android.database.Cursor;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.net.ws.bean.entity.GetGreenOfficeWorkPlace;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyWorkspaceDbManager extends BaseRepository {
    private final static String TAG = "MyWorkspaceDbManager";

    private final static String QUERY_ALL_MYWORKSPACES_SQL = "SELECT my_workspaces.* FROM my_workspaces";

    /**
     * No entity class is passed to the base repository; rows are mapped by hand in the query
     * method.
     */
    protected MyWorkspaceDbManager() {
        super(null);
    }

    /**
     * If the query fails, the exception is only logged and whatever was collected so far is
     * returned, possibly an empty list. Cursor and database are closed in both cases.
     */
    public List<GetGreenOfficeWorkPlace> queryAllMyWorkspaces() {
        List<GetGreenOfficeWorkPlace> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(QUERY_ALL_MYWORKSPACES_SQL, null);
            while (cursor.moveToNext()) {
                GetGreenOfficeWorkPlace bean = GetGreenOfficeWorkPlace.restoreEntityFromCursor(cursor);
                // skip rows whose ITEMID is already in the list
                boolean isAdd = false;
                // Duplicates are found by a linear scan, so n rows cost up to about n²/2
                // comparisons. Example: ITEMIDs A, B, A give [A, B], keeping the first A.
                for (GetGreenOfficeWorkPlace tmpBean : list) {
                    if (tmpBean.ITEMID.equals(bean.ITEMID)) {
                        isAdd = true;
                        break;
                    }
                }
                if (!isAdd) {
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            Logger.i("ME", "queryAllNoDisturbingList", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }
}
