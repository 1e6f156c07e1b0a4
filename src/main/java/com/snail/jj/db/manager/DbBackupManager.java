/*
 * Restores a user's chat, file and download records from an older SQLite database into the current
 * one that BaseRepository writes to. The old database is opened read-only from a path
 * BackupZipMaker gives for a business id. doCopyChat reads every chat2_ detail table on the
 * calling thread, then queues one write task per table through MySqlFactory's doWriteAheadDb. Each
 * task bumps a shared counter, and when the counter reaches the number of detail tables a last
 * task broadcasts that the chat list changed. doCopyFile copies files_path and received_files rows
 * the same way, with paths rewritten by BackupZipMaker.getNewPath; doCopyDownload writes download
 * rows directly through DownloadDB.
 */
package com.snail.jj.db.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.base.BaseColumns;
import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.download.DownloadBean;
import com.snail.jj.db.download.DownloadDB;
import com.snail.jj.db.upload.BackupZipMaker;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.bean.ChatFileBean;
import com.snail.jj.xmpp.bean.LocalFileBean;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库恢复工具
 */
public class DbBackupManager extends BaseRepository{

    private final static String TAG = DbBackupManager.class.getSimpleName();
    /**
     * Table names found by the last doCopyChat. copyDetail2List compares its size with the
     * finished-copy count, so the list must not be replaced while copy tasks are still pending.
     */
    private List<String> dbNames = new ArrayList<String>();

    /**
     * Number of detail-table copy tasks that have ended, whether they succeeded or failed;
     * doCopyChat resets it to zero before queuing.
     */
    private int mCopyDetailCount = 0;
    /**
     * Read-only handle to the backup database. It stays null when there is no restore path or
     * opening fails; doCopyChat and doCopyFile then return at once, and getAllMyDownData returns
     * an empty list.
     */
    private SQLiteDatabase mOldDb = null;

