/*
 * View contract that takes an EmpFriBean list for its adapter and reports an int type.
 */
package com.snail.jj.block.contacts.ui.fragment;

import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.List;

public interface ICommentContactView {
	void setAdapterDataSet(List<EmpFriBean> dataList);
	int getType();
}
