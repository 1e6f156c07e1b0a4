/*
 * Keeps a room-wide roster of meeting participants and the local user's state for a WebRTC
 * session: one list of per-user status entries, plus id lists for controllers, refused users and
 * users with video or audio abandoned, and a map of lianmai applies keyed by user id. Most queries
 * pick a set of status or role codes, copy the matching entries into a fresh list with
 * filterUsers, and sometimes drop the local user from that copy; the master list itself is only
 * changed by the add, modify and refresh methods. Users can be looked up by plain user id or by a
 * client id that ends with "___". Methods that touch the local user need updateUserInfos to have
 * run first, and clear() resets userInfo to null again.
 */
package com.dalleto.webrtc.service.manager;

import android.text.TextUtils;

import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.bean.ControlUserBean;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.ui.bean.UserMettingStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class UserStatusManager {

    /**
     * Status codes stored on each UserMettingStatus; the filters below pick users by passing sets
     * of these values.
     */
    public static final int WEBRTC_MEMBER_STATUS_WATING = 0;
    public static final int WEBRTC_MEMBER_STATUS_ADD = 1;
    public static final int WEBRTC_MEMBER_STATUS_BROKEN = 2;
    public static final int WEBRTC_MEMBER_STATUS_LEAVE = 3;
    public static final int WEBRTC_MEMBER_STATUS_REFUSE = 4;
    public static final int WEBRTC_MEMBER_STATUS_BUSY = 5;//忙线状态

    /**
     * Role codes stored on each entry through updateUserRole and matched by filterUsersByRole.
     */
    public static final int WEBRTC_MEMBER_ROLE_ANCHOR = 0;//主播
    public static final int WEBRTC_MEMBER_ROLE_MANAGER = 1;//管理员
    public static final int WEBRTC_MEMBER_ROLE_NORMAL = 2;//普通人

    /**
     * Master roster in insertion order; entries are only added or updated in place, and query
     * methods return filtered copies that share the same entry objects.
     */
    private final List<UserMettingStatus> userMettingStatuses;
    /**
     * User ids in the order they were made controllers; duplicates are kept out by updateManager,
     * but updateManagers copies its array as given.
     */
    private final List<String> controller;//管理人
    private final List<String> refuseUsers;//拒绝列表
    private final List<String> abandonVideos;//禁用视频列表
    private final List<String> abandonAudios;//禁用音频列表
    /**
     * Pending lianmai applies keyed by user id; a second apply for the same id replaces the first.
     */
    private final Map<String, ControlUserBean> lianmaiApplies;
    private UserInfo userInfo;
    /**
     * Both media flags start as true and are only stored and returned here.
     */
    private boolean isMuted = true;
    private boolean isCamera = true;
    /**
     * Plain flags for callers; nothing in this class reads them.
     */
    private boolean isAbandonVideoUpdate;
    private boolean isAbandonAudioUpdate;
    /**
     * Snapshot list; it keeps its identity, and setAbandonAudiosPre only replaces its contents.
     */
    private List<String> abandonAudiosPre = new ArrayList<>();

    public UserStatusManager() {
        userMettingStatuses = new LinkedList<>();
        controller = new ArrayList<>();
        refuseUsers = new ArrayList<>();
        abandonVideos = new ArrayList<>();
        abandonAudios = new ArrayList<>();
        lianmaiApplies = new HashMap<>();
    }

    /**
     * 更新用户信息
     *
     * @param info 用户信息
     */
    public void updateUserInfos(UserInfo info) {
        userInfo = info;
    }

    /**
     * get user id
     */
    public String getLocalUserId() {
        // Dereferences userInfo, so it throws NullPointerException before updateUserInfos has been
        // called or after clear(); the other local-user getters below share this precondition.
        return userInfo.getUserId();
    }

    /**
     * 获取本地用户信息
     *
     * @return 本地用户信息
     */
    public UserInfo getLocalUserInfo() {
        return userInfo;
    }

    /**
     * get user name
     */
    public String getLocalUserName() {
        return userInfo.getUserName();
    }

    /**
     * get user header url
     */
    public String getLocalUserHeaderUrl() {
        return userInfo.getUserIconUrl();
    }

    /**
     * is mute audio
     *
     * @return
     */
    public boolean isMuted() {
        return isMuted;
    }

    /**
     * set audio state
     *
     * @param muted
     */
    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    /**
     * is open camera
     *
     * @return
     */
    public boolean isCamera() {
        return isCamera;
    }

    /**
     * set open camera
     *
     * @param camera
     */
    public void setCamera(boolean camera) {
        isCamera = camera;
    }

    /**
     * is update abandon video
     *
     * @return
     */
    public boolean isAbandonVideoUpdate() {
        return isAbandonVideoUpdate;
    }

    /**
     * set update abandon video
     *
     * @param abandonVideoUpdate
     */
    public void setAbandonVideoUpdate(boolean abandonVideoUpdate) {
        isAbandonVideoUpdate = abandonVideoUpdate;
    }

    /**
     * is update abandon audio
     *
     * @return
     */
    public boolean isAbandonAudioUpdate() {
        return isAbandonAudioUpdate;
    }

    /**
     * set update abandon audio
     *
     * @param abandonAudioUpdate
     */
    public void setAbandonAudioUpdate(boolean abandonAudioUpdate) {
        isAbandonAudioUpdate = abandonAudioUpdate;
    }

    /**
     * 该视频静音状态
     */
    public List<String> getAbandonAudiosPre() {
        return abandonAudiosPre;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not show up here; clearing
     * first makes this a replacement, not a merge.
     */
    public void setAbandonAudiosPre(List<String> list) {
        abandonAudiosPre.clear();
        abandonAudiosPre.addAll(list);
    }

    /**
     * 是不是本地用户
     */
    public boolean isLocalUser(String userId) {
        // Compares by plain user id, so a client id ending in "___" is never matched as the local
        // user.
        return userInfo.getUserId().equals(userId);
    }

    /******************************************** 管理员与拒绝列表相关 **************************************************************/
    /**
     * 本地用户是不是管理员
     *
     * @return
     */
    public boolean localIsController() {
        // Uses the controller id list, which is separate from the role-based check in isManager.
        return controller.contains(getLocalUserId());
    }

    /*****************************************************连麦相关*****************************************************/
    //连麦相关
    public void updateLianMai(String userId, ControlUserBean apply) {
        // Keyed by user id, so a new apply from the same user overwrites the earlier one.
        lianmaiApplies.put(userId, apply);
    }

    public ControlUserBean requireLianMai(String userId) {
        return lianmaiApplies.get(userId);
    }

    public ControlUserBean removeLianMai(String userId) {
        return lianmaiApplies.remove(userId);
    }

    /**
     * Returns the map's live key view, so it changes with later updates and removing an id from it
     * also removes that apply.
     */
    public Set<String> requireLianMaiUserIds() {
        return lianmaiApplies.keySet();
    }

    /**
     * 更改管理员
     *
     * @param userId  用户id
     * @param isAdmin 是不是管理员
     * @return 数据是否改变
     */
    public boolean updateManager(String userId, boolean isAdmin) {
        //更新用户角色
        WebRTCServiceHelper.getInstance().requireUserStatusManager().updateUserRole(userId, isAdmin ? WEBRTC_MEMBER_ROLE_MANAGER : WEBRTC_MEMBER_ROLE_NORMAL);

        // The role update above runs before this check, so an empty id still reaches
        // updateUserRole, which finds no entry and does nothing; only the controller list is
        // guarded here.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        boolean isChanged = false;
        // Returns true only when the list really changed: adding an id already present or removing
        // one that is absent both give false.
        if (!isAdmin) {
            if (controller.contains(userId)) {
                int index = controller.indexOf(userId);
                isChanged = !TextUtils.isEmpty(controller.remove(index));
            }
        } else {
            if (!controller.contains(userId)) {
                isChanged = controller.add(userId);
            }
        }
        return isChanged;
    }

    /**
     * Replaces the whole controller list with the given array, for example after a server update.
     */
    public void updateManagers(String[] array) {
        controller.clear();
        Collections.addAll(controller, array);
    }

    public boolean isContainLocalManager(String userId) {
        return controller.contains(userId);
    }

    /**
     * 拒绝用户
     *
     * @param userId     用户id
     * @param isTakeBack 是否拒绝
     * @return 数据是否改变
     */
    public boolean updateRefuseUsers(String userId, boolean isTakeBack) {
        // Here isTakeBack true adds the user to the refusal list and false removes it; the abandon
        // video and audio methods use the flag the other way round.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        boolean isChanged = false;
        if (!isTakeBack) {
            isChanged = refuseUsers.remove(userId);
        } else {
            if (!refuseUsers.contains(userId)) {
                isChanged = refuseUsers.add(userId);
            }
        }
        return isChanged;
    }

    /**
     * Pushes the whole refusal list to the room attribute "refusal" as one comma-joined string,
     * for example ["u1","u2"] becomes "u1,u2".
     */
    public void updateServerRefuses() {
        String values = toStringList(refuseUsers, ",");
        WebRTCServiceHelper.getInstance().updateRoomAttr("refusal", values);
    }

    /**
     * A null or empty list just leaves the refusal list empty.
     */
    public void updateRefuseUsers(List<String> users) {
        refuseUsers.clear();
        if (users != null && !users.isEmpty()) {
            refuseUsers.addAll(users);
        }
    }

    public boolean isContainLocalRefuse(String userId) {
        return refuseUsers.contains(userId);
    }
    /*****************************************************禁用视频相关*****************************************************/

    public void updateAbandonVideo(String[] array) {
        abandonVideos.clear();
        Collections.addAll(abandonVideos, array);
    }

    public boolean updateAbandonVideo(String userId, boolean isTakeBack) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        boolean isChanged = false;
        // isTakeBack true lifts the ban by removing the id; false adds it. The return value is
        // true only when the list changed.
        if (isTakeBack) {
            if (abandonVideos.contains(userId)) {
                int index = abandonVideos.indexOf(userId);
                abandonVideos.remove(index);
                isChanged = true;
            }
        } else {
            if (!abandonVideos.contains(userId)) {
                abandonVideos.add(userId);
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * True when the local user's id is in the abandoned-video list; needs userInfo to be set.
     */
    public boolean isAbandonVideo() {
        return isContainLocalAbandonVideo(getLocalUserId());
    }

    public boolean isContainLocalAbandonVideo(String userId) {
        return abandonVideos.contains(userId);
    }
    /*****************************************************禁用音频相关*****************************************************/

    public void updateAbandonAudio(String[] array) {
        abandonAudios.clear();
        Collections.addAll(abandonAudios, array);
    }

    /**
     * Same flag rules as updateAbandonVideo: true removes the id, false adds it, and the result
     * reports whether the list changed.
     */
    public boolean updateAbandonAudio(String userId, boolean isTakeBack) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        boolean isChanged = false;
        if (isTakeBack) {
            if (abandonAudios.contains(userId)) {
                int index = abandonAudios.indexOf(userId);
                abandonAudios.remove(index);
                isChanged = true;
            }
        } else {
            if (!abandonAudios.contains(userId)) {
                abandonAudios.add(userId);
                isChanged = true;
            }
        }
        return isChanged;
    }

    public boolean isAbandonAudio() {
        return isContainLocalAbandonAudio(getLocalUserId());
    }

    public boolean isContainLocalAbandonAudio(String userId) {
        return abandonAudios.contains(userId);
    }

    /**
     * Returns the live internal list, not a copy, so changes made by the caller affect this
     * manager.
     */
    public List<String> getAbandonAudios() {
        return abandonAudios;
    }

    /*****************************************************数组转换拼接字符串*****************************************************/
    /**
     * 管理员列表转换字符串
     *
     * @param flag
     * @return
     */
    public String toStringManagers(String flag) {
        return toStringList(controller, flag);
    }

    public String toStringAbandonAudio(String flag) {
        return toStringList(abandonAudios, flag);
    }

    public String toStringAbandonVideo(String flag) {
        return toStringList(abandonVideos, flag);
    }

    /**
     * Joins the non-empty entries with flag. The separator is decided by index, not by what
     * follows: ["a","","b"] with "," gives "a," then skips the empty entry, then "b" at the last
     * index gets no separator, so the result is "a,b". An empty list gives "".
     */
    private String toStringList(List<String> managers, String flag) {
        String result = "";
        int size = managers.size();
        for (int i = 0; i < size; i++) {
            boolean shouldFlag = i != (size - 1);

            String manager = managers.get(i);
            if (TextUtils.isEmpty(manager)) {
                continue;
            }
            result += (manager + (shouldFlag ? flag : ""));
        }
        return result;
    }
     /*****************************************************用户状态相关*****************************************************/

    /**
     * 房间内处于等待、连接、断开状态的用户总数
     */
    public int getUserCountInRoom() {
        // Counts waiting, added and broken entries, including the local user, since nothing is
        // removed from the filtered copy.
        List<Integer> status = new ArrayList<>();
        status.add(WEBRTC_MEMBER_STATUS_WATING);
        status.add(WEBRTC_MEMBER_STATUS_ADD);
        status.add(WEBRTC_MEMBER_STATUS_BROKEN);

        List<UserMettingStatus> userMettingStatuses = filterUsers(this.userMettingStatuses, status);
        return userMettingStatuses.size();
    }

    /**
     * Counts only entries in the added state, local user included.
     */
    public int getUserCountInRoomByOnline() {
        List<Integer> status = new ArrayList<>();
        status.add(WEBRTC_MEMBER_STATUS_ADD);
        List<UserMettingStatus> userMettingStatuses = filterUsers(this.userMettingStatuses, status);
        return userMettingStatuses.size();
    }

    /**
     * 房间内所有状态的用户总数
     */
    public int getUserCount() {
        // Passes all six status codes, so the count covers every entry whose status is one of
        // them, local user included.
        List<Integer> status = new ArrayList<>();
        status.add(WEBRTC_MEMBER_STATUS_WATING);
        status.add(WEBRTC_MEMBER_STATUS_ADD);
        status.add(WEBRTC_MEMBER_STATUS_BROKEN);
        status.add(WEBRTC_MEMBER_STATUS_LEAVE);
        status.add(WEBRTC_MEMBER_STATUS_REFUSE);
        status.add(WEBRTC_MEMBER_STATUS_BUSY);

        List<UserMettingStatus> userMettingStatuses = filterUsers(this.userMettingStatuses, status);
        return userMettingStatuses.size();
    }

    /**
     * The local user is dropped from the filtered copy first, so asking about one's own id gives
     * false; the passed list itself is not changed because filterUsers returns a new list.
     */
    public boolean isUserInRoomByStatus(List<UserMettingStatus> userMettingStatuses, String userId, List<Integer> status) {
        userMettingStatuses = filterUsers(userMettingStatuses, status);
        removeUserStatus(userMettingStatuses, userInfo.getUserId());
        return isUserExist(userMettingStatuses, userId);
    }

    /**
     * Matches by plain user id only, unlike searchUserStatusByUserId, which also accepts a "___"
     * client id.
     */
    public UserMettingStatus searchUserInRoom(String userId) {
        return searchUserInfo(this.userMettingStatuses, userId);
    }

    private UserMettingStatus searchUserInRoom(List<UserMettingStatus> userMettingStatuses, String userId) {
        return searchUserInfo(userMettingStatuses, userId);
    }

    /**
     * Single-status form of the method above, with the same exclusion of the local user.
     */
    public boolean isUserInRoomByStatus(List<UserMettingStatus> userMettingStatuses, String userId, int status) {
        List<Integer> statusList = new ArrayList<>();
        statusList.add(status);
        userMettingStatuses = filterUsers(userMettingStatuses, statusList);
        removeUserStatus(userMettingStatuses, userInfo.getUserId());
        return isUserExist(userMettingStatuses, userId);
    }

    /****************************************************用户刷新状态列表相关****************************************************/

    public void refreshUserStatus(String userId, int status, boolean isNeedSearee) {
        // Unknown users are appended with the given status; known users are updated only when
        // isNeedSearee is true, otherwise their entry stays as it is.
        UserMettingStatus userMettingStatus = searchUserStatus(userMettingStatuses, userId);
        if (userMettingStatus == null) {
            addUserStatus(userMettingStatuses, userId, status);
        } else {
            modifyUserStatus(userMettingStatuses, userId, status, isNeedSearee);
        }
    }

    /**
     * 传入clientId（以"___"结尾）时返回对应的userId；
     * 传入userId时返回去掉后缀的clientId，没有clientId则返回userId；找不到用户返回null
     *
     * @param userId
     * @return
     */
    public String requireUserId(String userId) {
        // A "___" argument is treated as a client id and maps back to the user id; a plain user id
        // maps to the stored client id with its "___" removed.
        UserMettingStatus userMettingStatus = searchUserStatus(userMettingStatuses, userId);
        if (userId.endsWith("___")) {
            return userMettingStatus != null ? userMettingStatus.getUserId() : null;
        } else {
            if (userMettingStatus == null) {
                return null;
            }

            String clientId = userMettingStatus.getClientId();
            if (clientId == null) {
                return userId;
            } else {
                // Strips the three-character "___" suffix added in refreshUserStatus: a user "u1"
                // stored with clientId "c9" holds "c9___", so requireUserId("u1") returns "c9" and
                // requireUserId("c9___") returns "u1".
                return clientId.substring(0, clientId.length() - 3);
            }
        }
    }

    public void refreshUserStatus(String userId, String clientId, int status, String userName, String userIconUrl, boolean isNeedSearee) {
        UserMettingStatus userMettingStatus = searchUserStatus(userMettingStatuses, userId);
        if (userMettingStatus == null) {
            addUserStatus(userMettingStatuses, userId, status);
        } else {
            modifyUserStatus(userMettingStatuses, userId, status, isNeedSearee);
        }

        // After the add or modify above the entry exists, so this lookup finds it; the stored
        // client id always gets the "___" suffix that searchUserIndex and requireUserId rely on.
        searchUserStatus(userMettingStatuses, userId).setClientId(clientId + "___");

        // Name and icon are updated after the status, so a user added on this call also gets them.
        refreshUserInfo(userId, userName, userIconUrl);
    }

    /**
     * Does nothing for unknown users, and empty values never overwrite existing ones.
     */
    public void refreshUserInfo(String userId, String userName, String userIconUrl) {
        UserMettingStatus userMettingStatus = searchUserStatus(userMettingStatuses, userId);
        if (userMettingStatus == null) {
            return;
        }

        if (!TextUtils.isEmpty(userName)) {
            userMettingStatus.setUserName(userName);
        }
        if (!TextUtils.isEmpty(userIconUrl)) {
            userMettingStatus.setUserHeaderUrl(userIconUrl);
        }
    }

    /****************************************************用户列表相关****************************************************/
    public void modifyUserStatus(List<UserMettingStatus> args, String userId, int status, boolean isNeedSearee) {
        // With isNeedSearee false the call does nothing.
        if (isNeedSearee) {
            int index = searchUserIndex(args, userId);
            modifyUserStatus(args, index, userId, status);
        }
    }

    /**
     * Appends to the end of the master roster.
     */
    public void addUserStatus(String userId, int status) {
        addUserStatus(userMettingStatuses.size(), userId, status);
    }

    public void addUserStatus(List<UserMettingStatus> params, String userId, int status) {
        addUserStatus(params, params.size(), userId, status);
    }

    /**
     * Inserts at index in the master roster; List.add throws IndexOutOfBoundsException for an
     * index outside 0..size.
     */
    public void addUserStatus(int index, String userId, int status) {
        addUserStatus(userMettingStatuses, index, userId, status);
    }

    public void addUserStatus(List<UserMettingStatus> params, int index, String userId, int status) {
        params.add(index, new UserMettingStatus(userId, status));
    }

    /**
     * The entry is looked up in the master roster, not in params; its status is changed in place
     * and that same object is stored at index of params.
     */
    public void modifyUserStatus(List<UserMettingStatus> params, int index, String userId, int status) {
        UserMettingStatus mettingStatus = searchUserStatus(userMettingStatuses, userId);
        mettingStatus.setStatus(status);
        params.set(index, mettingStatus);
    }

    /**
     * 该用户是否处于等待、连接或断开状态
     */
    public boolean isUsersExistInRoom(String userId) {
        // Same status set as getUserCountInRoom, checked for one user, with the local user
        // included.
        List<Integer> status = new ArrayList<>();
        status.add(WEBRTC_MEMBER_STATUS_ADD);
        status.add(WEBRTC_MEMBER_STATUS_BROKEN);
        status.add(WEBRTC_MEMBER_STATUS_WATING);
        return isUserExist(filterUsers(this.userMettingStatuses, status), userId);
    }

    /**
     * 是否该用户连接（不包括自己）
     */
    public boolean isUserOnlineInRoom(String userId) {
        // Delegates with the added status, so the local user always gives false.
        return isUserInRoomByStatus(userMettingStatuses, userId, UserStatusManager.WEBRTC_MEMBER_STATUS_ADD);
    }

    /**
     * 是否该用户连接（不包括自己）
     */
    public boolean searchUserInfoOnlineInRoom(String userId) {
        return isUserInRoomByStatus(userMettingStatuses, userId, UserStatusManager.WEBRTC_MEMBER_STATUS_ADD);
    }

    /**
     * 是否存在 连接的用户（不包括自己）
     */
    public boolean isUsersOnlineInRoom() {
        List<Integer> status = new ArrayList<>();
        status.add(WEBRTC_MEMBER_STATUS_ADD);
        return isUsersExist(userMettingStatuses, status);
    }

    /**
     * 是否存在 某些状态的用户（不包括自己）
     */
    public boolean isUsersExist(List<UserMettingStatus> userMettingStatuses, List<Integer> status) {
        // Works on a filtered copy, so removing the local user never changes the caller's list.
        userMettingStatuses = filterUsers(userMettingStatuses, status);
        removeUserStatus(userMettingStatuses, userInfo.getUserId());
        return userMettingStatuses.size() > 0;
    }

    /**
     * 除去自己之外的所有用户集合
     */
    public List<UserMettingStatus> getUsersInRoom() {
        // Uses all six statuses, then removes the local user from the copy; the entries returned
        // are the same objects held in the roster, so setting fields on them changes the roster.
        List<Integer> status = new ArrayList<>();
        status.add(WEBRTC_MEMBER_STATUS_WATING);
        status.add(WEBRTC_MEMBER_STATUS_ADD);
        status.add(WEBRTC_MEMBER_STATUS_BROKEN);
        status.add(WEBRTC_MEMBER_STATUS_LEAVE);
        status.add(WEBRTC_MEMBER_STATUS_REFUSE);
        status.add(WEBRTC_MEMBER_STATUS_BUSY);

        List<UserMettingStatus> userMettingStatuses = filterUsers(this.userMettingStatuses, status);
        // Removal matches the local user by plain user id.
        removeUserStatus(userMettingStatuses, userInfo.getUserId());
        return userMettingStatuses;
    }

    /**
     * 除去自己之外的 在线用户集合
     */
    public List<UserMettingStatus> getUsersInRoomByOnline() {
        List<Integer> status = new ArrayList<>();
        status.add(WEBRTC_MEMBER_STATUS_ADD);
        List<UserMettingStatus> userMettingStatuses = filterUsers(this.userMettingStatuses, status);
        removeUserStatus(userMettingStatuses, userInfo.getUserId());
        return userMettingStatuses;
    }

    /**
     * 所有状态的用户集合（包括自己）
     */
    public List<UserMettingStatus> getUsersInRoomWithSelf() {
        // Same six statuses as getUsersInRoom, but the local user stays in the result.
        List<Integer> status = new ArrayList<>();
        status.add(WEBRTC_MEMBER_STATUS_WATING);
        status.add(WEBRTC_MEMBER_STATUS_ADD);
        status.add(WEBRTC_MEMBER_STATUS_BROKEN);
        status.add(WEBRTC_MEMBER_STATUS_LEAVE);
        status.add(WEBRTC_MEMBER_STATUS_REFUSE);
        status.add(WEBRTC_MEMBER_STATUS_BUSY);
        return filterUsers(this.userMettingStatuses, status);
    }

    /**
     * 等待、连接、断开状态的用户集合（包括自己）
     */
    public List<UserMettingStatus> getUsersExistInRoom() {
        // Waiting, added and broken entries, local user included.
        List<Integer> status = new ArrayList<>();
        status.add(WEBRTC_MEMBER_STATUS_ADD);
        status.add(WEBRTC_MEMBER_STATUS_BROKEN);
        status.add(WEBRTC_MEMBER_STATUS_WATING);
        return filterUsers(this.userMettingStatuses, status);
    }

    /**
     * 除去自己之外的 在线用户Id集合
     */
    public List<String> getUserIdsInRoomByOnline() {
        return requrieUserIds(getUsersInRoomByOnline());
    }

    /**
     * 除去自己之外的 所有用户Id集合
     */
    public List<String> notifyMembers() {
        // Ids of all other users in any of the six statuses, in roster order.
        return requrieUserIds(getUsersInRoom());
    }

    /**
     * 除去自己之外的 所有用户集合
     */
    public List<UserMettingStatus> notifyMemberStatuses() {
        return getUsersInRoom();
    }

    /**
     * Keeps order and duplicates of the input; an empty list gives an empty list.
     */
    public List<String> requrieUserIds(List<UserMettingStatus> users) {
        List<String> userIds = new ArrayList<>();
        for (int i = 0, size = users.size(); i < size; i++) {
            UserMettingStatus userMettingStatus = users.get(i);
            userIds.add(userMettingStatus.getUserId());
        }
        return userIds;
    }

    /****************************************************查询方法****************************************************/
    public void removeUserStatus(List<UserMettingStatus> args, String userId) {
        // Removes only the first match; a missing user leaves the list unchanged.
        int index = searchUserIndex(args, userId);
        if (index != -1) {
            args.remove(index);
        }
    }

    /**
     * Returns the index of the first match or -1; an empty or null id always gives -1.
     */
    public int searchUserIndex(List<UserMettingStatus> args, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return -1;
        }

        int index = -1;
        for (int i = 0; i < args.size(); i++) {
            UserMettingStatus userMettingStatus = args.get(i);
            // An id ending in "___" is compared with the stored client id; any other id is
            // compared with the user id.
            if (userId.endsWith("___")) {
                if (Objects.equals(userMettingStatus.getClientId(), userId)) {
                    index = i;
                    break;
                }
            } else {
                // Calls equals on the stored user id, so entries must have a non-null user id.
                if (userMettingStatus.getUserId().equals(userId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Null when searchUserIndex finds nothing, so callers like modifyUserStatus must already know
     * the user exists.
     */
    public UserMettingStatus searchUserStatus(List<UserMettingStatus> args, String userId) {
        int i = searchUserIndex(args, userId);
        if (i != -1) {
            return args.get(i);
        }
        return null;
    }

    public UserMettingStatus searchUserStatusByUserId(String userId) {
        return searchUserStatus(userMettingStatuses, userId);
    }

    /**
     * Matches by plain user id only, so a "___" client id is never found here.
     */
    public boolean isUserExist(List<UserMettingStatus> userMettingStatuses, String userId) {
        boolean result = false;
        for (int i = 0, len = userMettingStatuses.size(); i < len; i++) {
            UserMettingStatus userMettingStatus = userMettingStatuses.get(i);
            if (userMettingStatus.getUserId().equals(userId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first entry with this plain user id, or null.
     */
    private UserMettingStatus searchUserInfo(List<UserMettingStatus> userMettingStatuses, String userId) {
        UserMettingStatus result = null;
        for (int i = 0, len = userMettingStatuses.size(); i < len; i++) {
            UserMettingStatus userMettingStatus = userMettingStatuses.get(i);
            if (userMettingStatus.getUserId().equals(userId)) {
                result = userMettingStatus;
                break;
            }
        }
        return result;
    }

    /**
     * filter user by status
     *
     * @param userMettingStatuses
     * @param status
     * @return
     */
    public List<UserMettingStatus> filterUsers(List<UserMettingStatus> userMettingStatuses, List<Integer> status) {
        // Builds a new list holding the matching entries in input order; a null input gives an
        // empty list instead of an exception.
        List<UserMettingStatus> results = new ArrayList<>();

        if (userMettingStatuses == null) {
            return results;
        }
        for (int i = 0, len = userMettingStatuses.size(); i < len; i++) {
            UserMettingStatus userMettingStatus = userMettingStatuses.get(i);
            for (int j = 0; j < status.size(); j++) {
                // Each entry is checked against every code in status, so a code listed twice in
                // status adds the same entry twice.
                if (userMettingStatus.getStatus() == status.get(j)) {
                    results.add(userMettingStatus);
                }
            }
        }
        return results;
    }

    /**
     * filter user by role
     *
     * @param userMettingStatuses
     * @param role
     * @return
     */
    public List<UserMettingStatus> filterUsersByRole(List<UserMettingStatus> userMettingStatuses, List<Integer> role) {
        // Same pattern as filterUsers, matching the role instead of the status.
        List<UserMettingStatus> results = new ArrayList<>();

        if (userMettingStatuses == null) {
            return results;
        }
        for (int i = 0, len = userMettingStatuses.size(); i < len; i++) {
            UserMettingStatus userMettingStatus = userMettingStatuses.get(i);
            for (int j = 0; j < role.size(); j++) {
                if (userMettingStatus.getRole() == role.get(j)) {
                    results.add(userMettingStatus);
                }
            }
        }
        return results;
    }


    /**
     * 获取主播用户
     *
     * @return
     */
    public String getAnchor() {
        // Looks at entries in any of the six statuses, including users who left or refused, and
        // returns the first one with the anchor role in roster order, or null if there is none.
        List<Integer> roles = new ArrayList<>();
        roles.add(WEBRTC_MEMBER_ROLE_ANCHOR);
        List<UserMettingStatus> list = getUsersInRolesByOnline(roles);
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list != null && list.size() > 0 ? list.get(0).getUserId() : null;
        }
    }

    /**
     * 获得管理员用户
     *
     * @return
     */
    public List<String> getManager() {
        // Collects ids of entries whose role is manager, in any of the six statuses; this role
        // data is separate from the controller id list.
        List<String> managers = new ArrayList<>();
        List<Integer> roles = new ArrayList<>();
        roles.add(WEBRTC_MEMBER_ROLE_MANAGER);
        List<UserMettingStatus> list = getUsersInRolesByOnline(roles);
        if (list == null || list.size() == 0) {
            return managers;
        } else {
            for (int i = 0; i < list.size(); i++) {
                managers.add(list.get(i).getUserId());
            }
        }
        return managers;
    }

    /**
     * 是不是管理员
     *
     * @param userId
     * @return
     */
    public boolean isManager(String userId) {
        // getManager never returns null, so in practice this is a contains check on the role-based
        // manager ids.
        List<String> managers = getManager();
        if (managers == null) {
            return false;
        }
        return managers.contains(userId);
    }

    public boolean isManager() {
        return isManager(getLocalUserId());
    }

    /**
     * 是不是主播
     *
     * @param userId
     * @return
     */
    public boolean isAnchor(String userId) {
        // False when there is no anchor, so a null or empty userId can never match.
        String anchor = getAnchor();
        if (TextUtils.isEmpty(anchor)) {
            return false;
        }
        return anchor.equals(userId);
    }

    public boolean isAnchor() {
        return isAnchor(getLocalUserId());
    }

    /**
     * The parameter holds role codes, not statuses; the candidate set is every entry in any of the
     * six statuses, local user included.
     */
    public List<UserMettingStatus> getUsersInRolesByOnline(List<Integer> status) {
        return filterUsersByRole(getUsersInRoomWithSelf(), status);
    }

    /**
     * Unknown ids are ignored, so a role set before the user is added to the roster is lost.
     */
    public void updateUserRole(String userId, int role) {
        UserMettingStatus userStatus = searchUserStatus(userMettingStatuses, userId);
        if (userStatus != null) {
            userStatus.setRole(role);
        }
    }

    /**
     * Resets the roster, controller list, abandon lists and lianmai applies; the refusal list and
     * the abandonAudiosPre snapshot are not touched here.
     */
    public void clear() {
        userMettingStatuses.clear();
        controller.clear();
        abandonVideos.clear();
        abandonAudios.clear();
        lianmaiApplies.clear();
        // After this, local-user methods throw until updateUserInfos is called again.
        userInfo = null;
    }
}
