/*
 * Maintains the ents table of enterprises through BaseRepository. update keeps an existing row in
 * step with its status, bulkReplace writes a batch, delete empties the table, and queryAllEntInfo
 * returns the rows whose status is "y".
 */
package com.snail.jj.db.organi;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class EntsDbManager extends BaseRepository<EntsBean>{
    private static final String TAG = EntsDbManager.class.getSimpleName();

    public EntsDbManager() {
        super(EntsBean.class);
    }

    /**
     * Only a row already present is touched: status "Y" in any case rewrites it from the bean, and
     * any other or null status deletes it. Both branches run in one transaction, and errors are
     * logged.
     */
    public void update(EntsBean entData) {
        if(entData == null){
            return;
        }
        beginTransaction();
        try {
            if (entData.getSstatus() != null
                    && "Y".equals(entData.getSstatus().toUpperCase()))
                update("ents", entData.toContentValues(), "ent_id = ?", new String[]{entData.getSEntId()});
            else
                delete("ents", "ent_id = ?", new String[]{entData.getSEntId()});
            setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "update", e);
        } finally {
            endTransaction();
        }
    }

    /**
     * @param empData 需要插入/更新的数据
     */
    public void bulkReplace(List<EntsBean> empData) {
        bulkReplaceWidthTransaction("ents", null, empData);
    }

    public void delete() {
        try {
            execSQL("DELETE FROM ents");
        } catch (Exception e) {
            Logger.e(TAG, "delete", e);
        }
    }

    /**
     * Results are copied into a new ArrayList, so the cast holds whatever list type query returns.
     */
    public ArrayList<EntsBean> queryAllEntInfo() {
        String[] selectionArgs = new String[]{"y"};
        List<EntsBean> entsBeans = new ArrayList<>();
        List<EntsBean> query = query("ents", null, "status = ?", selectionArgs, null, null, null, null);
        entsBeans.addAll(query);
        return (ArrayList<EntsBean>) entsBeans;
    }

}
