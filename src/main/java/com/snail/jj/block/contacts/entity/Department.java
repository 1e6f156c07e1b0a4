/*
 * Carries one department row: string fields read from a database cursor by column name, plus
 * selection flags and pinyin data used for search matching. As a Parcelable it writes the eleven
 * column fields and matchKeywords, reading them back in the same order. The two selection flags
 * and namePinyinUnits are not written, so they return to their defaults after a parcel round trip.
 */
package com.snail.jj.block.contacts.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName:Department<br>
 */
public class Department implements Parcelable {
    /**
     * Set only through setIsAllSelect; nothing in this class derives it from other fields.
     */
    private boolean isAllSelect;
    private boolean isAllSelectParamStatus;
    private String NEmpnumber; // "emp_number";
    private String SDeptCode; // "dept_code";
    private String SDeptDesc; //"dept_desc";
    private String SDeptId; //"dept_id";
    private String SDeptName; // "dept_name";
    private String SEntId; //"ent_id";
    private String SLabelIndex; //label_index
    private String SOperateDate; //"oper_date";
    private String SParentId; //"dept_parent_id";
    private String SStatus; //"status";
    private String DeptStruct; // "dept_struct"; 部门结构
    /**
     * Starts as an empty list, and getNamePinyinUnits returns this same list, so callers can add
     * units in place.
     */
    private List<PinyinUnit> namePinyinUnits = new ArrayList<>();

    /**
     * Starts as an empty buffer, so writeToParcel can call toString on it even if setMatchKeywords
     * was never called.
     */
    private StringBuffer matchKeywords = new StringBuffer();

    public Department() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * needs the same change in both places, or values land in the wrong fields.
     */
    private Department(Parcel in) {

        NEmpnumber = in.readString();
        SDeptCode = in.readString();
        SDeptDesc = in.readString();
        SDeptId = in.readString();
        SDeptName = in.readString();
        SEntId = in.readString();
        SLabelIndex = in.readString();
        SOperateDate = in.readString();
        SParentId = in.readString();
        SStatus = in.readString();
        DeptStruct = in.readString();
        // The string is copied into a new StringBuffer, so the restored object does not share the
        // sender's buffer.
        matchKeywords = new StringBuffer(in.readString());
    }

    public String getNEmpnumber() {
        return NEmpnumber;
    }

    public void setNEmpnumber(String sEmpnumber) {
        NEmpnumber = sEmpnumber;
    }

    public String getSDeptCode() {
        return SDeptCode;
    }

    public void setSDeptCode(String sDeptCode) {
        SDeptCode = sDeptCode;
    }

    public String getSDeptDesc() {
        return SDeptDesc;
    }

    public void setSDeptDesc(String sDeptDesc) {
        SDeptDesc = sDeptDesc;
    }

    public String getSDeptId() {
        return SDeptId;
    }

    public void setSDeptId(String sDeptId) {
        SDeptId = sDeptId;
    }

    public String getSDeptName() {
        return SDeptName;
    }

    public void setSDeptName(String sDeptName) {
        SDeptName = sDeptName;
    }

    public String getSEntId() {
        return SEntId;
    }

    public void setSEntId(String sEntId) {
        SEntId = sEntId;
    }

    public String getSLabelIndex() {
        return SLabelIndex;
    }

    public void setSLabelIndex(String sLabelIndex) {
        SLabelIndex = sLabelIndex;
    }

    public String getSOperateDate() {
        return SOperateDate;
    }

    public void setSOperateDate(String sOperateDate) {
        SOperateDate = sOperateDate;
    }

    public String getSParentId() {
        return SParentId;
    }

    public void setSParentId(String sParentId) {
        SParentId = sParentId;
    }

    public String getSStatus() {
        return SStatus;
    }

    public void setSStatus(String sStatus) {
        SStatus = sStatus;
    }

    public String getDeptStruct() {
        return DeptStruct;
    }

    public void setDeptStruct(String deptStruct) {
        DeptStruct = deptStruct;
    }

    public boolean isAllSelect() {
        return isAllSelect;
    }

    public void setIsAllSelect(boolean isAllSelect) {
        this.isAllSelect = isAllSelect;
    }

    public boolean isAllSelectParamStatus() {
        return isAllSelectParamStatus;
    }

