/*
 * Runs an APK download through the system DownloadManager and installs the file when it finishes.
 * The first call to downFileFromUrl registers a completion broadcast receiver and a content
 * observer on the downloads table. Each change seen by the observer queries the last enqueued id
 * and reports size and progress to the single listener, or reports failure and drops the listener.
 * On completion the receiver resolves the local file and starts installation, saving the id in
 * preferences. If that fails, it clears the id and removes the download so the next attempt starts
 * over. closeDownLoadManage undoes both registrations.
 */
package com.snail.jj.block.login.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.utils.Utils;

import java.io.File;

/**
 * Package :com.snail.jj.block.login.download
 * <p>
 * Description : App 下载，更新管理类
 */
public class AppDownLoadManage {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * TOTAL and PROGRESS are passed as the status argument of onUpdate and tell which kind of
     * report it is.
     */
    public static final int TOTAL = 0;

    public static final int PROGRESS = 1;

    private static AppDownLoadManage sAppUpdateDLManage;

    private AppDownLoadListener mLoadListener;

    /**
     * The observer watches this URI with descendants included, so a change to any download
     * triggers a status query, not only a change to ours.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    //TODO test download
    public static final String testUrl = "http://downloads.example/IM/eim_release.apk";

    /**
     * Holds the id returned by the most recent enqueue. Status queries and removals target this
     * id, so a second download call replaces it.
     */
    private long sLastDownloadId;

