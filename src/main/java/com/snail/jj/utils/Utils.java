/*
 * General app helpers, most of them reaching the system through MyApplication.getInstance(). They
 * cover click debouncing with one static timestamp, comparing version strings, looking up and
 * removing DownloadManager downloads, intents for installing an APK, dialing and opening the main
 * page, file-name parsing, recursive deletion, phone, email and URL checks, and duration
 * formatting. removeDownFileFromDownLoadId needs getDownLoadPathFromDownLoadId to run before the
 * download entry is removed. getDuration, getGagTime and getGagDuration all end in formatSeconds.
 */
package com.snail.jj.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.snail.jj.MyApplication;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class Utils {

    private static final String TAG = "Utils";

    /** 两次点击的最短间隔 */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Shared by every caller in the process, and updated only when a click is accepted.
     */
    private static long sLastClickTime;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://\\S+$", Pattern.CASE_INSENSITIVE);

    /**
     * Returns its argument so the check can be used inline, for example in an assignment.
     */
    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /** 间隔小于500ms的第二次点击视为重复点击 */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long span = now - sLastClickTime;
        // Example: after an accepted click at 1000, a click at 1300 is rejected and leaves the
        // time unchanged, and a click at 1600 is accepted and stored. A negative span, from a
        // clock that moved back, counts as a new click.
        if (span >= 0 && span < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /** 任务栈中是否存在该页面 */
    public static boolean isExsitActivity(Context context, Class<?> cls) {
        // A non-null result from the application's cache answers true without asking the system.
        if (MyApplication.getInstance().isExitInCache(cls) != null) {
            return true;
        }
        Intent intent = new Intent(context, cls);
        // An activity that does not resolve in this package is reported as absent.
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        if (cmpName == null) {
            return false;
        }
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Only the base activity of up to 10 running tasks is compared.
        List<android.app.ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
        if (tasks != null) {
            for (android.app.ActivityManager.RunningTaskInfo info : tasks) {
                if (cmpName.equals(info.baseActivity)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 当前版本低于服务器版本时需要更新，按"."分段逐段比较数字
     */
    public static boolean isAppMustUpdate(String currentVersion, String serverVersion) {
        // A missing server version never forces an update, and a missing current version always
        // does.
        if (TextUtils.isEmpty(serverVersion)) {
            return false;
        }
        if (TextUtils.isEmpty(currentVersion)) {
            return true;
        }
        String[] cur = currentVersion.trim().split("\\.");
        String[] ser = serverVersion.trim().split("\\.");
        // The shorter version is padded with zeros, so "1.2" against "1.2.0" is equal and gives
        // false.
        int len = Math.max(cur.length, ser.length);
        for (int i = 0; i < len; i++) {
            long c = i < cur.length ? parseLong(cur[i]) : 0;
            long s = i < ser.length ? parseLong(ser[i]) : 0;
            // The first differing segment decides: "1.10" against "1.9" gives false because 10 >
            // 9, and "1.2" against "1.3" gives true.
            if (c != s) {
                return c < s;
            }
        }
        return false;
    }

    /**
     * Reads only the leading digits of a segment: "3beta" gives 3 and "rc1" gives 0. A value too
     * large for a long also gives 0.
     */
    private static long parseLong(String s) {
        StringBuilder digits = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (Character.isDigit(ch)) {
                digits.append(ch);
            } else {
                break;
            }
        }
        if (digits.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(digits.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 安装包的版本名 */
    public static String getApkVersion(String path) {
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        // A file that cannot be read as a package archive gives "".
        return info == null ? "" : info.versionName;
    }

    public static String getApkVersionName() {
        return VersionUtils.getAppVersionName();
    }

    public static String getDownLoadPathFromDownLoadId(long id) {
        DownloadManager dm = (DownloadManager) MyApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            return null;
        }
        // The cursor is closed in finally on every path past this point.
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                String uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                // COLUMN_LOCAL_URI holds a URI string, and getPath turns it into a file path. A
                // row without a local URI gives null.
                return uri == null ? null : Uri.parse(uri).getPath();
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public static void removeDownFileFromDownLoadId(long id) {
        // The path is read before remove, because it is looked up by the same download id.
        String path = getDownLoadPathFromDownLoadId(id);
        DownloadManager dm = (DownloadManager) MyApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null) {
            dm.remove(id);
        }
        if (!TextUtils.isEmpty(path)) {
            // Also deletes the local file itself, recursing if the path is a directory.
            removeFile(new File(path));
        }
    }

    public static void installAPK(String path, Context context) {
        File apk = new File(path);
        if (!apk.exists()) {
            Logger.e(TAG, "installAPK, file not exists: " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = CommonUtil.getUriForFile(apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** 进度百分比 */
    public static int getCompare(int progress, int total) {
        if (total <= 0) {
            return 0;
        }
        // Multiplying as a long keeps large progress values from overflowing int: progress 50 of
        // total 200 gives 25. A total of zero or less gives 0.
        return (int) (progress * 100L / total);
    }

    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** 文件扩展名（小写，不含点） */
    public static String getFileFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory name, so "/a.b/c" gives "". A
        // trailing dot, as in "x.", also gives "".
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase();
    }

    public static boolean removeFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first because a directory must be empty before it can be deleted.
        // The return value reflects only the top-level delete.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    removeFile(child);
                }
            }
        }
        return file.delete();
    }

    /** "+ 86" 号码须为11位1开头的数字，其他国家/地区号码非空即可 */
    public static boolean isPhoneNum(String type, String num) {
        if (TextUtils.isEmpty(num)) {
            return false;
        }
        String digits = num.replace(" ", "");
        // A null type counts as mainland China. Spaces are removed first, so "138 0013 8000"
        // passes as 13800138000.
        if (type == null || "+ 86".equals(type) || "+86".equals(type)) {
            return digits.matches("^1\\d{10}$");
        }
        // Other regions accept any non-empty run of digits only.
        return digits.matches("^\\d+$");
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isUrl(String url) {
        return !TextUtils.isEmpty(url) && URL.matcher(url.trim()).matches();
    }

    public static void dialPhoneNumber(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        // Starting an activity from a context that is not an Activity requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static int dip2px(int dp) {
        return WindowUtils.dip2px(MyApplication.getInstance(), dp);
    }

    public static String getOsInfo() {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    /** 时长（毫秒）格式化为 x天x小时x分钟 */
    public static String getDuration(long millis) {
        // Milliseconds are truncated to whole seconds, and negative values are clamped to 0.
        return formatSeconds(Math.max(0, millis / 1000));
    }

    /** 禁言时长（秒） */
    public static String getGagTime(long seconds) {
        return formatSeconds(Math.max(0, seconds));
    }

    /** 禁言时长（秒，字符串形式） */
    public static String getGagDuration(String seconds) {
        long s = 0;
        try {
            s = Long.parseLong(seconds.trim());
        } catch (Exception e) {
            Logger.e(TAG, "getGagDuration, " + seconds);
        }
        return getGagTime(s);
    }

    private static String formatSeconds(long seconds) {
        // Example: 90061 seconds is 1 day, 1 hour, 1 minute and 1 second, and formats as
        // "1天1小时1分钟".
        long day = seconds / 86400;
        long hour = seconds % 86400 / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        if (hour > 0) {
            sb.append(hour).append("小时");
        }
        if (minute > 0) {
            sb.append(minute).append("分钟");
        }
        // Seconds are shown only when there is no larger unit, so 0 gives "0秒", 45 gives "45秒" and
        // 3601 gives "1小时".
        if (sb.length() == 0 || (day == 0 && hour == 0 && minute == 0)) {
            sb.append(second).append("秒");
        }
        return sb.toString();
    }

    /** 打开主界面的聊天页 */
    public static void goToChatDetail(Context context) {
        Intent intent = new Intent();
        // The target activity is named by a string. CLEAR_TOP with SINGLE_TOP reuses an existing
        // instance and removes the activities above it, and position 0 selects the chat tab.
        intent.setClassName(context, "com.snail.jj.block.MainFragmentActivity");
        intent.putExtra(Constants.Keys.KEY_MAIN_FRAGMENT_POSITION, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
