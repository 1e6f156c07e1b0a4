/*
 * Callback contract for pick changes, taking either the updated list or a count.
 */
package com.snail.jj.block.contacts.pick.listener;

import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.List;

public interface OnPickListener {

    public void notifyDateChange(List<EmpFriBean> list);

    public void notifyPickDateCount(int count);
}
