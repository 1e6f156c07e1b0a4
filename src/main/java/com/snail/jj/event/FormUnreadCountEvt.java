/*
 * Immutable event carrying the number of forms awaiting approval.
 */
package com.snail.jj.event;

/**
 * 待审批表单数
 */
public class FormUnreadCountEvt {
    public final int count;

    public FormUnreadCountEvt(int count) {
        this.count = count;
    }

}
