/*
 * Implements the receive-side hooks for batches of TOffMsgItem from the chat SDK. It classifies a
 * batch as online or offline and flags items addressed to neither party. It parses extended JSON
 * content into ChatExtendBean and applies control messages to the singleton caches and database:
 * friend and company requests, pin, mute and contact flags, recall, burn-after-reading, PC file
 * notices and meeting calls. The class keeps no state of its own; burn-after-reading targets that
 * are not stored yet are queued on MessageReceiverManager. Stored messages are written through
 * saveMessage2DB and acknowledged through messageAck.
 */
package com.snail.jj.chatsdk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.CompanyInviteDbManager;
import com.snail.jj.db.utils.OrganizeUtils;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.SnapChatEvent;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;
import com.tortetro.jjchatsdk.ChatProxy;
import com.tortetro.jjchatsdk.TOffMsgItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认实现类
 */
class MessageReceiverCompl implements MessageReceiverHelper {
    /**
     * A batch counts as online only when it has exactly one item and that item has no positive
     * offline id; for example, one item with lOffId 0 gives true, while two items, one item with
     * lOffId 5, or an empty array give false.
     */
    @Override
    public boolean isOnlineMessage(TOffMsgItem[] items) {
        return items.length == 1
               && items[0].lOffId <= 0L;
    }

