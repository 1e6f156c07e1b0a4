/*
 * Holds service-number beans for the enterprises listed in EntCache, loaded with one query on
 * their ids and merged with incremental updates. Every method is synchronized on the instance, so
 * loads, reads and updates do not interleave. Reads load lazily while the list is empty, and
 * getServerNumList returns a copy.
 */
package com.snail.jj.db.cache;

import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.net.product.bean.ServerNumBean;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 服务号缓存
 */
public class ServerNumCache {
    private static ServerNumCache serverNumCache;
    private ArrayList<ServerNumBean> serverNumList = new ArrayList<>();

    public static ServerNumCache getInstance() {
        if (serverNumCache == null) {
            synchronized (ServerNumCache.class) {
                if (serverNumCache == null) {
                    serverNumCache = new ServerNumCache();
                }
            }
        }
        return serverNumCache;
    }

    public synchronized void loadCache() {
        long start = System.currentTimeMillis();
        // Cleared first, so when EntCache has no enterprises the method returns early with an
        // empty list, and the next read tries again.
        serverNumList.clear();
        ArrayList<EntsBean> entsBeanList = EntCache.getInstance().getEntsList();
        String[] serverIds = null;
        if (entsBeanList != null && !entsBeanList.isEmpty()) {
            // One id per enterprise in list order; e.g., three enterprises give a three-element id
            // array.
            serverIds = new String[entsBeanList.size()];
            for (int i = 0; i < entsBeanList.size(); i++) {
                serverIds[i] = entsBeanList.get(i).getSEntId();
            }
        } else {
            return;
        }
        // The list reference is replaced by the query result rather than refilled.
        serverNumList = MySqlFactory.getInstance().getServerNumDbManager().queryAllServerNumInfo(serverIds);
        Logger.i("ServerNumCache","-----------ServerNumCache loadCache time = " + (System.currentTimeMillis() - start));
    }

    public synchronized ArrayList<ServerNumBean> getServerNumList() {
        if (serverNumList.isEmpty()) {
            loadCache();
        }
        ArrayList<ServerNumBean> list = new ArrayList<>();
        list.addAll(serverNumList);
        return list;
    }

    public synchronized ServerNumBean getSerNumByUserId(String userid) {
        if (serverNumList.isEmpty()) {
            loadCache();
        }
        ServerNumBean bean = null;
        for (ServerNumBean numBean : serverNumList) {
            // userid must be non-null; returns the first bean with that user id, or null.
            if (userid.equals(numBean.getSUserId())) {
                bean = numBean;
                break;
            }
        }
        return bean;
    }

    public synchronized void update(List<ServerNumBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<ServerNumBean> removeList = new ArrayList<>();
        // An old bean is replaced when both its enterprise id and user id equal those of a new
        // bean, and Objects.equals lets two null ids match. E.g., old (E1,U1),(E1,U2) with new
        // (E1,U1) leaves (E1,U2) followed by the new (E1,U1).
        for (ServerNumBean oldBean : serverNumList) {
            for (ServerNumBean newBean : list) {
                if (Objects.equals(oldBean.getEntId(), newBean.getEntId()) && Objects.equals(oldBean.getSUserId(), newBean.getSUserId())) {
                    removeList.add(oldBean);
                }
            }
        }
        // Removal happens after the loops so the list is not changed while it is being iterated;
        // the new beans are appended at the end.
        serverNumList.removeAll(removeList);
        serverNumList.addAll(list);
    }
}
