/*
 * Holds friends in three views rebuilt together from one database query: basesMap with every
 * friend row, friendsMap with the filtered friends keyed by user id, and friendsList with the same
 * filtered beans as a list. Readers load lazily while friendsMap is empty, so an account with no
 * filtered friends queries the database on every read. Writes either go to the database and reload
 * all views, or patch the maps and list in place. The in-place paths must keep friendsMap and
 * friendsList in step, since lookups use the map while getFriendInfoByPhone and the friend lists
 * iterate the list.
 */
package com.snail.jj.db.cache;

import android.content.ContentValues;

import com.snail.jj.CacheThreadUtil;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 类描述：好友数据缓存
 */

public class FriendCache {
    private final String TAG = FriendCache.class.getSimpleName();
    private static FriendCache friendsCache;
    private Map<String, FriendsBean> basesMap = new HashMap<>(); //key : userId   value : FriendsBean;基本的(没有好友关系筛选的)好友数据,包含所有互加好友和单向好友
    private Map<String, FriendsBean> friendsMap = new HashMap<>(); //key : userId   value : FriendsBean;筛选(过滤了FRI_STATUS,FRI_ISFRIEND,房间和陌生人)后的好友数据,包含多个企业的好友
    private ArrayList<FriendsBean> friendsList = new ArrayList<>();//筛选(过滤了FRI_STATUS,FRI_ISFRIEND,房间和陌生人)后的好友数据,包含多个企业的好友
    private FriCacheUpdateFinishListener friCacheUpdateFinishListener;

    public static FriendCache getInstance() {
        if (friendsCache == null) {
            synchronized (FriendCache.class) {
                if (friendsCache == null) {
                    friendsCache = new FriendCache();
                }
            }
        }
        return friendsCache;
    }

    public void loadCache() {
        // Locks on the class object, the same monitor getInstance uses, so two reloads cannot
        // interleave; readers take no lock and see either the old or the new map references.
        synchronized (FriendCache.class) {
            long start = System.currentTimeMillis();
            // Index 0 is the unfiltered map and index 1 the filtered map; the list is built from
            // the index 1 values, so it holds the same bean objects as friendsMap.
            Map<String, FriendsBean>[] arr = MySqlFactory.getInstance().getFrisDbManager().queryAllFriends();
            basesMap = arr[0];
            friendsMap = arr[1];
            friendsList = new ArrayList<>(arr[1].values());
            Logger.i(TAG, "-----------FriendCache loadCache time = " + (System.currentTimeMillis() - start));
        }
    }

    public FriendsBean loadCacheByUserId(String userId) {
        FriendsBean entsBean = getBaseList().get(userId);
        if (entsBean != null) {
            return entsBean;
        }
        entsBean = MySqlFactory.getInstance().getFrisDbManager().queryFriendByUserId(userId);
        if (entsBean != null) {
            // Only basesMap is extended; friendsMap and friendsList are not changed by a
            // single-user lookup.
            basesMap.put(userId, entsBean);
        }
        return entsBean;
    }

    /**
     * 获取基本的好友数据
     */
    public Map<String, FriendsBean> getBaseList() {
        // The emptiness test is on friendsMap, not basesMap, so basesMap is reloaded whenever the
        // filtered view is empty.
        if (friendsMap.isEmpty()) {
            loadCache();
        }
        return basesMap;
    }

    /**
     * 获取缓存中的好友数据
     */
    private ArrayList<FriendsBean> getFriendsList() {
        if (friendsMap.isEmpty()) {
            loadCache();
        }
        // Returns a copy, so callers can change the result without touching friendsList.
        ArrayList<FriendsBean> list = new ArrayList<>();
        list.addAll(friendsList);
        return list;
    }

