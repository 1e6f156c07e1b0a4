/*
 * Runs one chat conversation for an IChatDetailView. It reads the chat identity from the launching
 * Intent and loads pages of messages from the local database on a worker pool. The results go to a
 * LoadHandler, which merges them into mChatItemDatas and refreshes the view. Outgoing text,
 * picture, video, file and voice messages are built here, dispatched to the send listeners,
 * recorded in the file-path table and uploaded through HttpConnTaskManager; its progress, complete
 * and cancel callbacks update list rows found by view tags keyed on message id. Incoming, sent and
 * group-presence messages arrive through XMPP callbacks and a broadcast receiver, are filtered to
 * the current chat jid, then update read state and the list. initEvents must run before messages
 * can arrive, and onDestroy undoes those registrations plus the HTTP callback added in the
 * constructor.
 */
package com.snail.jj.block.chat.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.PermissionHelper;
import com.snail.jj.R;
import com.snail.jj.bitmap.BitmapCacheManager;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.helper.IMStatusCodeConstant;
import com.snail.jj.block.chat.helper.ImErrorStateManager;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.ui.ChatTransmitActivity;
import com.snail.jj.block.chat.ui.IChatDetailView;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean.ChatExtendMessageType;
import com.snail.jj.block.contacts.broadcast.CallBackBroadcastReceiver;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.ServerNumCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.net.http.HttpCallback;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestDownload;
import com.snail.jj.net.http.bean.request.RequestUpload;
import com.snail.jj.net.http.bean.result.ResultBase;
import com.snail.jj.net.http.bean.result.ResultDownload;
import com.snail.jj.net.http.bean.result.ResultUpload;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.ServerNumBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.BitmapUtils;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;
import com.snail.jj.widget.RTPullListView;
import com.snail.jj.xmpp.XmppBroadcastReceiver;
import com.snail.jj.xmpp.XmppChatManagerListener;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.LocalFileBean;
import com.snail.jj.xmpp.bean.MessageBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registered with XmppChatManagerListener for receive and send callbacks and with
 * HttpConnTaskManager for transfer callbacks. mChatItemDatas is the same list object handed to the
 * view's adapter, so changes to it are pushed to the view through setAdapterDataSet or
 * updateMessageBeanInListView.
 */