    public void setIsAllSelectParamStatus(boolean isAllSelectParamStatus) {
        this.isAllSelectParamStatus = isAllSelectParamStatus;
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
     * Returns null when the cursor is null or closed. Otherwise it reads the cursor's current row,
     * so the caller must already have moved the cursor onto a row or getString throws.
     */
    public static Department restoreEntityFromCursor(Cursor cursor) {
        Department department = null;
        if (cursor != null && !cursor.isClosed()) {
            department = new Department();
            int strKeyIndex = cursor.getColumnIndex(DepartmentMap.NEmpnumber);
            // getColumnIndex gives -1 when the query did not select that column. The field then
            // stays null instead of failing, so a query with fewer columns still yields a
            // Department.
            if (strKeyIndex >= 0) {
                department.NEmpnumber = cursor.getString(strKeyIndex);
            }


            strKeyIndex = cursor.getColumnIndex(DepartmentMap.SDeptCode);
            if (strKeyIndex >= 0) {
                department.SDeptCode = cursor.getString(strKeyIndex);
            }


            strKeyIndex = cursor.getColumnIndex(DepartmentMap.SDeptDesc);
            if (strKeyIndex >= 0) {
                department.SDeptDesc = cursor.getString(strKeyIndex);
            }


            strKeyIndex = cursor.getColumnIndex(DepartmentMap.SDeptId);
            if (strKeyIndex >= 0) {
                department.SDeptId = cursor.getString(strKeyIndex);
            }
            strKeyIndex = cursor.getColumnIndex(DepartmentMap.SDeptName);
            if (strKeyIndex >= 0) {
                department.SDeptName = cursor.getString(strKeyIndex);
            }


            strKeyIndex = cursor.getColumnIndex(DepartmentMap.SEntId);
            if (strKeyIndex >= 0) {
                department.SEntId = cursor.getString(strKeyIndex);
            }


            strKeyIndex = cursor.getColumnIndex(DepartmentMap.SLabelIndex);
            if (strKeyIndex >= 0) {
                department.SLabelIndex = cursor.getString(strKeyIndex);
            }


            strKeyIndex = cursor.getColumnIndex(DepartmentMap.SOperateDate);
            if (strKeyIndex >= 0) {
                department.SOperateDate = cursor.getString(strKeyIndex);
            }


            strKeyIndex = cursor.getColumnIndex(DepartmentMap.SParentId);
            if (strKeyIndex >= 0) {
                department.SParentId = cursor.getString(strKeyIndex);
            }



            strKeyIndex = cursor.getColumnIndex(DepartmentMap.SStatus);
            if (strKeyIndex >= 0) {
                department.SStatus = cursor.getString(strKeyIndex);
            }


            strKeyIndex = cursor.getColumnIndex(DepartmentMap.DeptStruct);
            if (strKeyIndex >= 0) {
                department.DeptStruct = cursor.getString(strKeyIndex);
            }
        }
        return department;
    }

    /**
     * Database column names used by restoreEntityFromCursor, each constant named after the field
     * it fills.
     */
    public interface DepartmentMap {
        String NEmpnumber = "emp_number";
        String SDeptCode = "dept_code";
        String SDeptDesc = "dept_desc";
        String SDeptId = "dept_id";
        String SDeptName = "dept_name";
        String SEntId = "ent_id";
        String SLabelIndex = "label_index";
        String SOperateDate = "oper_date";
        String SParentId = "dept_parent_id";
        String SStatus = "status";
        String DeptStruct = "dept_struct";
    }

    /**
     * Rebuilds a Department through the Parcel constructor. newArray only allocates, leaving every
     * slot null.
     */
    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);

        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the Parcel constructor's read order; flags is not used.
        dest.writeString(NEmpnumber);
        dest.writeString(SDeptCode);
        dest.writeString(SDeptDesc);
        dest.writeString(SDeptId);
        dest.writeString(SDeptName);
        dest.writeString(SEntId);
        dest.writeString(SLabelIndex);
        dest.writeString(SOperateDate);
        dest.writeString(SParentId);
        dest.writeString(SStatus);
        dest.writeString(DeptStruct);
        dest.writeString(matchKeywords.toString());
    }
}
