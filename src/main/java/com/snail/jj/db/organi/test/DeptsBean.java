/*
 * Carries one department row between a database Cursor, ContentValues and an Android Parcel, plus
 * pinyin search data built from the department name. cursorToBean fills this same instance from
 * whichever named columns the cursor has, then splits SDeptName into pinyin units. toContentValues
 * writes back only the string fields that are non-empty, under the same column names cursorToBean
 * reads. The Parcel constructor and writeToParcel must keep the same field order. namePinyinUnits
 * and matchKeywords are not parceled, so an unparceled bean gets them fresh and empty from the
 * field initializers.
 */
package com.snail.jj.db.organi.test;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.xmpp.bean.BaseSQLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门
 */
public class DeptsBean implements Parcelable, BaseSQLBean<DeptsBean> {

    /**
     * Defaults to "" rather than null; toContentValues treats "" as empty, so a bean whose id was
     * never set writes no dept_id key.
     */
    private String SDeptId = "";
    private String SDeptName;
    private String SDeptCode;
    private String SStruct;
    private String SParentId;
    private String SLabelIndex;
    private String SStatus;
    private String SEmpId;
    private String SLeaderId;
    private String SEntId;
    private String NOrder;
    private String deptExtends;

    //1-按首字母
    private String CFirstLetters = "";
    //2-按全拼
    private String CAllLetters = "";
    //3-按拼音段
    private List<PinyinUnit> namePinyinUnits = new ArrayList<>();
    //4-拼音匹配关键字（包含首字母、全拼，用于之后的匹配）
    private StringBuffer matchKeywords = new StringBuffer();
    /**
     * Kept only in memory and in the Parcel; neither this flag nor isAllSelect is written to
     * ContentValues or read from a Cursor.
     */
    private boolean isAllSelectParamStatus;

    /**
     * Stored under the column "opera_time" and parceled as a string.
     */
    private String COperaTime;

    private boolean isAllSelect;

    public DeptsBean() {
    }

    public boolean isAllSelect() {
        return isAllSelect;
    }

    public void setAllSelect(boolean allSelect) {
        isAllSelect = allSelect;
    }

    public boolean isAllSelectParamStatus() {
        return isAllSelectParamStatus;
    }

    public void setAllSelectParamStatus(boolean allSelectParamStatus) {
        isAllSelectParamStatus = allSelectParamStatus;
    }

    /**
     * Returns the live list, the same one cursorToBean passes to
     * PinyinUtil.chineseStringToPinyinUnit, so callers see whatever units that call produced.
     */
    public List<PinyinUnit> getNamePinyinUnits() {
        return namePinyinUnits;
    }

    /**
     * Replacing the list also changes which list later cursorToBean calls hand to PinyinUtil.
     */
    public void setNamePinyinUnits(List<PinyinUnit> namePinyinUnits) {
        this.namePinyinUnits = namePinyinUnits;
    }

    /**
     * Returns the same StringBuffer instance, so appending to the result changes this bean's
     * keywords; within this class only the setter assigns it.
     */
    public StringBuffer getMatchKeywords() {
        return matchKeywords;
    }

    public void setMatchKeywords(StringBuffer matchKeywords) {
        this.matchKeywords = matchKeywords;
    }


    /**
     * Reads in exactly the order writeToParcel writes: twelve department strings, CFirstLetters,
     * CAllLetters, COperaTime, then two bytes. Moving one read shifts every later field into the
     * wrong slot.
     */
    protected DeptsBean(Parcel in) {
        SDeptId = in.readString();
        SDeptName = in.readString();
        SDeptCode = in.readString();
        SStruct = in.readString();
        SParentId = in.readString();
        SLabelIndex = in.readString();
        SStatus = in.readString();
        SEmpId = in.readString();
        SLeaderId = in.readString();
        SEntId = in.readString();
        NOrder = in.readString();
        deptExtends = in.readString();

        CFirstLetters = in.readString();
        CAllLetters = in.readString();

        COperaTime = in.readString();
        // A byte is read back as true for any nonzero value, matching the 1/0 that writeToParcel
        // writes.
        isAllSelect = in.readByte() != 0;
        isAllSelectParamStatus = in.readByte() != 0;
    }

