package com.snail.jj.utils;

/**
 * 选择联系人相关规则
 */
public class ContactUtils {

    /** 选择联系人时是否限制总人数（Constants.MAX_SELECT_EMP_COUNT） */
    public static boolean maxEmpCountLimit() {
        return true;
    }

    /** 选择类型大于0（选人模式）时显示底部已选栏，0为普通搜索 */
    public static boolean isSelected(int selectType) {
        return selectType > 0;
    }
}
