/*
 * A dialog-styled activity that offers an app update, in either a forced or an optional form. It
 * reads an UpdateInfo and an auto-check flag from the intent, shows the matching button layout,
 * and hands confirm clicks to UpdateDialogPresenter. The presenter reports back through
 * onSetProgressTotal, onUpdateFail and updateBtnEnable to show progress, a retry option or an
 * install prompt. The back key is ignored, so the dialog closes only through its buttons.
 */
package com.snail.jj.block.login.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.login.bean.UpdateInfo;
import com.snail.jj.block.login.download.AppDownLoadManage;
import com.snail.jj.block.login.presenter.UpdateDialogPresenter;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.Utils;

public class UpdateDialogActivity extends Activity implements IUpdateDialogView, View.OnClickListener {

    private LinearLayout mLinearLayout_Must_Update;
    private LinearLayout mLinearLayout_Update;

    private TextView mTextView_con;
    private TextView mTextView_left_btn;
    private TextView mTextView_right_btn;
    private TextView mTextView_btn;

    private UpdateInfo mUpdateInfo;

    private UpdateDialogPresenter mPresenter;
    private boolean mIsAutoCheck;

    public static final String TAG = "UpdateDialogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(TAG,"dialog is open");
        setContentView(R.layout.update_dialog);
        // The UpdateInfo extra must be present, because init reads isIsForceUpdate from it right
        // away. The auto-check flag uses TAG as its key and defaults to false.
        mUpdateInfo = getIntent().getParcelableExtra("key_must_update");
        mIsAutoCheck = getIntent().getBooleanExtra(TAG,false);
        init();
    }

    private void init() {

        mLinearLayout_Must_Update = (LinearLayout) findViewById(R.id.app_must_update_btn);
        mLinearLayout_Update = (LinearLayout) findViewById(R.id.app_update_btn);
        mTextView_con = (TextView) findViewById(R.id.update_content);
        mTextView_left_btn = (TextView) findViewById(R.id.update_cancle);
        mTextView_right_btn = (TextView) findViewById(R.id.update_ensure);
        mTextView_btn = (TextView) findViewById(R.id.update_must_ensure);

        mTextView_left_btn.setOnClickListener(this);
        mTextView_right_btn.setOnClickListener(this);
        mTextView_btn.setOnClickListener(this);
        mPresenter = new UpdateDialogPresenter(this);

        // A forced update shows only the single confirm button, so it cannot be cancelled. An
        // optional update shows the cancel and confirm pair, each with its own message.
        if (mUpdateInfo.isIsForceUpdate()) {
            mLinearLayout_Must_Update.setVisibility(View.VISIBLE);
            mLinearLayout_Update.setVisibility(View.GONE);
            mTextView_con.setText(getString(R.string.update_content2));
        } else {
            mLinearLayout_Must_Update.setVisibility(View.GONE);
            mLinearLayout_Update.setVisibility(View.VISIBLE);
            mTextView_con.setText(getString(R.string.update_content));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.update_cancle://非强制更新_取消
                // When the dialog came from an automatic check, cancelling broadcasts that the
                // update was ignored before closing. When it came from a manual check, cancelling
                // just closes it.
                if (mIsAutoCheck) {
                    goPageControl();
                } else {
                    finish();
                }
                break;
            case R.id.update_ensure://非强制更新_确认
                mPresenter.updateCheck(mUpdateInfo);
                break;
            case R.id.update_must_ensure://强制更新_确认
                mPresenter.updateCheck(mUpdateInfo);
                break;
        }
    }

    private void goPageControl() {
        // This is called from a click handler on the UI thread, so runOnUiThread runs the
        // broadcast at once, before finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReceiverActions.sendBroadcast(ReceiverActions.ACTION_IGNORE_UPDATE);
            }
        });
        finish();
    }



    @Override
    protected void onStop() {
        Logger.i("ME","updateDialogActivity onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.i("ME","updateDialogActivity onDestroy");
        // If the presenter reports a forced update, the download manager is closed when this
        // dialog is destroyed.
        if (mPresenter.ismMustUpdateApp()) {//如果强制更新
            AppDownLoadManage.getInstance().closeDownLoadManage(this);
        }

        super.onDestroy();
    }

    @Override
    public void onSetProgressTotal(int type, int progress, int progressTotal) {
        // Only progress events of type 1 are shown. Once progress equals the total, the message
        // becomes the install tip, the buttons are re-enabled and the right button reads "update
        // now". Before that, a "completed" label is followed by Utils.getCompare(progress, total)
        // and a percent sign.
        if (type == 1) {
            if (progress == progressTotal) {
                mTextView_con.setText(getString(R.string.update_tip));
                updateBtnEnable(true);
                mTextView_right_btn.setText(getString(R.string.update_now));
            } else {
                mTextView_con.setText(getString(R.string.completeed) + Utils.getCompare(progress, progressTotal) + "%");
            }
        }
    }

    @Override
    public void onUpdateFail() {
        // After a failed download, the buttons are re-enabled and the right button becomes a
        // re-download action.
        mTextView_con.setText(getString(R.string.download_fail_tip));
        updateBtnEnable(true);
        mTextView_right_btn.setText(getString(R.string.redownload));
    }

    @Override
    public void updateBtnEnable(boolean enable) {
        mTextView_btn.setEnabled(enable);
        mTextView_right_btn.setEnabled(enable);
        mTextView_left_btn.setEnabled(enable);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Left empty so the back key cannot dismiss the dialog, forced or not.
     */
    @Override
    public void onBackPressed() {

    }
}
