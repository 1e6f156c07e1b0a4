/*
 * Lists the members of one group for three purposes, chosen by the key_is_set_up_into extra:
 * picking a member to mention, picking a member as admin, or managing a member's gag. Member ids
 * come from GroupUtil and are resolved to contact beans on a worker thread. The beans are handed
 * to the main-thread handler, which fills MemberAdapter. The adapter drops the current user and,
 * in mention mode, adds an everyone entry at the top. A row tap returns a name, returns a jid, or
 * opens the gag screen or a cancel dialog, and gag removals come back through an Otto event that
 * refreshes the list.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.helper.GagManager;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.event.RemoveGagEvent;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.Utils;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.GroupUtil;
import com.tortetro.jjchatsdk.TQuietedUser;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ChatGroupInputActivity extends BaseFragmentActivity {
    
    /**
     * One of the ChatGrupInputType constants, or 0 when the extra is missing. It selects the
     * title, the back behavior, the tap behavior and the row layout.
     */
    private int type ; 
    private String groupJid ;
    private final int ACTION_GAG_CANCEL = 55;

    /**
     * Builds the launch intent. The int picks the mode, and groupJid names the group whose members
     * are listed.
     */
    public static Intent newIntent(Context c, String groupJid, int isSetUpInto) {
        Intent intent = new Intent(c, ChatGroupInputActivity.class);
        intent.putExtra("key_group_jid", groupJid);
        intent.putExtra("key_is_set_up_into", isSetUpInto);
        return intent;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_group_input);
		distinguishIntent();
		initActionBar();
		findViews();
		// The progress dialog stays up until the member query returns to the handler.
		initProgressDialog(true);
		getData();
	}
	
	//区分传过来的类型
	private void distinguishIntent(){
		type = getIntent().getIntExtra("key_is_set_up_into", 0);
		groupJid = getIntent().getStringExtra("key_group_jid");
	}
	
	private void initActionBar(){
		initActionbarView();
		setActionbarMenuType(ActionbarMenuType.TEXT);
		setActionbarBackVisibility(View.VISIBLE);
		setActionbarBackText("");
		setActionbarMenuText("");
        switch (type) {
		case Constants.ChatGrupInputType.TYPE_INPUT:
			setActionbarTitle(getString(R.string.chat_detail_group_choose));
			break;
		case Constants.ChatGrupInputType.TYPE_SET_UP_INFO:
			setActionbarTitle(getString(R.string.chat_group_in_put_choose_admin));
			break;
		case Constants.ChatGrupInputType.TYPE_GAG:
			setActionbarTitle(getString(R.string.chat_group_gag_set));
			break;
		default:
			break;
		}
		setActionbarBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case Constants.ChatGrupInputType.TYPE_INPUT:
					onBackPressed();
					break;
				case Constants.ChatGrupInputType.TYPE_SET_UP_INFO:
					onBackPressed();
					break;
				case Constants.ChatGrupInputType.TYPE_GAG:
					// In gag mode the back button only closes with the slide-out transition and
					// sets no result. The other two modes go through onBackPressed, which reports
					// a cancel.
					ActivityTrans.finishActivityRightOut(ChatGroupInputActivity.this);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private MemberAdapter  mMemberAdapter  = null;
	private void findViews(){
		ListView lv_chat_group = (ListView) findViewById(R.id.lv_chat_group);
		mMemberAdapter = new MemberAdapter(null);
		lv_chat_group.setAdapter(mMemberAdapter);
		lv_chat_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (type) {
				case Constants.ChatGrupInputType.TYPE_INPUT:
					//选成员
					backEvent(mMemberAdapter.getItem(position).getSName());
					break;
				case Constants.ChatGrupInputType.TYPE_SET_UP_INFO:
					//选超管
					final String memberJid = mMemberAdapter.getItem(position).getSUserid();
					Logger.i("ME", "memberJid = " + memberJid);
					// A row without a user id is ignored, and the screen stays open.
					if (!TextUtils.isEmpty(memberJid)) {
						backToSetUpActivity(memberJid);
					}
					break;
				case Constants.ChatGrupInputType.TYPE_GAG:
					// 禁言
					final String gagJid = mMemberAdapter.getItem(position).getSUserid();
					// A member who is not yet gagged opens the gag settings screen; an already
					// gagged member gets a dialog asking whether to lift the gag.
					if(!GagManager.newInstance().isGag(groupJid, gagJid)){
						GagSetActivity.goGagSetActivity(ChatGroupInputActivity.this, gagJid, groupJid);
					}else{
						showGagCancelDialog(gagJid);
					}
					break;
				default:
					break;
				}
			}
			
		});
		
	}

    private final int FLAG_GET_MEMBERS = 1;
	/**
	 * Built during construction on the main thread, so it delivers to the main looper. The list it
	 * receives may be empty but, coming from getData, is never null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FLAG_GET_MEMBERS:
				initProgressDialog(false);
				ArrayList<EmpFriBean> members = (ArrayList<EmpFriBean>) msg.obj;
				mMemberAdapter.setDataSource(members);
				break;
			default:
				break;
			}
		}
	};
	
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Ids the cache cannot resolve are skipped, and where an id has several cached
				// beans only the first is kept, so the list can be shorter than the member count.
				ArrayList<String> userIds = GroupUtil.getMemberNames(groupJid);
				ArrayList<EmpFriBean> members = new ArrayList<EmpFriBean>();
				
				for(int i = 0; i < userIds.size(); i ++){
					ArrayList<EmpFriBean> emps = FriEntCache.getInstance().getFriEmpMsgById(userIds.get(i));
					if(null != emps && !emps.isEmpty()) members.add(emps.get(0));
				}
				
				Message msg = handler.obtainMessage(FLAG_GET_MEMBERS);
				msg.obj = members;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	
	protected class MemberAdapter extends BaseAdapter {
		private ArrayList<EmpFriBean> dataSource = new ArrayList<EmpFriBean>();

		public MemberAdapter(ArrayList<EmpFriBean> list) {
			// A null list leaves dataSource empty; setDataSource fills it later.
			updateSource(list);
		}

		/**
		 * Changes the passed list in place. It removes the first entry whose user id equals the
		 * logged-in account, then in mention mode inserts a synthetic everyone entry at index 0.
		 * For example, members [me, A, B] become [everyone, A, B], and with no other members the
		 * list is just [everyone].
		 */
		private ArrayList<EmpFriBean> removemAtMe(
				ArrayList<EmpFriBean> groupMmbers) {
			String me= AccountUtils.getAccountName();
			if (groupMmbers != null) {
				int len = groupMmbers.size();
				for (int i = 0; i < len; i++) {
					if (me.equals(groupMmbers.get(i).getSUserid())) {
						groupMmbers.remove(i);
						break;
					}
				}
				
				// 选成员时在首位添加“所有人”
				if(type == Constants.ChatGrupInputType.TYPE_INPUT){
					EmpFriBean empBean = new EmpFriBean();
					// The everyone entry uses the group jid as its user id and the emp id all as
					// its marker.
					empBean.setSUserid(groupJid);
					empBean.setSEmpId("all");					// 标记@所有人的id
					empBean.setSName(getString(R.string.all_member));
					groupMmbers.add(0, empBean);
				}
			}
			return groupMmbers;
		}

		private void updateSource(ArrayList<EmpFriBean> list) {
			if (null == list) {
				return;
			}
			// The whole list is replaced each time, not appended to.
			dataSource.clear();
			dataSource.addAll(removemAtMe(list));
		}

		private void setDataSource(ArrayList<EmpFriBean> list) {
			updateSource(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public EmpFriBean getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = new ViewHolder();
			if (null == convertView) {
				convertView = LayoutInflater.from(ChatGroupInputActivity.this).inflate(
						R.layout.chat_group_input_item, null);
				holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_gag = (TextView) convertView.findViewById(R.id.tv_gag);
				holder.right_arrow = (ImageView) convertView.findViewById(R.id.right_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EmpFriBean bean = getItem(position);
			if(Constants.ChatGrupInputType.TYPE_GAG == type){
				// 禁言设置
				holder.right_arrow.setVisibility(View.VISIBLE);
				// For gagged members the label shows a duration built from the gag record, and it
				// is 0 unless all three times are positive. For example, invalid 5000, effect 1000
				// and span 600 give (5000-1000-600)*1000 = 3,400,000 passed to Utils.getDuration.
				if(GagManager.newInstance().isGag(groupJid, bean.getSUserid())){
					TQuietedUser quitedUser = GagManager.newInstance().getGagByGidAndUid(groupJid, bean.getSUserid());
					
					long quitedTime = (quitedUser.lQuietSpanTime > 0 && quitedUser.lEffectTime > 0 && quitedUser.lInvailedTime > 0) 
							? (quitedUser.lInvailedTime - quitedUser.lEffectTime - quitedUser.lQuietSpanTime) * 1000 : 0;
					String time = Utils.getDuration(quitedTime);
					holder.tv_gag.setText(time);
					holder.tv_gag.setVisibility(View.VISIBLE);
				}else{
					holder.tv_gag.setVisibility(View.GONE);
				}
			}else{
				//非禁言设置， 不需要显示禁言时间和箭头
				holder.right_arrow.setVisibility(View.GONE);
			}
			
			((XCRoundRectImageView) holder.iv_head).showImage(bean.getSUserid());
			holder.tv_title.setText(bean.getOthersName());
			return convertView;
		}

		private class ViewHolder {
			ImageView iv_head;
			TextView tv_title;
			TextView tv_gag;
			ImageView right_arrow;
		}
	}

	@Override
	public void onBackPressed() {
		// Back reports a cancel (result 0) before the normal back handling runs.
		backEvent("");
		super.onBackPressed();
	}

	/**
	 * An empty name means cancel. Otherwise the name travels as the action of the result intent,
	 * with result -1 (RESULT_OK).
	 */
	private void backEvent(String memberName) {
		if (TextUtils.isEmpty(memberName)) {
			ChatGroupInputActivity.this.setResult(0);
		} else {
			Intent intent = new Intent(memberName);
			ChatGroupInputActivity.this.setResult(-1, intent);
		}
		ActivityTrans.finishActivityRightOut(ChatGroupInputActivity.this);
	}

	private void backToSetUpActivity(final String memberJid) {
		Intent intent = new Intent();
		// The chosen admin's jid is returned under key_choose_member_jid.
		intent.putExtra("key_choose_member_jid", memberJid);
		// 返回所选成员的jid
		ChatGroupInputActivity.this.setResult(-1, intent);
		ActivityTrans.finishActivityRightOut(ChatGroupInputActivity.this);
	}
	
	private void showGagCancelDialog(final String userId) {
		DialogManager.getInstance().createGagCancelDialog(this, new DialogManager.OnDialogCallBack() {
			@Override
			public void onEnsure(String value) {
				// 取消禁言
				int create = 0;
				long vailedTime = 0L;
				ChatClientManager.getInstance().shutUpGroupUser(groupJid, userId, create, vailedTime);
			}

		}).show();
	}
	
	@Subscribe
	public void onRemoveGagEvent(RemoveGagEvent evt) {
		// Only code 1 drops the local gag record and redraws the rows, so the time label
		// disappears; any other code changes nothing.
		switch (evt.code) {
		case 1:
			// 刷新UI
			GagManager.newInstance().remove(groupJid, evt.targetId);
			mMemberAdapter.notifyDataSetChanged();
			
			break;
		default:
			break;
		}
	}
}
