/*
 * Builds, for every friend enterprise known to FriendEntCache, a per-enterprise employee list and
 * a flat user-id index, querying the database once per enterprise. loadCache clears both maps and
 * refills them under the class lock. isFriendEntEmp loads lazily while the user index is empty.
 */
package com.snail.jj.db.cache;

import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.FriendEntEmpBean;
import com.snail.jj.db.organi.test.FriendEntsBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendEntEmpCache {
    private final String TAG = FriendEntEmpCache.class.getSimpleName();
    private static FriendEntEmpCache cache;
    private Map<String, ArrayList<FriendEntEmpBean>> empMap = new HashMap<>();
    private Map<String, FriendEntEmpBean> userIdEmpsCache = new HashMap<>();

    public static FriendEntEmpCache getInstance() {
        if (cache == null) {
            synchronized (FriendEntEmpCache.class) {
                if (cache == null) {
                    cache = new FriendEntEmpCache();
                }
            }
        }
        return cache;
    }

    public void loadCache() {
        synchronized (FriendEntEmpCache.class) {
            long start = System.currentTimeMillis();
            ArrayList<FriendEntsBean> entsList = FriendEntCache.getInstance().getEntsList();
            // Cleared only after the enterprise list is fetched, so any lazy load of
            // FriendEntCache happens before the maps are emptied.
            empMap.clear();
            userIdEmpsCache.clear();
            for (FriendEntsBean bean : entsList) {
                loadCacheByEntId(bean.getEntFriendId());
            }
            Logger.i(TAG, "-------------------FriendEntEmpCache loadCache time = " + (System.currentTimeMillis() - start));
        }
    }

    private void loadCacheByEntId(String entId) {
        Map[] mapArray = MySqlFactory.getInstance().getFriendEntEmpsDbManager().queryEmpsByEntId(entId);
        // queryEmpsByEntId returns two maps: index 0 keyed by enterprise id, index 1 keyed by user
        // id.
        Map<String, ArrayList<FriendEntEmpBean>> empsMap = mapArray[0];
        Map<String, FriendEntEmpBean> userIdEmps = mapArray[1];
        // If the result has no entry for entId, a null list is stored under that key.
        empMap.put(entId, empsMap.get(entId));
        // putAll across enterprises means a user in two friend enterprises keeps the bean from the
        // enterprise loaded last.
        userIdEmpsCache.putAll(userIdEmps);
    }

    public boolean isFriendEntEmp(String userId) {
        // An empty index, including one left empty after a load, reloads on every call.
        if (userIdEmpsCache.isEmpty()) {
            loadCache();
        }
        return userIdEmpsCache.containsKey(userId);
    }
}
