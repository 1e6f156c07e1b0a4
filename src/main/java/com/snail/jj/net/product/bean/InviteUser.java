package com.snail.jj.net.product.bean;

/**
 * A person invited to join an enterprise: name, mobile number and its country code.
 */
public class InviteUser {
    private String name;
    private String mobile;
    private String countryCode;

    public InviteUser(String name, String mobile, String countryCode) {
        this.name = name;
        this.mobile = mobile;
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
