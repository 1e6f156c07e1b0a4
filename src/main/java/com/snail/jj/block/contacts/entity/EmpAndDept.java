/*
 * Represents one employee-to-department link row loaded from a database cursor, with department
 * and employee IDs, department structure, enterprise ID, operation date, remark, leader and label
 * index kept as strings. restoreEntityFromCursor looks up each column by name through
 * DeptAndEmpMap and fills only the columns the cursor contains.
 */
package com.snail.jj.block.contacts.entity;

import android.database.Cursor;

/**
 * 员工与部门的关联表
 */
public class EmpAndDept {
    /**
     * The first six fields are public and also have getters and setters, so callers can change
     * them directly. SLeaderId and SLableIndex can be reached only through their accessors.
     */
    public String SDeptId;
    public String SEmpId;
    public String SDeptStruct;
    public String SEntId;
    public String SOperateDate;
    public String SRemark;
    private String SLeaderId;
    private String SLableIndex;

    public String getSLableIndex() {
        return SLableIndex;
    }

    public void setSLableIndex(String SLableIndex) {
        this.SLableIndex = SLableIndex;
    }

    public String getSLeaderId() {
        return SLeaderId;
    }

    public void setSLeaderId(String SLeaderId) {
        this.SLeaderId = SLeaderId;
    }

    public String getSDeptId() {
        return SDeptId;
    }

    public void setSDeptId(String SDeptId) {
        this.SDeptId = SDeptId;
    }

    public String getSEmpId() {
        return SEmpId;
    }

    public void setSEmpId(String SEmpId) {
        this.SEmpId = SEmpId;
    }

    public String getSDeptStruct() {
        return SDeptStruct;
    }

    public void setSDeptStruct(String SDeptStruct) {
        this.SDeptStruct = SDeptStruct;
    }

    public String getSEntId() {
        return SEntId;
    }

    public void setSEntId(String SEntId) {
        this.SEntId = SEntId;
    }

    public String getSOperateDate() {
        return SOperateDate;
    }

    public void setSOperateDate(String SOperateDate) {
        this.SOperateDate = SOperateDate;
    }

    public String getSRemark() {
        return SRemark;
    }

    public void setSRemark(String sRemark) {
        SRemark = sRemark;
    }

    /**
     * Returns null for a null or closed cursor. Otherwise it builds the object from the cursor's
     * current row, which must already be positioned on a row.
     */
    public static EmpAndDept restoreEntityFromCursor(Cursor cursor) {
        EmpAndDept empAndDept = null;
        if (cursor != null && !cursor.isClosed()) {
            empAndDept = new EmpAndDept();

            int strKeyIndex = cursor.getColumnIndex(DeptAndEmpMap.SDeptId);
            // A column missing from the result set gives index -1 and leaves the field null
            // instead of failing.
            if (strKeyIndex >= 0) {
                empAndDept.SDeptId = cursor.getString(strKeyIndex);
            }

            strKeyIndex = cursor.getColumnIndex(DeptAndEmpMap.SDeptStruct);
            if (strKeyIndex >= 0) {
                empAndDept.SDeptStruct = cursor.getString(strKeyIndex);
            }

            strKeyIndex = cursor.getColumnIndex(DeptAndEmpMap.SEmpId);
            if (strKeyIndex >= 0) {
                empAndDept.SEmpId = cursor.getString(strKeyIndex);
            }

            strKeyIndex = cursor.getColumnIndex(DeptAndEmpMap.SEntId);
            if (strKeyIndex >= 0) {
                empAndDept.SEntId = cursor.getString(strKeyIndex);
            }

            strKeyIndex = cursor.getColumnIndex(DeptAndEmpMap.SOperateDate);
            if (strKeyIndex >= 0) {
                empAndDept.SOperateDate = cursor.getString(strKeyIndex);
            }

            strKeyIndex = cursor.getColumnIndex(DeptAndEmpMap.SRemark);
            if (strKeyIndex >= 0) {
                empAndDept.SRemark = cursor.getString(strKeyIndex);
            }

            // The leader value is read from the column named leader, not one named after the
            // field.
            strKeyIndex = cursor.getColumnIndex(DeptAndEmpMap.SLeaderId);
            if (strKeyIndex >= 0) {
                empAndDept.SLeaderId = cursor.getString(strKeyIndex);
            }

            strKeyIndex = cursor.getColumnIndex(DeptAndEmpMap.SLableIndex);
            if (strKeyIndex >= 0) {
                empAndDept.SLableIndex = cursor.getString(strKeyIndex);
            }
        }

        return empAndDept;
    }

    /**
     * Package-private column names. SOperateDate maps to operate_date and SLeaderId to leader, so
     * the column names do not all follow the field names.
     */
    interface DeptAndEmpMap {
        String SDeptId = "dept_id";
        String SEmpId = "emp_id";
        String SDeptStruct = "dept_struct";
        String SEntId = "ent_id";
        String SOperateDate = "operate_date";
        String SRemark = "remark";
        String SLeaderId = "leader";
        String SLableIndex = "label_index";
    }
}
