/*
 * Employee record used by the selection and delete lists. Equality and hashing depend only on
 * empId. Two objects with the same id therefore match in List.contains and in hash collections,
 * even if their names or departments differ. The class is Serializable without a declared
 * serialVersionUID, so the default computed value applies.
 */
package com.snail.jj.block.oa.snail.bean;

import java.io.Serializable;

/** OA 员工 */
public class OAEmployee implements Serializable {

    /**
     * Changing empId while the object sits in a hash set or map breaks lookups, because its hash
     * changes.
     */
    private String empId;
    private String empNo;
    private String empName;
    private String deptStruct;
    private String pinyin;
    private String trainSignTime;

    public OAEmployee() {
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getDeptStruct() {
        return deptStruct;
    }

    public void setDeptStruct(String deptStruct) {
        this.deptStruct = deptStruct;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getTrainSignTime() {
        return trainSignTime;
    }

    public void setTrainSignTime(String trainSignTime) {
        this.trainSignTime = trainSignTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null and also accepts subclasses.
        if (!(o instanceof OAEmployee)) {
            return false;
        }
        String other = ((OAEmployee) o).empId;
        // Two employees whose ids are both null count as equal.
        return empId == null ? other == null : empId.equals(other);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which is consistent with equals treating two null ids as equal.
        return empId == null ? 0 : empId.hashCode();
    }
}
