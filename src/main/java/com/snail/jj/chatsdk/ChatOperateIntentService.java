/*
 * Turns the outcomes of group-chat operations, and server notices about them, into local state
 * changes. Static starters pack a type flag, a result code, a timestamp and extras for that
 * operation into an Intent and start the service. onHandleIntent reacts to two error codes, makes
 * sure the group is cached for most types, and then dispatches on the flag. The helpers it calls
 * update the group cache and database, post generated chat messages, and send broadcasts or bus
 * events. The make-group and add-member results read the chosen users from PickManager, so the
 * picker must still hold that selection when the intent is handled.
 */
package com.snail.jj.chatsdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.GagManager;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.helper.IMStatusCodeConstant;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.contacts.pick.PickManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.event.AddGagEvent;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.RemoveGagEvent;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ChangeGroupTempCache;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppChatManagerListener;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * IntentService handles intents one at a time on a single worker thread. A slow group-cache wait
 * in one intent therefore delays every intent queued behind it, but it never blocks the main
 * thread.
 */
public class ChatOperateIntentService extends IntentService {
    private static final String TAG = "ChatOperateIntentService";

    /**
     * The keys are private, so the handler can only read intents built by the static starters
     * below.
     */
    private static final String KEY_RESULT_CODE = "key_result_code";//результат
    private static final String KEY_GROUP_ID = "key_group_id";//id группы
    private static final String KEY_OPERATOR = "key_operator";// кто
    private static final String KEY_GROUP_USERS = "key_group_users";//группа
    private static final String KEY_GROUP_OLD_OWNER = "key_group_old_owner";// старый владелец
    private static final String KEY_GROUP_NEW_OWNER = "key_group_new_owner";// новый владелец
    private static final String KEY_GROUP_NAME = "key_group_name";//имя группы
    private static final String KEY_TYPE = "key_type";//тип
    private static final String KEY_TIME = "key_time";//время
    private static final String KEY_GAG_TARGET = "key_gag_target";// кого затыкать
    private static final String KEY_GAG_STATUS = "key_gag_status";//затыкаем?
    private static final String KEY_GAG_TIME = "key_gag_time";//время для затыкания

    /**
     * The flag values are not in numeric order. 0 is also the default onHandleIntent uses when
     * KEY_TYPE is missing, so an intent without a type is handled as a make-group result.
     */
    public static final int FLAG_MAKE_GROUP = 0;
    public static final int FLAG_MAKE_GROUP_NOTIFY = 6;
    public static final int FLAG_MODIFY_GROUP_NAME = 9;
    public static final int FLAG_ADD_GROUP_USER_RESULT = 1;
    public static final int FLAG_ADD_GROUP_USER_NOTIFY = 5;
    public static final int FLAG_REMOVE_GROUP_USER_RESULT = 2;
    public static final int FLAG_GROUP_DEL_USER_NOTIFY = 4;
    public static final int FLAG_PASS_GROUP_RESULT = 3;
    public static final int FLAG_GAG_RESULT = 7;
    public static final int FLAG_GAG_NOTIFY = 8;

    public ChatOperateIntentService() {
        super(TAG);
    }

    /**
     * Every starter goes through this method. The time stored here later becomes the date of any
     * chat message the handler generates.
     */
    private static Intent newIntent(Context context, int resultCode, int type, long time) {
        Intent intent = new Intent(context, ChatOperateIntentService.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_TIME, time);
        intent.putExtra(KEY_RESULT_CODE, resultCode);
        return intent;
    }

    /**
     * Only the group id travels with this intent; the member list is read from PickManager when
     * the intent is handled.
     */
    public static void makeGroupResultIntent(Context context, int resultCode, String groupId) {
        Intent intent = newIntent(context, resultCode, FLAG_MAKE_GROUP, System.currentTimeMillis());
        intent.putExtra(KEY_GROUP_ID, groupId);
        context.startService(intent);
    }

