/*
 * Receives the chat SDK's callbacks and routes each one into the app's managers. Connection and
 * login outcomes go to ChatLoginManager and XmppTools, and message send and receive results go to
 * MessageSendManager, MessageReceiverManager and XmppTools. Group operations and pushed group
 * changes become intents for ChatOperateIntentService and ChatQueryIntentService. Many result
 * handlers log the code, act on RESULT_OK, and pass a parameter-error or user-offline code to
 * checkError, which drives the shared ImErrorStateManager. Once offline messages run out, read
 * ticks are requested for every chat the unread cache lists.
 */
package com.snail.jj.chatsdk;

import android.util.Log;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.GagManager;
import com.snail.jj.block.chat.helper.IMStatusCodeConstant;
import com.snail.jj.block.chat.helper.ImErrorStateManager;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppTools;
import com.tortetro.jjchatsdk.ChatProxy;
import com.tortetro.jjchatsdk.IChatObserver;
import com.tortetro.jjchatsdk.TChatMsg;
import com.tortetro.jjchatsdk.TGroupItem;
import com.tortetro.jjchatsdk.TOffMsgItem;
import com.tortetro.jjchatsdk.TQuietedUser;
import com.tortetro.jjchatsdk.TReadTickItem;
import com.tortetro.jjchatsdk.TUserInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 聊天观察接口实现类
 */

class ChatObserver implements IChatObserver {
    public static final String TAG = "ChatObserver";
    /**
     * RESULT_OK is the SDK success code that result parameters are compared with. It is also
     * passed as the result for server pushes, which carry no code of their own, so pushes and
     * own-request results share one intent path.
     */
    public static final int RESULT_OK = 1;

    @Override
    public void ReportNetStatus(int i) {
        // The status is logged and traced before the logout check, so codes still appear in the
        // trace after logout.
        String log = "IM@ ReportNetStatus code = " + i;
        Logger.i(TAG,log);
        ChatClientManager.getInstance().trace(log);
        // After logout no status reaches the login manager, so a shutdown that follows a logout is
        // not posted as a connection failure.
        if (ChatClientManager.getInstance().isLogout()) {
            return;
        }

        // Only the connecting and shutdown statuses act here; any other status value is only
        // logged.
        switch (i){
            case ChatProxy.ENetStatusConnecting:
                ChatLoginManager.getInstance().postConnecting();
                break;
            case ChatProxy.ENetStatusShutDown:
                // The status number itself, as text, becomes the failure reason.
                ChatLoginManager.getInstance().postConnectionFailed(String.valueOf(i));
                break;
        }
    }

    @Override
    public void OnRoomReportResult(int result, String roomId, boolean state) {
        Logger.i(TAG, "IM@ OnRoomReportResult result = " + result + ",roomId = " + roomId + ",state = " + state);
        // On any non-OK result the report is sent again on the main thread with the same roomId
        // and state. The account name is read when the Runnable runs, not when the callback
        // arrives.
        if (result != RESULT_OK) {
            // 上报失败时重新上报
            ThreadPoolManager.getInstance().executeMainThread(new Runnable() {
                @Override
                public void run() {
                    ChatClientManager.getInstance().reportRoom(roomId, AccountUtils.getAccountName(), state);
                }
            });
        }
    }

    @Override
    public void OnRoomQueryResult(int result, String roomId, int state, boolean canJoin) {
        Logger.i(TAG, "IM@ OnRoomQueryResult result = " + result + ",roomId = " + roomId + ",state = " + state + ",canJoin = " + canJoin);
        //不可以加入则清除缓存记录
        if (!canJoin) {//不可加入群
            SpUserUtils.getInstance().remove(roomId, true);
        }
        // The cache entry is removed whenever canJoin is false, even if the query failed. A failed
        // query still tells listeners the room can be joined. Example: result 0 with canJoin false
        // removes the cached roomId, and listeners receive true.
        if (result == RESULT_OK) {
            ChatClientManager.getInstance().performRoomQueryListener(roomId, canJoin);
        } else {
            ChatClientManager.getInstance().performRoomQueryListener(roomId, true);
        }
    }

    @Override
    public void OnFileTransReq(int reqType, String reqId, String token, String addr, String addr2, String ext, int timeout) {

    }

    @Override
    public void OnFileTransCtrl(String reqId, String bodyType, String path, String base64, int errorCode) {

    }

    @Override
    public void OnFileTransProcess(String reqId, int fileLen, int downloadLen, int st, int errorCode) {
        // Only st is kept, in the static BackupRecevier.sSpeed. File length, downloaded length and
        // error code are not used.
        BackupRecevier.sSpeed = st;
    }

