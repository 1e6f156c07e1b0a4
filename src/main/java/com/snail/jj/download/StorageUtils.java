/*
 * Static helpers for external storage: fixed download directory paths, a free-space query through
 * StatFs, a 10 MB low-space check, byte-size formatting and recursive delete. getAvailableStorage
 * is what the download task uses to refuse downloads that would not fit. The methods share no
 * state besides constants.
 */
package com.snail.jj.download;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class StorageUtils {
    /**
     * Resolved once when the class is loaded.
     */
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static final String FILE_ROOT = SDCARD_ROOT + "SnailOA/download/";
    /**
     * FILE_ROOT ends with a slash for concatenation; this one does not.
     */
    public static final String FILE_ROOT_DIR = SDCARD_ROOT + "SnailOA/download";

    private static final long LOW_STORAGE_THRESHOLD = 1024 * 1024 * 10;// 10MB

    public static boolean isSdCardWrittenable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取当前存储空间最新剩余空间大小
     */
    public static long getAvailableStorage() {
        // Free space is available blocks times block size; a RuntimeException from StatFs yields
        // 0, which a caller comparing needed bytes against it treats as no space.
        String path = Environment.getExternalStorageDirectory().toString();
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } catch (RuntimeException ex) {
        }
        return 0;
    }

    /**
     * 校验当前存储空间剩余空间是否不低于所设值
     */
    public static boolean checkAvailableStorage() {
        // True when free space is 10 MB or more.
        if (getAvailableStorage() >= LOW_STORAGE_THRESHOLD) {
            return true;
        }
        return false;
    }

    public static boolean isSDCardPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 如果SDcard中不存在此目录，即创建之。
     */
    public static void mkdir() throws IOException {
        File fileRoot = new File(FILE_ROOT);
        // Also calls mkdirs when the path exists but is not a directory; the result of mkdirs is
        // not checked.
        if (!fileRoot.exists() || (!fileRoot.isDirectory())) {
            fileRoot.mkdirs();
        }
    }

    /**
     * 统计文件大小，把Byte转换为KB或者MB 单位
     *
     * @param bytesNum
     * @return
     */
    public static String size(long bytesNum) {
        // 1572864 bytes gives "1.5MB", 2048 gives "2KB" and 500 gives "500B"; MB values keep up to
        // two decimals, KB values are truncated.
        long m = bytesNum / (1024 * 1024);
        if (m > 0) {
            DecimalFormat df = new DecimalFormat("#.##");
            return (df.format(bytesNum / 1024.0f / 1024f)) + "MB";
        }
        long k = bytesNum / 1024;
        if (k > 0) {
            return k + "KB";
        }
        return bytesNum + "B";
    }

    /**
     * Deletes a file or directory tree; results are combined with AND, so one failure returns
     * false but the other entries are still tried.
     */
    public static boolean delete(File f) {
        if (!f.exists()) {
            Log.d(null, "File does not exist.");
            return false;
        }
        boolean success = true;
        // 如果是目录，则递归删除
        if (f.isDirectory()) {
            // Children are deleted first, because a directory must be empty before it can be
            // deleted.
            for (File c : f.listFiles()) {
                success &= delete(c);
            }
            success &= f.delete();
        }

        // 删除文件
        if (f.isFile()) {
            success &= f.delete();
        }

        if (!success) {
            Log.d(null, "Delete failed;");
        }
        return success;
    }
}
