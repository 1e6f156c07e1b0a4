/*
 * Builds the contacts tab as one vertical list of inflated rows: a search entry, an optional
 * new-company row, one row per enterprise from EntCache, then friends, group chat, frequent,
 * recent and service-number rows, each opening another activity on click. initHead clears and
 * rebuilds the whole list in that order. onViewCreated calls it first; later a debounced handler
 * message, a bus event or a cache broadcast calls it again. A broadcast receiver and the Otto bus
 * are registered after the first build and released in onDestroyView. Between rebuilds they update
 * the badges and the new-company row in place, expecting that row at child index 1.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.servenum.ChatServeNumActivity;
import com.snail.jj.block.contacts.event.CompanyReadEvent;
import com.snail.jj.block.contacts.event.ContactHeadRefreshEvt;
import com.snail.jj.block.contacts.ui.activity.CommonContactActivity;
import com.snail.jj.block.contacts.ui.activity.ContactOrganizationActivity;
import com.snail.jj.block.contacts.ui.activity.ContactSearchActivity;
import com.snail.jj.block.contacts.ui.activity.MyCompanyActivity;
import com.snail.jj.block.contacts.ui.activity.MyFriendsActivity;
import com.snail.jj.block.contacts.ui.activity.MyGroupActivity;
import com.snail.jj.block.friend.AddFriendsActivity;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.cache.FriOperateCache;
import com.snail.jj.db.organi.CompanyInviteDbManager;
import com.snail.jj.db.organi.test.CompanyInviteBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.event.BusProvider;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.widget.XCRoundRectImageView;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * 通讯录Fragment
 * 
 */
public class ContactFragment extends Fragment {

	public static final String TAG = "ContactFragment";
	/**
	 * Holds every row; after each rebuild child 0 is the search head, and child 1 is the
	 * new-company row when one is present.
	 */
	private LinearLayout mLinearLayout_ContactList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Visibility given to the new-company count when that row is built. A company-invite broadcast
	 * sets it VISIBLE and a click on the row resets it to GONE, so a rebuild in between keeps the
	 * count shown.
	 */
	private int redPointVisibility = View.GONE;

	/**
	 * Runs on the main thread and handles only message 3, which rebuilds the list; this is what
	 * lets organUpdate delay and merge rebuild requests.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 3:
				initHead();
				break;
			}
		};
	};
	/**
	 * True while no new-company row is in the list, so a company-invite broadcast knows whether to
	 * insert the row or only update the count at index 1.
	 */
	private boolean need_add = true;
	/**
	 * Recreated by processNewCompanyHead on every rebuild and then read by the receiver and by the
	 * row's click listener, so both depend on a rebuild having run first.
	 */
	private CompanyInviteDbManager dbManager;
	/**
	 * Count view on the friends row, kept so setMessageCount can refresh it from broadcasts
	 * without a rebuild; it stays null until addFriendsHead has run.
	 */
	private TextView tv_message_count;

	public static ContactFragment newInstance() {
		return new ContactFragment();

	}

