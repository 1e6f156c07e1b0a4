/*
 * Stores enterprise administrator records in the ent_manager table through BaseRepository and
 * reads them back as a map keyed by enterprise id and then by employee id.
 */
package com.snail.jj.db.manager;

import android.database.Cursor;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.net.product.bean.EntManagerBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntManagerDbManager extends BaseRepository<EntManagerBean> {

    private final String TAG = EntManagerDbManager.class.getSimpleName();

    protected EntManagerDbManager() {
        super(EntManagerBean.class);
    }

    /**
     * 插入工作单位管理员
     */
    public void bulkInsert(List<EntManagerBean> objects) {
        if (objects != null && !objects.isEmpty()) {
            bulkInsertWidthTransaction("ent_manager", null, objects);
        }
    }

    /**
     * Builds enterprise id → (employee id → bean). Rows (e1,u1), (e1,u2) and (e2,u1) give
     * {e1:{u1,u2}, e2:{u1}}. A later row with the same pair overwrites the earlier one. Errors are
     * printed and the map built so far is returned.
     */
    public Map<String, Map<String, EntManagerBean>> query() {
        Map<String, Map<String, EntManagerBean>> entManagerBeans = new HashMap<>();
        String sql = "SELECT * FROM " + "ent_manager";
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            while (cursor.moveToNext()) {
                EntManagerBean entManagerBean = new EntManagerBean().cursorToBean(cursor);
                if (entManagerBean != null) {
                    Map<String, EntManagerBean> map = entManagerBeans.get(entManagerBean.getSEntId());
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put(entManagerBean.getSEmpId(), entManagerBean);
                    // The inner map is put back each time, because a newly created one is not in
                    // the outer map yet.
                    entManagerBeans.put(entManagerBean.getSEntId(), map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entManagerBeans;
    }

    /**
     * Removes every row; errors are printed and not passed on.
     */
    public void delete() {
        try {
            execSQL("DELETE FROM ent_manager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(String entId) {
        deleteWidthTransaction("ent_manager", "ent_id" + " = ?", new String[]{entId});
    }

}
