package com.snail.jj.block.contacts.ui.base;

import com.snail.jj.db.organi.test.CompanyInviteBean;

/**
 * 接受/拒绝企业邀请
 *
 */
public interface IAcceptCompanyInvite {
    /**
     * 接受企业邀请
     */
    void acceptInvite(CompanyInviteBean companyInviteBean);
}
