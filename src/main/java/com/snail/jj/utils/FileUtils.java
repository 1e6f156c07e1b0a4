package com.snail.jj.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /** 可发送文件的最大长度 */
    private static final long MAX_FILE_SIZE = 100L * 1024 * 1024;

    /**
     * 文件校验，返回 Constants.FileErrorCode 中的值
     */
    public static int isFileValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return Constants.FileErrorCode.CODE_FILE_NOT_EXIT;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return Constants.FileErrorCode.CODE_FILE_NOT_EXIT;
        }
        if (file.length() <= 0) {
            return Constants.FileErrorCode.CODE_FILE_EMPTY;
        }
        if (file.length() > MAX_FILE_SIZE) {
            return Constants.FileErrorCode.CODE_FILE_TOO_LARGE;
        }
        return Constants.FileErrorCode.CODE_FILE_VALID;
    }

    /**
     * 校验文件并提示，0为有效
     */
    public static int checkFile(Context context, String path) {
        int state = isFileValid(path);
        if (state == Constants.FileErrorCode.CODE_FILE_NOT_EXIT || state == Constants.FileErrorCode.CODE_FILE_EMPTY) {
            ToastUtil.getInstance().showToastBottom(context, "文件不存在");
        } else if (state == Constants.FileErrorCode.CODE_FILE_TOO_LARGE) {
            ToastUtil.getInstance().showToastBottom(context, "文件过大");
        }
        return state;
    }

    /**
     * 读取文件中从 offset 开始的一块，最多 length 字节；失败返回 null
     */
    public static byte[] getBlock(long offset, File file, int length) {
        if (file == null || !file.exists() || offset < 0 || offset >= file.length()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(offset);
            int size = (int) Math.min(length, file.length() - offset);
            byte[] buffer = new byte[size];
            raf.readFully(buffer);
            return buffer;
        } catch (IOException e) {
            Logger.e(TAG, "getBlock", e);
            return null;
        } finally {
            closeQuietly(raf);
        }
    }

    /** 文件内容的MD5（32位小写十六进制），读取失败返回空串 */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[Constants.BUFFER_SIZE];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.e(TAG, "getFileMD5, " + file, e);
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /** 删除目录下所有文件（保留目录本身） */
    public static void clearAllFilesFromDir(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                clearAllFilesFromDir(f);
            }
            f.delete();
        }
    }

    /** 拍照临时文件 */
    public static File createTmpFile(Context context) throws IOException {
        return createMediaTmpFile(context, "JPEG_", ".jpg", Environment.DIRECTORY_PICTURES);
    }

    /** 录像临时文件 */
    public static File createVideoTmpFile(Context context) throws IOException {
        return createMediaTmpFile(context, "VIDEO_", ".mp4", Environment.DIRECTORY_MOVIES);
    }

    private static File createMediaTmpFile(Context context, String prefix, String suffix, String type) throws IOException {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return File.createTempFile(prefix + time + "_", suffix, dir);
    }

    /**
     * Uri 转为本地路径，无法转换时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = getDataColumn(context, uri, null, null);
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
            return copyToCache(context, uri);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            Logger.e(TAG, "getDataColumn, " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** 无本地路径的内容（如其他应用分享的文件）复制到缓存目录 */
    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.e(TAG, "copyToCache, " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name != null) {
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        File out = new File(context.getCacheDir(), name);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            Logger.e(TAG, "copyToCache, " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(os);
        }
    }

    /** 删除下载目录中的同名文件 */
    public static boolean deleteFileByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        File file = new File(Constants.Files.APP_FILES_PATH, name);
        return file.exists() && file.delete();
    }

    /** 创建目录，返回其路径 */
    public static String createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** 清空文件内容 */
    public static boolean deleteFileContent(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, false);
            fos.write(new byte[0]);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "deleteFileContent", e);
            return false;
        } finally {
            closeQuietly(fos);
        }
    }

    public static String readTxTFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            Logger.e(TAG, "readTxTFile", e);
        } finally {
            closeQuietly(reader);
        }
        return sb.toString();
    }

    /** 把 from 目录下的内容移入 to 目录 */
    public static void moveDirectory(String from, String to) {
        File src = new File(from);
        if (!src.exists()) {
            return;
        }
        File dst = new File(to);
        if (!dst.exists()) {
            dst.mkdirs();
        }
        File[] files = src.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            File target = new File(dst, f.getName());
            if (f.isDirectory()) {
                moveDirectory(f.getAbsolutePath(), target.getAbsolutePath());
                f.delete();
            } else {
                if (target.exists()) {
                    target.delete();
                }
                if (!f.renameTo(target)) {
                    copyFile(f, target);
                    if (target.isFile() && target.length() == f.length()) {
                        f.delete();
                    }
                }
            }
        }
    }

    private static void copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Logger.e(TAG, "copyFile", e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 创建文件，overwrite 为 true 时覆盖已有文件
     */
    public static File createFile(String path, boolean overwrite) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (file.exists() && overwrite) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Logger.e(TAG, "createFile, " + path, e);
        }
        return file;
    }

    /** 以时间命名的图片路径（头像大图） */
    public static String createTimePath() {
        return Constants.Files.CROP_IMAGE_PARENT_PATH + System.currentTimeMillis() + ".jpg";
    }

    /** 头像小图路径 */
    public static String createSmallAvatarPath() {
        return Constants.Files.CROP_IMAGE_PARENT_PATH + "small_" + System.currentTimeMillis() + ".jpg";
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
