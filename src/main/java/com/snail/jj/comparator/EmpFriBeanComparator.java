/*
 * Orders friend beans so users that OnlineCacheManager does not report offline come before offline
 * ones, asking the cache once per side on each comparison; two users in the same state, or a pair
 * with a null bean, compare equal, so a stable sort keeps their earlier order within each group.
 */
package com.snail.jj.comparator;

import com.snail.jj.chatsdk.OnlineCacheManager;
import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.Comparator;

/**
 * EmpFriBean的比较器<br/>
 */
public class EmpFriBeanComparator implements Comparator<EmpFriBean> {

    @Override
    public int compare(EmpFriBean lhs, EmpFriBean rhs) {
        if (lhs == null || rhs == null)
            return 0;
        if (OnlineCacheManager.getInstance().isOffline(lhs.getSUserid(), false)) {
            //若自己离线
            if (OnlineCacheManager.getInstance().isOffline(rhs.getSUserid(), false)) {
                //若对方离线
                return 0;
            } else {
                //若对方上线
                return 1;
            }
        } else {
            //若自己上线
            if (OnlineCacheManager.getInstance().isOffline(rhs.getSUserid(), false)) {
                //若对方离线
                return -1;
            } else {
                //若对方上线
                return 0;
            }
        }
    }
}