    /**
     * users must be non-null, because the handler passes it straight to Collections.addAll, which
     * throws on a null array.
     */
    public static void makeGroupNotifyIntent(Context context, int resultCode, String groupId, String operator, String groupName, String[] users) {
        Intent intent = newIntent(context, resultCode, FLAG_MAKE_GROUP_NOTIFY, System.currentTimeMillis());
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_OPERATOR, operator);
        intent.putExtra(KEY_GROUP_NAME, groupName);
        intent.putExtra(KEY_GROUP_USERS, users);
        context.startService(intent);
    }

    public static void modifyGroupNameIntent(Context context, int resultCode, String groupId, String operator, String groupName) {
        Intent intent = newIntent(context, resultCode, FLAG_MODIFY_GROUP_NAME, System.currentTimeMillis());
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_OPERATOR, operator);
        intent.putExtra(KEY_GROUP_NAME, groupName);
        context.startService(intent);
    }


    /**
     * No users extra is sent here; the handler adds whoever PickManager currently reports as
     * picked.
     */
    public static void addGroupMemberResultIntent(Context context, int resultCode, String groupId) {
        Intent intent = newIntent(context, resultCode, FLAG_ADD_GROUP_USER_RESULT, System.currentTimeMillis());
        intent.putExtra(KEY_GROUP_ID, groupId);
        context.startService(intent);
    }

    /**
     * Unlike the result starters, this one keeps the caller's time instead of the current time.
     */
    public static void addGroupMemberNotifyIntent(Context context, int resultCode, String groupId, String operator, String[] users, long time) {
        Intent intent = newIntent(context, resultCode, FLAG_ADD_GROUP_USER_NOTIFY, time);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_OPERATOR, operator);
        intent.putExtra(KEY_GROUP_USERS, users);
        context.startService(intent);
    }

    /**
     * The operator is always the current account, which makes delGrpMember treat a self-removal as
     * the user leaving the group.
     */
    public static void removeGroupMemberResultIntent(Context context, int resultCode, String groupId, String[] users) {
        Intent intent = newIntent(context, resultCode, FLAG_REMOVE_GROUP_USER_RESULT, System.currentTimeMillis());
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_GROUP_USERS, users);
        intent.putExtra(KEY_OPERATOR, AccountUtils.getAccountName());
        context.startService(intent);
    }

    public static void passGroupResultIntent(Context context, int resultCode, String groupId, String newAdmiId) {
        Intent intent = newIntent(context, resultCode, FLAG_PASS_GROUP_RESULT, System.currentTimeMillis());
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_GROUP_NEW_OWNER, newAdmiId);
        context.startService(intent);
    }

    /**
     * newAdmiId is stored as the operator, and the handler passes it on as both operator and alias
     * of the deletion.
     */
    public static void removeGroupMemberNotifyIntent(Context context, int resultCode, String groupId, String[] users, String newAdmiId, long time) {
        Intent intent = newIntent(context, resultCode, FLAG_GROUP_DEL_USER_NOTIFY, time);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_GROUP_USERS, users);
        intent.putExtra(KEY_OPERATOR, newAdmiId);
        context.startService(intent);
    }

    /**
     * The result carries no operator or duration; isGag alone decides which bus event is posted.
     */
    public static void gagResultIntent(Context context, int resultCode, String groupId, String userJid, boolean isGag) {
        Intent intent = newIntent(context, resultCode, FLAG_GAG_RESULT, System.currentTimeMillis());
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_GAG_TARGET, userJid);
        intent.putExtra(KEY_GAG_STATUS, isGag);
        context.startService(intent);
    }

    public static void gagNotifyIntent(Context context, int resultCode, String groupId, String userJid,
                                       boolean isGag, String operator, long gagTime) {
        Intent intent = newIntent(context, resultCode, FLAG_GAG_NOTIFY, System.currentTimeMillis());
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_GAG_TARGET, userJid);
        intent.putExtra(KEY_GAG_STATUS, isGag);
        intent.putExtra(KEY_OPERATOR, operator);
        intent.putExtra(KEY_GAG_TIME, gagTime);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        int type = intent.getIntExtra(KEY_TYPE, 0);
        int resultCode = intent.getIntExtra(KEY_RESULT_CODE, 0);
        String groupId = intent.getStringExtra(KEY_GROUP_ID);
        // Every starter sets KEY_TIME, so the current-time default only applies to intents built
        // elsewhere.
        long time = intent.getLongExtra(KEY_TIME, System.currentTimeMillis());
        // Both error branches only react to the code. Processing below still runs, and each
        // handler decides on its own whether a non-OK code changes state.
        if (resultCode == IMStatusCodeConstant.RET_PARAMERROR) {
            ToastUtil.getInstance().showToastCenter(this, R.string.chat_return_param_error);
        } else if (resultCode == IMStatusCodeConstant.RET_USER_OFFLINE) {
            // When the network is actually up, re-sending the system connectivity action makes its
            // receivers run their connectivity handling again.
            if (NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                ReceiverActions.sendBroadcast(ConnectivityManager.CONNECTIVITY_ACTION);
            }
        }
        // The two create types write the group record themselves, so waiting for an existing cache
        // entry would only add delay.
        if(type != FLAG_MAKE_GROUP && type != FLAG_MAKE_GROUP_NOTIFY){
            checkGroupInfo(groupId);
        }
        switch (type) {
            case FLAG_MAKE_GROUP://group creation
                makeGroup(resultCode, groupId, time);
                break;
            case FLAG_ADD_GROUP_USER_RESULT://adding a user to the group
            case FLAG_ADD_GROUP_USER_NOTIFY://notification about it
                // For a result, the operator is the current account and the members are the picked
                // employees' ids; for a notice, both come from the extras.
                List<String> members = new ArrayList<>();
                String operator;
                if (type == FLAG_ADD_GROUP_USER_RESULT) {
                    operator = AccountUtils.getAccountName();
                    List<EmpFriBean> addEmps = PickManager.getInstance().getPickEmp();
                    int len = addEmps.size();
                    for (int i = 0; i < len; i++) {
                        EmpFriBean emp = addEmps.get(i);
                        members.add(emp.getSUserid());
                    }
                } else {
                    Collections.addAll(members, intent.getStringArrayExtra(KEY_GROUP_USERS));
                    operator = intent.getStringExtra(KEY_OPERATOR);
                }
                addGroupMemberResult(resultCode, groupId, members, operator, time);
                break;
            case FLAG_REMOVE_GROUP_USER_RESULT://deleting user result
            case FLAG_GROUP_DEL_USER_NOTIFY://delete user notification
                String[] users = intent.getStringArrayExtra(KEY_GROUP_USERS);
                String operatorDel = intent.getStringExtra(KEY_OPERATOR);
                // Caches, database and the notice message change only on success, but the
                // broadcast below always carries the code so listeners can report failure.
                if (ChatObserver.RESULT_OK == resultCode) {
                    ChangeGroupTempCache.getIntance().add(groupId);
                    delGrpMember(groupId, users, operatorDel, operatorDel, time);
                    ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_HEAD_IMAGE);
                }
                ReceiverActions.delGroupMemberBroadcast(resultCode, groupId, users, operatorDel, operatorDel);
                break;
            case FLAG_PASS_GROUP_RESULT://Change Group Owner
                String userJid = intent.getStringExtra(KEY_GROUP_NEW_OWNER);
                handlePassGroup(resultCode, groupId, userJid);
                break;
            // A create notice is saved without checking resultCode, using the admin, members and
            // name sent by the server.
            case FLAG_MAKE_GROUP_NOTIFY:
                String admin = intent.getStringExtra(KEY_OPERATOR);
                String[] addUsers = intent.getStringArrayExtra(KEY_GROUP_USERS);
                String groupName = intent.getStringExtra(KEY_GROUP_NAME);
                List<String> groupUsers = new ArrayList<>();
                Collections.addAll(groupUsers,addUsers);
                XmppTools.getInstance().saveGroupInfo2DB(admin, groupId, groupUsers,
                        groupName);
                break;
            case FLAG_MODIFY_GROUP_NAME:
                String operatorName = intent.getStringExtra(KEY_OPERATOR);
                String groupNames = intent.getStringExtra(KEY_GROUP_NAME);
                modifyGroupName(resultCode, groupId, operatorName, groupNames, time);
                break;
            // The result code goes into the event unchanged, so subscribers decide whether the gag
            // change took effect.
            case FLAG_GAG_RESULT:
                String userJidResult = intent.getStringExtra(KEY_GAG_TARGET);
                boolean isGag = intent.getBooleanExtra(KEY_GAG_STATUS, false);
                if(isGag){
                    BusProvider.getInstance().post(new AddGagEvent(resultCode,groupId,userJidResult));
                } else {
                    BusProvider.getInstance().post(new RemoveGagEvent(resultCode,groupId,userJidResult));
                }
                break;
            case FLAG_GAG_NOTIFY:
                String userJidNotify = intent.getStringExtra(KEY_GAG_TARGET);
                boolean isGagNtf = intent.getBooleanExtra(KEY_GAG_STATUS, false);
                // gagTime is 0 when the extra is missing; the remove path ignores it.
                long gagTime = intent.getLongExtra(KEY_GAG_TIME,0);
                String operatorGag = intent.getStringExtra(KEY_OPERATOR);
                if(isGagNtf){
                    GagManager.newInstance().add(groupId,userJidNotify,gagTime,operatorGag);
                } else {
                    GagManager.newInstance().remove(groupId,userJidNotify,operatorGag);
                }
                break;
                default:break;
        }
    }

    /**
     * The method polls the group cache without returning anything; later handlers read the cache
     * themselves and must cope with a miss. The worst case is three rounds of 400 ms each.
     */
    private void checkGroupInfo(String groupId) {
        GroupChat groupChat = GroupChatCacheManager.getInstance().get(groupId);
        if(groupChat == null){
            int queryCode = -1;
            int i = 0;
            // Example: queryCode starts at -1, so round one queries. If that returns 0, rounds two
            // and three only sleep and re-read the cache.
            while(null == groupChat && i < 3){
                // Stop querying once a query has succeeded; keep waiting for the cache.
                if(queryCode != 0){
                    queryCode = ChatClientManager.getInstance().queryGroupShot(groupId);
                }
                // An interrupt is logged and the loop continues, so the three-round limit still
                // applies.
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                groupChat = GroupChatCacheManager.getInstance().get(groupId);
                i++;
            }
        }
    }

    /**
     * The cached entry is updated only when present, while the database row is always updated, so
     * the two stay consistent even on a cache miss.
     */
    private void modifyGroupName(int resultCode, String groupId, String operator, String groupName, long time) {
        GroupChat groupChat = GroupChatCacheManager.getInstance().get(groupId);
        if(null != groupChat){
            groupChat.setStatus("1");
            groupChat.setName(groupName);
            GroupChatCacheManager.getInstance().set(groupId,groupChat);
        }
        MySqlFactory.getInstance().getGroupChatDbManager().updateGroupStatus(groupId,groupName);
        // The name change is recorded as a locally built received "readmsg" message with a fresh
        // random id. It is dispatched as if it had arrived in the group chat.
        MessageBean bean = new MessageBean();
        bean.setChiName(groupName);
        bean.setType("readmsg");
        bean.setReadedMsgId("-1");
        bean.setMessageId(UUID.randomUUID().toString());
        bean.setIsFaild(Constants.XmppConst.IS_RECEIVING_SUCCEED);
        bean.setChatJid(groupId);
        // The operator shown in the text is the localized "me" string for the current account, or
        // else the first contact found for the operator id. It stays empty when no contact
        // matches.
        String operatorId = "";
        bean.setDate(time + "");
        if(operator.equals(AccountUtils.getAccountName())){
            operatorId = MyApplication.getInstance().getString(R.string.kind_message_me);
        } else {
            ArrayList<EmpFriBean> list = FriEntCache.getInstance().getFriEmpMsgById(operator);
            if(null != list &&!list.isEmpty()){
                operatorId = list.get(0).getOthersName();
            }
        }
        // The format string receives the operator label first and the new group name second.
        bean.setContent(String.format(MyApplication.getInstance().getString(R.string.modify_group_name),operatorId,groupName));
        XmppChatManagerListener.getInstance().dispatchSendMessage(bean);
        ReceiverActions.modGroupNameBroadcast(resultCode,groupId,groupName,true);
    }


    /**
     * On success the new admin id is written to the cached group and persisted from that object.
     */
    private void handlePassGroup(int resultCode, String groupId, String newAdmin) {
        if (ChatObserver.RESULT_OK == resultCode) {
            GroupChat groupChat = GroupChatCacheManager.getInstance().get(groupId);
            // When the group is not cached, the method returns before the broadcast, so listeners
            // get no result for this change.
            if (null == groupChat) {
                return;
            }
            Log.i("ChatSdk","passGroupOwner setAdminId " + newAdmin);
            groupChat.setAdminId(newAdmin);
            MySqlFactory.getInstance().getGroupChatDbManager().updateByJid(groupChat);
        }
        // On a non-OK code only this broadcast runs, passing the code on.
        ReceiverActions.passGroupBroadcast(resultCode, groupId);
    }


    /**
     * On success, the group is stored with the current account as admin and an empty name. A group
     * message is then sent listing the picked users, with the current account as both operator and
     * alias.
     */
    private void makeGroup(int resultCode, String groupId, long time) {
        if (ChatObserver.RESULT_OK == resultCode) {
            // getAllEmp is used here, while the add-member result uses getPickEmp.
            List<EmpFriBean> selcEmps = PickManager.getInstance().getAllEmp();
            List<String> users = new ArrayList<>();
            int len = selcEmps.size();
            for (int i = 0; i < len; i++) {
                EmpFriBean emp = selcEmps.get(i);
                users.add(emp.getSUserid());
            }
            XmppTools.getInstance().saveGroupInfo2DB(AccountUtils.getAccountName(), groupId, users, "");
            XmppTools.getInstance().sendGrpMsg(groupId, time + "", resultCode, users,
                    AccountUtils.getAccountName(), AccountUtils.getAccountName(), 0L,
                    0);
        }
        // The create broadcast is sent for every code, including failures.
        ReceiverActions.sendBroadcast(ReceiverActions.ACTION_GROUP_CREATE, resultCode);
    }

    /**
     * On success the new full member list is the existing members plus the added users. A user who
     * was already listed appears twice, because nothing removes duplicates.
     */
    private void addGroupMemberResult(int resultCode, String groupId, final List<String> users, String operator, long time) {
        if (ChatObserver.RESULT_OK == resultCode) {
            ChangeGroupTempCache.getIntance().add(groupId);
            List<String> totalUsers = getMemberNames(groupId);
            totalUsers.addAll(users);
            XmppTools.getInstance().updateGroupChatTableInfo(totalUsers, groupId);
            // Only the added users go into the notice message, and the final argument is 1, while
            // group creation passes 0 and removal passes 2.
            XmppTools.getInstance().sendGrpMsg(groupId, time + "", resultCode, users, operator, operator, 0L, 1);
        }
        // The broadcast always lists just the added users, whatever the result code.
        ReceiverActions.addGroupMemberBroadcast(resultCode, groupId, users.toArray(
                new String[users.size()]));
    }

    /**
     * This polls like checkGroupInfo, but it queries in every round rather than stopping after a
     * successful query.
     */
    private ArrayList<String> getMemberNames(String groupId) {
        GroupChat groupChat = GroupChatCacheManager.getInstance().get(groupId);
        if(groupChat == null){
            int i = 0;
            while(null == groupChat && i < 3){
                ChatClientManager.getInstance().queryGroupShot(groupId);
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                groupChat = GroupChatCacheManager.getInstance().get(groupId);
                i++;
            }
        }
        // It returns an empty list when the group is still not cached, so addGroupMemberResult
        // then stores only the added users.
        ArrayList<String> groupMens = new ArrayList<>();
        ArrayList<String> membersName = new ArrayList<>();
        if(null == groupChat){
            return groupMens;
        }
        String membersId = groupChat.getMembersId();
        String adminId = groupChat.getAdminId();
        // Members are stored as one string joined with "、". Example: members "a、b、c" with admin
        // "b" gives [b, a, c], admin first with its duplicate skipped.
        String[] mens = membersId.split("、");
        groupMens.add(adminId);
        membersName.add(adminId);
        for (int i = 0; i < mens.length; i++) {
            if (!adminId.equals(mens[i])) {
                groupMens.add(mens[i]);
                membersName.add(mens[i]);
            }
        }
        return groupMens;
    }


    /**
     * Only users[0] decides the branch. users must be
     * non-empty.
     */
    private void delGrpMember(String groupId, String[] users, String operator, String operatorAlias, long time) {
        // When users[0] is the current account: if that account is also the operator, message
        // history is deleted and no notice is sent. If someone else removed the account, the group
        // is only marked in data1 and a notice message is sent. The flag name reads inverted
        // relative to what doDelGrpMen receives.
        boolean isDeleteHis = false;
        if (AccountUtils.getAccountName().equals(users[0])) {// Is it own
            isDeleteHis = true;
            if (AccountUtils.getAccountName().equals(operator)) {
                isDeleteHis = false;
            }
            doDelGrpMen(groupId, !isDeleteHis);
            if (true == isDeleteHis) {
                XmppTools.getInstance().sendGrpMsg(groupId, time + "", 1,
                        Arrays.asList(users), operator, operatorAlias, 0L, 2);
            }
        } else {
            // Removing other users needs the cached member string. Without it nothing is updated
            // and no notice is sent.
            List<String> mens = new ArrayList<String>();
            GroupChat groupChat = GroupChatCacheManager.getInstance().get(groupId);
            if (null == groupChat) {
                return;
            }
            // Members are split on the same "、" separator that getMemberNames uses.
            String[] members2 = groupChat.getMembersId().split("、");
            for (String x : members2) {
                mens.add(x);
            }

            // Every entry in users goes into the notice message and is dropped from the stored
            // member list.
            mens.removeAll(Arrays.asList(users));
            XmppTools.getInstance().updateGroupChatTableInfo(mens, groupId);
            XmppTools.getInstance().sendGrpMsg(groupId, time + "", 1,
                    Arrays.asList(users), operator, operatorAlias, 0L, 2);
        }
    }

    /**
     * With isDelHis true, cached file paths, stored history and the latest-message entry for the
     * chat are deleted. With false, the cached group's data1 is set to "1" and persisted.
     */
    private int doDelGrpMen(String groupJid, boolean isDelHis) {
        int ret = 0;
        if (isDelHis) {
            FilePathMsgCache.getIntance().deleteByChatJid(groupJid);
            ret = MySqlFactory.getInstance().getChatManager().deleteMessageHistoryByChatJid(groupJid);
            MessageListStatisCache.getInstance().deleteLatestMessage(groupJid);
            // The unread-count broadcast is sent only when the database delete reports a
            // non-negative count.
            if (ret >= 0) {
                sendBroadcast(new Intent(Constants.IntentAction.ACTION_MESSAGE_COUNT));// Clear Total Information Unread
            }
        } else {
            // The mark is written on the cached object and saved from it, so a cache miss writes
            // nothing.
            GroupChat groupChat = GroupChatCacheManager.getInstance().get(groupJid);
            if(null == groupChat){
                return 0;
            }
            groupChat.setData1("1");
            MySqlFactory.getInstance().getGroupChatDbManager().updateByJid(groupChat);
        }
        return ret;
    }

}
