/*
 * Holds one contact's profile and moves it between a database row, a parcel and an EmpFriBean.
 * toContentValues and cursorToBean map most fields to columns such as user_id, name, remark and
 * ent_info, and store the company list as JSON through a Gson instance that every bean shares.
 * writeToParcel and the Parcel constructor carry every field, including sortLetters and msg, which
 * the row mapping leaves out. Getters and setters expose the fields with no checks, and isMan
 * derives a flag from the sex text.
 */
package com.snail.jj.db.organi.test;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.snail.jj.utils.Constants;
import com.snail.jj.net.product.bean.EntInfoBean;
import com.snail.jj.net.product.bean.EntyBean;
import com.snail.jj.xmpp.bean.BaseSQLBean;

import java.util.ArrayList;
import java.util.Objects;

public class FriendsBean implements Parcelable, BaseSQLBean<FriendsBean> {
    private String SUserId;
    private String SNickname;
    private String SName;
    private String SMobile;
    private String CMail;
    private String SAvatar;
    private String SAvatarMd5;
    private String SRemark;
    private String CSign;
    private String SStatus;
    private String SSex;
    private String SBirthday;
    private String SConstellation;
    private String SZodiac;
    private String SNativePlace;
    private String SNowAddress;
    private String SCompany;
    private String SLastCompany;
    /**
     * Kept as text; FriendOperateBean sets it to "true" or "false".
     */
    private String CIsFriend;
    private String SPrivacyType;
    /**
     * Stored in the ent_info column as the JSON of an EntInfoBean that wraps this list.
     */
    private ArrayList<EntyBean> entInfo;
    private String CFirstLetters;
    private String CAllLetters;
    private String COperaTime;

    private String sortLetters;//显示数据拼音的首字母

    /**
     * Created on the first toContentValues or cursorToBean call that needs JSON, then reused by
     * every instance.
     */
    private static Gson gson;
    /**
     * Starts empty and has no column, so it lives only in memory and in parcels; a new bean filled
     * by cursorToBean keeps the empty default.
     */
    private String msg = "";


    public FriendsBean() {
    }

    /**
     * Reads in the same order writeToParcel writes. entInfo comes back through EntyBean.CREATOR as
     * a new list, or as null when a null list was written.
     */
    protected FriendsBean(Parcel in) {
        this.SUserId = in.readString();
        this.SNickname = in.readString();
        this.SName = in.readString();
        this.SMobile = in.readString();
        this.CMail = in.readString();
        this.SAvatar = in.readString();
        this.SAvatarMd5 = in.readString();
        this.SRemark = in.readString();
        this.CSign = in.readString();
        this.SStatus = in.readString();
        this.SSex = in.readString();
        this.SBirthday = in.readString();
        this.SConstellation = in.readString();
        this.SZodiac = in.readString();
        this.SNativePlace = in.readString();
        this.SNowAddress = in.readString();
        this.SCompany = in.readString();
        this.SLastCompany = in.readString();
        this.CIsFriend = in.readString();
        this.SPrivacyType = in.readString();
        this.entInfo = in.createTypedArrayList(EntyBean.CREATOR);
        this.CFirstLetters = in.readString();
        this.CAllLetters = in.readString();
        this.COperaTime = in.readString();
        this.sortLetters = in.readString();
        this.msg = in.readString();
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(SUserId)) {
            values.put("user_id", SUserId);
        }
        if (!TextUtils.isEmpty(SNickname)) {
            values.put("nick_name", SNickname);
        }
        if (!TextUtils.isEmpty(SName)) {
            values.put("name", SName);
        }
        if (!TextUtils.isEmpty(SMobile)) {
            values.put("mobile", SMobile);
        }
        // privat_email is the column name for CMail, and cursorToBean reads the same key, so both
        // sides must use the same spelling.
        if (null != CMail) {
            values.put("privat_email", CMail);
        }
        if (!TextUtils.isEmpty(SAvatar)) {
            values.put("avatar", SAvatar);
        }
        if (!TextUtils.isEmpty(SAvatarMd5)) {
            values.put("avatar_md5", SAvatarMd5);
        }
        // remark is written only when SName is empty, SRemark is non-null and SRemark differs from
        // Constants.CHAT_GROUP_AT_SPACE. Example: SName "A" with SRemark "boss" writes no remark,
        // while SName "" with SRemark "boss" writes "boss".
        if (TextUtils.isEmpty(SName) && null != SRemark&&!Objects.equals(SRemark, Constants.CHAT_GROUP_AT_SPACE)) {
            values.put("remark", SRemark);
        }
        if (null != CSign) {
            values.put("sign", CSign);
        }
        if (!TextUtils.isEmpty(SStatus)) {
            values.put("status", SStatus);
        }
        if (!TextUtils.isEmpty(SSex)) {
            values.put("sex", SSex);
        }
        if (!TextUtils.isEmpty(SBirthday)) {
            values.put("birthday", SBirthday);
        }
        if (!TextUtils.isEmpty(SConstellation)) {
            values.put("constellation", SConstellation);
        }
        if (!TextUtils.isEmpty(SZodiac)) {
            values.put("zodiac", SZodiac);
        }
        if (!TextUtils.isEmpty(SNativePlace)) {
            values.put("native", SNativePlace);
        }
        if (!TextUtils.isEmpty(SNowAddress)) {
            values.put("address", SNowAddress);
        }
        if (!TextUtils.isEmpty(SCompany)) {
            values.put("company", SCompany);
        }
        if (!TextUtils.isEmpty(SLastCompany)) {
            values.put("last_com", SLastCompany);
        }
        if (!TextUtils.isEmpty(CIsFriend)) {
            values.put("is_friend", CIsFriend);
        }
        // A null or empty list adds no ent_info key, so an update leaves the stored JSON as it
        // was.
        if (null != entInfo && entInfo.size() > 0) {
            // The list is wrapped in EntInfoBean so the stored JSON is an object, which
            // cursorToBean parses back with the same class.
            EntInfoBean infoBean = new EntInfoBean(entInfo);
            if (null == gson) {
                gson = new Gson();
            }
            values.put("ent_info", gson.toJson(infoBean));
        }

