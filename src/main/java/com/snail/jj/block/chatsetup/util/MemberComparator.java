/*
 * Orders chat-setup member entries for display: the main member first, then online members before
 * offline ones, each group sorted by the pinyin of the name, and function entries last. Online
 * state is read from OnlineCacheManager each time two entries are compared.
 */
package com.snail.jj.block.chatsetup.util;

import com.snail.jj.block.chatsetup.ui.HeadMemParam;
import com.snail.jj.chatsdk.OnlineCacheManager;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;

import java.util.Comparator;

/**
 * Description: 聊天设置界面，成员列表比较器
 * 群主，群系统功能，在线(离线) 职员 群成员
 */
public class MemberComparator implements Comparator<HeadMemParam> {
    @Override
    public int compare(HeadMemParam o1, HeadMemParam o2) {
        // A null on either side counts as equal to anything.
        if (o1 == null || o2 == null) {
            return 0;
        }
        if (o1.isMainMember()) {
            return -1;
        }
        if (o2.isMainMember()) {
            return 1;
        }
        // Two function entries tie at 0; a function entry against an ordinary member returns 1, so
        // function entries sort after every member.
        if (o1.isMemFuc()) {
            return o2.isMemFuc() ? 0 : 1;
        }
        if (o2.isMemFuc()) {
            return -1;
        }
        // Example: offline o1 against online o2 returns 1, so o1 goes later; two offline entries
        // fall back to name order.
        boolean o1Offline = OnlineCacheManager.getInstance().isOffline(o1.getUserId(), false);
        if (o1Offline) {
            boolean o2Offline = OnlineCacheManager.getInstance().isOffline(o2.getUserId(), false);
            if (o2Offline) {
                return PinyinUtil.getPinYin(o1.getmName()).compareTo(PinyinUtil.getPinYin(o2.getmName()));
            } else {
                return 1;
            }
        }

        boolean o2Offline = OnlineCacheManager.getInstance().isOffline(o2.getUserId(), false);
        if (o2Offline) {
            return -1;
        }
        return PinyinUtil.getPinYin(o1.getmName()).compareTo(PinyinUtil.getPinYin(o2.getmName()));
    }


}