    /**
     * Passes null as the bean class because rows are mapped by hand here. The open is wrapped in a
     * catch, so a missing or unreadable backup file leaves mOldDb null instead of throwing out of
     * the constructor.
     */
    protected DbBackupManager(int busUniqueId) {
        super(null);
        try{
            String fullPath = BackupZipMaker.getInstance().getRestoreDbPath(busUniqueId);
            if(!TextUtils.isEmpty(fullPath)){
                mOldDb = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READONLY);
            }else{
                mOldDb = null;
            }
        }catch (Exception e){
            mOldDb = null;
        }
    }

    /**
     * 得到所有的会话详情表
     */
    private List<String> getAllDetailDBNames(SQLiteDatabase db, String prefix) {
        List<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select name from sqlite_master where type='table' and name like '" + prefix + "%'", null);
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }


    /**
     * 备份聊天详情数据
     */
    public void doCopyChat(){
        if(mOldDb == null)
            return;

        // The list is reassigned before the counter reset, because copyDetail2List counts finished
        // copies against this list's size.
        dbNames = getAllDetailDBNames(mOldDb, "chat2_");
        if (dbNames == null || dbNames.isEmpty()) {
            return;
        }
        mCopyDetailCount = 0;
        for (String name : dbNames) {
            // chat2_list is the list table, not a detail table, so it is not copied; empty names
            // are skipped too.
            if (!TextUtils.isEmpty(name) && !("chat2_" + "list").equals(name)) {
                copyChatDetail(name);
            }
        }
    }

    /**
     * Builds a MessageBean from one detail-table row by column name. The isread column goes into
     * the read message id and secsize into typeex, so other code reading those bean fields sees
     * these columns.
     */
    private MessageBean curosrToMessageBean(Cursor cursor){

        String chatJid = cursor.getString(cursor.getColumnIndex("chatjid"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String sendJid = cursor.getString(cursor.getColumnIndex("sendjid"));
        String isRead = cursor.getString(cursor.getColumnIndex("isread"));
        String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
        String secSize = cursor.getString(cursor.getColumnIndex("secsize"));
        String isFaild = cursor.getString(cursor.getColumnIndex("isfaild"));
        String messageId = cursor.getString(cursor.getColumnIndex("messageid"));
        String url = cursor.getString(cursor.getColumnIndex("url"));

        MessageBean messageBean = new MessageBean();
        messageBean.setChatJid(chatJid);
        messageBean.setContent(content);
        messageBean.setType(type);
        messageBean.setDate(date);
        messageBean.setSendJid(sendJid);
        messageBean.setReadedMsgId(isRead);
        messageBean.setThumb(thumb);
        messageBean.setTypeex(secSize);
        messageBean.setIsFaild(isFaild);
        messageBean.setMessageId(messageId);
        messageBean.setUrl(url);
        return  messageBean;
    }

    /**
     * Reads every row of one detail table from the old database. Any exception is logged and the
     * messages gathered so far are returned, so one bad table gives a partial or empty list
     * without stopping the restore. On an empty table, moveToFirst leaves the cursor after the
     * last row and the loop never runs.
     */
    private List<MessageBean> queryMsgListByTableName(String tableName){
        List<MessageBean> result = new ArrayList<MessageBean>();
        String sql = "select * from " + tableName + ";";
        Cursor cursor = null;
        try {
            cursor = mOldDb.rawQuery(sql, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                MessageBean bean = curosrToMessageBean(cursor);
                result.add(bean);
                cursor.moveToNext();
            }

        }catch (Exception e){
            Logger.e(TAG, "query throws exception");
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return  result;
    }
    /**
     * The read runs at once on the calling thread; only the write is queued.
     */
    private void copyChatDetail(String name){
        List<MessageBean> msglist = queryMsgListByTableName(name);
        copySingleDetail(name, msglist);
    }

    /**
     * Runs at the end of every copy task, including failed ones. dbNames.size() - 1 leaves out the
     * chat2_list entry: with names chat2_list, chat2_a and chat2_b, the target is 2, so the second
     * completed copy queues the refresh task.
     */
    private void copyDetail2List(){
        mCopyDetailCount ++;

        // 所有详情表(不含列表表)都复制完成后通知会话列表刷新
        if (mCopyDetailCount > 0 && mCopyDetailCount == (dbNames.size() - 1)) {
            Runnable task =  new Runnable() {
                @Override
                public void run() {
                    for (String name : dbNames) {
                        if (!TextUtils.isEmpty(name) && !("chat2_" + "list").equals(name)) {
                            // Strips the prefix to get the chat id, e.g. chat2_abc gives abc.
                            String chatJid = name.replace("chat2_", "");
                        }
                    }
                    // Sent once, after all detail copies, so listeners refresh the conversation
                    // list a single time.
                    ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_CHAT_LIST_DATA_CHANGED);
                }
            };
            MySqlFactory.getInstance().doWriteAheadDb(task);
        }
    }

    /**
     * Queues a task that, in one transaction, creates the detail table and writes every message.
     * If any step throws, the error is logged and setTransactionSuccessful is skipped, so
     * endTransaction rolls back that table's rows. The finally block still calls copyDetail2List,
     * so the counter advances whether the copy worked or not.
     */
    private void copySingleDetail(final String newDbName, final List<MessageBean> msglist){
        Runnable task =  new Runnable() {
            @Override
            public void run() {
                beginTransaction();

                try {
                    if(!msglist.isEmpty()){
                        // The table is created only when the backup had messages for it, so empty
                        // backup tables add no table here. The transaction still commits with no
                        // changes.
                        execSQL(BaseColumns.createTableChat(newDbName, false));
                        for (MessageBean msg : msglist) {
                            ContentValues contentValues = msg.toContentValues();
                            // replace overwrites a row that clashes on a unique constraint instead
                            // of failing, so copying into an existing table does not abort on
                            // duplicates.
                            long ret = replace(newDbName, null, contentValues);
                        }
                    }
                    setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.e(TAG, "blukInsertChatList", e);
                } finally {
                    endTransaction();
                    copyDetail2List();
                }
            }
        };

        MySqlFactory.getInstance().doWriteAheadDb(task);
    }

    ///
    /// 文件、下载等数据的备份
    ///

    public void doCopyFile(){
        if(mOldDb == null)
            return;

        copyAllFileTable(getAllFileMsg());
        copyRecFileTable(getRecvFileMsg());
    }

    /**
     * Reads every files_path row and rewrites its file path with getNewPath, so the restored row
     * points to the file's place after restore. Exceptions are logged and the rows gathered so far
     * are returned.
     */
    private List<LocalFileBean> getAllFileMsg(){
        List<LocalFileBean> result = new ArrayList<LocalFileBean>();
        String sql = "select * from files_path;";
        Cursor cursor = null;
        try {
            cursor = mOldDb.rawQuery(sql, null);
            if(cursor != null){
                while(cursor.moveToNext()){
                    LocalFileBean bean = LocalFileBean.getLocalFileBean(cursor);
                    String newPath = BackupZipMaker.getInstance().getNewPath(bean.getFilePath());
                    bean.setFilePath(newPath);
                    result.add(bean);
                }
            }
        }catch (Exception e){
            Logger.i("ME", "query throws exception");
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return  result;
    }

    /**
     * An empty list queues nothing. All rows share one transaction, so an exception on any row
     * rolls back the whole batch.
     */
    private void copyAllFileTable(final List<LocalFileBean> msglist){
        if(!msglist.isEmpty()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    beginTransaction();

                    try {
                        for (LocalFileBean msg : msglist) {
                            ContentValues contentValues = LocalFileBean.getContentValues(msg);
                            long ret = replace("files_path", null, contentValues);
                        }
                        setTransactionSuccessful();
                    } catch (Exception e) {
                        Logger.e(TAG, "DbBackupError:", e);
                    } finally {
                        endTransaction();
                    }
                }
            };

            MySqlFactory.getInstance().doWriteAheadDb(task);
        }
    }


    /**
     * Reads received_files rows and rewrites each uri with getNewPath. There is no catch here, so
     * a query error leaves doCopyFile after the files_path copy has already been queued.
     */
    private List<ChatFileBean> getRecvFileMsg(){
        List<ChatFileBean> result = new ArrayList<ChatFileBean>();
        String sql = "select * from received_files;";
        Cursor cursor = null;

        try {
            cursor = mOldDb.rawQuery(sql, null);
            if(cursor != null){
                while(cursor.moveToNext()){
                    ChatFileBean bean = LocalFileBean.restoreChatFileCursor(cursor);
                    String newPath = BackupZipMaker.getInstance().getNewPath(bean.uri);
                    bean.uri = newPath;
                    result.add(bean);
                }
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return  result;
    }


    /**
     * An empty list queues nothing. One transaction covers all rows, so a failure rolls back every
     * received_files row of this batch.
     */
    private void copyRecFileTable(final List<ChatFileBean> msglist){
        if(!msglist.isEmpty()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    beginTransaction();

                    try {
                        for (ChatFileBean msg : msglist) {
                            ContentValues contentValues = LocalFileBean.fileBeanToContentValues(msg);
                            long ret = replace("received_files", null, contentValues);
                        }
                        setTransactionSuccessful();
                    } catch (Exception e) {
                        Logger.e(TAG, "DbBackupError:", e);
                    } finally {
                        endTransaction();
                    }
                }
            };

            MySqlFactory.getInstance().doWriteAheadDb(task);
        }
    }


    /**
     * Returns only download rows whose user column equals the current account name, which is bound
     * as a query argument. It returns an empty list when there is no backup database.
     */
    private List<DownloadBean> getAllMyDownData(){
        List<DownloadBean> result = new ArrayList<DownloadBean>();
        String sql = "select * from download where user = ?";

        if(mOldDb == null)
            return result;

        // rawQuery is called outside the try, so a failing query is passed to the caller and there
        // is no cursor to close.
        Cursor cursor = mOldDb.rawQuery(sql, new String[]{ AccountUtils.getAccountName()});
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String idx = cursor.getString(cursor.getColumnIndex("idx"));
                String size = cursor.getString(cursor.getColumnIndex("size"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String user = cursor.getString(cursor.getColumnIndex("user"));
                DownloadBean downloadBean = new DownloadBean(id, url, name, idx, size, time, user);
                result.add(downloadBean);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * 恢复下载数据
     */
    public void doCopyDownload(){
        List <DownloadBean> list = getAllMyDownData();
        DownloadDB db = new DownloadDB(MyApplication.getInstance());
        db.blukInsert(list);
    }
}
