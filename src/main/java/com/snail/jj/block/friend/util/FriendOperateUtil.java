/*
 * Applies friend operations received as chat extensions to local caches, queues an add-friend
 * request, builds locally generated friend chat messages, and decides whether a user may be
 * messaged. receiveRequire maps the operation name to a code and updates FriOperateCache or
 * FriendCache to match. For an agree, it also registers a callback that adds the friend to
 * FriEntCache and injects a verification message into the chat flow through makeFriendMessage. The
 * judge methods combine cache checks with short-circuit ORs.
 */
package com.snail.jj.block.friend.util;

import android.content.ContentValues;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.FriOperateCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.FriendOperateBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.db.utils.FriendEntUtils;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.XmppChatManagerListener;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.UUID;

/**
 * 好友操作使用该类处理相关情况
 */
public class FriendOperateUtil {
    public FriendOperateUtil() {

    }

    /**
     * 收到好友操作信息
     *
     * @param bean
     */
    public static void receiveRequire(ChatExtendBean bean) {
        final FriendOperateBean friendOperateBean = new FriendOperateBean();
        friendOperateBean.messageToFriOpeBean(bean);//转bean
        // The code stays -1 for any unrecognised type, and the second switch then does nothing.
        int type_num = -1;
        switch (bean.getAddFriendType()) {
            case "invite":
                type_num = 0;
                break;
            case "agree":
                type_num = 1;
                break;
            case "refuse":
                type_num = 2;
                break;
            case "delete":
                type_num = 3;
                break;
            // "cacel" must match the incoming value exactly. It maps to 4, which has no action.
            case "cacel":
                type_num = 4;
                break;
        }
        switch (type_num) {
            case 0://邀请
                // An invite replaces any stored operation record for the same entry.
                FriOperateCache.getInstance().replace(friendOperateBean);
                break;
            case 1://同意
                // The record is updated first, then its status is set to "agree" for that user.
                FriOperateCache.getInstance().update(friendOperateBean);
                FriOperateCache.getInstance().updateStatus(friendOperateBean.getUserId(), "agree");

                // Registered after the updates. The callback converts the operation into a friend
                // bean for FriEntCache. It then dispatches a text message from the user, as if
                // received, carrying the verified-friends string.
                FriOperateCache.getInstance().setUpdateFriendCompleteListener(new FriOperateCache.UpdateFriendCompleteListener() {
                    @Override
                    public void updateFriendsComplete() {
                        FriEntCache.getInstance().updateCache(friendOperateBean.firOpeBeanToFriBean());
                        MessageBean messageBean = makeFriendMessage("text", friendOperateBean.getUserId(), MyApplication.getInstance().getResources().getString(R.string.verified_friends));
                        XmppChatManagerListener.getInstance().dispatchReceiveMessage(messageBean);
                    }
                });

                break;
            // Refusals and cancels change no local state.
            case 2://拒绝
                break;
            case 3://删除
                // Deletion keeps the friend row but sets its is_friend column to "n".
                ContentValues values = new ContentValues();
                values.put("is_friend", "n");
                FriendCache.getInstance().update(friendOperateBean.getUserId(), values);
                break;
            case 4:

                break;
        }
    }

    /**
     * 添加自己为好友
     *
     * @param userId
     * @param name     没有时为null
     * @param helloMsg 验证消息，为空时使用默认内容
     */
    public static void addFriSelf(String userId, String name, String helloMsg) {
        EmpFriBean empFriBean;
        // Without a name, the first entry FriEntCache holds for userId is used, cast to
        // EmpFriBean.
        if (TextUtils.isEmpty(name)) {
            empFriBean = (EmpFriBean) FriEntCache.getInstance().getFriEmpMsgById(userId).get(0);
        } else {
            // With a name, userId is treated as a phone number. An existing friend with that
            // number supplies the data; otherwise a bean is built with userId as both id and
            // mobile.
            FriendsBean friendsBean = FriendCache.getInstance().getFriendInfoByPhone(userId);
            if (friendsBean != null) {
                empFriBean = friendsBean.toEmpFriBean();
            } else {
                empFriBean = new EmpFriBean();
                empFriBean.setSUserid(userId);
                empFriBean.setSShowName(name);
                empFriBean.setSMobile(userId);
            }
        }
        Logger.i("FriendOperateUtil", userId + "-" + name + "-" + helloMsg + "-" + empFriBean);
        if (empFriBean != null) {
            FriendOperateBean friendOperateBean = new FriendOperateBean();
            // The default greeting is the search_friend_hint string formatted with the current
            // account's employee name.
            final String hello = TextUtils.isEmpty(helloMsg) ?
                    MyApplication.getInstance().getString(R.string.search_friend_hint, AccountUtils.getAccountEmpName()) : helloMsg;
            friendOperateBean.addFriOpeBean(empFriBean, hello);
            FriOperateCache.getInstance().replace(friendOperateBean);
        }
    }

    /**
     * 构建好友消息
     *
     * @param type
     * @param userId
     * @param content
     * @return
     */
    public static MessageBean makeFriendMessage(String type, String userId, String content) {
        MessageBean messageBean = new MessageBean();
        messageBean.setType(type);
        // The read marker is fixed at "-1", and the status is set to received successfully.
        messageBean.setReadedMsgId("-1");
        messageBean.setIsFaild(Constants.XmppConst.IS_RECEIVING_SUCCEED);
        // Sender and chat jid are both userId, so the message shows in that user's conversation as
        // sent by them.
        messageBean.setSendJid(userId);
        messageBean.setChatJid(userId);
        // A random UUID gives each built message a distinct id. The date is the current time in
        // milliseconds, as a string.
        messageBean.setMessageId(UUID.randomUUID().toString());
        messageBean.setDate(System.currentTimeMillis()+"");
        messageBean.setContent(content);
        return messageBean;
    }

    /**
     * 判断是否好友或同事
     *
     * @param userId
     * @return
     */
    public static boolean judgeIsFriendOrWorkmate(String userId) {
        // FriendCache.canSendMessage is checked first; when it is true, the colleague lookup is
        // skipped.
        return FriendCache.getInstance().canSendMessage(userId) || EmpCache.getInstance().judgeIsWorkMate(userId);
    }

    /**
     * 判断是否能聊天（企业、好友、同事）
     *
     * @param userId
     * @return
     */
    public static boolean judgeChat(String userId) {
        // Adds membership in a friend enterprise as a third condition that allows chat.
        return judgeIsFriendOrWorkmate(userId) || FriendEntUtils.isFriendEntEmp(userId);
    }
}
