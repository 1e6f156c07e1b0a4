/*
 * Carries a merged form query result as a FormInfo, together with an integer type chosen by the
 * poster.
 */
package com.snail.jj.event;

import com.snail.jj.block.oa.snail.bean.FormInfo;

/**
 * 合并表单查询结果
 */
public class FormInfoEvent {
    public int type;
    public FormInfo formInfo;

    public FormInfoEvent(int type, FormInfo formInfo) {
        this.type = type;
        this.formInfo = formInfo;
    }
}
