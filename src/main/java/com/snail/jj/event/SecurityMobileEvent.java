/*
 * Carries the security phone number once it has been set.
 */
package com.snail.jj.event;

/**
 * 安全手机已设置
 */
public class SecurityMobileEvent {
    public String securityMobile;

    public SecurityMobileEvent(String securityMobile) {
        this.securityMobile = securityMobile;
    }
}