    @Override
    public void OnTokenRtmpResult(int result, String szHost, String szToken) {

    }

    @Override
    public void OnPushRtmp(int svrId, String uid, String rtmp, boolean isAdmin, String pllUrl, int errCode, String szClientIp, int iPort, String szChatHost, String szToken) {

    }

    @Override
    public void OnQueryBindResult(int result, String szBindSvrAddr, String szCdkExtCode) {

    }

    @Override
    public void OnReportBindResult(int result, int state) {

    }

    @Override
    public void OnLoginResult(int result) {
        Logger.i(TAG, "IM@ OnLoginResult code = " + result);
        // On success, the login manager is notified before XmppTools allows sending. Application
        // state and the bind-address report follow.
        if (RESULT_OK == result) {
            //登录成功
            ChatLoginManager.getInstance().isConnectedTimein();
            ChatLoginManager.getInstance().postConnectionSuccessed();
            XmppTools.getInstance().setAuthenticated(true);//登录成功，允许发送消息
            MyApplication.getInstance().setHasLogin(true);
            MyApplication.getInstance().getTidsLanguage();
            ChatClientManager.getInstance().reportBindAddr();//登录成功后上报绑定地址
        } else {
            // A result of 4 leaves the authenticated flag as it was. Every other failure code
            // clears it, and all failures are posted with the code as text.
            if (4 != result){
                XmppTools.getInstance().setAuthenticated(false);//登陆失败
            }
            ChatLoginManager.getInstance().postConnectionFailed(String.valueOf(result));
        }
    }

    @Override
    public void OnMakeMsgResult(int result, String id, long valid, long sendTime) {
        Logger.i(TAG, "IM@ OnMakeMsgResult code = " + result + ",msgId = " + id + ",timeStamp=" + valid + ",value=" + sendTime);
        // The message leaves the sending set first, whatever the outcome, so a failed message is
        // no longer tracked as in flight.
        MessageSendManager.getInstance().removeSendingMsg(id);
        // Codes 1 and 14 count as sent. Code 18 (the sender is gagged) is flagged for the gag
        // notice and, not being 1 or 14, also as failed.
        boolean isFailed = RESULT_OK != result && IMStatusCodeConstant.RET_MSGOFFLINED != result;
        boolean isShutup = IMStatusCodeConstant.RET_USER_SHUTUP == result;
        // These two codes are only stored on ImErrorStateManager; no error action is performed for
        // them here.
        if (result == IMStatusCodeConstant.RET_MSG_TOO_MUCH || result == IMStatusCodeConstant.RET_SENDERROR) {
            ImErrorStateManager.getInstance().setCode(result);
        }
        // Example: RET_USER_SHUTUP gives isFailed true and isShutup true; RESULT_OK gives both
        // false.
        XmppTools.getInstance().messageSendState(id, isFailed, isShutup, sendTime);
        // Code 22 also posts a connection failure with the shutdown status constant, the same
        // reason ReportNetStatus posts for a shutdown.
        if (result == 22) {
            ChatLoginManager.getInstance().postConnectionFailed(String.valueOf(ChatProxy.ENetStatusShutDown));
        }
    }

    @Override
    public void OnReportMsgTick(int result, String tid, boolean isGroup, long time) {
        Logger.i(TAG, "IM@ OnReportMsgTick code = " + result + ",chatId = " + tid + ",isGroup = " + isGroup);
        // Successful tick reports need no action; only these two error codes are handled.
        if (result == IMStatusCodeConstant.RET_PARAMERROR ||
                result == IMStatusCodeConstant.RET_USER_OFFLINE) {
            checkError(result, null);
        }
    }

    @Override
    public void OnGetReadMsgTickList(int result, TReadTickItem[] items, int readCount) {
        Logger.i(TAG, "IM@ OnGetReadMsgTickList code = " + result + ",tReadTickItems.length = " + items.length + ",tReadTickItems = " + Arrays.toString(items));
        if (RESULT_OK == result) {
            // Each item's timestamp is passed as text, with its chat id, to the XmppTools receive
            // callback on the calling thread.
            for (TReadTickItem item : items) {
                XmppTools.getInstance().performReceiveCallback(item.szChatId, String.valueOf(item.lTimestamp));
            }
        } else if (result == IMStatusCodeConstant.RET_PARAMERROR ||
                result == IMStatusCodeConstant.RET_USER_OFFLINE) {
            checkError(result, null);
        }
    }

