/*
 * Holds a named group of contacts with an int type tag. The employee list is created empty in the
 * constructor and returned directly, so callers fill it in place.
 */
package com.snail.jj.block.contacts.entity;

import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 联系人组
 */
public class ContactGroup {
    private int mType;
    private String mGroupName;
    private List<EmpFriBean> mEmployees;

    public ContactGroup() {
        mEmployees = new ArrayList<>();
    }

    public int getType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public List<EmpFriBean> getEmployees() {
        return mEmployees;
    }
}
