/*
 * Orders friend beans so those with a non-empty avatar come before those without; beans in the
 * same group, or a pair with a null bean, compare equal, so a stable sort keeps their earlier
 * order.
 */
package com.snail.jj.comparator;

import android.text.TextUtils;

import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.Comparator;

/**
 * 有头像的好友排在前面的比较器
 */

public class EmpFriBeanAvatarComparator implements Comparator<EmpFriBean> {
    @Override
    public int compare(EmpFriBean t1, EmpFriBean t2) {
        if (t1 != null && t2 != null) {
            if (!TextUtils.isEmpty(t1.getSAvatar()) && TextUtils.isEmpty(t2.getSAvatar())) {
                return -1;
            } else if (TextUtils.isEmpty(t1.getSAvatar()) && !TextUtils.isEmpty(t2.getSAvatar())) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }
}
