/*
 * A screen that introduces sending files from a PC, with a cancel action and a next-step action.
 * The next step opens the chat detail screen addressed to the user's own account.
 */
package com.snail.jj.block.login.ui;

import android.os.Bundle;
import android.view.View;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.utils.AccountUtils;

public class PcFileSendActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_file_send);

        initActionbar();
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(getString(R.string.login_pc_file_intro_title));
    }

    /**
     * Dispatches on the clicked view's id. Cancel behaves like the back key. The next step opens
     * the chat detail screen for the current account name with a right-in transition.
     */
    public void ClickEven(View v){
        switch(v.getId()){
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.btn_next_step:

                ActivityTrans.startActivityRightIn(PcFileSendActivity.this, ChatDetailPresenter.goToChatDetail(AccountUtils.getAccountName()));
                break;
        }
    }
}
