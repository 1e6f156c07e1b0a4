/*
 * Callbacks the presenter uses to reach the friend-request screen: its context, a refreshed
 * request list, one found user, and progress display.
 */
package com.snail.jj.block.friend.friendinterface;

import android.content.Context;

import com.snail.jj.db.organi.test.FriendOperateBean;
import com.snail.jj.db.organi.test.FriendsBean;

import java.util.List;

public interface AddFriendView {
    Context getContext();
    void dataChange(List<FriendOperateBean> list);
    void showView(FriendsBean employee);
    void showProgress();
    void dismissProgress();
}
