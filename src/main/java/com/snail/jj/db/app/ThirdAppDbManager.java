/*
 * Keeps per-enterprise, per-app usage counts in the thirdpartyapp_frequency table: a running total
 * plus a weekly count that incrementFrequency raises and mergeFrequency folds into the total.
 * reCreateTable must run before the other methods, which all assume its column order. Writes go
 * through execSQL, which takes and releases its own database reference, while the two readers
 * close their cursor and then release the reference rawQuery took.
 */
package com.snail.jj.db.app;

import android.database.Cursor;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小活动数据库操作（排序相关）<br/>
 */
public class ThirdAppDbManager extends BaseRepository {

    public ThirdAppDbManager() {
        super(null);
    }

    /**
     * 重建小活动表<br/>
     */
    public void reCreateTable() {
        // Dropping first discards any older schema and data; a failed drop is only logged, while a
        // failed CREATE propagates to the caller.
        dropTable();
        String sql = "CREATE TABLE IF NOT EXISTS thirdpartyapp_frequency(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ",sort_id TEXT" +
                ",enter_id TEXT" +
                ",app_id TEXT" +
                ",frequency INTEGER" +
                ",current_week_frequency INTEGER" + ")";
        execSQL(sql);
    }

    /**
     * 删除小活动表<br/>
     */
    private void dropTable() {
        try {
            String sql = "DROP TABLE IF EXISTS thirdpartyapp_frequency";
            execSQL(sql);
        } catch (Exception e) {
            Logger.e("ThirdAppDbManager", "dropTable", e);
        }
    }

    public void initAllData(ArrayList<AppFrequencyBean> beans) {
        // An empty list returns before any transaction is opened; a null list throws here.
        if (beans.isEmpty()) {
            return;
        }
        beginTransaction();
        // Each insert goes through the same shared database handle and so joins this transaction;
        // if one throws, setTransactionSuccessful is skipped, endTransaction rolls back every row
        // and the error is discarded.
        try {
            for (AppFrequencyBean bean : beans) {
                if (bean != null) {
                    init(bean);
                }
            }
            setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            endTransaction();
        }
    }

    private void init(AppFrequencyBean bean) throws Exception {
        String sql = "INSERT INTO " +
                "thirdpartyapp_frequency(sort_id,enter_id,app_id,frequency,current_week_frequency) " +
                "VALUES(?,?,?,?,0)";
        // The bean's frequency fills both sort_id and frequency, and the weekly count starts at 0.
        execSQL(sql, new Object[]{bean.getFrequency(), bean.getEnter_id(), bean.getApp_id(), bean.getFrequency()});
    }

    /**
     * 把本周频率合并到总频率，并清零本周频率<br/>
     */
    public void mergeFrequency() throws Exception {
        // Both assignments read the row's values from before the update, so frequency 10 with
        // weekly 3 becomes frequency 13 and sort_id 3; the clear has to run after this statement
        // or the weekly count would be lost.
        String sql = "UPDATE thirdpartyapp_frequency SET frequency = frequency + current_week_frequency" +
                ", sort_id = current_week_frequency";
        execSQL(sql);
        String clearSql = "UPDATE thirdpartyapp_frequency SET current_week_frequency = 0";
        execSQL(clearSql);
    }

    /**
     * 获取所有频率缓存表<br/>
     * 总频率，本周频率<br/>
     */
    public List<AppFrequencyBean> getAllFrequency() {
        List<AppFrequencyBean> beans = new ArrayList<>();
        Cursor c = null;
        // Any failure ends the scan and returns the rows read so far.
        try {
            String sql = "select * from thirdpartyapp_frequency";
            c = rawQuery(sql, null);
            while (c.moveToNext()) {
                // Column indexes follow the CREATE order: 1 sort_id, 2 enter_id, 3 app_id, 4
                // frequency, 5 current_week_frequency.
                AppFrequencyBean bean = new AppFrequencyBean(c.getString(2),c.getString(3),c.getInt(4));
                bean.setSort_id(c.getInt(1));
                bean.setWeekFre(c.getInt(5));
                beans.add(bean);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }
        return beans;
    }

    /**
     * 获取所有频率缓存表key<br/>
     */
    public Map<String, Map<String, Integer>> getAllFreKsys() {
        Map<String, Map<String, Integer>> maps = new HashMap<>();
        Cursor c = null;
        try {
            String sql = "select * from thirdpartyapp_frequency";
            c = rawQuery(sql, null);
            while (c.moveToNext()) {
                // Builds enter_id to app_id to sort_id; a repeated app_id under one enter_id keeps
                // the sort_id of the later row.
                Map<String, Integer> map = maps.get(c.getString(2));
                if (map == null) {
                    map = new HashMap<>();
                }
                map.put(c.getString(3), c.getInt(1));
                maps.put(c.getString(2), map);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }
        return maps;
    }

    /**
     * 清除缓存<br/>
     */
    public boolean clearFrequency() {
        try {
            // Removes every row but keeps the table, returning false instead of throwing when the
            // statement fails.
            String sql = "DELETE FROM thirdpartyapp_frequency";
            execSQL(sql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 该app本周使用次数加一<br/>
     */
    public void incrementFrequency(final String enter_id, final String app_id) {
        // The update is handed to MySqlFactory.doWriteAheadDb as a Runnable and any error inside
        // it is discarded; a pair with no matching row changes nothing.
        MySqlFactory.getInstance().doWriteAheadDb(new Runnable() {
            @Override
            public void run() {
                try {
                    String sql = "UPDATE thirdpartyapp_frequency SET current_week_frequency = current_week_frequency + 1" +
                            " where enter_id = ? and app_id = ?";
                    execSQL(sql, new Object[]{enter_id, app_id});
                } catch (Exception e) {
                }
            }
        });
    }
}
