/*
 * View contract for adapter items, one or several DeptsBean navigation entries, and
 * updateSelectViews taking a String-keyed map.
 */
package com.snail.jj.block.contacts.ui.fragment;

import com.snail.jj.db.organi.test.DeptsBean;

import java.util.ArrayList;
import java.util.Map;

public interface ISelectOrganContactView {
	void setAdapterDataSet(ArrayList<Object> list);
	void addOrganNav(DeptsBean dept);
	void addOrganNav(ArrayList<DeptsBean> deptList);
	void updateSelectViews(Map<String, Object> map);
}
