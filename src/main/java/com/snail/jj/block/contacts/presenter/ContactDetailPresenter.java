/*
 * Drives the contact-detail screen's actions against the server and the local stores: building the
 * intent that opens the screen, toggling a frequent contact, opening the add-friend screen and
 * deleting a friend. Each server call goes through JJService with a ResultSubscriber whose onStart
 * shows the view's progress and whose onCompleted hides it. A successful frequent change is
 * written to the database through doWriteAheadDb and mirrored in FrequentCache, while a successful
 * friend deletion updates FriendCache and, when needed, the frequent data on an IO thread before
 * the screen is closed.
 */
package com.snail.jj.block.contacts.presenter;

import android.content.Intent;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.cache.FrequentCache;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.contacts.ui.fragment.IContactDetailView;
import com.snail.jj.block.friend.FriendDetailActivity;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.bus.RxBus;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.net.product.bean.AddFriendInfoBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 联系人详情界面P层
 */
public class ContactDetailPresenter {

    private IContactDetailView mContactDetailView;

    public ContactDetailPresenter(IContactDetailView iContactDetailView) {
        this.mContactDetailView = iContactDetailView;
    }

    /**
     * Built with the application context rather than an activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is added; SINGLE_TOP lets a detail screen already at the top of the
     * stack receive the intent instead of a second copy being stacked.
     */
    public static Intent goToPersonDetail(String id) {
        Intent intent = new Intent(MyApplication.getInstance(), ContactDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("msg_action_key", Constants.MSG_CONTACT_DETAIL);
        intent.putExtra("emp_id_key", id);
        return intent;
    }

    /**
     * 常用联系人添加删除的服务
     *
     * @param friendId 员工id
     * @param toAdd    是否是添加操作
     */
    public void operateFrequent(final String friendId, final boolean toAdd) {
        JJService.operateFrequent(friendId, toAdd, new ResultSubscriber<BaseResultBean>(mContactDetailView.getContext()) {

            @Override
            public void onStart() {
                super.onStart();
                mContactDetailView.showProgress();
            }

            @Override
            public void onSuccess(BaseResultBean baseResultInfo) {
                if (null != baseResultInfo) {
                    // Only RESULT_OK counts as success; any other code, or a null body, leaves the
                    // local data unchanged and shows the generic set_error toast.
                    if (BaseResultBean.RESULT_OK.equals(baseResultInfo.getCode())) {

                        // 同步到本地数据库
                        Runnable r = new Runnable() {
                            public void run() {
                                MySqlFactory.getInstance().getFrequentDbManage()
                                        .operaFreq(friendId, toAdd);
                            }
                        };

                        // The database write is handed to doWriteAheadDb as a Runnable, while the
                        // cache update below runs directly in this callback.
                        MySqlFactory.getInstance().doWriteAheadDb(r);

                        FrequentCache.getInstance().operaFrequentCache(friendId, toAdd);

                        ToastUtil.getInstance().showToastCenter(mContactDetailView.getContext(), toAdd ? R.string.emp_usual_add
                                : R.string.emp_usual_del);


                        // The menu image is refreshed only on success; failures leave it as it
                        // was.
                        mContactDetailView.updateActionbarMenuImageSelected();
                    } else {
                        ToastUtil.getInstance().showToastBottom(mContactDetailView.getContext(), R.string.set_error);
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(mContactDetailView.getContext(), R.string.set_error);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(mContactDetailView.getContext(), R.string.set_error);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                mContactDetailView.dismissProgress();
            }
        });
    }


    /**
     * 添加好友操作
     */
    public void addFriend(String id) {
        // Only the first record found for the id is used; with none, the method returns without
        // opening anything.
        ArrayList<EmpFriBean> mEmpFriBeans = FriEntCache.getInstance().getFriEmpMsgById(id);
        if (null == mEmpFriBeans || mEmpFriBeans.isEmpty()) {
            return;
        }
        EmpFriBean searchEmpBean = mEmpFriBeans.get(0);
        FriendsBean mFriendsBean = searchEmpBean.toFriendsBean();

        Intent intent = new Intent(mContactDetailView.getContext(),
                FriendDetailActivity.class);
        intent.putExtra("key_add_friend_bean", mFriendsBean);
        intent.putExtra("s_is_search", true);
        ActivityTrans.startActivityRightIn(mContactDetailView.getContext(), intent);
    }


    /**
     * 删除好友操作
     */
    public void delFriend(final String friendId) {
        // On RESULT_OK the local friend and frequent data are updated; any other code shows the
        // server's codeInfo text, and a null body or an error shows ErrorUtil.ERROR_404.
        JJService.operateFriend(friendId, 4, "", "n"
                , new ResultSubscriber<AddFriendInfoBean>(mContactDetailView.getContext()) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mContactDetailView.showProgress();
                    }

                    @Override
                    public void onSuccess(AddFriendInfoBean addFriendInfoBean) {
                        if (null != addFriendInfoBean) {
                            if (BaseResultBean.RESULT_OK.equals(addFriendInfoBean.getCode())) {
                                deleteFriendCache(friendId);
                            } else {
                                // The server's own message is shown for a rejected delete, unlike
                                // operateFrequent, which uses a fixed string.
                                ToastUtil.getInstance().showToastBottom(mContactDetailView.getContext(), addFriendInfoBean.getCodeInfo());
                            }
                        } else {
                            ToastUtil.getInstance().showToastBottom(mContactDetailView.getContext(), ErrorUtil.ERROR_404);
                        }
                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        super.onError(e);
                        ToastUtil.getInstance().showToastBottom(mContactDetailView.getContext(), ErrorUtil.ERROR_404);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mContactDetailView.dismissProgress();
                    }
                });
    }

    /**
     * 删除好友更新缓存和数据库
     *
     * @param friendId 删除好友id
     */
    private void deleteFriendCache(final String friendId) {

        // Runs the cache and database removal on an IO thread and, when done, returns to the main
        // thread to broadcast event_update_frequent and close the detail screen.
        Observable.just(friendId).
                map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        FriendCache.getInstance().delFriend(friendId);
                        // The frequent entry is removed from both the database and FrequentCache
                        // only when, after the friend is dropped from FriendCache, the person is
                        // judged neither friend nor workmate and is currently frequent; otherwise
                        // the frequent data stays.
                        if (!FriendOperateUtil.judgeIsFriendOrWorkmate(friendId) &&
                                FrequentCache.getInstance().isFreqUser(friendId)) {
                            MySqlFactory.getInstance().getFrequentDbManage().operaFreq(friendId, false);
                            FrequentCache.getInstance().operaFrequentCache(friendId, false);
                        }
                        return true;
                    }
                }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The event is sent whether or not the frequent data changed above.
                        RxBus.getInstance().send("", "event_update_frequent");
                        mContactDetailView.finishActivity();
                    }
                });
    }
}
