package com.snail.jj.block.contacts.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.contacts.ui.fragment.MyGroupChatFragment;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.bean.MessageBean;

public class MyGroupActivity extends ActivityBase {

    private final static String TAG = "MyGroupActivity";
    private MessageBean mMsgBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);
        initActionBar();
        processIntent();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarTitle(getString(R.string.my_group_chat_title, 0 ));
    }

    private void updateTitle(Message msg){
        Bundle data = (Bundle) msg.obj;
        int count = data.getInt("msg_group_chat_count", 0);
        setActionbarTitle(getString(R.string.my_group_chat_title, count));
    }

    private void processIntent() {
        int mAction = getIntent().getIntExtra("msg_action_key", Constants.MSG_CONTACT_GROUP_CHAT);
        mMsgBean = getIntent().getParcelableExtra("key_chat_transmit_item");

        Message msg = Message.obtain();
        msg.what = mAction;
        sendMessage(msg);
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (msg.what) {
            // 显示群聊列表
            case Constants.MSG_CONTACT_GROUP_CHAT :
                try {
                    if (mMsgBean == null) {
                        transaction.replace(R.id.activity_contact_content, MyGroupChatFragment.newInstance(Constants.MSG_CONTACT_GROUP_CHAT));
                    } else {
                        transaction.replace(R.id.activity_contact_content, MyGroupChatFragment.newInstanceWithMsg(Constants.MSG_CONTACT_GROUP_CHAT,
                                mMsgBean));
                    }
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    Logger.e(TAG, "ValidateConstants.MSG_CONTACT_GROUP_CHAT", e);
                }
                return true;

            // 收到群聊数量，更新标题
            case Constants.MSG_CONTACT_UPDATE_TITLE :
                updateTitle(msg);
                return true;
        }

        return super.onHandleMessage(msg);
    }

    @Override
    public void onBackPressed() {
        ActivityTrans.finishActivityRightOut(this);
        super.onBackPressed();
    }
}
