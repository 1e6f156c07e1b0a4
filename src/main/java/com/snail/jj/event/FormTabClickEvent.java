package com.snail.jj.event;

/**
 * 主界面表单tab被点击
 */
public class FormTabClickEvent {
}
