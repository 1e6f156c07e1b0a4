/*
 * Keeps the attached view from attachView to detachView; refreshForms asks FormManager for merged
 * forms of the view's type with an empty second argument, and does nothing once the view is
 * detached.
 */
package com.snail.jj.block.oa.snail.ui.form.presenter;

import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.oa.snail.ui.form.contract.MultiSnailFormContract;

/**
 * 多单位表单列表的 presenter：刷新时按视图的类型向 FormManager 请求各单位的第一页
 */
public class MultiSnailFormPresenter {

    private MultiSnailFormContract.View view;

    public void attachView(MultiSnailFormContract.View view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void refreshForms() {
        if (view != null) {
            FormManager.getInstance().getMergeForms(view.getType(), "");
        }
    }
}
