/*
 * Tracks which users are muted in each group in memory, as a map from group id to user key to
 * TQuietedUser, with a parallel map of per-user countdown Timers. The shared instance comes from
 * newInstance. The add and remove methods may send a group message through XmppTools, whose last
 * argument is 4 in add and 5 in remove, and broadcast ACTION_GAG_CHANGE after changing the map.
 * Countdowns run on Timer threads and post to a main-looper Handler, which cancels the timer and
 * calls remove(gid, uid), so automatic unmuting happens on the main thread.
 */
package com.snail.jj.block.chat.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.xmpp.XmppTools;
import com.tortetro.jjchatsdk.TQuietedUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 禁言管理类
 */
public class GagManager {

    /**
     * Message code that GagTimerCountDown uses to ask the handler to drop an expired mute.
     */
    private final int MSG_WHAT_CLEAR_GAG = 0x01;

    private final String KEY_GOUP_ID = "key_group_id";
    private final String KEY_USER_ID = "key_user_id";
    private static GagManager gagManager;

    /**
     * Maps group id to user key to mute record. An entry alone means the user counts as muted,
     * whatever times it holds.
     */
    private Map<String, Map<String, TQuietedUser>> groupGagMap;
    /**
     * Maps group id to user key to running countdown Timer. It is kept apart from groupGagMap and
     * cleaned up by clearTimer and destroyTimer.
     */
    private Map<String, Map<String, Timer>> timerMap;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread. If the group still has a map, remove(groupId, userId) also
            // sends the group message with final argument 5 as the current account and broadcasts
            // the change.
            if (msg.what == MSG_WHAT_CLEAR_GAG) {
                String groupId = (String) msg.getData().get(KEY_GOUP_ID);
                String userId = (String) msg.getData().get(KEY_USER_ID);
                clearTimer(groupId, userId);
                remove(groupId, userId);
            }
        }
    };

    /**
     * Lazily creates the single shared instance, using a double-checked lock on the class.
     */
    public static GagManager newInstance() {
        if (gagManager == null) {
            synchronized (GagManager.class) {
                if (gagManager == null) {
                    gagManager = new GagManager();
                }
            }
        }
        return gagManager;
    }

    private GagManager() {
        groupGagMap = new HashMap<>();
        timerMap = new HashMap<>();
    }

    public void initGroupGag(String groupId, TQuietedUser[] quietedUsers) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // The group's existing map is reused and emptied, so a fresh list fully replaces the old
        // records instead of merging with them.
        Map<String, TQuietedUser> gagMap = groupGagMap.get(groupId);
        if (gagMap == null) {
            gagMap = new HashMap<>();
        } else {
            gagMap.clear();
        }
        // When the array is null or empty nothing is stored: a group already known keeps its now
        // emptied map, and an unknown group gets no entry.
        if (quietedUsers != null && quietedUsers.length > 0) {
            for (TQuietedUser quietedUser : quietedUsers) {
                // Only records whose iShutup equals 1 are kept; all others are skipped.
                if (1 == quietedUser.iShutup) {
                    gagMap.put(quietedUser.szUserKey, quietedUser);
                    // A countdown starts only when this account is the muted user, or is the
                    // group's admin as given by GroupChatCacheManager.
                    if (AccountUtils.getAccountName().equals(quietedUser.szUserKey) || AccountUtils.getAccountName().equals(GroupChatCacheManager.getInstance().get(groupId).getAdminId())) {
                        initGagTimerCount(groupId, quietedUser);
                    }
                }
            }
            groupGagMap.put(groupId, gagMap);
        }
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_GAG_CHANGE);
    }

    /**
     * Sends the message with final argument 5 as the current account without any condition, then
     * cancels any countdown, drops the record and broadcasts. If the group has no map, it returns
     * before doing any of this.
     */
    public void remove(String gid, String uid) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        Map<String, TQuietedUser> gagMap = groupGagMap.get(gid);
        if (gagMap == null) {
            return;
        }
        // send socket msg
        List<String> gags = new ArrayList<>();
        gags.add(uid);
        XmppTools.getInstance().sendGrpMsg(gid, System.currentTimeMillis() + "",
                1, gags, AccountUtils.getAccountName(), AccountUtils.getAccountName(), 0L, 5);
        clearTimer(gid, uid);
        if (gagMap != null && gagMap.containsKey(uid)) {
            gagMap.remove(uid);
        }

        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_GAG_CHANGE);
    }


    public void remove(String gid, String uid, String currentName) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        Map<String, TQuietedUser> gagMap = groupGagMap.get(gid);
        if (gagMap == null) {
            return;
        }
        // send socket msg
        if (uid.equals(AccountUtils.getAccountName()) || currentName.equals(AccountUtils.getAccountName())) {
            List<String> gags = new ArrayList<>();
            gags.add(uid);
            XmppTools.getInstance().sendGrpMsg(gid, System.currentTimeMillis() + "",
                    1, gags, currentName, currentName, 0L, 5);
        }
        if (gagMap != null && gagMap.containsKey(uid)) {
            gagMap.remove(uid);
        }
        clearTimer(gid, uid);
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_GAG_CHANGE);
    }

    public void add(String gid, String uid, long time, String currentName) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        Map<String, TQuietedUser> gagMap = groupGagMap.get(gid);
        if (gagMap == null) {
            gagMap = new HashMap<>();
        }
        // send socket msg
        if (uid.equals(AccountUtils.getAccountName()) || currentName.equals(AccountUtils.getAccountName())) {
            List<String> gags = new ArrayList<>();
            gags.add(uid);
            XmppTools.getInstance().sendGrpMsg(gid, System.currentTimeMillis() + "",
                    1, gags, currentName, currentName, time, 4);
        }
        TQuietedUser quietedUser = new TQuietedUser();
        quietedUser.szUserKey = uid;
        quietedUser.lEffectTime = System.currentTimeMillis();
        // Here time is in seconds: time 60 at now = 1000 ms gives lInvailedTime 61000. No
        // countdown is started.
        quietedUser.lInvailedTime = System.currentTimeMillis() + time * 1000;
        gagMap.put(uid, quietedUser);
        groupGagMap.put(gid, gagMap);
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_GAG_CHANGE);
    }

    public void add(String gid, String uid, int interval, int time) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        Map<String, TQuietedUser> gagMap = groupGagMap.get(gid);
        if (gagMap == null) {
            gagMap = new HashMap<>();
        }
        List<String> gags = new ArrayList<>();
        gags.add(uid);
        // The message is sent without any condition, as the current account, with time passed on
        // unchanged.
        XmppTools.getInstance().sendGrpMsg(gid, System.currentTimeMillis() + "",
                1, gags, AccountUtils.getAccountName(), AccountUtils.getAccountName(), time, 4);
        TQuietedUser quietedUser = new TQuietedUser();
        quietedUser.szUserKey = uid;
        quietedUser.lEffectTime = System.currentTimeMillis();
        // Unlike the other add, time is added to the millisecond clock without scaling, so time 60
        // gives an expiry 60 ms after now.
        quietedUser.lInvailedTime = System.currentTimeMillis() + time;
        gagMap.put(uid, quietedUser);
        groupGagMap.put(gid, gagMap);
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_GAG_CHANGE);
    }

    /**
     * Presence alone decides the answer; the expiry times in the record are not checked.
     */
    public boolean isGag(String gid, String uid) {
        Map<String, TQuietedUser> gagMap = groupGagMap.get(gid);
        if (gagMap == null) {
            return false;
        }
        if (gagMap.containsKey(uid)) {
            return true;
        }
        return false;
    }

    public TQuietedUser getGagByGidAndUid(String gid, String uid) {
        Map<String, TQuietedUser> gagMap = groupGagMap.get(gid);
        if (gagMap == null)
            return null;
        return gagMap.get(uid);
    }

    public int getGagCount(String gid) {
        Map<String, TQuietedUser> gagMap = groupGagMap.get(gid);
        if (gagMap == null) {
            return 0;
        }
        return gagMap.size();
    }

    /**
     * Replaces any timer for this user, then counts down from lInvailedTime - lEffectTime -
     * lQuietSpanTime when all three are positive, or from 0 otherwise. For example, 5000, 2000 and
     * 1000 give 2000, so the clear message is posted after about 2000 one-second ticks; from 0 it
     * is posted on the first tick.
     */
    private void initGagTimerCount(String gid, TQuietedUser quietedUser) {
        clearTimer(gid, quietedUser.szUserKey);
        Timer timer = new Timer();
        Long countTime = 0L;
        if (quietedUser.lQuietSpanTime > 0 && quietedUser.lEffectTime > 0L && quietedUser.lInvailedTime > 0L) {
            countTime = quietedUser.lInvailedTime - quietedUser.lEffectTime - quietedUser.lQuietSpanTime;
        }
        timer.schedule(new GagTimerCountDown(gid, quietedUser.szUserKey, countTime), 1000, 1000);
        Map<String, Timer> timerMapTemp = timerMap.get(gid);
        if (timerMapTemp == null) {
            timerMapTemp = new HashMap<>();
        }
        timerMapTemp.put(quietedUser.szUserKey, timer);
        timerMap.put(gid, timerMapTemp);
    }

    /**
     * Cancels and forgets every countdown for the group, while the mute records in groupGagMap
     * stay.
     */
    public void destroyTimer(String gid) {
        Map<String, Timer> timerMapTemp = timerMap.get(gid);
        if (timerMapTemp != null && timerMapTemp.size() > 0) {
            Iterator<String> iterator = timerMapTemp.keySet().iterator();
            while (iterator.hasNext()) {
                Timer timer = timerMapTemp.get(iterator.next());
                timer.cancel();
            }
            timerMap.remove(gid);
        }
    }

    /**
     * Cancels and forgets one user's countdown; a missing group or user is ignored.
     */
    private void clearTimer(String gid, String uid) {
        Map<String, Timer> timerMapTemp = timerMap.get(gid);
        if (timerMapTemp != null && timerMapTemp.containsKey(uid)) {
            Timer timer = timerMapTemp.get(uid);
            timer.cancel();
            timerMapTemp.remove(uid);
        }
    }

    /**
     * Runs on the Timer's background thread and only posts to the handler, so map changes stay on
     * the main thread. It does not cancel itself: once time reaches 0 it posts a message on every
     * tick until the handler's clearTimer cancels the Timer.
     */
    class GagTimerCountDown extends java.util.TimerTask {
        private String groupChatId;
        private String userId;
        private long time;

        public GagTimerCountDown(String groupChatId, String userId, long time) {
            this.time = time;
            this.groupChatId = groupChatId;
            this.userId = userId;
        }

        public void run() {
            --time;
            if (time <= 0) {
                Message msg = Message.obtain();
                msg.what = MSG_WHAT_CLEAR_GAG;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_GOUP_ID, groupChatId);
                bundle.putString(KEY_USER_ID, userId);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }
}
