/*
 * Wraps a single user entry, typed as OrganUserBean.FriendsBean, which stays null until
 * setUserInfo is called.
 */
package com.snail.jj.net.product.bean;

public class SearchUserBean extends BaseResultBean {

    private OrganUserBean.FriendsBean userInfo;

    public OrganUserBean.FriendsBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(OrganUserBean.FriendsBean userInfo) {
        this.userInfo = userInfo;
    }
}
