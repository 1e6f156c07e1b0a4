/*
 * Holds one employee record and moves it between three forms: a SQLite row, an Android Parcel and
 * an in-memory object used for display and search. toContentValues turns the string fields into
 * column values and writes only the non-empty ones. cursorToBean fills the same fields back from
 * the cursor's current row, then builds pinyin units from the display name. The Parcel constructor
 * and writeToParcel carry a fixed subset of the fields in one shared order, so the two must be
 * changed together. Selection flags, match keywords, the friend flag and department ids are kept
 * in memory alongside the stored data.
 */
package com.snail.jj.db.organi.test;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.net.product.bean.EmpExtBean;
import com.snail.jj.xmpp.bean.BaseSQLBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements BaseSQLBean with itself as the type argument, so cursorToBean can return the same
 * instance it filled.
 */
public class EmpsBean implements Parcelable,BaseSQLBean<EmpsBean>{

    private String SEmpId;
    /**
     * Starts as an empty string rather than null, so getSShowName falls back to "" instead of null
     * when neither name is set. toContentValues still skips it until a non-empty name is set.
     */
    private String SEmpName = "";
    private String SEmpNo;
    private String SEmpPost;
    private String SStatus;
    private String SPhone;
    private String SPhoneExt;
    private String SSex;
    private String SBirthday;
    private String SAddress;
    /**
     * Defaults to an empty string, so like every empty string field it is left out of
     * toContentValues.
     */
    private String SUserid = "";
    private String SAvatar;
    private String SAvatarmd5;
    /**
     * toContentValues writes only this list, as JSON under emp_extends. cursorToBean reads that
     * column into empExtendsJson instead and leaves this list as it was.
     */
    private List<EmpExtBean> empExtends;
    /**
     * Raw JSON text of the emp_extends column as read by cursorToBean; nothing in this class
     * parses it into empExtends.
     */
    private String empExtendsJson;
    private String SDeptId;
    private String NOrder;
    private String SEmpMail;
    private String SMainDeptId;
    private String SEntId;
    /**
     * Both letter fields default to empty strings, so a fresh bean writes neither first_letters
     * nor all_letters.
     */
    private String CFirstLetters = "";

    private String CAllLetters = "";

    private String COperaTime;

    /**
     * Mutable keyword buffer kept with the bean. It is parcelled as a Serializable, so it survives
     * a Parcel round trip while empExtends does not.
     */
    private StringBuffer matchKeywords = new StringBuffer();

    /**
     * Both selection flags live only in memory and in the Parcel, never in ContentValues.
     */
    private boolean isSelect;
    private boolean isSelectParamStatus;

    // 显示名,为空时用 SEmpName
    private String SShowName;

    private String SLeader;

    /**
     * Filled by cursorToBean from the display name. The getter returns this same list, so callers
     * see any later changes to it.
     */
    private List<PinyinUnit> EmpNamePinyinUnits = new ArrayList<PinyinUnit>();

    /**
     * isFriend and deptIds are neither put in ContentValues nor parcelled, so after a Parcel round
     * trip they come back as false and null.
     */
    private boolean isFriend;

    private HashSet<String> deptIds;

