/*
 * Contract for contact selection: reading the selected employees, adding or removing departments
 * and employees singly or in batches, and group-chat details.
 */
package com.snail.jj.block.contacts.ui.base;

import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于选择联系人的回调
 *
 */
public interface ISelectContact {
    ArrayList<EmpFriBean> getAllSelectEmps();
    ArrayList<EmpFriBean> getSelectEmps();

    //添加
    void add(DeptsBean dept);
    void add(EmpFriBean emp);
    void addEmps(List<EmpFriBean> emps);

    //删除
    void remove(DeptsBean dept);
    void remove(EmpFriBean emp);
    void removeEmps(List<EmpFriBean> emps);

    EmpFriBean getGroupOwner();
    boolean isCreateGroupChat();
    ArrayList<String> getParamUserId();
}
