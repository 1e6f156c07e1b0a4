/*
 * Runs chat-record backup and restore as tasks on one lazily created single-thread executor, and
 * reports progress to a caller-supplied Handler as empty messages with integer codes. For backup,
 * initUpload stores the handler and queues uploadTask. That task zips every path from the
 * file-path database into android_record.zip under the backup folder and passes the zip to
 * ChatClientManager.fileTransferAccept. For restore, initDownload with step 0 passes the restore
 * zip path to fileTransferAccept. Any other step unzips that archive, copies the restored
 * databases through the backup managers and moves downloaded files into StorageUtils.FILE_ROOT.
 * The handler lives in a static field, so each init call replaces the handler that still-queued
 * tasks will use.
 */
package com.snail.jj.db.upload;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.db.base.DBUtil;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.download.StorageUtils;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.ZipUtil;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 备份压缩包生成类
 *
 */

public class BackupZipMaker {
    private static final String TAG = BackupZipMaker.class.getSimpleName();
    private static final String DB_BACKUP_ZIP_NAME = "android_record.zip";
    /**
     * Both roots end with a separator, so file names are appended directly; getNewPath removes
     * that separator before joining its own path.
     */
    private static final String SNAIL_JJ_BACKUP = Constants.Files.APP_PATH + File.separator + "backup" + File.separator;
    private static final String SNAIL_JJ_RESTORE = Constants.Files.APP_PATH + File.separator + "restore" + File.separator;
    /**
     * Subfolders inside the restore folder; each ends with a separator so it can be joined to a
     * file name or used as a directory path.
     */
    public static final String DB_SELF_DIRECTORY = "SelfDb" + File.separator;
    public static final String FILE_DOWN_DIRECTORY = "Download" + File.separator;
    private ExecutorService singleTask;
    private static BackupZipMaker instance = null;
    private ZipUtil zUtil = null;
    private static Handler sHandler;

    private BackupZipMaker() {
        zUtil = ZipUtil.getInstance();
    }

    /**
     * The instance is created on the first call without locking.
     */
    public static BackupZipMaker getInstance() {
        if (instance == null) {
            instance = new BackupZipMaker();
        }
        return instance;
    }

    /**
     * Every task goes through the same single-thread executor, so a backup and a restore queued
     * together run one after the other in submission order, never at once.
     */
    private void doBackupThread(Runnable r) {
        if (singleTask == null) {
            singleTask = Executors.newSingleThreadExecutor();
        }
        singleTask.execute(r);
    }

    /**
     * 路径转换
     *
     * @param path 相对路径
     * @return 根路径 + 相对路径
     */
    public String getNewPath(String path) {
        // Drops the restore root's trailing separator before joining, so a relative path such as
        // /SelfDb/a.db becomes <APP_PATH>/restore/SelfDb/a.db; null or empty input is returned
        // unchanged.
        if (!TextUtils.isEmpty(path)) {
            path = SNAIL_JJ_RESTORE.substring(0, SNAIL_JJ_RESTORE.length() - 1).concat(path);
        }
        return path;
    }

    /**
     * 判断备份压缩包是否存在，并且不为空
     */
    private boolean isBackupOk() {
        File file = new File(SNAIL_JJ_BACKUP + DB_BACKUP_ZIP_NAME);
        return file.exists() && file.length() > 0;
    }

    /**
     * Needs sHandler set first, which initUpload does before queueing. Sends 1 at start and 2 once
     * the zip is written. Sends 3 if zipping throws, if the zip is missing or empty, or if the
     * transfer call fails or throws.
     */
    private void uploadTask() {
        sHandler.sendEmptyMessage(1);
        LinkedHashSet<String> filesPaths = MySqlFactory.getInstance().getFilesPathDbManager().getAllFilePaths();
        try {
            File file = new File(SNAIL_JJ_BACKUP);
            file.mkdirs();

            File zip = new File(SNAIL_JJ_BACKUP + DB_BACKUP_ZIP_NAME);
            // Only registers the zip for deletion when the VM exits; the file is not removed while
            // this task writes and sends it.
            zip.deleteOnExit();

            zUtil.ZipFolder(filesPaths, SNAIL_JJ_BACKUP + DB_BACKUP_ZIP_NAME);
            sHandler.sendEmptyMessage(2);
        } catch (Exception e) {
            Log.d(TAG, "压缩异常！" + e.getMessage());
            sHandler.sendEmptyMessage(3);
            // Stops here so a failed archive is neither checked nor offered for transfer.
            return;
        }

        // A zero-length zip is handled the same as a missing one.
        if (isBackupOk()) {
            try {
                // Key suffix is the current millis plus 20 to 119; e.g. 1000 ms with a random draw
                // of 0.5 gives 1000 + 50 + 20 = 1070, appended to the account name.
                long id = System.currentTimeMillis() + (int) (Math.random() * 100) + 20;
                int iFileTransferAccept = ChatClientManager.getInstance()
                        .fileTransferAccept(SNAIL_JJ_BACKUP + DB_BACKUP_ZIP_NAME,
                                AccountUtils.getAccountName() + id, true);
                // Only a nonzero result counts as failure; a zero result sends no further message
                // from here.
                if (iFileTransferAccept != 0) {
                    sHandler.sendEmptyMessage(3);
                }
            } catch (Exception e) {
                Log.d(TAG, "FileMove_FileTransfer_Accept Exception:" + e.getMessage());
                sHandler.sendEmptyMessage(3);
            }
        } else {
            sHandler.sendEmptyMessage(3);
        }
    }

