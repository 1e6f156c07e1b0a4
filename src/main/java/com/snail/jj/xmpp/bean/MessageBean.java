/*
 * Holds one chat message in several forms: a TChatMsg from the chat SDK (the converting
 * constructor), a database row (toContentValues and cursorToBean), an Android Parcel
 * (writeToParcel, the Parcel constructor and readFromParcel), and getters for the UI. The type
 * string (text, voice, pic and so on) and the SDK's numeric chat type are mapped one way by the
 * TChatMsg constructor and back by getTypeId. The messageType category is derived from chatjid
 * through XmppTools checks, in the same order in the constructor and in toContentValues.
 * getChiName resolves a display name from caches and may write chiName and status back into the
 * bean, so calling it changes state.
 */
package com.snail.jj.xmpp.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.ServerNumCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.net.product.bean.ServerNumBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.xmpp.XmppTools;
import com.tortetro.jjchatsdk.ChatProxy;
import com.tortetro.jjchatsdk.TChatMsg;

import java.util.ArrayList;
import java.util.UUID;

public class MessageBean implements Parcelable, Cloneable,BaseSQLBean<MessageBean> {
    /**
     * Category values for the messageType field and the messagetype column; they are chosen from
     * the chat jid, not from the content type.
     */
    public static class MessageType{
        public static String MESSAGE_NORNAL = "normal";
        public static String MESSAGE_SERVER_NUMBER = "server_number";
        public static String MESSAGE_BROADCAST = "broadcast";
        public static String MESSAGE_APPROVAL_ASSISTANT = "approval_assistant";
    }

    private String type;
    private String content;
    /**
     * Holds a file size in KB as a decimal string (see getFileTypeex), or a play duration for
     * voice; it is stored in the secsize column.
     */
    private String typeex;
    private String thumb;
    /**
     * Millisecond timestamp as a decimal string; the default "0" still parses, so the age checks
     * report such a bean as old instead of failing.
     */
    private String date = "0";
    /**
     * Stored in the isread column; the TChatMsg constructor sets "-1" for the account's own
     * messages and "0" for others.
     */
    private String readedmsgid;
    private String messageid;
    private String url;
    private String chiName;
    private String messageType = MessageType.MESSAGE_NORNAL;
    private String chatjid;
    private String sendjid;
    /**
     * Send or receive status from Constants.XmppConst; isSameDate compares it.
     */
    private String isfaild;
    private String roomid;

    private int statisticsNum;
    /**
     * Starts non-null, so setMatchKeywords(String) can clear and refill this same buffer.
     */
    private StringBuffer matchKeywords = new StringBuffer();
    private EmpFriBean adminEmp;
    private String status;
    private long offMsgID;//离线消息Id
    private String quoteContent;

    public ChatExtendBean getExtendBean() {
        return extendBean;
    }

    public void setExtendBean(ChatExtendBean extendBean) {
        this.extendBean = extendBean;
    }

    private ChatExtendBean extendBean;

    public long getOffMsgID() {
        return offMsgID;
    }

    /**
     * Filled from chatMsg.iChatType in the TChatMsg constructor; getMsgStatus returns it
     * unchanged.
     */
    private int eMsgStatus;
    public int getMsgStatus(){
        return eMsgStatus;
    }

    public String getQuoteContent() {

        return quoteContent;
    }

    public void setQuoteContent(String quoteContent) {
        this.quoteContent = quoteContent;
    }

    /**
     * 是否显示时间
     */
    private boolean isTimeShow = true;

    public MessageBean() {

    }

    /**
     * Reverse of the type mapping in the TChatMsg constructor; a null type or one without a branch
     * here (html, readmsg, cleartype) falls back to the text type.
     */
    public int getTypeId() {
        if ("text".equals(type)) {
            return ChatProxy.EChatTypeText;
        }
        if ("voice".equals(type)) {
            return ChatProxy.EChatTypeVoice;
        }
        if ("video".equals(type)) {
            return ChatProxy.EChatTypeVideo;
        }
        if ("file".equals(type)) {
            return ChatProxy.EChatTypeFile;
        }
        if ("pic".equals(type)) {
            return ChatProxy.EChatTypeImage;
        }
        if ("news".equals(type)) {
            return ChatProxy.EChatTypeNews;
        }
        if ("voicemeeting".equals(type)) {
            return ChatProxy.EChatTypeMeeting;
        }
        if ("service".equals(type)) {
            return ChatProxy.EChatTypeService;
        }
        return ChatProxy.EChatTypeText;
    }