    /**
     * An item is an error only when all four tests hold: the sender is neither a service nor a
     * broadcast jid, the message is of the non-group type, and the current account is neither the
     * receiver nor the sender. Such an item is posted to the server log and true is returned; the
     * success callback ignores the result.
     */
    @Override
    public boolean checkError(TOffMsgItem item) {
        String jid = item.tMsg.szSender;

        if (!XmppTools.getInstance().isServeChatByJid(jid)
                && !XmppTools.getInstance().isBrodcastByJid(jid)
                && item.tMsg.iMsgType == ChatProxy.EMsgTypeNotGroup
                && !AccountUtils.getAccountName().equals(item.tMsg.szRecver)
                && !AccountUtils.getAccountName().equals(jid)) {

            //收到错误的消息，默认给上传到服务端记录
            OrgService.postLog(item.toString(), jid, new ResultSubscriber<BaseResultBean>(MyApplication.getInstance()) {
                @Override
                public void onSuccess(BaseResultBean baseResultBean) {
                    //DO NOTHING
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Marks the given user name as online in OnlineCacheManager.
     */
    @Override
    public void setUserOnline(String userName) {
        OnlineCacheManager.getInstance().add(userName, true);
    }

    /**
     * Only the literal prefix "null" is tested, so content must be non-null.
     */
    @Override
    public boolean isLeave(String content) {
        return content.startsWith("null");
    }

    @Override
    public boolean isServiceMessage(String type) {
        return "service".equals(type);
    }

    /**
     * Gson returns null for null or empty content, and any parse exception is caught and also
     * yields null, so callers must handle a null bean for malformed JSON.
     */
    @Override
    public ChatExtendBean formatMsgContent(String content) {
        Gson gson = new Gson();
        ChatExtendBean chatExtendBean = null;

        try {
            chatExtendBean = gson.fromJson(content,
                    new TypeToken<ChatExtendBean>() {
                    }.getType());
        } catch (Exception e) {
            chatExtendBean = null;
        }

        return chatExtendBean;
    }

    /**
     * Requests sent by the current account are not forwarded to FriendOperateUtil; the method
     * returns true in every case.
     */
    @Override
    public boolean operateMsgFriend(ChatExtendBean chatExtendBean, TOffMsgItem item) {
        if (!chatExtendBean.getSender().equals(AccountUtils.getAccountName())) {
            FriendOperateUtil.receiveRequire(chatExtendBean);
        }

        return true;
    }

    /**
     * An "invite" from another account is stored with the current time and then announced by
     * broadcast; an "agree" from another account reloads the user's organization; other types and
     * self-sent messages change nothing. The result is always true.
     */
    @Override
    public boolean operateMsgCompany(ChatExtendBean chatExtendBean, TOffMsgItem item) {
        if ("invite".equals(chatExtendBean.getAddCompanyType())) {
            if (!AccountUtils.getAccountName().equals(chatExtendBean.getSender())) {
                CompanyInviteDbManager companyInviteDbManager = new CompanyInviteDbManager();
                companyInviteDbManager.addCompanyInvite(chatExtendBean.getEntID(),
                        chatExtendBean.getEntName(), chatExtendBean.getEntLogoAvatar(), -1
                        , System.currentTimeMillis());
                ReceiverActions.sendBroadcast(ReceiverActions.ACTION_COMPANY_INVITE);
            }
        } else if ("agree".equals(chatExtendBean.getAddCompanyType())) {
            if (!AccountUtils.getAccountName().equals(chatExtendBean.getSender())) {
                OrganizeUtils.getInstance().getUserOrg();
            }
        }

        return true;
    }

    @Override
    public boolean operateMsgStick(ChatExtendBean chatExtendBean, TOffMsgItem item) {
        // The setTopType string is first mapped to a code from 0 to 5, and any other string maps
        // to -1; for example, "addDisturb" gives 2, which turns on no-disturb for the chat id.
        int optType = -1;
        switch (chatExtendBean.getSetTopType()) {
            case "addTop":
                optType = 0;
                break;
            case "deleteTop":
                optType = 1;
                break;
            case "addDisturb":
                optType = 2;
                break;
            case "deleteDisturb":
                optType = 3;
                break;
            case "addContact":
                optType = 4;
                break;
            case "deleteContact":
                optType = 5;
                break;
            default:
                optType = -1;
        }

        switch (optType) {
            //置顶
            case 0:
                MessageListStatisCache.getInstance()
                        .updateTop(chatExtendBean.getChatid(), true);
                break;
            //取消置顶
            case 1:
                MessageListStatisCache.getInstance()
                        .updateTop(chatExtendBean.getChatid(), false);
                break;
            //消息免打扰
            case 2:
                MessageListStatisCache.getInstance()
                        .updateNoDistrubing(chatExtendBean.getChatid(), true);
                break;
            //取消消息免打扰行为
            case 3:
                MessageListStatisCache.getInstance()
                        .updateNoDistrubing(chatExtendBean.getChatid(), false);
                break;
            //加入群通讯录
            case 4:
                // The contact flag is written to the database and, when the group is cached, to
                // the cached GroupChat too, so both agree: "1" marks the group as saved and "0"
                // clears it.
                MySqlFactory.getInstance().getGroupChatDbManager()
                        .updateIsSaveContact(chatExtendBean.getChatid(), "1");
                GroupChat chat = GroupChatCacheManager.getInstance().get(chatExtendBean.getChatid());
                if (chat != null) {
                    chat.setIsSaveContact("1");
                }
                break;
            //取消加入群通讯录
            case 5:
                MySqlFactory.getInstance().getGroupChatDbManager().
                        updateIsSaveContact(chatExtendBean.getChatid(), "0");
                GroupChat chat1 = GroupChatCacheManager.getInstance().get(chatExtendBean.getChatid());
                if (chat1 != null) {
                    chat1.setIsSaveContact("0");
                }
                break;
            default:
                // Unknown types also return true, so every path of this method returns true.
                return true;
        }

        return true;
    }

    @Override
    public boolean operateMsgCancel(boolean isSelf, ChatExtendBean chatExtendBean
            , TOffMsgItem item, MessageBean messageBean) {
        //获取撤回消息的标识符
        String messageId = chatExtendBean.getMessageid();
        // The recall record is looked up by the recalled message id together with the current chat
        // jid.
        MessageBean messageBeanQuery = new MessageBean();
        messageBeanQuery.setMessageId(messageId);
        messageBeanQuery.setChatJid(messageBean.getChatJid());

        //撤回的消息在已经在数据中存了;直接获取那时的时间
        String cancelMsgExist = MySqlFactory.getInstance()
                .getChatCancelManager().isCancelMsgExist(messageBeanQuery);

        // With no stored record, true is returned and the message is left unchanged; otherwise the
        // stored time replaces the message date and false is returned.
        if (TextUtils.isEmpty(cancelMsgExist)) {
            return true;
        }
        messageBean.setDate(cancelMsgExist);

        return false;
    }

    @Override
    public boolean operateMsgSnap(boolean isSelf, ChatExtendBean chatExtendBean
            , TOffMsgItem item, MessageBean messageBean) {
        MessageBean readMsgBean = new MessageBean();
        String chatJid = messageBean.getChatJid();
        String msgId = chatExtendBean.getMessageid();
        readMsgBean.setMessageId(msgId);
        readMsgBean.setChatJid(chatJid);

        MessageBean messageBeanQuery = MySqlFactory.getInstance().getChatManager()
                .queryMessageBeanByMessageId(readMsgBean);

        // When the target message is not stored locally yet, its id is queued so that
        // operateSnapList drops it later, before it is saved.
        if (messageBeanQuery == null) {
            MessageReceiverManager.getInstance().addSnapMsgId(msgId);
            return true;
        }

        // A target whose readedMsgId is "0" still adjusts the chat's unread count before deletion.
        if (messageBeanQuery.getReadedMsgId().equals("0")) {
            MessageListStatisCache.getInstance().updateUnReadMessageCount(
                    messageBeanQuery.getChatJid(), false);
        }

        // The cached file path, the database row and any listeners via SnapChatEvent are cleared
        // or told in this order; the method returns true on every path.
        FilePathMsgCache.getIntance().deleteByMessageId(readMsgBean.getMessageId());

        MySqlFactory.getInstance().getChatManager().deleteRowByMessageID(
                chatJid, msgId, 1);

        BusProvider.getInstance().post(new SnapChatEvent(chatJid, msgId));
        return true;
    }

    @Override
    public boolean operateMsgDownload(ChatExtendBean chatExtendBean, String chatJid) {
        // Only a single chat whose nStatus is "1" gives false; group chats and any other status
        // give true.
        return XmppTools.getInstance().isGroupChat(chatJid)
               || !"1".equals(chatExtendBean.getnStatus());
    }

    @Override
    public boolean operateMsgPcOnlineFileSend(ChatExtendBean chatExtendBean
            , MessageBean messageBean) {
        // Messages sent from the current account's own jid are returned unchanged with true.
        if (messageBean.getSendJid().equals(AccountUtils.getAccountJid())) {
            return true;
        }
        // Other messages become a normal "readmsg" tip: type 0 shows pc_file_tip and any other
        // type shows pc_file_cancel_tip; false is returned either way.
        if (chatExtendBean.getType() == 0) {
            messageBean.setMessageType(MessageBean.MessageType.MESSAGE_NORNAL);
            messageBean.setType("readmsg");
            messageBean.setContent(
                    MyApplication.getInstance().getString(R.string.pc_file_tip));
        } else {
            messageBean.setMessageType(MessageBean.MessageType.MESSAGE_NORNAL);
            messageBean.setType("readmsg");
            messageBean.setContent(
                    MyApplication.getInstance().getString(R.string.pc_file_cancel_tip));
        }
        return false;
    }

    @Override
    public boolean operateMsgVoiceMeet(ChatExtendBean chatExtendBean, MessageBean messageBean) {
        // The bean takes the message date and sender jid. A room id equal to the current account
        // name is replaced by the sender jid, so it no longer names the current account. The
        // result is always false.
        chatExtendBean.setTime(messageBean.getDate());
        chatExtendBean.setInviterJid(messageBean.getSendJid());
        if (AccountUtils.getAccountName().equals(chatExtendBean.getChatRoomId())) {
            chatExtendBean.setChatRoomId(messageBean.getSendJid());
        }
        return false;
    }

    @Override
    public List<String> saveMessage2DB(List<MessageBean> messageList) {
        // An empty list skips the database and returns a new empty list of ids.
        return messageList.isEmpty() ? new ArrayList<String>() :
               MySqlFactory.getInstance().getChatManager().insertMessageList(messageList);
    }

    @Override
    public void messageAck(boolean isSingle, TOffMsgItem[] items) {
        // A single message is acknowledged by the first item's message id, and null or empty
        // arrays send nothing. For an offline batch, null items send offMsgAck(null, -1);
        // otherwise the offline ids and their count are sent, e.g. ids 7 and 9 give offMsgAck([7,
        // 9], 2).
        if (isSingle) {
            if (items != null && items.length > 0) {
                String id = items[0].tMsg.szMsgId;
                ChatClientManager.getInstance().messageAck(id);
            }
        } else {
            if (items == null) {
                ChatClientManager.getInstance().offMsgAck(null, -1);
            } else {
                long[] list = getReplyList(items);
                ChatClientManager.getInstance().offMsgAck(list, list.length);
            }
        }
    }

    /**
     * 表示已经取到了，回复服务器这些离线消息
     *
     * @return
     */
    private long[] getReplyList(TOffMsgItem[] messagesArray) {
        // Copies each item's lOffId in array order; an empty array gives an empty result.
        int length = messagesArray.length;
        long[] list = new long[length];
        for (int i = 0; i < length; i++) {
            list[i] = messagesArray[i].lOffId;
        }

        return list;
    }

}
