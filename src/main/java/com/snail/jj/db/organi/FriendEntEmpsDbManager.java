/*
 * Stores each enterprise's colleagues in a table of its own, whose name and CREATE statement come
 * from BaseColumns and are keyed by the enterprise id. Writers call createEmpstable first, so the
 * table exists before rows are replaced or updated, and the bulk writers wrap their loops in one
 * transaction. bulkUpInsert updates each colleague by user_id and falls back to a replace when
 * nothing matched or the update threw. Readers return only active rows: as a list plus a user-id
 * map, as a single bean, or as keyword matches mapped to EmpsBean.
 */
package com.snail.jj.db.organi;

import android.content.ContentValues;
import android.database.Cursor;

import com.snail.jj.db.base.BaseColumns;
import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.db.organi.test.FriendEntEmpBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   : 同事表
 */
public class FriendEntEmpsDbManager extends BaseRepository<FriendEntEmpBean> {

    private static final String TAG = "FriendEntEmpsDbManager";

    public FriendEntEmpsDbManager() {
        super(FriendEntEmpBean.class);
    }

    /**
     * 根据企业id创建对应企业同事表
     *
     * @param entId  企业id
     */
    public void createEmpstable(String entId){
        // Called at the start of each write path below, so the target table is present before rows
        // go in.
        execSQL(BaseColumns.creteTableFriendEmps(entId));
    }

    /**
     * 替换单个id对应的企业同事列表信息
     *
     * @param bean
     * @param entId
     */
    private void replace(FriendEntEmpBean bean, String entId) {
        if (bean == null)
            return;
        createEmpstable(entId);
        // This resolves to the base class's three-argument replace on the enterprise's table, not
        // to a recursive call.
        replace(BaseColumns.getEmpsDbName(entId),null,bean.toContentValues());
    }

    /**
     * 批量替换某一企业的同事列表信息，若同事列表表存在重复数据则进行替换，若同事列表表不存在，则生成一张同事列表表
     *
     * @param beans
     * @param entId
     */
    public void bulkReplace(ArrayList<FriendEntEmpBean> beans, String entId) {
        beginTransaction();
        try {
            // The table is created once per batch, inside the same transaction as the rows.
            createEmpstable(entId);
            // A null list or a null element throws inside the try, which skips
            // setTransactionSuccessful for the whole batch and only logs the error.
            for (FriendEntEmpBean bean : beans) {
                replace(BaseColumns.getEmpsDbName(entId), null, bean.toContentValues());
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "bulkInsert", e);
        } finally {
            endTransaction();
        }
    }