    /**
     * Sets the fifteen string fields only; both selection flags stay false, and the pinyin list
     * stays empty until cursorToBean runs.
     */
    public DeptsBean(String SDeptId, String SDeptName, String SDeptCode, String SStruct, String SParentId,
                     String SLabelIndex, String SStatus, String SEmpId, String SLeaderId, String SEntId,
                     String NOrder, String deptExtends, String CFirstLetters, String CAllLetters, String COperaTime) {
        this.SDeptId = SDeptId;
        this.SDeptName = SDeptName;
        this.SDeptCode = SDeptCode;
        this.SStruct = SStruct;
        this.SParentId = SParentId;
        this.SLabelIndex = SLabelIndex;
        this.SStatus = SStatus;
        this.SEmpId = SEmpId;
        this.SLeaderId = SLeaderId;
        this.SEntId = SEntId;
        this.NOrder = NOrder;
        this.deptExtends = deptExtends;
        this.CFirstLetters = CFirstLetters;
        this.CAllLetters = CAllLetters;
        this.COperaTime = COperaTime;
    }

    public String getSDeptId() {
        return SDeptId;
    }

    public void setSDeptId(String SDeptId) {
        this.SDeptId = SDeptId;
    }

    public String getSDeptName() {
        return SDeptName;
    }

    public void setSDeptName(String SDeptName) {
        this.SDeptName = SDeptName;
    }

    public String getSDeptCode() {
        return SDeptCode;
    }

    public void setSDeptCode(String SDeptCode) {
        this.SDeptCode = SDeptCode;
    }

    public String getSStruct() {
        return SStruct;
    }

    public void setSStruct(String SStruct) {
        this.SStruct = SStruct;
    }

    public String getSParentId() {
        return SParentId;
    }

    public void setSParentId(String SParentId) {
        this.SParentId = SParentId;
    }

    public String getSLabelIndex() {
        return SLabelIndex;
    }

    public void setSLabelIndex(String SLabelIndex) {
        this.SLabelIndex = SLabelIndex;
    }

    public String getSStatus() {
        return SStatus;
    }

    public void setSStatus(String SStatus) {
        this.SStatus = SStatus;
    }

    public String getSEmpId() {
        return SEmpId;
    }

    public void setSEmpId(String SEmpId) {
        this.SEmpId = SEmpId;
    }

    public String getSLeaderId() {
        return SLeaderId;
    }

    public void setSLeaderId(String SLeaderId) {
        this.SLeaderId = SLeaderId;
    }

    public String getSEntId() {
        return SEntId;
    }

    public void setSEntId(String SEntId) {
        this.SEntId = SEntId;
    }

    public String getNOrder() {
        return NOrder;
    }

    public void setNOrder(String NOrder) {
        this.NOrder = NOrder;
    }

    public String getDeptExtends() {
        return deptExtends;
    }