    /**
     * Turns typeex from KB back into bytes, e.g. "2.5" gives 2.5 * 1024 = 2560; the int conversion
     * truncates, and a null, empty or non-numeric typeex throws inside and yields 0.
     */
    public int getTypeexInt() {
        try {
            return Double.valueOf(Double.valueOf(typeex) * 1024).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setIsTimeShow(boolean isTimeShow) {
        this.isTimeShow = isTimeShow;
    }

    public boolean isTimeShow() {
        return isTimeShow;
    }

    /**
     * A stored name wins unless it is empty or contains the stranger marker; otherwise the chat
     * jid is tested in a fixed order. The first four kinds return a resource string without
     * storing it, while the all-member broadcast, group and friend branches overwrite chiName
     * (broadcast and friend also set status) so later calls return it directly.
     */
    public String getChiName() {
        if (!TextUtils.isEmpty(chiName)&&!chiName.contains(Constants.STRANGER)){
            return chiName;
        }
        //群广播
        if (XmppTools.getInstance().isBrodcastByJid(chatjid)) {
            return MyApplication.getInstance().getResources().getString(R.string.broadcast_message);
        }
        //审批助手
        else if (XmppTools.getInstance().isApprovalAssistanByJid(chatjid)) {
            return MyApplication.getInstance().getResources().getString(R.string.approval_assistant);
        }
        //会议助手
        else if ("s_f84d705ae09f475d9343623e350fef42".equals(chatjid)) {
            return MyApplication.getInstance().getResources().getString(R.string.conference_assistant);
        }
        //日程助手
        else if ("s_0053500ca2df48e29c9464044a37f2ba".equals(chatjid)) {
            return MyApplication.getInstance().getResources().getString(R.string.calendar_concierge);
        }
        //其他服务号
        else if (XmppTools.getInstance().isServeChatByJid(chatjid)) {
            // When the service cache has no entry for this jid, the generic service label is
            // returned.
            ServerNumBean serNumByUserId = ServerNumCache.getInstance().getSerNumByUserId(chatjid);
            if (serNumByUserId != null) {
                return serNumByUserId.getSShowName();
            } else {
                return MyApplication.getInstance().getResources().getString(R.string.chat_service);
            }
        }
        //全员广播
        else if ("all@broadcast.im.example".equals(getChatJid())) {
            // The broadcast title and status "y" are stored in the bean, so the next call returns
            // through the first check.
            chiName = Constants.XmppConst.BROADCAST_MESSAGE_TITLE_NAME + "";
            status = "y";
        }
        //群聊
        else if (XmppTools.getInstance().isGroupChat(chatjid) &&
                !XmppTools.getInstance().isServeChatByJid(chatjid)) {
            // A group missing from the cache leaves chiName as it was, which may be empty.
            GroupChat chatByAndroidid = GroupChatCacheManager.getInstance().get(chatjid);
            if (chatByAndroidid != null) {
                chiName = chatByAndroidid.getName();
            }
        }
        //好友聊天
        else {
            // Looks up the user part of the jid in the friend cache and uses the first entry; no
            // entry marks the contact as 已离职 with status "n".
            String friUserId = XmppTools.getInstance().getNameByJid(chatjid);

            ArrayList<EmpFriBean> friEmpBeans = FriEntCache.getInstance().getFriEmpMsgById(friUserId);

            if (friEmpBeans != null && !friEmpBeans.isEmpty()) {
                EmpFriBean empFriBean = friEmpBeans.get(0);
                chiName = empFriBean.getOthersName();
                status = "y";
            } else {
                chiName = "已离职";
                status = "n";
            }

        }
        return chiName;
    }

    public void setChiName(String chiName) {
        this.chiName = chiName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * True whenever sendjid differs from the account jid, so a null sendjid counts as received.
     */
    public boolean isReceived() {
        return !AccountUtils.getAccountJid().equals(sendjid);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added in one place must
     * be added at the same position here and in readFromParcel, or every later read shifts.
     */
    protected MessageBean(Parcel in) {
        type = in.readString();
        content = in.readString();
        typeex = in.readString();
        thumb = in.readString();
        date = in.readString();
        readedmsgid = in.readString();
        messageid = in.readString();
        url = in.readString();
        chiName = in.readString();

        messageType = in.readString();
        chatjid = in.readString();
        sendjid = in.readString();
        isfaild = in.readString();
        roomid = in.readString();

        statisticsNum = in.readInt();

        matchKeywords = (StringBuffer) in.readSerializable();
        adminEmp = in.readParcelable(EmpFriBean.class.getClassLoader());

        status = in.readString();
        offMsgID = in.readLong();
        eMsgStatus = in.readInt();
        isTimeShow = in.readByte() != 0;
        quoteContent = in.readString();
        extendBean = in.readParcelable(ChatExtendBean.class.getClassLoader());
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Never returns null: null or empty content comes back as "".
     */
    public String getContent() {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTypeex() {
        return typeex;
    }

    public void setTypeex(String typeex) {
        this.typeex = typeex;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Parses date as a double, truncates it to long and compares the age with 120000 ms; e.g. date
     * "1000" at time 100000 gives 99000, so true. A future date gives a negative age and counts as
     * recent; an unparsable date gives false.
     */
    public boolean isIn2Mins() {
        try {
            return (System.currentTimeMillis() - (long) Double.parseDouble(date)) <= 1000 * 60 * 2;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The argument is in minutes: mins 5 allows an age up to 300000 ms; otherwise this works like
     * isIn2Mins.
     */
    public boolean isInMillis(int mins) {
        try {
            return (System.currentTimeMillis() - (long) Double.parseDouble(date)) <= 1000 * 60 * mins;
        } catch (Exception e) {
            return false;
        }
    }

    public String getReadedMsgId() {
        return readedmsgid;
    }

    public void setReadedMsgId(String readedmsgid) {
        this.readedmsgid = readedmsgid;
    }

    public void setMessageId(String messageid) {
        this.messageid = messageid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChatJid() {
        return chatjid;
    }

    public void setChatJid(String chatjid) {
        this.chatjid = chatjid;
    }

    /**
     * Null becomes "", so toContentValues stores an empty sendjid rather than null.
     */
    public String getSendJid() {
        if (sendjid == null) {
            return "";
        }
        return sendjid;
    }

    public void setSendJid(String sendjid) {
        this.sendjid = sendjid;
    }

    public String getIsFaild() {
        return isfaild;
    }

    public void setIsFaild(String isfaild) {
        this.isfaild = isfaild;
    }

    public int getStatisticsNum() {
        return statisticsNum;
    }

    public void setStatisticsNum(int statisticsNum) {
        this.statisticsNum = statisticsNum;
    }

    public String getMessageId() {
        return messageid;
    }

    public StringBuffer getMatchKeywords() {
        return matchKeywords;
    }

    public void setMatchKeywords(StringBuffer matchKeywords) {
        this.matchKeywords = matchKeywords;
    }

    /**
     * Clears and refills the existing buffer instead of replacing it, so anyone holding the object
     * from getMatchKeywords, or sharing it through clone, sees the new text; a null argument
     * appends the text "null".
     */
    public void setMatchKeywords(String keywords) {
        matchKeywords.delete(0, matchKeywords.length());
        matchKeywords.append(keywords);
    }

    public EmpFriBean getAdminEmp() {
        return adminEmp;
    }

    public void setAdminEmp(EmpFriBean adminEmp) {
        this.adminEmp = adminEmp;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    public String toString() {
        return "MessageBean{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", typeex='" + typeex + '\'' +
                ", thumb='" + thumb + '\'' +
                ", date='" + date + '\'' +
                ", readedmsgid='" + readedmsgid + '\'' +
                ", messageid='" + messageid + '\'' +
                ", url='" + url + '\'' +
                ", chiName='" + chiName + '\'' +
                ", messageType='" + messageType + '\'' +
                ", chatjid='" + chatjid + '\'' +
                ", sendjid='" + sendjid + '\'' +
                ", isfaild='" + isfaild + '\'' +
                ", roomid='" + roomid + '\'' +
                ", statisticsNum=" + statisticsNum +
                ", matchKeywords=" + matchKeywords +
                ", adminEmp=" + adminEmp +
                ", status='" + status + '\'' +
                ", offMsgID=" + offMsgID +
                ", eMsgStatus=" + eMsgStatus +
                ", isTimeShow=" + isTimeShow +
                '}';
    }

    /**
     * Bytes to kilobytes as a decimal string: 2560 gives "2.5" and 1000 gives "0.9765625";
     * getTypeexInt reverses this.
     */
    public static String getFileTypeex(long size) {
        return size * 1.0 / 1024 + "";
    }

    /**
     * 判断两个messagebean的会话、时间和发送状态是否一致
     */
    public static boolean isSameDate(MessageBean a, MessageBean b) {
        // The same instance matches at once; otherwise the chat jid and date strings must be
        // equal, and a's status must be non-null and equal to b's. A null bean, or a null chat jid
        // on a, throws NullPointerException.
        if (a == b)
            return true;
        if (!a.getChatJid().equals(b.getChatJid())) {
            return false;
        }
        if (!a.getDate().equals(b.getDate())) {
            return false;
        }

        if ((a.getIsFaild() != null && a.getIsFaild().equals(b.getIsFaild()))) {
            return true;
        }
        return false;
    }

    /**
     * 清空模式的MessageBean
     */
    public static MessageBean getClearTypeMessage(String chatJid) {
        // Builds a bare bean for the jid and hands it to the overload, which replaces the date set
        // here with its own timestamp.
        MessageBean bean = new MessageBean();
        bean.setChatJid(chatJid);
        bean.setDate(System.currentTimeMillis() + "");
        return getClearTypeMessage(bean);
    }

    public static MessageBean getClearTypeMessage(MessageBean bean) {
        // Rewrites the given bean in place into a cleartype marker with empty content, a fresh
        // random message id, read id "-1" and success status, and returns that same instance.
        long currentTime = System.currentTimeMillis();
        bean.setType("cleartype");
        bean.setContent("");
        bean.setDate(currentTime + "");
        bean.setIsFaild(Constants.XmppConst.ISSENDSUCCEED);
        bean.setMessageId(UUID.randomUUID().toString());
        bean.setReadedMsgId("-1");
        bean.setMessageType(MessageType.MESSAGE_NORNAL);

        String chatJid = bean.getChatJid();

        // The name comes from the group cache for group jids, or else from the first friend-cache
        // entry, falling back to the jid's user part; a group missing from the cache keeps any
        // existing chiName.
        if (XmppTools.getInstance().isGroupChat(chatJid)) {
            GroupChat chatByAndroidid = GroupChatCacheManager.getInstance().get(chatJid);
            if (chatByAndroidid != null) {
                bean.setChiName(chatByAndroidid.getName());
            }
        } else {
            String friUserId = XmppTools.getInstance().getNameByJid(chatJid);
            ArrayList<EmpFriBean> friEmpBeans = FriEntCache.getInstance().getFriEmpMsgById(friUserId);
            if (friEmpBeans != null && !friEmpBeans.isEmpty()) {
                EmpFriBean friBean = friEmpBeans.get(0);
                bean.setChiName(friBean.getOthersName());
            }else{
                bean.setChiName(friUserId);
            }

        }
        return bean;
    }


    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("chatjid", getChatJid());
        cv.put("content", getContent());
        cv.put("type", getType());
        cv.put("date", getDate());
        cv.put("sendjid", getSendJid());
        cv.put("isread", getReadedMsgId());
        cv.put("thumb", getThumb());
        cv.put("secsize", getTypeex());
        cv.put("isfaild", getIsFaild());
        cv.put("messageid", getMessageId());
        cv.put("url", getUrl());
        cv.put("master", getRoomid());

        String chatJid = getChatJid();
        if (XmppTools.getInstance().isServeChatByJid(chatJid)) {
            cv.put("messagetype", MessageType.MESSAGE_SERVER_NUMBER);
        }
        //群广播
        else if (XmppTools.getInstance().isBrodcastByJid(chatJid)) {
            cv.put("messagetype", MessageType.MESSAGE_BROADCAST);
        }
        //审批助手
        else if (XmppTools.getInstance().isApprovalAssistanByJid(chatJid)) {
            cv.put("messagetype", MessageType.MESSAGE_APPROVAL_ASSISTANT);
        } else {
            cv.put("messagetype", MessageType.MESSAGE_NORNAL);
        }
        return cv;
    }

    @Override
    public MessageBean cursorToBean(Cursor cursor) {
        String db_chatjid = cursor.getString(cursor.getColumnIndex("chatjid"));
        String db_content = cursor.getString(cursor.getColumnIndex("content"));
        String db_type = cursor.getString(cursor.getColumnIndex("type"));
        String db_data = cursor.getString(cursor.getColumnIndex("date"));
        String db_sendjid = cursor.getString(cursor.getColumnIndex("sendjid"));
        String db_isread = cursor.getString(cursor.getColumnIndex("isread"));
        String db_thumb = cursor.getString(cursor.getColumnIndex("thumb"));
        String db_secsize = cursor.getString(cursor.getColumnIndex("secsize"));
        String db_isfaild = cursor.getString(cursor.getColumnIndex("isfaild"));
        String db_messageid = cursor.getString(cursor.getColumnIndex("messageid"));
        String db_url = cursor.getString(cursor.getColumnIndex("url"));
        String db_messageType = cursor.getString(cursor.getColumnIndex("messagetype"));
        String db_roomid = cursor.getString(cursor.getColumnIndex("master"));

        setChatJid(db_chatjid);
        // When SpUserUtils.isDecry() is false, the stored content is run through
        // ChatClientManager.decrypt; an empty result or any exception keeps the stored text.
        if (!SpUserUtils.getInstance().isDecry()) {
            try {
                String decrypt = ChatClientManager.getInstance().decrypt(db_content);
                if (!TextUtils.isEmpty(decrypt)) {
                    db_content = decrypt;
                }
            } catch (Exception e) {
            }
        }
        setContent(db_content);
        setType(db_type);
        setDate(db_data);
        setSendJid(db_sendjid);

        setReadedMsgId(db_isread);
        setThumb(db_thumb);
        setTypeex(db_secsize);
        setIsFaild(db_isfaild);
        setMessageId(db_messageid);
        setUrl(db_url);
        setMessageType(db_messageType);
        setRoomid(db_roomid);

        return this;

    }

    @Override
    public MessageBean clone() {
        MessageBean messageBean = null;
        try {
            messageBean = (MessageBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return messageBean;
    }

    public MessageBean(TChatMsg chatMsg) {
        // typeex starts as the data length in KB and is later replaced by the play duration for
        // voice.
        readedmsgid = AccountUtils.getAccountName().equals(chatMsg.szSender) ? "-1" : "0";
        typeex = getFileTypeex(chatMsg.uDataLen);
        // This local shadows the field and holds the decoded payload; the switch below moves it
        // into content or the thumb field, depending on the type.
        String thumb = null;
        content = "";
        try {
            // Video and image payloads stay raw; news and service carry a separate thumbnail and a
            // Base64 body; all other types Base64-decode the payload. If decoding throws, the raw
            // payload is used instead.
            if (ChatProxy.EChatTypeVideo == chatMsg.iChatType || ChatProxy.EChatTypeImage == chatMsg.iChatType) {
                thumb = chatMsg.pContent;
            } else if (ChatProxy.EChatTypeNews == chatMsg.iChatType || ChatProxy.EChatTypeService == chatMsg.iChatType) {
                thumb = chatMsg.szThumb;
                content = Base64Tools.decode(chatMsg.pContent);
            } else {
                thumb = Base64Tools.decode(chatMsg.pContent);
            }
        } catch (Exception e) {
            thumb = chatMsg.pContent;
        }

        // html, readmsg and cleartype keep content ""; news and service keep the body decoded
        // above; an unknown chat type becomes text with the decoded payload.
        switch (chatMsg.iChatType) {
            case ChatProxy.EChatTypeVoice:
                type = "voice";
                typeex = String.valueOf(chatMsg.iPlayDuring);
                break;
            case ChatProxy.EChatTypeVideo:
                type = "video";
                content = String.valueOf(chatMsg.iPlayDuring);
                this.thumb = thumb;
                break;
            case ChatProxy.EChatTypeFile:
                type = "file";
                content = thumb;
                break;
            case ChatProxy.EChatTypeImage:
                type = "pic";
                this.thumb = thumb;
                break;
            case ChatProxy.EChatTypeNews:
                type = "news";
                this.thumb = thumb;
                break;
            case ChatProxy.EChatTypeMeeting:
                type = "voicemeeting";
                content = thumb;
                break;
            case ChatProxy.EChatTypeHtml:
                type = "html";
                break;
            case ChatProxy.EChatTypeReadMsg:
                type = "readmsg";
                break;
            case ChatProxy.EChatTypeClearType:
                type = "cleartype";
                break;
            case ChatProxy.EChatTypeService:
                type = "service";
                break;
            default:
                type = "text";
                content = thumb;
                break;
        }
        date = String.valueOf(chatMsg.lMsgTick);
        //判断时间是否是10位的秒
        if (!TextUtils.isEmpty(date) && 10 == date.length()) {
            date += "000";
        }

        messageid = chatMsg.szMsgId;
        url = chatMsg.szUrl;
        chiName = "";
        //这两种消息类型按发送者区分会话方
        boolean isSingle = ChatProxy.EMsgTypeNotGroup == chatMsg.iMsgType ||
                ChatProxy.EMsgTypeSeriviceNotGroup == chatMsg.iMsgType;
        // In one-to-one messages the chat is keyed by the other party: own messages by recipient,
        // incoming ones by sender. All other message types key by recipient and keep the real
        // sender.
        if (isSingle) {
            if (AccountUtils.getAccountName().equals(chatMsg.szSender)) {
                chatjid = chatMsg.szRecver;
                sendjid = chatMsg.szSender;
            } else {
                chatjid = chatMsg.szSender;
                sendjid = chatjid;
            }
        } else {
            chatjid = chatMsg.szRecver;
            sendjid = chatMsg.szSender;
        }

        // Same check order as toContentValues, so the field and the stored column agree.
        if (XmppTools.getInstance().isServeChatByJid(chatjid)) {
            messageType = MessageType.MESSAGE_SERVER_NUMBER;
        }
        //群广播
        else if (XmppTools.getInstance().isBrodcastByJid(chatjid)) {
            messageType = MessageType.MESSAGE_BROADCAST;
        }
        //审批助手
        else if (XmppTools.getInstance().isApprovalAssistanByJid(chatjid)) {
            messageType = MessageType.MESSAGE_APPROVAL_ASSISTANT;
        } else {
            messageType = MessageType.MESSAGE_NORNAL;
        }

        // Voice messages start in the downloading state; every other type is marked received.
        if (type.equals("voice")) {
            isfaild = Constants.XmppConst.IS_DOWNLOAD_ING;
        } else {
            isfaild = Constants.XmppConst.IS_RECEIVING_SUCCEED;
        }

        eMsgStatus = chatMsg.iChatType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(content);
        dest.writeString(typeex);
        dest.writeString(thumb);
        dest.writeString(date);
        dest.writeString(readedmsgid);
        dest.writeString(messageid);
        dest.writeString(url);
        dest.writeString(chiName);

        dest.writeString(messageType);
        dest.writeString(chatjid);
        dest.writeString(sendjid);
        dest.writeString(isfaild);
        dest.writeString(roomid);

        dest.writeInt(statisticsNum);

        dest.writeSerializable(matchKeywords);
        dest.writeParcelable(adminEmp,flags);

        dest.writeString(status);
        dest.writeLong(offMsgID);
        dest.writeInt(eMsgStatus);
        dest.writeByte((byte) (isTimeShow ? 1 : 0));
        dest.writeString(quoteContent);
        dest.writeParcelable(extendBean,flags);

    }

    /**
     * Same read order as the Parcel constructor, but overwrites this existing instance in place.
     */
    public void readFromParcel(Parcel in) {
        type = in.readString();
        content = in.readString();
        typeex = in.readString();
        thumb = in.readString();
        date = in.readString();
        readedmsgid = in.readString();
        messageid = in.readString();
        url = in.readString();
        chiName = in.readString();

        messageType = in.readString();
        chatjid = in.readString();
        sendjid = in.readString();
        isfaild = in.readString();
        roomid = in.readString();

        statisticsNum = in.readInt();

        matchKeywords = (StringBuffer) in.readSerializable();
        adminEmp = in.readParcelable(EmpFriBean.class.getClassLoader());

        status = in.readString();

        offMsgID = in.readLong();

        eMsgStatus = in.readInt();

        isTimeShow = in.readByte() != 0;

        quoteContent = in.readString();
        extendBean = in.readParcelable(ChatExtendBean.class.getClassLoader());

    }

    /**
     * Android uses this to rebuild beans from a Parcel; createFromParcel goes through the Parcel
     * constructor.
     */
    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };
}