        if (!TextUtils.isEmpty(SPrivacyType)) {
            values.put("privacy_type", SPrivacyType);
        }
        if (!TextUtils.isEmpty(CFirstLetters)) {
            values.put("first_letters", CFirstLetters);
        }
        if (!TextUtils.isEmpty(CAllLetters)) {
            values.put("all_letters", CAllLetters);
        }

        if (!TextUtils.isEmpty(COperaTime)) {
            values.put("opera_time", COperaTime);
        }
        return values;
    }

    @Override
    public FriendsBean cursorToBean(Cursor cursor) {
        if (null != cursor && !cursor.isClosed()) {
            // Each column is looked up by name, so the order of columns in the query does not
            // matter.
            int userIdColumnIndex = cursor.getColumnIndex("user_id");
            if (userIdColumnIndex >= 0) {
                this.SUserId = cursor.getString(userIdColumnIndex);
            }

            int nickNameColumnIndex = cursor.getColumnIndex("nick_name");
            if (nickNameColumnIndex >= 0) {
                this.SNickname = cursor.getString(nickNameColumnIndex);
            }

            int nameColumnIndex = cursor.getColumnIndex("name");
            if (nameColumnIndex >= 0) {
                this.SName = cursor.getString(nameColumnIndex);
            }

            int mobileColumnIndex = cursor.getColumnIndex("mobile");
            if (mobileColumnIndex >= 0) {
                this.SMobile = cursor.getString(mobileColumnIndex);
            }

            int privatEmailColumnIndex = cursor.getColumnIndex("privat_email");
            if (privatEmailColumnIndex >= 0) {
                this.CMail = cursor.getString(privatEmailColumnIndex);
            }
            int avatarColumnIndex = cursor.getColumnIndex("avatar");
            if (avatarColumnIndex >= 0) {
                this.SAvatar = cursor.getString(avatarColumnIndex);
            }
            int avatarMd5ColumnIndex = cursor.getColumnIndex("avatar_md5");
            if (avatarMd5ColumnIndex >= 0) {
                this.SAvatarMd5 = cursor.getString(avatarMd5ColumnIndex);
            }

            int remarkColumnIndex = cursor.getColumnIndex("remark");
            if (remarkColumnIndex >= 0) {
                this.SRemark = cursor.getString(remarkColumnIndex);
            }

            int signColumnIndex = cursor.getColumnIndex("sign");
            if (signColumnIndex >= 0) {
                this.CSign = cursor.getString(signColumnIndex);
            }

            int statusColumnIndex = cursor.getColumnIndex("status");
            if (statusColumnIndex >= 0) {
                this.SStatus = cursor.getString(statusColumnIndex);
            }
            int sexColumnIndex = cursor.getColumnIndex("sex");
            if (sexColumnIndex >= 0) {
                this.SSex = cursor.getString(sexColumnIndex);
            }
            int birthdayColumnIndex = cursor.getColumnIndex("birthday");
            if (birthdayColumnIndex >= 0) {
                this.SBirthday = cursor.getString(birthdayColumnIndex);
            }
            int constellationColumnIndex = cursor.getColumnIndex("constellation");
            if (constellationColumnIndex >= 0) {
                this.SConstellation = cursor.getString(constellationColumnIndex);
            }
            int zodiacColumnIndex = cursor.getColumnIndex("zodiac");
            if (zodiacColumnIndex >= 0) {
                this.SZodiac = cursor.getString(zodiacColumnIndex);
            }
            int nativeColumnIndex = cursor.getColumnIndex("native");
            if (nativeColumnIndex >= 0) {
                this.SNativePlace = cursor.getString(nativeColumnIndex);
            }
            int addressColumnIndex = cursor.getColumnIndex("address");
            if (addressColumnIndex >= 0) {
                this.SNowAddress = cursor.getString(addressColumnIndex);
            }
            int companyColumnIndex = cursor.getColumnIndex("company");
            if (companyColumnIndex >= 0) {
                this.SCompany = cursor.getString(companyColumnIndex);
            }
            int lastComColumnIndex = cursor.getColumnIndex("last_com");
            if (lastComColumnIndex >= 0) {
                this.SLastCompany = cursor.getString(lastComColumnIndex);
            }
            int isFriendColumnIndex = cursor.getColumnIndex("is_friend");
            if (isFriendColumnIndex >= 0) {
                this.CIsFriend = cursor.getString(isFriendColumnIndex);
            }
            int entInfoColumnIndex = cursor.getColumnIndex("ent_info");
            if (entInfoColumnIndex >= 0) {
                String tmp = cursor.getString(entInfoColumnIndex);
                // Null or empty ent_info leaves entInfo untouched; otherwise the text is parsed as
                // an EntInfoBean. Text that is not valid JSON makes Gson throw, and this method
                // does not catch that exception.
                if (!TextUtils.isEmpty(tmp)) {
                    if (null == gson) {
                        gson = new Gson();
                    }
                    EntInfoBean infoBean = gson.fromJson(tmp, EntInfoBean.class);
                    // The parsed list replaces entInfo outright rather than merging with any
                    // earlier list.
                    entInfo = infoBean.getEntInfo();
                }
            }

            int privacytypeColumnIndex = cursor.getColumnIndex("privacy_type");
            if (privacytypeColumnIndex >= 0) {
                this.SPrivacyType = cursor.getString(privacytypeColumnIndex);
            }

            int firstLettersColumnIndex = cursor.getColumnIndex("first_letters");
            if (firstLettersColumnIndex >= 0) {
                this.CFirstLetters = cursor.getString(firstLettersColumnIndex);
            }
            int allLettersColumnIndex = cursor.getColumnIndex("all_letters");
            if (allLettersColumnIndex >= 0) {
                this.CAllLetters = cursor.getString(allLettersColumnIndex);
            }

            int operaTimeColumnIndex = cursor.getColumnIndex("opera_time");
            if (operaTimeColumnIndex >= 0) {
                this.COperaTime = cursor.getString(operaTimeColumnIndex);
            }

            return this;
        } else {
            return null;
        }
    }


    public String getSPrivacyType() {
        return SPrivacyType;
    }

    public void setSPrivacyType(String SPrivacyType) {
        this.SPrivacyType = SPrivacyType;
    }


    public String getSUserId() {
        return SUserId;
    }

    public ArrayList<EntyBean> getEntInfo() {
        return entInfo;
    }

    public void setEntInfo(ArrayList<EntyBean> entInfo) {
        this.entInfo = entInfo;
    }

    public String getSNickname() {
        return SNickname;
    }

    public String getSName() {
        return SName;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public String getSMobile() {
        return SMobile;
    }

    public String getCMail() {
        return CMail;
    }

    public String getSAvatar() {
        return SAvatar;
    }

    public String getSAvatarMd5() {
        return SAvatarMd5;
    }

    public void setCSign(String CSign) {
        this.CSign = CSign;
    }

    public String getCSign() {
        return CSign;
    }

    public String getSRemark() {
        return SRemark;
    }

    public String getSStatus() {
        return SStatus;
    }

    public String getSSex() {
        return SSex;
    }

    public String getSBirthday() {
        return SBirthday;
    }

    public String getSConstellation() {
        return SConstellation;
    }

    public String getSZodiac() {
        return SZodiac;
    }

    public String getSNativePlace() {
        return SNativePlace;
    }

    public String getSNowAddress() {
        return SNowAddress;
    }

    public String getSCompany() {
        return SCompany;
    }

    public String getSLastCompany() {
        return SLastCompany;
    }

    public String getCFirstLetters() {
        return CFirstLetters;
    }

    public String getCAllLetters() {
        return CAllLetters;
    }

    public String getCIsFriend() {
        return CIsFriend;
    }

    public String getCOperaTime() {
        return COperaTime;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSUserId(String SUserId) {
        this.SUserId = SUserId;
    }

    public void setSNickname(String SNickname) {
        this.SNickname = SNickname;
    }

    public void setSName(String SName) {
        this.SName = SName;
    }


    public void setSMobile(String SMobile) {
        this.SMobile = SMobile;
    }

    public void setCMail(String CMail) {
        this.CMail = CMail;
    }

    public void setSAvatar(String SAvatar) {
        this.SAvatar = SAvatar;
    }

    public void setSAvatarMd5(String SAvatarMd5) {
        this.SAvatarMd5 = SAvatarMd5;
    }

    public void setSRemark(String SRemark) {
        this.SRemark = SRemark;
    }

    public void setSStatus(String SStatus) {
        this.SStatus = SStatus;
    }

    public void setSSex(String SSex) {
        this.SSex = SSex;
    }

    public void setSBirthday(String SBirthday) {
        this.SBirthday = SBirthday;
    }

    public void setSConstellation(String SConstellation) {
        this.SConstellation = SConstellation;
    }

    public void setSZodiac(String SZodiac) {
        this.SZodiac = SZodiac;
    }

    public void setSNativePlace(String SNativePlace) {
        this.SNativePlace = SNativePlace;
    }

    public void setSNowAddress(String SNowAddress) {
        this.SNowAddress = SNowAddress;
    }

    public void setSCompany(String SCompany) {
        this.SCompany = SCompany;
    }

    public void setSLastCompany(String SLastCompany) {
        this.SLastCompany = SLastCompany;
    }

    public void setCFirstLetters(String CFirstLetters) {
        this.CFirstLetters = CFirstLetters;
    }

    public void setCIsFriend(String CIsFriend) {
        this.CIsFriend = CIsFriend;
    }

    public void setCAllLetters(String CAllLetters) {
        this.CAllLetters = CAllLetters;
    }

    public void setCOperaTime(String COperaTime) {
        this.COperaTime = COperaTime;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * 根据性别判断是否为男性
     */
    public boolean isMan() {
        // Returns false only when SSex is exactly 女 (female); null, empty or any other text counts
        // as male.
        return !"女".equals(SSex);
    }

    /**
     * Creates a new EmpFriBean and lets its update method copy from this bean, so that method
     * decides which fields carry over.
     */
    public EmpFriBean toEmpFriBean() {
        EmpFriBean empFriBean = new EmpFriBean();
        empFriBean.update(this);
        return empFriBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.SUserId);
        dest.writeString(this.SNickname);
        dest.writeString(this.SName);
        dest.writeString(this.SMobile);
        dest.writeString(this.CMail);
        dest.writeString(this.SAvatar);
        dest.writeString(this.SAvatarMd5);
        dest.writeString(this.SRemark);
        dest.writeString(this.CSign);
        dest.writeString(this.SStatus);
        dest.writeString(this.SSex);
        dest.writeString(this.SBirthday);
        dest.writeString(this.SConstellation);
        dest.writeString(this.SZodiac);
        dest.writeString(this.SNativePlace);
        dest.writeString(this.SNowAddress);
        dest.writeString(this.SCompany);
        dest.writeString(this.SLastCompany);
        dest.writeString(this.CIsFriend);
        dest.writeString(this.SPrivacyType);
        dest.writeTypedList(this.entInfo);
        dest.writeString(this.CFirstLetters);
        dest.writeString(this.CAllLetters);
        dest.writeString(this.COperaTime);
        dest.writeString(this.sortLetters);
        dest.writeString(this.msg);
    }

    /**
     * Parcel uses this to rebuild beans; createFromParcel hands the parcel to the protected
     * constructor.
     */
    public static final Creator<FriendsBean> CREATOR = new Creator<FriendsBean>() {
        @Override
        public FriendsBean createFromParcel(Parcel source) {
            return new FriendsBean(source);
        }

        @Override
        public FriendsBean[] newArray(int size) {
            return new FriendsBean[size];
        }
    };
}
