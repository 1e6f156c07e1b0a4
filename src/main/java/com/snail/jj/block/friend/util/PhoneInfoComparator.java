/*
 * Orders contact entries by sort letter, putting "@" before all letters and "#" after them.
 */
package com.snail.jj.block.friend.util;

import com.snail.jj.block.friend.bean.PhoneInfoBean;

import java.util.Comparator;

/**
 * 通讯录好友排序
 */

public class PhoneInfoComparator implements Comparator<PhoneInfoBean> {

    @Override
    public int compare(PhoneInfoBean o1, PhoneInfoBean o2) {
        //排序 '@' 、字母、 '#'
        if (o1.getSortLetter().equals(o2.getSortLetter())) {
            return 0;
        }
        // Example: "@" against "B" gives -1, "#" against "B" gives 1, and "A" against "B" falls
        // through to compareTo.
        if (o1.getSortLetter().equals("@")
                || o2.getSortLetter().equals("#")) {
            return -1;
        } else if (o1.getSortLetter().equals("#")
                || o2.getSortLetter().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetter().compareTo(o2.getSortLetter());
        }
    }
}
