package com.snail.jj.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.StatisBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天相关的公共方法：会话表名、会话列表(statistical_chat)的更新、未读数显示
 */
public class ChatUtils {
    private static final Gson gson = new Gson();

    /**
     * 会话聊天记录表名：chat2_ + jid(去掉'.'，'@'换成'_')
     */
    public static String getChildDbName(String chatJid) {
        return "chat2_" + (chatJid == null ? "" : chatJid.replace(".", "").replace("@", "_"));
    }

    /**
     * key 为 chatJid + CHAT_GROUP_AT_SPACE + msgId，index 0 取 chatJid，1 取 msgId；
     * 没有分隔符的 key（日志上传以文件路径为 key）两者都是 key 本身
     */
    public static String getJidMsgId(String key, int index) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (!key.contains(Constants.CHAT_GROUP_AT_SPACE)) {
            return key;
        }
        String[] parts = key.split(Constants.CHAT_GROUP_AT_SPACE);
        return index >= 0 && index < parts.length ? parts[index] : "";
    }

    /**
     * 未读数显示，0 为空，超过99 显示 99+
     */
    public static String getUnreadCountStr(int count) {
        if (count <= 0) {
            return "";
        }
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * 服务类消息内容(JSON)解析，解析失败为 null
     */
    public static ChatExtendBean formatMsgContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return gson.fromJson(content, ChatExtendBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 收发消息后更新会话列表：最新消息、时间、发送状态，收到的未读消息计入未读数
     */
    public static void updateStatis(List<MessageBean> list) {
        update(list, true);
    }

    /**
     * 删除消息后用剩余的最新一条刷新会话列表，未读数不变
     */
    public static void updateHistoryMsg(List<MessageBean> list) {
        update(list, false);
    }

    private static void update(List<MessageBean> list, boolean countUnread) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Map<String, StatisBean> changed = new LinkedHashMap<>();
        MessageListStatisCache cache = MessageListStatisCache.getInstance();
        for (MessageBean msg : list) {
            String chatJid = msg.getChatJid();
            // 置顶同步、好友和企业通知等服务消息在会话列表里没有内容，不建会话
            if (TextUtils.isEmpty(chatJid) || "service".equals(msg.getType()) && TextUtils.isEmpty(getServiceText(msg.getContent()))) {
                continue;
            }
            StatisBean bean = cache.getStatisInfo(chatJid);
            if (countUnread && msg.isReceived() && Constants.XmppConst.IS_UNREAD.equals(msg.getReadedMsgId())) {
                bean.setChatUnreadMessages(Math.max(0, bean.getChatUnreadMessages()) + 1);
            }
            if (time(msg.getDate()) >= time(bean.getChatLastestTime()) || !countUnread) {
                bean.setChatLastestMessage(getLastestMessage(msg));
                bean.setChatLastestTime(msg.getDate());
                bean.setChatMessageId(msg.getMessageId());
                bean.setChatLastestMessageType(getSendState(msg));
            }
            boolean group = XmppTools.getInstance().isGroupChat(chatJid);
            bean.setChatType(group ? 0 : 1);
            // 群可改名：群会话名每次按群缓存刷新
            if (TextUtils.isEmpty(bean.getChatName()) || group && !TextUtils.isEmpty(getChatName(chatJid))) {
                bean.setChatName(getChatName(chatJid));
            }
            changed.put(chatJid, bean);
        }
        if (!changed.isEmpty()) {
            cache.refreshStatisBeans(new java.util.ArrayList<>(changed.values()));
        }
    }

    private static long time(String date) {
        try {
            return Long.parseLong(date);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getChatName(String chatJid) {
        if (XmppTools.getInstance().isGroupChat(chatJid)) {
            GroupChat group = GroupChatCacheManager.getInstance().get(chatJid);
            return group == null ? "" : group.getName();
        }
        return FriEntCache.getInstance().getUserName(chatJid, false);
    }

    /**
     * 0 已发送/已收到，1 发送中或上传中，2 发送或上传失败，3 已取消上传
     */
    private static int getSendState(MessageBean msg) {
        String isFaild = msg.getIsFaild();
        if (TextUtils.isEmpty(isFaild) || msg.isReceived()) {
            return 0;
        }
        if (isFaild.equals(Constants.XmppConst.IS_UPLOAD_FAILED) || isFaild.equals(Constants.XmppConst.ISSENDFAIL)) {
            return 2;
        }
        if (isFaild.equals(Constants.XmppConst.IS_UPLOAD_ING) || isFaild.equals(Constants.XmppConst.ISSENDING)) {
            return 1;
        }
        if (isFaild.equals(Constants.XmppConst.IS_UPLOAD_CANCEL)) {
            return 3;
        }
        return 0;
    }

    /**
     * 会话列表中显示的最新消息文字；群聊加上发送者名字
     */
    public static String getLastestMessage(MessageBean msg) {
        String type = msg.getType() == null ? "" : msg.getType().toLowerCase();
        MyApplication app = MyApplication.getInstance();
        String text;
        switch (type) {
            case "service":
                text = getServiceText(msg.getContent());
                break;
            case "voice":
                text = app.getString(R.string.chat_list_msg_voice);
                break;
            case "video":
                text = app.getString(R.string.chat_list_msg_video);
                break;
            case "pic":
                text = app.getString(R.string.chat_list_msg_pic);
                break;
            case "file":
                text = app.getString(R.string.chat_list_msg_file);
                break;
            case "voicemeeting":
                text = app.getString(R.string.chat_list_msg_voice_meeting);
                break;
            case "videomeeting":
                text = app.getString(R.string.chat_list_msg_video_meeting);
                break;
            case "reservationmeeting":
                text = app.getString(R.string.chat_list_msg_reservation_meeting);
                break;
            case "schedule":
                text = app.getString(R.string.chat_list_msg_schedule);
                break;
            default:
                text = msg.getContent();
                break;
        }
        if (text == null) {
            text = "";
        }
        if (XmppTools.getInstance().isGroupChat(msg.getChatJid()) && !"cleartype".equals(type) && !"readmsg".equals(type)
                && !TextUtils.isEmpty(msg.getSendJid())) {
            text = FriEntCache.getInstance().getUserName(msg.getSendJid(), false) + ":" + text;
        }
        return text;
    }

    /**
     * 服务消息在会话列表中显示的文字，没有可显示的为空
     */
    private static String getServiceText(String content) {
        MyApplication app = MyApplication.getInstance();
        ChatExtendBean extendBean = formatMsgContent(content);
        String text;
        if (extendBean == null) {
            text = "";
        } else if (extendBean.getN_TYPE() == 3) {
            text = app.getString(R.string.chat_list_msg_voice_meeting);
        } else if (extendBean.getN_TYPE() == 10) {
            text = app.getString(R.string.chat_list_msg_video_meeting);
        } else if (extendBean.getN_TYPE() == 12) {
            text = app.getString(R.string.chat_list_msg_reservation_meeting);
        } else if (extendBean.getN_TYPE() == 0) {
            String shareType = extendBean.getShareType();
            text = "news".equals(shareType) ? extendBean.getTitle()
                    : "video".equals(shareType) ? app.getString(R.string.chat_list_msg_video)
                    : "pic".equals(shareType) ? app.getString(R.string.chat_list_msg_pic)
                    : "file".equals(shareType) ? app.getString(R.string.chat_list_msg_file) : "";
        } else {
            text = extendBean.getS_TITLE();
        }
        return text;
    }
}
