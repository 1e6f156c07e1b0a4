/*
 * A plain mutable holder for subscribers; ValidateDialogFragment reads isDialog, result, code,
 * uuid and errorMsg.
 */
package com.snail.jj.validate;

import android.graphics.Bitmap;

/**
 * 图片验证码请求结果（ValidateIntentService 经总线发出）
 */
public class ValidateEvent {
    /** 本次验证码的标识，提交时与输入的验证码一起发送 */
    public String uuid;
    /** 验证码图片 */
    public Bitmap code;
    /** 0 成功取得图片，其余为错误码 */
    public int result;
    /** 服务端表示无需验证码 */
    public boolean ignore;
    /**
     * Error text; the dialog shows it as a toast only when it is non-empty and no usable image
     * came back.
     */
    public String errorMsg;
    /** 由验证码对话框（刷新图片）发起 */
    public boolean isDialog;

    public ValidateEvent() {
    }
}