    /**
     * 创建群回调
     */
    @Override
    public void OnMakeGroupResult(int result, String groupId) {
        Logger.i(TAG, "IM@ OnMakeGroupResult code = " + result + ",groupId = " + groupId);
        // Success and failure alike are forwarded; the intent service interprets the code.
        ChatOperateIntentService.makeGroupResultIntent(MyApplication.getInstance(), result, groupId);
    }

    @Override
    public void OnAddGroupUserResult(int result, String groupId) {
        Logger.i(TAG, "IM@ OnAddGroupUserResult code = " + result + ",groupId = " + groupId);
        ChatOperateIntentService.addGroupMemberResultIntent(MyApplication.getInstance(), result, groupId);
    }

    /**
     * 删除群组内指定用户的回调
     */
    @Override
    public void OnDelGroupUserResult(int result, String groupId, String[] users, int length) {
        Logger.i(TAG, "IM@ OnDelGroupUserResult code = " + result + ",groupId = " + groupId + ", users = " + Arrays.toString(users));
        ChatOperateIntentService.removeGroupMemberResultIntent(MyApplication.getInstance(), result, groupId, users);
    }

    @Override
    public void OnQuitGroupResult(int result, String groupId) {
        Logger.i(TAG, "IM@ OnQuitGroupResult code = " + result + ",groupId = " + groupId);
        // A quit reuses the remove-member result path, with the current account as the only
        // removed user.
        ChatOperateIntentService.removeGroupMemberResultIntent(MyApplication.getInstance(), result, groupId, new String[]{AccountUtils.getAccountName()});
    }

    @Override
    public void OnGetGroupResult(int result, TGroupItem group, String[] users, int length) {
        Logger.i(TAG, "IM@ OnGetGroupResult code = " + result + ",pGroup = " + group.toString() + ",users = " + Arrays.toString(users));
        // For code 35 the return of queryGroupShot for this group is logged, and nothing is
        // forwarded or error-checked.
        if (35 == result) {
            Log.i("ChatSdk", "timeout getGroupShot " + ChatClientManager.getInstance().queryGroupShot(group.szGroupId));
            return;
        }

        // All other codes, failures included, are forwarded with the group fields. The two error
        // codes then also go to checkError.
        ChatQueryIntentService.queryGroupInfoIntent(MyApplication.getInstance(), result, group.szGroupId, group.szCreaterId, group.szGroupName, users);
        if (result == IMStatusCodeConstant.RET_PARAMERROR ||
                result == IMStatusCodeConstant.RET_USER_OFFLINE) {
            checkError(result, null);
        }
    }

    @Override
    public void OnModGroupNameResult(int result, String groupId, String groupName) {
        Logger.i(TAG, "IM@ OnModGroupNameResult code = " + result + ",groupId = " + groupId + ",groupName = " + groupName);
        // Here the two error codes go only to checkError and are not forwarded. Other codes,
        // including other failures, reach the intent service with the current account as the
        // modifier.
        if (result == IMStatusCodeConstant.RET_PARAMERROR ||
                result == IMStatusCodeConstant.RET_USER_OFFLINE) {
            checkError(result, null);
        } else {
            ChatOperateIntentService.modifyGroupNameIntent(MyApplication.getInstance(), result, groupId, AccountUtils.getAccountName(), groupName);
        }
    }

    @Override
    public void OnPassGroupResult(int result, String groupId, String owerId) {
        Logger.i(TAG, "IM@ OnPassGroupResult code = " + result + ",groupId = " + groupId + ",pNewOwner = " + owerId);
        ChatOperateIntentService.passGroupResultIntent(MyApplication.getInstance(), result, groupId, owerId);
    }

    @Override
    public void OnGroupMade(TGroupItem group, String[] users, int length, long valid) {
        Logger.i(TAG, "IM@ OnGroupMade pGroup = " + group.toString() + ",pUsers = " + Arrays.toString(users));
        // A pushed group creation is handled as an add-member notice, with the creator as operator
        // and the server time valid.
        ChatOperateIntentService.addGroupMemberNotifyIntent(MyApplication.getInstance(), RESULT_OK, group.szGroupId, group.szCreaterId, users, valid);
    }


    @Override
    public void OnGroupDelUser(String groupId, String byId, String[] users, int length, long valid) {
        Logger.i(TAG, "IM@ OnGroupDelUser groupId = " + groupId + ",users = " + Arrays.toString(users) + ",operator = " + byId);
        ChatOperateIntentService.removeGroupMemberNotifyIntent(MyApplication.getInstance(),RESULT_OK, groupId, users, byId, valid);
    }

