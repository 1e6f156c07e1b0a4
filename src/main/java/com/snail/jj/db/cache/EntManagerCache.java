/*
 * Keeps an in-memory map from enterprise id to a map of employee id to manager bean, filled in
 * bulk from the database and extended incrementally. loadCache replaces the whole content with the
 * query result, and update merges new beans per enterprise. isMyEnt resolves a user id to its
 * employee entry in the given enterprise through EmpCache, then checks that employee id against
 * the manager map. The single shared instance means every caller sees the same map.
 */
package com.snail.jj.db.cache;

import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.net.product.bean.EntManagerBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企业管理人员缓存
 */
public class EntManagerCache {
    private static EntManagerCache entManagerCache;
    /**
     * Outer key is enterprise id; inner key is employee id, matching what update stores via
     * getSEmpId.
     */
    private Map<String, Map<String, EntManagerBean>> entManagerMap = new HashMap<>();

    public static EntManagerCache getInstance() {
        if (entManagerCache == null) {
            synchronized (EntManagerCache.class) {
                if (entManagerCache == null) {
                    entManagerCache = new EntManagerCache();
                }
            }
        }
        return entManagerCache;
    }

    public void loadCache() {
        long start = System.currentTimeMillis();
        Map<String, Map<String, EntManagerBean>> data = MySqlFactory.getInstance().getEntManagerDbManager().query();
        // Cleared before the null check, so a null or empty query result leaves the cache empty
        // instead of keeping stale entries.
        entManagerMap.clear();
        if (data != null && !data.isEmpty()) {
            entManagerMap.putAll(data);
        }
        Logger.i("EntManagerCache","-----------EntManagerCache loadCache time = " + (System.currentTimeMillis() - start));
    }

    private boolean isEntManager(String entId, String empId){
        // Works on a copy of the enterprise's inner map; an entId with no entry or an empty map
        // yields false.
        Map<String, EntManagerBean> entManagerBeanMap = new HashMap<>();
        Map<String, EntManagerBean> map = entManagerMap.get(entId);
        if (map != null && !map.isEmpty()) {
            entManagerBeanMap.putAll(map);
        }
        return entManagerBeanMap.isEmpty() ? false : entManagerBeanMap.containsKey(empId);
    }

    public boolean isMyEnt(String entId, String userid){
        List<EmpsBean> myEntEmpList = EmpCache.getInstance().getUserIdEmpsCache().get(userid);
        if (myEntEmpList != null && !myEntEmpList.isEmpty()) {
            for (EmpsBean bean : myEntEmpList) {
                // Only the first employee record whose enterprise id matches is checked, and the
                // loop returns on it whether or not that employee is a manager.
                if (entId.equals(bean.getSEntId())) {
                    return isEntManager(entId, bean.getSEmpId());
                }
            }
        }
        return false;
    }

    /**
     * A null or empty list is a no-op. A bean whose employee id is already present overwrites the
     * old bean, and nothing is ever removed here.
     */
    public synchronized void update(String entId, List<EntManagerBean> list){
        if (list == null || list.isEmpty()) {
            return;
        }
        Map<String, EntManagerBean> entManagerMapBean = entManagerMap.get(entId);
        if(entManagerMapBean==null){
            entManagerMapBean = new HashMap<>();
            entManagerMap.put(entId, entManagerMapBean);
        }
        for (EntManagerBean bean : list) {
            entManagerMapBean.put(bean.getSEmpId(), bean);
        }
    }
}