    /**
     * A non-null value means the receiver and observer are registered. downFileFromUrl uses it as
     * its guard, and closeDownLoadManage resets it.
     */
    private DownloadChangeObserver sDownloadObserver;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v(TAG, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "下载完成广播监听");
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long downId = 0;
                DownloadManager.Query query = new DownloadManager.Query();
                // The id comes from the broadcast, so it can differ from sLastDownloadId, and a
                // missing extra yields 0.
                downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                query.setFilterById(
                        downId);
                Cursor c = sDownloadManager.query(query);
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // A failed row is left alone here, while queryDownloadStatus handles
                    // STATUS_FAILED by removing it and notifying the listener.
                    if (DownloadManager.STATUS_FAILED == status) {
                        return;
                    }
                    // 获取文件下载路径
                    String filePath = c.getString(
                            c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // An empty local URI means no file is available. Clearing the stored id and
                    // removing the last enqueued download makes the next run download again.
                    if (TextUtils.isEmpty(filePath)) {
                        //下载失败 删除此id 再次执行逻辑 会重新下载
                        SpUtils.getInstance().remove("key_app_update_id",
                                true);
                        sDownloadManager.remove(getsLastDownloadId());
                        return;
                    }
                    String absolutePath = FileUtils.getPath(MyApplication.getInstance(),
                            Uri.parse(filePath));
                    // A path that cannot be resolved is handled the same way as an empty URI in
                    // the else branch.
                    if (absolutePath != null) {

                        Logger.v(TAG, absolutePath);
                        // The completed id is stored under the same key that both failure branches
                        // remove.
                        SpUtils.getInstance().put("key_app_update_id",
                                downId, true);
                        //开始安装apk
                        Utils.installAPK(absolutePath, context);
                    } else {
                        //下载失败 删除此id 再次执行逻辑 会重新下载
                        SpUtils.getInstance().remove("key_app_update_id",
                                true);
                        sDownloadManager.remove(getsLastDownloadId());
                    }
                }
            }
        }


    };
    /**
     * Taken from the application context when the instance is built, so it does not depend on the
     * context passed to later calls.
     */
    private DownloadManager sDownloadManager = (DownloadManager) MyApplication.getInstance()
            .getSystemService(Context.DOWNLOAD_SERVICE);

    /**
     * There is a single lazily created instance, and the receiver and observer registrations
     * belong to it.
     */
    public static AppDownLoadManage getInstance() {
        if (null == sAppUpdateDLManage) {
            sAppUpdateDLManage = new AppDownLoadManage();
        }
        return sAppUpdateDLManage;
    }


    public long getsLastDownloadId() {
        return sLastDownloadId;
    }

    public void downFileFromUrl(Context context, String url) {
        //确保公共下载目录存在
        File sdCachePath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdir is ignored, and if the directory already exists the call changes
        // nothing.
        sdCachePath.mkdir();

        // The enqueue below overwrites sLastDownloadId, so status queries and removals then follow
        // only this newest download.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // 允许的网络类型：移动网络和 wifi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        // 讲此下载设为可以被系统 Downloads app 扫描到
        request.setVisibleInDownloadsUi(true);
        // 漫游模式下载
        request.setAllowedOverRoaming(true);
        //外部存储下载文件名设置
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                Utils.getFileName(url));

        // 开始下载
        sLastDownloadId = sDownloadManager.enqueue(request);

        // Registration happens only once until closeDownLoadManage. Later calls reuse the existing
        // receiver and observer, which query whatever id was enqueued last.
        if (sDownloadObserver == null) {
            registerReceiver(context);
            // With a null Handler, onChange runs on a binder thread, so listener callbacks may
            // arrive off the main thread.
            sDownloadObserver = new DownloadChangeObserver(null);
            context.getContentResolver().registerContentObserver(CONTENT_URI, true, sDownloadObserver);
        }
    }

    /**
     * Reads the row for sLastDownloadId and reports it to the listener, and does nothing if the
     * row is missing. A size of 0 or -1 (unknown) suppresses every onUpdate through the fileSize >
     * 0 checks.
     */
    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(sLastDownloadId);
        Cursor c = sDownloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reasonIdx = c.getColumnIndex(DownloadManager.COLUMN_REASON);
            int titleIdx = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
            int fileSizeIdx = c.getColumnIndex(
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytesDLIdx = c.getColumnIndex(
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            String title = c.getString(titleIdx);
            int fileSize = c.getInt(fileSizeIdx);
            int bytesDL = c.getInt(bytesDLIdx);
            String reason = "";
            Logger.v(TAG, status + "----" + reasonIdx + "----"
                    + titleIdx + "----" + fileSizeIdx + "----"
                    + bytesDLIdx + "----" + fileSize + "----" + bytesDL + "----"
                    + title + "----");

            // This is sent on every change with a known size. For example, 5 MiB done of 20 MiB
            // gives onUpdate(TOTAL, 5242880, 20971520).
            if (mLoadListener != null && fileSize > 0) {
                mLoadListener.onUpdate(TOTAL, bytesDL, fileSize);
            }
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    reason = "停止下载";
                    Logger.v(TAG, reason);
                    sDownloadManager.remove(sLastDownloadId);
                    if (mLoadListener != null) {
                        mLoadListener.onFail();
                    }
                    mLoadListener = null;
                case DownloadManager.STATUS_PENDING:
                    reason = "准备下载";
                    Logger.v(TAG, reason);
                case DownloadManager.STATUS_RUNNING:
                    reason = "正在下载";
                    Logger.v(TAG, reason);
                    if (mLoadListener != null && fileSize > 0) {
                        mLoadListener.onUpdate(PROGRESS, bytesDL, fileSize);
                    }
                    break;
                // Success only reports final progress here, and installation is left to the
                // completion receiver.
                case DownloadManager.STATUS_SUCCESSFUL:
                    reason = "下载完成";
                    Logger.v(TAG, reason);

                    if (mLoadListener != null && fileSize > 0) {
                        mLoadListener.onUpdate(PROGRESS, bytesDL, fileSize);
                    }
                    break;
                // The failed download is removed, the listener is told once, and then it is
                // cleared so later table changes no longer reach it.
                case DownloadManager.STATUS_FAILED:
                    reason = "下载失败";
                    Logger.v(TAG, reason);
                    sDownloadManager.remove(sLastDownloadId);
                    if (mLoadListener != null) {
                        mLoadListener.onFail();
                    }
                    mLoadListener = null;

                    break;
            }
            c.close();
        }
    }

    /**
     * Returns true only when a row for the last id exists and its total size is positive. An
     * unknown size of 0 or -1, or no matching row, gives false.
     */
    public boolean isDownloadStatusOk() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(sLastDownloadId);
        Cursor c = sDownloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            long fileSize = c.getLong(
                    c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            c.close();
            if (fileSize <= 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Each change notification on the downloads URI leads to a full status query of the last
     * enqueued id.
     */
    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        /*
         * 当所监听的Uri发生改变时，就会回调此方法
         * @see android.database.ContentObserver#onChange(boolean)
         */
        @Override
        public void onChange(boolean selfChange) {
            Logger.v("数据库更新");
            queryDownloadStatus();
        }
    }

    /**
     * Only one listener is held at a time. Setting a new one replaces the old, and the failure
     * paths clear it, so it must be set again after a failure.
     */
    public void setmLoadListener(AppDownLoadListener mLoadListener) {
        this.mLoadListener = mLoadListener;
    }

    /**
     * downFileFromUrl calls this once, guarded by sDownloadObserver.
     */
    public void registerReceiver(Context context) {
        IntentFilter intentF = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(receiver, intentF);
    }


    /**
     * This must follow a registration by downFileFromUrl, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered. Clearing sDownloadObserver
     * lets the next download register again.
     */
    public void closeDownLoadManage(Context context) {
        context.unregisterReceiver(receiver);
        context.getContentResolver().unregisterContentObserver(sDownloadObserver);
        sDownloadObserver = null;
    }

    /**
     * The status argument is TOTAL or PROGRESS, and progress and total are byte counts taken from
     * the download row.
     */
    public interface AppDownLoadListener {
        void onUpdate(int status, int progress, int total);

        void onFail();
    }
}
