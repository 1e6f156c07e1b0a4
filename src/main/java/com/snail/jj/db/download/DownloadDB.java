/*
 * Stores and queries download records in the download table, one row per url-and-name pair whose
 * id is the hash code of url concatenated with name. The idx column holds the state: complete
 * writes -1, so findCompletedFiles selects idx < 0, while findUnCompletedFiles and
 * getDownloadingCount select idx >= 0. Account-scoped methods first reload the account name into
 * the shared user field and filter on it. Bulk inserts run as one transaction inside a task passed
 * to MySqlFactory.
 */
package com.snail.jj.db.download;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.OADownloadEvent;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存储下载文件地址信息
 */
public class DownloadDB {
    private DownloadDBHelper helper;

    /**
     * Overwritten at the start of each account-scoped method, so its value reflects only the
     * latest such call.
     */
    private String user;

    public DownloadDB(Context context) {
        helper = DownloadDBHelper.getInstance(context);
    }

    /**
     * 插入一条下载记录
     *
     * @param url  文件地址
     * @param name 文件名
     * @param idx  正在下载的位置
     * @param size 文件大小
     */
    public void insert(String url, String name, int idx, long size, String baseKey, String realName) {
        user = AccountUtils.getAccountName();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Uses the same key rule as delete, complete and findSizeByUrl: for url "a" and name "b"
        // the key is "ab".hashCode() = 97*31+98 = 3105. A null url or name is concatenated as the
        // text null.
        int key = (url + name).hashCode();
        String time = DateUtil.getNowTime();
        // A second insert for the same url and name hits the id primary key. The SQLException is
        // printed, no row is added, and the event below is still posted.
        try {
            db.execSQL("insert into download(id,url,name,idx,size,time,user,basekey,realname) values(?,?,?,?,?,?,?,?,?)", new Object[]{key, url, name, idx, size, time, user, baseKey, realName});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Posts OADownloadEvent(true) only when baseKey is null or empty; a non-empty baseKey
        // inserts without an event.
        if (TextUtils.isEmpty(baseKey))
            BusProvider.getInstance().post(new OADownloadEvent(true));
    }

    /**
     * 删除一条下载记录
     *
     * @param url  　文件地址
     * @param name 　文件名
     */
    public void delete(String url, String name) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int key = (url + name).hashCode();
        // Matches on id alone, so it removes this url-and-name row whichever account inserted it;
        // if no row matches, nothing changes.
        db.execSQL("delete from download where id = " + key);
    }

    /**
     * 查询已下载完成的文件
     *
     * @return 文件地址
     */
    public List<Map<String, Object>> findCompletedFiles() {
        user = AccountUtils.getAccountName();
        List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns this account's finished rows, newest first, ordered by comparing the time
        // strings as text.
        Cursor cursor = db.rawQuery("select url,name,time,basekey,realname from download where idx < 0 and user = ? order by time desc", new String[]{user});
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String baseKey = cursor.getString(cursor.getColumnIndex("basekey"));
                String realName = cursor.getString(cursor.getColumnIndex("realname"));

                map.put("url", url);
                map.put("name", name);
                map.put("time", time);
                map.put("baseKey", baseKey);
                // Callers must read the map with these exact keys, including the camel-case
                // baseKey beside the lower-case realname.
                map.put("realname", realName);

                files.add(map);
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    private void insert(DownloadBean bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Writes only the seven bean columns, so rows added this way have basekey and realname
        // left NULL.
        db.execSQL("insert into download(id,url,name,idx,size,time,user) values(?,?,?,?,?,?,?)", new Object[]{bean.id, bean.url, bean.name, bean.idx, bean.size, bean.time, bean.user});
    }

    /**
     * The list is read only when the task runs inside doWriteAheadDb, so it should not be changed
     * after this call.
     */
    public void blukInsert(final List<DownloadBean> downloadBeanList) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransaction();
                try {
                    // An exception from any single insert, such as a duplicate id, skips
                    // setTransactionSuccessful, so endTransaction rolls back the whole batch.
                    for (DownloadBean bean : downloadBeanList) {
                        insert(bean);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.e("DownloadDB", "blukInsertDownload.db", e);
                } finally {
                    db.endTransaction();
                }
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(task);
    }

    /**
     * 获取还没下载完成的文件
     *
     * @return 文件地址
     */
    public List<Map<String, Object>> findUnCompletedFiles() {
        user = AccountUtils.getAccountName();
        List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns this account's unfinished rows in ascending idx order; size is read as a long
        // and stored in the map boxed as a Long.
        Cursor cursor = db.rawQuery("select url,name,size,basekey,realname from download where idx >= 0 and user = ? order by idx", new String[]{user});
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String baseKey = cursor.getString(cursor.getColumnIndex("basekey"));
                String realName = cursor.getString(cursor.getColumnIndex("realname"));
                long size = cursor.getLong(cursor.getColumnIndex("size"));

                map.put("url", url);
                map.put("name", name);
                map.put("size", size);
                map.put("baseKey", baseKey);
                map.put("realname", realName);

                files.add(map);
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    /**
     * 设置任务为已完成
     *
     * @param url  文件地址
     * @param name 文件名称
     */
    public void complete(String url, String name) {
        // 将idx设置为-1
        SQLiteDatabase db = helper.getWritableDatabase();
        int key = (url + name).hashCode();
        // Setting idx to -1 removes the row from the unfinished queries and makes it appear in
        // findCompletedFiles.
        db.execSQL("update download set idx = -1 where id = " + key);
    }


    /**
     * 根据任务的URL获取总大小
     *
     * @param url  文件地址
     * @param name 文件名称
     */
    public long findSizeByUrl(String url, String name) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int key = (url + name).hashCode();
        Cursor cursor = db.rawQuery("select size from download where id = " + key, new String[]{});
        // Stays 0 when no row has this id, so a missing record looks the same as a zero size.
        long result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getLong(cursor.getColumnIndex("size"));
        }
        return result;
    }

    /**
     * @param url 文件地址
     * @return 文件状态
     */
    public List<Integer> findDownloadStatus(String url) {
        user = AccountUtils.getAccountName();
        List<Integer> result = new ArrayList<Integer>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Matches on url alone, so rows with the same url but different names all appear, newest
        // first; an empty list means this account has no record of the url.
        Cursor cursor = db.rawQuery("select idx from download where url = ? and user = ? order by time desc", new String[]{url, user});
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getInt(cursor.getColumnIndex("idx")));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public int getDownloadingCount() {
        user = AccountUtils.getAccountName();
        SQLiteDatabase db = helper.getWritableDatabase();
        int result = 0;
        // Counts only unfinished rows whose basekey is SQL NULL. A row inserted with an
        // empty-string baseKey posts the event in insert but is not counted here.
        Cursor cursor = db.rawQuery("select count(*) from download where idx >= 0 and user = ? and basekey IS NULL", new String[]{user});
        try {
            // count(*) always yields one row; any failure is printed and the count stays 0.
            cursor.moveToFirst();
            result = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return result;
    }
}
