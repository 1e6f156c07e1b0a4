/*
 * Runs the chat settings actions for an IChatSetupView: inviting group members through
 * ChatClientManager, clearing a chat's history after a confirm dialog, switching pin,
 * keep-in-contacts and no-disturb through JJService, opening the group name editor, and starting a
 * group leave. The three server switches share one subscriber pattern: onStart shows the view's
 * progress dialog and onCompleted dismisses it. onSuccess checks the result code, then on success
 * sends an XMPP notice through sendChatTopMsg and updates local caches and the view. The
 * optionFlag strings "y" and "n" decide the selected state, and the view is the only state the
 * presenter keeps between calls.
 */
package com.snail.jj.block.chatsetup.presenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chatsetup.ui.GroupNameEditActivity;
import com.snail.jj.block.chatsetup.ui.IChatSetupView;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.List;

public class ChatSetUpPresenter{

	public final String TAG = getClass().getSimpleName();
	protected final int FLAG_HTTP_RESULT_OK = -100;
	protected final int FLAG_HTTP_RESULT_ERROR = -200;
	protected final int FLAG_HEEP_CANCEL_PROGRESS = -300;

	/**
	 * Source of the chat jid, group name and context, and the target for dialog and switch
	 * updates; every action reads or writes through it.
	 */
	private IChatSetupView mIChatSetupView;
	private String mUpdateGroupname;

	public ChatSetUpPresenter(IChatSetupView iChatSetupView) {
		this.mIChatSetupView = iChatSetupView;
	}

