/*
 * Sorts form entries by ascending panel index; for indexes 2 and 5 it returns -3, placing the
 * first entry ahead.
 */
package com.snail.jj.comparator;

import com.snail.jj.block.oa.snail.bean.FormMergeInfo;

import java.util.Comparator;

/**
 * 表单列表排序<br/>
 */
public class FormComparator implements Comparator<FormMergeInfo.DataBean> {
    @Override
    public int compare(FormMergeInfo.DataBean bean1, FormMergeInfo.DataBean bean2) {
        return (bean1.getAprovePanelIndex() - bean2.getAprovePanelIndex());
    }
}
