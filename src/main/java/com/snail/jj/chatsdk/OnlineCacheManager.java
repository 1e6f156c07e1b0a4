/*
 * Caches each user's online flag and batches status lookups. isOffline answers from the map and
 * seeds unknown users as offline. When asked to refresh a logged-in user whose entry is older than
 * ten minutes, it queues the id, and a debounced main-thread task sends the queued ids to
 * ChatClientManager in one getUserStatus call. init and addSelf update the map and schedule one
 * ACTION_ONLINE_UPDATE broadcast 500 ms after the last change; add updates the map without a
 * broadcast.
 */
package com.snail.jj.chatsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.snail.jj.MyApplication;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.utils.AccountUtils;
import com.tortetro.jjchatsdk.ChatProxy;
import com.tortetro.jjchatsdk.TUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理用户在线状态
 */
public class OnlineCacheManager {

    private final String TAG = OnlineCacheManager.class.getSimpleName();
    private final int TOKEN = 0x01;
    /**
     * Refresh interval in milliseconds (10 minutes), compared with each entry's last request time.
     */
    private final int MAX_UPDATE_TIME = 10 * 60 * 1000;

    /**
     * Time of the first id in the current batch, 0 when no batch is open; reset by
     * DelayOnlineTask.
     */
    private long firstRequestTime;

    private Handler handler = new Handler(Looper.getMainLooper());
    private DelayOnlineTask delayOnlineTask;
    private DelayUpdateTask delayUpdateTask;
    private volatile ArrayList<String> userIdList = new ArrayList<>();
    private Map<String, OnlineStatusBean> onlineStatusMap = new HashMap<>();

    private static volatile OnlineCacheManager sInstance;

    public static OnlineCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (OnlineCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new OnlineCacheManager();
                }
            }
        }
        return sInstance;
    }

    private OnlineCacheManager() {
    }

    public boolean isOffline(String userId, boolean request) {
        if (!onlineStatusMap.containsKey(userId)) {
            // Unknown users start offline with time 0, so their first refresh request always
            // passes the age check below.
            OnlineStatusBean onlineStatusBean = new OnlineStatusBean(userId, true, (long) 0);
            onlineStatusMap.put(userId, onlineStatusBean);
        }
        OnlineStatusBean onlineStatusBean = onlineStatusMap.get(userId);
        if (onlineStatusBean == null) {
            return false;
        } else {
            if (request) {
                if (MyApplication.getInstance().isHasLogin()) {
                    // The time is stamped before sending, so repeated calls within 10 minutes do
                    // not request the same user again.
                    if (System.currentTimeMillis() - onlineStatusBean.getTime() > MAX_UPDATE_TIME) {
                        onlineStatusBean.setTime(System.currentTimeMillis());
                        onlineStatusMap.put(userId, onlineStatusBean);
                        getUserListStatus(userId);
                    }
                }
            }
            return onlineStatusBean.isOffline();
        }
    }

    /**
     * Ids already queued are ignored. Within 1 s of the batch's first id, each new id moves the
     * send to 200 ms after itself; after that the task is posted again without removing the
     * pending one. Example: ids at 0, 100 and 250 ms give one getUserStatus call at about 450 ms
     * with three ids.
     */
    private synchronized void getUserListStatus(String userId) {
        if(userIdList.contains(userId)){
            return;
        }
        userIdList.add(userId);
        if (firstRequestTime == 0) {
            firstRequestTime = System.currentTimeMillis();
        }
        if (userIdList.size() > 0) {
            if (delayOnlineTask == null) {
                delayOnlineTask = new DelayOnlineTask();
            }
            if (System.currentTimeMillis() - firstRequestTime < 1000) {
                handler.removeCallbacks(delayOnlineTask);
            }
            handler.postDelayed(delayOnlineTask, 200);
        }
    }

    private void updateStatus(String userId, boolean isOffline) {
        OnlineStatusBean onlineStatusBean = onlineStatusMap.get(userId);
        if (onlineStatusBean == null) {
            // A new entry gets the current time, which holds off a refresh for 10 minutes; an
            // existing entry keeps its request time.
            onlineStatusBean = new OnlineStatusBean(userId, isOffline, System.currentTimeMillis());
        }
        onlineStatusBean.setOffline(isOffline);
        onlineStatusMap.put(userId, onlineStatusBean);
        if (delayUpdateTask == null) {
            delayUpdateTask = new DelayUpdateTask();
        }
        // Restarting the 500 ms delay merges a burst of updates into one broadcast.
        handler.removeCallbacks(delayUpdateTask);
        handler.postDelayed(delayUpdateTask, 500);
    }

    public void init(TUserInfo[] tUserInfos) {
        if (tUserInfos != null) {
            int length = tUserInfos.length;
            Log.i("ChatSdk", "OnlineCacheManager: size=" + length);
            for (int i = 0; i < length; i++) {
                if (tUserInfos[i].szUserKey != null) {
                    // Any status other than EUserStatusOnline counts as offline; entries with a
                    // null key are skipped.
                    updateStatus(tUserInfos[i].szUserKey, tUserInfos[i].iStatus == ChatProxy.EUserStatusOnline ? false : true);
                }
            }
        }
    }

    public void addSelf(boolean status) {
        String accountName = AccountUtils.getAccountName();
        if (status) {
            updateStatus(accountName, false);
        } else {
            updateStatus(accountName, true);
        }
    }

    public void add(String userId, boolean status) {
        OnlineStatusBean onlineStatusBean = onlineStatusMap.get(userId);
        if (onlineStatusBean == null) {
            onlineStatusBean = new OnlineStatusBean(userId, !status, System.currentTimeMillis());
        }
        onlineStatusBean.setOffline(!status);
        onlineStatusMap.put(userId, onlineStatusBean);
    }

    class DelayUpdateTask implements Runnable {

        @Override
        public void run() {
            ReceiverActions.sendBroadcast(ReceiverActions.ACTION_ONLINE_UPDATE);
        }
    }

    class DelayOnlineTask implements Runnable {

        @Override
        public void run() {
            // Clearing firstRequestTime lets the next request open a new batch. Extra posted runs
            // find the list empty and send nothing.
            firstRequestTime = 0;
            String[] userIdsArray = userIdList.toArray(new String[userIdList.size()]);
            if (userIdsArray.length > 0) {
                userIdList.clear();
                ChatClientManager.getInstance().getUserStatus(userIdsArray);
            }
        }
    }
}
