/*
 * Runs a restore flow on the same layout as the backup screen, with steps 0 to 5 in mSteps set
 * from the intent extra or from BackupZipMaker messages posted to mHandler. Step 3 is a resume
 * point. When the activity is on top, as tracked by mIsTopActivity between onResume and onStop,
 * the handler calls initDownload again straight away; when it is not, the handler brings the
 * activity forward. Step 5 broadcasts a message-count action. Each redraw stores "R" plus the step
 * number and shows the notification for steps 1, 3 and 4. Steps 3 and 4 can end the restore
 * through a confirmation dialog held in mDialog.
 */
package com.snail.jj.block.backup;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.chatsdk.BackupRecevier;
import com.snail.jj.db.upload.BackupZipMaker;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.NotificationUtils;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;

public class RestoreActivity extends BaseFragmentActivity{

    private TextView actionbar;
    private ImageView imageView;
    private TextView title;
    private TextView hint;
    private Button btn_next;
    private TextView btn_other;

    /**
     * Restore step, from 0 to 5; message 2849 and any unknown code reset it to 0.
     */
    private int mSteps = 0;
    /**
     * True between onResume and onStop; the handler uses it to choose between continuing the
     * download and relaunching the activity.
     */
    private boolean mIsTopActivity = true;
    /**
     * Holds the latest confirmation dialog so that the ensure listener and onDestroy can dismiss
     * it.
     */
    private Dialog mDialog;
    private BackupInfoReceiver mBackReceiver;
    /**
     * Main-looper handler: the step changes and the redraw run on the UI thread whatever thread
     * sends the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    mSteps = msg.what;
                    // On step 3, an activity in the foreground continues the download at once,
                    // passing the same handler and step 3. A background activity is brought
                    // forward instead.
                    if(3 == mSteps) {
                        if (mIsTopActivity) {
                            BackupZipMaker.getInstance().initDownload(mHandler, mSteps);
                        } else {
                            //切换焦点
                            Intent intent = new Intent(MyApplication.getInstance(), RestoreActivity.class);
                            // CLEAR_TOP removes any activities stacked above an existing
                            // RestoreActivity in the task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }else if(5 == mSteps) {
                        // On step 5, a broadcast goes out with the message-count action before the
                        // success screen is drawn.
                        Intent intent=new Intent(Constants.IntentAction.ACTION_MESSAGE_COUNT);
                        sendBroadcast(intent);
                    }
                    break;
                // No break: after the toast, control falls into default and resets the step to 0.
                case 2849:
                    ToastUtil.getInstance().showToastBottom(RestoreActivity.this, getString(R.string.backup_error));
                default:
                    //错误事件
                    mSteps = 0;
                    break;
            }
            // Redraws after every message, whatever its code.
            initSatet();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_restore);
        // The order matters: the step and the views must be ready before initSatet runs.
        initSteps();
        initView();
        initSatet();
        registerReceiver(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that initSteps reads the extra of the new launch.
        setIntent(intent);
        initSteps();
        initSatet();
    }

    private void initSteps(){
        // A missing extra gives -1 and keeps the current step.
        int msg_action = getIntent().getIntExtra("msg_action_key", -1);
        if(msg_action > -1){
            mSteps = msg_action;
        }
    }

    private void initView(){
        actionbar = (TextView) findViewById(R.id.cancel);
        imageView = (ImageView) findViewById(R.id.iv);
        title = (TextView) findViewById(R.id.title);
        hint = (TextView) findViewById(R.id.hint);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_other = (TextView) findViewById(R.id.btn_other);
    }

    private void registerReceiver(boolean isRegist) {
        if (isRegist) {
            IntentFilter mIntentFilter = new IntentFilter();
            mBackReceiver = new BackupInfoReceiver();
            registerReceiver(mBackReceiver, mIntentFilter);
        } else {
            if (mBackReceiver != null) {
                unregisterReceiver(mBackReceiver);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each return to the foreground, so step 3 messages resume the download
        // directly.
        mIsTopActivity = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on, a step 3 message relaunches the activity instead of calling initDownload.
        mIsTopActivity = false;
        initNotif();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so that its window does not
        // outlive the activity.
        if(mDialog != null)
            mDialog.dismiss();
        super.onDestroy();
        registerReceiver(false);
    }

    private void initNotif(){
        // show the progress notification while a restore is pending or running
        if (1 == mSteps
                || 3 == mSteps
                || 4 == mSteps) {
            NotificationUtils.pc2MobileNotification(false);
        }else{
            NotificationUtils.clearNotification(R.id.about_logo_text);
        }
    }

    /**
     * Steps 0 and 3 show both buttons, step 5 shows only btn_next, and steps 1, 2 and 4 hide both.
     * Steps 1 and 2 append the current speed string to the title. The step is then stored with a
     * false flag; for example, step 3 becomes "R3".
     */
    private void initSatet() {
        //更改状态
        switch (mSteps) {
            case 0:
                actionbar.setText(R.string.new_msg_disturb_item3);
                imageView.setImageResource(isOrangeTheme() ? R.drawable.pic_huifu_orange : R.drawable.pic_huifu);
                title.setText(R.string.backup_restore_title1);
                // Step 0 empties the hint without setting its color, so a color left from an
                // earlier step has nothing to show on.
                hint.setText("");
                btn_next.setText(R.string.backup_restore_start_r);
                btn_other.setText(R.string.cancle);

                btn_next.setVisibility(View.VISIBLE);
                btn_other.setVisibility(View.VISIBLE);
                break;
            case 1:
                actionbar.setText(R.string.backup_restore_sq);
                imageView.setImageResource(isOrangeTheme() ? R.drawable.pic_huifu_orange : R.drawable.pic_huifu);
                title.setText(getString(R.string.backup_restore_title2).concat(BackupRecevier.getSpeedStr()));
                hint.setText(R.string.backup_restore_ing);
                hint.setTextColor(getResources().getColor(R.color.color_7));
                btn_next.setVisibility(View.GONE);
                btn_other.setVisibility(View.GONE);

                break;
            case 3:
                actionbar.setText(R.string.backup_restore_later);
                imageView.setImageResource(isOrangeTheme() ? R.drawable.pic_huifu_orange : R.drawable.pic_huifu);
                title.setText(R.string.backup_restore_title3);
                hint.setText(R.string.backup_restore_in);
                hint.setTextColor(getResources().getColor(R.color.color_7));
                // At step 3, btn_next resumes through initDownload and btn_other opens the stop
                // confirmation; see ClickEvent.
                btn_next.setText(R.string.backup_restore_start_r2);
                btn_other.setText(R.string.backup_restore_stop);

                btn_next.setVisibility(View.VISIBLE);
                btn_other.setVisibility(View.VISIBLE);
                break;
            case 2:
                actionbar.setText(R.string.new_msg_disturb_item3);
                imageView.setImageResource(isOrangeTheme() ? R.drawable.pic_huifu_failed_orange : R.drawable.pic_huifu_failed);
                title.setText(getString(R.string.backup_restore_title2).concat(BackupRecevier.getSpeedStr()));
                hint.setText(R.string.backup_restore_err);
                hint.setTextColor(getResources().getColor(R.color.backup_restore_error));
                btn_next.setVisibility(View.GONE);
                btn_other.setVisibility(View.GONE);
                break;
            case 5:
                actionbar.setText(R.string.new_msg_disturb_item3);
                imageView.setImageResource(isOrangeTheme() ? R.drawable.pic_huifu_success_orange : R.drawable.pic_huifu_success);
                title.setText(R.string.backup_restore_title5);
                hint.setText("");

                btn_next.setText(R.string.ok);

                btn_next.setVisibility(View.VISIBLE);
                btn_other.setVisibility(View.INVISIBLE);
                break;
            case 4:
                actionbar.setText(R.string.new_msg_disturb_item3);
                imageView.setImageResource(isOrangeTheme() ? R.drawable.pic_huifu_orange : R.drawable.pic_huifu);
                title.setText(R.string.backup_restore_title4);
                hint.setText(R.string.backup_restore_in2);
                hint.setTextColor(getResources().getColor(R.color.color_7));

                btn_next.setVisibility(View.GONE);
                btn_other.setVisibility(View.GONE);
                break;
        }
        initNotif();
        SpUserUtils.getInstance().setBackupState("R"+mSteps, false);
    }