    /**
     * 获取自己的好友(每个企业获取一个)
     */
    public ArrayList<EmpFriBean> getMyFriList() {
        ArrayList<FriendsBean> friendsList = getFriendsList();
        if (friendsList == null) {
            return null;
        }
        ArrayList<EmpFriBean> list = new ArrayList<>();
        for (FriendsBean bean : friendsList) {
            // Skips the logged-in account's own entry. Only the first EmpFriBean per friend is
            // kept, so each friend appears once, and a friend with no FriEntCache entries is left
            // out.
            if (!AccountUtils.getAccountName().equals(bean.getSUserId())) {
                ArrayList<EmpFriBean> empFriBeans = FriEntCache.getInstance().getFriEmpMsgById(bean.getSUserId());
                if (empFriBeans != null && !empFriBeans.isEmpty()) {
                    list.add(empFriBeans.get(0));
                }
            }
        }
        return list;
    }

    /**
     * 获取自己的好友(每个企业获取多个好友)
     */
    public ArrayList<EmpFriBean> getMyFriends() {
        ArrayList<FriendsBean> friendsList = getFriendsList();
        if (friendsList == null) {
            return null;
        }
        ArrayList<EmpFriBean> list = new ArrayList<>();
        for (FriendsBean bean : friendsList) {
            if (!AccountUtils.getAccountName().equals(bean.getSUserId())) {
                ArrayList<EmpFriBean> empFriBeans = FriEntCache.getInstance().getFriEmpMsgById(bean.getSUserId());
                if (empFriBeans != null && !empFriBeans.isEmpty()) {
                    // Unlike getMyFriList, every employee record of the friend is added, so one
                    // friend can appear several times, once per enterprise.
                    list.addAll(empFriBeans);
                }
            }
        }
        return list;
    }

    /**
     * 根据userid判断是否是自己的好友
     */
    public boolean isFriend(String userId) {
        if (friendsMap.isEmpty()) {
            loadCache();
        }
        FriendsBean fri = friendsMap.get(userId);
        // Both fields must be "y" ignoring case; e.g., status "Y" with isFriend "n" returns false.
        return fri != null && "y".equalsIgnoreCase(fri.getSStatus()) && "y".equalsIgnoreCase(fri.getCIsFriend());
    }

    /**
     * 根据userid判断是否在好友列表
     */
    public boolean isInMyFriendList(String userId) {
        if (friendsMap.isEmpty()) {
            loadCache();
        }
        FriendsBean fri = friendsMap.get(userId);
        // Looser than isFriend: only sStatus is checked, so one-way entries with status "y" count.
        return fri != null && "y".equalsIgnoreCase(fri.getSStatus());
    }

    /**
     * 根据userid判断是否可以和此人聊天
     */
    public boolean canSendMessage(String userId) {
        if (friendsMap.isEmpty()) {
            loadCache();
        }
        FriendsBean fri = friendsMap.get(userId);
        // Only cIsFriend is checked here, not sStatus.
        if (fri != null && "y".equalsIgnoreCase(fri.getCIsFriend())) {
            return true;
        } else {
            // When FriEntCache reports it was cleared, the whole cache set is reset and reloaded,
            // then the user is looked up through basesMap or the database; otherwise a miss
            // returns false.
            if (FriEntCache.getInstance().isCacheClear()) { //缓存被清空了,需要强制加载
                CacheThreadUtil.getInstance().reset();
                CacheThreadUtil.getInstance().loadCache();
                FriendsBean friendsBean = loadCacheByUserId(userId);
                return friendsBean != null && "y".equalsIgnoreCase(friendsBean.getCIsFriend());
            }
            return false;
        }
    }

