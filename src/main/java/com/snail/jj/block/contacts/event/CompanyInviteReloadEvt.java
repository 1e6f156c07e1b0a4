package com.snail.jj.block.contacts.event;

/**
 * @description 企业邀请刷新数据
 */

public class CompanyInviteReloadEvt {
}
