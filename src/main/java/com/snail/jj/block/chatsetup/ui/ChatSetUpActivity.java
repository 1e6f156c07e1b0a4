/*
 * Drives the chat settings screen for a one-to-one chat or a group chat, chosen by the
 * CHATSETUP_KEY extra and identified by a chat jid. On creation it builds the views and reads the
 * pin, do-not-disturb and keep flags. It then resolves members on a background thread and hands
 * them to a handler, which fills the member grid with a main member, the others, an add cell and,
 * for an owner, a delete cell. Toggle, quit and rename actions go through ChatSetUpPresenter or
 * the chat client. Group events arrive as broadcasts and pass through mainHandler to update
 * members or the name, or to leave the group. On closing, finishSelf derives a result from the
 * search flag, the resolved single-chat account and the other-member list.
 */
package com.snail.jj.block.chatsetup.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.audio.helper.AudioVoiceHelper;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.helper.GagManager;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.helper.IMStatusCodeConstant;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.ui.ChatGroupInputActivity;
import com.snail.jj.block.chat.ui.search.ChatDetailSearchActivity;
import com.snail.jj.block.chatsetup.adapter.MyGridViewAdapter;
import com.snail.jj.block.chatsetup.presenter.ChatSetUpPresenter;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ChangeGroupTempCache;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.GroupUtil;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天设置主界面Activity
 *
 *
 */
public class ChatSetUpActivity extends BaseFragmentActivity implements OnClickListener,IChatSetupView {
	/**
	 * 任命新群主选成员的requestCode
	 */
	public final static int CHOOSE_MEMBER_TO_BE_ADMIN = 711;
	
	private static final String TAG = "ChatSetUpActivity";
	
	/**
	 * Values expected in the CHATSETUP_KEY extra; mChatType is compared against them throughout to
	 * pick single-chat or group-chat behaviour, and updateCtlVisable can switch it later.
	 */
	public static final String singleChat = "1";
	public static final String groupChat = "2";
	/** 获取聊天设置模式的Key */
	public final static String CHATSETUP_KEY ="chatsetup_key";
	/** 成员列表 */
	private GridView mGridView_Members;
	/** 置顶群聊 */
	private ImageView mCheckBox_Stick;
	/** 消息免打扰 */
	private ImageView mCheckBox_FreeTrouble;
	/** 保存群聊 */
	private ImageView mCheckBox_keep;
	/** 退出群聊 */
	private LinearLayout mButton_Quit;
	/** 清空消息 */
	private TextView mTextView_Empty;
	/** 保存群聊部分(判断是群聊还是单聊) */
	private LinearLayout mLinearLayout_keep;
	
	private LinearLayout mLinearLayout_groupnamelayout;
	/** 聊天内容 */
	private LinearLayout mLinearLayout_ChatSearch;
	private TextView mTextView_groupname;
	private View mTopOnFind_Line;
	private View mBelowFreeTrouble_Line;
	/** 配置器 */
	private ChatSetUpPresenter mChatSetUpPresenter;
	/** 成员列表适配器 */
	private MyGridViewAdapter myGridViewAdapter;
	/** 进度条 */
	private Dialog mProgressDialog;
	/** 判断群聊或者单聊 */
	private String mChatType;
	/**
	 * Jid of the chat being configured, read from the key_chatsetup_chatjid extra; it keys the
	 * cache, database and presenter calls here, and its name part from getNameByJid is what the
	 * chat client receives as the group id.
	 */
	private String mChatJid;
	/** 判断Activity 返回时候的操作步骤   */
	private ChatsetupProcessEnum mCPEnum;
	/** 群聊的群名称 */
	private String mGroupName;
	/**
	 * Cells shown in the member grid: real members, then the add cell and, when the current user
	 * is the main member of a group, the delete cell. Its size feeds the quit decision in onClick.
	 */
	private ArrayList<HeadMemParam> mMembers = new ArrayList<HeadMemParam>();
	/**
	 * Members other than the main one: entries from index 1 of mGroupMembers, plus anyone added
	 * through the contact picker. A non-empty list makes getmCPEnum report SINGLETOGROUP for a
	 * single chat.
	 */
	private ArrayList<HeadMemParam> mOtherMembers = new ArrayList<HeadMemParam>();
	/**
	 * Resolved profile beans for the group; index 0 is treated as the main member by
	 * getMainMember, loadOtherMembers and getMainIsMySelf, so order matters.
	 */
	private ArrayList<EmpFriBean> mGroupMembers = new ArrayList<>();
	
	/** 账号 */
	private String mAccount;
	/**
	 * Raw member names from GroupUtil; accounts picked in the contact picker are appended once
	 * each, and updateGroupAccounts removes them.
	 */
	private ArrayList<String> groupAccounts = new ArrayList<String>();
	private Thread getMembersThread;
	/**
	 * Set inside the loader thread and cleared by the handler once the grid is filled;
	 * getGroupMembers won't start a new loader while it is set.
	 */
	private boolean isMembersThreadStart;
	
	/**
	 * Set only when a search result is being passed back, so getmCPEnum returns NONE and
	 * finishSelf leaves that result in place; reset on each onActivityResult.
	 */
	private boolean mIsSearched = false;
	