public class ChatDetailPresenter implements XmppBroadcastReceiver.ReceiveMsgCallback, XmppBroadcastReceiver.SendMsgCallback,
		XmppBroadcastReceiver.GroupUserPresenceCallback, HttpCallback {

	public static final String		TAG								= "ChatDetailPresenter";
	/**
	 * Upper bound on text length in characters. sendMsg rejects content only when its length minus
	 * this value is positive, so exactly 2000 characters is still sent and 2001 is refused.
	 */
	private static final int		MAX_TEXT_MSG					= 2000;

	/**
	 * These what codes share one value space with TAG_TOAST and the constants in LoadHandler,
	 * because handleMessage switches on a single int. Any new code must differ from all of them.
	 */
	private static final int		MSG_SUC_ADAPTER_FRESH			= 0;
	private static final int		MSG_SUC_LIST_FRESH				= 1;
	private static final int		MSG_LOAD_NO_MORE				= 2;

	/**
	 * what code posted by sendToast; obj carries a string resource id, and the handler ignores 0.
	 */
	private static final int		TAG_TOAST						= 273;
	/**
	 * Read once when the class is loaded. It is the maximum width passed to the thumbnail builders
	 * for pictures and videos, whose bytes are Base64-encoded into the message thumb.
	 */
	private static final int		PIC_THUMB_MAX_WIDTH				= MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.xmpp_pic_thumb_max_width);

	private IChatDetailView         mChatDetailView                 ;
	/**
	 * Displayed messages in display order. LoadHandler prepends older pages at index 0, and
	 * scrollToEnd appends new ones at the end.
	 */
	private List<MessageBean>       mChatItemDatas                  ;
	/**
	 * LoadHandler uses Handler's no-argument constructor, so it is bound to the looper of the
	 * thread that builds the presenter. Worker runnables post to it so that view work happens on
	 * that thread.
	 */
	private Handler                 mLoadHandler                    ;
	private HttpConnTaskManager     mTask                           ;
	/**
	 * Created lazily by doMultiThread as a fixed pool of 30 threads, so several loads and sends
	 * can run at the same time.
	 */
	private ExecutorService         multiThreadPool                 ;
	private Gson                    gson;
	/**
	 * mLastMsgDate is the paging cursor: the date of the oldest loaded row, or null to start from
	 * the newest. openPicMsgId selects which finished download complete() opens.
	 */
	private String					mChatJid, mLastMsgDate, mChatName, serveNumGroupTitleName,openPicMsgId;
	private MessageBean				mReceivedMsgBean                , mSearchMsgBean;
	/**
	 * Taken from the first intent that carries it and attached to text messages resent through
	 * reSendMsg.
	 */
	private EmpFriBean				severNumAdminEmp;
	private AudioHelper audioHelper;
	/**
	 * mLoadAllUnread is true when loadMoreMessageList got an explicit count. In that case the read
	 * receipt is skipped and the prepended page is scrolled to index 0 rather than to its last
	 * row.
	 */
	private boolean                 mLoadAllUnread                  , isChatItemLongClick;

	public boolean isChatItemLongClick() {
		return isChatItemLongClick;
	}

	public void setChatItemLongClick(boolean chatItemLongClick) {
		isChatItemLongClick = chatItemLongClick;
	}


	public void setOpenPicMsgId(String openPicMsgId) {
		this.openPicMsgId = openPicMsgId;
	}


	/**
	 * Registers with HttpConnTaskManager immediately, so transfer callbacks can arrive before
	 * initEvents; onDestroy removes the callback. The service-number title defaults to a generic
	 * string until getDataFromIntent picks a specific one.
	 */
	public ChatDetailPresenter(IChatDetailView view) {
		mChatItemDatas = new ArrayList<MessageBean>();
		mChatDetailView = view;
		mLoadHandler = new LoadHandler(this);
		mChatName = "";
		mLoadAllUnread = false;
		mChatJid = null;
		mLastMsgDate = null;
		mReceivedMsgBean = null;
		mSearchMsgBean = null;
		severNumAdminEmp=null;
		mTask = HttpConnTaskManager.getInstance();
		serveNumGroupTitleName=view.getContext().getResources().getString(R.string.server_number);
		mTask.addHttpCallback(this);
		audioHelper=new AudioHelper(this);
	}

	/**
	 * The pool is created on first use and then reused. Queued tasks run concurrently, so two
	 * loads or sends started back to back may finish in either order.
	 */
	private void doMultiThread(Runnable run) {
		if (multiThreadPool == null) {
			multiThreadPool = Executors.newFixedThreadPool(30);
		}

		multiThreadPool.execute(run);
	}

	/**
	 * Registers three listeners: the broadcast receiver and both XMPP callbacks. onDestroy
	 * reverses all three, and unregistering a receiver that was never registered makes the
	 * platform throw.
	 */
	public void initEvents() {
		registerReceiver();
		XmppChatManagerListener.getInstance().registerReceiveMessageCallback(this);
		XmppChatManagerListener.getInstance().registerSendMessageCallback(this);
	}

	public void initViews() {
		initEvents();
	}

	/**
	 * Depends on getDataFromIntent having set mChatJid and mReceivedMsgBean. It restores the
	 * editor content, builds the title and clears the stored unread count and marker for this
	 * chat.
	 */
	public void initDatas() {
		initContentIfDraft();

		setActionbarTitle();
		MessageListStatisCache.getInstance().removeMessageCountAndSign(mChatJid);
	}

	/**
	 * Reads the chat jid, an optional search hit and an optional forwarded message. All three
	 * drive later loading: a search hit selects loadMessageListForSearch, and a forwarded message
	 * replaces the draft in initContentIfDraft.
	 */
	public void getDataFromIntent(Intent intent) {
		mChatJid = intent.getStringExtra("key_chat_jid");
		mSearchMsgBean = intent.getParcelableExtra("key_chat_search_item");
		mReceivedMsgBean = intent.getParcelableExtra("key_chat_transmit_item");
		boolean isGroupToGroup = intent.getBooleanExtra("key_is_group_to_group", false);
		// The admin is taken only while the field is still null, so a later intent without the
		// extra keeps the earlier value.
		if(severNumAdminEmp==null)
		severNumAdminEmp=intent.getParcelableExtra("ServeNumAdminEmp");
		// Two fixed service jids get dedicated title strings. Other service chats use the show
		// name from ServerNumCache, or the generic chat_service string when the cache has no
		// entry.
		if("s_f84d705ae09f475d9343623e350fef42".equals(mChatJid))serveNumGroupTitleName=MyApplication.getInstance().getResources().getString(R.string.conference_assistant);
		else if("s_0053500ca2df48e29c9464044a37f2ba".equals(mChatJid))serveNumGroupTitleName=MyApplication.getInstance().getResources().getString(R.string.calendar_concierge);
		else if(XmppTools.getInstance().isServeChatByJid(mChatJid))
		{
			ServerNumBean snb=ServerNumCache.getInstance().getSerNumByUserId(mChatJid);
			if(snb!=null)  serveNumGroupTitleName=snb.getSShowName();
			else serveNumGroupTitleName=MyApplication.getInstance().getResources().getString(R.string.chat_service);
		}
		// For group-to-group navigation the edited group name is applied on a worker thread.
		// Otherwise the name extra is used only for non-group chats, because getChiName takes
		// group names from GroupChatCacheManager.
		if (isGroupToGroup) {
			changeGroupFromIntent(intent);
		} else {
			if (!TextUtils.isEmpty(mChatJid) && !XmppTools.getInstance().isGroupChat(mChatJid)) {
				mChatName = intent.getStringExtra("key_chat_name");
			}
		}
		// For ordinary group chats this only logs the result of queryGroupShot; nothing is stored.
		if(XmppTools.getInstance().isGroupChat(mChatJid)){
			if(!XmppTools.getInstance().isGroupServeChatByJid(mChatJid))
				Log.i("ChatSdk","detail getGroupShot "+ ChatClientManager.getInstance().queryGroupShot(XmppTools.getInstance().getNameByJid(mChatJid)));
		}
	}
	public EmpFriBean getSeverNumAdminEmp(){
		return this.severNumAdminEmp;
	}

	/**
	 * Runs on the pool. It writes the edited name into the cached GroupChat when both exist, then
	 * posts MSG_GROUP_NAME_UPDATE so setActionbarTitle runs on the handler thread.
	 */
	private void changeGroupFromIntent(final Intent intent) {
		doMultiThread(new Runnable() {

			@Override
			public void run() {
				String groupNameEdit = intent.getStringExtra("key_group_name_edit");
				GroupChat cacheGroupbean = GroupChatCacheManager.getInstance().get(mChatJid);
				if (!TextUtils.isEmpty(groupNameEdit) && cacheGroupbean != null) {
					cacheGroupbean.setName(groupNameEdit);
				}
	          	// The update is posted even when the name was empty or no cache entry existed, so
	          	// the title is rebuilt in every case.
	          	Message m = mLoadHandler.obtainMessage(LoadHandler.MSG_GROUP_NAME_UPDATE);  
            	m.obj = groupNameEdit;
				m.sendToTarget();
			}
		});
	}

	public boolean isGroupChat() {
		return XmppTools.getInstance().isGroupChat(mChatJid);
	}

	public String getChatJid() {
		return mChatJid;
	}

	/**
	 * Group chats prefer the cached group name and fall back to mChatName when the group is not
	 * cached. One-to-one chats return mChatName directly.
	 */
	public String getChiName() {
		if (isGroupChat()) {
			GroupChat cacheGroup = GroupChatCacheManager.getInstance().get(mChatJid);
			return cacheGroup != null ? cacheGroup.getName() : mChatName;
		} else {
			return mChatName;
		}
	}

	public boolean isBroadcastMessage() {
		return !TextUtils.isEmpty(mChatJid) && "all@broadcast.im.example".equals(mChatJid);
	}

	/**
	 * True when XmppTools classifies the jid as either the broadcast channel or the approval
	 * assistant.
	 */
	public boolean isBroadcastOrSysNotifyMessage() {
		return !TextUtils.isEmpty(mChatJid) && (XmppTools.getInstance().isBrodcastByJid(mChatJid)
				|| XmppTools.getInstance().isApprovalAssistanByJid(mChatJid));
	}

	public boolean isServerNumberMessage() {
		return !TextUtils.isEmpty(mChatJid) && XmppTools.getInstance().isServeChatByJid(mChatJid);
	}

	/**
	 * Resets the cursor so the next page starts at the newest message and is delivered as
	 * MSG_SUC_LIST_FRESH, which replaces the list instead of prepending.
	 */
	public void loadMessageList() {
		mLastMsgDate = null;
		loadMoreMessageList(-1);
	}

	/**
	 * count -1 requests a normal page of 20. Any other count loads that many rows and sets
	 * mLoadAllUnread; for example, count 35 queries 35 rows.
	 */
	public void loadMoreMessageList(final int count) {
		doMultiThread(new Runnable() {

			@Override
			public void run() {
				// mLoadAllUnread is shared with LoadHandler, which reads it later to choose the
				// scroll position for this page.
				mLoadAllUnread = -1 != count ? true : false;
				int num = mLoadAllUnread ? count : 20;
				long start = System.currentTimeMillis();
				// The query pages from mLastMsgDate; after the reverse below, index 0 becomes the
				// next cursor.
				List<MessageBean> newDataList = MySqlFactory.getInstance().getChatManager().queryByIndex(mChatJid, mLastMsgDate, num, true);
				// A text message's url holds the id of the message it quotes. The quote preview is
				// rebuilt as name:content only when it is not stored yet and the quoted row is
				// itself text.
				for(MessageBean bean : newDataList) {
					if (bean.getType().equals("text")) {
						String url = bean.getUrl();
						if(!TextUtils.isEmpty(url)) {
							String quoteContent = bean.getQuoteContent();
							if(TextUtils.isEmpty(quoteContent)) {
								MessageBean msg = MySqlFactory.getInstance().getChatManager().queryMessageBeanByMessageId(mChatJid, url);
								if(null != msg && msg.getType().equals("text")) {
									String showName = XmppTools.getInstance().getNameByPinyin(msg.getSendJid());
									bean.setQuoteContent(showName + ":" + msg.getContent());
								}
							}
						}
					}
				}
				long end = System.currentTimeMillis();
				Logger.i(TAG, "loadMoreMessageList time = " + (end - start));
				// Fewer rows than requested means history is exhausted; for example, 12 rows
				// returned for num 20. The end marker is queued before the data message, so the
				// handler sets it first.
				if (newDataList.size() < num) {
					mLoadHandler.sendEmptyMessage(MSG_LOAD_NO_MORE);
				}

				// Filtering runs before the reverse and the cursor update, so rows removed here
				// never become the cursor.
				filterBroadMsg(newDataList);
				Collections.reverse(newDataList);
				// The read receipt is sent only for normal pages. With an explicit count
				// (mLoadAllUnread), rows are marked read locally but no receipt is sent.
				updateMessageList2IsRead(newDataList, !mLoadAllUnread);
				// Chosen before the cursor moves: a null cursor means this is the first page and
				// the list is replaced, while any later page is prepended.
				int what = mLastMsgDate == null ? MSG_SUC_LIST_FRESH : MSG_SUC_ADAPTER_FRESH;
				if (newDataList.size() > 0) {
					// A leading cleartype row is dropped after the reverse and before the cursor
					// update, so the cursor comes from the next row instead.
					if ("cleartype".equals(newDataList.get(0).getType())) {
						newDataList.remove(0);
					}
				}
				// An empty page leaves the cursor unchanged, so a repeated pull queries the same
				// range again.
				if( newDataList.size()>0){
					mLastMsgDate = newDataList.get(0).getDate();
				}
				Message msg = mLoadHandler.obtainMessage(what);
				msg.obj = newDataList;
				mLoadHandler.sendMessage(msg);
			}
		});
	}

	/** 信息中心需要根据有效单位过滤广播消息 */
	private void filterBroadMsg(List<MessageBean> newDataList) {
		// Runs only for the broadcast chat. Each body is parsed as ChatExtendBean, and rows whose
		// S_ENT_ID is not found in EntCache are removed. Rows that fail to parse keep a null
		// result and stay in the list.
		if(!XmppTools.getInstance().isBrodcastByJid(mChatJid))
			return;
		List<MessageBean> messageList = new ArrayList<MessageBean>();
		if (gson == null)
			gson = new Gson();
		for(MessageBean bean : newDataList) {
			ChatExtendBean chatExt = null;
			try {
				chatExt = gson.fromJson(bean.getContent(), ChatExtendBean.class);
			} catch (Exception e) {
			}
			if(chatExt != null && EntCache.getInstance().getEnty(chatExt.getS_ENT_ID()) == null)
				messageList.add(bean);
		}

		if(!messageList.isEmpty())
			newDataList.removeAll(messageList);
	}

	public void loadMessageListForSearch() {
		mLastMsgDate = null;
		loadMessageListBySearchItem();
	}

	/**
	 * Loads the rows around mSearchMsgBean and posts MSG_LIST_FRESH_POSITION, which replaces the
	 * list and scrolls to the hit. When no search item is set, nothing is posted.
	 */
	private void loadMessageListBySearchItem() {
		doMultiThread(new Runnable() {

			@Override
			public void run() {
				if (mSearchMsgBean != null) {
					List<MessageBean> listFromDB = MySqlFactory.getInstance().getChatManager()
							.queryMessageListBySearchItem(mSearchMsgBean);
					filterBroadMsg(listFromDB);
					// Search results are marked read locally with no read receipt.
					updateMessageList2IsRead(listFromDB, false);
					int length = listFromDB.size();
					if (length > 0) {
						mLastMsgDate = listFromDB.get(0).getDate();
					}
					// The position is the last index whose date equals the search item's date, or
					// 0 when none matches; for example, matches at 4 and 7 give 7.
					int position = 0;
					for (int i = 0; i < length; i++) {
						if (mSearchMsgBean.getDate().equals(listFromDB.get(i).getDate())) {
							position = i;
						}
					}

					Message msg = mLoadHandler.obtainMessage(LoadHandler.MSG_LIST_FRESH_POSITION);
					msg.obj = listFromDB;
					msg.arg1 = position;
					mLoadHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Walks from the end of the list to the start, turning every readedMsgId of 0 into -1 in
	 * memory. Only the first received unread row met on this walk triggers messageReaded, because
	 * the flag is cleared after the call.
	 */
	private void updateMessageList2IsRead(List<MessageBean> newDataList, boolean isNeedReadReceipt) {
		if (newDataList == null || newDataList.isEmpty()) {
			return;
		}
		boolean isGroupChat = XmppTools.getInstance().isGroupChat(mChatJid);
		// Example: rows [A received 0, B sent 0, C received 0] all become -1, and the single
		// receipt is sent while visiting C.
		for (int i = newDataList.size(); i > 0; i--) {
			MessageBean msgBean = newDataList.get(i - 1);
			if ("0".equals(msgBean.getReadedMsgId())) {
				msgBean.setReadedMsgId("-1");
				if(isNeedReadReceipt && msgBean.isReceived()){// 只为最新一条未读的接收消息发送一次回执
					ChatClientManager.getInstance().messageReaded(XmppTools.getInstance().getNameByJid(msgBean.getChatJid()), isGroupChat);
					isNeedReadReceipt = false;
				}
			}
		}

		// The database rows are updated only when the unread cache still counts unread messages
		// for this chat.
		if (MessageListStatisCache.getInstance().getUnReadCount(mChatJid) > 0) {
			MySqlFactory.getInstance().getChatManager().updateIsReadRowByChatJid(mChatJid, false);
		}
	}

	/**
	 * Lets pool threads show a toast by routing the resource id through LoadHandler, which calls
	 * ToastUtil on its own thread.
	 */
	private void sendToast(int resId) {
		Message msg = Message.obtain();
		msg.what = TAG_TOAST;
		msg.obj = resId;
		mLoadHandler.sendMessage(msg);
	}

	/**
	 * Checks the chat kinds in a fixed order: service number, broadcast, approval assistant,
	 * group, then friend. The first match sets mChatName and the message type passed to the view.
	 */
	private void setActionbarTitle() {
		String messageType = MessageBean.MessageType.MESSAGE_NORNAL;
		if (XmppTools.getInstance().isServeChatByJid(mChatJid)) {
			messageType = MessageBean.MessageType.MESSAGE_SERVER_NUMBER;
			mChatName = serveNumGroupTitleName;
		} else if (XmppTools.getInstance().isBrodcastByJid(mChatJid)) {
			mChatName = mChatDetailView.getContext().getString(R.string.broadcast_message);
			messageType = MessageBean.MessageType.MESSAGE_BROADCAST;
		} else if (XmppTools.getInstance().isApprovalAssistanByJid(mChatJid)) {
			mChatName = mChatDetailView.getContext().getString(R.string.approval_assistant);
			messageType = MessageBean.MessageType.MESSAGE_APPROVAL_ASSISTANT;
		} else if (XmppTools.getInstance().isGroupChat(mChatJid)) {
			GroupChat cacheGroup = GroupChatCacheManager.getInstance().get(mChatJid);
			// An uncached group returns before setActionbarTitleWithName, so the title stays as it
			// was.
			if (cacheGroup == null)
				return;
			// A data1 value of 1 hides the menu and disables sending; any other value enables them
			// again.
			mChatDetailView.hideActionBarMenuAndloseSendFunction("1".equals(cacheGroup.getData1()));
			if (!"1".equals(cacheGroup.getStatus())) {// 没有群名称时
				mChatName = mChatDetailView.getContext().getString(R.string.group_name_default, GroupChat.getMembersCount(cacheGroup) + "");
			} else {// 已经创建群名称时
				mChatName = mChatDetailView.getContext().getString(R.string.group_name_customname, cacheGroup.getName(),
						GroupChat.getMembersCount(cacheGroup) + "");
			}
		} else {
			// A friend with no entry in FriEntCache keeps the mChatName taken from the intent.
			ArrayList<EmpFriBean> empList = FriEntCache.getInstance().getFriEmpMsgById(mChatJid);
			if (empList != null && !empList.isEmpty()) {
				mChatName = empList.get(0).getOthersName();
			}
		}
		mChatDetailView.setActionbarTitleWithName(mChatName, messageType, XmppTools.getInstance().isGroupChat(mChatJid));
	}

	public  void setHeadViewTitle(int count,String time,String invitor){
		mChatDetailView.setHeadViewTitle(count,time,invitor);
	}
	public void setHeadShow(Boolean type){
		mChatDetailView.setHeadShow(type);
	}

	/**
	 * Sends with no file name override; see the three-argument form.
	 */
	public void sendMsg(String path, int code) {
		sendMsg(path, code, null);
	}

	public void sendMsg(final String path, final int code, final String recFileName) {
		Logger.i(TAG, "sendMsg path--" + path + ",code--" + code + "--recFileName = " + recFileName);
		// Codes are 0 text, 2 video, 3 picture and 4 file. A non-empty path is validated on the
		// caller thread, where checkFile toasts the reason and the send is abandoned. An empty
		// path skips this check and is rejected per case on the worker.
		if (!TextUtils.isEmpty(path) && checkFile(path) != 0) {
			Logger.i(TAG, "checkFile file is not valid , path--" + path);
			return;
		}
		doMultiThread(new Runnable() {

			@Override
			public void run() {
				long currTime = System.currentTimeMillis();
				Logger.i(TAG, "time --" + currTime);
				MessageBean msgBean = new MessageBean();
				msgBean.setDate(currTime + "");
				boolean isSnapMsg = SpUserUtils.getInstance().getSnapChat(mChatJid);
				// Snap-chat conversations prefix the id with burn_, which receiveCallback checks
				// to record the read time.
				msgBean.setMessageId(isSnapMsg ? "burn_" + UUID.randomUUID().toString() : UUID.randomUUID().toString());
				msgBean.setIsFaild(Constants.XmppConst.ISSENDING);
				// The stored chat jid is normalised through getJabberID, and the sender is the
				// account jid.
				msgBean.setChatJid(XmppTools.getInstance().getJabberID(mChatJid));
				msgBean.setReadedMsgId("-1");
				msgBean.setSendJid(AccountUtils.getAccountJid()); // 保存user的jid
				switch (code) {
				case 0: // 文本
					String content = mChatDetailView.getEditContentText();
					// An empty text returns from run, so the quote-clear and scroll messages at
					// the end are not posted.
					if (toastError(content, R.string.chat_content))
						return;
					msgBean.setType("text");
					msgBean.setIsFaild(Constants.XmppConst.ISSENDING);
					msgBean.setTypeex("");
					msgBean.setThumb("");
					msgBean.setUrl("");
					// The quoted message id travels in url; loaders and receiveCallback read it
					// back to rebuild the quote preview.
					String quoteMsgId = mChatDetailView.getQuoteMsgId();
					if(!TextUtils.isEmpty(quoteMsgId))
						msgBean.setUrl(quoteMsgId);

					// The length check runs after the fields are filled and before sending.
					// toastError is given an empty string here so that it toasts and returns true.
					if (content.length() - MAX_TEXT_MSG > 0) {
						toastError("", R.string.chat_super_content);
						return;
					}

					msgBean.setContent(content);
					XmppTools.getInstance().sendMessage(msgBean);
					mLoadHandler.sendEmptyMessage(LoadHandler.MSG_SUC_CLEAR_EDIT_CONTENT);
					break;
				// Picture and video sends follow the same order: dispatch so the row appears,
				// record the local path, then queue the upload. url keeps the local path for the
				// upload. Any exception toasts file_choose_none, and the switch still reaches the
				// quote-clear and scroll messages.
				case 3: // 图片
					if (toastError(path, R.string.file_choose_none))
						return;
					try {
						File picFile = new File(path);
						long picFileSize = picFile.length();
						byte[] pb = BitmapUtils.getImageThumbnail(path, PIC_THUMB_MAX_WIDTH);
						String pic = Base64Tools.encodeBytes(pb);
						Logger.i("thumbSize", "-----------------thumbSize = " + (pic.length() / 1024));
						msgBean.setType("pic");
						msgBean.setIsFaild(Constants.XmppConst.IS_UPLOAD_ING);
						msgBean.setContent(picFile.getName());
						msgBean.setTypeex(MessageBean.getFileTypeex(picFileSize));
						msgBean.setThumb(pic);
						msgBean.setUrl(path);

						// dispatchSendMessage comes back through sendCallBack and adds the row to
						// the list, which the upload's progress tags rely on.
						XmppChatManagerListener.getInstance().dispatchSendMessage(msgBean);
						saveFilePath2DB(msgBean);
						postUploadFiles(msgBean);
					} catch (Exception e) {
						Logger.i(TAG, "pic Error e=" + e);
						sendToast(R.string.file_choose_none);
					}
					break;
				// The video thumbnail is a mini-kind frame scaled to PIC_THUMB_MAX_WIDTH,
				// compressed and Base64-encoded.
				case 2: // 视频
					if (toastError(path, R.string.file_choose_none))
						return;
					try {
						File video = new File(path);
						long videoSize = video.length();
						// MediaPlayer is prepared only to read the duration in milliseconds.
						MediaPlayer mediaPlayer = new MediaPlayer();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						msgBean.setIsFaild(Constants.XmppConst.IS_UPLOAD_ING);
						mediaPlayer.setDataSource(path);
						mediaPlayer.prepare();
						long duration = mediaPlayer.getDuration();
						// Durations under one second are raised to 1000 ms, so content holds whole
						// seconds and is at least 1; for example, 2500 ms is stored as 2.
						if (duration < 1000) {
							duration = 1000;
						}
						Logger.i("ME", "url=" + path + ",,,videoTime=" + duration);
						byte[] b = BitmapUtils.compressImage(getVideoThumbPic(path, MediaStore.Video.Thumbnails.MINI_KIND, PIC_THUMB_MAX_WIDTH));
						String videocons = Base64Tools.encodeBytes(b);
						Logger.i("thumbSize", "-----------------thumbSize = " + (videocons.length() / 1024));
						msgBean.setType("video");
						msgBean.setContent(duration / 1000 + "");
						msgBean.setTypeex(MessageBean.getFileTypeex(videoSize));
						msgBean.setThumb(videocons);
						msgBean.setUrl(path);

						XmppChatManagerListener.getInstance().dispatchSendMessage(msgBean);
						saveFilePath2DB(msgBean);
						postUploadFiles(msgBean);
					} catch (Exception e) {
						Logger.i(TAG, "VIDEO Error e=" + e);
						sendToast(R.string.file_choose_none);
					}
					break;
				// Files carry no thumbnail. Their size is encoded into typeex by
				// MessageBean.getFileTypeex.
				case 4: // 文件
					if (toastError(path, R.string.file_choose_kit))
						return;
					File file = new File(path);
					long fileSize = file.length();
					String fileName = file.getName();
					msgBean.setType("file");
					msgBean.setIsFaild(Constants.XmppConst.IS_UPLOAD_ING);
					// The caller-supplied name wins over the file's own name when it is not empty.
					msgBean.setContent(!TextUtils.isEmpty(recFileName) ? recFileName : fileName);
					msgBean.setTypeex(MessageBean.getFileTypeex(fileSize));
					msgBean.setThumb("");
					msgBean.setUrl(path);

					XmppChatManagerListener.getInstance().dispatchSendMessage(msgBean);
					saveFilePath2DB(msgBean);
					postUploadFiles(msgBean);
					break;

				default:
					break;
				}
				// Reached after every case that breaks, including default and caught exceptions,
				// but not after an early return.
				mLoadHandler.sendEmptyMessage(LoadHandler.MSG_SUC_QUOTE_CLEAR);
				mLoadHandler.sendEmptyMessage(LoadHandler.MSG_SUC_EDIT_SCROLL);
			}

		});
	}

	/**
	 * Revalidates the local file first; an invalid file returns after checkFile has toasted.
	 * Otherwise the message is marked uploading, dispatched, its path recorded again and the
	 * upload queued.
	 */
	private void uploadSend(MessageBean msgBean) {
		int fileState = checkFile(msgBean.getUrl());
		if (fileState != 0) {
			return;
		}
		msgBean.setIsFaild(Constants.XmppConst.IS_UPLOAD_ING);
		XmppChatManagerListener.getInstance().dispatchSendMessage(msgBean);
		saveFilePath2DB(msgBean);
		postUploadFiles(msgBean);
	}

	/**
	 * getIsFaild must hold a decimal integer string, or parseInt throws NumberFormatException.
	 * Values other than 0, 4 and 5 are ignored.
	 */
	public void reSendMsg(MessageBean msgBean) {
		int status = Integer.parseInt(msgBean.getIsFaild());
		switch (status) {
			case 0:

				if ("text".equals(msgBean.getType()) || TextUtils.isEmpty(msgBean.getUrl())
						|| msgBean.getUrl().startsWith("http://")) {
					msgBean.setIsFaild(Constants.XmppConst.ISSENDING);
					msgBean.setAdminEmp(severNumAdminEmp);
					XmppTools.getInstance().sendMessage(msgBean);
				} else {
					uploadSend(msgBean);
				}

				break;
			case 4:
			case 5:
				uploadSend(msgBean);
				break;
		}
	}

	/**
	 * The LocalFileBean is filled on the caller thread from the message's current values: content
	 * as file name, url as path. Only the insert is deferred to doWriteAheadDb.
	 */
	private static void saveFilePath2DB(MessageBean msgBean) {
		String user_id = AccountUtils.getAccountName();
		final LocalFileBean fileBean = new LocalFileBean();
		fileBean.setMessageId(msgBean.getMessageId());
		fileBean.setUserId(user_id);
		fileBean.setFileName(msgBean.getContent());
		fileBean.setFilePath(msgBean.getUrl());
		fileBean.setDate(msgBean.getDate());
		fileBean.setFileType(msgBean.getType());
		Runnable run = new Runnable() {

			@Override
			public void run() {
				MySqlFactory.getInstance().getFilesPathDbManager().insertByFileBean(fileBean);
			}
		};
		MySqlFactory.getInstance().doWriteAheadDb(run);
	}

	/**
	 * View.post queues upLoadFiles on the main thread, so mTask.start runs there even when sendMsg
	 * is on the pool.
	 */
	private void postUploadFiles(final MessageBean msgBean) {
		mChatDetailView.getChatListView().post(new Runnable() {

			@Override
			public void run() {
				upLoadFiles(msgBean);
			}
		});
	}

	/**
	 * Resolves the Uri to a file path. When no path can be resolved, the Uri's string form is
	 * checked instead.
	 */
	public int checkFile(Uri uri) {
		String filePath = FileUtils.getPath(MyApplication.getInstance(), uri);
		filePath = TextUtils.isEmpty(filePath) ? uri + "" : filePath;
		return checkFile(filePath);
	}

	/**
	 * A return of 0 means the file is valid. 2048 and 2049 toast file_not_exit and 2050 toasts
	 * file_too_large; any other non-zero value is returned without a toast.
	 */
	private int checkFile(String filePath) {
		int state = FileUtils.isFileValid(filePath);
		switch (state) {
		case 2048:
		case 2049:
			ToastUtil.getInstance().showToastBottom(mChatDetailView.getContext(), R.string.file_not_exit);
			break;

		case 2050:
			ToastUtil.getInstance().showToastBottom(mChatDetailView.getContext(), R.string.file_too_large);
			break;
		}
		return state;
	}

	/**
	 * The task key is chatJid + CHAT_GROUP_AT_SPACE + messageId. complete, progress and cancel
	 * recover the message id from it with ChatUtils.getJidMsgId(key, 1).
	 */
	private void upLoadFiles(MessageBean msgBean) {
		String sendFile = msgBean.getUrl();
		Logger.i(TAG, "开始上传 uploadFiles, originalUrl=" + sendFile);
		RequestUpload request = new RequestUpload();
		HttpEntity httpEntity = request.getHttpEntity();
		httpEntity.getResult().setBaseKey(msgBean.getChatJid().concat(Constants.CHAT_GROUP_AT_SPACE).concat(msgBean.getMessageId()));
		request.userId = AccountUtils.getAccountName();
		request.uploadFile = sendFile;
		mTask.start(httpEntity);
	}

	/**
	 * Marks the message as downloading and, except for voice, dispatches it as received so its row
	 * shows that state. The download then starts immediately if storage permission is already
	 * granted, or from the listener once it is granted.
	 */
	public void downLoadFiles(MessageBean msgBean) {
		final MessageBean finalMsgBean = msgBean;
		msgBean.setIsFaild(Constants.XmppConst.IS_DOWNLOAD_ING);
		if(!"voice".equals(msgBean.getType()))
		XmppChatManagerListener.getInstance().dispatchReceiveMessage(msgBean);
		boolean result = PermissionHelper.checkPermission((Activity)mChatDetailView.getContext(), PermissionHelper.PermissionType.WRITE_EXTERNAL_STORAGE,
				new PermissionHelper.OnPermissionThroughActionListener() {
					@Override
					public void onThroughAction() {
						downLoadFile(finalMsgBean);
					}
				});
		if(result) {
			downLoadFile(msgBean);
		}

	}

	public void downLoadFile(MessageBean msgBean) {
		if(msgBean != null) {
			// Uses the same task key format as upLoadFiles, so the callbacks can find the row.
			HttpEntity httpEntity = new RequestDownload(msgBean.getUrl()).getHttpEntity();
			httpEntity.getResult().setBaseKey(msgBean.getChatJid().concat(Constants.CHAT_GROUP_AT_SPACE).concat(msgBean.getMessageId()));
			mTask.start(httpEntity);
		}
	}

	/**
	 * Looks up the progress bar, cancel icon and result icon by their tags and hides all three. If
	 * any is missing, for example because the row is scrolled off screen, nothing changes.
	 */
	private void onProgressComplete(String key) {
		ListView listView = mChatDetailView.getChatListView();

		String progressBarkey = getProgressBarKey(key);
		String imvCancelkey = getImageCancelKey(key);
		String imvResultkey = getImageResultKey(key);

		View progressBarView = listView.findViewWithTag(progressBarkey);
		View imvCancleView = listView.findViewWithTag(imvCancelkey);
		View imvResultView = listView.findViewWithTag(imvResultkey);
		if (null == progressBarView || null == imvCancleView || null == imvResultView)
			return;

		ProgressBar progressBar = (ProgressBar) progressBarView;
		ImageView imvCancel = (ImageView) imvCancleView;
		ImageView imvResult = (ImageView) imvResultView;

		progressBar.setVisibility(View.GONE);
		imvCancel.setVisibility(View.GONE);
		imvResult.setVisibility(View.GONE);
	}

	/**
	 * Redraws only on even progress values, so 37 is skipped and 38 is applied. When the cancel
	 * icon is hidden, the bar and cancel icon are shown and the result icon hidden, which starts
	 * the progress display.
	 */
	private void onProgress(String key, int progress) {
		if (progress % 2 == 0 && mChatDetailView != null) {// 只在偶数进度时刷新
			ListView listView = mChatDetailView.getChatListView();

			String progressBarkey = getProgressBarKey(key);
			String imvCancelkey = getImageCancelKey(key);
			String imvResultkey = getImageResultKey(key);

			View progressBarView = listView.findViewWithTag(progressBarkey);
			View imvCancleView = listView.findViewWithTag(imvCancelkey);
			View imvResultView = listView.findViewWithTag(imvResultkey);
			if (null == progressBarView || null == imvCancleView || null == imvResultView)
				return;

			ProgressBar progressBar = (ProgressBar) progressBarView;
			ImageView imvCancel = (ImageView) imvCancleView;
			ImageView imvResult = (ImageView) imvResultView;
			if (View.GONE == imvCancel.getVisibility()) {
				imvCancel.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				imvResult.setVisibility(View.GONE);
			}
			progressBar.setProgress(progress);
		}
	}

	private Bitmap getVideoThumbPic(String url, int type, int width) {
		Bitmap bitmap = BitmapUtils.getVideoThumbPic(url, type, width);
		return bitmap;
	}

	/**
	 * Returns true after queuing the toast when str is empty; callers use the result to abort.
	 */
	private boolean toastError(String str, int resId) {
		if (TextUtils.isEmpty(str)) {
			sendToast(resId);
			return true;
		}
		return false;
	}

	/**
	 * Runs on the caller thread. Unlike sendMsg, it stores mChatJid as given, the account name as
	 * sender and a readedMsgId of 0. The recorded duration in seconds goes into typeex.
	 */
	public void sendRecord(String url ,int second) {
		if (toastError(url, R.string.voice_send_error))
			return;
		MessageBean msgBean = new MessageBean();
		long currTime = System.currentTimeMillis();
		msgBean.setType("voice");
		msgBean.setContent("");
		msgBean.setTypeex(second + "");
		msgBean.setThumb("");
		msgBean.setDate(currTime + "");
		boolean isSnapChat = SpUserUtils.getInstance().getSnapChat(mChatJid);
		msgBean.setMessageId(isSnapChat ? "burn_" + UUID.randomUUID().toString() : UUID.randomUUID().toString());
		msgBean.setIsFaild(Constants.XmppConst.IS_UPLOAD_ING);
		msgBean.setChatJid(mChatJid);
		msgBean.setReadedMsgId("0");
		msgBean.setSendJid(AccountUtils.getAccountName());
		msgBean.setUrl(url);
		Logger.i("ME", "MessageBean =" + msgBean.toString());
		// The local path is recorded before dispatch. The upload is queued last, on the list
		// view's thread.
		saveFilePath2DB(msgBean);

		XmppChatManagerListener.getInstance().dispatchSendMessage(msgBean);
		postUploadFiles(msgBean);
	}

	public String createRecordSavePath() {
		return FileUtils.createDirectory(Constants.Files.APP_AUDIO_FILES_PATH);
	}

	public List<MessageBean> getMessageList() {
		return mChatItemDatas;
	}

	/**
	 * Messages for other chats are ignored. The map step runs on the io scheduler because it reads
	 * the database; the subscriber runs on the main thread and touches the list and the view.
	 */
	@Override
	public void receiveCallback(final MessageBean msgBean) {
		if(TextUtils.isEmpty(msgBean.getChatJid()) || !msgBean.getChatJid().equals(mChatJid)){
			return;
		}
		Log.i(TAG,"----------receiveCallback----"+msgBean.toString());
		Observable.just(msgBean).map(new Func1<MessageBean, MessageBean>() {
			@Override
			public MessageBean call(MessageBean msgBean) {
                // The chat is open, so its unread count and marker are cleared for every accepted
                // message.
                MessageListStatisCache.getInstance().removeMessageCountAndSign(mChatJid);
				// Snap-chat messages get their read time recorded with the current clock through
				// doWriteAheadDb.
				if (msgBean.getMessageId().startsWith("burn_")) {
					MySqlFactory.getInstance().doWriteAheadDb(() ->
							MySqlFactory.getInstance().getSnapChatManager().setMessageRead(mChatJid, msgBean.getMessageId(), System.currentTimeMillis() + ""));
				}
				// A cancelled reservation clears roomid on every listed row with the same room.
				// This is posted to LoadHandler because mChatItemDatas belongs to that thread.
				if(msgBean.getType().equals("reservationmeeting")) {
					if(gson==null)
						gson=new Gson();
					ChatExtendBean extend = gson.fromJson(msgBean.getContent(),ChatExtendBean.class);
					if(extend.getN_TYPE() == ChatExtendMessageType.TYPE_RESERVATION && "cancel".equals(extend.getOptionType())) {
						mLoadHandler.post(() -> {
						for(MessageBean bean : mChatItemDatas) {
							if(!TextUtils.isEmpty(bean.getRoomid()) && bean.getRoomid().equals(msgBean.getRoomid())) {
								bean.setRoomid("");
							}
						}
						});
					}
				}
				// Builds the same name:content quote preview as loadMoreMessageList, but only when
				// the quoted row is text.
				if (msgBean.getType().equals("text")) {
					String url = msgBean.getUrl();
					if (!TextUtils.isEmpty(url)) {
						MessageBean quotemessage = MySqlFactory.getInstance().getChatManager().queryMessageBeanByMessageId(mChatJid, url);
						if (quotemessage != null && quotemessage.getType().equals("text")) {
							String showName = XmppTools.getInstance().getNameByPinyin(quotemessage.getSendJid());
							msgBean.setQuoteContent(showName + ":" + quotemessage.getContent());
						}
					}
				}
				return msgBean;
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<MessageBean>() {
					@Override
					public void call(MessageBean msgBean) {
						// isReceiver true sends received voice to the IS_RECEIVING_SUCCEED state
						// rather than IS_VOICE_READ.
						updateMessage2Read(msgBean, true, true);

						updateMsgStatusInAdapter(msgBean);

						// For a failed send, ImErrorStateManager invokes the listener with an
						// error code. Only RET_MSG_TOO_MUCH and RET_SENDERROR show a toast.
						if (msgBean.getIsFaild().equals(Constants.XmppConst.ISSENDFAIL)) {
                            try {
                                ImErrorStateManager.getInstance().performErrorAction(new ImErrorStateManager.MessageServiceResultListener() {
                                    @Override
                                    public boolean onError(int errorCode, Object o) {
                                        if (errorCode == IMStatusCodeConstant.RET_MSG_TOO_MUCH) {
                                            ToastUtil.getInstance().showToastCenter(mChatDetailView.getContext(), mChatDetailView.getContext().getResources().getString(R.string.ret_msg_too_much));

                                        } else if (errorCode == IMStatusCodeConstant.RET_SENDERROR) {
                                            ToastUtil.getInstance().showToastCenter(mChatDetailView.getContext(), mChatDetailView.getContext().getResources().getString(R.string.ret_msg_send_error));

                                        }
                                        return true;
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.d(TAG, "错误消息未处理");
                            }
						}
					}
				});
	}

	/**
	 * View-driven path, for example after a voice clip plays. isReceiver false moves received
	 * voice to IS_VOICE_READ.
	 */
	public void updateMsg2Read(MessageBean msgBean, boolean isListViewScrollEnd) {
		updateMessage2Read(msgBean, false, isListViewScrollEnd);
		updateMsgStatusInAdapter(msgBean);
	}

	/**
	 * Has three outcomes. A voice message still downloading is persisted and its download started.
	 * An already-read voice message is not persisted and may trigger the next-clip broadcast.
	 * Anything else is marked read (-1) and persisted through doWriteAheadDb.
	 */
	private void updateMessage2Read(MessageBean msgBean, boolean isReceiver, boolean isListViewScrollEnd) {
		final MessageBean finalMsg = msgBean;
		if ("voice".equals(msgBean.getType())
				&& Constants.XmppConst.IS_DOWNLOAD_ING.equals(msgBean.getIsFaild())) {
			Runnable run = new Runnable() {

				@Override
				public void run() {
					MySqlFactory.getInstance().getChatManager().insertByMessageBean(finalMsg);
				}
			};
			
		     MySqlFactory.getInstance().doWriteAheadDb(run);
			downLoadFiles(msgBean);
		} else {
			// A readedMsgId other than 0 together with IS_VOICE_READ marks a voice clip that was
			// already read. ACTION_PLAY_NEXT is broadcast with its id only when
			// isListViewScrollEnd is false.
			if (!"0".equals(msgBean.getReadedMsgId())
					&& Constants.XmppConst.IS_VOICE_READ.equals(msgBean.getIsFaild())) {
				if (!isListViewScrollEnd && "voice".equals(msgBean.getType())
						&& Constants.XmppConst.IS_VOICE_READ.equals(msgBean.getIsFaild())) {
					Intent intent = new Intent();
					intent.setAction(ReceiverActions.ACTION_PLAY_NEXT);
					intent.putExtra(ReceiverActions.ACTION_PLAY_NEXT, msgBean.getMessageId());
					mChatDetailView.getContext().sendBroadcast(intent);
				}
			} else {
				// Only received voice messages change state here. Every message on this branch
				// gets readedMsgId -1 before it is persisted.
				if ("voice".equals(msgBean.getType()) && msgBean.isReceived()) {
					if (isReceiver) {
						msgBean.setIsFaild(Constants.XmppConst.IS_RECEIVING_SUCCEED);
					} else {
						msgBean.setIsFaild(Constants.XmppConst.IS_VOICE_READ);
					}
				}
				msgBean.setReadedMsgId("-1");
				Runnable run = new Runnable() {

					@Override
					public void run() {
						MySqlFactory.getInstance().getChatManager().insertByMessageBean(finalMsg);
					}
				};
		     MySqlFactory.getInstance().doWriteAheadDb(run);
			}

		}

	}

	/**
	 * Replaces the listed copy when the message is already shown, otherwise appends it through
	 * scrollToEnd. Exceptions are logged rather than thrown to the Rx subscriber.
	 */
	private void updateMsgStatusInAdapter(MessageBean msgBean) {
		int index = getIndexInList(msgBean);
		try {
			if (index > -1) {
				// Voice and video meeting messages are removed and re-appended, so they move to
				// the bottom.
				if ("voicemeeting".equals(msgBean.getType())
						|| "videomeeting".equals(msgBean.getType())) {
					mChatItemDatas.remove(index);
					mChatDetailView.setAdapterDataSet(mChatItemDatas);
					scrollToEnd(msgBean);
					return;
				}
				// A row that is already readmsg is redrawn unchanged and is not replaced.
				MessageBean listBean = mChatItemDatas.get(index);
				if ("readmsg".equals(listBean.getType())) {
					mChatDetailView.updateMessageBeanInListView(index, listBean);
					return;
				}

				// A different instance with the same id takes the listed row's sendJid before it
				// replaces that row.
				if (msgBean != listBean) {
					msgBean.setSendJid(listBean.getSendJid());
				}
				Logger.i(TAG, "updateMsgStatusInAdapter index> -1 ,index =" + index);
				mChatItemDatas.set(index, msgBean);
				mChatDetailView.updateMessageBeanInListView(index, msgBean);
				// A readmsg replacing a text row clears the quote preview on every row whose url
				// points at that id, then refreshes the whole list.
				if ("readmsg".equals(msgBean.getType())
						&& "text".equals(listBean.getType())) {
					String testId = msgBean.getMessageId();
					for(MessageBean msg : mChatItemDatas) {
						if(testId.equals(msg.getUrl())) {
							msg.setQuoteContent(null);
						}
					}
					mChatDetailView.setAdapterDataSet(mChatItemDatas);
				}
			} else {
				scrollToEnd(msgBean);
			}
		} catch (Exception e) {
			Logger.i(TAG, "updatgeMsgStatusInAdapter " + "Exception " + e);
			e.printStackTrace();
		}
	}

	private void scrollToEnd(MessageBean msgBean) {
		// Visibility is read before the new row is added; list positions count the header views. A
		// received message that arrives while the last row is not visible shows the new-message tip
		// and keeps the position; every other case scrolls to the end.
		ListView listView = mChatDetailView.getChatListView();
		// Example: one header view and 10 rows give a threshold of 10. The last row counts as
		// visible when getLastVisiblePosition is 10 or more.
		boolean isLastVisible = listView.getLastVisiblePosition() >= listView.getHeaderViewsCount() + mChatItemDatas.size() - 1;
		mChatItemDatas.add(msgBean);
		if(!isLastVisible && msgBean.isReceived()) { //不是自己发的
			mChatDetailView.showNewMsgTip();
			mChatDetailView.setAdapterDataSet(mChatItemDatas);
		} else {
			mChatDetailView.setAdapterDataSet(mChatItemDatas);
			mChatDetailView.scrollListView2End();
		}
	}

	/**
	 * Sent messages take the same path as received ones, including the chat-jid filter and
	 * persistence.
	 */
	@Override
	public void sendCallBack(MessageBean msgBean) {
		receiveCallback(msgBean);
	}

	/**
	 * Presence messages for other groups are logged and dropped before reaching receiveCallback.
	 */
	@Override
	public void pushGroupUserPresence(final MessageBean msgBean) {
		if(!msgBean.getChatJid().equals(mChatJid)) {
			Logger.i("ME", "GroupUserPresence 第三者消息coming-------msgBean"+msgBean.getChatJid()+",mChatJid="+mChatJid);
			return;
		}
		receiveCallback(msgBean);
	}

	/**
	 * Tries equals first, then scans from the end for a matching message id. The backwards scan
	 * finds the newest duplicate; an empty id returns -1.
	 */
	private int getIndexInList(MessageBean msgBean) {
		final int index = mChatItemDatas.indexOf(msgBean);
		if (index >= 0) {
			return index;
		}

		if (TextUtils.isEmpty(msgBean.getMessageId())) {
			return -1;
		}

		int position = -1;
		for (int i = mChatItemDatas.size() - 1; i >= 0; i--) {
			MessageBean item = mChatItemDatas.get(i);
			if (null != msgBean.getMessageId() && msgBean.getMessageId().equals(item.getMessageId())) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Recovers the message id from a transfer task key and returns the newest listed row with that
	 * id, or null.
	 */
	private MessageBean getMessageInListByTaskKey(String taskKey) {
		MessageBean bean = null;
		for (int i = mChatItemDatas.size() - 1; i >= 0; i--) {
			bean = mChatItemDatas.get(i);
			if (bean != null && bean.getMessageId() != null 
					&& taskKey != null 
					&& bean.getMessageId().equals(ChatUtils.getJidMsgId(taskKey, 1))) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * Builds emoji grid items in pages of 24: 23 faces followed by a delete item. Example: 50
	 * faces give 23+1+23+1+4 = 52 items, and since 52 % 24 is 4 a final delete is added, making
	 * 53. Face order follows the HashMap's iteration order.
	 */
	public ArrayList<HashMap<String, Object>> getFaceViewList() {
		HashMap<String, Integer> faces = FaceUtils.getInstace().getfaces();
		ArrayList<HashMap<String, Object>> mFaceViewList = new ArrayList<HashMap<String, Object>>();
		if(faces == null)
			return mFaceViewList;
		int i = 0;
		Iterator<Map.Entry<String, Integer>> it = faces.entrySet().iterator();
		HashMap<String, Object> deleteMap = new HashMap<String, Object>();
		deleteMap.put("itemImage", R.drawable.expression_del);
		deleteMap.put("itemText", "");
		while (it.hasNext()) {
			Map.Entry<String, Integer> ent = it.next();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", ent.getValue());
			map.put("itemText", ent.getKey());
			mFaceViewList.add(map);
			i++;
			// 每页 23 个表情后加一个删除按钮
			if (i % 23 == 0) {
				mFaceViewList.add(deleteMap);
			}
		}

		// A face count that is a multiple of 23 ends on a full page, so no extra delete is added;
		// no faces gives an empty list.
		if(mFaceViewList.size() % 24 != 0)
			mFaceViewList.add(deleteMap);
		return mFaceViewList;
	}

	/**
	 * Reverses initEvents and the constructor's HTTP registration, and stops any clip that is
	 * playing.
	 */
	public void onDestroy() {
		stopPlayAudio();
		XmppChatManagerListener.getInstance().unregisterReceiveMessageCallback(this);
		XmppChatManagerListener.getInstance().unregisterSendMessageCallback(this);
		unregisterReceiver();
		mTask.removeCallback(this);
	}

	/**
	 * Listens for chat clearing, voice-conference member updates, group member removal and
	 * addition, and read-receipt requests for incoming messages.
	 */
	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.IntentAction.ACTION_CHAT_LIST_CLEAR);
		filter.addAction("com.snail.broadcast.ACTION_VOICE_MEMBER_UPDATE");
		filter.addAction(ReceiverActions.ACTION_GROUP_MEMBER_DEL);
		filter.addAction(ReceiverActions.ACTION_GROUP_MEMBER_ADD);
		filter.addAction(ReceiverActions.ACTION_MSG_RECEIVE_SEND);
		mChatDetailView.getContext().registerReceiver(mChatReceiver, filter);
	}

	public void unregisterReceiver() {
		mChatDetailView.getContext().unregisterReceiver(mChatReceiver);
	}

	/**
	 * Created as a field initializer, so it exists before initEvents registers it. Registered
	 * without a handler, it receives on the main thread.
	 */
	private CallBackBroadcastReceiver mChatReceiver = new CallBackBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			// Each branch that handles one group checks key_group_id against mChatJid first.
			String action = intent.getAction();
			if (action.equals(Constants.IntentAction.ACTION_CHAT_LIST_CLEAR)) {
				clearListData();
			}else if (action.equals("com.snail.broadcast.ACTION_VOICE_MEMBER_UPDATE")) {
				if (intent.getIntExtra("service_task_type", -1) == Constants.VoiceConferenceCode.ACTION_VOICE_MEMBER_TIME_STATUS) {
					int count = intent.getIntExtra("count", 0);
					String time = intent.getStringExtra("time");
					String opearUser = intent.getStringExtra("invitor");
					setHeadViewTitle(count, time, opearUser);
				}
			} else if (action.equals(ReceiverActions.ACTION_GROUP_MEMBER_DEL)) {
				String groupId = intent.getStringExtra("key_group_id");
				int code = intent.getIntExtra("key_code", 0);
				if(!groupId.equals(mChatJid)) {
					return;
				}
				String[] members = intent.getStringArrayExtra("key_group_members");
				String operator = intent.getStringExtra("key_group_operator");
				if (IMStatusCodeConstant.RET_SUCCESS == code) {
					// members[0] is compared with the account. If the user removed themselves the
					// screen closes; if someone else removed them, the menu and sending are
					// disabled.
					if (AccountUtils.getAccountName().equals(members[0])) {// 删除的自己时
						if (AccountUtils.getAccountName().equals(operator)) {
							mChatDetailView.finishActivity();
						} else {
							mChatDetailView.hideActionBarMenuAndloseSendFunction(true);
						}

					} else {
						// Dropping the cache entry and re-posting a 500 ms delayed refresh
						// collapses several member changes in quick succession into one title
						// rebuild.
						GroupChatCacheManager.getInstance().remove(mChatJid);
						mLoadHandler.removeMessages(LoadHandler.MSG_GROUP_INFO_CHANGED_UPDATE);
						mLoadHandler.sendEmptyMessageDelayed(LoadHandler.MSG_GROUP_INFO_CHANGED_UPDATE, 500);
					}
				} else if (code == IMStatusCodeConstant.RET_GROUPNOTEXIST) {
					ToastUtil.getInstance().showToastCenter(mChatDetailView.getContext(), R.string.chat_create_group_no_exist_error);
				}
			} else if (action.equals(ReceiverActions.ACTION_GROUP_MEMBER_ADD)) {
				String groupId = intent.getStringExtra("key_group_id");
				if(!groupId.equals(mChatJid)) {
					return;
				}
				int code = intent.getIntExtra("key_code", 0);
				String[] members = intent.getStringArrayExtra("key_group_members");
				if (IMStatusCodeConstant.RET_SUCCESS == code) {
					if (AccountUtils.getAccountName().equals(members[0])) {// 添加的是自己时
						mChatDetailView.hideActionBarMenuAndloseSendFunction(false);
					} else {
						GroupChatCacheManager.getInstance().remove(mChatJid);
						mLoadHandler.removeMessages(LoadHandler.MSG_GROUP_INFO_CHANGED_UPDATE);
						mLoadHandler.sendEmptyMessageDelayed(LoadHandler.MSG_GROUP_INFO_CHANGED_UPDATE, 500);
					}
				} else if (code == IMStatusCodeConstant.RET_GROUPNOTEXIST) {
					ToastUtil.getInstance().showToastCenter(mChatDetailView.getContext(), R.string.chat_create_group_no_exist_error);
				}
			} else if (action.equals(ReceiverActions.ACTION_MSG_RECEIVE_SEND)) {
				// Sends a read receipt for the chat named in the message, with the group flag of
				// the open chat.
				MessageBean msgBean = intent.getParcelableExtra(ReceiverActions.ACTION_MSG_RECEIVE_SEND);
				boolean isGroupChat = XmppTools.getInstance().isGroupChat(mChatJid);
				ChatClientManager.getInstance().messageReaded(XmppTools.getInstance().getNameByJid(msgBean.getChatJid()),isGroupChat);
			}
		}

	};


	/**
	 * findViewWithTag matches only views whose tag equals these exact strings; for example, key m1
	 * gives ProgressBar.m1.
	 */
	public String getProgressBarKey(String key) {
		return "ProgressBar".concat(".").concat(key);
	}

	public String getImageCancelKey(String key) {
		return "ImageCancel".concat(".").concat(key);
	}

	public String getImageResultKey(String key) {
		return "ImageResult".concat(".").concat(key);
	}

	/**
	 * A forwarded message clears the list and fills the editor with its content. Otherwise a saved
	 * draft is restored.
	 */
	private void initContentIfDraft() {
		if (mReceivedMsgBean != null) {
			clearListData();
			mChatDetailView.setEditContentText(mReceivedMsgBean.getContent());
		} else {
			String draftStr = MessageListStatisCache.getInstance().getDraft(mChatJid);
			if (!TextUtils.isEmpty(draftStr)) {
				// A draft with the quote separator holds three parts: text, quoted message id and
				// quote preview. For example, with the separator written as S, hi S m1 S Ann:yo
				// restores hi and quotes m1 as Ann:yo.
				if (draftStr.contains(Constants.SPLIT_DRAFT_QUOTE)) {
					String regex = String.valueOf("\\" + Constants.SPLIT_DRAFT_QUOTE);
					String[] draftsInfo = draftStr.split(regex);
					mChatDetailView.setEditContentText(draftsInfo[0]);
					mChatDetailView.quoteMessage(draftsInfo[1], draftsInfo[2]);
				} else {
					// Only a draft without a quote is trimmed.
					mChatDetailView.setEditContentText(draftStr.trim());
				}
			}
		}
	}

	/**
	 * Resetting the cursor makes the next load a first page that replaces the list.
	 */
	private void clearListData() {
		mLastMsgDate = null;
		mChatItemDatas.clear();
		// The view gets a new empty list, not mChatItemDatas, until the next setAdapterDataSet
		// call.
		mChatDetailView.setAdapterDataSet(new ArrayList<MessageBean>());
	}

	public void saveDraft(String content) {
		MessageListStatisCache.getInstance().updateDraft(mChatJid, content);
	}

	public void copyItem(String content) {
		ClipboardManager cmb = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText(null, content));
	}

	public void transmitItem(MessageBean msgBean) {
		Intent intent = new Intent(mChatDetailView.getContext(), ChatTransmitActivity.class);
		intent.putExtra("key_chat_transmit_item", msgBean);
		ActivityTrans.startActivityRightIn(mChatDetailView.getContext(), intent);
	}

	/**
	 * Removes the row at position from the list, the path cache and the database, passing the
	 * remaining row count to the delete. Any running transfer for the message id is then
	 * cancelled.
	 */
	public void deleteItem(int position, MessageBean item, boolean isNotifyDataSetChanged) {
		mChatItemDatas.remove(position);
		FilePathMsgCache.getIntance().deleteByMessageId(item.getMessageId());
		MySqlFactory.getInstance().getChatManager().deleteRowByMessageID(item.getChatJid(), item.getMessageId(), mChatItemDatas.size());
		if(isNotifyDataSetChanged) {
			mChatDetailView.setAdapterDataSet(mChatItemDatas);
		}
		// The cancel runs after the removal, so a later cancel callback finds no row.
		mTask.cancel(item.getMessageId());
	}

	/**
	 * Handles voice messages only. While a transfer task for the id is running the tap is ignored.
	 */
	public void playVoice(final MessageBean msgBean, final ImageView iv_icon) {
		if (msgBean.getType().equals("voice")) {
			LocalFileBean fileBean = FilePathMsgCache.getIntance().get(msgBean.getMessageId());
			String filepath = null;
			if(HttpConnTaskManager.getInstance().inTaskManager(msgBean.getMessageId())){
				return;
			}
			// With no local file, a message whose url is a URL downloads it; otherwise a dialog
			// shows the url.
			if (!LocalFileBean.isFileExist(fileBean)) {
				if (Utils.isUrl(msgBean.getUrl())) {
					downLoadFiles(msgBean);
				} else {
					DialogManager.getInstance().forgetPwdServer(mChatDetailView.getContext(), R.string.voice_utl_error, msgBean.getUrl());
				}
			} else {
				filepath = fileBean.getFilePath();
				Context context = mChatDetailView.getContext();
				// The file is opened only when the context is ChatDetailActivity and it is
				// resumed.
				if (context instanceof ChatDetailActivity ){
					ChatDetailActivity activity=(ChatDetailActivity)context;
					if (activity.isResume()) {
						activity.openFiles(msgBean,filepath,iv_icon);
					}
				}
			}
		}
	}

	/**
	 * A null message gives an empty jid and an empty name.
	 */
	public static Intent goToChatDetail(MessageBean msgBean) {
		Intent intent = ChatDetailPresenter.goToChatDetail(msgBean == null ? "" : msgBean.getChatJid());
		intent.putExtra("key_chat_name", msgBean != null ? msgBean.getChiName() : "");
		return intent;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses a ChatDetailActivity already in the task and finishes the
	 * activities above it. The extra keys match those read in getDataFromIntent.
	 */
	public static Intent goToChatDetail(String chatJid, String chiName, int aboveUnreadCount) {
		Intent intent = new Intent(MyApplication.getInstance(), ChatDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key_chat_jid", chatJid);
		intent.putExtra("key_chat_name", chiName);
		intent.putExtra("key_chat_unread_count", aboveUnreadCount);
		return intent;
	}

	public static Intent goToChatDetail(String chatJid) {
		Intent intent = new Intent(MyApplication.getInstance(), ChatDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key_chat_jid", chatJid);
		return intent;
	}
	
	/**
	 * 启动所在的界面
	 * @param chatJid
	 * @param from
	 */
	public static Intent goToChatDetail(String chatJid, int from) {
		// Same as goToChatDetail(String), plus the from value under key_chat_where_flag.
		Intent intent = new Intent(MyApplication.getInstance(), ChatDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key_chat_jid", chatJid);
		intent.putExtra("key_chat_where_flag", from);
		return intent;
	}

	/**
	 * When isGroupToGroup is true, getDataFromIntent hands the key_group_name_edit value to
	 * changeGroupFromIntent.
	 */
	public static Intent goToGroupChatDetail(boolean isGroupToGroup, String jid, String groupName) {
		Intent intent = new Intent(MyApplication.getInstance(), ChatDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key_chat_jid", jid);
		intent.putExtra("key_is_group_to_group", isGroupToGroup);
		intent.putExtra("key_group_name_edit", groupName);
		return intent;
	}

	/**
	 * Static, holding the presenter through a WeakReference, so queued messages do not keep it
	 * alive. A message handled after the presenter has been collected is dropped.
	 */
	private static class LoadHandler extends Handler {
		static final int	MSG_SUC_CLEAR_EDIT_CONTENT		        = 2222;
		static final int	MSG_SUC_QUOTE_CLEAR		                = 21;
		static final int	MSG_SUC_EDIT_SCROLL				        = 20;
		static final int	MSG_LIST_FRESH_POSITION					= 15;
		static final int	MSG_GROUP_INFO_CHANGED_UPDATE			= 2849;
		static final int    MSG_GROUP_NAME_UPDATE                   = 10;
		static final int    MSG_SUC_CHANGE_GROUP_NAME_FAIL          = 2015;

		private WeakReference<ChatDetailPresenter> mRerence;

		public LoadHandler(ChatDetailPresenter preseter) {
			mRerence = new WeakReference<ChatDetailPresenter>(preseter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatDetailPresenter presenter = mRerence.get();
			if(presenter == null) {
				return;
			}
			Logger.i(TAG, "what = " + msg.what);
			switch (msg.what) {
			// Prepends an older page. The scroll target is the last row of the new page, which
			// keeps the reader at the boundary; for example, 20 new rows before 40 old give 60
			// rows and position 19. mLoadAllUnread scrolls to 0 instead.
			case MSG_SUC_ADAPTER_FRESH:
				List<MessageBean> newDataList = (List<MessageBean>) msg.obj;
				if (newDataList != null && !newDataList.isEmpty()) {
					List<MessageBean> session = new ArrayList<>();
					session.addAll(newDataList);
					int position = session.size() - 1;
					position = presenter.mLoadAllUnread ? 0 : position;

					if (presenter.mChatItemDatas == null) {
						presenter.mChatItemDatas = new ArrayList<>();
					} else {
						session.addAll(presenter.mChatItemDatas);
						presenter.mChatItemDatas.clear();
					}
					presenter.mChatItemDatas.addAll(session);
					presenter.mChatDetailView.setAdapterDataSet(presenter.mChatItemDatas);
					presenter.mChatDetailView.scrollListView2Position(position , false);
					presenter.mChatDetailView.onLoadComplete();
				}
				break;

			// Replaces the list with the first page and scrolls to its last row. A null list
			// leaves it empty with position -1.
			case MSG_SUC_LIST_FRESH:
				List<MessageBean> moreList = (List<MessageBean>) msg.obj;
				if (presenter.mChatItemDatas == null) {
					presenter.mChatItemDatas = new ArrayList<>();
				} else {
					presenter.mChatItemDatas.clear();
				}
				if (moreList != null) {
					presenter.mChatItemDatas.addAll(moreList);
				}
				int position = presenter.mChatItemDatas.size() - 1;
				presenter.mChatDetailView.setAdapterDataSet(presenter.mChatItemDatas);
				presenter.mChatDetailView.scrollListView2Position(position , false);
				presenter.mChatDetailView.onLoadComplete();
				break;
			case MSG_SUC_CLEAR_EDIT_CONTENT:
			    presenter.mChatDetailView.setEditContentText("");
				break;	
			case MSG_SUC_QUOTE_CLEAR:
				presenter.mChatDetailView.clearQuote();
				break;
			case MSG_SUC_EDIT_SCROLL:
				presenter.mChatDetailView.scrollListView2End();
				break;
			// Requires the view's chat list to be an RTPullListView, or the cast throws.
			case MSG_LOAD_NO_MORE: {
				((RTPullListView)presenter.mChatDetailView.getChatListView()).setLoadDataEnd();
			}
				break;
			case MSG_GROUP_INFO_CHANGED_UPDATE: {
				presenter.setActionbarTitle();
			}
			break;
			// Replaces the list with the search results and scrolls to the hit index in arg1. An
			// empty result leaves the current list in place.
			case MSG_LIST_FRESH_POSITION: {
				Logger.i(TAG, "position = " + msg.arg1);
				List<MessageBean> list = (List<MessageBean>)msg.obj;
				if(list != null && !list.isEmpty()) {
					List<MessageBean> session = new ArrayList<>();
					session.addAll(list);
					if (presenter.mChatItemDatas == null) {
						presenter.mChatItemDatas = new ArrayList<>();
					} else {
						presenter.mChatItemDatas.clear();
					}
					presenter.mChatItemDatas.addAll(session);
					presenter.mChatDetailView.setAdapterDataSet(presenter.mChatItemDatas);
					presenter.mChatDetailView.scrollListView2Position(msg.arg1, false);
				}
			}
			break;
			case MSG_GROUP_NAME_UPDATE:
            	presenter.setActionbarTitle();
            	break;
			case MSG_SUC_CHANGE_GROUP_NAME_FAIL:
				ToastUtil.getInstance().showToastBottom(presenter.mChatDetailView.getContext(), R.string.chat_name_change_fail);
				break;
			case TAG_TOAST:
				int resId = (Integer) msg.obj;
				if (0 != resId) {
					ToastUtil.getInstance().showToastBottom(presenter.mChatDetailView.getContext(), resId);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Finds the row from the task key. A finished upload only hides its progress views.
	 */
	@Override
	public void complete(HttpEntity httpEntity) {
		ResultBase result = httpEntity.getResult();
		MessageBean msgbean = getMessageInListByTaskKey(result.getBaseKey());
		if (result instanceof ResultUpload && msgbean != null) {
			onProgressComplete(msgbean.getMessageId());
		} else if (result instanceof ResultDownload && msgbean != null) {
			// A failed download only logs and returns. For a successful voice download, the steps
			// below are skipped unless msgbean's readedMsgId equals IS_VOICE_READ.
			MessageBean dbBean = MySqlFactory.getInstance().getChatManager().queryMessageByMessageId(httpEntity.getResult().getBaseKey());
			if (result.isHttpSuccessed()) {
				if ("voice".equals(dbBean.getType())
						&& !Constants.XmppConst.IS_VOICE_READ.equals(msgbean.getReadedMsgId())) {
						return;
				}
			} else {
				Logger.i("ME", msgbean.getType() + "！！！！！下载失败");
				return;
			}
			String filePath = ((ResultDownload) httpEntity.getResult()).getLocalFilePath();
			if (filePath == null) {
				return;
			}
			final ListView listView = mChatDetailView.getChatListView();
			View progressView = listView.findViewWithTag(msgbean);
			if (null != progressView) {
				final ImageView ivIcon = (ImageView) progressView.findViewById(R.id.iv_icon);
				Context context = mChatDetailView.getContext();
				if (context instanceof ChatDetailActivity) {
					ChatDetailActivity activity = (ChatDetailActivity)context;
					if (activity.isResume()) {
						// The file is opened only when its row is on screen, the activity is
						// resumed and the message is the one recorded in openPicMsgId.
						if(msgbean.getMessageId().equals(openPicMsgId)){
							activity.openFiles(msgbean,filePath,ivIcon);
						}
					}
				}
			}
			// The picture type is taken from the database row, not the listed bean.
			if ("pic".equals(dbBean.getType())) {
				BitmapCacheManager.getInstance().put(msgbean);// 图片下载成功后放到cache中
			}
		}
	}

	/**
	 * Hides the row's progress views, the same as a finished upload.
	 */
	@Override
	public void cancel(HttpEntity httpEntity) {
		onProgressComplete(ChatUtils.getJidMsgId(httpEntity.getResult().getBaseKey(), 1));
	}

	@Override
	public void progress(int progress, HttpEntity httpEntity) {
		onProgress(ChatUtils.getJidMsgId(httpEntity.getResult().getBaseKey(), 1), progress);
	}


	/**
	 * The name is kept only if setActionbarTitle leaves it; its group branch recomputes mChatName
	 * from GroupChatCacheManager.
	 */
	public void updateGrpName(String groupName) {
		mChatName = groupName;
		setActionbarTitle();
	}

	/**
	 * Playback state lives in AudioHelper; these methods only delegate to it.
	 */
	public void stopPlayAudio() {
		audioHelper.stopPlaying();
	}

	public void startPlayAudio(String path,final ImageView iv , MessageBean msgBean) {
		audioHelper.startPlayAudio(path, iv, msgBean);
	}

	public void startAnimFrPic(ImageView iv_icon) {
		audioHelper.startAnimFrPic(iv_icon);
	}

	public String getmVoicePlayingMsgId() {
		return audioHelper.getmVoicePlayingMsgId();
	}

	public boolean isPlayingAudio() {
		return audioHelper.isPlayingAudio();
	}

	/**
	 * Clears the quote preview on rows that quote the deleted message, then removes it with a
	 * refresh. File, video and picture messages are also removed from the chat files table.
	 */
	public void deleteMsg(final int position, final MessageBean msgBean) {
		final String quoteId = msgBean.getMessageId();
		for(MessageBean msg : mChatItemDatas) {
			if(quoteId.equals(msg.getUrl())) {
				msg.setQuoteContent(null);
			}
		}
		deleteItem(position, msgBean, true);
		// 删除文件消息
		if ("file".equals(msgBean.getType())
				|| "video".equals(msgBean.getType())
				|| "pic".equals(msgBean.getType())) {

			MySqlFactory.getInstance().getChatFilesManager().delFileMsg(msgBean.getMessageId(), false);
		}
	}

	/**
	 * Finds the first listed row with this id and deletes it as if the user had; an id not in the
	 * list does nothing.
	 */
	public void snapChatMsg(String messageId) {
		int index = -1;
		MessageBean target = null;
		for (MessageBean bean : mChatItemDatas) {
			if (bean.getMessageId().equals(messageId)) {
				index = mChatItemDatas.indexOf(bean);
				target = bean;
				break;
			}
		}
		if (index >= 0) {
			deleteMsg(index, target);
		}
	}

	/**
	 * The progress dialog opens in onStart and closes in onCompleted. Only a result code equal to
	 * RESULT_OK counts as success.
	 */
	public void cancelReservationMeeting(@NonNull String appointmentId) {
		OrgService.cancelAppointment(appointmentId, new ResultSubscriber<BaseResultBean>(mChatDetailView.getContext()) {
			@Override
			public void onStart() {
				super.onStart();
				mChatDetailView.progressDialog(true);
			}

			@Override
			public void onSuccess(BaseResultBean baseResultBean) {
				if (baseResultBean != null && BaseResultBean.RESULT_OK.equals(baseResultBean.getCode())) {
					mChatDetailView.showToast(R.string.reservation_meeting_remind_cancel_success);
				} else {
					mChatDetailView.showToast(R.string.reservation_meeting_remind_cancel_fail);
				}
			}

			@Override
			public void onError(com.tamic.novate.Throwable error) {
				super.onError(error);
				mChatDetailView.showToast(R.string.reservation_meeting_remind_cancel_fail);
			}

			@Override
			public void onCompleted() {
				super.onCompleted();
				mChatDetailView.progressDialog(false);
			}
		});
	}

	/**
	 * The quote pair is the message id and name:content, the format that loaders rebuild from url.
	 */
	public void quoteMessage(MessageBean msgBean) {
		String url = msgBean.getMessageId();
		String content = XmppTools.getInstance().getNameByPinyin(msgBean.getSendJid()) + ":" + msgBean.getContent();
		mChatDetailView.quoteMessage(url, content);
	}
}