    @Override
    public void OnGroupAddUser(String groupId, String byId, String[] users, int length, long valid) {
        Logger.i(TAG, "IM@ OnGroupAddUser groupId = " + groupId + ",users = " + Arrays.toString(users) + ",operator = " + byId);
        // A null user list is not forwarded.
        if (users != null) {
            ChatOperateIntentService.addGroupMemberNotifyIntent(MyApplication.getInstance(),RESULT_OK, groupId, byId, users, valid);
        }
    }

    @Override
    public void OnGroupPasson(String groupId, String byId, String newOwner, long valid) {
        Logger.i(TAG, "IM@ OnGroupPasson groupId = " + groupId + ",newOwner = " + newOwner + ",operator = " + byId);
        // A pushed ownership transfer reuses the own-request result path with RESULT_OK. byId and
        // valid are not passed on.
        ChatOperateIntentService.passGroupResultIntent(MyApplication.getInstance(), RESULT_OK, groupId, newOwner);
    }

    @Override
    public void OnGroupNameMod(String groupId, String byId, String groupName, long valid) {
        Logger.i(TAG, "IM@ OnGroupNameMod groupId = " + groupId + ",operator = " + byId + ",groupName = " + groupName);
        // The pushed operator byId is passed where the own-request path passes the current
        // account.
        ChatOperateIntentService.modifyGroupNameIntent(MyApplication.getInstance(),RESULT_OK, groupId, byId, groupName);
    }

    @Override
    public void OnMsgReadTickList(TReadTickItem[] tReadTickItems, int readCount) {
        Logger.i(TAG, "IM@ OnMsgReadTickList tReadTickItems = " + Arrays.toString(tReadTickItems));
        // Unlike OnGetReadMsgTickList, these pushed read ticks are applied on the main thread.
        ThreadPoolManager.getInstance().executeMainThread(new Runnable() {
            @Override
            public void run() {
                for (TReadTickItem item : tReadTickItems) {
                    XmppTools.getInstance().performReceiveCallback(item.szChatId, String.valueOf(item.lTimestamp));
                }
            }
        });
    }

    @Override
    public void OnPushMsg(TChatMsg chatMsg) {
        Logger.i(TAG, "IM@ OnPushMsg tChatMsg = " + chatMsg.toString());
        // A single live message is wrapped in a one-element TOffMsgItem array, so it enters the
        // same receiveMessage path as offline batches.
        TOffMsgItem[] offMsgItems = new TOffMsgItem[1];
        TOffMsgItem offMsgItem = new TOffMsgItem();
        offMsgItem.tMsg = chatMsg;
        offMsgItems[0] = offMsgItem;
        MessageReceiverManager.getInstance().receiveMessage(offMsgItems);
    }

    @Override
    public void OnPushOffMsg(int result, TOffMsgItem[] items, int length) {
        Logger.i(TAG, "IM@ OnPushOffMsg code = " + result + ",size = " + length);
        if (RESULT_OK == result) {
            MessageReceiverManager.getInstance().receiveMessage(items);
        } else if (IMStatusCodeConstant.RET_OFFMSG_EMPTY == result) {
            MessageReceiverManager.getInstance().receiveMessage(null);
            TReadTickItem[] readTickItems = getAllUnreadLastTime();
            if (readTickItems != null) {
                ChatClientManager.getInstance().getReadMsgTick(readTickItems);
            }
        } else if (result == IMStatusCodeConstant.RET_PARAMERROR ||
                result == IMStatusCodeConstant.RET_USER_OFFLINE) {
            checkError(result, null);
        }
    }

    @Override
    public void OnShutupResult(int result, String groupId, String targetId, int silence) {
        Logger.i(TAG, "IM@ OnShutupResult code = " + result + ",groupId = " + groupId + ",targetId = " + targetId + ",status = " + silence);
        // A silence value of 1 maps to gagged; any other value maps to not gagged.
        ChatOperateIntentService.gagResultIntent(MyApplication.getInstance(), result, groupId, targetId, silence == 1);
    }

    @Override
    public void OnGroupShutup(String groupId, String operator, TQuietedUser[] quietedUsers, int length, long valid) {
        Logger.i(TAG, "IM@ OnGroupShutup groupId = " + groupId + ",operator = " + operator + ",tQuietedUsers = " + Arrays.toString(quietedUsers));
        // Only the first quieted user is forwarded, with iShutup 1 meaning gagged and its
        // lInvailedTime. A null or empty array is ignored.
        if (quietedUsers != null && quietedUsers.length > 0) {
            TQuietedUser quietedUser = quietedUsers[0];
            ChatOperateIntentService.gagNotifyIntent(MyApplication.getInstance(), RESULT_OK, groupId, quietedUser.szUserKey, 1 == quietedUser.iShutup, operator, quietedUser.lInvailedTime);
        }
    }

