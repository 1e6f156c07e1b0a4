/*
 * Holds one group chat row and moves it between the SQLite table and Android Parcels. Reading a
 * row copies each column the cursor has. This happens through either the static
 * restoreEntityFromCursor or the instance cursorToBean. When the stored name is empty or contains
 * Constants.STRANGER, reading also rebuilds name, nameFirstLetter and namePinYin from the admin's
 * and members' names, looked up through XmppTools and FriEntCache. toContentValues writes the name
 * only when status is "1" and stores an empty string otherwise, so those rows get their display
 * name rebuilt on every read. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.snail.jj.xmpp.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.utils.Constants;
import com.snail.jj.xmpp.XmppTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupChat implements Parcelable, BaseSQLBean<GroupChat> {
    public int _id;
    public String userId;
    public String groupChatId;
    public String name;
    public String adminId;
    /**
     * Member ids joined by "、"; the read methods and getMembersCount split on that separator.
     */
    public String membersId;
    public String isSaveContact;
    public String namePinYin;
    public String nameFirstLetter;
    public String sortKey;
    public String status;
    public String data1;

    /**
     * namePinyinUnits and matchKeywords are never written to ContentValues or read from a cursor.
     * matchKeywords travels through the Parcel, but namePinyinUnits does not, so an unparcelled
     * copy starts with this empty list.
     */
    private List<PinyinUnit> namePinyinUnits = new ArrayList<>();
    private StringBuffer matchKeywords = new StringBuffer();

    public GroupChat() {
    }

    /**
     * Reads in the same order writeToParcel writes. A new field must be added at the same position
     * in both, or every later field is read into the wrong member.
     */
    private GroupChat(Parcel in) {
        this._id = in.readInt();
        this.groupChatId = in.readString();
        this.userId = in.readString();
        this.name = in.readString();
        this.adminId = in.readString();
        this.membersId = in.readString();
        this.isSaveContact = in.readString();
        this.nameFirstLetter = in.readString();
        this.namePinYin = in.readString();
        this.sortKey = in.readString();
        this.status = in.readString();
        this.data1 = in.readString();
        // matchKeywords comes back as a new buffer built from the parcelled string.
        this.matchKeywords = new StringBuffer(in.readString());
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getMembersId() {
        return membersId;
    }

    public void setMembersId(String membersId) {
        this.membersId = membersId;
    }

    public String getIsSaveContact() {
        return isSaveContact;
    }

    public void setIsSaveContact(String isSaveContact) {
        this.isSaveContact = isSaveContact;
    }

    public String getNameFirstLetter() {
        return nameFirstLetter;
    }

    public void setNameFirstLetter(String nameFirstLetter) {
        this.nameFirstLetter = nameFirstLetter;
    }

    public String getNamePinYin() {
        return namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public List<PinyinUnit> getNamePinyinUnits() {
        return namePinyinUnits;
    }

    public void setNamePinyinUnits(List<PinyinUnit> namePinyinUnits) {
        this.namePinyinUnits = namePinyinUnits;
    }

    public StringBuffer getMatchKeywords() {
        return matchKeywords;
    }

    public void setMatchKeywords(StringBuffer matchKeywords) {
        this.matchKeywords = matchKeywords;
    }

    /**
     * Builds a fresh bean from the cursor's current row without moving the cursor, and returns
     * null for a null or closed cursor. A column the cursor lacks has getColumnIndex below zero
     * and is skipped, so that field stays 0 or null and a narrow projection yields a partly filled
     * bean.
     */
    public static GroupChat restoreEntityFromCursor(Cursor cursor) {
        if (null == cursor || cursor.isClosed()) {
            return null;
        }
        GroupChat groupChat = new GroupChat();
        int columnPosition = cursor.getColumnIndex("_id");
        if (columnPosition >= 0) {
            groupChat._id = cursor.getInt(columnPosition);
        }

        columnPosition = cursor.getColumnIndex("group_chat_id");
        if (columnPosition >= 0) {
            groupChat.groupChatId = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("user_id");
        if (columnPosition >= 0) {
            groupChat.userId = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("name");
        if (columnPosition >= 0) {
            groupChat.name = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("admin_id");
        if (columnPosition >= 0) {
            groupChat.adminId = cursor.getString(columnPosition);
        }

        columnPosition = cursor.getColumnIndex("members_id");
        if (columnPosition >= 0) {
            groupChat.membersId = cursor.getString(columnPosition);
        }
        // The column is spelled "is_sava_contact" here, in cursorToBean and in toContentValues,
        // and all three must stay in step.
        columnPosition = cursor.getColumnIndex("is_sava_contact");
        if (columnPosition >= 0) {
            groupChat.isSaveContact = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("name_first_letter");
        if (columnPosition >= 0) {
            groupChat.nameFirstLetter = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("name_pin_yin");
        if (columnPosition >= 0) {
            groupChat.namePinYin = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("sort_key");
        if (columnPosition >= 0) {
            groupChat.sortKey = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("status");
        if (columnPosition >= 0) {
            groupChat.status = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("data1");
        if (columnPosition >= 0) {
            groupChat.data1 = cursor.getString(columnPosition);
        }

        // Unnamed group: build the display name from the admin's and members' names
        if (TextUtils.isEmpty(groupChat.name) || groupChat.name.contains(Constants.STRANGER)) {
            // A set, so a name returned more than once, for example when the admin also appears
            // among the members, goes into the lookup only once.
            Set<String> nameList = new HashSet<>();
            String adminName = XmppTools.getInstance().getNameByJid(groupChat.adminId);
            nameList.add(adminName);
            // With membersId "a、b", two more getNameByJid lookups are added to the set.
            String[] membersIds = groupChat.membersId.split("、");
            if (null != membersIds && membersIds.length > 0) {
                for (int i = 0; i < membersIds.length; i++) {
                    String menbersName = XmppTools.getInstance().getNameByJid(membersIds[i]);
                    nameList.add(menbersName);
                }
            }
            List<String> nameArrayList = new ArrayList<>();
            nameArrayList.addAll(nameList);
            // Only the values of this map build the name; its keys are not used.
            Map<String, String> map = FriEntCache.getInstance().queryNameByAccounts(nameArrayList);
            // Example: map values "A" and "B" give "A、B、", which is trimmed below to "A、B".
            // namePinYin becomes the pinyin of "AB", and nameFirstLetter concatenates the head
            // chars of "A" and "B". With an empty map, name and nameFirstLetter end up "" and
            // namePinYin keeps the value read from the cursor.
            String groupChatNameTmp = "";
            groupChat.nameFirstLetter = "";
            for (Map.Entry<String, String> next : map.entrySet()) {
                groupChatNameTmp += next.getValue() + "、";
                // Head letters are rebuilt from an empty string, not appended to the value read
                // from name_first_letter.
                groupChat.nameFirstLetter += PinyinUtil.getPinYinHeadChar(next.getValue());
            }
            if (!TextUtils.isEmpty(groupChatNameTmp)) {
                // Drops the trailing "、" added after the last value.
                groupChatNameTmp = groupChatNameTmp.substring(0, groupChatNameTmp.length() - 1);
            }
            if (!TextUtils.isEmpty(groupChatNameTmp)) {
                // Separators are stripped before conversion, so namePinYin holds only the pinyin
                // of the names.
                String groupChtNamePingYin = groupChatNameTmp.replace("、", "");
                groupChat.namePinYin = PinyinUtil.getPinYin(groupChtNamePingYin);
            }
            // Assigned even when empty, replacing the stored name.
            groupChat.name = groupChatNameTmp;
        }
        return groupChat;
    }


    /**
     * The Parcelable creator; each unparcel goes through the private constructor.
     */
    public static final Creator<GroupChat> CREATOR = new Creator<GroupChat>() {
        @Override
        public GroupChat createFromParcel(Parcel in) {
            return new GroupChat(in);
        }

        @Override
        public GroupChat[] newArray(int size) {
            return new GroupChat[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the private Parcel constructor field for field.
        dest.writeInt(this._id);
        dest.writeString(this.groupChatId);
        dest.writeString(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.adminId);
        dest.writeString(this.membersId);
        dest.writeString(this.isSaveContact);
        dest.writeString(this.nameFirstLetter);
        dest.writeString(this.namePinYin);
        dest.writeString(this.sortKey);
        dest.writeString(this.status);
        dest.writeString(this.data1);
        dest.writeString(this.matchKeywords.toString());
    }

    /**
     * Counts the segments between "、". "a、b、c" gives 3, and a string with no separator, including
     * an empty one, gives 1.
     */
    public static int getMembersCount(GroupChat groupChat) {
        String[] membersIds = groupChat.getMembersId().split("、");
        return membersIds.length;
    }

    /**
     * 把数据放在ContentValues中，供之后更新和插入使用
     */
    @Override
    public ContentValues toContentValues() {
        // _id is never put, so updates through these values leave it unchanged and inserts do not
        // set it.
        ContentValues cv = new ContentValues();
        cv.put("user_id", getUserId());
        cv.put("admin_id", getAdminId());
        cv.put("group_chat_id", getGroupChatId());
        // Any status other than "1" stores "" as the name, which the read methods treat as unnamed
        // and rebuild from member names.
        if ("1".equals(getStatus())) {
            cv.put("name", getName());
        } else {
            cv.put("name", "");
        }
        cv.put("members_id", getMembersId());
        cv.put("is_sava_contact", getIsSaveContact());
        cv.put("sort_key", getSortKey());
        // The letters and pinyin are stored upper-cased, whatever case the bean held.
        cv.put("name_first_letter", getNameFirstLetter().toUpperCase());
        cv.put("name_pin_yin", getNamePinYin().toUpperCase());
        cv.put("status", getStatus());
        cv.put("data1", getData1());
        return cv;
    }

    @Override
    public GroupChat cursorToBean(Cursor cursor) {
        if (null == cursor || cursor.isClosed()) {
            return null;
        }

        int columnPosition = cursor.getColumnIndex("_id");
        if (columnPosition >= 0) {
            _id = cursor.getInt(columnPosition);
        }

        columnPosition = cursor.getColumnIndex("group_chat_id");
        if (columnPosition >= 0) {
            groupChatId = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("user_id");
        if (columnPosition >= 0) {
            userId = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("name");
        if (columnPosition >= 0) {
            name = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("admin_id");
        if (columnPosition >= 0) {
            adminId = cursor.getString(columnPosition);
        }

        columnPosition = cursor.getColumnIndex("members_id");
        if (columnPosition >= 0) {
            membersId = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("is_sava_contact");
        if (columnPosition >= 0) {
            isSaveContact = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("name_first_letter");
        if (columnPosition >= 0) {
            nameFirstLetter = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("name_pin_yin");
        if (columnPosition >= 0) {
            namePinYin = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("sort_key");
        if (columnPosition >= 0) {
            sortKey = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("status");
        if (columnPosition >= 0) {
            status = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("data1");
        if (columnPosition >= 0) {
            data1 = cursor.getString(columnPosition);
        }

        // Unnamed group: build the display name from the admin's and members' names
        if (TextUtils.isEmpty(name) || name.contains(Constants.STRANGER)) {
            Set<String> nameList = new HashSet<>();
            String adminName = XmppTools.getInstance().getNameByJid(adminId);
            nameList.add(adminName);
            String[] membersIds = membersId.split("、");
            if (null != membersIds && membersIds.length > 0) {
                for (int i = 0; i < membersIds.length; i++) {
                    String menbersName = XmppTools.getInstance().getNameByJid(membersIds[i]);
                    nameList.add(menbersName);
                }
            }
            List<String> nameArrayList = new ArrayList<>();
            nameArrayList.addAll(nameList);
            Map<String, String> map = FriEntCache.getInstance().queryNameByAccounts(nameArrayList);
            String groupChatNameTmp = "";
            // Cleared before the loop so the head letters are built only from the looked-up names.
            nameFirstLetter = "";
            for (Map.Entry<String, String> next : map.entrySet()) {
                groupChatNameTmp += next.getValue() + "、";
                // Rebuilds nameFirstLetter from an empty string, as in restoreEntityFromCursor.
                nameFirstLetter += PinyinUtil.getPinYinHeadChar(next.getValue());
            }
            if (!TextUtils.isEmpty(groupChatNameTmp)) {
                // Removes the trailing "、"; for "A、B、" this leaves "A、B".
                groupChatNameTmp = groupChatNameTmp.substring(0, groupChatNameTmp.length() - 1);
            }
            if (!TextUtils.isEmpty(groupChatNameTmp)) {
                String groupChtNamePingYin = groupChatNameTmp.replace("、", "");
                namePinYin = PinyinUtil.getPinYin(groupChtNamePingYin);
            }
            name = groupChatNameTmp;
        }
        // Returns this same instance, now holding the row's values.
        return this;
    }
}
