/*
 * View contract that receives search results as department, employee and group chat lists, and
 * exposes its Activity.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.app.Activity;

import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.xmpp.bean.GroupChat;

import java.util.List;

public interface IContactSearchView {
	void updateViews(List<DeptsBean> deptList, List<EmpFriBean> empList, List<GroupChat> groupList);
	Activity getMyActivity();
}
