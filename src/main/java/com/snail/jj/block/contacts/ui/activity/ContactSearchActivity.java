/*
 * Hosts a contact search fragment and, when the caller is in a pick mode, a bottom bar with the
 * contacts picked so far and a confirm button. processIntent chooses the fragment variant from the
 * Intent extras, and getViews binds the bar to PickManager's picked list. The activity registers
 * with PickListenerManager so that notifyDateChange and notifyPickDateCount keep the list and the
 * button in step with the shared pick state, and it unregisters in onDestroy. Confirming finishes
 * the screen and fires the shared pick click event.
 */
package com.snail.jj.block.contacts.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.pick.PickClickEventHelper;
import com.snail.jj.block.contacts.pick.PickListenerManager;
import com.snail.jj.block.contacts.pick.PickManager;
import com.snail.jj.block.contacts.pick.listener.OnPickListener;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.contacts.ui.fragment.ContactSearchFragment;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ContactUtils;
import com.snail.jj.widget.HorizontalListView;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchActivity extends ActivityBase implements OnPickListener {

    private static final String TAG = "ContactSearchActivity";

    //--------------------------------------------Select Contact Bottom Menu Start-----------------------------------
    private LinearLayout mLinearLayout_SelectContainer; // 选中联系人容器
    private Button mButton_Ok;                          // 确定
    private HorizontalListView mHorizontalListView_SelectContact;   // 底部已选中联系人列表
    /**
     * Reuses the adapter nested in SelectContactActivity; its list is replaced as a whole in
     * getViews and in notifyDateChange.
     */
    private SelectContactActivity.HorizontalListAdapter mHorizontalListAdapter;  // 底部已选中联系人适配器
    private String formEntId;

    //---------------------------------------------Public Param Start------------------------------------------
    private int mSearchType = -1;    // 搜索类型
    private int mSelectType = 0;     // 选择联系人类型
    private MessageBean mMsgBean = null;     // 转发的消息
    //---------------------------------------------Public Param End--------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because Android only accepts
        // requestWindowFeature before any content is added.
        processWindowFeature();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_search);

        mMsgBean = getIntent().getParcelableExtra("key_chat_transmit_item");
        // processIntent has to run before getViews, because the bottom container's visibility
        // depends on mSelectType, which processIntent sets.
        processIntent();

        getViews();
        // Listeners and the initial button state come after getViews, which must have found the
        // views first. The starting button text uses the current PickManager count; later counts
        // arrive through notifyPickDateCount.
        setClickListeners();

        // 刷新底部
        updateOkBtnState(PickManager.getInstance().getPickEmp().size());

        // 注册计数监听
        PickListenerManager.getInstance().registerListener(this);
    }

    /**
     * 获取界面元素
     */
    private void getViews() {
        // 底部选中联系人容器
        mLinearLayout_SelectContainer = (LinearLayout) findViewById(R.id.select_contact_bottom);
        // The bar is shown only when ContactUtils.isSelected accepts the select type; otherwise it
        // is GONE and takes no space.
        mLinearLayout_SelectContainer.setVisibility(ContactUtils.isSelected(mSelectType) ? View.VISIBLE : View.GONE);

        mHorizontalListView_SelectContact = (HorizontalListView) findViewById(R.id.select_contact_bottom_list);
        mButton_Ok = (Button) findViewById(R.id.select_contact_bottom_ok);

        mHorizontalListAdapter = new SelectContactActivity.HorizontalListAdapter(this);
        // The cast expects PickManager to return an ArrayList, and the adapter starts with the
        // contacts already picked when the screen opens.
        mHorizontalListAdapter.setList((ArrayList<EmpFriBean>) PickManager.getInstance().getPickEmp());
        mHorizontalListView_SelectContact.setAdapter(mHorizontalListAdapter);
    }

    /**
     * 更新确定按钮的状态、文本
     *
     * @param size 选择联系人数量
     */
    private void updateOkBtnState(int size) {
        // For example, size 3 gives the select_contact_size_ok text formatted with 3 and an
        // enabled button. Size 0 gives the plain select_contact_ok text and a disabled button, so
        // an empty pick cannot be confirmed.
        String okBtnStr;
        if (size > 0) {
            okBtnStr = getString(R.string.select_contact_size_ok, size);
        } else {
            okBtnStr = getString(R.string.select_contact_ok);
        }
        mButton_Ok.setText(okBtnStr);
        mButton_Ok.setEnabled(size > 0);
    }

    /**
     * 设置监听
     */
    private void setClickListeners() {
        mButton_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity finishes before the pick event fires; the picks go out through the
                // shared PickClickEventHelper, not through a result Intent.
                finish();
                PickClickEventHelper.getInstance().onPickClickEvent();
            }
        });

        // Tapping a picked contact in the bottom bar unpicks it. Only PickManager is changed here;
        // the bar's list is reset in notifyDateChange.
        mHorizontalListView_SelectContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 获取点击的联系人
                EmpFriBean employee = (EmpFriBean) mHorizontalListAdapter.getItem(position);

                // 将该联系人移出已选择的联系人集合
                PickManager.getInstance().remove(employee);
            }
        });
    }

    /**
     * 处理窗口特征
     */
    private void processWindowFeature() {
        Intent intent = getIntent();
        int msgAction;
        if (null != intent) {
            // A missing extra defaults to MSG_CONTACT_SEARCH, so a plain search launch also gets a
            // window without a title bar.
            msgAction = intent.getIntExtra("msg_action_key", Constants.MSG_CONTACT_SEARCH);
            if (msgAction == Constants.MSG_CONTACT_SEARCH) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
        }
    }

    /**
     * 处理Intent
     */
    private void processIntent() {
        if (null != getIntent()) {
            mSearchType = getIntent().getIntExtra("param_key", 0);
            mSelectType = getIntent().getIntExtra("mSelectType", 0);
            formEntId = getIntent().getStringExtra("key_form_ent_id");
            String companyId = getIntent().getStringExtra("key_company_id");

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // There are three fragment variants. Select type 5 builds the fragment with the form
            // enterprise id. Otherwise a non-empty company id scopes the search to that company.
            // Failing both, only the search type and select type are used.
            if (5 == mSelectType) {
                fragmentTransaction.replace(R.id.activity_contact_search_content,
                        ContactSearchFragment.newInstance(mSelectType, mMsgBean, mSelectType, formEntId));
            } else if (!TextUtils.isEmpty(companyId)) {
                fragmentTransaction.replace(R.id.activity_contact_search_content,
                        ContactSearchFragment.newInstance(companyId, mSearchType, mMsgBean, mSelectType));
            } else {
                fragmentTransaction.replace(R.id.activity_contact_search_content,
                        ContactSearchFragment.newInstance(mSearchType, mMsgBean, mSelectType));
            }

            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returned picks replace the current pick set entirely: clearSelect runs first, then the
        // returned list is added. A null list leaves the set as it was.
        if (resultCode == Constants.SELECT_CONTACT_MORE_EMP_RESULT_CODE) {
            List<EmpFriBean> selectEmps = (List<EmpFriBean>) data.getSerializableExtra("curr_select_contact_key");
            if (selectEmps != null) {
                PickManager.getInstance().clearSelect();//清除选中
                PickManager.getInstance().addEmp(selectEmps);//把选中的加入
            }
        } else if (resultCode == 2009) {
            // Result code 2009 is passed upward as SELECT_CONTACT_RESULT_CODE with the same data,
            // and this screen closes.
            setResult(Constants.SELECT_CONTACT_RESULT_CODE, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The right-out exit transition is requested before super.onBackPressed finishes the
        // activity.
        ActivityTrans.finishActivityRightOut(this);
        super.onBackPressed();
    }

    @Override
    public void notifyDateChange(List<EmpFriBean> pickedEmo) {
        // Swaps in the picked list received from PickListenerManager, with the same ArrayList cast
        // as in getViews.
        mHorizontalListAdapter.setList((ArrayList<EmpFriBean>) pickedEmo);
    }

    @Override
    public void notifyPickDateCount(int pickedCount) {
        updateOkBtnState(pickedCount);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops pick callbacks from reaching this activity and its views after
        // it is destroyed.
        PickListenerManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }
}
