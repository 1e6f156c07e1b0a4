/*
 * Shows the conference members passed in under the "employees" extra as a checkable list, lets the
 * user pick members to remove, and returns the chosen user ids to the caller. The selection itself
 * lives in VCKickMemListAdapter. getSelectAccounts and getSelectEmps copy it into reused fields,
 * which then feed the bottom name strip, the OK button and the result intent. The activity is
 * handed to the adapter as its IVCSelectView, and updateButtonText refreshes the title, the strip
 * and the button. Tapping the search header opens VCSearchActivity with the member ids. The ids
 * picked there come back through onActivityResult and are passed to the adapter's updateSelect.
 */
package com.snail.jj.block.chat.voiceconference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.voiceconference.adapter.VCKickMemListAdapter;
import com.snail.jj.block.chat.voiceconference.bean.VCHeadMemParam;
import com.snail.jj.block.contacts.ui.base.BaseListAdapter;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.widget.HorizontalListView;

import java.util.ArrayList;

/**
 * 代码的功能:移除成员
 */
public class VCKickMemActivity extends BaseFragmentActivity implements IVCSelectView {
    private final static String TAG = "VCKickMemActivity";

    private ListView mLv_Chat_voice = null;
    private VCKickMemListAdapter mChatVoiceSelectListAdapter = null;

    private Button mButton_Ok;
    private HorizontalListView mHorizontalListView_SelectContact;

    private HorizontalListAdapter mHorizontalListAdapter;
    private LinearLayout mLinearLayout_SelectContainer;
    /**
     * Resolved once from application resources when the class loads, then used as a format string
     * taking the selected count.
     */
    private static String BUTTONTEXT = MyApplication.getInstance().getResources().getString(R.string.remove_members);

    //该list存放传入成员的account
    private ArrayList<String> groupAccounts = new ArrayList<String>();
    /**
     * Reused buffer rebuilt by every getSelectAccounts call, so each caller receives this same
     * instance.
     */
    private ArrayList<String> selectedAccounts = new ArrayList<String>();
    /**
     * Reused buffer rebuilt by getSelectEmps and handed to the strip adapter, so strip positions
     * index into this list.
     */
    private ArrayList<EmpFriBean> selectedEmps = new ArrayList<EmpFriBean>();

