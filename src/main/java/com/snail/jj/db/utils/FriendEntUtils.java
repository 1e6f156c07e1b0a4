/*
 * Answers friend-enterprise questions. Whether an enterprise is a friend comes from the database
 * manager, and whether an employee belongs to one comes from the in-memory cache. Keyword search
 * walks every cached friend enterprise and queries its employees in the database.
 */
package com.snail.jj.db.utils;

import android.text.TextUtils;

import com.snail.jj.db.cache.FriendEntCache;
import com.snail.jj.db.cache.FriendEntEmpCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.db.organi.test.FriendEntsBean;

import java.util.ArrayList;
import java.util.List;

public class FriendEntUtils {
    /**
     * 查询好友企业
     *
     * @param entId 企业id
     * @return true, 好友企业
     */
    public static boolean isFriendEnt(String entId) {
        return MySqlFactory.getInstance().getFriendEntsDbManager().isFriendEnt(entId);
    }

    /**
     * 查询好友企业员工
     *
     * @param empId 员工id
     * @return true, 好友企业员工
     */
    public static boolean isFriendEntEmp(String empId) {
        return FriendEntEmpCache.getInstance().isFriendEntEmp(empId);
    }

    /**
     * 模糊查找所有好友企业中包含关键字的员工
     */
    public synchronized static List<EmpsBean> searchFriendEntEmp(String key) {
        List<EmpsBean> result = new ArrayList<>();
        // A null or empty key returns an empty list without touching the cache.
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        // Results from all enterprises are joined in cache order with no de-duplication. The class
        // lock makes concurrent searches run one at a time.
        List<FriendEntsBean> ents = FriendEntCache.getInstance().getEntsList();
        for (FriendEntsBean ent : ents) {
            List<EmpsBean> empsBeen = MySqlFactory.getInstance().getFriendEntEmpsDbManager().queryEmpByKey(ent.getEntFriendId(), key);
            if (!empsBeen.isEmpty()) {
                result.addAll(empsBeen);
            }
        }
        return result;
    }
}
