package com.snail.jj.block.contacts.event;

/**
 * @description 通讯录页面头刷新事件通知
 */

public class ContactHeadRefreshEvt {
}