    public void setDeptExtends(String deptExtends) {
        this.deptExtends = deptExtends;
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

    /**
     * Android unparcels through a public static field named CREATOR; createFromParcel delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<DeptsBean> CREATOR = new Creator<DeptsBean>() {
        @Override
        public DeptsBean createFromParcel(Parcel in) {
            return new DeptsBean(in);
        }

        @Override
        public DeptsBean[] newArray(int size) {
            return new DeptsBean[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor field for field; booleans go out as single bytes, 1
     * or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SDeptId);
        dest.writeString(SDeptName);
        dest.writeString(SDeptCode);
        dest.writeString(SStruct);
        dest.writeString(SParentId);
        dest.writeString(SLabelIndex);
        dest.writeString(SStatus);
        dest.writeString(SEmpId);
        dest.writeString(SLeaderId);
        dest.writeString(SEntId);
        dest.writeString(NOrder);
        dest.writeString(deptExtends);

        dest.writeString(CFirstLetters);
        dest.writeString(CAllLetters);

        dest.writeString(COperaTime);

        dest.writeByte((byte) (isAllSelect ? 1 : 0));
        dest.writeByte((byte) (isAllSelectParamStatus ? 1 : 0));
    }

    /**
     * Only non-empty strings get a key, so a null or "" SDeptName adds no "dept_name". An SQLite
     * update built from these values leaves such columns as they are, and an insert leaves them at
     * their column defaults. The selection flags and pinyin data are never stored.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // TextUtils.isEmpty is true for both null and "", so the default SDeptId of "" is skipped
        // just like null.
        if (!TextUtils.isEmpty(SDeptId))
            cv.put("dept_id", SDeptId);

        if (!TextUtils.isEmpty(SDeptName))
            cv.put("dept_name", SDeptName);
        if (!TextUtils.isEmpty(SDeptCode))
            cv.put("dept_code", SDeptCode);

        if (!TextUtils.isEmpty(SStruct))
            cv.put("struct", SStruct);

        if (!TextUtils.isEmpty(SParentId))
            cv.put("parent_id", SParentId);

        if (!TextUtils.isEmpty(SLabelIndex))
            cv.put("label_index", SLabelIndex);
        if (!TextUtils.isEmpty(SStatus))
            cv.put("status", SStatus);

        if (!TextUtils.isEmpty(SEmpId))
            cv.put("emp_id", SEmpId);

        if (!TextUtils.isEmpty(SLeaderId))
            cv.put("leader_id", SLeaderId);

        if (!TextUtils.isEmpty(SEntId))
            cv.put("ent_id", SEntId);
        if (!TextUtils.isEmpty(NOrder))
            cv.put("n_order", NOrder);

        if (!TextUtils.isEmpty(deptExtends))
            cv.put("dept_extends", deptExtends);

        if (!TextUtils.isEmpty(CFirstLetters))
            cv.put("first_letters", CFirstLetters);
        if (!TextUtils.isEmpty(CAllLetters))
            cv.put("all_letters", CAllLetters);


        if (!TextUtils.isEmpty(COperaTime))
            cv.put("opera_time", COperaTime);

        return cv;
    }

    @Override
    public DeptsBean cursorToBean(Cursor cursor) {
        // A null or closed cursor returns null and changes no field. Otherwise the cursor must
        // already sit on a row; its values are copied into this instance, which is returned, so
        // one bean reused across rows is overwritten each time.
        if (cursor == null || cursor.isClosed())
            return null;
        int index;
        // getColumnIndex returns -1 for a column the query did not select, and the field then
        // keeps its current value. For example, a query of only dept_id and dept_name leaves
        // SDeptCode as it was.
        index = cursor.getColumnIndex("dept_id");
        if (index >= 0)
            SDeptId = cursor.getString(index);

        index = cursor.getColumnIndex("dept_name");
        if (index >= 0)
            SDeptName = cursor.getString(index);

        index = cursor.getColumnIndex("dept_code");
        if (index >= 0)
            SDeptCode = cursor.getString(index);

        index = cursor.getColumnIndex("struct");
        if (index >= 0)
            SStruct = cursor.getString(index);

        index = cursor.getColumnIndex("parent_id");
        if (index >= 0)
            SParentId = cursor.getString(index);

        index = cursor.getColumnIndex("label_index");
        if (index >= 0)
            SLabelIndex = cursor.getString(index);

        index = cursor.getColumnIndex("status");
        if (index >= 0)
            SStatus = cursor.getString(index);

        index = cursor.getColumnIndex("emp_id");
        if (index >= 0)
            SEmpId = cursor.getString(index);

        index = cursor.getColumnIndex("leader_id");
        if (index >= 0)
            SLeaderId = cursor.getString(index);

        index = cursor.getColumnIndex("ent_id");
        if (index >= 0)
            SEntId = cursor.getString(index);

        index = cursor.getColumnIndex("n_order");
        if (index >= 0)
            NOrder = cursor.getString(index);

        index = cursor.getColumnIndex("dept_extends");
        if (index >= 0)
            deptExtends = cursor.getString(index);

        index = cursor.getColumnIndex("first_letters");
        if (index >= 0)
            CFirstLetters = cursor.getString(index);

        index = cursor.getColumnIndex("all_letters");
        if (index >= 0)
            CAllLetters = cursor.getString(index);

        index = cursor.getColumnIndex("opera_time");
        if (index >= 0)
            COperaTime = cursor.getString(index);

        // Runs after every column is read, so the pinyin units come from the newly read name
        // rather than the previous one.
        PinyinUtil.chineseStringToPinyinUnit(SDeptName, namePinyinUnits);
        return this;

    }
}
