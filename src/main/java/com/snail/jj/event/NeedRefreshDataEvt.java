package com.snail.jj.event;

/**
 * 表单数据需要重新加载
 */
public class NeedRefreshDataEvt {
}
