/*
 * Callbacks a login presenter uses to show or hide its progress dialog and to read the context and
 * any shared message.
 */
package com.snail.jj.block.login.ui;

import android.content.Context;

import com.snail.jj.xmpp.bean.MessageBean;

/**
 * 登录页面（手机、邮箱、验证码）MVP 的 view 接口
 */
public interface ILoginView {

    void showLoginProgressDialog();

    void dismissProgressDialog();

    /**
     * 从其他应用分享进来、登录后要转发的消息，没有时为 null
     */
    MessageBean getShareMessage();

    Context getContext();
}
