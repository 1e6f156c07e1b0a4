/*
 * Generic repository over the shared SQLite handle from DBUtil. Each write comes either as a bare
 * call or wrapped in its own transaction, and bulk forms apply one write per bean of a list inside
 * a single transaction. Subclasses fix the bean type through their generic parameter, which query
 * reads back to build instances. The protected transaction helpers let a subclass group several
 * execSQL calls, which reuse the same handle, into one transaction.
 */
package com.snail.jj.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.snail.jj.xmpp.bean.BaseSQLBean;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Every use of DBUtil.getDatabase adds one to a shared reference count. The Transaction variants
 * and execSQL release it themselves. insert, replace, update, delete, rawQuery, queryCursor, dropTable
 * and getCount leave it held, so callers must call closeDatabase.
 */
public class BaseRepository<T extends BaseSQLBean> {

    private Class<T> clz;

    /**
     * @param clz 泛型Class
     */
    public BaseRepository(Class<T> clz) {
        this.clz = clz;
    }

    /**
     * Returns the new row id, or -1 when values is null or the insert throws a runtime error, in
     * which case the transaction is rolled back.
     */
    public long insertWidthTransaction(String table, String nullColumHack, ContentValues values) {
        if (values == null) {
            return -1;
        }
        long l = -1;
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        db.beginTransaction();
        try {
            l = db.insert(table, nullColumHack, values);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DBUtil.getInstance().closeDatabase();
        }
        return l;
    }

    /**
     * Returns -1 for null values without taking a database reference.
     */
    public long insert(String table, String nullColumHack, ContentValues values) {
        if (values == null) {
            return -1;
        }
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        return db.insert(table, nullColumHack, values);
    }

    /**
     * Returns false for a null list without touching the database; an empty list commits an empty
     * transaction and returns true.
     */
    public boolean bulkInsertWidthTransaction(String table, String nullColumHack, List<T> beans) {
        if (beans == null) {
            return false;
        }
        boolean isSuccess = false;
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        db.beginTransaction();
        try {
            // Per-row insert results are not checked, so true means only that no exception
            // escaped; an exception from toContentValues or insert rolls back every row.
            for (T bean : beans) {
                db.insert(table, nullColumHack, bean.toContentValues());
            }
            db.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DBUtil.getInstance().closeDatabase();
        }
        return isSuccess;
    }

    /**
     * Same contract as insertWidthTransaction, but a row that conflicts on a unique key is
     * replaced; returns the row id or -1.
     */
    public long replaceWidthTransaction(String table, String nullColumHack, ContentValues values) {
        if (values == null) {
            return -1;
        }
        long l = -1;
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        db.beginTransaction();
        try {
            l = db.replace(table, nullColumHack, values);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DBUtil.getInstance().closeDatabase();
        }
        return l;
    }

    public long replace(String table, String nullColumHack, ContentValues values) {
        if (values == null) {
            return -1;
        }
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        return db.replace(table, nullColumHack, values);
    }

