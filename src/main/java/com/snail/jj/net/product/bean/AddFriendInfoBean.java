/*
 * Result bean that adds a single FriendsBean to the fields inherited from BaseResultBean.
 */
package com.snail.jj.net.product.bean;

import com.snail.jj.db.organi.test.FriendsBean;

public class AddFriendInfoBean extends BaseResultBean {

    FriendsBean friendInfo;

    public FriendsBean getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(FriendsBean friendInfo) {
        this.friendInfo = friendInfo;
    }

}