    /**
     * 根据手机号判断是否是自己的好友
     */
    public boolean judgeIsFriendByPhone(String phone) {
        if (friendsMap.isEmpty()) {
            loadCache();
        }
        for (FriendsBean fri : friendsMap.values()) {
            if (fri != null) {
                // Matches an exact number or any mobile that contains the given digits; e.g.,
                // phone "1234" matches "13912345678". phone must be non-null.
                if (phone.equals(fri.getSMobile()) || (fri.getSMobile() != null && fri.getSMobile().contains(phone))) {
                    if ("y".equalsIgnoreCase(fri.getCIsFriend()) && "y".equalsIgnoreCase(fri.getSStatus())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 通过手机号获取好友信息(返回第一个匹配的好友)
     */
    public FriendsBean getFriendInfoByPhone(String phone) {
        if (friendsMap.isEmpty()) {
            loadCache();
        }
        FriendsBean friendsBean = null;
        // Iterates friendsList in its order and returns the first substring match without checking
        // friend status, or null when none matches.
        for (FriendsBean bean : friendsList) {
            if (bean.getSMobile() != null && bean.getSMobile().contains(phone)) {
                friendsBean = bean;
                break;
            }
        }
        return friendsBean;
    }

    public void addFriend(FriendsBean bean) {
        // Replace-then-reload on the calling thread, so all three views reflect the new row before
        // the broadcast.
        MySqlFactory.getInstance().getFrisDbManager().replace(bean);
        loadCache();
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_FRIENDS);
    }

    public void update(final String userId, final ContentValues values) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // user_id is put into the caller's ContentValues object, so the caller sees that
                // change.
                values.put("user_id", userId);
                MySqlFactory.getInstance().getFrisDbManager().update(userId, values);
                loadCache();
                ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_FRIENDS);
                if (friCacheUpdateFinishListener != null) {
                    // Fired on every update; this listener is not cleared after use.
                    friCacheUpdateFinishListener.onFriUpdateFinish();
                }
                // When values holds no remark, null is passed on.
                String remark = (String) values.get("remark"); //修改备注名时需要修改头像昵称
                MessageListStatisCache.getInstance().updateChatHeaderUrl(userId, remark, true);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(r);
    }

    public void delFriend(String userId) {
        MySqlFactory.getInstance().getFrisDbManager().delFriend(userId);
        // Removes from friendsList and friendsMap but not basesMap, so getBaseList still returns
        // the deleted user until the next reload.
        removeFriByUserId(userId);
        friendsMap.remove(userId);
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_FRIENDS);
    }

    /**
     * 移除userId对应的好友
     */
    private void removeFriByUserId(String userId) {
        FriendsBean friendsBean = null;
        for (FriendsBean bean : friendsList) {
            // Every bean in the list must have a non-null user id.
            if (bean.getSUserId().equals(userId)) {
                friendsBean = bean;
                break;
            }
        }
        if (friendsBean != null) {
            friendsList.remove(friendsBean);
        }
    }

    public interface FriCacheUpdateFinishListener {
        void onFriUpdateFinish();
    }

    public void setFriCacheUpdateFinishListener(FriCacheUpdateFinishListener friCacheUpdateFinishListener) {
        this.friCacheUpdateFinishListener = friCacheUpdateFinishListener;
    }

    public void update(List<FriendsBean> list) {
        if(null==list||list.isEmpty()){
            return;
        }
        for (FriendsBean bean : list){
            // A bean with a null status throws here. Status "n" in any case removes; any other
            // status adds only when the user is not already cached, so existing beans are not
            // replaced.
            String status = bean.getSStatus().toLowerCase();
            String userId = bean.getSUserId();
            FriendsBean cacheBean = friendsMap.get(userId);
            if (Objects.equals(status, "n")) { //删除
                if (cacheBean != null) {
                    friendsMap.remove(userId);
                    // Removes by the cached bean object, which after loadCache is the same
                    // instance held in the list.
                    friendsList.remove(cacheBean);
                }
            }else{ // 新增
                if (cacheBean == null) {
                    friendsMap.put(userId, bean);
                    basesMap.put(userId, bean);
                    friendsList.add(bean);
                }
            }
        }
    }

    public void updateRemark(ArrayList<FriendsBean> lists) {
        if(lists==null||lists.isEmpty()){
            return;
        }
        for (FriendsBean bean : lists){
            String remark = bean.getSRemark();
            String userId = bean.getSUserId();
            FriendsBean cacheBean = friendsMap.get(userId);
            if (cacheBean != null) {
                // An existing bean gets only its remark updated in place; an unknown user is added
                // to all three views.
                cacheBean.setSRemark(remark);
            } else {
                friendsMap.put(userId, bean);
                basesMap.put(userId, bean);
                friendsList.add(bean);
            }
            // Drops and reloads the FriEntCache entry so records derived from this friend pick up
            // the new remark.
            FriEntCache.getInstance().remove(userId);
            FriEntCache.getInstance().loadCacheByUserId(userId);
        }
    }
}
