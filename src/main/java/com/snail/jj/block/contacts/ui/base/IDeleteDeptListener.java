package com.snail.jj.block.contacts.ui.base;

import com.snail.jj.db.organi.test.DeptsBean;

/**
 * 删除部门的回调
 *
 */
public interface IDeleteDeptListener {
    /**
     * 删除部门
     */
    void remove(DeptsBean dept);
}