    /**
     * Bulk counterpart of replaceWidthTransaction, with the same return rules as
     * bulkInsertWidthTransaction.
     */
    public boolean bulkReplaceWidthTransaction(String table, String nullColumHack, List<T> beans) {
        if (beans == null) {
            return false;
        }
        boolean isSuccess = false;
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (T bean : beans) {
                db.replace(table, nullColumHack, bean.toContentValues());
            }
            db.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DBUtil.getInstance().closeDatabase();
        }
        return isSuccess;
    }

    /**
     * Returns the number of rows changed, or -1 when values is null or the update throws.
     */
    public int updateWidthTransaction(String table, ContentValues values, String whereClause
            , String[] whereArgs) {
        if (values == null) {
            return -1;
        }
        int i = -1;
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        db.beginTransaction();
        try {
            i = db.update(table, values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DBUtil.getInstance().closeDatabase();
        }
        return i;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (values == null) {
            return -1;
        }
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * Reads rows into beans of the subclass's declared type argument: for a subclass declared as
     * extending BaseRepository of X, each row becomes a new X filled by cursorToBean, and rows for
     * which cursorToBean returns null are skipped. Errors end the read early and return the beans
     * gathered so far, and the reference is released in every case.
     */
    public <T extends BaseSQLBean> List<T> query(String table, String[] columns, String selection, String[] selectionArgs
            , String groupBy, String having, String orderBy, String limit) {
        List<T> beans = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null limit selects the query overload that takes no limit.
            if (limit != null) {
                cursor = DBUtil.getInstance().getDatabase().query(table, columns, selection, selectionArgs
                        , groupBy, having, orderBy, limit);
            } else {
                cursor = DBUtil.getInstance().getDatabase().query(table, columns, selection, selectionArgs
                        , groupBy, having, orderBy);
            }
            // The bean class needs an accessible no-argument constructor; without one, or when the
            // direct superclass has no type argument so the cast fails, the first row throws, the
            // error is caught and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // 通过子类声明的泛型参数创建Bean实例
                BaseSQLBean bean = (BaseSQLBean) ((Class<BaseSQLBean>) ((ParameterizedType) getClass().getGenericSuperclass())
                        .getActualTypeArguments()[0]).newInstance().cursorToBean(cursor);
                if (bean != null) {
                    beans.add((T) bean);
                }
                cursor.moveToNext();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DBUtil.getInstance().closeDatabase();
        }
        return beans;
    }

    /**
     * Returns the number of rows deleted, or 0 when the delete throws; unlike the other
     * transactional helpers it has no -1 case.
     */
    public int deleteWidthTransaction(String table, String whereClause, String[] whereArgs) {
        int i = 0;
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        db.beginTransaction();
        try {
            i = db.delete(table, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DBUtil.getInstance().closeDatabase();
        }
        return i;
    }

    protected int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Releases its reference in finally, so SQL errors still reach the caller while the count
     * stays balanced.
     */
    public void execSQL(String sql) {
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        try {
            db.execSQL(sql);
        } finally {
            DBUtil.getInstance().closeDatabase();
        }
    }

    public void execSQL(String sql, Object[] objects) {
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        try {
            db.execSQL(sql, objects);
        } finally {
            DBUtil.getInstance().closeDatabase();
        }
    }

    /**
     * Callers close the returned cursor before calling closeDatabase, as ThirdAppDbManager's
     * readers do.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return DBUtil.getInstance().getDatabase().rawQuery(sql, selectionArgs);
    }

    public Cursor queryCursor(String table, String[] columns, String selection, String[] selectionArgs, String groupBy
            , String having, String orderBy, String limit) {
        return DBUtil.getInstance().getDatabase().query(table, columns, selection, selectionArgs, groupBy, having
                , orderBy, limit);
    }


    /**
     * Returns 1 on success and -1 when SQLite reports an error; tableName is concatenated into the
     * statement, so it must be a plain table name.
     */
    public int dropTable(String tableName) {
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            return 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取指定表数据量<br/>
     * @return 数据量
     */
    public long getCount(String tableName) {
        // Returns 0 both for an empty table and when the count query fails, so the two cases
        // cannot be told apart.
        long count = 0;
        try {
            SQLiteDatabase sl = DBUtil.getInstance().getDatabase();
            String sql = "select count(*) from " + tableName;
            Cursor cs = sl.rawQuery(sql, null);
            cs.moveToFirst();
            count = cs.getLong(0);
            cs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取SQLiteDatabase<br/>
     * 注意：获取后需closeDatabase<br/>
     */
    protected SQLiteDatabase getDatabase() {
        return DBUtil.getInstance().getDatabase();
    }

    /**
     * 关闭SQLiteDatabase<br/>
     * 注意：获取SQLiteDatabase后需closeDatabase<br/>
     */
    protected void closeDatabase() {
        DBUtil.getInstance().closeDatabase();
    }

    /**
     * 开始数据库事务<br/>
     */
    protected void beginTransaction() {
        // Each helper fetches the database anew, which yields the same shared handle while it
        // stays open, so begin, mark and end act on one transaction.
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        if (db == null) {
            throw new RuntimeException("SQLiteDatabase is null");
        }
        db.beginTransaction();
    }

    /**
     * 设置数据库事务成功<br/>
     */
    protected void setTransactionSuccessful() {
        // Must follow beginTransaction on the same thread; if it is skipped, endTransaction rolls
        // the work back.
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        if (db == null) {
            throw new RuntimeException("SQLiteDatabase is null");
        }
        db.setTransactionSuccessful();
    }

    /**
     * 结束数据库事务<br/>
     */
    protected void endTransaction() {
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        if (db == null) {
            throw new RuntimeException("SQLiteDatabase is null");
        }
        // The transaction ends before one reference is released, so the handle still counts as in
        // use while it commits or rolls back.
        db.endTransaction();
        closeDatabase();
    }
}
