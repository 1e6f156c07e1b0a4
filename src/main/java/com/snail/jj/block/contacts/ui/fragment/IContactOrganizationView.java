/*
 * View contract that receives adapter items and appends one or several DeptsBean entries to the
 * navigation.
 */
package com.snail.jj.block.contacts.ui.fragment;

import com.snail.jj.db.organi.test.DeptsBean;

import java.util.ArrayList;

public interface IContactOrganizationView {
	void setAdapterDataSet(ArrayList<Object> list);

	void addOrganNav(DeptsBean dept);
	void addOrganNav(ArrayList<DeptsBean> deptList);

}