	public ContactFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView");
		return inflater.inflate(R.layout.layout_main_contact, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View btnAddFriend = view.findViewById(R.id.tv_contact_add_friend);
		btnAddFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), AddFriendsActivity.class);
				ActivityTrans.startActivityRightIn(getContext(), intent);
			}
		});

		// Cached inflater used by every row builder, so it has to be set before initHead runs.
		mLayoutInflater = LayoutInflater.from(getActivity());
		getViews(view);
		initHead();
		// The receiver and the bus subscriber are registered only after the first build, because
		// their handlers touch rows and dbManager that initHead creates.
		initReceiver(true);
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This second unregister is a no-op when onDestroyView already ran, because
		// initReceiver(false) nulls the field after unregistering.
		initReceiver(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		initReceiver(false);
		BusProvider.getInstance().unregister(this);
	}

	private void getViews(View view) {
		mLinearLayout_ContactList = (LinearLayout) view.findViewById(R.id.fragment_contact_expand_list);
		mLinearLayout_ContactList.removeAllViews();
	}

	/**
	 * 初始化列表
	 */
	private void initHead() {
		// Rebuilds can arrive late from the delayed handler message or a bus event; returning when
		// detached keeps getString and getActivity from running without a host.
		if (!isAdded()) {
			return;
		}
		// Order matters: the search head must be child 0, because addNewCompanyHead inserts its
		// row at index 1.
		mLinearLayout_ContactList.removeAllViews();

		// (重要)添加搜索框
		addSearchHead();
		// 处理是否有新公司,如果有,那么添加该Head
		processNewCompanyHead();
		// (重要)添加组织单元head
		addOrganizationHead();
		// 联系人
		addFriendsHead();
		// 群聊
		addGroupChatHead();
		// 常用联系人
		addCommonContactHead();
		// 最近联系人
		addRecentContactHead();
		// 服务号管理
		addServerNumHead();
	}

	/**
	 * 
	 * 添加搜索框
	 * 
	 */
	private void addSearchHead() {
		View tv = mLayoutInflater.inflate(R.layout.contact_search_head, null);
		TextView tv_hint = (TextView) tv.findViewById(R.id.tv_hint);
		tv_hint.setText(R.string.contact_search_contact_input_hint_org);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
				intent.putExtra("msg_action_key", Constants.MSG_CONTACT_SEARCH);
				intent.putExtra("param_key", 1);
				ActivityTrans.startActivityRightIn(getActivity(), intent);
			}
		});
		mLinearLayout_ContactList.addView(tv);
	}

	/**
	 * 处理是否有新公司,如果有,那么添加该Head
	 */
	private void processNewCompanyHead() {
		dbManager = new CompanyInviteDbManager();
		// The row is shown when the database reports unread invites or any unjoined invite; for
		// example, zero unread but two unjoined invites still adds it, and need_add then records
		// that the row exists.
		List<CompanyInviteBean> companyInviteList = dbManager.getUnJoinCompanyInvite();

		// 如果,有新公司列表,添加新公司Head	
		if (dbManager.getUnreadCount() > 0 || (companyInviteList != null && companyInviteList.size() > 0)) {
			addNewCompanyHead();
			need_add = false;
		} else {
			need_add = true;
		}
	}

	/**
	 * 添加新公司Head
	 *
	 */
	private void addNewCompanyHead() {
		View view = mLayoutInflater.inflate(R.layout.contact_common_head, null);
		final TextView contact_common_head_name = (TextView) view.findViewById(R.id.contact_common_head_name);
		final TextView textCount = (TextView) view.findViewById(R.id.tv_message_count);
		contact_common_head_name.setText(getString(R.string.new_comp));
		XCRoundRectImageView head = (XCRoundRectImageView) view.findViewById(R.id.iv_head);
		head.setImageResource(R.drawable.new_company);
		// The number comes from the database, but its visibility comes from redPointVisibility, so
		// a freshly built row hides the count until an invite broadcast arrives.
		textCount.setVisibility(redPointVisibility);
		textCount.setText("" + dbManager.getUnreadCount());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click clears the count both now and for later rebuilds, marks the invites
				// read in the database and posts CompanyReadEvent on the bus before opening
				// MyCompanyActivity.
				redPointVisibility = View.GONE;
				textCount.setVisibility(View.GONE);
				dbManager.updateCompanyInviteRead();
				BusProvider.getInstance().post(new CompanyReadEvent());
				Intent intent = new Intent(getActivity(), MyCompanyActivity.class);
				ActivityTrans.startActivityRightIn(getActivity(), intent);
			}
		});
		// Index 1 places the row right after the search head; the receiver later looks up its
		// count at this same index.
		mLinearLayout_ContactList.addView(view, 1);
	}

	private boolean isThemeOrange() {
		return ThemeManager.getInstance().getTheme() == R.style.OrangeTheme;
	}

	/**
	 * 添加组织机构Head
	 */
	private void addOrganizationHead() {
		// Adds one row per enterprise in EntCache. Null entries are skipped, and an empty list
		// adds no rows.
		final List<EntsBean> entBeans = EntCache.getInstance().getEntsList();
		int size = entBeans.size();
		for (int i = 0; i < size; i++) {
			final EntsBean entBean = entBeans.get(i);
			if (entBean == null) {
				continue;
			}
			View view = mLayoutInflater.inflate(R.layout.contact_common_head, null);
			final TextView contact_common_head_name = (TextView) view.findViewById(R.id.contact_common_head_name);
			final View contact_common_foot_line = view.findViewById(R.id.contact_common_foot_line);
			final ImageView contact_common_head_img = (ImageView) view.findViewById(R.id.iv_head);
			final View contact_common_head_line = view.findViewById(R.id.contact_common_head_line);
			contact_common_head_name.setText(entBean.getSEntName());
			contact_common_foot_line.setVisibility(View.GONE);
			contact_common_head_img.setVisibility(View.VISIBLE);
			contact_common_head_line.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ContactOrganizationActivity.class);
					// Passes the clicked row's enterprise id as key_company_id; each listener
					// captures its own final entBean.
					intent.putExtra("key_company_id", entBean.getSEntId());
					ActivityTrans.startActivityRightIn(getActivity(), intent);
				}
			});
			// The last row swaps its head line for the foot line; with three enterprises only i ==
			// 2 does this.
			if (i == size - 1) {
				contact_common_head_line.setVisibility(View.GONE);
				contact_common_foot_line.setVisibility(View.VISIBLE);
			}
			mLinearLayout_ContactList.addView(view);
		}
	}

	/**
	 * 添加联系人head
	 */
	private void addFriendsHead() {
		View view = mLayoutInflater.inflate(R.layout.contact_common_head, null);
		// Kept in the field and filled at once from FriOperateCache, so the count is current after
		// each rebuild.
		tv_message_count = (TextView) view.findViewById(R.id.tv_message_count);
		setMessageCount();
		final View contact_common_foot_line = view.findViewById(R.id.contact_common_foot_line);
		final ImageView contact_common_head_img = (ImageView) view.findViewById(R.id.iv_head);
		contact_common_head_img.setVisibility(View.VISIBLE);
		// The orange theme picks the orange icon variant; each icon row below makes the same
		// choice.
		if (isThemeOrange()) {
			contact_common_head_img.setImageResource(R.drawable.icon_contact_friend_orange);
		} else {
			contact_common_head_img.setImageResource(R.drawable.icon_contact_friend);
		}
		contact_common_foot_line.setVisibility(View.GONE);
		final View contact_common_head_line = view.findViewById(R.id.contact_common_head_line);
		contact_common_head_line.setVisibility(View.VISIBLE);

		final TextView contact_common_head_name = (TextView) view.findViewById(R.id.contact_common_head_name);
		contact_common_head_name.setText(getString(R.string.contact_friends));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTrans.startActivityRightIn(getActivity(),
						new Intent(getActivity(), MyFriendsActivity.class));
			}
		});
		mLinearLayout_ContactList.addView(view);
	}

	/**
	 * 添加常用联系人
	 */
	private void addCommonContactHead() {
		View view = mLayoutInflater.inflate(R.layout.contact_common_head, null);
		final View contact_common_foot_line = view.findViewById(R.id.contact_common_foot_line);
		final ImageView contact_common_head_img = (ImageView) view.findViewById(R.id.iv_head);
		contact_common_head_img.setVisibility(View.VISIBLE);
		if (isThemeOrange()) {
			contact_common_head_img.setImageResource(R.drawable.icon_contact_changyong_orange);
		} else {
			contact_common_head_img.setImageResource(R.drawable.icon_contact_changyong);
		}
		contact_common_foot_line.setVisibility(View.GONE);
		final View contact_common_head_line = view.findViewById(R.id.contact_common_head_line);
		contact_common_head_line.setVisibility(View.VISIBLE);

		final TextView contact_common_head_name = (TextView) view.findViewById(R.id.contact_common_head_name);
		contact_common_head_name.setText(getString(R.string.contact_frequent));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The frequent and recent rows open the same activity and differ only in this
				// argument: 0 here, 1 in addRecentContactHead.
				CommonContactActivity.newInstance(getActivity(), 0);
			}
		});
		mLinearLayout_ContactList.addView(view);
	}

	private void setMessageCount() {
		// The text is the cached unread count, shown only when it is above zero: 3 shows "3", and
		// 0 hides the view. The null check covers calls made before addFriendsHead has run.
		int originCount = FriOperateCache.getInstance().getUnreadCount();
		if (tv_message_count != null) {
			tv_message_count.setText(String.valueOf(originCount));
			if (originCount > 0) {
				tv_message_count.setVisibility(View.VISIBLE);

			} else {
				tv_message_count.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 添加群聊
	 */
	private void addGroupChatHead() {
		View view = mLayoutInflater.inflate(R.layout.contact_common_head, null);
		final View contact_common_foot_line = view.findViewById(R.id.contact_common_foot_line);
		final ImageView contact_common_head_img = (ImageView) view.findViewById(R.id.iv_head);
		contact_common_head_img.setVisibility(View.VISIBLE);
		if (isThemeOrange()) {
			contact_common_head_img.setImageResource(R.drawable.icon_contact_groupchat_orange);
		} else {
			contact_common_head_img.setImageResource(R.drawable.icon_contact_groupchat);
		}
		// Unlike the friends and frequent rows, this row shows its foot line and hides its head
		// line.
		contact_common_foot_line.setVisibility(View.VISIBLE);
		final View contact_common_head_line = view.findViewById(R.id.contact_common_head_line);
		contact_common_head_line.setVisibility(View.GONE);

		final TextView contact_common_head_name = (TextView) view.findViewById(R.id.contact_common_head_name);
		contact_common_head_name.setText(getString(R.string.contact_group_chat));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyGroupActivity.class);
				intent.putExtra("msg_action_key", Constants.MSG_CONTACT_GROUP_CHAT);
				ActivityTrans.startActivityRightIn(getActivity(), intent);
			}
		});
		mLinearLayout_ContactList.addView(view);
	}

	/**
	 * 添加最近联系人
	 */
	private void addRecentContactHead() {
		View view = mLayoutInflater.inflate(R.layout.contact_common_head, null);
		final View contact_common_foot_line = view.findViewById(R.id.contact_common_foot_line);
		final ImageView contact_common_head_img = (ImageView) view.findViewById(R.id.iv_head);
		contact_common_head_img.setVisibility(View.VISIBLE);
		if (isThemeOrange()) {
			contact_common_head_img.setImageResource(R.drawable.icon_contact_recent_orange);
		} else {
			contact_common_head_img.setImageResource(R.drawable.icon_contact_recent);
		}
		contact_common_foot_line.setVisibility(View.GONE);
		final View contact_common_head_line = view.findViewById(R.id.contact_common_head_line);
		contact_common_head_line.setVisibility(View.GONE);

		final TextView contact_common_head_name = (TextView) view.findViewById(R.id.contact_common_head_name);
		contact_common_head_name.setText(getString(R.string.contact_recent));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonContactActivity.newInstance(getActivity(), 1);
			}
		});
		mLinearLayout_ContactList.addView(view);
	}

	/**
	 * 添加服务号管理
	 */
	private void addServerNumHead() {
		View view = mLayoutInflater.inflate(R.layout.contact_server_num_header, null);
		// Only the inner view_content area takes clicks, not the whole inflated header.
		View view_parent_show = view.findViewById(R.id.view_content);
		view_parent_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChatServeNumActivity.class);
				ActivityTrans.startActivityRightIn(getActivity(), intent);
			}
		});
		mLinearLayout_ContactList.addView(view);
	}

	//=========== 动态刷新部分支持,监听缓存的改变情况进行刷新 ================


	/**
	 * 缓存刷新
	 */
	public void organUpdate() {
		// Debounces rebuilds: each call drops any pending message 3 and schedules a new one 500 ms
		// out. Cache updates at 0, 200 and 400 ms therefore lead to a single initHead at about 900
		// ms.
		mainHandler.removeMessages(3);
		mainHandler.sendEmptyMessageDelayed(3, 500);
	}

	//=========== end ================

	//=========== 生命周期 处理 ================


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.i(TAG, "onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.i(TAG, "onDetach");
	}

	//=========== end ================

	//=========== inner 处理 ================

	private BroadcastReceiver	receiver;

	/**
	 * true registers a new receiver on the host activity for four actions; false unregisters it
	 * and clears the field, and does nothing when none is registered.
	 */
	private void initReceiver(boolean yes) {
		if (yes) {
			receiver = new CompanyInviteBroadCastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ReceiverActions.ACTION_COMPANY_INVITE);
			filter.addAction(Constants.IntentAction.ACTION_UPDATE_FRIENDS_OPERATE);//新朋友
			filter.addAction(Constants.IntentAction.ACTION_READ_FRIENDS_OPERATE);
			filter.addAction(Constants.IntentAction.ACTION_CACHE_UPDATE);//缓存更新了
			getActivity().registerReceiver(receiver, filter);
		} else if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * 关于收到消息的接收器
	 *
	 */
	private class CompanyInviteBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (ReceiverActions.ACTION_COMPANY_INVITE.equals(action)) {
				// An invite turns the count on for this and later rebuilds. If no new-company row
				// exists, one is inserted; otherwise the count at child 1 is shown with the
				// current unread number.
				redPointVisibility = View.VISIBLE;
				if (need_add) {
					addNewCompanyHead();
					need_add = false;
				} else {
					// Relies on the new-company row being child 1, where addNewCompanyHead puts it
					// whenever need_add is false.
					TextView head1 = (TextView) mLinearLayout_ContactList.getChildAt(1).findViewById(R.id.tv_message_count);
					if (head1 != null) {
						head1.setVisibility(View.VISIBLE);
						head1.setText("" + dbManager.getUnreadCount());
					}
				}

			} else if (Constants.IntentAction.ACTION_UPDATE_FRIENDS_OPERATE.equals(action)
					|| Constants.IntentAction.ACTION_READ_FRIENDS_OPERATE.equals(action)) {
				// Both the update and the read action only re-read the friend-operation count; no
				// rebuild happens.
				setMessageCount();
			} else if (Constants.IntentAction.ACTION_CACHE_UPDATE.equals(intent.getAction())) {
				// Cache changes go through the debounced rebuild instead of calling initHead
				// directly.
				organUpdate();
			}

		}

	}

	//=========== end ================


	@Subscribe
	public void acceptCompanyInvite(CompanyInviteBean bean) {
		// Otto subscriber that builds an invite row for the given company, with the invite hint
		// shown, the arrow hidden and no click listener.
		if (bean == null)
			return;
		View view = mLayoutInflater.inflate(R.layout.contact_common_head, null);
		final TextView contact_common_head_name = (TextView) view.findViewById(R.id.contact_common_head_name);
		contact_common_head_name.setText(bean.getEnter_name());
		TextView inviteHint = (TextView) view.findViewById(R.id.tv_invite_hint);
		View rightArrow = view.findViewById(R.id.right_arrow);
		rightArrow.setVisibility(View.GONE);
		inviteHint.setVisibility(View.VISIBLE);
		final View contact_common_foot_line = view.findViewById(R.id.contact_common_foot_line);
		contact_common_foot_line.setVisibility(View.GONE);
		view.findViewById(R.id.iv_head).setVisibility(View.VISIBLE);
		View contact_common_head_line = view.findViewById(R.id.contact_common_head_line);
		contact_common_head_line.setVisibility(View.VISIBLE);
		// Inserted at position 2, after the search head and the row at index 1. A later initHead
		// clears it, since no builder recreates it.
		mLinearLayout_ContactList.addView(view, 2);
	}

	/**
	 * Otto subscriber that rebuilds the whole list on ContactHeadRefreshEvt; like other rebuilds,
	 * it does nothing while detached.
	 */
	@Subscribe
	public void refreshHead(ContactHeadRefreshEvt evt) {
		initHead();
	}
}
