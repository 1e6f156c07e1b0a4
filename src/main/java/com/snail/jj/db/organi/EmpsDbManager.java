/*
 * Keeps employees in a separate table per enterprise, whose name and creation statement come from
 * BaseColumns for the given entid. Writes run in transactions: bulkReplace inserts a batch, while
 * bulkUpInsert updates each employee by emp_id and falls back to replace, which runs the creation
 * statement first. queryEmpsByEntId loads active employees into two maps, a flat list and a list
 * per department, and places an employee of several departments in each of them. Key searches run
 * over every enterprise in EntCache and return light beans that carry only names, letters and ids.
 */
package com.snail.jj.db.organi;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.snail.jj.db.base.BaseColumns;
import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.db.organi.test.FriendEntEmpBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmpsDbManager extends BaseRepository<EmpsBean> {
    private static final String TAG = EmpsDbManager.class.getSimpleName();

    public EmpsDbManager() {
        super(EmpsBean.class);
    }

    /**
     * 创建员工表
     */
    public void createEmpstable(String entid) {
        String sqlString = BaseColumns.createTableEmps(entid);
        execSQL(sqlString);
    }

    /**
     * Ignores null input; otherwise runs the enterprise's creation statement, then replaces the
     * row built from the bean's content values.
     */
    private void replace(EmpsBean empData, String entid) {
        if (empData == null)
            return;

        createEmpstable(entid);
        String TABLE_EMPS = BaseColumns.getEmpsDbName(entid);
        replace(TABLE_EMPS, null, empData.toContentValues());
    }

    /**
     * All inserts share one transaction. If any of them throws, setTransactionSuccessful is
     * skipped and endTransaction ends the transaction without marking it successful. The value
     * returned by each insert is logged.
     */
    public void bulkReplace(ArrayList<EmpsBean> empData, String entid) {
        beginTransaction();
        try {
            createEmpstable(entid);
            String TABLE_EMPS = BaseColumns.getEmpsDbName(entid);
            for (EmpsBean bean : empData) {
                long replaceCount = insert(TABLE_EMPS, null, bean.toContentValues());
                Logger.e(TAG, "bulkReplace---count = "+replaceCount);
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "bulkInsert", e);
        } finally {
            endTransaction();
        }
    }

    /**
     * Updates by emp_id after stamping entid onto the bean, so the stored ent_id matches the
     * table. When no row changes, or the update throws, the bean goes through replace instead, so
     * an employee with no existing row is still written.
     */
    private void update(EmpsBean empBean, String entid) {
        if (empBean == null)
            return;
        try {
            String[] args = new String[]{empBean.getSEmpId()};
            empBean.setSEntId(entid);
            ContentValues values = empBean.toContentValues();
            String TABLE_EMPS = BaseColumns.getEmpsDbName(entid);
            int count = update(TABLE_EMPS, values, "emp_id = ?", args);
            if (count < 1) {
                replace(empBean, entid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            replace(empBean, entid);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Each element runs the update-or-replace path inside one outer transaction. Exceptions from
     * the update step are caught inside update itself, so they do not stop the loop.
     */
    public void bulkUpInsert(ArrayList<EmpsBean> data, String entid) {
        beginTransaction();
        try {
            for (EmpsBean empBean : data) {
                update(empBean, entid);
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "bulkUpdata", e);
        } finally {
            endTransaction();
        }
    }

    public void deleteEmp(String entid, String empId) {
        beginTransaction();
        try {
            delete(BaseColumns.getEmpsDbName(entid), "emp_id = ?", new String[]{empId});
            setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "delete", e);
        } finally {
            endTransaction();
        }
    }

    /**
     * Runs the enterprise's creation statement, then drops that enterprise's whole employee table;
     * errors are logged, not thrown.
     */
    public void delete(String entid) {
        try {
            createEmpstable(entid);
            execSQL("drop table " + BaseColumns.getEmpsDbName(entid));
        } catch (Exception e) {
            Logger.e(TAG, "DELETE", e);
        }
    }

    @SuppressWarnings("rawtypes")
    public Map[] queryEmpsByEntId(String entid) {
        long startTime = System.currentTimeMillis();
        HashMap[] mapss = new HashMap[2];
        HashMap<String, ArrayList<EmpsBean>> retAlls = new HashMap<String, ArrayList<EmpsBean>>();
        HashMap<String, Map<String, ArrayList<EmpsBean>>> retAllUserIdsByDeptId = new HashMap<String, Map<String, ArrayList<EmpsBean>>>();
        mapss[0] = retAlls;
        mapss[1] = retAllUserIdsByDeptId;

        ArrayList<EmpsBean> retAll = new ArrayList<EmpsBean>();
        retAlls.put(entid, retAll);
        Map<String, ArrayList<EmpsBean>> retAllByDeptId = new HashMap<String, ArrayList<EmpsBean>>();
        retAllUserIdsByDeptId.put(entid, retAllByDeptId);
        Cursor cursor = null;
        try {

            // Explicit column list passed to the bean mapping; rows whose status is not "y" are
            // not fetched.
            String[] columns = new String[]{"emp_id",
                    "emp_name", "emp_no", "emp_post", "status", "phone",
                    "phone_ext", "sex", "birthday", "address",
                    "user_id", "avatar", "avatar_md5", "emp_extends",
                    "dept_id", "n_order", "emp_mail", "main_dept_id", "ent_id",
                    "show_name", "leader", "first_letters", "all_letters", "opera_time"};
            cursor = queryCursor(BaseColumns.getEmpsDbName(entid), columns,
                    "status = ?", new String[]{"y"}, null, null, null, null);
            Log.i(TAG, "------------------queryEmpsByEntId db use time1 = " + (System.currentTimeMillis() - startTime));
            while (cursor.moveToNext()) {
                EmpsBean cursorToBean = new EmpsBean().cursorToBean(cursor);
                // Rows without a user id or a department id are skipped entirely, so they appear
                // in neither map.
                if(cursorToBean != null && !TextUtils.isEmpty(cursorToBean.getSUserid()) && !TextUtils.isEmpty(cursorToBean.getSDeptId())){
                    retAll.add(cursorToBean);
                    String sDeptId = cursorToBean.getSDeptId();
                    // An employee in several departments is listed under each one: dept_id "d1、d2"
                    // adds the same bean to the lists for "d1" and "d2".
                    String[] deptIds = getDeptIds(sDeptId);
                    if (deptIds != null && deptIds.length != 0) {
                        for (String deptId : deptIds) {
                            ArrayList<EmpsBean> retUserIdByDeptId = retAllByDeptId.get(deptId);
                            if (retUserIdByDeptId == null) {
                                retUserIdByDeptId = new ArrayList<EmpsBean>();
                                retAllByDeptId.put(deptId, retUserIdByDeptId);
                            }
                            retUserIdByDeptId.add(cursorToBean);
                        }
                    }
                }

            }
            Log.i(TAG, "------------------queryEmpsByEntId db use time2 = " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Logger.e(TAG, "query", e);
        } finally {
            if(cursor != null) cursor.close();
            closeDatabase();
            Log.i(TAG, "------------------queryEmpsByEntId db close use time = " + (System.currentTimeMillis() - startTime));
        }
        return mapss;
    }

    /**
     * Splits on the ideographic comma. Returns null for null or empty input, and a one-element
     * array when no separator is present. split drops trailing empty parts, so "d1、" gives just
     * "d1".
     */
    private String[] getDeptIds(String deptIds) {
        if (TextUtils.isEmpty(deptIds)) {
            return null;
        }
        String[] deptId = deptIds.split("、");

        return deptId;
    }

    /**
     * Excludes only rows whose status is N in either case, so statuses other than y still match.
     * If several rows share the user id, the last one read wins, and null means none was found.
     */
    public EmpsBean queryEmployeeByAccount(String entid, String userid) {
        String TABLE_EMPS = BaseColumns.getEmpsDbName(entid);
        String sqlString = "select * from " + TABLE_EMPS +
                " where user_id = ? and upper (status) != 'N'";
        EmpsBean result = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(sqlString, new String[]{userid});
            while (cursor.moveToNext()) {
                result = new EmpsBean().cursorToBean(cursor);
            }
        } catch (Exception e) {
            Logger.e(TAG, "query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return result;
    }

    public List<EmpsBean> queryEmployeeByIds(String entid, List<String> userids) {
        List<EmpsBean> result = new ArrayList<EmpsBean>();
        // Null or empty ids return an empty list without touching the database.
        if (userids == null || userids.isEmpty()) {
            return result;
        }
        int size = userids.size();
        // one bound placeholder per user id
        String uids = "";
        // Commas go between placeholders and not after the last one, so three ids yield "?,?,?".
        for (int i = 0; i < size; i++) {
            uids = uids + "?";
            if (i != size - 1) {
                uids = uids + ",";
            }
        }
        String TABLE_EMPS = BaseColumns.getEmpsDbName(entid);
        String sqlString = "select * from " + TABLE_EMPS +
                " where user_id in (" + uids + ") and upper (status) != 'N'";
        Cursor cursor = null;
        try {
            cursor = rawQuery(sqlString, userids.toArray(new String[0]));
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                result.add(new EmpsBean().cursorToBean(cursor));
            }
        } catch (Exception e) {
            Logger.e(TAG, "query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return result;
    }

    /**
     * Searches every enterprise in EntCache, skips entries with an empty id, and concatenates the
     * results in cache order.
     */
    public List<EmpsBean> queryEmpByKey(String key) {
        List<EmpsBean> data = new ArrayList<EmpsBean>();
        List<EntsBean> entsData = EntCache.getInstance().getEntsList();
        for (EntsBean entsBean : entsData) {
            String entId = entsBean.getSEntId();
            if (!TextUtils.isEmpty(entId)) {
                List<EmpsBean> list = queryEmpByKey(entId, key);
                if (!list.isEmpty()) {
                    data.addAll(list);
                }
            }
        }
        return data;
    }

    private List<EmpsBean> queryEmpByKey(String entId, String key) {
        List<EmpsBean> data = new ArrayList<EmpsBean>();
        Cursor cursor = null;
        try {
            // The key is lowercased and wrapped in % for a substring match against emp_name or
            // all_letters, so "Li" becomes "%li%". A null key throws here and is caught, which
            // gives an empty list for that enterprise.
            String likeKey = "%" + key.toLowerCase() + "%";
            cursor = queryCursor(BaseColumns.getEmpsDbName(entId), null, "status = ? and (emp_name like ? or all_letters like ?)", new String[]{"y", likeKey, likeKey}, null, null, null, null);
            while (cursor.moveToNext()) {
                // Rows are read through FriendEntEmpBean, and only names, letters and ids are
                // copied, so the other employee fields stay unset.
                FriendEntEmpBean temp = new FriendEntEmpBean().cursorToBean(cursor);
                if(temp != null){
                    EmpsBean bean = new EmpsBean();
                    bean.setCAllLetters(temp.getCAllLetters());
                    bean.setCFirstLetters(temp.getCFirstLetters());
                    bean.setSUserid(temp.getUserId());
                    bean.setSEntId(temp.getEntId());
                    bean.setSEmpName(temp.getEmpName());
                    // The match keyword keeps the key as given, not lowercased.
                    bean.setMatchKeywords(new StringBuffer(key));
                    data.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return data;
    }

}
