/*
 * Runs as a WorkManager job that uploads the app's chat log files at most once per calendar day,
 * while an upload request date is stored in user preferences. doWork first checks that stored date
 * against today. It cancels the scheduled upload work through the application when the date is
 * empty or dateCompare returns a negative value for it. Otherwise it calls sendLog, which records
 * each file's absolute path in a field and starts one upload per non-empty file, with this worker
 * as the callback. complete then matches each finished upload to those paths and, on success,
 * passes the file's download URL to SaveLogIntentService.
 */
package com.snail.jj.service;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalleto.webrtc.service.sdk.helper.SharedPreferencesHelper;
import com.snail.jj.MyApplication;
import com.snail.jj.base.AppUrl;
import com.snail.jj.net.http.HttpCallback;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestUpload;
import com.snail.jj.net.http.bean.result.ResultBase;
import com.snail.jj.net.http.bean.result.ResultUpload;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/***
 * 上传日志的后台任务
 */
public class UploadLogWorker extends Worker implements HttpCallback {

    private static final String TAG = "UploadLogWorker";
    /**
     * Absolute path of the current log, set in sendLog before its upload starts and compared with
     * each result's base key in complete.
     */
    private String imLogNewFilePath;
    private String imLogOldFilePath;
    /**
     * Path read from the WebRTC SDK's shared preferences under key_need_upload_log_webrtc, rather
     * than built from the chat log directory.
     */
    private String webRTCPath;

    public UploadLogWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Logger.i(TAG, " start work");
        // The stored value is cast to String and parsed with the yyyy-MM-dd pattern below, so it
        // must be a date string in that form; an empty value means no upload is pending.
        Object needUploadLogTag = SpUserUtils.getInstance().get("key_need_upload_log", "");
        if (TextUtils.isEmpty((String) needUploadLogTag)) {
            Logger.i(TAG," cancel work11");
            MyApplication.getInstance().cancelUploadLogWork();
            return Result.success();
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sf.format(calendar.getTime());
        // A negative comparison of the stored date against today cancels the work, and the job
        // still reports success so WorkManager does not retry it.
        int compare = CommonUtil.dateCompare((String)needUploadLogTag, currentDate, "yyyy-MM-dd");
        if (compare < 0) {
            Logger.i(TAG," cancel work22");
            MyApplication.getInstance().cancelUploadLogWork();
            return Result.success();
        }

        //一天只传一次日志列表
        Object uploadTimeStr = SpUserUtils.getInstance().get("key_need_upload_log_time", "");
        Logger.i(TAG, " start work uploadTime " + uploadTimeStr);
        // Uploads only when no upload date has been saved yet or when dateCompare ranks today
        // above the saved date, which limits sendLog to one call per day.
        if (TextUtils.isEmpty((String) uploadTimeStr)
                || CommonUtil.dateCompare(currentDate, (String) uploadTimeStr, "yyyy-MM-dd") > 0) {
            Logger.i(TAG, " start work UploadLogWorker");
            sendLog();
            Logger.i(TAG, " start work save date " + currentDate);
            // Today's date is saved right after sendLog returns, without checking any upload
            // result.
            SpUserUtils.getInstance().put("key_need_upload_log_time", currentDate, true);
        }
        // Every return path reports success, so this job is never retried because of a failed
        // upload.
        return Result.success();
    }

    /***
     * 上传当前日志、旧日志和WebRTC日志
     */
    private void sendLog() {
        // The paths are kept in fields so that complete() can match each of this worker's
        // uploads to its log.
        String logNewPath = Constants.Files.CHAT_SDK_LOG_PATH;

        //当前日志
        File imLogNew = new File(logNewPath, "imLogNew.txt");
        imLogNewFilePath = imLogNew.getAbsolutePath();
        upLoadFiles(imLogNew);

        //旧日志
        File imLogOld = new File(logNewPath, "imLogNew.1.txt");
        imLogOldFilePath = imLogOld.getAbsolutePath();
        upLoadFiles(imLogOld);

        //WebRTC日志
        webRTCPath = getApplicationContext().getSharedPreferences(SharedPreferencesHelper.mTAG, Context.MODE_PRIVATE).getString("key_need_upload_log_webrtc", "");
        upLoadFiles(new File(webRTCPath));

    }

    /**
     * Skips a file that does not exist or has zero length. The absolute path serves both as the
     * file to send and as the result's base key, which is how complete tells the three uploads
     * apart.
     */
    private void upLoadFiles(File imLogNew) {
        if (imLogNew.exists() && imLogNew.length() > 0) {
            String originalUrl = imLogNew.getAbsolutePath();
            Logger.i(TAG, "开始上传 uploadFiles, originalUrl="+originalUrl);
            RequestUpload requestUpload = new RequestUpload();
            HttpEntity entity = requestUpload.getHttpEntity();
            entity.setCallback(this);
            entity.getResult().setBaseKey(originalUrl);
            requestUpload.userId = AccountUtils.getAccountName();
            requestUpload.uploadFile = originalUrl;
            // The outcome is reported through complete, progress or cancel on this worker, which
            // was set as the entity's callback above.
            HttpConnTaskManager.getInstance().start(entity);
        }
    }

    /**
     * Upload progress is not tracked.
     */
    @Override
    public void progress(int progress, HttpEntity entity) {

    }

    @Override
    public void complete(HttpEntity entity) {
        ResultBase result = entity.getResult();
        if (result instanceof ResultUpload) {
            ResultUpload resultUpload = (ResultUpload) result;
            String baseKey = result.getBaseKey();
            // Set on each upload's entity, so only this worker's own uploads reach this callback
            // and nothing holds the worker once they are done.
            if (baseKey.equals(imLogNewFilePath) || baseKey.equals(imLogOldFilePath) ||
                    baseKey.equals(webRTCPath)) {
                // Serializes the success handling when several uploads report back.
                synchronized (this) {
                    // Both the transport and the server state must report success; a failed upload
                    // is dropped without a log entry.
                    if (result.isHttpSuccessed() && result.isStateSuccessed()) {
                        String fileUploadPath = resultUpload.getFileUploadPath();
                        // The server returns the stored file path, which AppUrl turns into a
                        // download URL that is handed to SaveLogIntentService.
                        String downloadUrl = AppUrl.getDownloadUrl(fileUploadPath);
                        getApplicationContext().startService(SaveLogIntentService.newIntent(downloadUrl));
                    }
                }
            }
        }
    }

    /**
     * Cancelled uploads are ignored.
     */
    @Override
    public void cancel(HttpEntity entity) {

    }
}
