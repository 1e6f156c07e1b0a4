/*
 * Runs a one-screen backup flow as a small state machine whose current step lives in mSteps. The
 * step is set from the launching intent's "msg_action_key" extra, or from messages that
 * BackupZipMaker posts to mHandler once the start button has called initUpload. Each change goes
 * through initSatet, which redraws the views, updates the notification and stores the step as "B"
 * plus its number through SpUserUtils. Steps 1 and 2 count as running: back only sends the task to
 * the background. Leaving from any other step clears the stored state and then finishes, and at
 * step 0 only if refuseUpload agrees.
 */
package com.snail.jj.block.backup;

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

import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.chatsdk.BackupRecevier;
import com.snail.jj.db.upload.BackupZipMaker;
import com.snail.jj.utils.NotificationUtils;
import com.snail.jj.utils.SpUserUtils;

public class BackupActivity extends BaseFragmentActivity{

    private TextView actionbar;
    private ImageView imageView;
    private TextView title;
    private TextView hint;
    private Button btn_next;
    private TextView btn_other;
    /**
     * Step shown on screen: 0 is the start screen, and 1 to 4 come from handler messages or the
     * intent extra.
     */
    private int mSteps = 0;
    private BackupInfoReceiver mBackReceiver;

    /**
     * Bound to the main looper, so a message sent from any thread is handled on the main thread,
     * where initSatet may touch the views.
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
                    // A code from 1 to 4 becomes the step as it is; for example, what = 3 switches
                    // the screen to the step 3 layout.
                    mSteps = msg.what;
                    break;
                default:
                    //错误事件
                    mSteps = 0;
                    break;
            }
            // Every message redraws the screen, including the error reset to step 0.
            initSatet();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_restore);
        // initSteps and initView must run before initSatet, which reads mSteps and dereferences
        // every view field.
        initSteps();
        initView();
        initSatet();
        registerReceiver(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, initSteps would still read the extra from the intent that first
        // created the activity.
        setIntent(intent);
        initSteps();
        initSatet();
    }

    private void initSteps(){
        // A missing extra yields -1, which keeps the current step; any value of 0 or more replaces
        // it.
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

    /**
     * true creates and registers a new receiver; false unregisters it only if one was created,
     * which is the onDestroy path.
     */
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
    protected void onStop() {
        super.onStop();
        // Updates the notification as the screen leaves the foreground, so a running backup keeps
        // its notification.
        initNotif();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerReceiver(false);
    }

    private void initNotif(){
        // show the progress notification while a backup is running
        if (1 == mSteps || 2 == mSteps) {
            NotificationUtils.pc2MobileNotification(true);
        }else{
            NotificationUtils.clearNotification(R.id.about_logo_text);
        }
    }

    /**
     * Steps 0 and 4 show btn_next and hide btn_other. Steps 1 to 3 hide both buttons, so only the
     * action bar or the back key can act. After drawing, the step is saved with a false flag; for
     * example, step 2 is stored as "B2".
     */
    private void initSatet() {
        //更改状态
        switch (mSteps) {
            case 0:
                actionbar.setText(R.string.new_msg_disturb_item3);
                imageView.setImageResource(isOrangeTheme() ? R.drawable.pic_beifen_orange : R.drawable.pic_beifen);
                title.setText(R.string.backup_restore_t1);
                hint.setText(R.string.backup_restore_hint1);
                hint.setTextColor(getResources().getColor(R.color.color_7));
                btn_next.setText(R.string.backup_restore_start1);

                btn_next.setVisibility(View.VISIBLE);
                btn_other.setVisibility(View.INVISIBLE);
                break;
            case 1:
                actionbar.setText(R.string.backup_restore_sq);
                imageView.setImageResource(isOrangeTheme() ? R.drawable.pic_beifen_orange : R.drawable.pic_beifen);
                title.setText(R.string.backup_restore_t2);
                hint.setText(R.string.backup_restore_ing);
                hint.setTextColor(getResources().getColor(R.color.color_7));
                btn_next.setVisibility(View.GONE);
                btn_other.setVisibility(View.GONE);

                break;
            case 2:
                actionbar.setText(R.string.backup_restore_sq);
                imageView.setImageResource(isOrangeTheme() ? R.drawable.pic_beifen_orange : R.drawable.pic_beifen);

                // The title gets BackupRecevier's speed string appended, so it reflects the value
                // at the time of this redraw.
                title.setText(getString(R.string.backup_restore_t3).concat(BackupRecevier.getSpeedStr()));
                hint.setText(R.string.backup_restore_ing);
                hint.setTextColor(getResources().getColor(R.color.color_7));

                btn_next.setVisibility(View.GONE);
                btn_other.setVisibility(View.GONE);
                break;
            case 3:
                actionbar.setText(R.string.new_msg_disturb_item3);
                imageView.setImageResource(isOrangeTheme() ? R.drawable.pic_beifen_failed_orange : R.drawable.pic_beifen_failed);
                title.setText(getString(R.string.backup_restore_t3).concat(BackupRecevier.getSpeedStr()));
                hint.setText(R.string.backup_restore_err);
                hint.setTextColor(getResources().getColor(R.color.backup_restore_error));

                btn_next.setVisibility(View.GONE);
                btn_other.setVisibility(View.GONE);
                break;
            case 4:
                actionbar.setText(R.string.new_msg_disturb_item3);
                imageView.setImageResource(isOrangeTheme() ? R.drawable.pic_beifen_success_orange : R.drawable.pic_beifen_success);
                title.setText(R.string.backup_restore_t4);
                // Step 4 leaves the hint color alone, because the text is emptied.
                hint.setText("");

                btn_next.setText(R.string.ok);

                btn_next.setVisibility(View.VISIBLE);
                btn_other.setVisibility(View.INVISIBLE);
                break;
        }
        initNotif();
        SpUserUtils.getInstance().setBackupState("B"+mSteps, false);
    }

    /**
     * On btn_next, step 0 starts the upload and hands over mHandler so that progress comes back as
     * step messages. At any other step, such as step 4 with its OK label, the button behaves like
     * back.
     */
    public void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if(mSteps == 0)
                    BackupZipMaker.getInstance().initUpload(mHandler);
                else
                    onBackPressed();
                break;
            case R.id.cancel:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // While running, the task moves to the background instead of finishing, so the activity
        // and its handler stay alive to receive progress.
        if (1 == mSteps || 2 == mSteps) {
            moveTaskToBack(true);
        } else {
            // At step 0 the screen closes only if refuseUpload returns true; false keeps the user
            // here.
            if(mSteps == 0 && !BackupZipMaker.getInstance().refuseUpload())
                return;
            // Clears the stored step with a true flag before finishing.
            SpUserUtils.getInstance().setBackupState("", true);
            super.onBackPressed();
        }
    }

    private class BackupInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

}