	/**
	 * Returns true only when the network is available, the XMPP session is authenticated and
	 * addGroupUser returns 0. A missing network or a non-zero result also shows a toast, while an
	 * unauthenticated session returns false with no toast.
	 */
	public boolean inviteMembers(List<String> addList, String chatjid) {
		if (!NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
			ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), R.string.network_none);
			return false;
		}
		if (!XmppTools.getInstance().isAuthenticated()) {
			return false;
		}
		
		// The list is copied into an exactly sized array for addGroupUser; an empty list gives a
		// zero-length array.
		String[] jids = new String[addList.size()];
		addList.toArray(jids);

		// The group is passed as the name getNameByJid derives from chatjid, not as the full jid.
		int ret = ChatClientManager.getInstance()
				.addGroupUser(XmppTools.getInstance().getNameByJid(chatjid), jids);

		Log.i("ChatSdk", "ChatSetUpPresenter addGroupUser " + ret);

		if (ret != 0) {
			ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), R.string.data_error);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only the confirm button clears anything. The clearing work is handed to doWriteAheadDb as a
	 * runnable, and the toast and dismiss follow that hand-off directly without any result from
	 * it.
	 */
	public void emptyMessNotes(final String chatjid, final Context context) {
		final Dialog dialog = DialogManager.getInstance().createYesNoDialog(context, context.getString(R.string.dialog_chat_history_del));
		 // The dialog layout must contain update_cancle and update_ensure, because both are used
		 // without a null check and their texts are replaced here.
		 TextView dialog_cancel = (TextView) dialog.findViewById(R.id.update_cancle);
		 TextView dialog_ensure = (TextView) dialog.findViewById(R.id.update_ensure);
		 dialog_cancel.setText(R.string.cancle);
		 dialog_ensure.setText(R.string.ok);
		 dialog_cancel.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 dialog.dismiss();
			 }
		 });
	
		 dialog_ensure.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Runnable runnable= new Runnable() {
					 public void run() {
						 // The order is: drop cached file paths, build a clear-type marker
						 // message, point the chat list cache's latest entry at the marker's date,
						 // name and id, then rewrite the database history.
						 FilePathMsgCache.getIntance().deleteByChatJid(chatjid);

						 MessageBean messageBean = MessageBean.getClearTypeMessage(chatjid);
						 MessageListStatisCache.getInstance().updateChatLastestMessage(
								 messageBean.getChatJid(), -1, 0,
								 "", messageBean.getDate(),
								 messageBean.getChiName(), messageBean.getMessageId());
						 MySqlFactory.getInstance().getChatManager().deleteMessageHistoryByChatJid(chatjid);
						 // The insert follows the delete, so the marker row is written after this
						 // jid's history is removed and stays as the chat's only stored message.
						 MySqlFactory.getInstance().getChatManager().insertByMessageBean(messageBean);
						 Intent clearIntent = new Intent();
						 clearIntent.setAction(Constants.IntentAction.ACTION_CHAT_LIST_CLEAR);
						 // Listeners for ACTION_CHAT_LIST_CLEAR get the marker under "key_message"
						 // and the view's current chat jid under "key_chat_jid".
						 clearIntent.putExtra("key_message", messageBean);
						 clearIntent.putExtra("key_chat_jid", mIChatSetupView.getChatJid());
						 context.sendBroadcast(clearIntent);
					 };
				};
				 MySqlFactory.getInstance().doWriteAheadDb(runnable);
				 ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), context.getString(R.string.chatsetup_empty_tip));
				 dialog.dismiss();
			 }
		 });
		 dialog.show();
	}

	//个人聊天，是否置顶
	public void modifyChatTop(final String chatjid, final String optionFlag) {
		// selectStatus is true only for "y". For example, "y" on success sends "addTop", ticks the
		// switch and marks the cache entry as pinned. "y" with a failed code, a null result or an
		// error sets the switch back to unselected and shows a toast.
		JJService.modifyChatTop(chatjid, optionFlag, new ResultSubscriber<BaseResultBean>(mIChatSetupView.getContext()){
			@Override
			public void onSuccess(BaseResultBean resultBean) {
				boolean selectStatus = "y".equals(optionFlag);
				if(resultBean !=null){
					if(BaseResultBean.RESULT_OK.equals(resultBean.getCode())){
						int messageId = "n".equals(optionFlag) ? R.string.cancle_stick_fail : R.string.stick_fail;
						String opt = "n".equals(optionFlag) ? "deleteTop" : "addTop";
							XmppTools.getInstance().sendChatTopMsg(chatjid, opt);
							mIChatSetupView.setTickSelected(selectStatus);
							ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), MyApplication.getInstance().getString(messageId));
							MessageListStatisCache.getInstance().updateTop(chatjid,selectStatus);
						}else{
							mIChatSetupView.setTickSelected(!selectStatus);
							ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), resultBean.getCodeInfo());
						}
				}else{
					mIChatSetupView.setTickSelected(!selectStatus);
					ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), MyApplication.getInstance().getString(R.string.login_fail));
				}
			}
			@Override
			public void onCompleted() {
				super.onCompleted();
				// Closes the progress dialog that onStart opened.
				mIChatSetupView.dismissDialog();
			}

			@Override
			public void onError(com.tamic.novate.Throwable e) {
				super.onError(e);
				boolean selectStatus = "y".equals(optionFlag);
				mIChatSetupView.setTickSelected(!selectStatus);
				ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), MyApplication.getInstance().getString(R.string.login_fail));

			}

			@Override
			public void onStart() {
				super.onStart();
				mIChatSetupView.showDialog();
			}
		});

	}

	//保持保存联系人
	public void modifyGroupCollect(final String chatjid, final String optionFlag) {
		// Unlike the pin and no-disturb switches, a failed result or error here only shows a toast
		// and never resets the keep switch. On success the new state is written to the database,
		// the group cache and the view, in that order.
		JJService.modifyGroupCollect(chatjid, optionFlag, new ResultSubscriber<BaseResultBean>(mIChatSetupView.getContext()) {
			@Override
			public void onSuccess(BaseResultBean resultBean) {
				boolean selectStatus = "y".equals(optionFlag);
				if(resultBean !=null){
					if(BaseResultBean.RESULT_OK.equals(resultBean.getCode())){
						String opt = "n".equals(optionFlag) ? "deleteContact" : "addContact";
						XmppTools.getInstance().sendChatTopMsg(chatjid, opt);
						// Stored as "1" for "y" and "0" otherwise, which is the value
						// startLeaveGroup compares with "1".
						String flag = selectStatus ? "1" : "0";
						MySqlFactory.getInstance().getGroupChatDbManager().updateIsSaveContact(chatjid, flag);
						// The cache entry is looked up by the view's current chat jid, not by the
						// chatjid argument.
						GroupChatCacheManager.getInstance().get(mIChatSetupView.getChatJid()).setIsSaveContact(flag);
						mIChatSetupView.setKeepSelected(selectStatus);
					}else{
						ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), resultBean.getCodeInfo());
					}
				}else {
					ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), MyApplication.getInstance().getString(R.string.login_fail));
				}
			}

			@Override
			public void onCompleted() {
				super.onCompleted();
				mIChatSetupView.dismissDialog();
			}

			@Override
			public void onError(com.tamic.novate.Throwable e) {
				super.onError(e);
				ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), MyApplication.getInstance().getString(R.string.login_fail));
			}

			@Override
			public void onStart() {
				super.onStart();
				mIChatSetupView.showDialog();
			}
		});
	}

	//个人聊天：消息免打扰
	public void modifyNodisturb(final String chatjid, final String optionFlag) {
		// On success the cache and view are updated before the XMPP notice. The notice is picked
		// from selectStatus, so "y" sends "addDisturb" and any other flag sends "deleteDisturb".
		JJService.modifyChatDisturb(chatjid, optionFlag, new ResultSubscriber<BaseResultBean>(mIChatSetupView.getContext()) {
			@Override
			public void onSuccess(BaseResultBean resultBean) {
				boolean selectStatus = "y".equals(optionFlag);
				if(resultBean !=null){
					if(BaseResultBean.RESULT_OK.equals(resultBean.getCode())){
						MessageListStatisCache.getInstance().updateNoDistrubing(chatjid,selectStatus);
						mIChatSetupView.setFreeTroubleSelected(selectStatus);
						String top = selectStatus ? "addDisturb" : "deleteDisturb";
						XmppTools.getInstance().sendChatTopMsg(chatjid, top);
					}else{
						mIChatSetupView.setFreeTroubleSelected(!selectStatus);
						ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), resultBean.getCodeInfo());
					}
				}else{
					mIChatSetupView.setFreeTroubleSelected(!selectStatus);
					ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), MyApplication.getInstance().getString(R.string.login_fail));
					}
				}

			@Override
			public void onCompleted() {
				super.onCompleted();
				mIChatSetupView.dismissDialog();
			}

			@Override
			public void onError(com.tamic.novate.Throwable e) {
				super.onError(e);
				boolean selectStatus = "y".equals(optionFlag);
				mIChatSetupView.setFreeTroubleSelected(!selectStatus);
				ToastUtil.getInstance().showToastBottom(mIChatSetupView.getContext(), MyApplication.getInstance().getString(R.string.login_fail));
			}

			@Override
			public void onStart() {
				super.onStart();
				mIChatSetupView.showDialog();
			}
		});
	}
	
	//启动到编辑群名的界面
	public void doEditGroupName(Context context){
		// The current name goes out under "key_chatsetup_group_name", the same key
		// GroupNameEditActivity uses to return the edited name, and KEY_GROUP_NAME (1) is the
		// request code.
		Intent toGroupEditIntent = new Intent(context, GroupNameEditActivity.class);
        toGroupEditIntent.putExtra("key_chatsetup_group_name", mIChatSetupView.getGroupname());
        ActivityTrans.startActivityForResultRightIn(context, toGroupEditIntent, GroupNameEditActivity.KEY_GROUP_NAME);
	}

	//退群，已保存到通讯录的先取消保存
	public void startLeaveGroup() {
		// If the group is saved to contacts ("1"), an unsave request is started first. That
		// request is asynchronous, so the view's startLeaveGroup runs at once without waiting for
		// the server's reply.
		GroupChat groupChat =
				GroupChatCacheManager.getInstance().get(mIChatSetupView.getChatJid());
		if(groupChat !=null && "1".equals(groupChat.getIsSaveContact())){
			modifyGroupCollect(mIChatSetupView.getChatJid(), "n");
		}
		mIChatSetupView.startLeaveGroup();
	}

}
