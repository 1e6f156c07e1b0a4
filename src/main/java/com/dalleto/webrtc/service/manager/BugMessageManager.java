/*
 * Keeps a per-room diagnostic record in a single BugMessageState and pushes status codes and
 * messages to one registered listener. A session starts with registerBugMessage, and clear ends it
 * so that a new one can start. updateUserLoginState fills the local user, and
 * updateRemoteUserState builds on that user. addRemoteUserOrderState opens a timed subscription
 * entry per remote user, and updateRemoteUserOrderState closes it. Entries that finish under the
 * threshold are dropped. callbackListener reports entries at or over the threshold, then removes
 * them. Timestamps and threshold are in whole seconds.
 */
package com.dalleto.webrtc.service.manager;

import android.util.Log;

import com.google.gson.Gson;
import com.dalleto.webrtc.service.sdk.helper.SharedPreferencesHelper;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.bean.BugMessageState;
import com.dalleto.webrtc.ui.listener.BugMessageListener;
import com.dalleto.webrtc.utils.helper.LoggerHelper;

import java.util.List;
import java.util.ListIterator;

public class BugMessageManager {

    /**
     * Single receiver of status callbacks; registering again replaces it, and completeListener
     * needs one set first.
     */
    private BugMessageListener bugMessageListener;

    /**
     * 单位s
     */
    private int threshold = 31;

    public void registerListener(BugMessageListener bugMessageListener) {
        this.bugMessageListener = bugMessageListener;
    }

    public void completeListener(int state,String msg){
        bugMessageListener.onBugMessage(state,msg);
    }

    private BugMessageManager() {
    }

    private static volatile BugMessageManager mInstance;

