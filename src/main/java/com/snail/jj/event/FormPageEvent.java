/*
 * Mutable holder for one page of forms loaded for an enterprise id.
 */
package com.snail.jj.event;

import com.snail.jj.block.oa.snail.bean.Form;

import java.util.List;

/**
 * 按企业分页加载的表单
 */
public class FormPageEvent {
    public String entId;
    public int type;
    public List<Form> forms;
}