    /**
     * Leaves every field at its declared default; cursorToBean or the setters fill it afterwards.
     */
    public EmpsBean(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Inserting or moving a read
     * without the matching write shifts every later value into the wrong field. empExtends,
     * empExtendsJson, isFriend and deptIds are not read, so they keep their defaults.
     */
    protected EmpsBean(Parcel in) {
        SEmpId = in.readString();
        SEmpName = in.readString();
        SEmpNo = in.readString();
        SEmpPost = in.readString();
        SStatus = in.readString();
        SPhone = in.readString();
        SPhoneExt = in.readString();
        SSex = in.readString();
        SBirthday = in.readString();
        SAddress = in.readString();
        SUserid = in.readString();
        SAvatar = in.readString();
        SAvatarmd5 = in.readString();
        SDeptId = in.readString();
        NOrder = in.readString();
        SEmpMail = in.readString();
        SMainDeptId = in.readString();
        SEntId = in.readString();
        SShowName = in.readString();
        SLeader = in.readString();
        CFirstLetters = in.readString();
        CAllLetters = in.readString();
        COperaTime = in.readString();
        matchKeywords = (StringBuffer) in.readSerializable();
        // Booleans travel as one byte each, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isSelect = in.readByte() != 0;
        isSelectParamStatus = in.readByte() != 0;
        // A fresh list is made before readList because readList adds the parcelled items into
        // whatever list it is given.
        EmpNamePinyinUnits = new ArrayList<>();
        in.readList(EmpNamePinyinUnits,PinyinUnit.class.getClassLoader());
    }

    public String getEmpExtendsJson() {
        return empExtendsJson;
    }

    public void setEmpExtendsJson(String empExtendsJson) {
        this.empExtendsJson = empExtendsJson;
    }

    public HashSet<String> getDeptIds() {
        return deptIds;
    }

    public void setDeptIds(HashSet<String> deptIds) {
        this.deptIds = deptIds;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public void setSShowName(String SShowName) {
        this.SShowName = SShowName;
    }

    public void setSLeader(String SLeader) {
        this.SLeader = SLeader;
    }

    /**
     * Same effect as setSelect; both write isSelect.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }


    /**
     * Returns SShowName unless it is null or empty, and otherwise SEmpName. For example, SShowName
     * "" and SEmpName "Li" gives "Li". cursorToBean builds the pinyin units from this value.
     */
    public String getSShowName() {
        if (TextUtils.isEmpty(SShowName))
            return getSEmpName();
        else
            return SShowName;
    }

    /**
     * Raw stored show name with no fallback, so it can be null or empty where getSShowName would
     * return the employee name.
     */
    public String getOrigShowName(){
        return SShowName;
    }

    public String getSLeader() {
        return SLeader;
    }

    /**
     * Reads the same field as getSAvatarMd5 below; both getters return SAvatarmd5.
     */
    public String getSAvatarmd5() {
        return SAvatarmd5;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelectParamStatus() {
        return isSelectParamStatus;
    }

    public void setSelectParamStatus(boolean selectParamStatus) {
        isSelectParamStatus = selectParamStatus;
    }

    /**
     * Returns the live list, not a copy. cursorToBean passes this same list to PinyinUtil when the
     * bean is filled from a cursor.
     */
    public List<PinyinUnit> getEmpNamePinyinUnits() {
        return EmpNamePinyinUnits;
    }

    public void setEmpNamePinyinUnits(List<PinyinUnit> empNamePinyinUnits) {
        EmpNamePinyinUnits = empNamePinyinUnits;
    }

    public String getSEmpId() {
        return SEmpId;
    }

    public void setSEmpId(String SEmpId) {
        this.SEmpId = SEmpId;
    }

    public String getSEmpName() {
        return SEmpName;
    }

    public void setSEmpName(String SEmpName) {
        this.SEmpName = SEmpName;
    }

    public String getSEmpNo() {
        return SEmpNo;
    }

    public void setSEmpNo(String SEmpNo) {
        this.SEmpNo = SEmpNo;
    }

    public String getSEmpPost() {
        return SEmpPost;
    }

    public void setSEmpPost(String SEmpPost) {
        this.SEmpPost = SEmpPost;
    }

    public String getSStatus() {
        return SStatus;
    }

    public void setSStatus(String SStatus) {
        this.SStatus = SStatus;
    }

    public String getSPhone() {
        return SPhone;
    }

    public void setSPhone(String SPhone) {
        this.SPhone = SPhone;
    }

    public String getSPhoneExt() {
        return SPhoneExt;
    }

    public void setSPhoneExt(String SPhoneExt) {
        this.SPhoneExt = SPhoneExt;
    }

    public String getSSex() {
        return SSex;
    }

    public void setSSex(String SSex) {
        this.SSex = SSex;
    }

    public String getSBirthday() {
        return SBirthday;
    }

    public void setSBirthday(String SBirthday) {
        this.SBirthday = SBirthday;
    }

    public String getSAddress() {
        return SAddress;
    }

    public void setSAddress(String SAddress) {
        this.SAddress = SAddress;
    }

    public String getSUserid() {
        return SUserid;
    }

    public void setSUserid(String SUserid) {
        this.SUserid = SUserid;
    }

    public String getSAvatar() {
        return SAvatar;
    }

    public void setSAvatar(String SAvatar) {
        this.SAvatar = SAvatar;
    }

    public String getSAvatarMd5() {
        return SAvatarmd5;
    }

    public void setSAvatarmd5(String SAvatarmd5) {
        this.SAvatarmd5 = SAvatarmd5;
    }

    public List<EmpExtBean> getEmpExtends() {
        return empExtends;
    }

    public void setEmpExtends(List<EmpExtBean> empExtends) {
        this.empExtends = empExtends;
    }

    public String getSDeptId() {
        return SDeptId;
    }

    public void setSDeptId(String SDeptId) {
        this.SDeptId = SDeptId;
    }

    public String getNOrder() {
        return NOrder;
    }

    public void setNOrder(String NOrder) {
        this.NOrder = NOrder;
    }

    public String getSEmpMail() {
        return SEmpMail;
    }

    public void setSEmpMail(String SEmpMail) {
        this.SEmpMail = SEmpMail;
    }

    public String getSMainDeptId() {
        return SMainDeptId;
    }

    public void setSMainDeptId(String SMainDeptId) {
        this.SMainDeptId = SMainDeptId;
    }

    public String getSEntId() {
        return SEntId;
    }

    public void setSEntId(String SEntId) {
        this.SEntId = SEntId;
    }

    public String getCFirstLetters() {
        return CFirstLetters;
    }

    public void setCFirstLetters(String CFirstLetters) {
        this.CFirstLetters = CFirstLetters;
    }

    public String getCAllLetters() {
        return CAllLetters;
    }

    public void setCAllLetters(String CAllLetters) {
        this.CAllLetters = CAllLetters;
    }

    public String getCOperaTime() {
        return COperaTime;
    }

    public void setCOperaTime(String COperaTime) {
        this.COperaTime = COperaTime;
    }

    public StringBuffer getMatchKeywords() {
        return matchKeywords;
    }

    public void setMatchKeywords(StringBuffer matchKeywords) {
        this.matchKeywords = matchKeywords;
    }

    /**
     * Created on the first toContentValues call that has extension data, then shared by all
     * instances.
     */
    private static Gson gson;

    /**
     * Only non-empty strings are put, so a column whose field is null or "" is absent from the
     * result rather than set to NULL, and an update built from it leaves that column's stored
     * value alone. For example, a bean with only SEmpId set to "e1" yields just emp_id="e1",
     * because the four fields that default to "" are skipped too.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues result = new ContentValues();
        if (!TextUtils.isEmpty(SEmpId)) {
            result.put("emp_id", SEmpId);
        }
        if (!TextUtils.isEmpty(SEmpName)) {
            result.put("emp_name", SEmpName);
        }
        if (!TextUtils.isEmpty(SEmpNo)) {
            result.put("emp_no", SEmpNo);
        }
        if (!TextUtils.isEmpty(SEmpPost)) {
            result.put("emp_post", SEmpPost);
        }
        if (!TextUtils.isEmpty(SStatus)) {
            result.put("status", SStatus);
        }
        if (!TextUtils.isEmpty(SPhone)) {
            result.put("phone", SPhone);
        }
        if (!TextUtils.isEmpty(SPhoneExt)) {
            result.put("phone_ext", SPhoneExt);
        }
        if (!TextUtils.isEmpty(SSex)) {
            result.put("sex", SSex);
        }
        if (!TextUtils.isEmpty(SBirthday)) {
            result.put("birthday", SBirthday);
        }
        if (!TextUtils.isEmpty(SAddress)) {
            result.put("address", SAddress);
        }
        if (!TextUtils.isEmpty(SUserid)) {
            result.put("user_id", SUserid);
        }
        if (!TextUtils.isEmpty(SAvatar)) {
            result.put("avatar", SAvatar);
        }
        if (!TextUtils.isEmpty(SAvatarmd5)) {
            result.put("avatar_md5", SAvatarmd5);
        }
        // The whole list is written as one JSON string; a null or empty list writes no emp_extends
        // column at all.
        if (empExtends != null && !empExtends.isEmpty()) {
            if (gson == null)
                gson = new Gson();
            result.put("emp_extends", gson.toJson(empExtends));
        }
        if (!TextUtils.isEmpty(SDeptId)) {
            result.put("dept_id", SDeptId);
        }
        if (!TextUtils.isEmpty(NOrder)) {
            result.put("n_order", NOrder);
        }
        if (!TextUtils.isEmpty(SEmpMail)) {
            result.put("emp_mail", SEmpMail);
        }
        if (!TextUtils.isEmpty(SMainDeptId)) {
            result.put("main_dept_id", SMainDeptId);
        }
        if (!TextUtils.isEmpty(SEntId)) {
            result.put("ent_id", SEntId);
        }
        if (!TextUtils.isEmpty(SShowName)) {
            result.put("show_name", SShowName);
        }
        if (!TextUtils.isEmpty(SLeader)) {
            result.put("leader", SLeader);
        }
        if (!TextUtils.isEmpty(CFirstLetters)) {
            result.put("first_letters", CFirstLetters);
        }
        if (!TextUtils.isEmpty(CAllLetters)) {
            result.put("all_letters", CAllLetters);
        }
        if (!TextUtils.isEmpty(COperaTime)) {
            result.put("opera_time", COperaTime);
        }

        return result;
    }

    /**
     * Fills this instance from the cursor's current row and returns this same object, not a new
     * one. Reusing one bean for several rows therefore overwrites the values of the earlier rows.
     */
    @Override
    public EmpsBean cursorToBean(Cursor cursor) {
        // A null or closed cursor yields null rather than an exception; otherwise the cursor must
        // already sit on a row.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        // getColumnIndex gives -1 for a column that is not in the projection. Every lookup below
        // skips such columns, so the field keeps its previous value instead of becoming null.
        int i = cursor.getColumnIndex("emp_id");
        if (i>=0) {
            SEmpId = cursor.getString(i);
        }
        int i1 = cursor.getColumnIndex("emp_name");
        if (i1>=0) {
            SEmpName = cursor.getString(i1);
        }
        int i2 = cursor.getColumnIndex("emp_no");
        if (i2>=0) {
            SEmpNo = cursor.getString(i2);
        }
        int i3 = cursor.getColumnIndex("emp_post");
        if (i3>=0) {
            SEmpPost = cursor.getString(i3);
        }
        int i4 = cursor.getColumnIndex("status");
        if (i4>=0) {
            SStatus = cursor.getString(i4);
        }
        int i5 = cursor.getColumnIndex("phone");
        if (i5>=0) {
            SPhone = cursor.getString(i5);
        }
        int i6 = cursor.getColumnIndex("phone_ext");
        if (i6>=0) {
            SPhoneExt = cursor.getString(i6);
        }
        int i7 = cursor.getColumnIndex("sex");
        if (i7>=0) {
            SSex = cursor.getString(i7);
        }
        int i8 = cursor.getColumnIndex("birthday");
        if (i8>=0) {
            SBirthday = cursor.getString(i8);
        }
        int i9 = cursor.getColumnIndex("address");
        if (i9>=0) {
            SAddress = cursor.getString(i9);
        }
        int i10 = cursor.getColumnIndex("user_id");
        if (i10>=0) {
            SUserid = cursor.getString(i10);
        }
        int i11 = cursor.getColumnIndex("avatar");
        if (i11>=0) {
            SAvatar = cursor.getString(i11);
        }
        int i12 = cursor.getColumnIndex("avatar_md5");
        if (i12>=0) {
            SAvatarmd5 = cursor.getString(i12);
        }
        // The JSON column goes into empExtendsJson as text; empExtends is not rebuilt here.
        int i13 = cursor.getColumnIndex("emp_extends");
        if (i13>=0) {
            empExtendsJson = cursor.getString(i13);
        }
        int i14 = cursor.getColumnIndex("dept_id");
        if (i14>=0) {
            SDeptId = cursor.getString(i14);
        }
        int i15 = cursor.getColumnIndex("n_order");
        if (i15>=0) {
            NOrder = cursor.getString(i15);
        }
        int i16 = cursor.getColumnIndex("emp_mail");
        if (i16>=0) {
            SEmpMail = cursor.getString(i16);
        }
        int i17 = cursor.getColumnIndex("main_dept_id");
        if (i17>=0) {
            SMainDeptId = cursor.getString(i17);
        }
        int i18 = cursor.getColumnIndex("ent_id");
        if (i18>=0) {
            SEntId = cursor.getString(i18);
        }
        int i19 = cursor.getColumnIndex("show_name");
        if (i19>=0) {
            SShowName = cursor.getString(i19);
        }
        int i20 = cursor.getColumnIndex("leader");
        if (i20>=0) {
            SLeader = cursor.getString(i20);
        }
        int i21 = cursor.getColumnIndex("first_letters");
        if (i21>=0) {
            CFirstLetters = cursor.getString(i21);
        }
        int i22 = cursor.getColumnIndex("all_letters");
        if (i22>=0) {
            CAllLetters = cursor.getString(i22);
        }
        int i23 = cursor.getColumnIndex("opera_time");
        if (i23>=0) {
            COperaTime = cursor.getString(i23);
        }
        // Runs after all columns are read, so the display name already reflects show_name, or
        // emp_name when show_name is empty. The units go into the existing EmpNamePinyinUnits
        // list.
        PinyinUtil.chineseStringToPinyinUnit(getSShowName(), EmpNamePinyinUnits);
        return this;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract that the Parcel constructor reads back. The pinyin list
     * goes last through writeList, which requires each element to be a type Parcel can write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SEmpId);
        dest.writeString(SEmpName);
        dest.writeString(SEmpNo);
        dest.writeString(SEmpPost);
        dest.writeString(SStatus);
        dest.writeString(SPhone);
        dest.writeString(SPhoneExt);
        dest.writeString(SSex);
        dest.writeString(SBirthday);
        dest.writeString(SAddress);
        dest.writeString(SUserid);
        dest.writeString(SAvatar);
        dest.writeString(SAvatarmd5);
        dest.writeString(SDeptId);
        dest.writeString(NOrder);
        dest.writeString(SEmpMail);
        dest.writeString(SMainDeptId);
        dest.writeString(SEntId);
        dest.writeString(SShowName);
        dest.writeString(SLeader);
        dest.writeString(CFirstLetters);
        dest.writeString(CAllLetters);
        dest.writeString(COperaTime);
        // StringBuffer is Serializable, which lets the keyword buffer go through
        // writeSerializable.
        dest.writeSerializable(matchKeywords);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (isSelectParamStatus ? 1 : 0));
        dest.writeList(EmpNamePinyinUnits);
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<EmpsBean> CREATOR = new Creator<EmpsBean>() {
        @Override
        public EmpsBean createFromParcel(Parcel in) {
            return new EmpsBean(in);
        }

        @Override
        public EmpsBean[] newArray(int size) {
            return new EmpsBean[size];
        }
    };

    /**
     * Lists every field, including phone, address and birthday, and prints null for any field that
     * is unset.
     */
    @Override
    public String toString() {
        return "EmpsBean{" +
                "SEmpId='" + SEmpId + '\'' +
                ", SEmpName='" + SEmpName + '\'' +
                ", SEmpNo='" + SEmpNo + '\'' +
                ", SEmpPost='" + SEmpPost + '\'' +
                ", SStatus='" + SStatus + '\'' +
                ", SPhone='" + SPhone + '\'' +
                ", SPhoneExt='" + SPhoneExt + '\'' +
                ", SSex='" + SSex + '\'' +
                ", SBirthday='" + SBirthday + '\'' +
                ", SAddress='" + SAddress + '\'' +
                ", SUserid='" + SUserid + '\'' +
                ", SAvatar='" + SAvatar + '\'' +
                ", SAvatarmd5='" + SAvatarmd5 + '\'' +
                ", empExtends=" + empExtends +
                ", empExtendsJson='" + empExtendsJson + '\'' +
                ", SDeptId='" + SDeptId + '\'' +
                ", NOrder='" + NOrder + '\'' +
                ", SEmpMail='" + SEmpMail + '\'' +
                ", SMainDeptId='" + SMainDeptId + '\'' +
                ", SEntId='" + SEntId + '\'' +
                ", SShowName='" + SShowName + '\'' +
                ", SLeader='" + SLeader + '\'' +
                ", CFirstLetters='" + CFirstLetters + '\'' +
                ", CAllLetters='" + CAllLetters + '\'' +
                ", COperaTime='" + COperaTime + '\'' +
                ", matchKeywords=" + matchKeywords +
                ", isSelect=" + isSelect +
                ", isSelectParamStatus=" + isSelectParamStatus +
                ", EmpNamePinyinUnits=" + EmpNamePinyinUnits +
                ", isFriend=" + isFriend +
                ", deptIds=" + deptIds +
                '}';
    }
}