	private OnLineReceiver mOnLineReceiver = null;
	private View chatsetup_gag_set;
	private TextView tv_gag_set;
	private View view_borad_appro;
	private ImageView iv_broad_approval;
	private TextView tv_title;
	private View view_separate;
	private View view_add_contact_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setup);
		mChatSetUpPresenter = new ChatSetUpPresenter(this);
		mChatType = getIntent().getStringExtra(CHATSETUP_KEY);
		mChatJid = getIntent().getStringExtra("key_chatsetup_chatjid");
		// init must run before the loader starts: it creates myGridViewAdapter, which the
		// FLAG_GET_MEMBERS handler writes into.
		this.init();
		initProgressDialog(true);
		getGroupMembers();
	}
	
	private void init() {
		mIsSearched = false;
		this.initView();
		this.initParams();
		this.initActionBar();
		this.initCheckBox();
		// Registers OnLineReceiver for group events; onDestroy pairs this with
		// registerReceiver(false).
		registerReceiver(true);
		initGagCount();
	}

	/**
	 * Builds, but doesn't start, the loader thread. For a single chat it resolves mAccount, the
	 * peer's name from the jid. For a group it reloads groupAccounts and rebuilds mGroupMembers
	 * from FriEntCache. Either way it then posts FLAG_GET_MEMBERS so the grid is built on the
	 * handler's thread.
	 */
	private void initThread() {
		getMembersThread = new Thread(new Runnable() {
			public void run() {
				isMembersThreadStart = true;
				if (mChatType.equals(singleChat)) {
					mAccount = XmppTools.getInstance().getNameByJid(mChatJid);
				} else if (mChatType.equals(groupChat)) {
					groupAccounts = GroupUtil.getMemberNames(mChatJid);
					int size = groupAccounts.size();
					mGroupMembers.clear();
					for (int i = 0; i < size; i++) {
						String account = groupAccounts.get(i);
						ArrayList<EmpFriBean> friEntMsg = FriEntCache.getInstance().getFriEmpMsgById(account);
						// Accounts with no cached profile are skipped, so mGroupMembers can be
						// shorter than groupAccounts; only the first cached bean per account is
						// kept.
						if (friEntMsg == null || friEntMsg.isEmpty()) {
							continue;
						}
						EmpFriBean empFriBean = friEntMsg.get(0);
						mGroupMembers.add(empFriBean);
					}
				}
                handler.sendEmptyMessage(FLAG_GET_MEMBERS);
			}
		});
	}
	
	private final int FLAG_GET_MEMBERS = 1;
	/**
	 * Created with no explicit Looper, so it runs on the thread that constructs the activity, the
	 * main thread; the loader posts here instead of touching views itself.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case FLAG_GET_MEMBERS:
				loadMembers();
			    // loadMembers rebuilds mMembers from the fresh beans before the adapter gets it;
			    // the running flag is cleared last so a later load may start.
			    myGridViewAdapter.setData(mMembers);
			    initProgressDialog(false);
			    isMembersThreadStart  = false;
			    break;
			}
		}
	};
	
	/**
	 * Entry point for loading members, used at creation and when an image-change broadcast
	 * arrives; a load already marked as running is not repeated.
	 */
	private void getGroupMembers() {
		if(!isMembersThreadStart) {
			initThread();
			getMembersThread.start();
		}
	}

	/**
	 * 初始化View各组件
	 */
	private void initView() {
		chatsetup_gag_set = findViewById(R.id.chatsetup_gag_set);
		tv_gag_set = (TextView) findViewById(R.id.tv_gag_set);
		view_borad_appro = findViewById(R.id.view_borad_appro);
		iv_broad_approval = (ImageView) findViewById(R.id.iv_broad_approval);
		tv_title = (TextView) findViewById(R.id.tv_title);
		view_separate = findViewById(R.id.view_separate);
		view_add_contact_list = findViewById(R.id.view_add_contact_list);
		mGridView_Members = (GridView) findViewById(R.id.chatsetup_members);
		mLinearLayout_keep = (LinearLayout)findViewById(R.id.chatsetup_part2_keep);
		mCheckBox_Stick = (ImageView)findViewById(R.id.chatsetup_check_stick);
		mCheckBox_FreeTrouble = (ImageView)findViewById(R.id.chatsetup_check_free_trouble);
		mCheckBox_keep = (ImageView)findViewById(R.id.chatsetup_check_keep);
		mButton_Quit = (LinearLayout)findViewById(R.id.chatsetup_quit);
		mTextView_Empty = (TextView)findViewById(R.id.chatsetup_empty);
		mLinearLayout_groupnamelayout = (LinearLayout)findViewById(R.id.chatsetup_groupname_linear);
		mTextView_groupname = (TextView)findViewById(R.id.chatsetup_groupname);
		mLinearLayout_ChatSearch = (LinearLayout)findViewById(R.id.chatsetup_search_linear);
		mTopOnFind_Line = findViewById(R.id.top_on_find_line);
		mBelowFreeTrouble_Line = findViewById(R.id.below_free_trouble_line);
		
		/** 单聊查找聊天记录的可见性 */
		if (mChatType.equals(singleChat)){
			// The separator lines around the search row are hidden for a single chat and shown
			// otherwise.
			mTopOnFind_Line.setVisibility(View.GONE);
			mBelowFreeTrouble_Line.setVisibility(View.GONE);
		}else{
			mTopOnFind_Line.setVisibility(View.VISIBLE);
			mBelowFreeTrouble_Line.setVisibility(View.VISIBLE);
		}
		
		/** 单点击事件 */
		mCheckBox_Stick.setOnClickListener(this);
		mCheckBox_FreeTrouble.setOnClickListener(this);
		mCheckBox_keep.setOnClickListener(this);
		mButton_Quit.setOnClickListener(this);
		mTextView_Empty.setOnClickListener(this);
		mLinearLayout_groupnamelayout.setOnClickListener(this);
		mLinearLayout_ChatSearch.setOnClickListener(this);
		chatsetup_gag_set.setOnClickListener(this);
		
		/** 群聊和单聊的区别Visiable */
		if (mChatType.equals(groupChat)){
			mLinearLayout_keep.setVisibility(View.VISIBLE);
			mButton_Quit.setVisibility(View.VISIBLE);
			mLinearLayout_groupnamelayout.setVisibility(View.VISIBLE);
		}else if (mChatType.equals(singleChat)){
			mLinearLayout_keep.setVisibility(View.GONE);
			mButton_Quit.setVisibility(View.GONE);
			mLinearLayout_groupnamelayout.setVisibility(View.GONE);
			// When the jid is the user's own account, the chat-history search row is hidden.
			mLinearLayout_ChatSearch.setVisibility(
					AccountUtils.getAccountName().equals(mChatJid)? View.GONE : View.VISIBLE);
		}
		
		//判断是否为广播、审批助手、会议助手或日程助手
		if(XmppTools.getInstance().isBrodcastByJid(mChatJid)
				|| XmppTools.getInstance().isApprovalAssistanByJid(mChatJid)
				|| "s_f84d705ae09f475d9343623e350fef42".equals(mChatJid) 
				|| "s_0053500ca2df48e29c9464044a37f2ba".equals(mChatJid)) {
			// The broadcast jid, the approval-assistant jid and the two fixed jids get a
			// header-only layout. The header image and title are shown, while the grid, name,
			// search, contact list, clear, quit and separator rows are hidden, overriding the
			// visibility set above.
			view_borad_appro.setVisibility(View.VISIBLE);
			mGridView_Members.setVisibility(View.GONE);
			mLinearLayout_groupnamelayout.setVisibility(View.GONE);
			mLinearLayout_ChatSearch.setVisibility(View.GONE);
			view_add_contact_list.setVisibility(View.GONE);
			mTextView_Empty.setVisibility(View.GONE);
			mButton_Quit.setVisibility(View.GONE);
			view_separate.setVisibility(View.GONE);
			
			boolean isBordCastNotice = XmppTools.getInstance().isBrodcastByJid(mChatJid);
			if(isBordCastNotice) {
				iv_broad_approval.setImageResource(R.drawable.touxiang_guangbo_detail);
			} else if(XmppTools.getInstance().isApprovalAssistanByJid(mChatJid)) {
				iv_broad_approval.setImageResource(R.drawable.icon_shenpi);
			} else if ("s_f84d705ae09f475d9343623e350fef42".equals(mChatJid)) {
				((XCRoundRectImageView)iv_broad_approval).showImage(mChatJid);
			} else if ("s_0053500ca2df48e29c9464044a37f2ba".equals(mChatJid)) {
				((XCRoundRectImageView) iv_broad_approval).showImage(mChatJid);
			}
			
			// The title follows the same precedence as the image: broadcast, then approval
			// assistant, then the first fixed jid; anything else reaching this branch gets the
			// last resource.
			tv_title.setText(getResources().getString(isBordCastNotice ? R.string.broadcast_message :
						(XmppTools.getInstance().isApprovalAssistanByJid(mChatJid) ? R.string.approval_assistant :
							("s_f84d705ae09f475d9343623e350fef42".equals(mChatJid)? R.string.conference_assistant : R.string.calendar_concierge)))
			);
		}
		
		// 初始化成员网格
		myGridViewAdapter = new MyGridViewAdapter(this);
		// The adapter starts empty and is filled by the FLAG_GET_MEMBERS handler once the loader
		// finishes.
		myGridViewAdapter.setChatJid(mChatJid);
		mGridView_Members.setAdapter(myGridViewAdapter);
	}
	
	/**
	 * 设置禁言计数
	 */
	private void initGagCount() {
		// Shows the gag count only when positive, e.g. a count of 3 is formatted through
		// tag_count, while zero clears the label; re-run on a gag-change broadcast.
		int gagCount = GagManager.newInstance().getGagCount(mChatJid);
		if (gagCount > 0) {
			tv_gag_set.setText(getResources().getString(R.string.tag_count, gagCount));
		} else {
			tv_gag_set.setText("");
		}
	}
	/**
	 * 设置群聊名称
	 */
	private void initParams() {
		if (mChatType.equals(groupChat)){
			// Reads the group's display name from the cache; an uncached group leaves the name
			// view as it is. Called again after member add or remove events to refresh the name.
			GroupChat groupChatDb = GroupChatCacheManager.getInstance().get(mChatJid);
			if(groupChatDb == null) {
				return;
			}
			mTextView_groupname.setText(groupChatDb.getName());
		}
	}

	/**
	 * Intent查询设置的关于Checkbox的部分
	 */
	private void initCheckBox(){
		// Each image's selected state mirrors a stored flag: pin from the message-list cache,
		// do-not-disturb when the statistics query returns exactly 1, keep from the group-chat
		// table.
		boolean top = MessageListStatisCache.getInstance().isTop(mChatJid);
		mCheckBox_Stick.setSelected(top);
		
		boolean b  = (MySqlFactory.getInstance().getStatisManager().searchChatNoDisturbing(mChatJid))==1;
		mCheckBox_FreeTrouble.setSelected(b);
		
		boolean n = MySqlFactory.getInstance().getGroupChatDbManager().queryIsSaveContact(mChatJid);
		mCheckBox_keep.setSelected(n);
	}

	@Override
	public void finish() {
		// finishSelf runs before super.finish so that any result it sets is in place when the
		// screen finishes.
		finishSelf();
		super.finish();
	}
	
	/**
	 * 按返回键前处理逻辑
	 */
	private void finishSelf() {
		// NONE sets no result. GROUPTOGROUP returns the jid and, only if the group was renamed
		// here so mGroupName is set, the name from getGroupname capped at 20 characters.
		// SINGLETOGROUP signals that a single chat gained members.
		switch (getmCPEnum()) {
		case NONE:
			break;
		case GROUPTOGROUP:
			Intent intent = new Intent();
			intent.putExtra("key_is_group_to_group", true);
			intent.putExtra("key_chat_jid", mChatJid);
			if (!TextUtils.isEmpty(mGroupName)) {
				intent.putExtra("key_group_name_edit", getGroupname());
			}
			setResult(RESULT_OK,intent);
			break;
		case SINGLETOGROUP:
			Intent singleIntent = new Intent();
			singleIntent.putExtra("key_is_group_to_group", false);
			setResult(RESULT_OK, singleIntent);
			break;
		}
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		// The menu is text with an empty label, so only the title and the back action carry
		// meaning; back is routed to onBackPressed.
		this.initActionbarView();
		this.setActionbarMenuType(ActionbarMenuType.TEXT);
		this.setActionbarMenuText("");
		this.setActionbarBackClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.setActionbarTitle(this.getString(R.string.chatsetup_actionbar_title));
	}

	/**
	 * 将所有/除单聊对象or创建群人员之外的其他群员加载至结构
	 */
	private void loadOtherMembers() {
		// Starts at index 1 because index 0 of mGroupMembers is the main member; e.g. 4 beans
		// yield 3 other members, while 1 or 0 beans yield none.
		mOtherMembers.clear();
		int size = mGroupMembers.size();
		for (int i = 1; i < size; i++) {
			EmpFriBean empFriBean = mGroupMembers.get(i);
			HeadMemParam headMemParam = new HeadMemParam();
			headMemParam.setIsMainMember(false);
			headMemParam.setIsOtherMember(true);
			headMemParam.setmName(empFriBean.getOthersName());
			headMemParam.setUserId(empFriBean.getSUserid());
			headMemParam.setHeadimg_resid(R.drawable.p1_icon_headport_man);
			mOtherMembers.add(headMemParam);
		}
	}

	/**
	 * 解析添加显示
	 */
	private void loadMembers() {
		//成员列表
		mMembers.clear();
		//群聊读取主成员及单聊对象，单聊只读取单聊对象
		if (mChatType.equals(groupChat)){
			// For a group the grid begins with the main member; getSingleMember adds nothing there
			// because mAccount is resolved only for single chats.
			mMembers.add(getMainMember());
			HeadMemParam singleMember = getSingleMember();
			if(singleMember != null) {
				mMembers.add(singleMember);
			}
		}else if (mChatType.equals(singleChat)){
			HeadMemParam singleMember = getSingleMember();
			if (singleMember != null) {
				mMembers.add(singleMember);
			}
		}
		
		//显示群成员，单聊时由于没有其他群成员，所以只执行取主成员所对应的用户数据即可
		if (mChatType.equals(groupChat)){
			//获取其他群成员
			loadOtherMembers();
			// Group order is therefore main member, then the others in mGroupMembers order.
			for (HeadMemParam  m : mOtherMembers) {
				mMembers.add(m);
			}
		}
		
      //开始添加最后的+键
		HeadMemParam addMem  = new HeadMemParam();
		// The add cell is appended in every mode with function 2 and no user id; grid filters on
		// non-empty user id rely on that to drop it.
		addMem.setHeadimg_resid(R.drawable.p1_2_5_icon_add_member);
		addMem.setIsOtherMember(false);
		addMem.setIsMainMember(false);
		addMem.setIsMemFuc(true);
		addMem.setFuction(2);
		mMembers.add(addMem);
		
		//判断主成员是否是自身
    	boolean flag = getMainIsMySelf();
    	// The gag setting row is shown only when getMainIsMySelf holds.
    	if (flag) {
    		chatsetup_gag_set.setVisibility(View.VISIBLE);
    	} else {
    		chatsetup_gag_set.setVisibility(View.GONE);
    	}
    	
    	//开始添加-键,主成员为自己时候
    	if (mChatType.equals(groupChat) && flag) {
    		// Delete cell with function 1, only for a group whose main member is the current user.
    		// Example: an owner plus two others gives main, 2 others, add and delete, 5 cells.
    		HeadMemParam headMemParam = new HeadMemParam();
    		headMemParam.setHeadimg_resid(R.drawable.p1_2_5_icon_delete_member);
    		headMemParam.setIsOtherMember(false);
    		headMemParam.setIsMainMember(false);
    		headMemParam.setIsMemFuc(true);
    		headMemParam.setFuction(1);
    		mMembers.add(headMemParam);
		}
	}

	/**
	 * 获取单人实例
	 * @return
	 */
	public HeadMemParam getSingleMember() {
		// Builds the peer's cell from the first cached profile of mAccount; returns null when
		// mAccount is empty or the cache has nothing for it, and callers then leave it out.
		if (TextUtils.isEmpty(mAccount)) {
			return null;
		}
		ArrayList<EmpFriBean> friEntMsg = FriEntCache.getInstance().getFriEmpMsgById(mAccount);
		EmpFriBean user = null;
		if (friEntMsg == null || friEntMsg.isEmpty()) {

		} else {
			user = friEntMsg.get(0);
		}
		if(user == null){
			return null;
		}
		HeadMemParam headMemParam = new HeadMemParam();
		headMemParam.setHeadimg_resid(R.drawable.p1_icon_headport_man);
		headMemParam.setIsSingleChat(true);
		headMemParam.setIsCanDelete(false);
		headMemParam.setIsMainMember(false);
		headMemParam.setIsMemFuc(false);
		headMemParam.setUserId(user.getSUserid());
		headMemParam.setmName(user.getOthersName());
		return headMemParam;
	}

	/**
	 * 获取主成员
	 * @return
	 */
	private HeadMemParam getMainMember() {
		// Always returns a cell flagged as main member. With no loaded members it carries an empty
		// user id, so getMainMemberUserId returns an empty string and grid filters on user id drop
		// the cell.
		HeadMemParam headMemParam = new HeadMemParam();
		if (mGroupMembers.size()>0){
			EmpFriBean user = mGroupMembers.get(0);
			headMemParam.setHeadimg_resid(R.drawable.p1_icon_headport_man);
			headMemParam.setIsCanDelete(false);
			headMemParam.setIsMainMember(true);
			headMemParam.setIsMemFuc(false);
			headMemParam.setUserId(user.getSUserid());
			headMemParam.setmName(user.getOthersName());
		}else{
			headMemParam.setHeadimg_resid(R.drawable.p1_icon_headport_man);
			headMemParam.setIsCanDelete(false);
			headMemParam.setIsMainMember(true);
			headMemParam.setIsMemFuc(false);
			headMemParam.setUserId("");
		}
		return headMemParam;
	}

	@Override
	public void onClick(View v) {
		// Each toggle sends the opposite of the view's current selected state, e.g. an unselected
		// pin sends "y". The click doesn't flip the view; that happens through setTickSelected,
		// setFreeTroubleSelected or setKeepSelected.
		switch (v.getId()) {
		case R.id.chatsetup_check_stick:
			if (!v.isSelected()) {
				mChatSetUpPresenter.modifyChatTop(mChatJid, "y");
			}else{
				mChatSetUpPresenter.modifyChatTop(mChatJid , "n");
			}
			break;
		case R.id.chatsetup_check_free_trouble:
			if (!v.isSelected()) {
				mChatSetUpPresenter.modifyNodisturb(mChatJid, "y");
			}else{
				mChatSetUpPresenter.modifyNodisturb(mChatJid, "n");
			}
			break;
		case R.id.chatsetup_check_keep:
			if (!v.isSelected()) {
				mChatSetUpPresenter.modifyGroupCollect(mChatJid, "y");
			}else{
				mChatSetUpPresenter.modifyGroupCollect(mChatJid, "n");
			}
			break;
		case R.id.chatsetup_quit:
			// A service-number chat can't be left from an employee service account; a toast is
			// shown instead.
			if(XmppTools.getInstance().isServeChatByJid(mChatJid) && AccountUtils.isAccountEmpServeType()) {
				ToastUtil.getInstance().showToastBottom(this, getString(R.string.server_number_tip2));
			} else {
				// The choose-admin path runs only when the user is the main member and the grid
				// has more than 3 cells. An owner alone gives main, add and delete, 3 cells, so
				// the plain quit dialog appears. An owner with one other member gives 4 cells and
				// must first pick a new owner.
				if (!getMainIsMySelf() || mMembers == null || mMembers.size() <=3){
					showQuitDialog();
				}else{
					showChooseAdminDialog();
				}
			}
			break;
		case R.id.chatsetup_empty:
			mChatSetUpPresenter.emptyMessNotes(mChatJid, this);
			break;
		case R.id.chatsetup_groupname_linear:
			// Service-number chats can't be renamed; otherwise the presenter handles the edit, and
			// a rename result is handled in onActivityResult under requestCode 1.
			if(XmppTools.getInstance().isServeChatByJid(mChatJid)) {
				ToastUtil.getInstance().showToastBottom(this, getString(R.string.server_number_tip1));
			} else {
				mChatSetUpPresenter.doEditGroupName(this);
			}
			break;
		case R.id.chatsetup_search_linear:
			this.showSearchChatDetailActivity();
			break;
		case R.id.chatsetup_gag_set:
			// Opens the gag input screen for this jid; an empty jid opens nothing.
			if (!TextUtils.isEmpty(mChatJid)) {
				ActivityTrans.startActivityRightIn(this, 
							ChatGroupInputActivity.newIntent(this, mChatJid, Constants.ChatGrupInputType.TYPE_GAG));
			}
			break;
		}
	}
	
	/**
	 * 多方通话的情况：如果正在通话，退出时先挂断通话，否则发送语音房间过期广播。
	 */
	private void exitVoiceConference() {
		// An existing voice invite for this jid means a call is active, so it is hung up;
		// otherwise a room-expired broadcast is sent.
		if(XmppTools.getInstance().getVoiceInvite(mChatJid,true) != null) {
			AudioVoiceHelper.getInstance().hangUpVoice();
		} else {
		    Intent intent = new Intent(ReceiverActions.ACTION_VOICE_ROOM_EXPIRED);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * 显示退出对话框
	 */
	private void showQuitDialog() {
		// OK dismisses the dialog, starts the leave through the presenter and then ends any voice
		// conference for the chat; cancel only dismisses.
		Dialog dialog = DialogManager.getInstance().createYesNoDialog(this,
				this.getString(R.string.message_quit_group_chat));
		TextView cancleText = (TextView) dialog
				.findViewById(R.id.update_cancle);
		TextView okText = (TextView) dialog
				.findViewById(R.id.update_ensure);
		cancleText.setText(R.string.cancle);// 取消
		okText.setText(R.string.ok);// 确定
		cancleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 确定
		okText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				quitGroup();
				exitVoiceConference();
			}
		});
		dialog.show();
	}
	
	/**
	 * 退出群组
	 */
	private void quitGroup() {
		// Delegates to the presenter; mainHandler case 4 also calls this after a successful owner
		// pass.
		mChatSetUpPresenter.startLeaveGroup();
	}
	
	/**
	 * 创建群主退出的选择新群主的对话框
	 */
	private void showChooseAdminDialog() {
		// Shown to an owner with other members. OK opens the member picker for a new owner and
		// ends any voice conference; the quit itself waits for the picker's result and the
		// pass-owner broadcast.
		Dialog dialog = DialogManager.getInstance().createYesNoDialog(this,
				this.getString(R.string.choose_new_admin_for_quit_group));
		TextView cancleText = (TextView) dialog.findViewById(R.id.update_cancle);
		TextView okText = (TextView) dialog.findViewById(R.id.update_ensure);
		cancleText.setText(R.string.update_cancle);
		okText.setText(R.string.ok_go);
		cancleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goToChatGroupInputActivity();
				exitVoiceConference();
			}
		});
		dialog.show();
	}
	
	/**
	 * 去选择新群主
	 */
	private void goToChatGroupInputActivity() {
		// The pick comes back in onActivityResult under CHOOSE_MEMBER_TO_BE_ADMIN; an empty jid
		// opens nothing.
		if (!TextUtils.isEmpty(mChatJid)) {
			ActivityTrans.startActivityForResultRightIn(this, 
					ChatGroupInputActivity.newIntent(this, mChatJid, Constants.ChatGrupInputType.TYPE_SET_UP_INFO),
							CHOOSE_MEMBER_TO_BE_ADMIN);
		}
	}

	/**
	 * 显示进度框
	 */
	public void showLoginProgressDialog() {
		// Creates the loading dialog lazily. initProgressDialog calls back here after setting the
		// field, so on first use it creates and shows in one pass without looping.
		if (mProgressDialog == null) {
			initProgressDialog();
		}
		mProgressDialog.show();
	}

	/**
	 * 关闭进度框
	 */
	public void dismissProgressDialog() {
		// The field is cleared after dismissal so the next show builds a fresh dialog; a dialog
		// that isn't showing is kept.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 初始化进度Dialog
	 */
	private void initProgressDialog() {
		// Creates the dialog with the quitting text and shows it at once, replacing any dialog
		// reference held before.
		mProgressDialog = DialogManager.getInstance().createLoadingDialog(
				this, R.string.dialog_quiting);
		showLoginProgressDialog();
	}
	
	/**
	 * 如果需要跳转到详情聊天记录搜索才走的这一步,初始获取等待跳转
	 */
	private void showSearchChatDetailActivity() {
		// Passes the jid as param_key and waits for SEARCH_MESSAGE_CODE, which onActivityResult
		// forwards to this screen's caller.
		Intent intent = new Intent(this, ChatDetailSearchActivity.class);
		intent.putExtra("param_key", mChatJid);
		ActivityTrans.startActivityForResultRightIn(this, intent, ChatDetailActivity.SEARCH_MESSAGE_CODE);
	}

	/**
	 * 完成各个模块之间传递的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared first so only the search branch below can leave it set.
		mIsSearched = false;
		//跳转BACK回来处理逻辑
        if (resultCode == Constants.SELECT_CONTACT_RESULT_CODE) {//添加成员成功
			// The contact-picker result is matched on resultCode alone, whatever the requestCode.
			// Each picked bean becomes an other-member cell, and its id is added to groupAccounts
			// once and queued for the invite.
			@SuppressWarnings("unchecked")
			ArrayList<EmpFriBean> selectName = (ArrayList<EmpFriBean>) data.getSerializableExtra("select_contact_param_key");
			int size = selectName.size();
			HeadMemParam headMemParam = null;
			List<String> inviteMembersJid = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				headMemParam  = new HeadMemParam();
				headMemParam.setUserId(selectName.get(i).getSUserid());
				headMemParam.setIsMainMember(false);
				headMemParam.setIsOtherMember(true);
				headMemParam.setmName(selectName.get(i).getOthersName());
				headMemParam.setHeadimg_resid(R.drawable.p1_icon_headport_man);
				mOtherMembers.add(headMemParam);
				//添加入群账号
				if(!groupAccounts.contains(selectName.get(i).getSUserid())) {
					groupAccounts.add(selectName.get(i).getSUserid());
				}
				inviteMembersJid.add(selectName.get(i).getSUserid());
			}
			// If the presenter reports failure, the method returns before recording the change,
			// broadcasting the head-image update or refreshing the grid.
			if(!inviteMembersJid.isEmpty()) {
				//开始加群
				boolean b = mChatSetUpPresenter.inviteMembers(
												inviteMembersJid,mChatJid);
				if(!b) {
					return;
				}
				// On success the jid is recorded in ChangeGroupTempCache and a head-image update
				// is broadcast.
				ChangeGroupTempCache.getIntance().add(mChatJid);
				ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_HEAD_IMAGE);
			}
			// Refreshes the grid off the main thread with the picked beans appended; see
			// updateMyGridView.
			updateMyGridView(selectName);
			
        } else if (requestCode == 1
        		&& resultCode == RESULT_OK) {  //修改群名称
        	// Rename result: a non-empty name goes to the chat client with the group id from the
        	// jid. A non-zero return code shows a failure toast; the name view changes when the
        	// rename broadcast reaches mainHandler case 3.
        	mGroupName = data.getStringExtra("key_chatsetup_group_name");
        	if (!TextUtils.isEmpty(mGroupName)) {
        		String groupId = XmppTools.getInstance().getNameByJid(mChatJid);
				int code = ChatClientManager.getInstance().modGroupName(groupId , mGroupName);
	        	
				Log.i("ChatSdk", "renameGroup " + code);
				if (code != 0) {
					ToastUtil.getInstance().showToastBottom(this, R.string.chat_name_change_fail);
				}
			}
		} else if(resultCode == ChatDetailActivity.SEARCH_MESSAGE_CODE) {
			// The search result is forwarded unchanged and this screen closes; setting mIsSearched
			// first makes finishSelf pick NONE so the result isn't overwritten.
			mIsSearched = true;
			this.setResult(ChatDetailActivity.SEARCH_MESSAGE_CODE, data);
			ActivityTrans.finishActivityRightOut(this);
			return;
		}
        else if (requestCode == CHOOSE_MEMBER_TO_BE_ADMIN && resultCode == RESULT_OK) {
        	// New-owner result: with no network nothing is sent, and an empty member or chat jid
        	// shows a data-error toast. Otherwise ownership passes using the name parts of both
        	// jids; the return code is only logged, and the quit follows the pass-owner broadcast.
        	if (!NetUtil.isNetworkAvailable(this)) {
        		ToastUtil.getInstance().showToastBottom(this, R.string.net_error_notice);
        		return;
        	}
        	String memberJid = data.getStringExtra("key_choose_member_jid");
        	Logger.i("ME", "任命新群主 mChatJid = " + mChatJid + ", memberJid = " + memberJid);
        	if (TextUtils.isEmpty(memberJid) || TextUtils.isEmpty(mChatJid)) {
        		ToastUtil.getInstance().showToastBottom(this, R.string.data_error);
			} else {
				String memberId = XmppTools.getInstance().getNameByJid(memberJid);
				 int code = ChatClientManager.getInstance().passGroupOwner(XmppTools.getInstance().getNameByJid(mChatJid), memberId);
	        	 Log.i("ChatSdk", "passGroupOwner " + code + " :to " + memberId);
			}
		}
	}

	/**
	 * 根据申请群人数修改界面控件
	 */
	private void updateCtlVisable(){
		// 互动群聊判断
		if (mOtherMembers.size()>0){
			// The type is recomputed from the other-member count: any other member means group,
			// none means single. E.g. after the last other member is removed, the screen switches
			// to single-chat mode and hides keep and quit.
			mChatType = groupChat;
		}else{
			mChatType = singleChat;
		}

		if (mChatType.equals(groupChat)){
			mLinearLayout_keep.setVisibility(View.VISIBLE);
			mButton_Quit.setVisibility(View.VISIBLE);
		}else if (mChatType.equals(singleChat)){
			mLinearLayout_keep.setVisibility(View.GONE);
			mButton_Quit.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 根据ID或姓名移除成员
	 * @param userId
	 */
	public void updateGroupAccounts(String userId){
		// Removes the first occurrence of the id if present; a null or empty list is left alone.
		if (groupAccounts != null && groupAccounts.size()>0){
			if (groupAccounts.contains(userId)){
				groupAccounts.remove(userId);
			}
		}
	}
	
	/**
	 * 添加/删除成员后根据情况设置其他群成员mOtherMembers、成员网格mMembers
	 */
	public void updateMemebersAndOtherMembers(){
		//移除成员后，刷新适配器
		if (mChatType.equals(groupChat)){
			// For a group, rebuilds mMembers from the adapter's current list, keeping only cells
			// with a user id, so the add and delete cells are dropped; single chats are untouched.
			mMembers.clear();
			// 这个mMember应该和myGridViewAdapter里面的mMember是一样的了
			List<HeadMemParam> mMember = myGridViewAdapter.getMemberList();
			for (HeadMemParam  m : mMember) {
				if (!TextUtils.isEmpty(m.getUserId())) {
					mMembers.add(m);
				}
			}
		}
	}

	/**
	 * 更新群成员
	 * @param isAdd true为add,否则为delete
	 * @param users 
	 */
	private void updateMemberCount(boolean isAdd, String[] users) {
		// Applies a membership change to mGroupMembers, then rebuilds the grid; a null or empty
		// array does nothing. mainHandler cases 5 and 6 call it with the ids from the broadcast.
		if (users == null || users.length == 0) {
			return;
		}
		if (isAdd) {
			for (String item : users) {
				for (EmpFriBean  eb : mGroupMembers) {
					if (item.equals(eb.getSUserid())) {
						return;
					}
				}
				// Ids with no cached profile are skipped, and new beans are appended.
				// loadOtherMembers then rebuilds the other-member list from index 1.
				ArrayList<EmpFriBean> empfriMsg = FriEntCache.getInstance().getFriEmpMsgById(item);
				EmpFriBean empFriBean = null;
				if (empfriMsg == null || empfriMsg.isEmpty()) {
					continue;
				}
				empFriBean = empfriMsg.get(0);
				mGroupMembers.add(empFriBean);
			}
			loadOtherMembers();
		} else {
			// Removal walks by index. After removing at i, both i and size step back so the
			// element shifted into slot i is checked too. Example: ids [a,b,c] with users {b,c}
			// removes b at 1, re-checks index 1 (now c) and removes it, leaving [a].
			int size = mGroupMembers.size();
			for (int i = 0; i < size; i++) {
				// Every entry in users is removed.
				if (Arrays.asList(users).contains(mGroupMembers.get(i).getSUserid())) {
					mGroupMembers.remove(i);
					i--;
					size--;
				}
			}
		}
		
		// The chat type is recomputed before loadMembers because the grid layout and the delete
		// cell both depend on it.
		updateCtlVisable();
		loadMembers();
		myGridViewAdapter.setData(mMembers);
	}

	@Override
	public void notifyDataSetChanged() {
		// Part of IChatSetupView; it only redraws the grid, without rebuilding mMembers.
		myGridViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void setFreeTroubleSelected(boolean isSelected) {
		mCheckBox_FreeTrouble.setSelected(isSelected);
	}
	
	@Override
	public void setTickSelected(boolean isSelected) {
		mCheckBox_Stick.setSelected(isSelected);
	}
	
	@Override
	public void setKeepSelected(boolean isSelected) {
		mCheckBox_keep.setSelected(isSelected);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getMainMemberUserId() {
		// In a group this is the main member's id, which is empty before members load; in a single
		// chat it is the current account.
		if (mChatType.equals(groupChat)) {
			return getMainMember().getUserId();
		} else {
			return AccountUtils.getAccountName();
		}
	}
	/**
	 * 设置群名字
	 * @param name
	 */
	public void setGroupName(String name) {
		mTextView_groupname.setText(name);
	}

	@Override
	public String getChatJid() {
		return mChatJid;
	}

	@Override
	public String getGroupname() {
		// Takes the name shown and caps it at 20 characters, e.g. a 25-character name returns its
		// first 20; finishSelf sends this value back.
		String groupName = mTextView_groupname.getText().toString();
		if (groupName.length()>20){
			groupName = groupName.substring(0, 20);
		}
		return groupName;
	}

	@Override
	public void startLeaveGroup() {
		// The loading dialog is shown before the quit call. A non-zero code dismisses it with a
		// failure toast; otherwise it stays until finishLeaveGoup.
		initProgressDialog();
		String roomId = XmppTools.getInstance().getNameByJid(mChatJid);
		int code = ChatClientManager.getInstance().quitGroup(roomId);
		Log.i("ChatSdk", "rmGroupUser " + code);
		if (code != 0) {
			ToastUtil.getInstance().showToastBottom(this, R.string.user_leave_group_fail);
			dismissProgressDialog();
		}
	}

	@Override
	public void finishLeaveGoup(int code) {
		// Always dismisses the loading dialog; only code 0 closes the screen and opens the main
		// screen. mainHandler case 5 calls this with -1 or 0 after the user's own removal.
		dismissProgressDialog();
		if (0 == code) {
			leaveGroup(false);
		}
	}

	@Override
	public void finishKickGroup(int code) {
		// Code 0 closes the screen with a group result via leaveGroup(true); other codes do
		// nothing.
		if (0 == code) {
			leaveGroup(true);
		}
	}
	
	@Override
	public void showDialog() {  initProgressDialog(true);
	}

	@Override
	public void dismissDialog() { initProgressDialog(false);
	}
	
	/**
	 * 离开群成功
	 * @param isAutoLeave
	 */
	private void leaveGroup(boolean isAutoLeave) {
		// With isAutoLeave the caller gets the same result shape as GROUPTOGROUP in finishSelf;
		// otherwise the main screen opens with -1 and this one closes.
		if (isAutoLeave) {
			Intent intent = new Intent();
			intent.putExtra("key_is_group_to_group", true);
			intent.putExtra("key_chat_jid", mChatJid);
			setResult(RESULT_OK,intent);
			ActivityTrans.finishActivityRightOut(this);
		} else {
			ActivityTrans.startActivityRightIn(this, MainFragmentActivity.getMainFragmentIntent(this, -1));
			ActivityTrans.finishActivityRightOut(this);
		}
	}
	
	/**
	 * 返回按钮判断
	 * @return
	 */
	private ChatsetupProcessEnum getmCPEnum() {
		// A forwarded search wins. With no resolved single-chat account, the group case, it is
		// GROUPTOGROUP; in a single chat it is SINGLETOGROUP once any other member exists, else
		// NONE.
		ChatsetupProcessEnum cpEnum = null;
		if (mIsSearched) {
			cpEnum = ChatsetupProcessEnum.NONE;
		} else if (TextUtils.isEmpty(mAccount)) {
			cpEnum = ChatsetupProcessEnum.GROUPTOGROUP;
		} else {
			if (mOtherMembers.size()>0) {
				cpEnum = ChatsetupProcessEnum.SINGLETOGROUP;
			} else {
				cpEnum = ChatsetupProcessEnum.NONE;
			}
		}
		return cpEnum;
	}

	/**
	 * 判断主成员是否是自身
	 * @return
	 */
	private boolean getMainIsMySelf() {
		boolean flag;

		// In group mode the first loaded member must equal the current account. A single chat that
		// gained members counts the user as owner, and NONE, including the searched case, gives
		// false.
		if (getmCPEnum() == ChatsetupProcessEnum.GROUPTOGROUP) { //群聊
			if (mGroupMembers.size()>0){
				if (mGroupMembers.get(0).getSUserid().equals(AccountUtils.getAccountName()))
					flag = true;
				else
					flag = false;
			}else{
				flag = false;
			}
		}else if (getmCPEnum() == ChatsetupProcessEnum.SINGLETOGROUP) {  //单聊创建群
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		// Clears the loaded accounts and unregisters OnLineReceiver, whose callbacks touch this
		// activity's views.
		groupAccounts.clear();
		super.onDestroy();
		registerReceiver(false);
	}

	private void registerReceiver(boolean needRegister) {
		if (needRegister) {
			// One receiver covers presence, rename, owner pass, member removal and addition, image
			// changes and gag changes.
			IntentFilter filter = new IntentFilter();
			filter.addAction(ReceiverActions.ACTION_ONLINE_UPDATE);
			filter.addAction(ReceiverActions.ACTION_GROUP_NAME_UPDATE);
			filter.addAction(ReceiverActions.ACTION_GROUP_PASS_OWNER);
			filter.addAction(ReceiverActions.ACTION_GROUP_MEMBER_DEL);
			filter.addAction(ReceiverActions.ACTION_GROUP_MEMBER_ADD);
			filter.addAction(ReceiverActions.ACTION_IMG_CHANGED);
			filter.addAction(Constants.IntentAction.ACTION_GAG_CHANGE);
			mOnLineReceiver = new OnLineReceiver();
			registerReceiver(mOnLineReceiver, filter);
		} else {
			if (mOnLineReceiver != null) {
				unregisterReceiver(mOnLineReceiver);
			}
		}
		
	}
	
	/**
	 * Filters group events to this chat and hands them to mainHandler by code: 2 presence refresh,
	 * 3 rename, 4 owner pass, 5 removal, 6 addition. Image and gag changes are handled directly.
	 */
	private class OnLineReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ReceiverActions.ACTION_ONLINE_UPDATE.equals(action)) {
				// Presence updates are debounced: a pending refresh is dropped and a new one
				// posted 800 ms later, so a burst of updates yields one rebuild.
				mainHandler.removeMessages(2);
				mainHandler.sendEmptyMessageDelayed(2, 800);
				return;
			}
			
			if (ReceiverActions.ACTION_GROUP_NAME_UPDATE.equals(action)) {
				final String groupId = intent.getStringExtra("key_group_id");
				// Rename results for other groups are ignored; the code and name are bundled for
				// case 3.
				if (!mChatJid.equals(groupId)) {
					return;
				}
				int code = intent.getIntExtra("key_code", 0);
				String groupName = intent.getStringExtra("key_group_name");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("code", code);
				data.putString("groupId", groupId);
				data.putString("groupName", groupName);
				msg.setData(data);
				msg.what = 3;
				mainHandler.sendMessage(msg);
			} else if (ReceiverActions.ACTION_GROUP_PASS_OWNER.equals(action)) {
				String groupId = intent.getStringExtra("key_group_id");
				// Only an owner pass in this chat is forwarded, with its code in arg1.
				if (!groupId.equals(mChatJid)) {
					return;
				}
				int code = intent.getIntExtra("key_code", 0);
				Message msg = new Message();
				msg.arg1 = code;
				msg.what = 4;
				mainHandler.sendMessage(msg);
			} else if (ReceiverActions.ACTION_GROUP_MEMBER_DEL.equals(action)) {
				String groupId = intent.getStringExtra("key_group_id");
				int code = intent.getIntExtra("key_code", 0);
				// A removal in another group is ignored, except that a group-not-exist code still
				// shows a toast.
				if (!groupId.equals(mChatJid)) {
					if (code == IMStatusCodeConstant.RET_GROUPNOTEXIST) {
						ToastUtil.getInstance().showToastCenter(ChatSetUpActivity.this, R.string.chat_create_group_no_exist_error);
					}
					return;
				}
				String[] users = intent.getStringArrayExtra("key_group_members");
				Message msg = new Message();
				msg.what = 5;
				Bundle data = new Bundle();
				data.putInt("code", code);
				data.putStringArray("users", users);
				msg.setData(data);
				mainHandler.sendMessage(msg);
			} else if (ReceiverActions.ACTION_GROUP_MEMBER_ADD.equals(action)) {
				String groupId = intent.getStringExtra("key_group_id");
				int code = intent.getIntExtra("key_code", 0);
				// Additions are forwarded only for this chat and only on success, after an 800 ms
				// delay; a group-not-exist code still shows a toast.
				if (!groupId.equals(mChatJid) || code != IMStatusCodeConstant.RET_SUCCESS) {
                    if (code == IMStatusCodeConstant.RET_GROUPNOTEXIST) {
                        ToastUtil.getInstance().showToastCenter(ChatSetUpActivity.this, R.string.chat_create_group_no_exist_error);
                    }
					return;
				}
				String[] users = intent.getStringArrayExtra("key_group_members");
				Message msg = new Message();
				msg.what = 6;
				msg.obj = users;
				mainHandler.sendMessageDelayed(msg, 800);
			} else if (ReceiverActions.ACTION_IMG_CHANGED.equals(action)) {
				// An image change reloads members from scratch unless a load is already running.
				getGroupMembers();
			} else if (Constants.IntentAction.ACTION_GAG_CHANGE.equals(action)) {
				// Gag changes redraw the grid and refresh the gag count label.
				myGridViewAdapter.notifyDataSetChanged();
				initGagCount();
			}
		}
	}
	
	/**
	 * Bound to the main looper, so each case may touch views and the member lists; codes 0 to 6
	 * come from updateMyGridView and OnLineReceiver.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				GroupStatusBean statusBean = (GroupStatusBean) msg.obj;
				// Case 0 carries lists built by updateMyGridView. Each list replaces the current
				// one only when non-empty, so an empty result keeps what is shown; only the member
				// list goes to the adapter.
				if (!statusBean.getOtherMemberList().isEmpty()) {
					mOtherMembers.clear();
					mOtherMembers.addAll(statusBean.getOtherMemberList());
				}
				if (!statusBean.getMemberList().isEmpty()) {
					mMembers.clear();
					mMembers.addAll(statusBean.getMemberList());
					myGridViewAdapter.setData(mMembers);
				}
				break;
			case 2:
			case 1: //异步更新子项信息
				// Cases 1 and 2 refresh with no new entries: updateMyGridView rebuilds from the
				// current adapter and other-member lists and posts case 0.
				final ArrayList<EmpFriBean> otherEntityList = null;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						updateMyGridView(otherEntityList);
					}
				}).start();
				break;
			case 3:
				int code = msg.getData().getInt("code");
				String groupId = msg.getData().getString("groupId");
				String groupName = msg.getData().getString("groupName");
				// A failed rename only shows a toast; on success the name is stored in mGroupName,
				// so finishSelf returns it as well.
				if (IMStatusCodeConstant.RET_SUCCESS != code) {
					ToastUtil.getInstance().showToastBottom(ChatSetUpActivity.this, R.string.chat_name_change_fail);
					break;
				}
				
				mGroupName = groupName;
				setGroupName(mGroupName);
				break;
			case 4:
				int leftCode = msg.arg1;
				// A successful owner pass continues with the quit that was waiting on it.
				if (IMStatusCodeConstant.RET_SUCCESS == leftCode) {
					quitGroup();
				}
				break;
			case 5:
				String[] users = msg.getData().getStringArray("users");
				int bundleCode = msg.getData().getInt("code");
				// When the first removed id is the current account, the user has left or been
				// removed. A failure code just closes the dialog. Success shows the
				// user_kick_group toast unless the user is the cached admin, then
				// finishLeaveGoup(0) closes the screen.
				if (AccountUtils.getAccountName().equals(users[0])) {
					if (IMStatusCodeConstant.RET_SUCCESS != bundleCode) {
						finishLeaveGoup(-1);
					} else {
						GroupChat cachChat = GroupChatCacheManager.getInstance().get(mChatJid);
						String teacharId = cachChat != null ? cachChat.getAdminId() : "";
						if (!AccountUtils.getAccountName().equals(teacharId)) {
							ToastUtil.getInstance().showToastBottom(ChatSetUpActivity.this, R.string.user_kick_group);
						}
						finishLeaveGoup(0);
					}
				} else {
					// Removal of other members refreshes the name and shrinks the grid.
					initParams();  //刷新昵称
					updateMemberCount(false, users);
				}
				break;
			case 6:
				String[] arg_users = (String[]) msg.obj;
				// Added ids refresh the name and grow mGroupMembers before the grid is rebuilt.
				initParams(); //刷新昵称
				updateMemberCount(true, arg_users);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 整个Model
	 *
	 */
	public static class GroupStatusBean{
		/**
		 * Carries the two rebuilt lists from updateMyGridView's worker thread to mainHandler case
		 * 0.
		 */
		private List<HeadMemParam> memberList;
		private List<HeadMemParam> otherMemberList;
		public List<HeadMemParam> getMemberList() {
			return memberList;
		}
		public void setMemberList(List<HeadMemParam> memberList) {
			this.memberList = memberList;
		}
		public List<HeadMemParam> getOtherMemberList() {
			return otherMemberList;
		}
		public void setOtherMemberList(List<HeadMemParam> otherMemberList) {
			this.otherMemberList = otherMemberList;
		}
	}
	
	/**
	 * Rebuilds the grid lists on a worker thread and posts them as case 0. From the adapter's
	 * current cells it keeps those with a user id, dropping the add and delete cells. It appends a
	 * cell per bean in otherEntityList, then the add cell and, for an owning group user, the
	 * delete cell. A null list adds no beans.
	 */
	private void updateMyGridView(final ArrayList<EmpFriBean> otherEntityList) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (myGridViewAdapter != null) {
					//更新Grid
					List<HeadMemParam> mMember = new ArrayList<HeadMemParam>();
					List<HeadMemParam> mOther = new ArrayList<HeadMemParam>();
					ArrayList<HeadMemParam> mMemberprevious = myGridViewAdapter.getMemberList();
					ArrayList<HeadMemParam> mOtherMemberprevious = mOtherMembers;
					// If the adapter shows nothing yet, the member list stays empty and case 0
					// leaves the grid unchanged.
					if(!mMemberprevious.isEmpty()) {
						for (HeadMemParam  m : mMemberprevious) {  //过滤+-
							if (!TextUtils.isEmpty(m.getUserId())) {
								mMember.add(m);
							}
						}
						
						if(otherEntityList != null && !otherEntityList.isEmpty()) {
							//添加其他用户
							for (EmpFriBean user : otherEntityList) {
								HeadMemParam headMemParam = new HeadMemParam();
								headMemParam.setIsMainMember(false);
								headMemParam.setIsOtherMember(true);
								headMemParam.setmName(user.getOthersName());
								
								headMemParam.setUserId(user.getSUserid());
								headMemParam.setHeadimg_resid(R.drawable.p1_icon_headport_man);
								mMember.add(headMemParam);
							}
						}
						
						//添加+
						HeadMemParam addMem  = new HeadMemParam();
						addMem.setHeadimg_resid(R.drawable.p1_2_5_icon_add_member);
						addMem.setIsOtherMember(false);
						addMem.setIsMainMember(false);
						addMem.setIsMemFuc(true);
						addMem.setFuction(2);
						mMember.add(addMem);
						//判断主成员是否是自身
				    	boolean flag = getMainIsMySelf();
				    	//开始添加-键
				    	if (mChatType.equals(groupChat) && flag) {
				    		// Delete cell appended under the same owner rule as loadMembers.
				    		HeadMemParam headMemParam;
				    		headMemParam = new HeadMemParam();
				    		headMemParam.setHeadimg_resid(R.drawable.p1_2_5_icon_delete_member);
				    		headMemParam.setIsOtherMember(false);
				    		headMemParam.setIsMainMember(false);
				    		headMemParam.setIsMemFuc(true);
				    		headMemParam.setFuction(1);
				    		mMember.add(headMemParam);
						}
					}
					//更新mOtherMember
					if(!mOtherMemberprevious.isEmpty()) {
						// When mOtherMembers was empty, mOther stays empty and case 0 keeps
						// mOtherMembers as it is.
						for (HeadMemParam  m : mOtherMemberprevious) {  //过滤+-
							if (!TextUtils.isEmpty(m.getUserId())) {
								mOther.add(m);
							}
						}
						//添加其他用户
						if(otherEntityList != null && !otherEntityList.isEmpty()) {
							for (EmpFriBean user : otherEntityList) {
								HeadMemParam headMemParam = new HeadMemParam();
								headMemParam.setIsMainMember(false);
								headMemParam.setIsOtherMember(true);
								headMemParam.setmName(user.getOthersName());
								headMemParam.setUserId(user.getSUserid());
								headMemParam.setHeadimg_resid(R.drawable.p1_icon_headport_man);
								mOther.add(headMemParam);
							}
						}
					}
					
					GroupStatusBean model = new GroupStatusBean();
					model.setMemberList(mMember);
					model.setOtherMemberList(mOther);
					Message msg = new Message();
					msg.obj = model;
					msg.what = 0;
					mainHandler.sendMessage(msg);
				}
			}
		}).start();
	}


}
