/*
 * Signals changed personal info; a null friendsBean, left by the no-argument constructor, means
 * reload everything.
 */
package com.snail.jj.event;

import com.snail.jj.db.organi.test.FriendsBean;

/**
 * 个人信息（头像）已修改；friendsBean 为空时需要整体重新加载
 */
public class ModifyPersonInfo {
    public FriendsBean friendsBean;

    public ModifyPersonInfo() {
    }

    public ModifyPersonInfo(FriendsBean friendsBean) {
        this.friendsBean = friendsBean;
    }
}
