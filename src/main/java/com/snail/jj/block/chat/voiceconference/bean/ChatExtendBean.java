/*
 * Carries the extra data of one chat message in a mutable bean of optional string, int, boolean
 * and member fields, set and read through plain setters and getters, and moves it between Android
 * components as a Parcelable. writeToParcel writes every field in one fixed order, and both the
 * Parcel constructor (used by CREATOR) and readFromParcel read them back in exactly that order.
 * Those three sequences form the wire format and must change together. Meeting participants are
 * nested MeetingMember objects, flattened as typed lists and as one nested parcelable. Nested
 * classes hold the string and int constants for message kinds, friend operations, stick operations
 * and schedule reminders.
 */
package com.snail.jj.block.chat.voiceconference.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChatExtendBean implements Parcelable {

    private int n_TYPE;
    private String shareType;
    private String s_TITLE;
    private String s_CONTENTS;
    private String s_ENT_ID;
    private String s_ENT_NAME;
    private String s_ENT_LOGO;
    private String s_COVERIMAGEURL;
    private String s_INTRODUCE;
    private String s_CONTENTTYPE;
    private String s_URL;
    /**
     * Parcelled as a single byte, 1 for true and 0 for false, because Parcel is written here with
     * writeByte rather than a boolean call.
     */
    private boolean b_ISINDENTITY;

    private String message;//系统简要消息（非全时系统使用）
    private String time;//消息时间
    private String optionType;//操作类型（非全时系统使用）
    /**
     * May be null; writeTypedList writes a null list as a -1 count, and createTypedArrayList turns
     * that back into null, so a null list stays null after a round trip while an empty list stays
     * empty.
     */
    private List<MeetingMember> members;
    private String subject;//会议主题
    private String meetingType;//会议类型
    private String beginTime;//会议开始时间
    /**
     * Written with writeParcelable, which stores the class name before the fields, so a null
     * creator round-trips as null.
     */
    private MeetingMember creator;
    private String voiceMeetingType;//（0：实时，1：预约）
    private String chatRoomId;
    private int type;
    private String msgId;
    private String meetingRoomKey;
    private String addCompanyType;
    private String entLogoAvatar;
    private String entID;
    private String entName;

    private String szMobileTel;
    private String szUserName;

    //添加联系人
    private String addFriendType;//添加联系人类型（邀请，同意，拒绝，取消）
    private String reson;//添加联系人申请原因
    private String sender;
    private String senderAvatar;
    private String senderAvatarMd5;
    private String senderSex;
    private String senderName;
    private String setTopType;//消息置顶
    private String voiceRoomKey;
    private String duration;//录音文件长度
    private String thumb;
    private String length;
    private String url;
    private String title;
    private String content;
    private String strMsgId;
    private String strFileName;
    private String nStatus;
    private String inviterJid;
    private String chatid;
    private String messageid;
    /**
     * Parcelled as a byte in the same way as b_ISINDENTITY.
     */
    private boolean multiplayer;
    private int id;
    private String detail;
    private String endTime;
    private String remindType;
    /**
     * Parcelled the same way as members, as the very last item of the record.
     */
    private List<MeetingMember> participantList;

    /**
     * An inner class, but its members are compile-time String constants, so code reads them as
     * ChatExtendBean.FriendOperateType.TYPE_INVITE without any ChatExtendBean instance.
     */
    public class FriendOperateType {
        public static final String TYPE_INVITE = "invite";//邀请
        public static final String TYPE_AGREE = "agree";//同意
        public static final String TYPE_REFUSE = "refuse";//拒绝
        /**
         * The value is the literal "cacel", so any code that sends or matches this operation must
         * use that exact spelling.
         */
        public static final String TYPE_CACEL = "cacel";//取消
        public static final String TYPE_DELETE = "delete";//删除
    }

    /**
     * Constants come in add/delete pairs for three settings (top, do-not-disturb, contact list),
     * so toggling a setting means choosing one value of its pair.
     */
    public class StickType {
        public static final String DELETE_TOP = "deleteTop";//取消置顶
        public static final String ADD_TOP = "addTop";   //设置置顶
        public static final String DELETE_DISTURB = "deleteDisturb";//取消免打扰
        public static final String ADD_DISTURB = "addDisturb";//设置免打扰
        public static final String DELETE_CONTACT = "deleteContact";//取消通讯录
        public static final String ADD_CONTACT = "addContact";//添加到通讯录
    }

    /**
     * The codes are Strings, not ints, so they must be compared with String equality; "1" and "01"
     * are different codes.
     */
    public static class ScheduleRemindType {
        public static final String TYPE_CREATE = "1";//创建日程
        public static final String TYPE_MODIFY = "2";//日程被修改
        public static final String TYPE_CANCEL = "3";//日程被取消
        public static final String TYPE_START = "4";//日程开始时提醒
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRemindType() {
        return remindType;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    public List<MeetingMember> getParticipantList() {
        return participantList;
    }

    public void setParticipantList(List<MeetingMember> participantList) {
        this.participantList = participantList;
    }

    /**
     * 消息类型（0：快照分享消息，1：广播消息，2：服务号消息，3：实时语音会话消息，4：好友变更消息（添加，同意，拒绝等操作）
     * 5：企业变更消息（退出，加入，离职等操作），6：消息贴图（免打扰，通讯录，）
     * 7：会话取消,8:会话下载,9:企业即时通讯发文件,10:视频会议
     * 11:快照分享文件,12:预约语音会议,13:日程
     */
    public class ChatExtendMessageType {
        /**
         * The values run from 0 to 13 with no gaps, one per kind in the list above; a new kind
         * would take 14.
         */
        public static final int TYPE_SHARE = 0;
        public static final int TYPE_BROADCAST = 1;
        public static final int TYPE_SERVICE = 2;
        public static final int TYPE_VOICE = 3;
        public static final int TYPE_FRIEND_OPERATE = 4;
        public static final int TYPE_COM_OPERATE = 5;
        public static final int TYPE_STICK_OPERATE = 6;
        public static final int TYPE_CHAT_CANCEL = 7;
        public static final int TYPE_CHAT_DOWNLOAD = 8;
        public static final int TYPE_CHAT_PC_ONLINE_FILE_SEND = 9;
        public static final int TYPE_VIDEO = 10;
        public static final int TYPE_SNAP = 11;
        public static final int TYPE_RESERVATION = 12;
        public static final int TYPE_SCHEDULE = 13;
    }

    public String getMeetingRoomKey() {
        return meetingRoomKey;
    }

    public void setMeetingRoomKey(String meetingRoomKey) {
        this.meetingRoomKey = meetingRoomKey;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * bean.
     */
    public List<MeetingMember> getMembers() {
        return members;
    }

    /**
     * Stores the caller's reference; later changes to that list also change what writeToParcel
     * writes.
     */
    public void setMembers(List<MeetingMember> members) {
        this.members = members;
    }

    public void setCreator(MeetingMember creator) {
        this.creator = creator;
    }

    public MeetingMember getCreator() {
        return creator;
    }

    /**
     * Leaves every field at its Java default (null, 0 or false). It must be declared explicitly
     * because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public ChatExtendBean() {
    }

    public String getnStatus() {
        return nStatus;
    }

    public String getStrFileName() {
        return strFileName;
    }

    public String getStrMsgId() {
        return strMsgId;
    }

    public void setStrMsgId(String strMsgId) {
        this.strMsgId = strMsgId;
    }

    public void setStrFileName(String strFileName) {
        this.strFileName = strFileName;
    }

    public void setnStatus(String nStatus) {
        this.nStatus = nStatus;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getMessageid() {
        return messageid;
    }

    public String getAddCompanyType() {
        return addCompanyType;
    }

    public void setAddCompanyType(String addCompanyType) {
        this.addCompanyType = addCompanyType;
    }

    public String getEntLogoAvatar() {
        return entLogoAvatar;
    }

    public void setEntLogoAvatar(String entLogoAvatar) {
        this.entLogoAvatar = entLogoAvatar;
    }

    public String getEntID() {
        return entID;
    }

    public void setEntID(String entID) {
        this.entID = entID;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    /**
     * Static nested, so it can be built without an outer ChatExtendBean. This is what lets its
     * CREATOR create instances while the outer class reads a parcel.
     */
    public static class MeetingMember implements Parcelable {
        public MeetingMember() {
        }

        private String name;
        private String userId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcelled fields are two strings and hold no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The record is name first, then userId; readFromParcel and the Parcel constructor
            // below read in the same order.
            dest.writeString(this.name);
            dest.writeString(this.userId);
        }

        /**
         * Refills an existing instance, unlike CREATOR, which builds a new one. The parcel must be
         * positioned at a record written by writeToParcel.
         */
        public void readFromParcel(Parcel source) {
            this.name = source.readString();
            this.userId = source.readString();
        }

        protected MeetingMember(Parcel in) {
            this.name = in.readString();
            this.userId = in.readString();
        }

        /**
         * ChatExtendBean passes this CREATOR to createTypedArrayList to rebuild members and
         * participantList element by element.
         */
        public static final Parcelable.Creator<MeetingMember> CREATOR = new Parcelable.Creator<MeetingMember>() {
            @Override
            public MeetingMember createFromParcel(Parcel source) {
                return new MeetingMember(source);
            }

            @Override
            public MeetingMember[] newArray(int size) {
                // Returns an array of the requested size whose slots are all null.
                return new MeetingMember[size];
            }
        };
    }

    public boolean isB_ISINDENTITY() {
        return b_ISINDENTITY;
    }

    public int getN_TYPE() {
        return n_TYPE;
    }

    public void setN_TYPE(int n_TYPE) {
        this.n_TYPE = n_TYPE;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getS_TITLE() {
        return s_TITLE;
    }

    public void setS_TITLE(String s_TITLE) {
        this.s_TITLE = s_TITLE;
    }

    public String getS_CONTENTS() {
        return s_CONTENTS;
    }

    public void setS_CONTENTS(String s_CONTENTS) {
        this.s_CONTENTS = s_CONTENTS;
    }

    public String getS_ENT_ID() {
        return s_ENT_ID;
    }

    public void setS_ENT_ID(String s_ENT_ID) {
        this.s_ENT_ID = s_ENT_ID;
    }

    public String getS_ENT_NAME() {
        return s_ENT_NAME;
    }

    public void setS_ENT_NAME(String s_ENT_NAME) {
        this.s_ENT_NAME = s_ENT_NAME;
    }

    public String getS_ENT_LOGO() {
        return s_ENT_LOGO;
    }

    public void setS_ENT_LOGO(String s_ENT_LOGO) {
        this.s_ENT_LOGO = s_ENT_LOGO;
    }

    public String getS_COVERIMAGEURL() {
        return s_COVERIMAGEURL;
    }

    public void setS_COVERIMAGEURL(String s_COVERIMAGEURL) {
        this.s_COVERIMAGEURL = s_COVERIMAGEURL;
    }

    public String getS_INTRODUCE() {
        return s_INTRODUCE;
    }

    public void setS_INTRODUCE(String s_INTRODUCE) {
        this.s_INTRODUCE = s_INTRODUCE;
    }

    public String getS_CONTENTTYPE() {
        return s_CONTENTTYPE;
    }

    public void setS_CONTENTTYPE(String s_CONTENTTYPE) {
        this.s_CONTENTTYPE = s_CONTENTTYPE;
    }

    public String getS_URL() {
        return s_URL;
    }

    public void setS_URL(String s_URL) {
        this.s_URL = s_URL;
    }

    public String getVoiceMeetingType() {
        return voiceMeetingType;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getVoiceRoomKey() {
        return voiceRoomKey;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setB_ISINDENTITY(boolean b_ISINDENTITY) {
        this.b_ISINDENTITY = b_ISINDENTITY;
    }

    public String getAddFriendType() {
        return addFriendType;
    }

    public void setAddFriendType(String addFriendType) {
        this.addFriendType = addFriendType;
    }

    public String getReson() {
        return reson;
    }

    public void setReson(String reson) {
        this.reson = reson;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getSenderAvatarMd5() {
        return senderAvatarMd5;
    }

    public void setSenderAvatarMd5(String senderAvatarMd5) {
        this.senderAvatarMd5 = senderAvatarMd5;
    }

    public String getSenderSex() {
        return senderSex;
    }

    public void setSenderSex(String senderSex) {
        this.senderSex = senderSex;
    }

    public String getSzMobileTel() {
        return szMobileTel;
    }

    public void setSzMobileTel(String szMobileTel) {
        this.szMobileTel = szMobileTel;
    }

    public String getSzUserName() {
        return szUserName;
    }

    public void setSzUserName(String szUserName) {
        this.szUserName = szUserName;
    }

    public void setVoiceMeetingType(String voiceMeetingType) {
        this.voiceMeetingType = voiceMeetingType;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setVoiceRoomKey(String voiceRoomKey) {
        this.voiceRoomKey = voiceRoomKey;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getInviterJid() {
        return inviterJid;
    }

    public void setInviterJid(String inviterJid) {
        this.inviterJid = inviterJid;
    }

    public String getSetTopType() {
        return setTopType;
    }

    public void setSetTopType(String setTopType) {
        this.setTopType = setTopType;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isMultiplayer() {
        return multiplayer;
    }

    public void setMultiplayer(boolean multiplayer) {
        this.multiplayer = multiplayer;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor; the nested members are only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these calls is the record layout. Each write pairs with the read at the
        // same position in readFromParcel and in the Parcel constructor. A field added, removed or
        // moved in only one of the three shifts every later read, so for example an int could be
        // read where a string was written. New fields are kept consistent by appending them at the
        // same place in all three.
        dest.writeInt(this.n_TYPE);
        dest.writeString(this.shareType);
        dest.writeString(this.duration);
        dest.writeString(this.thumb);
        dest.writeString(this.length);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.s_TITLE);
        dest.writeString(this.s_CONTENTS);
        dest.writeString(this.s_ENT_ID);
        dest.writeString(this.s_ENT_NAME);
        dest.writeString(this.s_ENT_LOGO);
        dest.writeString(this.s_COVERIMAGEURL);
        dest.writeString(this.s_INTRODUCE);
        dest.writeString(this.s_CONTENTTYPE);
        dest.writeString(this.s_URL);
        // Any nonzero byte reads back as true on the read side, so only 0 means false.
        dest.writeByte(this.b_ISINDENTITY ? (byte) 1 : (byte) 0);
        dest.writeString(this.voiceMeetingType);
        dest.writeString(this.chatRoomId);
        dest.writeString(this.voiceRoomKey);
        dest.writeString(this.message);
        dest.writeString(this.time);
        dest.writeString(this.inviterJid);
        dest.writeByte(this.multiplayer ? (byte) 1 : (byte) 0);
        dest.writeString(this.addFriendType);
        dest.writeString(this.reson);
        dest.writeString(this.sender);
        dest.writeString(this.senderAvatar);
        dest.writeString(this.senderAvatarMd5);
        dest.writeString(this.senderSex);
        dest.writeString(this.szMobileTel);
        dest.writeString(this.szUserName);
        dest.writeString(this.entLogoAvatar);
        dest.writeString(this.entID);
        dest.writeString(this.entName);
        dest.writeString(this.addCompanyType);
        dest.writeString(this.setTopType);
        dest.writeString(this.chatid);
        dest.writeString(this.messageid);
        dest.writeString(this.senderName);
        dest.writeString(this.strMsgId);
        dest.writeString(this.strFileName);
        dest.writeString(this.nStatus);
        // An int in the middle of the strings; the read side must call readInt at exactly this
        // point, or every later field is misread.
        dest.writeInt(this.type);
        dest.writeString(this.msgId);
        dest.writeString(this.meetingRoomKey);
        dest.writeString(this.optionType);
        dest.writeString(this.subject);
        dest.writeString(this.meetingType);
        dest.writeString(this.beginTime);
        // Each element is written through MeetingMember.writeToParcel after a count; a null list
        // writes a -1 count instead.
        dest.writeTypedList(this.members);
        // flags are passed through so the nested member gets the same write flags as this bean.
        dest.writeParcelable(this.creator, flags);
        dest.writeInt(this.id);
        dest.writeString(this.detail);
        dest.writeString(this.endTime);
        dest.writeString(this.remindType);
        // Written last, so new fields added after it must also be read after participantList.
        dest.writeTypedList(this.participantList);
    }

    /**
     * Refills this existing instance with the same read sequence as the Parcel constructor. Both
     * must be kept in step with writeToParcel. The parcel must be positioned at the start of a
     * record written by writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.n_TYPE = source.readInt();
        this.shareType = source.readString();
        this.duration = source.readString();
        this.thumb = source.readString();
        this.length = source.readString();
        this.url = source.readString();
        this.title = source.readString();
        this.content = source.readString();
        this.s_TITLE = source.readString();
        this.s_CONTENTS = source.readString();
        this.s_ENT_ID = source.readString();
        this.s_ENT_NAME = source.readString();
        this.s_ENT_LOGO = source.readString();
        this.s_COVERIMAGEURL = source.readString();
        this.s_INTRODUCE = source.readString();
        this.s_CONTENTTYPE = source.readString();
        this.s_URL = source.readString();
        // Matches the 1/0 byte written for b_ISINDENTITY; any nonzero value is treated as true.
        this.b_ISINDENTITY = source.readByte() != 0;
        this.voiceMeetingType = source.readString();
        this.chatRoomId = source.readString();
        this.voiceRoomKey = source.readString();
        this.message = source.readString();
        this.time = source.readString();
        this.inviterJid = source.readString();
        this.multiplayer = source.readByte() != 0;

        this.addFriendType = source.readString();
        this.reson = source.readString();
        this.sender = source.readString();
        this.senderAvatar = source.readString();
        this.senderAvatarMd5 = source.readString();
        this.senderSex = source.readString();
        this.szMobileTel = source.readString();
        this.szUserName = source.readString();
        this.entLogoAvatar = source.readString();
        this.entID = source.readString();
        this.entName = source.readString();
        this.addCompanyType = source.readString();
        this.setTopType = source.readString();
        this.chatid = source.readString();
        this.messageid = source.readString();
        this.senderName = source.readString();
        this.strMsgId = source.readString();
        this.strFileName = source.readString();
        this.nStatus = source.readString();
        // Reads the int written between nStatus and msgId; getting this position wrong breaks
        // every later field.
        this.type = source.readInt();
        this.msgId = source.readString();

        this.meetingRoomKey = source.readString();
        this.optionType = source.readString();
        this.subject = source.readString();
        this.meetingType = source.readString();
        this.beginTime = source.readString();
        // Builds a new ArrayList through MeetingMember.CREATOR, or returns null if the writer
        // stored the -1 count for a null list.
        this.members = source.createTypedArrayList(MeetingMember.CREATOR);
        // Uses MeetingMember's class loader so the class name stored by writeParcelable can be
        // resolved when the object is rebuilt.
        this.creator = source.readParcelable(MeetingMember.class.getClassLoader());
        this.id = source.readInt();
        this.detail = source.readString();
        this.endTime = source.readString();
        this.remindType = source.readString();
        this.participantList = source.createTypedArrayList(MeetingMember.CREATOR);
    }

    /**
     * Called only through CREATOR here. Protected, so code in other packages gets instances from a
     * parcel through CREATOR rather than by calling this constructor.
     */
    protected ChatExtendBean(Parcel in) {
        this.n_TYPE = in.readInt();
        this.shareType = in.readString();
        this.duration = in.readString();
        this.thumb = in.readString();
        this.length = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.s_TITLE = in.readString();
        this.s_CONTENTS = in.readString();
        this.s_ENT_ID = in.readString();
        this.s_ENT_NAME = in.readString();
        this.s_ENT_LOGO = in.readString();
        this.s_COVERIMAGEURL = in.readString();
        this.s_INTRODUCE = in.readString();
        this.s_CONTENTTYPE = in.readString();
        this.s_URL = in.readString();
        this.b_ISINDENTITY = in.readByte() != 0;
        this.voiceMeetingType = in.readString();
        this.chatRoomId = in.readString();
        this.voiceRoomKey = in.readString();
        this.message = in.readString();
        this.time = in.readString();
        this.inviterJid = in.readString();
        this.multiplayer = in.readByte() != 0;
        this.addFriendType = in.readString();
        this.reson = in.readString();
        this.sender = in.readString();
        this.senderAvatar = in.readString();
        this.senderAvatarMd5 = in.readString();
        this.senderSex = in.readString();
        this.szMobileTel = in.readString();
        this.szUserName = in.readString();
        this.entLogoAvatar = in.readString();
        this.entID = in.readString();
        this.entName = in.readString();
        this.addCompanyType = in.readString();
        this.setTopType = in.readString();
        this.chatid = in.readString();
        this.messageid = in.readString();
        this.senderName = in.readString();
        this.strMsgId = in.readString();
        this.strFileName = in.readString();
        this.nStatus = in.readString();
        this.type = in.readInt();
        this.msgId = in.readString();
        this.meetingRoomKey = in.readString();
        this.optionType = in.readString();
        this.subject = in.readString();
        this.meetingType = in.readString();
        this.beginTime = in.readString();
        this.members = in.createTypedArrayList(MeetingMember.CREATOR);
        this.creator = in.readParcelable(MeetingMember.class.getClassLoader());
        this.id = in.readInt();
        this.detail = in.readString();
        this.endTime = in.readString();
        this.remindType = in.readString();
        this.participantList = in.createTypedArrayList(MeetingMember.CREATOR);
    }

    /**
     * Android looks up a public static final field with exactly this name to rebuild
     * ChatExtendBean objects, including those passed in Intents and Bundles.
     */
    public static final Parcelable.Creator<ChatExtendBean> CREATOR = new Parcelable.Creator<ChatExtendBean>() {
        @Override
        public ChatExtendBean createFromParcel(Parcel source) {
            return new ChatExtendBean(source);
        }

        @Override
        public ChatExtendBean[] newArray(int size) {
            // Gives Parcel a correctly typed array of nulls when it unparcels an array of beans.
            return new ChatExtendBean[size];
        }
    };
}
