/*
 * Shows a "more results" list inside a MoreFragment whose kind depends on the launching action
 * code. processIntent reads the action (default MSG_EMP_MORE) and the "param_key" list, wraps them
 * in a Message and passes it to the base class's sendMessage. onHandleMessage switches on the same
 * codes to choose the fragment type. For the employee select action, the current selection and the
 * parameter ids are also copied from the Intent. A child result with code 2009 is passed straight
 * back to this screen's caller.
 */
package com.snail.jj.block.contacts.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.contacts.pick.listener.OnPickListener;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.contacts.ui.fragment.MoreFragment;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/*
 * 功能：更多界面
 */
public class MoreActivity extends ActivityBase implements OnPickListener {

    private ArrayList<EmpFriBean> mSelectEmployees = null;      // 已选择联系人
    private ArrayList<String> mParamEmpIds = null;              // 搜索参数联系人ids
    private int msgAction = -1;                                 // 调用类型
    /**
     * Static, so the value is shared by every MoreActivity instance, and the most recent
     * processIntent call sets it.
     */
    private static int mSelectType = 0;                       // 调用联系人界面的类型
    private MessageBean mMsgBean = null;         // 被分享的消息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more);

        mMsgBean = getIntent().getParcelableExtra("key_chat_transmit_item");
        initActionBar();
        processIntent();
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        super.initActionbarView();
        super.setActionbarMenuType(ActionbarMenuType.TEXT);
        super.setActionbarMenuText("");
        super.setActionbarBackVisibility(View.VISIBLE);
        super.setActionbarTitle(getString(R.string.more_search_result));
    }

    /**
     * 处理Intent
     */
    private void processIntent() {
        if (getIntent() != null) {
            // Without the extra, the screen behaves as the employee more list.
            msgAction = getIntent().getIntExtra("msg_action_key", Constants.MSG_EMP_MORE);
            mSelectType = getIntent().getIntExtra("mSelectType", 0);

            if (msgAction == Constants.MSG_EMP_SELECT_MORE) {

                List<EmpFriBean> selectEmps = (List<EmpFriBean>) getIntent().getSerializableExtra(
                        "curr_select_contact_key");
                // Fresh lists are built even when the extras are missing, so in that case both
                // fields are empty, non-null lists. addAll at index 0 on an empty list simply
                // copies the items in order.
                mSelectEmployees = new ArrayList<EmpFriBean>();
                if (selectEmps != null) {
                    mSelectEmployees.addAll(0, selectEmps);
                }

                List<String> paramIds = (List<String>) getIntent().getSerializableExtra("select_contact_param_key");
                mParamEmpIds = new ArrayList<String>();
                if (paramIds != null) {
                    mParamEmpIds.addAll(paramIds);
                }
            }

            // The raw list is passed unchanged as message.obj, and each fragment case casts it
            // back to ArrayList. It is null if the extra is absent.
            ArrayList dataList = getIntent().getParcelableArrayListExtra("param_key");
            Message message = Message.obtain();
            message.what = msgAction;
            message.obj = dataList;
            sendMessage(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2009) {
            // The same code and data go on to this screen's caller, so the result keeps travelling
            // upward.
            setResult(2009, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        ActivityTrans.finishActivityRightOut(this);
        super.onBackPressed();
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        // handled stays true for the five action codes handled here. Any other what value goes to
        // ActivityBase, and its answer is returned.
        boolean handled = true;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (msg.what) {
            case Constants.MSG_EMP_MORE:
                // The cases differ only in the MoreFragment type constant. MSG_EMP_MORE maps to
                // TYPE_MORE_EMP, MSG_ORGAN_MORE to TYPE_MORE_ORGAN, MSG_CHAT_MORE to
                // TYPE_MORE_GROUP_CHAT, and the two select codes to their select types. Each case
                // replaces the content and commits while allowing state loss.
                fragmentTransaction.replace(R.id.activity_more_content, MoreFragment.newInstance(
                        Constants.TYPE_MORE_EMP, (ArrayList) msg.obj, mMsgBean));
                fragmentTransaction.commitAllowingStateLoss();
                break;

            case Constants.MSG_ORGAN_MORE:
                fragmentTransaction.replace(R.id.activity_more_content, MoreFragment.newInstance(
                        Constants.TYPE_MORE_ORGAN, (ArrayList) msg.obj, mMsgBean));
                fragmentTransaction.commitAllowingStateLoss();
                break;

            case Constants.MSG_CHAT_MORE:
                fragmentTransaction.replace(R.id.activity_more_content, MoreFragment.newInstance(
                        Constants.TYPE_MORE_GROUP_CHAT, (ArrayList) msg.obj, mMsgBean));
                fragmentTransaction.commitAllowingStateLoss();
                break;

            case Constants.MSG_EMP_SELECT_MORE:
                fragmentTransaction.replace(R.id.activity_more_content, MoreFragment.newInstance(
                        Constants.TYPE_MORE_SELECT_EMP, (ArrayList) msg.obj, mMsgBean));
                fragmentTransaction.commitAllowingStateLoss();
                break;

            case Constants.MSG_ORGAN_SELECT_MORE:
                fragmentTransaction.replace(R.id.activity_more_content, MoreFragment.newInstance(
                        Constants.TYPE_MORE_SELECT_ORGAN, (ArrayList) msg.obj, mMsgBean));
                fragmentTransaction.commitAllowingStateLoss();
                break;

            default:
                handled = super.onHandleMessage(msg);
        }
        return handled;
    }

    @Override
    public void notifyDateChange(List<EmpFriBean> pickedEmo) {

    }

    @Override
    public void notifyPickDateCount(int pickedCount) {

    }
}
