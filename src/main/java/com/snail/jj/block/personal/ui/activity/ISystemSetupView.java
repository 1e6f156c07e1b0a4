/*
 * Declares one callback telling a view whether an update is needed.
 */
package com.snail.jj.block.personal.ui.activity;

public interface ISystemSetupView {

    void updateVersion(boolean needUpdate);
}