    /**
     * 更新单个同事信息，更新不到则替换
     *
     * @param friEntEmpBean
     * @param entId
     */
    private void update(FriendEntEmpBean friEntEmpBean, String entId) {
        if (friEntEmpBean == null)
            return;
        try {
            String[] ids = {
                    friEntEmpBean.getUserId()
            };
            // The enterprise id is stamped on the bean before conversion, so the stored row
            // carries the id of the table it lives in.
            friEntEmpBean.setEntId(entId);
            ContentValues params = friEntEmpBean.toContentValues();
            createEmpstable(entId);
            // The return value is the number of rows matched by user_id; 0 means the colleague is
            // not stored yet, so replace inserts it.
            long resutltCount = update(BaseColumns.getEmpsDbName(entId), params, "user_id = ?", ids);
            if (resutltCount < 1) {
                replace(friEntEmpBean, entId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed update also falls back to replace; if that throws too, the error leaves
            // this method.
            replace(friEntEmpBean, entId);
        } finally {
            closeDatabase();
        }
    }

    /**
     * 批量更新或者插入同事列表信息，若同事列表表存在重复数据则进行更新，若同事列表表不存在，则生成一张同事列表表
     *
     * @param friEntEmpBeen 新的同事列表信息
     * @param entId  企业id
     */
    public void bulkUpInsert(ArrayList<FriendEntEmpBean> friEntEmpBeen, String entId) {
        beginTransaction();
        try {
            for (FriendEntEmpBean friEntEmpBean : friEntEmpBeen) {
                // update absorbs its own errors by falling back to replace, so only a failing
                // fallback reaches this catch and drops the success mark.
                update(friEntEmpBean, entId);
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "bulkUpdata", e);
        } finally {
            endTransaction();
        }
    }

    /**
     * 根据用户id删除对应企业同事表中对应某一用户信息
     *
     * @param entId  企业id
     * @param userId  用户id
     */
    public void deleteEmp(String entId, String userId) {
        beginTransaction();
        try {
            // Unlike the writers, this does not create the table first; any error is logged and
            // nothing is marked successful.
            delete(BaseColumns.getEmpsDbName(entId), "user_id = ?", new String[]{userId});
            setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "delete", e);
        } finally {
            endTransaction();
        }
    }

    /**
     * 删除某一企业同事
     *
     * @param entId  某一企业id
     */
    public void delete(String entId) {
        try {
            // Removes every row but keeps the table; the table name is built from entId and
            // concatenated into the SQL.
            String sql = "DELETE FROM " + BaseColumns.getEmpsDbName(entId);
            execSQL(sql);
        } catch (Exception e) {
            Logger.e(TAG, "drop", e);
        }
    }

    /**
     * 根据企业id查询该企业对应同事列表所有信息
     *
     * @param entid  某一企业id
     * @return  根据企业id查到的对应同事列表信息
     */
    public Map[] queryEmpsByEntId(String entid) {
        // ents maps the one requested enterprise id to the list, and emps maps user id to bean;
        // both are returned as a raw array [ents, emps], empty if the query fails.
        Map<String, List<FriendEntEmpBean>> ents = new HashMap<>();
        List<FriendEntEmpBean> list = new ArrayList<>();
        ents.put(entid, list);
        Map<String, FriendEntEmpBean> emps = new HashMap<>();
        Map[] maps = {ents,emps};
        Cursor cursor = null;
        try {
            cursor = queryCursor(BaseColumns.getEmpsDbName(entid),
                    null, "status = ?", new String[]{"y"}, null, null, null, null);
            while (cursor.moveToNext()) {
                FriendEntEmpBean entEmpBean = new FriendEntEmpBean().cursorToBean(cursor);
                if (entEmpBean == null) {
                    continue;
                }
                list.add(entEmpBean);
                // If user ids repeat, every row stays in the list, but the map keeps only the last
                // one read.
                emps.put(entEmpBean.getUserId(),entEmpBean);
            }
        } catch (Exception e) {
            Logger.e(TAG, "query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return maps;
    }


    /**
     * 根据用户账号和企业id查找对应同事
     *
     * @param entId
     * @param account
     */
    public FriendEntEmpBean queryEmployeeByAccount(String entId, String account) {
        // The status check ignores case, so both "n" and "N" are excluded; rows with a NULL status
        // are also excluded, because the comparison yields NULL.
        String sql = "select * from " + BaseColumns.getEmpsDbName(entId) + " where user_id = ? and upper (status) != 'N'";

        Cursor cursor = null;
        FriendEntEmpBean employee = null;
        try {
            cursor = rawQuery(sql, new String[]{account});
            // With several matches the last row read is returned; with none the result stays null.
            while (cursor.moveToNext()) {
                employee = new FriendEntEmpBean();
                employee = employee.cursorToBean(cursor);
            }
        } catch (Exception e) {
            Logger.e(TAG, "query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return employee;
    }

    /**
     * 根据关键字搜索企业同事表
     *
     * @param entid
     * @param key
     */
    public List<EmpsBean> queryEmpByKey(String entid, String key) {
        List<EmpsBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Wraps the lowercased key for a substring match, e.g. "Li" becomes "%li%"; a null key
            // throws, and the catch returns the empty list.
            String param = "%" + key.toLowerCase() + "%";
            cursor = queryCursor(BaseColumns.getEmpsDbName(entid),
                    null, "status = ? and (emp_name like ? or all_letters like ?)", new String[]{"y", param, param}, null, null, null, null);
            while (cursor.moveToNext()) {
                FriendEntEmpBean entEmpBean = new FriendEntEmpBean().cursorToBean(cursor);
                if (entEmpBean == null) {
                    continue;
                }

                EmpsBean empsBean = new EmpsBean();
                empsBean.setCAllLetters(entEmpBean.getCAllLetters());
                empsBean.setCFirstLetters(entEmpBean.getCFirstLetters());
                empsBean.setSUserid(entEmpBean.getUserId());
                empsBean.setSEntId(entEmpBean.getEntId());
                empsBean.setSEmpName(entEmpBean.getEmpName());
                // The key is kept as the caller passed it, not lowercased.
                empsBean.setMatchKeywords(new StringBuffer(key));

                list.add(empsBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
