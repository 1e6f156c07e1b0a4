/*
 * Installs itself as the default uncaught exception handler, logs each crash, optionally appends
 * it to a crash log file, then passes it to the handler it replaced. initialize must run first,
 * since it stores the application context and the previous handler. uncaughtException asks
 * isRecordEnabled whether to write, and saveCrashInfo builds an entry with a timestamp, thread
 * name, device info and stack trace.
 */
package com.snail.jj.logcrash;

import android.content.Context;

import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：开启"记录崩溃日志"（key_record_crashlog，默认开启）时把异常追加到
 * Constants.Files.CRASH_LOG_FILE_PATH，然后交给系统默认处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * The handler installed before this one; if it is null, nothing runs after logging and
     * writing.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips re-registration, so a second initialize does not record this handler as its own
        // predecessor and make it call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e(TAG, "uncaughtException in " + thread.getName(), ex);
        if (isRecordEnabled()) {
            saveCrashInfo(thread, ex, Constants.Files.CRASH_LOG_FILE_PATH);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private boolean isRecordEnabled() {
        try {
            SpUserUtils sp = SpUserUtils.getInstance();
            // Recording stays on when the store is null or reading throws, and true is passed as
            // the default value.
            return sp == null || (boolean) sp.get(Constants.Keys.KEY_RECORD_CRASHLOG, true);
        } catch (Exception e) {
            return true;
        }
    }

    /** 追加一条崩溃记录，返回是否写入成功 */
    boolean saveCrashInfo(Thread thread, Throwable ex, String path) {
        StringWriter stack = new StringWriter();
        PrintWriter pw = new PrintWriter(stack);
        ex.printStackTrace(pw);
        pw.flush();
        StringBuilder sb = new StringBuilder();
        // Each entry starts with "==== ", a local timestamp to the second and the thread name,
        // followed by device info and the stack trace.
        sb.append("==== ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
                .append(" thread=").append(thread == null ? "" : thread.getName()).append('\n');
        // Device info is added only once initialize has set the context.
        if (mContext != null) {
            sb.append(CommonUtil.getDeviceInfo()).append('\n');
        }
        sb.append(stack).append('\n');
        File file = new File(path);
        File parent = file.getParentFile();
        // A missing parent directory that cannot be created ends the write with false before any
        // file is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger.e(TAG, "cannot create " + parent);
            return false;
        }
        Writer writer = null;
        try {
            // Opened in append mode, so entries from earlier crashes are kept.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(sb.toString());
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "saveCrashInfo", e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
