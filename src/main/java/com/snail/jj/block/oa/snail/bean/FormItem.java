/*
 * One row of the form list, where type chooses between a header and a grid. The form type supplies
 * the header data and formKinds backs the grid.
 */
package com.snail.jj.block.oa.snail.bean;

import java.util.List;

/**
 * 申请列表中的一行：0 为类型标题，1 为该类型下表单的网格
 */
public class FormItem {

    private int type;
    /**
     * The only mutable field, so a row can be expanded or collapsed without rebuilding it.
     */
    private boolean open;
    private FormType formType;
    private List<FormKind> formKinds;

    public FormItem(int type, boolean open, FormType formType, List<FormKind> formKinds) {
        this.type = type;
        this.open = open;
        this.formType = formType;
        this.formKinds = formKinds;
    }

    public int getType() {
        return type;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public FormType getFormType() {
        return formType;
    }

    public List<FormKind> getFormKinds() {
        return formKinds;
    }
}
