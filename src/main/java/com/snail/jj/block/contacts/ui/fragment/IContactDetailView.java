/*
 * View contract for showing and dismissing progress, finishing, selecting the menu image, and
 * supplying a context and friend id.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.content.Context;

public interface IContactDetailView  {
    void finishActivity();

    void dismissProgress();

    void showProgress();
    void updateActionbarMenuImageSelected();
    Context getContext();

    String getFriendId();
}
