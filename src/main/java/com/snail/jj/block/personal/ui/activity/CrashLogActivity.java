/*
 * Shows the crash log file. The file is read on a worker thread while a loading dialog is up, and
 * the text is posted to a main-looper handler 500 ms later. The handler fills the TextView and
 * closes the dialog. The action bar menu empties the file, reloads the view from it on success,
 * and toasts success or failure.
 */
package com.snail.jj.block.personal.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.ToastUtil;

public class CrashLogActivity extends BaseFragmentActivity {

    private TextView tv_crash_log;
    private String log;
    private Dialog mProgressDialog;
    /**
     * Only what 0 is handled. The local log shadows the field of the same name but holds the same
     * text.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String log = msg.obj.toString();
                tv_crash_log.setText(log);
                dismissProgressDialog();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_crash_log);
        initActionbar();
        tv_crash_log = (TextView) this.findViewById(R.id.tv_crash_log);
        initProgressDialog();
        loadLog();
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackText("");
        setActionbarMenuText(getString(R.string.crash_log_clear_button));
        setActionbarMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is emptied in place and read back, so the view shows whatever the file
                // still holds.
                boolean deleteSuccess = FileUtils.deleteFileContent(Constants.Files.CRASH_LOG_FILE_PATH);
                if (deleteSuccess) {
                    tv_crash_log.setText(FileUtils.readTxTFile(Constants.Files.CRASH_LOG_FILE_PATH));
                }
                String str = deleteSuccess ? MyApplication.getInstance().getString(R.string.clear_success) : MyApplication.getInstance().getString(R.string.clear_fail);
                ToastUtil.getInstance().showToastBottom(CrashLogActivity.this, str.toString());
            }
        });
        setActionbarTitle(getString(R.string.system_setup_check_crashlog));
    }

    private void showLoginProgressDialog() {
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        mProgressDialog.show();
    }

    /**
     * Nulls the field after dismissing, so a later show builds a new dialog, and a second call
     * finds null and does nothing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Builds the dialog and shows it at once. With mProgressDialog just set,
     * showLoginProgressDialog goes straight to show.
     */
    private void initProgressDialog() {
        mProgressDialog = DialogManager.getInstance().createLoadingDialog(this, R.string.dialog_error_loging);
        showLoginProgressDialog();
    }

    private void loadLog() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, and the result is also stored in the log field.
                log = FileUtils.readTxTFile(Constants.Files.CRASH_LOG_FILE_PATH);
                Message msg = new Message();
                msg.obj = log;
                msg.what = 0;
                // The text reaches the UI at least 500 ms after the read ends.
                mMainHandler.sendMessageDelayed(msg, 500);
            }
        });
        t.start();
    }

    @Override
    public void onBackPressed() {
        // Closing the dialog before finishing keeps it from outliving the activity's window. The
        // delayed message may still arrive afterwards; dismissProgressDialog then finds null and
        // does nothing.
        dismissProgressDialog();
        super.onBackPressed();
    }
}