    /**
     * Double-checked locking: the volatile field makes sure a thread that sees a non-null instance
     * also sees it fully built, and the lock keeps two first callers from creating two instances.
     */
    public static BugMessageManager getInstance() {
        if (mInstance == null) {
            synchronized (BugMessageManager.class) {
                if (mInstance == null) {
                    mInstance = new BugMessageManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Null between sessions; most methods below read it without checking, so they must run between
     * registerBugMessage and clear.
     */
    private BugMessageState bugMessageState;
    private String roomId;


    /**
     * 添加监控信息
     */
    public void registerBugMessage(String roomId) throws Exception {
        // Refuses to start a new session while one is still open, so clear must be called before
        // registering another room.
        if (bugMessageState != null) {
            throw new Exception("前一个bugmessage未处理");
        }
        this.roomId = roomId;
        bugMessageState = new BugMessageState();
    }

    /**
     * 更新用户登陆状态
     */
    public void updateUserLoginState(String userId, boolean isMaster, boolean state, boolean reconnect) {
        BugMessageState.RoomUserState roomUserState;
        // Reuses the existing local user so its broken and leave counters survive a relogin.
        if (bugMessageState.getLocalUser() == null) {
            roomUserState = new BugMessageState.RoomUserState();
        } else {
            roomUserState = bugMessageState.getLocalUser();
        }
        bugMessageState.setLocalUser(roomUserState);
        roomUserState.setRoomID(this.roomId);
        roomUserState.setUserID(userId);
        roomUserState.setMaster(isMaster);
        roomUserState.setLoginState(state);
        bugMessageState.setCount(WebRTCServiceHelper.getInstance()
                .requireUserStatusManager().getUserCount());

        // Listener code 0 signals a failed login or reconnect, and code 4 a successful one; the
        // same text is also saved through SharedPreferencesHelper.
        if (!state) {
            SharedPreferencesHelper.getInstance().putMettingLogStatus(reconnect?"重连失败":"登录失败");
            completeListener(0, reconnect?"重连失败":"登录失败");
        } else {
            SharedPreferencesHelper.getInstance().putMettingLogStatus(reconnect?"重新登陆成功":"登陆成功");
            completeListener(4, reconnect?"重新登陆成功":"登陆成功");
        }
    }

    /**
     * 更新用户
     */
    public void updateRemoteUserState(String userId, boolean isMaster, boolean isBroken, boolean isLeave) {
        BugMessageState.RoomUserState roomUserState = null;

        boolean isNewUser = false;

        boolean isLocalUser = false;

        List<BugMessageState.RoomUserState> userStates = null;
        // Reads the local user's ID, so updateUserLoginState must have run first.
        if (!bugMessageState.getLocalUser().getUserID().equals(userId)) {
            userStates = bugMessageState.getRoomUserStates();
            for (int i = 0, size = userStates.size(); i < size; i++) {
                BugMessageState.RoomUserState state = userStates.get(i);
                if (state.getUserID().equals(userId)) {
                    roomUserState = state;
                    break;
                }
            }
        } else {
            isLocalUser = true;
            roomUserState = bugMessageState.getLocalUser();
            // A report about the local user always adds one broken count here; if isBroken is also
            // true, the count rises by two in this call.
            roomUserState.setBrokenCount(roomUserState.getBrokenCount() + 1);
        }

        // Only a remote user not yet in the list reaches this, and it is appended with login state
        // true.
        if (roomUserState == null) {
            roomUserState = new BugMessageState.RoomUserState();
            isNewUser = true;
            if (isLocalUser) {
                bugMessageState.setLocalUser(roomUserState);
            } else {
                userStates.add(roomUserState);
            }
        }

        if (isNewUser) {
            roomUserState.setRoomID(this.roomId);
            roomUserState.setUserID(userId);
            roomUserState.setMaster(isMaster);
            roomUserState.setLoginState(true);
        }

        // Existing users keep their stored flags; only the leave and broken counters change.
        if (isLeave) {
            roomUserState.setLeaveCount(roomUserState.getLeaveCount() + 1);
        }

        if (isBroken) {
            roomUserState.setBrokenCount(roomUserState.getBrokenCount() + 1);
        }
        bugMessageState.setCount(WebRTCServiceHelper.getInstance()
                .requireUserStatusManager().getUserCount());
    }

    public void addRemoteUserOrderState(String userId, boolean isMaster, boolean orderState) {
        // Unlike the other update methods, this one is a no-op when no session is registered.
        if (bugMessageState == null) {
            return;
        }
        BugMessageState.RoomUserState roomUserState = null;
        List<BugMessageState.RoomUserState> userStates = bugMessageState.getRoomUserStates();
        for (int i = 0, size = userStates.size(); i < size; i++) {
            BugMessageState.RoomUserState state = userStates.get(i);
            if (state.getUserID().equals(userId)) {
                roomUserState = state;
                break;
            }
        }

        // 补充列表
        if (roomUserState == null) {
            roomUserState = new BugMessageState.RoomUserState();
            userStates.add(roomUserState);
        }
        roomUserState.setRoomID(this.roomId);
        roomUserState.setUserID(userId);
        roomUserState.setMaster(isMaster);
        roomUserState.setLoginState(orderState);

        // 更新上一次执行结果
        if (roomUserState.getOrderStates().size() > 0) {
            int lastIndex = roomUserState.getOrderStates().size() - 1;
            BugMessageState.RoomUserState.OrderState lastOrderState = roomUserState.getOrderStates().get(lastIndex);
            // 时间已更新，判断在阈值内
            if (lastOrderState.getEndTimeStamp() != 0) {
                if (lastOrderState.getDelayTime() == 0) {
                    lastOrderState.setDelayTime(lastOrderState.getEndTimeStamp()
                            - lastOrderState.getStartTimeStamp());
                } else if (lastOrderState.getDelayTime() < threshold) {
                    roomUserState.getOrderStates().remove(lastIndex);
                }
            } else {
                // The previous entry is still open, so starting a new one closes it now. For
                // example, a start of 100 and now 120 give a delay of 20, under 31, so the entry
                // is removed; a delay of 40 keeps it for reporting.
                if (lastOrderState.getEndTimeStamp() == 0) {
                    lastOrderState.setEndTimeStamp(System.currentTimeMillis() / 1000);
                    lastOrderState.setDelayTime(lastOrderState.getEndTimeStamp() - lastOrderState.getStartTimeStamp());
                }

                long delay = lastOrderState.getDelayTime();
                if (delay < threshold) {
                    roomUserState.getOrderStates().remove(lastIndex);
                }
            }
        }

        // Each call opens a new entry with end time 0, which the next add or update call closes.
        BugMessageState.RoomUserState.OrderState lastOrderState = new BugMessageState.RoomUserState.OrderState();
        lastOrderState.setState(orderState);
        lastOrderState.setStartTimeStamp(System.currentTimeMillis() / 1000);
        roomUserState.getOrderStates().add(lastOrderState);

        bugMessageState.setCount(WebRTCServiceHelper.getInstance()
                .requireUserStatusManager().getUserCount());

        // 更新结果渲染
        callbackListener();

        LoggerHelper.getInstance().log(Log.DEBUG, BugMessageManager.class.getSimpleName(), new Gson().toJson(bugMessageState));
    }

    /**
     * Only closes the newest entry when it is still open, and never creates a user. endTimeStamp
     * must be in seconds to match the stored start time.
     */
    public void updateRemoteUserOrderState(String userId, boolean orderState, long endTimeStamp) {
        BugMessageState.RoomUserState roomUserState = null;
        List<BugMessageState.RoomUserState> userStates = bugMessageState.getRoomUserStates();
        for (int i = 0, size = userStates.size(); i < size; i++) {
            BugMessageState.RoomUserState state = userStates.get(i);
            if (state.getUserID().equals(userId)) {
                roomUserState = state;
                break;
            }
        }

        if (roomUserState != null) {
            List<BugMessageState.RoomUserState.OrderState> lastOrderStateList = roomUserState.getOrderStates();
            if (lastOrderStateList.size() > 0) {
                int lastIndex = lastOrderStateList.size() - 1;
                BugMessageState.RoomUserState.OrderState lastOrderState = roomUserState.getOrderStates().get(lastIndex);
                if (lastOrderState.getEndTimeStamp() == 0) {
                    lastOrderState.setState(orderState);
                    lastOrderState.setEndTimeStamp(endTimeStamp);
                    lastOrderState.setDelayTime(lastOrderState.getEndTimeStamp() - lastOrderState.getStartTimeStamp());
                    // A quick finish, such as 105 minus 100 giving 5, is removed; slow ones stay
                    // for callbackListener.
                    if (lastOrderState.getDelayTime() < threshold) {
                        roomUserState.getOrderStates().remove(lastIndex);
                    }
                }
            }
        }

        // Runs even when no matching user or open entry was found.
        callbackListener();

        LoggerHelper.getInstance().log(Log.DEBUG, BugMessageManager.class.getSimpleName(), "更新订阅状态："
                + new Gson().toJson(bugMessageState));
    }

    private void callbackListener() {
        List<BugMessageState.RoomUserState> userStates = bugMessageState.getRoomUserStates();
        for (int i = 0, size = userStates.size(); i < size; i++) {
            BugMessageState.RoomUserState state = userStates.get(i);
            List<BugMessageState.RoomUserState.OrderState> orderStates = state.getOrderStates();
            if (orderStates.size() > 0) {
                // Scans each user's entries from newest to oldest and stops at the first slow one,
                // so each user gets at most one code 2 callback per pass.
                for (int j = orderStates.size() - 1; j >= 0 && j < orderStates.size(); j--) {
                    long delay = orderStates.get(j).getDelayTime();
                    if (delay >= threshold) {
                        // 回调记录，记录一个用户是否没有订阅成功
                        SharedPreferencesHelper.getInstance().putMettingLogStatus("订阅用户：userId "+state.getUserID()+" 失败或超时");
                        completeListener(2, "订阅失败 : 用户 userId: " + state.getUserID());
                        break;
                    }
                }

                // Removes every slow entry after reporting, so the same timeout is not reported
                // twice; open entries have a delay of 0 and are kept.
                ListIterator<BugMessageState.RoomUserState.OrderState> iterator = orderStates.listIterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getDelayTime() >= threshold) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 重置状态
     */
    public void clear() {
        // Drops all counters and entries; roomId and the listener stay until they are overwritten.
        bugMessageState = null;
    }
}
