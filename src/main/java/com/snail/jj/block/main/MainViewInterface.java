package com.snail.jj.block.main;

import android.content.Context;

/**
 * MainFragmentActivity MVP 设计模式，定义的view接口
 */
public interface MainViewInterface {
    /**
     * 获取当前的context
     */
    Context getContext();

    /**
     * 隐藏表格table
     * true 显示 false不显示
     * @param showOrNot
     */
    void showFormTable(boolean showOrNot);
}
