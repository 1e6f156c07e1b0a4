package com.snail.jj.event;

/**
 * 表单合并信息获取失败
 */
public class FormMergeInfoErrorEvent {
}
