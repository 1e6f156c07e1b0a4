/*
 * Callbacks the attendance list screens implement and hand to their adapters.
 */
package com.snail.jj.block.oa.snail.ui.SelfAttendance;

public interface ISAView {

    void updateData();

    void cancelAllSelected();
}
