/*
 * Reports a log file URL to the server. newIntent stores the URL, and onHandleIntent, on the
 * IntentService worker thread, calls MgrService.uploadLogUrl with the URL, the device info and a
 * fixed literal, discarding the reply.
 */
package com.snail.jj.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.snail.http.api.server.MgrService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.utils.CommonUtil;

/**
 * 上传日志地址到服务器
 */
public class SaveLogIntentService extends IntentService {

    public static final String KEY_LOG_URL = "key_log_url";

    private static final String TAG = SaveLogIntentService.class.getSimpleName();

    public static Intent newIntent(String url) {
        Intent intent = new Intent(MyApplication.getInstance(), SaveLogIntentService.class);
        intent.putExtra(KEY_LOG_URL, url);
        return intent;
    }

    public SaveLogIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The intent must be non-null; a missing URL is passed on as null.
        String url = intent.getStringExtra(KEY_LOG_URL);
        upLoadLog(url);
    }

    private void upLoadLog(String url) {
        MgrService.uploadLogUrl(url, CommonUtil.getDeviceInfo(), "2.92", new ResultStringSubscriber(getApplicationContext()) {
            @Override
            public void onSuccess(String data) {

            }
        });
    }
}
