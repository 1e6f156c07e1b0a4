/*
 * Looks up a user by id through JJService and opens that user's detail screen. The ScanView
 * supplies the context for the request, the intents and the toasts, and it shows and hides
 * progress around the call. A successful lookup is converted to a FriendsBean. The signed-in
 * account or an existing friend opens ContactDetailActivity; anyone else opens
 * FriendDetailActivity. The hosting screen then finishes. Failures appear as bottom toasts.
 */
package com.snail.jj.block.oa.snail.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.friend.FriendDetailActivity;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.db.utils.OrganizeUtils;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.SearchUserBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ToastUtil;

public class ScanPresenter {

    private ScanView scanView;

    public ScanPresenter(ScanView scanView){
        this.scanView = scanView;
    }

    public void queryUser(final String userid) {
        // Each call subscribes a new ResultSubscriber, and its callbacks below handle only this
        // query.
        JJService.queryUser(userid, new ResultSubscriber<SearchUserBean>(scanView.getContext()) {
            @Override
            public void onStart() {
                super.onStart();
                scanView.showProgress();
            }

            @Override
            public void onSuccess(SearchUserBean bean) {
                if (bean != null) {
                    // Only a RESULT_OK code counts as found; any other code shows the server's
                    // codeInfo text instead.
                    if (BaseResultBean.RESULT_OK.equals(bean.getCode())) {
                        Intent intent;
                        FriendsBean mFriendsBean = OrganizeUtils.getInstance().toFriends(bean.getUserInfo());
                        // If conversion yields null, nothing opens and no toast is shown.
                        if (mFriendsBean == null) {
                            return;
                        }
                        // Self or cached friend gets the contact page keyed by id; others get the
                        // search-mode friend page carrying the whole bean.
                        if (mFriendsBean.getSUserId().equals(AccountUtils.getAccountName())
                                || FriendCache.getInstance().isFriend(mFriendsBean.getSUserId())) {
                            intent = new Intent(scanView.getContext(), ContactDetailActivity.class);
                            intent.putExtra("emp_id_key", mFriendsBean.getSUserId());
                        } else {
                            intent = new Intent(scanView.getContext(), FriendDetailActivity.class);
                            intent.putExtra("s_is_search", true);
                            intent.putExtra("key_add_friend_bean", mFriendsBean);
                        }
                        ActivityTrans.startActivityRightIn(scanView.getContext(), intent);
                        ((Activity) scanView.getContext()).finish();

                    } else {
                        ToastUtil.getInstance().showToastBottom(scanView.getContext(), bean.getCodeInfo());
                    }
                } else {
                    // A null body shows the same ERROR_404 message as a request error.
                    ToastUtil.getInstance().showToastBottom(scanView.getContext(), ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(scanView.getContext(), ErrorUtil.ERROR_404);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Progress opened in onStart is hidden here.
                scanView.dismissProgress();
            }
        });
    }

}
