package com.snail.jj.block.contacts.ui.base;

import com.snail.jj.db.organi.test.EmpFriBean;

/**
 * 删除联系人的回调
 *
 */
public interface IDeleteContactListener {
    /**
     * 删除联系人
     */
    void remove(EmpFriBean emp);
}
