/*
 * Groups application form kinds under one type with an id, a name and a display serial. The
 * formKinds list starts out empty rather than null, but setFormKinds can replace it with any list,
 * null included.
 */
package com.snail.jj.block.oa.snail.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 申请类型：如公司制度，人力资源申请，行政资源申请
 */

public class FormType {
    private String TypeId;
    private String TypeName;
    private int ShowSerial;
    /**
     * getFormKinds hands out this same list, not a copy, so a caller that adds to it changes this
     * object's contents directly.
     */
    private List<FormKind> formKinds = new ArrayList<>();

    public String getTypeId() {
        return TypeId;
    }

    public void setTypeId(String typeId) {
        TypeId = typeId;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public int getShowSerial() {
        return ShowSerial;
    }

    public void setShowSerial(int showSerial) {
        ShowSerial = showSerial;
    }

    public List<FormKind> getFormKinds() {
        return formKinds;
    }

    public void setFormKinds(List<FormKind> formKinds) {
        this.formKinds = formKinds;
    }

}
