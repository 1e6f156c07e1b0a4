/*
 * A screen for a PC login session that offers a shortcut to the chat with the user's own account
 * and a mute toggle for notifications. isNotifiEnable holds the toggle state. initView redraws the
 * voice icon from it, and the confirm dialog flips it. A main-thread handler turns result messages
 * into toasts, and it finishes the screen with RESULT_OK on success.
 */
package com.snail.jj.block.login.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.ToastUtil;

public class PcLoginActivity extends BaseFragmentActivity {
    private Dialog mDialog;
    /**
     * Starts as true, so the first icon and the first dialog text describe the enabled state.
     */
    private boolean isNotifiEnable= true;
    private ImageView iv_voice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_login);

        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        initView();
    }

    /**
     * When notifications are enabled, the icon comes from the theme's icon_mute attribute. When
     * they are disabled, a fixed "selected" mute drawable is used.
     */
    private void initView(){
        if(isNotifiEnable){
            iv_voice.setImageResource(ThemeUtils.getResuorceByAttr(this, R.attr.icon_mute));
        }else{
            iv_voice.setImageResource(R.drawable.icon_mute_selected);
        }
    }

    public void ClickEven(View v){
        switch(v.getId()){
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.iv_file:
                ActivityTrans.startActivityRightIn(PcLoginActivity.this, ChatDetailPresenter.goToChatDetail(AccountUtils.getAccountName()));
                break;
            case R.id.iv_voice:
                // Both texts are chosen from the state before the toggle. For example, when
                // notifications are enabled the dialog offers "stop", and confirming it flips the
                // flag to false.
                int titleId = isNotifiEnable? R.string.login_pc_voice_title2:R.string.login_pc_voice_title1;
                int buttonRes = isNotifiEnable? R.string.login_pc_voice_stop:R.string.login_pc_voice_start;
                mDialog =  DialogManager.getInstance().createDelFriendDialog(this, titleId, buttonRes, isNotifiEnable,
                        new DialogManager.OnDialogListCallBack() {
                            @Override
                            public void onEnsureList(int position, Object object) {
                                mDialog.dismiss();
                                // The flag flips only when the user confirms, and the icon is
                                // redrawn right after so it matches the new state.
                                isNotifiEnable=!isNotifiEnable;
                                initView();
                            }
                        });
                mDialog.show();
                break;
            case R.id.btn_next_step:
                // The next-step dialog only informs the user. Confirming it just dismisses it and
                // changes no state.
                mDialog =  DialogManager.getInstance().createDelFriendDialog(this, R.string.login_pc_voice_title3, R.string.relogin_no, true,
                        new DialogManager.OnDialogListCallBack() {
                            @Override
                            public void onEnsureList(int position, Object object) {
                                mDialog.dismiss();
                            }
                        });
                mDialog.show();
                break;
        }
    }

    /**
     * The handler runs on the main looper so it can touch views. Each message must carry a
     * non-null obj, because its text is toasted before the switch. what 1 sets RESULT_OK and
     * closes the screen. what 2 shows the text a second time.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initProgressDialog(false);
            ToastUtil.getInstance().showToastBottom(PcLoginActivity.this,msg.obj.toString());
            switch (msg.what){
                case 1:
                    setResult(RESULT_OK);
                    ActivityTrans.finishActivityRightOut(PcLoginActivity.this);
                    break;
                case 2:
                    ToastUtil.getInstance().showToastBottom(PcLoginActivity.this,msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };


}
