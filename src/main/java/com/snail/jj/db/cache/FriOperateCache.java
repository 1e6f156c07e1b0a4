/*
 * Caches friend-operation records and an unread count, loaded together from the database, and
 * routes writes through MySqlFactory.doWriteAheadDb. Each write runnable first changes the
 * database, then refreshes or patches the in-memory list, then broadcasts an update or read action
 * so listeners can re-query. unReadCout starts at -1 to mean not yet counted, which getUnreadCount
 * uses to trigger a lazy load. update also reloads FriendCache and fires a one-shot completion
 * listener.
 */
package com.snail.jj.db.cache;

import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.FriendOperateBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;

/**
 * 好友操作信息的缓存
 *
 */

public class FriOperateCache {
    private static FriOperateCache friOperateCache;
    private ArrayList<FriendOperateBean> friendOperateList = new ArrayList<>();
    /**
     * -1 means not loaded yet; after loadCache it is 0 or the first value of the second query
     * list.
     */
    private int unReadCout = -1; //未读消息数
    /**
     * One-shot: cleared right after it is called in update.
     */
    public UpdateFriendCompleteListener updateFriendCompleteListener;

    public static FriOperateCache getInstance() {
        if (friOperateCache == null) {
            synchronized (FriOperateCache.class) {
                if (friOperateCache == null) {
                    friOperateCache = new FriOperateCache();
                }
            }
        }
        return friOperateCache;
    }

    public void loadCache() {
        long start = System.currentTimeMillis();
        // querryAll returns two lists: index 0 holds the operation beans, and index 1 holds the
        // count as its first element, if any.
        ArrayList[] arrayLists = MySqlFactory.getInstance().getFriOperDbManager().querryAll();
        // The list reference is replaced, not refilled, so a list previously returned by
        // getFriendOperateList keeps the old contents.
        friendOperateList = arrayLists[0];
        // An empty second list counts as zero unread; otherwise its first element is cast to int.
        unReadCout = arrayLists[1].isEmpty() ? 0 : (int) arrayLists[1].get(0);
        Logger.i("FriOperateCache","-----------FriOperateCache load time = " + (System.currentTimeMillis() - start));
    }

    public ArrayList<FriendOperateBean> getFriendOperateList() {
        return friendOperateList;
    }

    public FriendOperateBean getOperateBeanByUserId(String id){
        for (FriendOperateBean friendOperateBean : friendOperateList){
            // Case-insensitive match on user id; id must be non-null. Returns the first match or
            // null.
            if (id.equalsIgnoreCase(friendOperateBean.getUserId())){
                return friendOperateBean;
            }
        }
        return null;
    }

    /**
     * Runs on the calling thread: database delete, then in-memory removal, then broadcast.
     */
    public void delete(String id) {
        MySqlFactory.getInstance().getFriOperDbManager().delete(id);
        delByUserId(id);
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_FRIENDS_OPERATE);
    }

    private void delByUserId(String userId) {
        for (FriendOperateBean bean : friendOperateList) {
            if (bean.getUserId().equals(userId)) {
                // The break right after remove is needed, because continuing the for-each over a
                // modified ArrayList would throw ConcurrentModificationException. Only the first
                // bean with that user id is removed, and a bean with a null user id throws
                // NullPointerException here.
                friendOperateList.remove(bean);
                break;
            }
        }
    }

    public void setMessageRead() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MySqlFactory.getInstance().getFriOperDbManager().setMessageRead();
                // Set before loadCache, which then overwrites it with the count read back from the
                // database.
                unReadCout = 0;
                loadCache();
                ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_READ_FRIENDS_OPERATE);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public void replace(final FriendOperateBean bean) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MySqlFactory.getInstance().getFriOperDbManager().replace(bean);
                loadCache();
                ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_FRIENDS_OPERATE);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public void updateStatus(final String userId, final String status) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MySqlFactory.getInstance().getFriOperDbManager().updateStatus(userId, status);
                // Patches the cached bean in place instead of reloading the whole list.
                FriendOperateBean bean = getOperateBeanByUserId(userId);
                if (bean != null) {
                    bean.setOperate(status);
                }
                ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_FRIENDS_OPERATE);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public void update(final FriendOperateBean friendOperateBean) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Writes to the friend table rather than the operation table by converting the
                // bean, then reloads both FriendCache and this cache before broadcasting.
                MySqlFactory.getInstance().getFrisDbManager().update(friendOperateBean.firOpeBeanToFriBean());
                FriendCache.getInstance().loadCache();
                loadCache();
                ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_FRIENDS);
                if (updateFriendCompleteListener != null) {
                    updateFriendCompleteListener.updateFriendsComplete();
                    // Cleared after firing, so a listener set once receives a single callback.
                    updateFriendCompleteListener = null;
                }
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(r);
    }

    public interface UpdateFriendCompleteListener {
        void updateFriendsComplete();
    }

    public int getUnreadCount(){
        // The lazy load happens only while unReadCout is negative; once loaded, a count of 0 is
        // returned without touching the database.
        if(unReadCout<0){ //未统计时,从数据库获取
            loadCache();
        }
        return unReadCout;
    }

    public void setUpdateFriendCompleteListener(UpdateFriendCompleteListener listener) {
        updateFriendCompleteListener = listener;
    }
}
