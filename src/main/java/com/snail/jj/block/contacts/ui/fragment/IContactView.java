/*
 * View contract that receives a list of ContactGroup for its adapter.
 */
package com.snail.jj.block.contacts.ui.fragment;

import com.snail.jj.block.contacts.entity.ContactGroup;

import java.util.List;

public interface IContactView {
	void setAdapterDataSet(List<ContactGroup> groupList);
}
