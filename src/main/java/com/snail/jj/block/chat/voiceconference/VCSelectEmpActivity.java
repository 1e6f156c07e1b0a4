/*
 * Lets the user pick group members for a multi-party voice or video meeting. Launch extras supply
 * the chat, inviter, room key, display name, the full member list and an optional video marker.
 * The member list feeds VCSelectListAdapter, which reports selection counts back through
 * updateButtonText. The search header opens VCSearchActivity, and the accounts it returns are
 * merged into the adapter's selection. Pressing start needs at least two selected members; it then
 * either opens the voice screen directly or, when the video marker is present, hands the choices
 * back to the caller as the result, and finishes in both cases.
 */
package com.snail.jj.block.chat.voiceconference;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.voiceconference.adapter.VCSelectListAdapter;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VoiceConferenceUtils;

import java.util.ArrayList;

/**
 * Description: 视频，语音对群视频会议的时候选择列表
 */
public class VCSelectEmpActivity extends BaseFragmentActivity implements IVCSelectView {
    public static final int FROM_VOICE_CODE = 622;

    private static final String TAG = "VCSelectEmpActivity";

    private String mChatJid;
    private String mInvitorJid;
    private String mChatChiName;

    private String mRoomKey;

    private ListView mLv_Chat_voice = null;
    private VCSelectListAdapter mVCSelectListAdapter = null;
    private Button startBtn;

    /**
     * Replaced by the key_group_members extra in getIntentProgress; the adapter and the total in
     * the button label both read it.
     */
    private ArrayList<String> groupAccounts = new ArrayList<String>();
    /**
     * Filled by getSelectAccounts, which appends to this list and returns the same list object.
     */
    private ArrayList<String> selectedAccounts = new ArrayList<String>();

    /**
     * Whether the key_chat_video extra is empty decides what start does: if it is empty or absent
     * the voice screen starts, and otherwise the selection is returned as the activity result.
     */
    private String videMettingSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_vc_select_list);
        // Extras must be read before initAdapter runs, because initAdapter hands groupAccounts to
        // the adapter.
        getIntentProgress();
        initAdapter();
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

    private void getIntentProgress() {
        Intent intent = getIntent();
        mChatJid = intent.getStringExtra("key_chat_jid");
        mInvitorJid = intent.getStringExtra("key_voice_invitor");
        mRoomKey = intent.getStringExtra("key_chat_roomkey");
        mChatChiName = intent.getStringExtra("key_chat_chiname");
        groupAccounts = intent.getStringArrayListExtra("key_group_members");
        videMettingSelect = intent.getStringExtra("key_chat_video");
    }

    private void initAdapter() {
        mLv_Chat_voice = (ListView) this.findViewById(R.id.lv_chat_voice_select);
        // The header is added before setAdapter and marked non-selectable, so taps on it reach
        // only its own click listener; the ListView's item positions are shifted by one for it.
        mLv_Chat_voice.addHeaderView(getSearchHeaderView(),null,false);
        startBtn = (Button)findViewById(R.id.btn_voice_select_start);
        mVCSelectListAdapter = new VCSelectListAdapter(this, groupAccounts,this);
        mLv_Chat_voice.setAdapter(mVCSelectListAdapter);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With fewer than two selected members this only shows a toast and the screen
                // stays open; with exactly two the meeting proceeds.
                if(mVCSelectListAdapter.getSelectEmps().size() < 2){
                    ToastUtil.getInstance().showToastBottom(VCSelectEmpActivity.this,R.string.vc_create_no_men);
                }else{
                    if (TextUtils.isEmpty(videMettingSelect)) {
                        // 邀请好友进行语音会话
                        VoiceConferenceUtils.enterVoiceActivity(VCSelectEmpActivity.this, mChatJid, null, mInvitorJid, mChatChiName,
                                groupAccounts, getSelectAccounts(), true);
                    } else {
                        // Reuses the launching intent, so its original extras go back to the
                        // caller alongside the ones overwritten below.
                        Intent intent = getIntent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("key_chat_jid", mChatJid);
                        intent.putExtra("key_voice_invitor", mInvitorJid);
                        intent.putExtra("key_is_group_to_group", true);
                        intent.putExtra("key_chat_chiname", mChatChiName);
                        intent.putExtra("key_all_group_members", groupAccounts);
                        // key_group_members now carries only the chosen accounts, while the full
                        // list moves to key_all_group_members.
                        intent.putExtra("key_group_members", getSelectAccounts());
                        setResult(RESULT_OK, intent);
                    }
                    // Reached on both branches once the two-member check passes.
                    finish();
                }

            }
        });
    }

    /**
     * Converts the adapter's selected beans to user ids in selection order, appending them to the
     * selectedAccounts field rather than to a fresh list.
     */
    private ArrayList<String> getSelectAccounts() {
        for (EmpFriBean bean : mVCSelectListAdapter.getSelectEmps()) {
            selectedAccounts.add(bean.getSUserid());
        }
        return selectedAccounts;
    }

    @Override
    public void updateButtonText(int count) {
        // Shows the selected count against the whole member list; for example, with three of eight
        // accounts ticked the values are 3 and 8.
        String str = String.format(getString(R.string.metting_choose_start), count ,groupAccounts.size());
        startBtn.setText(str);
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {

        initActionbarView();
        setActionbarTitle(getString(R.string.metting__choose_title));
        setActionbarMenuText(getString(R.string.metting__choose_all1));
        setActionbarMenuText2(getString(R.string.metting__choose_all2));
        setActionbarMenuType(ActionbarMenuType.DOUBLETEXT);

        setActionbarBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               onBackPressed();

            }
        });
        // The first menu text selects every member and the second inverts the selection; both then
        // refresh the list so the checkboxes redraw.
        setActionbarDoubleMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全选
                mVCSelectListAdapter.selectAll();
                mVCSelectListAdapter.notifyDataSetChanged();

            }
        },new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //反选
                mVCSelectListAdapter.selectReverse();
                mVCSelectListAdapter.notifyDataSetChanged();
            }
        });
    }

    public View getSearchHeaderView(){
        View view = View.inflate(this, R.layout.contact_search_head, null);
        TextView mSearchHintTV = (TextView) view.findViewById(R.id.tv_hint);
        mSearchHintTV.setText(R.string.metting__choose_search);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VCSelectEmpActivity.this, VCSearchActivity.class);
                intent.putExtra("key_group_members", groupAccounts);
                // Request code 10 is sent, but onActivityResult tests only the result code.
                ActivityTrans.startActivityForResultRightIn(VCSelectEmpActivity.this, intent, 10);
            }
        });
        return  view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returned accounts are looked up in the cache; the first cached entry stands for each
        // account, and accounts with no entry are dropped.
        if(resultCode  == Constants.SELECT_CONTACT_RESULT_CODE){
            ArrayList<String> stringAccounts = data.getStringArrayListExtra("key_group_members");
            ArrayList<EmpFriBean> sendEmployees = new ArrayList<>();
            for (String account : stringAccounts) {
                ArrayList<EmpFriBean> empFriBeans = FriEntCache.getInstance().getFriEmpMsgById(account);
                if (empFriBeans != null && !empFriBeans.isEmpty()) {
                    sendEmployees.add(empFriBeans.get(0));
                }
            }
            // Passes the resolved members to the adapter, which decides how they merge with the
            // ticks already present.
            mVCSelectListAdapter.updateSelect(sendEmployees);
        }

    }
}