    /**
     * 拒绝本次检测到的备份
     */
    public boolean refuseUpload() {
        // Runs on the caller's thread, not the executor; returns true only when fileTransferRefuse
        // returns 0, and false for a nonzero result or an exception.
        try {
            long id = System.currentTimeMillis() + (int) (Math.random() * 100) + 20;
            int iFileTransferRefuse = ChatClientManager.getInstance()
                    .fileTransferRefuse(
                            SNAIL_JJ_BACKUP + DB_BACKUP_ZIP_NAME,
                            AccountUtils.getAccountName() + id, true);
            if (iFileTransferRefuse == 0) {
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG,
                    "FileMove_FileTransfer_Refuse Exception:" + e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * 初始化备份压缩
     */
    public void initUpload(Handler handler) {
        // The handler is stored before the task is queued, so uploadTask finds it set.
        sHandler = handler;
        doBackupThread(new Runnable() {
            @Override
            public void run() {
                uploadTask();
            }
        });
    }

    /**
     * 判断恢复压缩包是否存在，并且不为空
     */
    private boolean isRestoreOk() {
        File file = new File(SNAIL_JJ_RESTORE + DB_BACKUP_ZIP_NAME);
        return file.exists() && file.length() > 0;
    }

    /**
     * Returns just the file name when restore/SelfDb/<dbName> is a regular file, otherwise null;
     * isFile already implies the file exists.
     */
    private String getRestoreDbName(String dbName) {
        File file = new File(SNAIL_JJ_RESTORE + DB_SELF_DIRECTORY + dbName);
        if (file.isFile() && file.exists()) { //判断文件是否存在
            return file.getName();
        }
        return null;
    }

    /**
     * The result is the full path inside restore/SelfDb/, or null when the named file was not
     * extracted.
     */
    public String getRestoreDbPath(int type) {
        // 0 为自己的聊天库，其余为下载库
        String dbName = getRestoreDbName(type == 0 ? DBUtil.getInstance().getDatabaseName() : "download.db");
        String dbPath = null;
        if (!TextUtils.isEmpty(dbName)) {
            dbPath = SNAIL_JJ_RESTORE + DB_SELF_DIRECTORY + dbName;
        }
        return dbPath;
    }

    /**
     * Step 0 only starts the transfer into the restore folder, sending 1 first and 2 if it fails.
     * Other steps restore from the zip already there: they send 4 at start, then 5 on success, or
     * 2849 if the zip is missing or empty, unzipping throws, or no chat database was extracted.
     */
    private void downloadTask(int type) {
        if (type == 0) { // 下载备份
            sHandler.sendEmptyMessage(1);
            try {
                File file = new File(SNAIL_JJ_RESTORE);
                file.mkdirs();
                // Same key form as in uploadTask, but fileTransferAccept gets false as its last
                // argument.
                long id = System.currentTimeMillis() + (int) (Math.random() * 100) + 20;
                int iFileTransferAccept = ChatClientManager.getInstance()
                        .fileTransferAccept(SNAIL_JJ_RESTORE + DB_BACKUP_ZIP_NAME,
                                AccountUtils.getAccountName() + id, false);
                if (iFileTransferAccept != 0) {
                    sHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                Log.d(TAG, "下载异常！" + e.getMessage());
                sHandler.sendEmptyMessage(2);
            }
        } else if (isRestoreOk()) {

            sHandler.sendEmptyMessage(4);

            try {

                File file = new File(SNAIL_JJ_RESTORE + DB_SELF_DIRECTORY);
                // Earlier extracted databases are removed first, so getRestoreDbPath cannot pick
                // up a file left by an older restore.
                FileUtils.clearAllFilesFromDir(file);

                zUtil.UnZipFolder(SNAIL_JJ_RESTORE + DB_BACKUP_ZIP_NAME, SNAIL_JJ_RESTORE);
            } catch (Exception e) {
                Log.w(TAG, "解压异常！" + e.getMessage());
                sHandler.sendEmptyMessage(2849);
                return;
            }

            // The chat database must be present to go on; the download database is copied
            // afterwards with no presence check of its own here.
            if (!TextUtils.isEmpty(getRestoreDbPath(0))) {
                // Files and chat records are copied through manager 0. Downloaded files are then
                // moved, and clearBackupManager runs again before manager 1 is requested for the
                // download database.
                MySqlFactory.getInstance().clearBackupManager();
                MySqlFactory.getInstance().getDbBackupManager(0).doCopyFile();
                MySqlFactory.getInstance().getDbBackupManager(0).doCopyChat();
                FileUtils.moveDirectory(SNAIL_JJ_RESTORE + FILE_DOWN_DIRECTORY, StorageUtils.FILE_ROOT);
                MySqlFactory.getInstance().clearBackupManager();
                MySqlFactory.getInstance().getDbBackupManager(1).doCopyDownload();

                sHandler.sendEmptyMessage(5);
            } else {
                sHandler.sendEmptyMessage(2849);
            }

        } else {
            sHandler.sendEmptyMessage(2849);
        }
    }

    /**
     * 初始化备份下载与恢复
     */
    public void initDownload(Handler handler, final int step) {
        // step is captured as final, so the queued task runs with this call's value, while the
        // handler is shared through the static field.
        sHandler = handler;
        doBackupThread(new Runnable() {
            @Override
            public void run() {
                downloadTask(step);
            }
        });
    }
}
