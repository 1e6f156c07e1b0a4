/*
 * Queues a click-log record onto the IntentService worker thread and forwards it to the server
 * through OrgService.addCommonLog, ignoring the reply. Callers use startActionAddLog, which packs
 * the keyword and content into the intent; onHandleIntent unpacks them and adds the current
 * account name.
 */
package com.snail.jj.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.utils.AccountUtils;

/**
 * 记录用户点击日志
 */
public class AddLogIntentService extends IntentService {

    private static final String TAG = "AddLogIntentService";
    /**
     * Extra keys are prefixed with the package name, which is read from the application instance
     * when this class loads, so MyApplication must already exist.
     */
    private static final String PACKAGE_NAME = MyApplication.getInstance().getPackageName();

    private static final String PARAM_KEY_WORDS = PACKAGE_NAME + "_KEY_WORDS";
    private static final String PARAM_CONTENT = PACKAGE_NAME + "_CONTENT";

    public AddLogIntentService() {
        super(TAG);
    }

    /**
     * 记录用户点击
     */
    public static void startActionAddLog(Context context, String keyWord, String content) {
        Intent intent = new Intent(context, AddLogIntentService.class);
        intent.putExtra(PARAM_KEY_WORDS, keyWord);
        intent.putExtra(PARAM_CONTENT, content);

        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The action code is fixed at 2, and the arguments go in the order keyword, content,
        // account name.
        addLog(2, intent.getStringExtra(PARAM_KEY_WORDS), intent.getStringExtra(PARAM_CONTENT), AccountUtils.getAccountName());
    }

    private void addLog(int action, String keyWord, String accountname, String appCode) {

        OrgService.addCommonLog(action, keyWord, accountname, appCode, new ResultStringSubscriber(getApplicationContext()) {
            @Override
            public void onSuccess(String data) {

            }
        });

    }
}