    /**
     * btn_next calls initDownload with the current step only at step 0 or 3; at any other step it
     * acts as back. btn_other asks for confirmation at step 3, acts as back at step 0 and does
     * nothing at other steps.
     */
    public void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if(mSteps != 0 && mSteps != 3)
                    onBackPressed();
                else
                    BackupZipMaker.getInstance().initDownload(mHandler, mSteps);
                break;
            case R.id.btn_other:
                if(3 == mSteps){
                    //暂停
                    mDialog = DialogManager.getInstance().createYNTitleDialog(this, R.string.dialog_restore_title1, R.string.dialog_restore_msg1, R.string.dialog_restore_btn1);
                    // Only the ensure button is wired here; dismissal through other controls is
                    // whatever DialogManager's dialog provides.
                    mDialog.findViewById(R.id.btn_ensure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            // Clears the stored step with a true flag, then finishes without going
                            // through onBackPressed.
                            SpUserUtils.getInstance().setBackupState("", true);
                            //终止
                            ActivityTrans.finishActivityRightOut(RestoreActivity.this);
                        }
                    });
                    mDialog.show();
                }else if(mSteps == 0)
                    onBackPressed();
                break;
            case R.id.cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Step 1 goes to the background and step 3 finishes while keeping its state. Step 4 asks
        // for confirmation. Step 0 depends on refuseUpload. Steps 2 and 5 fall through to the
        // clear-and-finish code at the end.
        if (mSteps != 0) {
            if(1 == mSteps) {
                moveTaskToBack(true);
                return;
            }else if(3 == mSteps){
                //暂停
                SpUserUtils.getInstance().setBackupState("R"+mSteps, true);

                // Finishes directly, bypassing both the clear below and super.onBackPressed, so
                // the stored "R3" step survives.
                ActivityTrans.finishActivityRightOut(this);
                return;
            } else if (4 == mSteps) {
                // Step 4 cannot be left directly: back opens a confirmation, and only its ensure
                // button clears the state and finishes.
                mDialog = DialogManager.getInstance().createYNTitleDialog(this, R.string.dialog_restore_title2, R.string.dialog_restore_msg2, R.string.dialog_restore_btn2);
                mDialog.findViewById(R.id.btn_ensure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        SpUserUtils.getInstance().setBackupState("", true);
                        //终止
                        ActivityTrans.finishActivityRightOut(RestoreActivity.this);
                    }
                });
                mDialog.show();
                return;
            }
        }else{
            // Step 0 closes only when refuseUpload returns true.
            if(!BackupZipMaker.getInstance().refuseUpload())
                return;
        }
        // Reached from step 0 when allowed, or from steps 2 and 5: the stored state is cleared
        // before the normal back handling.
        SpUserUtils.getInstance().setBackupState("", true);
        super.onBackPressed();
    }

    private class BackupInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

}
