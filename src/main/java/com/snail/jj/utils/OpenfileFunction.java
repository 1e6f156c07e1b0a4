/*
 * Sorts file names into picture, video or audio by extension and builds ACTION_VIEW intents for
 * opening a file. ext lower-cases the extension returned by Utils.getFileFormat. openFile sends
 * audio to getAudioFileIntent and looks up a MIME type for the rest. viewIntent parses "content:"
 * strings directly as URIs and turns other paths into a URI through CommonUtil.getUriForFile.
 */
package com.snail.jj.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 按文件类型打开文件
 */
public class OpenfileFunction {

    private static final Set<String> PIC = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "rmvb", "wmv", "flv", "mpeg", "mpg"));
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "wma", "flac", "mid"));

    public static boolean isPicType(String name) {
        return PIC.contains(ext(name));
    }

    public static boolean isVideoType(String name) {
        return VIDEO.contains(ext(name));
    }

    public static boolean isAudioType(String name) {
        return AUDIO.contains(ext(name));
    }

    private static String ext(String name) {
        // A null name gives "", which is in none of the sets, so every type check returns false.
        return name == null ? "" : Utils.getFileFormat(name).toLowerCase(Locale.ROOT);
    }

    /** 根据扩展名构造打开文件的 Intent */
    public static Intent openFile(String path) {
        String e = ext(path);
        if (AUDIO.contains(e)) {
            return getAudioFileIntent(path);
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(e);
        if (mime == null) {
            mime = "apk".equals(e) ? "application/vnd.android.package-archive" : "*/*";
        }
        return viewIntent(path, mime);
    }

    public static Intent getAudioFileIntent(String path) {
        Intent intent = viewIntent(path, "audio/*");
        // Both extras are set to 0 on the audio intent only.
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        return intent;
    }

    private static Intent viewIntent(String path, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK allows starting from a context that is not an activity; the read grant lets the
        // receiving app open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = path != null && path.startsWith("content:") ? Uri.parse(path) : CommonUtil.getUriForFile(new File(path));
        intent.setDataAndType(uri, mime);
        return intent;
    }
}
