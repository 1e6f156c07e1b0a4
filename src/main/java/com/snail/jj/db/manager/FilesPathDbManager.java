/*
 * Keeps the files_path table, which links IM message ids to local file records held as
 * LocalFileBean. insertByFileBean writes one bean. Reads return either one bean for a message id
 * or the whole table as a map keyed by message id. deleteByMessageIdList removes many rows through
 * one IN clause. getAllFilePaths merges every distinct stored path with a fixed set of app storage
 * and database paths; it reads inside a transaction, while the other reads close the database in
 * their finally block.
 */
package com.snail.jj.db.manager;

import android.database.Cursor;

import com.snail.jj.MyApplication;
import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.download.StorageUtils;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.bean.LocalFileBean;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Description: 单聊文件管理
 */
public class FilesPathDbManager extends BaseRepository<LocalFileBean> {

    /**
     * Column list shared by both select queries, so LocalFileBean.getLocalFileBean always receives
     * the same columns in the same order.
     */
    final String COLUMN = "message_id,file_name,file_path,date,file_type";

    protected FilesPathDbManager() {
        super(LocalFileBean.class);
    }

    /**
     * 获取所有路径名称
     */
    public LinkedHashSet<String> getAllFilePaths() {
        beginTransaction();
        // A LinkedHashSet keeps query order and collapses repeats, so the paths from getOtherPath
        // are appended only when not already stored.
        LinkedHashSet<String> filePaths = new LinkedHashSet<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT DISTINCT file_path FROM files_path;";
            cursor = rawQuery(sql, null);
            while (cursor.moveToNext()) {
                filePaths.add(cursor.getString(0));
            }
            setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            endTransaction();
        }

        // Added after the transaction ends, so these paths are returned even when files_path is
        // empty.
        LinkedHashSet<String> otherPath = getOtherPath();
        filePaths.addAll(otherPath);
        return filePaths;
    }

    /**
     * 添加其他的路径名称
     */
    private LinkedHashSet<String> getOtherPath() {
        LinkedHashSet<String> filePaths = new LinkedHashSet<>();
        filePaths.add(StorageUtils.FILE_ROOT);
        // The three SnailOA_ names are built from the current account name (main file plus its
        // -wal and -shm companions), so they change with the signed-in account; download.db does
        // not.
        filePaths.add(MyApplication.getInstance().getDatabasePath("SnailOA_".concat(AccountUtils.getAccountName()).concat(".db")).getPath());
        filePaths.add(MyApplication.getInstance().getDatabasePath("SnailOA_".concat(AccountUtils.getAccountName()).concat(".db-wal")).getPath());
        filePaths.add(MyApplication.getInstance().getDatabasePath("SnailOA_".concat(AccountUtils.getAccountName()).concat(".db-shm")).getPath());
        filePaths.add(MyApplication.getInstance().getDatabasePath("download.db").getPath());

        return filePaths;
    }

    public long insertByFileBean(LocalFileBean massageBean) {
        long id = replaceWidthTransaction("files_path", null, LocalFileBean.getContentValues(massageBean));
        return id;
    }

    /**
     * 通过MessageId(IM消息Id)查询图片路径
     */
    public LocalFileBean queryFilePathByMessageId(String messageId) {
        LocalFileBean bean = null;
        Cursor cursor = null;
        String filePathSql = "select " + COLUMN + " from files_path where message_id" + " = ?;";
        Logger.i("ME", "filePathSql=" + filePathSql);
        try {
            cursor = rawQuery(filePathSql, new String[]{messageId});
            // A missing message id returns null at once; the finally block still closes the cursor
            // and the database.
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                bean = LocalFileBean.getLocalFileBean(cursor);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed with bean left null, so callers see the same
            // null as for a missing id.
            Logger.i("ME", "query throws exception");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return bean;
    }


    /**
     * 获得所有消息的文件路径，以消息id为键
     */
    public Map<String, LocalFileBean> queryFilePathByUserId() {
        Cursor cursor = null;
        String filePathSql = "select " + COLUMN + " from files_path;";
        Logger.i("ME", "filePathSql=" + filePathSql);
        // A message id found in several rows keeps the last row read.
        Map<String, LocalFileBean> messageList = new HashMap<>(1000);
        try {
            cursor = rawQuery(filePathSql, null);
            // An empty table gives null, not an empty map; an exception during the scan returns
            // the entries read so far.
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            while (cursor.moveToNext()) {
                LocalFileBean bean = LocalFileBean.getLocalFileBean(cursor);
                messageList.put(bean.getMessageId(), bean);
            }
        } catch (Exception e) {
            Logger.i("ME", "query throws exception");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return messageList;
    }

    /**
     * 根据message_id批量删除文件路径
     *
     * @param messageIdList 消息id序列
     */
    public int deleteByMessageIdList(List<String> messageIdList) {
        StringBuffer where = new StringBuffer();
        int size = messageIdList.size();
        // An empty list returns 0 without touching the database.
        if (size > 0) {
            where.append("message_id");
            where.append(" in (");
            // Each id is quoted with its single quotes doubled, then the trailing comma is
            // removed; ["a", "b'c"] gives message_id in ('a','b''c'). A null element becomes the
            // text null through String.valueOf.
            for (int i = 0; i < size; i++) {
                where.append("'");
                // 转义单引号，避免拼接出错误的SQL
                where.append(String.valueOf(messageIdList.get(i)).replace("'", "''"));
                where.append("'");
                where.append(",");
            }
            where.deleteCharAt(where.length() - 1);
            where.append(")");
            return deleteWidthTransaction("files_path", where.toString(), null);
        }
        return 0;
    }
}