    @Override
    public void OnQueryShutupResult(int result, String fromId, TQuietedUser[] quietedUsers, int length) {
        Logger.i(TAG, "IM@ OnQueryShutupResult code = " + result + ",groupId = " + fromId + ",tQuietedUsers = " + Arrays.toString(quietedUsers));
        // On success the group's gag list is built from the returned users; fromId is used as the
        // group id.
        if (RESULT_OK == result) {
            //命令执行结果成功
            GagManager.newInstance().initGroupGag(fromId, quietedUsers);
        } else if (result == IMStatusCodeConstant.RET_PARAMERROR ||
                result == IMStatusCodeConstant.RET_USER_OFFLINE) {
            checkError(result, null);
        }
    }

    @Override
    public void OnGetUserStatusResult(int result, TUserInfo[] tUserInfos, int length) {
        Logger.i(TAG, "IM@ OnGetUserStatusResult code = " + result + ",tUserInfos = " + Arrays.toString(tUserInfos));
        if (RESULT_OK == result) {
            // The whole returned array is handed to the online cache.
            OnlineCacheManager.getInstance().init(tUserInfos);
        } else if (result == IMStatusCodeConstant.RET_PARAMERROR ||
                result == IMStatusCodeConstant.RET_USER_OFFLINE) {
            checkError(result, null);
        }
    }

    @Override
    public void OnKickout(String fromId, String pDeviceType, long timestamp, String loginIp) {
        Logger.i(TAG, "IM@ OnKickout userId = " + fromId + ",source = " + pDeviceType + ",lTimestamp = " + timestamp + ",pAddr = " + loginIp);
        // The conflict flag is saved and the token cleared before the failure is posted. The
        // reason text carries the user id and device type rather than a status code.
        AccountUtils.saveLoginConflict(true);
        SpUserUtils.getInstance().setToken("");
        ChatLoginManager.getInstance().postConnectionFailed("OnKickout userId = " + fromId + ",source = " + pDeviceType);
    }


    /**
     * 获取所有的未读（包括群和个人）信息
     */
    private TReadTickItem[] getAllUnreadLastTime() {
        // Builds one read-tick request item per chat id in the unread cache. An empty list gives
        // null rather than an empty array, and OnPushOffMsg checks for that null.
        ArrayList<String> unreadList = (ArrayList) MessageListStatisCache.getInstance().getAllUnReadList();
        int size = unreadList.size();
        if (size > 0) {
            TReadTickItem[] readTickItems = new TReadTickItem[size];
            TReadTickItem item;
            for (int i = 0; i < size; i++) {
                item = new TReadTickItem();
                item.szChatId = unreadList.get(i);
                // A non-zero jid type is treated as a group chat. lTimestamp is not set on these
                // request items.
                item.bGroup = XmppTools.getInstance().getJidType(item.szChatId) != 0;
                readTickItems[i] = item;
            }
            // Example: unread ids "a" and "b" give a two-item array in cache order.
            return readTickItems;
        }
        return null;
    }

    private void checkError(int result, Object obj) {
        try {
            // The code and data are set on the shared ImErrorStateManager before
            // performErrorAction runs the listener below. obj is null at every call site here.
            ImErrorStateManager.getInstance().setCode(result)
                    .setData(obj)
                    .performErrorAction(new ImErrorStateManager.MessageServiceResultListener() {
                        @Override
                        public boolean onError(int error, Object obj) {
                            // A parameter error shows a centred toast. A user-offline code with a
                            // network available broadcasts the connectivity-change action through
                            // ReceiverActions. With no network nothing is shown, and the listener
                            // returns true in every case.
                            if (error == IMStatusCodeConstant.RET_PARAMERROR){
                                ToastUtil.getInstance().showToastCenter(MyApplication.getInstance(), R.string.chat_return_param_error);
                            } else if (error == IMStatusCodeConstant.RET_USER_OFFLINE && NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                                ReceiverActions.sendBroadcast("android.net.conn.CONNECTIVITY_CHANGE");
                            }
                            return true;
                        }
                    });
        } catch (Exception e) {
            // Any exception from the chain is caught here and logged, so it does not propagate
            // back into the SDK callback.
            Log.d(TAG, "当前错误未处理");
            e.printStackTrace();
        }
    }
}
