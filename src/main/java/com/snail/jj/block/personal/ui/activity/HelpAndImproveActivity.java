/*
 * Uploads local log files to the server when the user taps send. The two IM log files and a WebRTC
 * log are each uploaded only if present and non-empty. fileCount counts uploads started but not
 * yet confirmed. Each request is tagged with the file's absolute path, so complete() can match
 * results delivered through the shared HttpConnTaskManager callback registered in initView. Each
 * success decrements the count and starts SaveLogIntentService with a download URL; the last one
 * closes the dialog and shows a success toast. Any failure resets the count and shows a failure
 * toast.
 */
package com.snail.jj.block.personal.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalleto.webrtc.service.sdk.helper.SharedPreferencesHelper;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.net.http.HttpCallback;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestUpload;
import com.snail.jj.net.http.bean.result.ResultBase;
import com.snail.jj.net.http.bean.result.ResultUpload;
import com.snail.jj.service.SaveLogIntentService;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.ToastUtil;

import java.io.File;

/**
 * <p/>
 * 帮助与改进activity
 */
public class HelpAndImproveActivity extends BaseFragmentActivity implements HttpCallback {

    private TextView tv_send_log;
    private File imLogOldFile;
    private File imLogNewFile;
    private File webRTCFile;
    /**
     * Number of uploads in flight; it is raised in upLoadFiles and lowered or reset in complete.
     */
    private int fileCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_improve);
        init();
    }

    private void init() {
        initActionbar();
        initView();
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackText("");
        setActionbarMenuText("");
        setActionbarTitle(getString(R.string.help_improve_title));
    }

    private void initView() {
        tv_send_log = (TextView) findViewById(R.id.tv_send_log);
        tv_send_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLog();
            }
        });
        // The callback is registered on a shared manager and must be removed in onDestroy.
        HttpConnTaskManager.getInstance().addHttpCallback(this);
    }

    /**
     * 点击发送日志
     */
    private void sendLog() {
        // The dialog opens before any upload starts. It closes either at the end of sendLog, when
        // nothing was sent, or from complete.
        initProgressDialog(true);
        //IM消息日志的文件
        String folder = Constants.Files.CHAT_SDK_LOG_PATH;
        imLogNewFile = new File(folder, "imLogNew.txt");
        // Each of the three candidate files goes through upLoadFiles, which silently skips files
        // that are absent or empty.
        upLoadFiles(imLogNewFile);
        imLogOldFile = new File(folder, "imLogNew.1.txt");
        upLoadFiles(imLogOldFile);

        // Path of the WebRTC log, kept by the meeting SDK in its own prefs under key_need_upload_log_webrtc.
        String webRtc = getSharedPreferences(SharedPreferencesHelper.mTAG, MODE_PRIVATE).getString("key_need_upload_log_webrtc", "");
        webRTCFile = new File(webRtc);
        upLoadFiles(webRTCFile);
        // No file qualified, so no complete callback will arrive to close the dialog; it is closed
        // here.
        if (fileCount == 0) {
            initProgressDialog(false);
        }
    }

    private void upLoadFiles(File logFile) {
        // Only files actually sent raise fileCount, so the count matches the number of callbacks
        // expected.
        if (logFile.exists() && logFile.length() > 0) {
            fileCount++;
            String oPath = logFile.getAbsolutePath();
            Logger.i("PreView", "开始上传 uploadFiles, originalUrl=" + oPath);
            RequestUpload requestUpload = new RequestUpload();
            HttpEntity httpEntity = requestUpload.getHttpEntity();
            // The absolute path doubles as the request's key; complete() compares against it and
            // cancel() takes it as the identifier.
            httpEntity.getResult().setBaseKey(oPath);//用来区分上传文件的标志
            requestUpload.userId = AccountUtils.getAccountName();
            requestUpload.uploadFile = oPath;
            // The upload runs asynchronously, and its outcome arrives later in complete().
            HttpConnTaskManager.getInstance().start(httpEntity);
        }
    }


    @Override
    public void complete(HttpEntity httpEntity) {
        ResultBase resultBase = httpEntity.getResult();
        // The manager reports every entity it handles, so results are filtered by type and by the
        // three known paths.
        if (resultBase instanceof ResultUpload) {
            String key = resultBase.getBaseKey();
            // imLogNewFile is null until sendLog has run, so results arriving before any tap are
            // ignored.
            if (imLogNewFile != null && (key.equals(imLogNewFile.getAbsolutePath())
                    || key.equals(imLogOldFile.getAbsolutePath())
                    || key.equals(webRTCFile.getAbsolutePath()))) {
                synchronized (this) {
                    ResultUpload resultUpload = (ResultUpload) resultBase;
                    if (resultUpload.isHttpSuccessed() && resultUpload.isStateSuccessed()) {
                        // A result counts as success only when both the HTTP call and the server
                        // state succeed.
                        fileCount--;
                        //上传成功之后就下载服务器的文件
                        startService(SaveLogIntentService.newIntent(AppUrl.getDownloadUrl(resultUpload.getFileUploadPath())));
                        if (fileCount == 0) {
                            initProgressDialog(false);
                            ToastUtil.getInstance().showToastBottom(this, R.string.upload_succed);
                        }
                    } else {
                        // A count above 1 means another upload is still pending. For a failed IM
                        // log, the other IM log request is cancelled by its path key.
                        if (fileCount > 1) {
                            //如果有新旧两个文件，取消另一个的执行
                            String anotherFile;
                            if (key.equals(imLogNewFile.getAbsolutePath())) {
                                anotherFile = imLogOldFile.getAbsolutePath();
                            } else {
                                anotherFile = imLogNewFile.getAbsolutePath();
                            }
                            HttpConnTaskManager.getInstance().cancel(anotherFile);
                        }
                        // One failure ends the whole batch.
                        fileCount = 0;
                        initProgressDialog(false);
                        ToastUtil.getInstance().showToastBottom(this, R.string.upload_fail);
                    }
                }
            }
        }
    }

    @Override
    public void cancel(HttpEntity httpEntity) {

    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops results from arriving after the activity is destroyed.
        HttpConnTaskManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void progress(int progress, HttpEntity httpEntity) {

    }
}
