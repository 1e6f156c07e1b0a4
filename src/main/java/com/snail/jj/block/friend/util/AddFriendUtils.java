/*
 * Looks up a mobile number in two server calls and opens the screen that fits the result.
 * checkUserExist runs first and calls searchUserByMobile only when the check returns code "-9".
 * The lookup turns the returned user info into a FriendsBean. It then opens a contact detail
 * screen for the current account or an existing friend, or a friend detail screen for anyone else,
 * and finishes the calling activity. Both calls show the activity's progress dialog from start to
 * completion and report failures with bottom toasts.
 */
package com.snail.jj.block.friend.util;

import android.content.Intent;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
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

public class AddFriendUtils {
    /**
     * 判断手机号是否有对应的用户
     *
     * @param activity
     * @param mobile
     */
    public static void checkUserExist(final BaseFragmentActivity activity, final String mobile) {
        // The second argument is passed as an empty string. The subscriber is bound to the calling
        // activity.
        JJService.checkPhoneNo(mobile, "", new ResultSubscriber<BaseResultBean>(activity) {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog shown here is hidden in onCompleted. The lookup started from
                // onSuccess shows it again on its own start.
                activity.initProgressDialog(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                activity.initProgressDialog(false);
            }

            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                // Only code "-9" leads to the user lookup. A null result or any other code shows
                // the no-user message.
                if (baseResultBean != null && "-9".equals(baseResultBean.getCode())) {
                    //根据手机号查询用户信息
                    searchUserByMobile(activity, mobile);
                } else {
                    ToastUtil.getInstance().showToastBottom(activity, R.string.login_no_user);
                }
            }

        });

    }

    /**
     * 根据手机号查询用户信息
     *
     * @param activity
     * @param mobile
     */
    private static void searchUserByMobile(final BaseFragmentActivity activity, String mobile) {
        // Runs only from checkUserExist's success path. It shows its own progress dialog and hides
        // it on completion.
        JJService.searchUser(mobile, new ResultSubscriber<SearchUserBean>(activity) {

            @Override
            public void onStart() {
                super.onStart();
                activity.initProgressDialog(true);
            }


            @Override
            public void onSuccess(SearchUserBean searchUserBean) {
                if (searchUserBean != null) {
                    // Any code other than RESULT_OK shows the server's code info text instead.
                    if (BaseResultBean.RESULT_OK.equals(searchUserBean.getCode())) {

                        FriendsBean friendsBean = OrganizeUtils.getInstance().toFriends(searchUserBean.getUserInfo());

                        Intent intent;
                        // The current account is matched by comparing the user id with
                        // AccountUtils.getAccountName(). Searching your own number therefore also
                        // opens the contact detail screen.
                        if (friendsBean.getSUserId().equals(AccountUtils.getAccountName()) || FriendCache.getInstance().isFriend(friendsBean.getSUserId())) {///是本人或已经是好友则呈现联系人信息界面
                            intent = new Intent(activity, ContactDetailActivity.class);
                            intent.putExtra(
                                    "emp_id_key",
                                    friendsBean.getSUserId());
                        } else {///呈现添加好友界面
                            intent = new Intent(activity, FriendDetailActivity.class);
                            intent.putExtra("s_is_search", true);
                            intent.putExtra("key_add_friend_bean", friendsBean);
                        }
                        // Extra keys differ by target: the contact screen gets only the user id,
                        // while the add-friend screen gets the search flag and the whole
                        // FriendsBean.
                        ActivityTrans.startActivityRightIn(activity, intent);
                        // Closes the calling activity once the next screen has been started.
                        activity.finish();

                    } else {
                        ToastUtil.getInstance().showToastBottom(activity, searchUserBean.getCodeInfo());
                    }

                } else {
                    ToastUtil.getInstance().showToastBottom(activity, ErrorUtil.ERROR_404);
                }

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                // Request errors show the same 404 message as a null result.
                ToastUtil.getInstance().showToastBottom(activity, ErrorUtil.ERROR_404);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                activity.initProgressDialog(false);
            }

        });

    }

}
