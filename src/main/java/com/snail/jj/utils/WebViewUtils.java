/*
 * Clears WebView state for the app. clearCookie removes cookies by the API-level route, wipes
 * WebStorage and a temporary WebView's cache, form data and history, and then deletes the app
 * cache directory through the recursive clearCacheFolder helper.
 */
package com.snail.jj.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.io.File;

public class WebViewUtils {
    /**
     * 清除WebView缓存
     */
    public static void clearCookie(Context context) {
        // Every step shares one try block, so a failure is only printed, and any steps after it
        // are skipped.
        try {
            //清理Cookie
            CookieManager cookieManager = CookieManager.getInstance();
            // From Lollipop on, cookies are removed through CookieManager and flushed to disk.
            // Older versions require CookieSyncManager to be created before removal and synced
            // after it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(context.getApplicationContext());
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }

            //WebView 缓存文件
            WebStorage.getInstance().deleteAllData();
            WebView webView = new WebView(context);
            // Passing true also clears the disk cache files, not only the in-memory cache.
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();

            File appCacheDir = new File(context.getCacheDir().getAbsolutePath());
            // Using the current time as the cutoff deletes every file modified before this call,
            // which in practice is the whole cache directory.
            long expiredTime = System.currentTimeMillis();
            // 清除缓存文件
            clearCacheFolder(appCacheDir, expiredTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int clearCacheFolder(File dir, long timeMillis) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        // Children are deleted before the directory itself, because deleting a
                        // directory fails while it still holds files.
                        deletedFiles += clearCacheFolder(child, timeMillis);
                    }
                    if (child.lastModified() < timeMillis) {
                        if (child.delete())
                            deletedFiles++;
                    }
                }
            } catch (Exception e) {
                // If listFiles returns null for an unreadable directory, the exception is caught
                // here, and the count gathered so far is still returned.
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }
}
