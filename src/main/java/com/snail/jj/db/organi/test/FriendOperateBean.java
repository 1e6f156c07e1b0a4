/*
 * Holds one friend-request event for a user and moves it between a chat message, a database row, a
 * parcel and a FriendsBean. messageToFriOpeBean fills it from an incoming ChatExtendBean and
 * addFriOpeBean from a request the local user sends; both stamp messageId and time from the system
 * clock. toContentValues and cursorToBean map the fields to columns such as user_id, message_id,
 * operate and is_read, while writeToParcel and the Parcel constructor must keep the same field
 * order. firOpeBeanToFriBean turns the event into a FriendsBean whose friend flag depends on the
 * operate value.
 */
package com.snail.jj.db.organi.test;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.xmpp.bean.BaseSQLBean;

public class FriendOperateBean implements Parcelable, BaseSQLBean<FriendOperateBean> {

    private String userId;// 用户id
    private String messageId;// 消息id
    private String userName;// 用户名
    /**
     * The two fill methods set operate from OperateBean constants, but cursorToBean loads whatever
     * text the row holds, unchecked.
     */
    private String operate;// 用户操作 {add, wait, agree, refuse, ignore, delete}
    private String verifyMessage;// 验证信息
    private String time;// 时间
    /**
     * Stored in the database as the text "true" or "false", not as an integer.
     */
    private boolean isRead;// 是否已读。默认未读
    private String mobile;// 手机
    private String avatar;// 头像
    private String avatarMD5;// 头像MD5值
    /**
     * Set by messageToFriOpeBean and carried by the parcel; toContentValues, cursorToBean and
     * firOpeBeanToFriBean do not touch it.
     */
    private String sex;// 性别

    public FriendOperateBean() {

    }


    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * Overwrites the fields from an incoming friend-request message. messageId is the current
     * millis plus "f" (1234 gives "1234f"), and time is a second clock read as a plain decimal
     * string, so the two numbers can differ by a millisecond.
     */
    public void messageToFriOpeBean(ChatExtendBean msgBean){
        userId=msgBean.getSender();
        messageId=System.currentTimeMillis()+"f";
        userName=msgBean.getSzUserName();
        mobile=msgBean.getSzMobileTel();
        avatarMD5 = msgBean.getSenderAvatarMd5();
        avatar = msgBean.getSenderAvatar();
        sex = msgBean.getSenderSex();
        // Maps the message's type word to an OperateBean value: invite becomes add and cacel
        // becomes ignore. A word that matches no case leaves operate as it was before the call.
        switch (msgBean.getAddFriendType()){
            case "invite":
                operate = OperateBean.ADD;
                break;
            case "agree":
                operate = OperateBean.AGREE;
                break;
            case "refuse":
                operate =OperateBean.REFUSE;
                break;
            case "delete":
                operate =OperateBean.DELETE;
                break;
            case "cacel":
                operate =OperateBean.IGNORE;
                break;
        }
        verifyMessage=msgBean.getReson();
        time=System.currentTimeMillis()+"";
        // An incoming event always starts unread, whatever the bean held before.
        isRead = false;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(userId)) {
            values.put("user_id", userId);
        }
        if (!TextUtils.isEmpty(messageId)) {
            values.put("message_id", messageId);
        }
        if (!TextUtils.isEmpty(userName)) {
            values.put("user_name", userName);
        }
        if (!TextUtils.isEmpty(operate)) {
            values.put("operate", operate);
        }
        if (!TextUtils.isEmpty(verifyMessage)) {
            values.put("verify_message", verifyMessage);
        }
        if (!TextUtils.isEmpty(time)) {
            values.put("time_stamp", time);
        }
        if (!TextUtils.isEmpty(mobile)) {
            values.put("mobile", mobile);
        }

        if (!TextUtils.isEmpty(avatar)) {
            values.put("avatar", avatar);
        }

