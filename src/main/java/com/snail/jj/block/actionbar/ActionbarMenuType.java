package com.snail.jj.block.actionbar;

/**
 * Selects which button layout the action bar menu uses.
 */
public enum ActionbarMenuType {
    TEXT, //文本按钮
    IMAGE,//图片按钮
    DOUBLEIMAGE,//双图片按钮
    DOUBLETEXT, //双文本按钮
    FRAME;      //自定义布局
}
