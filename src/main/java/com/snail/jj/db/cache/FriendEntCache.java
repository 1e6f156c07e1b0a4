/*
 * Loads the list of friend enterprises once and indexes it by enterprise id in a map, with both
 * built under the class lock in loadCache. Each getter triggers the load while its field is still
 * null, so the first access through any getter fills both fields.
 */
package com.snail.jj.db.cache;

import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.FriendEntsBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendEntCache {
    public static final String TAG = "FriendEntCache";
    /**
     * volatile so the double-checked getInstance publishes a fully built instance.
     */
    private volatile static FriendEntCache friendEntCache;
    private ArrayList<FriendEntsBean> entsList;
    private Map<String, FriendEntsBean> entMap;

    public static FriendEntCache getInstance() {
        if (friendEntCache == null) {
            synchronized (FriendEntCache.class) {
                if (friendEntCache == null) {
                    friendEntCache = new FriendEntCache();
                }
            }
        }
        return friendEntCache;
    }

    public void loadCache() {
        synchronized (FriendEntCache.class){
            long start = System.currentTimeMillis();
            entsList = new ArrayList<>();
            entMap = new HashMap<>();
            // The list created just above is replaced by the query result. entMap is filled from
            // it, and a later bean with a duplicate id overwrites the earlier one.
            entsList = MySqlFactory.getInstance().getFriendEntsDbManager().queryAllEntInfo();
            for (FriendEntsBean friendEntsBean : entsList) {
                entMap.put(friendEntsBean.getEntFriendId(), friendEntsBean);
            }
            Logger.i(TAG, "-------------------FriendEntCache loadCache time = " + (System.currentTimeMillis() - start));
        }
    }

    public ArrayList<FriendEntsBean> getEntsList() {
        // Null means never loaded; an empty result after loading does not trigger another load.
        if (entsList == null) {
            loadCache();
        }
        return entsList;
    }

    public FriendEntsBean getEnty(String entId) {
        if (entMap == null) {
            loadCache();
        }
        // Returns null for an unknown entId.
        return entMap.get(entId);
    }

    public boolean isFriendEnt(String entId) {
        if (entMap == null) {
            loadCache();
        }
        return entMap.containsKey(entId);
    }
}
