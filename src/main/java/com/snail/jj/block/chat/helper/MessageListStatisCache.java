/*
 * Keeps conversation summaries in a map keyed by chat jid, filled from the database on the first
 * read and again after clear. Queries read the map while holding the instance lock. Each edit
 * changes one bean under the lock, then writes it back through the statis manager and announces it
 * outside the lock. Announcements go two ways: registered listeners are called on the main thread
 * through a posted runnable, and the unread-count broadcast is sent at once from the calling
 * thread. Deleting a conversation only empties its latest-message fields, so the bean stays cached
 * with its top and do-not-disturb flags.
 */
package com.snail.jj.block.chat.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.Constants;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.StatisBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会话列表缓存：statistical_chat 表在内存中的副本。每次修改写回数据库，
 * 并在主线程通知会话列表刷新（OnPerformStateListener）。
 */
public class MessageListStatisCache {

    /**
     * Both callbacks run on the main thread; the single-bean form follows an edit or
     * updateStatisBean, and the list form follows refreshStatisBeans.
     */
    public interface OnPerformStateListener {
        void onResult(StatisBean bean);

        void onResult(List<StatisBean> list);
    }

    /**
     * Being volatile lets the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MessageListStatisCache instance;
    /**
     * Insertion order is kept, and replacing an existing jid keeps its place, so list queries
     * return conversations in first-seen order. It is read and written under this object's lock.
     */
    private final Map<String, StatisBean> cache = new LinkedHashMap<>();
    /**
     * Copy-on-write lets listeners be added or removed from any thread while the posted runnable
     * iterates a snapshot.
     */
    private final List<OnPerformStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * False until load runs, and false again after clear.
     */
    private boolean loaded;

    public static MessageListStatisCache getInstance() {
        if (instance == null) {
            synchronized (MessageListStatisCache.class) {
                if (instance == null) {
                    instance = new MessageListStatisCache();
                }
            }
        }
        return instance;
    }

