/*
 * Drives the friend-request screen through an AddFriendView. loadData reads the request list from
 * FriOperateCache on a lazily created single-thread executor and hands it back through a Handler,
 * which delivers it to the view and then marks requests read. delete shares that executor, so
 * cache reads and deletes run one at a time in the order they were submitted. agree and refuse
 * make the same server call with a different operate flag and update the friend caches from the
 * reply, while queryUser looks up one user to display; each network call shows progress in onStart
 * and hides it in onCompleted.
 */
package com.snail.jj.block.friend.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.friend.friendinterface.AddFriendView;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.FriOperateCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.organi.test.FriendOperateBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.db.utils.OrganizeUtils;
import com.snail.jj.net.product.bean.AddFriendInfoBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.SearchUserBean;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppChatManagerListener;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddFriendPresenter {
    private final String TAG = getClass().getSimpleName();
    /**
     * Message code for a loaded list; loadData clears queued messages with this code before
     * sending, so only the newest list waits for delivery.
     */
    private final int DATA_CHANGED = 0x0;
    private AddFriendView addFriendView;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the presenter, and handleMessage runs there.
     */
    private Handler handler = new MyHandler();

    public AddFriendPresenter(AddFriendView addFriendView) {
        this.addFriendView = addFriendView;
    }
    
    public Context getContext() {
        return addFriendView.getContext();
    }

    /**
     * Created on first use by doSingleThread; with one worker thread, tasks run strictly one after
     * another in submission order.
     */
    private ExecutorService vcThreadPool;
    private void doSingleThread(Runnable runnable) {
        if (vcThreadPool == null) {
            vcThreadPool = Executors.newSingleThreadExecutor();
        }
        vcThreadPool.execute(runnable);
    }

    /**
     * The cache read happens on the worker thread; removing any undelivered DATA_CHANGED first
     * means two quick calls leave only the later list queued.
     */
    public void loadData() {
        doSingleThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FriendOperateBean> list = FriOperateCache.getInstance().getFriendOperateList();
                handler.removeMessages(DATA_CHANGED);
                Message message = Message.obtain();
                message.what = DATA_CHANGED;
                message.obj = list;
                handler.sendMessage(message);
            }
        });
    }
    
    /**
     * Called from the handler after each list delivery; the unread-count check skips the cache
     * write when nothing is unread.
     */
    public void setMessageRead() {
        if (FriOperateCache.getInstance().getUnreadCount() > 0) {
            FriOperateCache.getInstance().setMessageRead();
        }
    }

    /**
     * agree and refuse both pass status 2; only the operate flag, "y" or "n", differs, and
     * onSuccess branches on it.
     */
    public void agree(String userId) {
        operateFriend(userId, 2, "y");
    }

    public void refuse(String userId) {
        operateFriend(userId, 2, "n");
    }
    
    /**
     * Queued on the same single thread as loadData, so a delete submitted before a load has
     * already been applied when that load reads the cache.
     */
    public void delete(final String userId) {
        doSingleThread(new Runnable() {
            @Override
            public void run() {
                FriOperateCache.getInstance().delete(userId);
            }
        });
    }
    
    /**
     * targetUserId and operate are final because the anonymous subscriber reads them when the
     * reply arrives; callers in this class always pass an empty third argument.
     */
    private void operateFriend(final String targetUserId, int status, final String operate) {
        JJService.operateFriend(targetUserId, status, "", operate, new ResultSubscriber<AddFriendInfoBean>(addFriendView.getContext()) {
            @Override
            public void onStart() {
                super.onStart();
                addFriendView.showProgress();
            }

            @Override
            public void onSuccess(AddFriendInfoBean response) {
                // A null response and a non-OK code both end in a bottom toast; only an OK code
                // changes any cache.
                if (response != null) {
                    if (BaseResultBean.RESULT_OK.equals(response.getCode())) {
                        if ("n".equals(operate)) {
                            // a refused request leaves the sender a stranger: only the request is marked
                            FriOperateCache.getInstance().updateStatus(targetUserId, "ignore");
                            return;
                        }
                        // For an accepted request the returned friend info is marked as a friend
                        // on both flags before it goes into FriendCache and FriEntCache, and the
                        // request is marked agree under the returned user id rather than
                        // targetUserId.
                        FriendsBean friendInfo = response.getFriendInfo();
                        friendInfo.setSStatus("y");
                        friendInfo.setCIsFriend("y");
                        FriendCache.getInstance().addFriend(friendInfo);
                        FriEntCache.getInstance().updateCache(friendInfo);
                        FriOperateCache.getInstance().updateStatus(friendInfo.getSUserId(), "agree");
                        // 1: 发送添加成功消息给指定对象
                        FriendOperateBean operateBean = FriOperateCache.getInstance().getOperateBeanByUserId(friendInfo.getSUserId());
                        // If no stored request exists for this user, the caches are still updated,
                        // but no message is sent and the screen stays open.
                        if (operateBean != null) {
                            // The first message reuses the verification text from the stored
                            // request.
                            MessageBean textBean = FriendOperateUtil.makeFriendMessage("text", friendInfo.getSUserId(), operateBean.getVerifyMessage());
                            XmppChatManagerListener.getInstance().dispatchSendMessage(textBean);
                            // 2: 发送友情提醒
                            MessageBean readMsgBean = FriendOperateUtil.makeFriendMessage("readmsg", friendInfo.getSUserId(), MyApplication.getInstance().getString(R.string.add_new_friend_tip, friendInfo.getSName()));
                            // After this second message is dispatched, the chat screen opens and
                            // the view's context is cast to Activity and finished, so the view
                            // must supply an Activity context.
                            XmppChatManagerListener.getInstance().dispatchSendMessage(readMsgBean);
                            // 3: 进入聊天界面
                            ActivityTrans.startActivityRightIn(addFriendView.getContext(),
                                    ChatDetailPresenter.goToChatDetail(friendInfo.getSUserId()));
                            ((Activity) addFriendView.getContext()).finish();
                        }
                    } else {
                        // Shows the reply's code info when the server answers with a non-OK code.
                        ToastUtil.getInstance().showToastBottom(addFriendView.getContext(), response.getCodeInfo());
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(addFriendView.getContext(), ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                // A network failure shows the same ERROR_404 toast as a null reply.
                ToastUtil.getInstance().showToastBottom(addFriendView.getContext(), ErrorUtil.ERROR_404);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                addFriendView.dismissProgress();
            }
        });
    }

    /**
     * Looks up one user by word; on an OK reply the user info is converted by OrganizeUtils, and
     * showView is called only when the conversion yields a non-null FriendsBean.
     */
    public void queryUser(String word) {
        JJService.queryUser(word, new ResultSubscriber<SearchUserBean>(addFriendView.getContext()) {
            @Override
            public void onStart() {
                super.onStart();
                addFriendView.showProgress();
            }

            @Override
            public void onSuccess(SearchUserBean response) {
                if (response != null) {
                    if (BaseResultBean.RESULT_OK.equals(response.getCode())) {
                        FriendsBean friends = OrganizeUtils.getInstance().toFriends(response.getUserInfo());
                        if (friends != null) {
                            addFriendView.showView(friends);
                        }
                    } else {
                        ToastUtil.getInstance().showToastBottom(addFriendView.getContext(), response.getCodeInfo());
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(addFriendView.getContext(), ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(addFriendView.getContext(), ErrorUtil.ERROR_404);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                addFriendView.dismissProgress();
            }
        });
    }

    /**
     * Handles messages on the handler's Looper; only DATA_CHANGED is acted on, and any other code
     * is ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DATA_CHANGED:
                    // Unchecked cast; loadData always puts the cache's ArrayList in obj under this
                    // code.
                    List<FriendOperateBean> list = (List<FriendOperateBean>) msg.obj;
                    addFriendView.dataChange(list);
                    // Requests are marked read only after the view has received the list.
                    setMessageRead();
                    break;
            }
        }
    }
}
