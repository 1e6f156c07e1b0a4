/*
 * Immutable event carrying the id of a form that was saved as a draft.
 */
package com.snail.jj.event;

/**
 * 表单保存为草稿
 */
public class DraftFormEvt {
    private final int formId;

    public DraftFormEvt(int formId) {
        this.formId = formId;
    }

    public int getFormId() {
        return formId;
    }
}
