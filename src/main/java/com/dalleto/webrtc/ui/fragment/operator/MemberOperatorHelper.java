/*
 * Wraps a participant list passed in by the caller and keeps it grouped by state. Online video
 * users come first, then online audio, network-broken, refused, waiting-to-join and left users.
 * searchAppropriatePosition picks where a user with a given state and media attributes should be
 * inserted, using forward and backward scans for the first or last member of a group. The
 * remaining methods index, add and remove beans, and compare a saved order snapshot with the
 * current list to find moved positions and decide whether the visible layout needs a refresh.
 * Every read and write goes to the same list object the constructor received, so changes are
 * shared with any other holder of that list.
 */
package com.dalleto.webrtc.ui.fragment.operator;

import com.dalleto.webrtc.service.sdk.bean.SpeakerBean;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MemberOperatorHelper {
    /**
     * Held by reference, not copied, so adds and removes here change the caller's list too.
     */
    private final List<PeerConnectionBean> peerConnectionBeans;
    /**
     * Speaker data keyed by string; this class only stores it, and the setter replaces the whole
     * map.
     */
    private Map<String, SpeakerBean> speakerBeanMap = new HashMap<>();

    public MemberOperatorHelper(final List<PeerConnectionBean> peerConnectionBeans) {
        this.peerConnectionBeans = peerConnectionBeans;
    }

    public Map<String, SpeakerBean> getSpeakerBeanMap() {
        return speakerBeanMap;
    }

    public void setSpeakerBeanMap(Map<String, SpeakerBean> speakerBeanMap) {
        this.speakerBeanMap = speakerBeanMap;
    }

    /**
     * Returns the index at which a bean with the given state should be inserted, or -1 only for a
     * null bean. For example, with [A online v, B online audio, C net_broken], a new audio user
     * goes to 2 and a new video user goes to 1.
     */
    public int searchAppropriatePosition(PeerConnectionBean bean, String attrs, String targetStatus) {
        if (bean == null) {
            return -1;
        }
        int searchIndex = -1;
        if (targetStatus.equals("user_online")) {
            // A new video user lands after the last online video user, or at 0 when there is none.
            if (attrs.contains("v")) {
                // 上线图文，插到最后一个在线图文之后
                searchIndex = searchStatusByEnd(attrs, "user_online");
                if (searchIndex == -1) return 0;
            } else {
                // 上线音频，插到最后一个在线用户之后
                searchIndex = searchStatusByEnd(attrs, "user_online");
                // The backward audio search matches any online user, so an audio user goes right
                // after the last online user of either kind.
                if (searchIndex != -1) return searchIndex + 1;
                // 否则插到最后一个在线图文之后
                searchIndex = searchStatusByEnd("v", "user_online");
                // Nothing found puts the user at the head of the list.
                if (searchIndex == -1) return 0;
            }
            return searchIndex + 1;
        } else if (targetStatus.equals("user_net_broken")) {// 网络断开 在上线用户之后
            // Network-broken users follow the existing broken group. Otherwise they follow the
            // last online user, where a "v" in attrs restricts that to video users, and with no
            // match they go to 0.
            searchIndex = searchStatusByEnd(attrs, "user_net_broken");
            if (searchIndex != -1) return searchIndex + 1;
            searchIndex = searchStatusByEnd(attrs, "user_online");// 有在线用户则放在其后
            if (searchIndex == -1) return 0;
            return searchIndex + 1;
        } else if (targetStatus.equals("user_refuse")) {// 拒绝入会
            // Refused users follow the last refused user, then sit before the first waiting or
            // left user, and otherwise go to the end.
            searchIndex = searchStatusByEnd(attrs, "user_refuse");
            if (searchIndex != -1)  return searchIndex + 1;
            searchIndex = searchStatusByStart(attrs, "wait_join");// 有待入会则返回待入会的前面
            if (searchIndex != -1) return searchIndex;
            searchIndex = searchStatusByStart(attrs, "user_left");// 有离会则返回离会的前面
            if (searchIndex != -1) return searchIndex;
            return getBeansCount();// 都没有则放在最后面
        } else if (targetStatus.equals("wait_join")) {// 插入待入会后面
            // Waiting users follow the last waiting user, or sit before the first left user, or go
            // to the end.
            searchIndex = searchStatusByEnd(attrs, "wait_join");
            if (searchIndex != -1) return searchIndex + 1;
            searchIndex = searchStatusByStart(attrs, "user_left");
            return searchIndex == -1 ? getBeansCount() : searchIndex;
        } else {// 其他状态插入最后面
            // Any other state, including user_left, appends.
            return getBeansCount();
        }
    }

    /**
     * 查询状态的起始位置的索引
     *
     * @param targetStatus 目标状态
     * @return 查询失败为 (-1)
     */
    private int searchStatusByStart(String attrs, String targetStatus) {
        int searchIndex = -1;
        for (int i = 0; i < getBeansCount(); i++) {
            final PeerConnectionBean bean = getBeanByIndex(i);
            // Forward scan that stops at the first match. For online, attrs picks video users
            // (contains "v") or audio-only users; other states ignore attrs.
            if (Objects.equals(bean.getOnlineState(), targetStatus)) {
                // 在线用户是个特殊的状态，需要细分音频视频状态
                if ("user_online".equals(targetStatus)) {
                    if (attrs.contains("v")) {// 上线图文
                        if (bean.getMediaState().contains("v")) {
                            searchIndex = i;
                            break;
                        }
                    } else {// 上线音频
                        if (!bean.getMediaState().contains("v")) {
                            searchIndex = i;
                            break;
                        }
                    }
                } else {
                    searchIndex = i;
                    break;
                }
            }
        }
        return searchIndex;
    }

    /**
     * 查询状态的结束位置的索引
     *
     * @param targetStatus 目标状态
     * @return 查询失败为 (-1)
     */
    private int searchStatusByEnd(String attrs, String targetStatus) {
        int searchIndex = -1;
        for (int i = getBeansCount() - 1; i >= 0; i--) {
            PeerConnectionBean bean = getBeanByIndex(i);
            if (Objects.equals(bean.getOnlineState(), targetStatus)) {
                // 在线用户是个特殊的状态，需要细分音频视频状态
                if ("user_online".equals(targetStatus)) {
                    if (attrs.contains("v")) {// 上线图文
                        if (bean.getMediaState().contains("v")) {
                            searchIndex = i;
                            break;
                        }
                    } else {// 上线音频
                        searchIndex = i;
                        break;
                    }
                } else {
                    searchIndex = i;
                    break;
                }
            }
        }
        return searchIndex;
    }

    /**
     * 统计区间内打开摄像头的用户数量
     *
     * @param start 起始索引
     * @param count 数量
     * @return 打开摄像头的数量
     */
    public int requireImageUser(int start, int count) {
        int imageCount = 0;// 图像数量
        // Clamps the end to the list size. For example, start 4 and count 4 on 6 beans checks
        // indexes 4 and 5 only.
        int endIndex = Math.min(start + count, getBeansCount());
        for (; start < endIndex; start++) {
            final PeerConnectionBean bean = getBeanByIndex(start);
            if (bean.getMediaState().contains("v")) imageCount += 1;
        }
        return imageCount;
    }

    /**
     * 获取另一名用户
     */
    public String getOtherUserId() {
        // A single bean is returned even if it is the local user. With two beans the first
        // non-local one wins, and any other count, or two local users, gives null.
        if (getBeansCount() == 1) {
            return getBeanByIndex(0).getUserId();
        } else if (getBeansCount() == 2) {
            // Requires a non-null status manager here; there is no null check as in the adapter.
            for (int i = 0; i < getBeansCount(); i++) {
                final PeerConnectionBean bean = getBeanByIndex(i);
                if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(bean.getUserId())) {
                    return bean.getUserId();
                }
            }
        }
        return null;
    }

    /**
     * 获取用户的流属性
     *
     * @param userId 用户ID
     * @return 用户流属性
     */
    public String getUserMediaAttrs(String userId) {
        PeerConnectionBean bean = searchUserBean(userId);
        // A missing user gives an empty string rather than null.
        if (bean == null) return "";
        return bean.getMediaState();
    }

    public PeerConnectionBean searchUserBean(String userId) {
        // An unknown user yields index -1, which getBeanByIndex turns into null.
        int index = searchUserBeanIndex(userId);
        return getBeanByIndex(index);
    }

    /**
     * 查询用户的索引位置
     *
     * @param userId 用户ID
     * @return 查询失败，索引为 (-1)
     */
    public int searchUserBeanIndex(String userId) {
        int index = -1;
        for (int i = 0; i < getBeansCount(); i++) {
            final PeerConnectionBean bean = getBeanByIndex(i);
            if (bean.getUserId().equals(userId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 获取指定位置的用户
     *
     * @param index 用户索引
     * @return 用户信息
     */
    public PeerConnectionBean getBeanByIndex(int index) {
        // Any index outside 0..size-1 returns null instead of throwing.
        if (index >= 0 && index <= getBeansCount() - 1) {
            return getBeans().get(index);
        } else {
            return null;
        }
    }

    /**
     * 获取用户统计
     *
     * @return 用户数量
     */
    public int getBeansCount() {
        return getBeans().size();
    }

    /**
     * 获取用户索引位置
     *
     * @param bean 用户信息
     * @return 索引位置
     */
    public int getBeanIndexByBean(PeerConnectionBean bean) {
        // Uses the bean's own equals, so the match depends on how PeerConnectionBean defines
        // equality.
        return getBeans().indexOf(bean);
    }

    /**
     * 添加用户
     *
     * @param index 用户索引
     * @param bean  用户信息
     */
    public void addBean(int index, PeerConnectionBean bean) {
        getBeans().add(index, bean);
    }

    /**
     * 添加用户
     *
     * @param bean 用户信息
     */
    public void addBean(PeerConnectionBean bean) {
        getBeans().add(bean);
    }

    /**
     * 删除指定位置的用户
     *
     * @param index 用户索引
     */
    public void removeBean(int index) {
        getBeans().remove(index);
    }

    /**
     * 移除用户
     *
     * @param bean 用户信息
     */
    public void removeBean(PeerConnectionBean bean) {
        // A bean that is not in the list gives index -1, which List.remove rejects with an
        // IndexOutOfBoundsException.
        removeBean(getBeanIndexByBean(bean));
    }

    /**
     * 清除用户信息
     */
    public void clearBeans() {
        getBeans().clear();
    }

    /**
     * 获取所有的用户信息
     * 需要遍历使用 {@link MemberOperatorHelper#getBeansCount()} 获取用户数量
     * {@link MemberOperatorHelper#getBeanByIndex(int)} 根据索引获取用户信息
     *
     * @return 用户信息
     */
    public List<PeerConnectionBean> getBeans() {
        return peerConnectionBeans;
    }

    /**
     * Snapshot of user ids in current order, used later as the tempOrder for the change checks.
     */
    public List<String> getUserIds() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < getBeansCount(); i++) {
            result.add(getBeanByIndex(i).getUserId());
        }
        return result;
    }

    /**
     * Snapshot pairing each user id with its current index.
     */
    public List<TempOrderBean> getCurrenOrderUser() {
        List<TempOrderBean> result = new ArrayList<>();
        for (int i = 0; i < getBeansCount(); i++) {
            result.add(new TempOrderBean(getBeanByIndex(i).getUserId(), i));
        }
        return result;
    }

    /**
     * Loops over tempOrder's size, so currentOrder must be at least that long.
     */
    public List<TempOrderBean> getChangeUsers(List<TempOrderBean> tempOrder, List<TempOrderBean> currentOrder) {
        List<TempOrderBean> result = new ArrayList<>();
        for (int i = 0, size = tempOrder.size(); i < size; i++) {
            if (!Objects.equals(tempOrder.get(i).getUserId(), currentOrder.get(i).getUserId())) {
                // contains uses TempOrderBean.equals, which compares user ids only, so the first
                // entry seen per user is kept. For example, temp [A0,B1] against current [B0,A1]
                // gives [A0,B0].
                if (!result.contains(tempOrder.get(i)))
                    result.add(tempOrder.get(i));
                if (!result.contains(currentOrder.get(i)))
                    result.add(currentOrder.get(i));
            }
        }
        return result;
    }

    /**
     * Returns current indexes whose user differs from the snapshot; tempOrder must have at least
     * as many entries as the list.
     */
    public List<Integer> getChangePosition(List<String> tempOrder) {
        List<Integer> changePosition = new ArrayList<>();
        for (int i = 0; i < getBeansCount(); i++) {
            if (!Objects.equals(tempOrder.get(i), getBeanByIndex(i).getUserId())) {
                changePosition.add(i);
            }
        }
        return changePosition;
    }

    /**
     * Same comparison as getChangePosition but returns the current user ids at the differing
     * positions.
     */
    public List<String> getChangedUserIds(List<String> tempOrder) {
        List<String> changePosition = new ArrayList<>();
        for (int i = 0; i < getBeansCount(); i++) {
            if (!Objects.equals(tempOrder.get(i), getBeanByIndex(i).getUserId())) {
                changePosition.add(getBeanByIndex(i).getUserId());
            }
        }
        return changePosition;
    }

    /**
     * Order-insensitive check that counts every matching pair. [A,B] against [B,A] counts 2 and
     * returns true. [A,A] against [A,B] also counts 2, because repeated entries each add one per
     * match.
     */
    public boolean isListEqual(List<String> list1, List<String> list2) {
        boolean result = false;
        if (list1.size() == list2.size()) {
            int containCount = 0;
            for (int i = 0; i < list2.size(); i++) {
                for (int j = 0; j < list1.size(); j++) {
                    if (Objects.equals(list2.get(i), list1.get(j))) {
                        containCount += 1;
                    }
                }
            }
            if (containCount == list2.size()) result = true;
        }
        return result;
    }

    /**
     * True when any visible user's current index is among the changed indexes. A visible user no
     * longer in the list maps to -1, which never appears there.
     */
    public boolean isRefreshLayout(List<String> visibleUsers, List<Integer> changeUsersIndex) {
        boolean refreshLayout = false;
        for (int i = 0; i < visibleUsers.size(); i++) {
            if (changeUsersIndex.contains(searchUserBeanIndex(visibleUsers.get(i)))) {
                refreshLayout = true;
                break;
            }
        }
        return refreshLayout;
    }

    /**
     * Pairs a user id with a position in an order snapshot; the index is only carried along.
     */
    public static class TempOrderBean {

        private String userId;

        private int index;

        public TempOrderBean(String userId, int index) {
            this.userId = userId;
            this.index = index;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * Equality and hash use only userId, so two snapshots of the same user at different
         * indexes count as equal.
         */
        @Override
        public boolean equals(Object as) {
            if (this == as) return true;
            if (as == null || getClass() != as.getClass()) return false;
            TempOrderBean that = (TempOrderBean) as;
            return Objects.equals(userId, that.userId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(userId);
        }
    }
}