    /**
     * The lock is reentrant, so synchronized callers can call this freely. The flag is set before
     * the database read. Each loaded bean gets setAdd(false) and replaces any bean already stored
     * under the same jid.
     */
    private synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        List<StatisBean> list = MySqlFactory.getInstance().getStatisManager().searchChatLastestMessage(null, false, false);
        if (list != null) {
            for (StatisBean bean : list) {
                bean.setAdd(false);
                cache.put(bean.getChatJid(), bean);
            }
        }
    }

    /**
     * 切换账号后重新从数据库加载
     */
    public synchronized void clear() {
        // Clearing the flag makes the next query reread the table, so no bean from the previous
        // account survives.
        cache.clear();
        loaded = false;
    }

    public void addRefreshListener(OnPerformStateListener l) {
        // A listener already present is not added again, so each one is called once per
        // announcement.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeRefreshListener(OnPerformStateListener l) {
        listeners.remove(l);
    }

    private void save(StatisBean bean) {
        MySqlFactory.getInstance().getStatisManager().replaceStatis(bean);
    }

    private void perform(final StatisBean bean) {
        // Listener calls are queued on the main looper, so they run after this method returns and
        // may see the bean after later edits have changed it.
        mainHandler.post(() -> {
            for (OnPerformStateListener l : listeners) {
                l.onResult(bean);
            }
        });
        // Sent right away on the calling thread; it does not wait for the queued listener calls.
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_MESSAGE_COUNT);
    }

    private void perform(final List<StatisBean> list) {
        mainHandler.post(() -> {
            for (OnPerformStateListener l : listeners) {
                l.onResult(list);
            }
        });
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_MESSAGE_COUNT);
    }

    /**
     * 有最新消息的会话
     */
    public synchronized List<StatisBean> getStatisBeanList() {
        load();
        List<StatisBean> list = new ArrayList<>();
        for (StatisBean bean : cache.values()) {
            // Only conversations with a latest time are listed. deleteLatestMessage clears that
            // time, which hides the conversation here while it stays cached.
            if (!TextUtils.isEmpty(bean.getChatLastestTime())) {
                list.add(bean);
            }
        }
        return list;
    }

    public synchronized int getAllUnReadCount() {
        load();
        int count = 0;
        for (StatisBean bean : cache.values()) {
            // Negative counts are treated as zero: counts 3, -1 and 2 give 5.
            count += Math.max(0, bean.getChatUnreadMessages());
        }
        return count;
    }

    public synchronized int getUnReadCount(String chatJid) {
        load();
        StatisBean bean = cache.get(chatJid);
        return bean == null ? 0 : Math.max(0, bean.getChatUnreadMessages());
    }

    public synchronized List<String> getAllUnReadList() {
        load();
        ArrayList<String> list = new ArrayList<>();
        for (StatisBean bean : cache.values()) {
            // Only strictly positive counts qualify, so negative stored values are skipped like
            // zero.
            if (bean.getChatUnreadMessages() > 0) {
                list.add(bean.getChatJid());
            }
        }
        return list;
    }

    public synchronized List<String> getNoDistrubingList() {
        load();
        List<String> list = new ArrayList<>();
        for (StatisBean bean : cache.values()) {
            if (bean.getChatNodisturbing() == 1) {
                list.add(bean.getChatJid());
            }
        }
        return list;
    }

    public synchronized boolean isNoDistrubing(String chatJid) {
        StatisBean bean = getStatisBean(chatJid);
        return bean != null && bean.getChatNodisturbing() == 1;
    }

    public synchronized boolean isTop(String chatJid) {
        StatisBean bean = getStatisBean(chatJid);
        return bean != null && bean.getChatTop() == 1;
    }

    /**
     * 会话信息，没有时新建（未保存）
     */
    public synchronized StatisBean getStatisInfo(String chatJid) {
        // A cached bean is returned as the same object the map holds. Otherwise a fresh bean with
        // zero counters is built, and it is not cached, saved or announced. Its chat type is 0 for
        // a group jid and 1 otherwise.
        StatisBean bean = getStatisBean(chatJid);
        if (bean == null) {
            bean = new StatisBean();
            bean.setChatJid(chatJid);
            bean.setChatUnreadMessages(0);
            bean.setChatTop(0);
            bean.setChatSign(0);
            bean.setChatNodisturbing(0);
            bean.setChatType(XmppTools.getInstance().isGroupChat(chatJid) ? 0 : 1);
        }
        return bean;
    }

    public synchronized StatisBean getStatisBean(String chatJid) {
        load();
        // A null jid returns null without touching the map.
        return chatJid == null ? null : cache.get(chatJid);
    }

    public synchronized String getDraft(String chatJid) {
        StatisBean bean = getStatisBean(chatJid);
        return bean == null ? null : bean.getChatDraft();
    }

    public void updateDraft(String chatJid, String draft) {
        edit(chatJid, true, bean -> {
            bean.setChatDraft(draft);
            // A draft on a conversation with no latest time stamps the current time in
            // milliseconds, so a draft-only conversation appears in getStatisBeanList. Clearing
            // the draft later leaves that time in place.
            if (TextUtils.isEmpty(bean.getChatLastestTime()) && !TextUtils.isEmpty(draft)) {
                bean.setChatLastestTime(String.valueOf(System.currentTimeMillis()));
            }
        });
    }

    public void removeMessageCountAndSign(String chatJid) {
        // create is false here, so an unknown jid is ignored instead of getting a new entry.
        edit(chatJid, false, bean -> {
            bean.setChatUnreadMessages(0);
            bean.setChatSign(0);
        });
    }

    /**
     * @param all true 清空未读数，false 减一
     */
    public void removeUnReadMessageCount(String chatJid, boolean all) {
        // The decrement stops at zero: 1 becomes 0 and 0 stays 0.
        edit(chatJid, false, bean -> bean.setChatUnreadMessages(all ? 0 : Math.max(0, bean.getChatUnreadMessages() - 1)));
    }

    /**
     * @param add true 未读数加一，false 减一
     */
    public void updateUnReadMessageCount(String chatJid, boolean add) {
        edit(chatJid, true, bean -> {
            // A negative stored count is raised to zero first, so -2 becomes 1 when adding and
            // stays 0 when subtracting.
            int count = Math.max(0, bean.getChatUnreadMessages());
            bean.setChatUnreadMessages(add ? count + 1 : Math.max(0, count - 1));
        });
    }

    public void updateUnReadMessageCount(String chatJid, int count) {
        // Negative input is stored as 0.
        edit(chatJid, true, bean -> bean.setChatUnreadMessages(Math.max(0, count)));
    }

    /**
     * @param sendState 最新消息发送状态，-1 不修改
     */
    public void updateChatLastestMessage(String chatJid, int sendState, int unreadCount, String message,
                                         String date, String name, String messageId) {
        edit(chatJid, true, bean -> {
            // Passing -1 keeps the previous latest-message type.
            if (sendState != -1) {
                bean.setChatLastestMessageType(sendState);
            }
            // Unlike the other counter setters, unreadCount is stored exactly as given, without
            // raising negatives to zero.
            bean.setChatUnreadMessages(unreadCount);
            bean.setChatLastestMessage(message);
            bean.setChatLastestTime(date);
            // An empty name keeps the existing chat name.
            if (!TextUtils.isEmpty(name)) {
                bean.setChatName(name);
            }
            bean.setChatMessageId(messageId);
        });
    }

    public void updateStatisBean(StatisBean bean) {
        // The passed object replaces the cached one for its jid, so later edits change the
        // caller's instance.
        synchronized (this) {
            load();
            cache.put(bean.getChatJid(), bean);
        }
        save(bean);
        perform(bean);
    }

    public void refreshStatisBeans(List<StatisBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (this) {
            load();
            for (StatisBean bean : list) {
                cache.put(bean.getChatJid(), bean);
            }
        }
        for (StatisBean bean : list) {
            save(bean);
        }
        // Listeners get one read-only copy of the batch, so later changes to the caller's list do
        // not reach them.
        perform(Collections.unmodifiableList(new ArrayList<>(list)));
    }

    public void updateTop(String chatJid, boolean top) {
        edit(chatJid, true, bean -> bean.setChatTop(top ? 1 : 0));
    }

    public void updateNoDistrubing(String chatJid, boolean noDisturbing) {
        edit(chatJid, true, bean -> bean.setChatNodisturbing(noDisturbing ? 1 : 0));
    }

    /**
     * 从会话列表中去掉该会话（保留置顶、免打扰设置）
     */
    public void deleteLatestMessage(String chatJid) {
        // The top and do-not-disturb flags survive. create is false, so an unknown jid changes
        // nothing.
        edit(chatJid, false, bean -> {
            bean.setChatLastestMessage(null);
            bean.setChatLastestTime(null);
            bean.setChatMessageId(null);
            bean.setChatDraft(null);
            bean.setChatUnreadMessages(0);
        });
    }

    /**
     * 好友备注或头像变化后刷新会话
     */
    public void updateChatHeaderUrl(String chatJid, String remark, boolean isRemark) {
        // With isRemark false no field changes, but the bean is still saved and the listeners and
        // count broadcast still fire.
        edit(chatJid, false, bean -> {
            if (isRemark) {
                bean.setChatRemark(remark);
            }
        });
    }

    /**
     * The mutation applied to one bean while edit holds the lock.
     */
    private interface Change {
        void apply(StatisBean bean);
    }

    /**
     * 修改一个会话（create 为 true 时没有则新建），保存并通知列表
     */
    private void edit(String chatJid, boolean create, Change change) {
        // The lock covers lookup, change and map update, so no query sees a half-applied change.
        // The database write and the announcements run afterwards without the lock. With create
        // false, a missing jid returns before any save or notification.
        StatisBean bean;
        synchronized (this) {
            bean = create ? getStatisInfo(chatJid) : getStatisBean(chatJid);
            if (bean == null) {
                return;
            }
            change.apply(bean);
            cache.put(chatJid, bean);
        }
        save(bean);
        perform(bean);
    }
}
