/*
 * Turns download-status broadcasts into HttpConnTaskManager callbacks. Each download is tied to
 * one HttpEntity, cached by its base_key, so add, progress, complete, error and pause events for
 * one download all reach the same entity. The type extra selects the event, and completion and
 * errors fill in the entity's result before it is handed on.
 */
package com.snail.jj.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.download.DownloadException;
import com.snail.jj.download.DownloadIntents;
import com.snail.jj.download.DownloadTask;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestDownload;
import com.snail.jj.net.http.bean.result.ResultDownload;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChatFileDownloadReceiver extends BroadcastReceiver {

    private static final String TAG = "ChatFileDownloadReceiver";

    /**
     * Entities keyed by base_key stay in this map for the receiver's lifetime; a later event with
     * the same key reuses the entity created first.
     */
    private Map<String, HttpEntity> entityMap = new HashMap<>(2);
    @Override
    public void onReceive(Context context, Intent intent) {

        handleIntent(intent);


    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals(DownloadIntents.ACTION_DOWNLOAD_STATUS)) {
            int type = intent.getIntExtra("type", -1);
            String url = intent.getStringExtra("url");
            String baseKey = intent.getStringExtra("base_key");
            String name = intent.getStringExtra("name");
            // Without both a url and a base_key no entity can be found, so the event is dropped
            // without any callback.
            if(StringUtil.isBlank(url) || TextUtils.isEmpty(baseKey)){
                return;
            }

            // The entity is created or fetched before the type is checked, so an unknown type
            // still caches an entity but reports nothing.
            HttpEntity entity = getHttpEntity(url, baseKey);

            switch (type) {
                // 添加
                case 6:
                    Logger.i(TAG, "------ADD--");
                    // An add event flagged as paused reports nothing; otherwise the manager
                    // receives 0 progress.
                    boolean canceled = intent.getBooleanExtra("is_paused", false);
                    if (!canceled) {
                        HttpConnTaskManager.getInstance().performProgress(0, entity);
                    }
                    break;

                // 进度
                case 0:{
                    long speed = intent.getLongExtra("process_speed", 0);
                    long process = intent.getLongExtra("process_progress", 0);
                    long downloadSize = intent.getLongExtra("download_size", 0);
                    long totalSize = intent.getLongExtra("total_size", 0);

                    Logger.i(TAG, "------PROCESS--" + process);
                    Logger.i(TAG, "------speed--" + speed);
                    // Only the progress value reaches the manager, truncated to int; speed and the
                    // sizes are read but go no further than the log.
                    HttpConnTaskManager.getInstance().performProgress((int)process, entity);
                }
                    break;

                // 完成
                case 1: {
                    Logger.i(TAG, "------COMPLETE--");
                    // Code 200 and the local path are set before performComplete, so the manager
                    // receives an entity that is already filled in. The cast assumes the result is
                    // a ResultDownload.
                    entity.getResult().setHttpCode(200);

                    // The stored path is rebuilt as APP_FILES_PATH plus the separator plus the
                    // name that DownloadTask derives from the url, the name and its extension.
                    String fileName = DownloadTask.getRealFileName(url, name, DownloadTask.getNameExt(name));
                    String localAbsolutePath = Constants.Files.APP_FILES_PATH + File.separator + fileName;
                    ((ResultDownload) entity.getResult()).setLocalFilePath(localAbsolutePath);
                    HttpConnTaskManager.getInstance().performComplete(entity);
                    break;
                }
                // 出错
                case 9:
                    Logger.i(TAG, "------ERROR--");
                    int errorCode = intent.getIntExtra("error_code", 0);
                    String errorInfo = intent.getStringExtra("error_info");
                    final String realFileName = DownloadTask.getRealFileName(url, name,DownloadTask.getNameExt(name));
                    // handleError runs before performComplete, so a file-exists error reaches the
                    // manager marked like a success. Other errors complete without a code being
                    // set here.
                    handleError(realFileName, errorCode, errorInfo, entity);
                    HttpConnTaskManager.getInstance().performComplete(entity);
                    break;

                // 暂停
                case 3:{
                    Logger.i(TAG, "------PAUSE--");
                    // A pause is reported as a cancel on the same cached entity.
                    HttpConnTaskManager.getInstance().performCancel(entity);
                }
                    break;
            }
        }
    }

    /**
     * Default, network and out-of-memory errors show errorInfo as a toast on the current activity.
     * An existing file is treated as downloaded and pointed at its path, and any other code does
     * nothing here.
     */
    private void handleError(String realFileName, int errorCode, String errorInfo, HttpEntity entity) {
        switch (errorCode) {
            case DownloadException.ERROR_CODE_DEFAULT:
            case DownloadException.ERROR_CODE_NETWORK:
            case DownloadException.ERROR_CODE_NO_MEMORY:
                Activity activity = MyApplication.getInstance().getCurrentActivity();
                ToastUtil.getInstance().showToastBottom(activity, errorInfo);
                break;
            case DownloadException.ERROR_CODE_FILE_EXISTS:
                entity.getResult().setHttpCode(200);
                String localAbsolutePath = Constants.Files.APP_FILES_PATH + File.separator + realFileName;
                ((ResultDownload) entity.getResult()).setLocalFilePath(localAbsolutePath);
                break;
        }
    }



    /**
     * The url is only used when no entity exists yet for baseKey, so a later url with the same key
     * is ignored. The new entity's result gets the base key before it is cached.
     */
    private HttpEntity getHttpEntity(String url, String baseKey) {
        HttpEntity entity;
        if(entityMap.containsKey(baseKey)){
            entity = entityMap.get(baseKey);
        }else {

            RequestDownload requestDownload = new RequestDownload(url);
            final HttpEntity httpEntity = requestDownload.getHttpEntity();
            httpEntity.getResult().setBaseKey(baseKey);
            entityMap.put(baseKey, httpEntity);
            entity = httpEntity;
        }
        return  entity;
    }
}
