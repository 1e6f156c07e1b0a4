/*
 * Holds one step a form can be sent back to: an approval id, a display label and an editable flag,
 * all filled through setters after the no-argument constructor.
 */
package com.snail.jj.block.oa.snail.bean;

/** 表单可退回的步骤 */
public class FormBackStep {

    private String approveId;
    private String label;
    private boolean editable;

    public FormBackStep() {
    }

    public String getApproveId() {
        return approveId;
    }

    public void setApproveId(String approveId) {
        this.approveId = approveId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
