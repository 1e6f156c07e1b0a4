package com.snail.jj.event;

/**
 * 表单保存为草稿
 */
public class DraftFormEvt {
    private final String formId;

    public DraftFormEvt(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }
}