    //其他群成员信息：VCHeadMemParam
    private ArrayList<VCHeadMemParam> mOtherMembers = new ArrayList<VCHeadMemParam>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_vc_kick_list);

        // Must run before initViews, because the list adapter is built from groupAccounts and
        // mOtherMembers.
        getIntentProgress();
        initViews();
        initActionBar();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取意图中的参数
     */
    private void getIntentProgress() {
        // Replaces the initial empty list with the intent's list, which is null when the extra is
        // absent.
        mOtherMembers = (ArrayList<VCHeadMemParam>) getIntent().
                getSerializableExtra("employees");
        // groupAccounts is never null here, so only a missing extra leaves it empty. Null entries
        // are skipped, so groupAccounts can be shorter than mOtherMembers.
        if (groupAccounts != null && mOtherMembers != null) {
            groupAccounts.clear();
            for (VCHeadMemParam e : mOtherMembers) {
                if (e != null) {
                    groupAccounts.add(e.getmUserId());
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mLv_Chat_voice = (ListView) findViewById(R.id.lv_chat_voice_kick);
        // Header views are added before setAdapter, which older ListView versions require. It is
        // passed as not selectable, so tapping it runs only its own click listener.
        mLv_Chat_voice.addHeaderView(getSearchHeaderView(), null, false);
        mChatVoiceSelectListAdapter = new VCKickMemListAdapter(this, groupAccounts, mOtherMembers, this);
        mLv_Chat_voice.setAdapter(mChatVoiceSelectListAdapter);


        mLinearLayout_SelectContainer = (LinearLayout) findViewById(R.id.select_contact_bottom);
        mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);

        mHorizontalListView_SelectContact = (HorizontalListView) findViewById(
                R.id.select_contact_bottom_list);

        mButton_Ok = (Button) findViewById(R.id.select_contact_bottom_ok);
        mButton_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Sends only user ids, rebuilt from the adapter at click time.
                intent.putExtra("voice_selected_members", getSelectAccounts());
                // Uses a custom result code rather than RESULT_OK, so the caller has to match
                // VOICE_KICK_MEM_RESULT_CODE.
                setResult(Constants.VOICE_KICK_MEM_RESULT_CODE, intent);
                finish();
            }
        });

        mHorizontalListAdapter = new HorizontalListAdapter(this);
        mHorizontalListAdapter.setList(getSelectEmps());
        mHorizontalListView_SelectContact.setAdapter(mHorizontalListAdapter);
        mHorizontalListView_SelectContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The strip was last filled with selectedEmps, so position maps straight to the
                // tapped member. That member is deselected in the main list, and then the strip
                // and button are rebuilt.
                mChatVoiceSelectListAdapter.removeOne(selectedEmps.get(position));
                mChatVoiceSelectListAdapter.notifyDataSetChanged();
                mHorizontalListAdapter.setList(getSelectEmps());
                updateOkBtnState();
            }

        });

    }

    /**
     * For example, with 3 selected the label is meeting_remove formatted with 3 and the button is
     * enabled. With 0 selected the label is meeting_remove_submit and the button is disabled. Each
     * getSelectAccounts call rebuilds the buffer from the adapter.
     */
    private void updateOkBtnState() {
        String text = getSelectAccounts().size() > 0 ?
                String.format(getString(R.string.meeting_remove), getSelectAccounts().size())
                : getString(R.string.meeting_remove_submit);
        mButton_Ok.setText(text);
        mButton_Ok.setEnabled(getSelectAccounts().size() > 0);
    }

    /**
     * 获取选中成员的account
     */
    private ArrayList<String> getSelectAccounts() {
        // When the adapter returns null, the previous contents are kept and returned unchanged.
        ArrayList<EmpFriBean> tempEmps = mChatVoiceSelectListAdapter.getSelectEmps();
        if (tempEmps != null) {
            selectedAccounts.clear();
            for (EmpFriBean e : tempEmps) {
                selectedAccounts.add(e.getSUserid());
            }
        }
        return selectedAccounts;
    }

    private ArrayList<EmpFriBean> getSelectEmps() {
        ArrayList<EmpFriBean> tempEmps = mChatVoiceSelectListAdapter.getSelectEmps();
        if (tempEmps != null) {
            selectedEmps.clear();
            selectedEmps.addAll(tempEmps);
        }
        return selectedEmps;
    }

    /**
     * 接口回调更新已选择成员数量
     * @param number 选中人数
     */
    @Override
    public void updateButtonText(int number) {
        setActionbarTitle(String.format(BUTTONTEXT, number));
        // getSelectEmps always returns the field, so it is never null. The adapter check skips the
        // strip and button when the callback arrives before initViews has stored the adapter.
        if (mChatVoiceSelectListAdapter != null && getSelectEmps() != null) {
            mHorizontalListAdapter.setList(getSelectEmps());
            updateOkBtnState();
        }
    }


    private void initActionBar() {
        initActionbarView();
        // Plain title only until the first updateButtonText, which replaces it with the
        // count-formatted text.
        setActionbarTitle(getString(R.string.remove_member));
        setActionbarMenuType(ActionbarMenuType.DOUBLETEXT);
        setActionbarMenuText(getString(R.string.check_all));
        setActionbarMenuText2(getString(R.string.select_invert));
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The first listener selects all members and the second inverts the selection. Both work
        // only through the adapter and then redraw the list.
        setActionbarDoubleMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChatVoiceSelectListAdapter.selectAll();
                mChatVoiceSelectListAdapter.notifyDataSetChanged();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChatVoiceSelectListAdapter.selectReverse();
                mChatVoiceSelectListAdapter.notifyDataSetChanged();
            }
        });
    }

    public View getSearchHeaderView() {
        View rootView = View.inflate(this, R.layout.contact_search_head, null);
        TextView tvHint = (TextView) rootView.findViewById(R.id.tv_hint);
        tvHint.setText(getString(R.string.search_group_member));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VCKickMemActivity.this, VCSearchActivity.class);
                // The search screen gets the same id list the main list was built from. Request
                // code 10 is not checked when the result returns.
                intent.putExtra("key_group_members", groupAccounts);
                ActivityTrans.startActivityForResultRightIn(VCKickMemActivity.this, intent, 10);
            }
        });
        return rootView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. VCSearchActivity sets SELECT_CONTACT_RESULT_CODE from
        // its complete button, and returns no such code on back.
        if (resultCode == Constants.SELECT_CONTACT_RESULT_CODE) {
            ArrayList<String> sIds = data.getStringArrayListExtra("key_group_members");
            ArrayList<EmpFriBean> emps = new ArrayList<EmpFriBean>();
            for (String s : sIds) {
                // Each returned id is resolved through the cache, and only its first entry is
                // used. Ids with no cached entry are dropped before the selection is updated.
                ArrayList<EmpFriBean> tempEmps = FriEntCache.getInstance().getFriEmpMsgById(s);
                if (tempEmps != null && !tempEmps.isEmpty()) {
                    emps.add(tempEmps.get(0));
                }
            }
            mChatVoiceSelectListAdapter.updateSelect(emps);
            mChatVoiceSelectListAdapter.notifyDataSetChanged();
            mHorizontalListAdapter.setList(getSelectEmps());
            updateOkBtnState();
        }
    }

    /**
     * Feeds the bottom strip with the selected members' names. bindView reads the ViewHolder that
     * newView stored as the view tag, so every view it binds must come from newView.
     */
    private class HorizontalListAdapter extends BaseListAdapter<EmpFriBean> {

        public HorizontalListAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, EmpFriBean data, ViewGroup parent) {
            View inflate = View.inflate(context, R.layout.select_contact_bottom_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView_name = (TextView) inflate.findViewById(R.id.select_contact_item_name);
            inflate.setTag(viewHolder);
            return inflate;
        }

        @Override
        public void bindView(View view, Context context, EmpFriBean data, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.textView_name.setText(data.getOthersName());
        }

    }

    static class ViewHolder {

        TextView textView_name;

    }


}
