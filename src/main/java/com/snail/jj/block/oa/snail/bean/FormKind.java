/*
 * Describes one kind of application form by its code, its name and the id of the type it belongs
 * to, and keeps an integer order counter with it. It is Serializable, so it can go into a Bundle
 * or be written with Java serialization.
 */
package com.snail.jj.block.oa.snail.bean;

import java.io.Serializable;

/**
 * Description 申请类型
 */

public class FormKind implements Serializable{
    private String FormKind;
    private String FormName;
    private String FormTypeId;
    /**
     * Starts at 0 in both constructors; nothing in this class increments it, so callers change it
     * only through setOrder.
     */
    private int order=0;    //代表点击的次数，点击一次，自+1

    public FormKind() {
    }

    public FormKind(String FormKind, String FormName, String FormTypeId) {
        this.FormKind = FormKind;
        this.FormName = FormName;
        this.FormTypeId = FormTypeId;
    }

    public String getFormKind() {
        return FormKind;
    }

    public void setFormKind(String formKind) {
        FormKind = formKind;
    }

    public String getFormName() {
        return FormName;
    }

    public void setFormName(String formName) {
        FormName = formName;
    }

    public String getFormTypeId() {
        return FormTypeId;
    }

    public void setFormTypeId(String formTypeId) {
        FormTypeId = formTypeId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
