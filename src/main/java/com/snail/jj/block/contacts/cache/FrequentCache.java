/*
 * Keeps the process-wide list of frequent-contact IDs in memory, backed by a frequent-contacts
 * database table. loadFrequentEmpCache replaces the list from the database, drops IDs that
 * FriendOperateUtil.judgeChat rejects from both memory and database, then broadcasts
 * ACTION_FREQUENT_EMP_DATA_CHANGED. operaFrequentCache and update edit only the in-memory list.
 * Writers and getFrequentEmpCache synchronize on mLockObject, and getFrequentEmpCache turns each
 * ID into its first EmpFriBean from FriEntCache.
 */
package com.snail.jj.block.contacts.cache;

import android.content.Intent;

import com.snail.jj.MyApplication;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 常用联系人缓存。
 */
public class FrequentCache {
    private static FrequentCache sInstance;
    private List<String> mFrequentCache = new ArrayList<>();
    /**
     * Guards changes to mFrequentCache; isFreqUser and getFrequentCache read the list without
     * taking it.
     */
    private Object mLockObject = new Object();

    private FrequentCache() {

    }

    /**
     * Creates the single instance on first call, taking the class lock only while sInstance is
     * still null.
     */
    public static FrequentCache getInstance() {
        if (sInstance == null) {
            synchronized (FrequentCache.class) {
                if (sInstance == null) {
                    sInstance = new FrequentCache();
                }
            }
        }
        return sInstance;
    }

    public void loadFrequentEmpCache() {
        synchronized (mLockObject) {
            long start = System.currentTimeMillis();
            mFrequentCache = MySqlFactory.getInstance().getFrequentDbManage().queryFrequent();
            // Rejected IDs are gathered here and removed after the loop, because removing inside
            // the for-each over mFrequentCache would throw ConcurrentModificationException.
            List<String> unChat = new ArrayList<>(2);
            for (String jid : mFrequentCache) {
                boolean b = FriendOperateUtil.judgeChat(jid);
                if (!b) {
                    unChat.add(jid);
                }
            }

            // Rejected IDs are removed from both the list and the database, so they are not read
            // back on the next load.
            if (!unChat.isEmpty()) {
                mFrequentCache.removeAll(unChat);
                MySqlFactory.getInstance().getFrequentDbManage().bulkDelete(unChat);
            }

            notifyFreEmpChanged();
            Logger.i("FrequentCache", "-----------FrequentCache loadFrequentEmpCache time = " + (System.currentTimeMillis() - start));
        }
    }

    public boolean isFreqUser(String userId) {
        return mFrequentCache.contains(userId);
    }

    /**
     * Builds a new list. IDs with no entry in FriEntCache are skipped, so the result can be
     * shorter than the ID list.
     */
    public List<EmpFriBean> getFrequentEmpCache() {
        List<EmpFriBean> resultList = new ArrayList<>();
        synchronized (mLockObject) {
            for (String userId : mFrequentCache) {
                List<EmpFriBean> empFris = FriEntCache.getInstance().getFriEmpMsgById(userId);
                if (empFris != null && !empFris.isEmpty()) {
                    resultList.add(empFris.get(0));
                }
            }
        }
        return resultList;
    }

    /**
     * Returns the list object itself, not a copy.
     */
    public List<String> getFrequentCache() {
        return mFrequentCache;
    }

    public void clearFrequentEmpCache() {
        synchronized (mLockObject) {
            mFrequentCache.clear();
        }
    }

    private void notifyFreEmpChanged() {
        Intent intent = new Intent();
        intent.setAction(Constants.IntentAction.ACTION_FREQUENT_EMP_DATA_CHANGED);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Adds or removes one ID, never creating a duplicate, without touching the database, then
     * broadcasts the change after releasing the lock.
     */
    public void operaFrequentCache(String jid, boolean isAdd) {
        synchronized (mLockObject) {
            if (isAdd) {
                if (!mFrequentCache.contains(jid)) {
                    mFrequentCache.add(jid);
                }
            } else {
                if (mFrequentCache.contains(jid)) {
                    mFrequentCache.remove(jid);
                }
            }
        }

        notifyFreEmpChanged();
    }

    /**
     * Applies inserts before deletes, so an ID in both lists ends up removed. A null list is
     * skipped, and no broadcast is sent.
     */
    public void update(List<String> insertData, List<String> deleteData) {
        synchronized (mLockObject) {
            if (insertData != null) {
                for (String insert : insertData) {
                    if (!mFrequentCache.contains(insert))
                        mFrequentCache.add(insert);
                }
            }

            if (deleteData != null) {
                for (String delete : deleteData) {
                    if (mFrequentCache.contains(delete))
                        mFrequentCache.remove(delete);
                }
            }
        }
    }
}