        if (!TextUtils.isEmpty(avatarMD5)) {
            values.put("avatar_md5", avatarMD5);
        }
        values.put("is_read",isRead?"true":"false");
        return values;
    }

    @Override
    public FriendOperateBean cursorToBean(Cursor cursor) {
        if (null != cursor && !cursor.isClosed()) {

            int userIdColumnIndex = cursor.getColumnIndex("user_id");
            if (userIdColumnIndex >= 0) {
                this.userId = cursor.getString(userIdColumnIndex);
            }
            int messageIdColumnIndex = cursor.getColumnIndex("message_id");
            if (messageIdColumnIndex >= 0) {
                this.messageId = cursor.getString(messageIdColumnIndex);
            }

            int userNameColumnIndex = cursor.getColumnIndex("user_name");
            if (userNameColumnIndex >= 0) {
                this.userName = cursor.getString(userNameColumnIndex);
            }

            int operateColumnIndex = cursor.getColumnIndex("operate");
            if (operateColumnIndex >= 0) {
                this.operate = cursor.getString(operateColumnIndex);
            }

            int verifyMessageColumnIndex = cursor.getColumnIndex("verify_message");
            if (verifyMessageColumnIndex >= 0) {
                this.verifyMessage = cursor.getString(verifyMessageColumnIndex);
            }

            int timeColumnIndex = cursor.getColumnIndex("time_stamp");
            if (timeColumnIndex >= 0) {
                this.time = cursor.getString(timeColumnIndex);
            }

            int mobileColumnIndex = cursor.getColumnIndex("mobile");
            if (mobileColumnIndex >= 0) {
                this.mobile = cursor.getString(mobileColumnIndex);
            }

            int avatarColumnIndex = cursor.getColumnIndex("avatar");
            if (avatarColumnIndex >= 0) {
                this.avatar = cursor.getString(avatarColumnIndex);
            }

            int avatarMD5ColumnIndex = cursor.getColumnIndex("avatar_md5");
            if (avatarMD5ColumnIndex >= 0) {
                this.avatarMD5 = cursor.getString(avatarMD5ColumnIndex);
            }
            int isReadColumnIndex = cursor.getColumnIndex("is_read");
            if (isReadColumnIndex >= 0) {
                // Only the exact text "true" counts as read; null or any other text gives false.
                this.isRead = "true".equals(cursor.getString(isReadColumnIndex));
            }
            return this;
        } else {
            return null;
        }
    }

    /**
     * Text values for the operate field and the operate column.
     */
    public static class OperateBean {
        public static final String ADD = "add";
        public static final String WAIT = "wait";
        public static final String IGNORE = "ignore";
        public static final String AGREE = "agree";
        public static final String REFUSE = "refuse";
        public static final String DELETE = "delete";
    }

    /**
     * Builds a new FriendsBean from this event. CIsFriend is "true" only when operate is agree, so
     * add, wait, refuse, ignore and delete all give "false". The verification text goes into msg,
     * which FriendsBean keeps only in memory and parcels.
     */
    public FriendsBean firOpeBeanToFriBean(){
        FriendsBean fb  =new FriendsBean();
        fb.setCIsFriend(OperateBean.AGREE.equals(operate)?"true":"false");
        fb.setSUserId(userId);
        fb.setSName(userName);
        fb.setSMobile(mobile);
        fb.setMsg(verifyMessage);
        fb.setSAvatar(avatar);
        fb.setSAvatarMd5(avatarMD5);
        return  fb;
    }

    /**
     * Records a request the local user sends to the person in bean: operate is wait and isRead is
     * true, since the sender has already seen it. messageId and time follow the same clock scheme
     * as messageToFriOpeBean; sex is left as it was.
     */
    public void addFriOpeBean(EmpFriBean bean,String verifyMessage){
        userId = bean.getSUserid();
        messageId = System.currentTimeMillis()+"f";
        userName = bean.getOthersName();
        operate = OperateBean.WAIT;
        this.verifyMessage = verifyMessage;
        time = System.currentTimeMillis()+"";
        avatar = bean.getSAvatar();
        avatarMD5 =bean.getSAvatarmd5();
        mobile = bean.getSMobile();
        isRead = true;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.messageId);
        dest.writeString(this.userName);
        dest.writeString(this.operate);
        dest.writeString(this.verifyMessage);
        dest.writeString(this.time);
        dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
        dest.writeString(this.mobile);
        dest.writeString(this.avatar);
        dest.writeString(this.avatarMD5);
        dest.writeString(this.sex);

    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; any mismatch shifts every
     * later field.
     */
    protected FriendOperateBean(Parcel in) {
        this.userId = in.readString();
        this.messageId = in.readString();
        this.userName = in.readString();
        this.operate = in.readString();
        this.verifyMessage = in.readString();
        this.time = in.readString();
        this.isRead = in.readByte() != 0;
        this.mobile = in.readString();
        this.avatar = in.readString();
        this.avatarMD5 = in.readString();
        this.sex = in.readString();

    }

    public static final Creator<FriendOperateBean> CREATOR = new Creator<FriendOperateBean>() {
        @Override
        public FriendOperateBean createFromParcel(Parcel source) {
            return new FriendOperateBean(source);
        }

        @Override
        public FriendOperateBean[] newArray(int size) {
            return new FriendOperateBean[size];
        }
    };


}
