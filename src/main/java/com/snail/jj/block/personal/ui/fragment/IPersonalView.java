/*
 * Contract a presenter uses to push a changed remark, read the shown user id, and ask the personal
 * screen to refresh.
 */
package com.snail.jj.block.personal.ui.fragment;

public interface IPersonalView {
    void setRemark(String remark);

    String getUserId_2();

    void updateData(boolean isMulti);
}
