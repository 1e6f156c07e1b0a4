/*
 * Callbacks an update-dialog presenter uses to report progress against a total, report failure and
 * enable or disable the update button.
 */
package com.snail.jj.block.login.ui;

import android.content.Context;

/**
 * 应用更新对话框 MVP 的 view 接口
 */
public interface IUpdateDialogView {

    void onSetProgressTotal(int type, int progress, int total);

    void onUpdateFail();

    void updateBtnEnable(boolean enable);

    Context getContext();
}
