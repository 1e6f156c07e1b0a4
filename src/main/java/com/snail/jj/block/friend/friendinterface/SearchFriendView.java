/*
 * Callbacks for the contact search screen: its context, a new match list, a selection-changed
 * signal, and progress display.
 */
package com.snail.jj.block.friend.friendinterface;

import android.content.Context;

import com.snail.jj.block.friend.bean.PhoneInfoBean;

import java.util.List;

public interface SearchFriendView {
    android.content.Context getContext();
    void updateData(List<PhoneInfoBean> list);
    void notifySelect();

    void showProgress();
    void dismissProgress();
}
