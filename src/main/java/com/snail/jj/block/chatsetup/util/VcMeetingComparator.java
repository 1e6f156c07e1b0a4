/*
 * Sorts conference members with the moderator first, then by ascending function value, and by the
 * pinyin of the name when function values match.
 */
package com.snail.jj.block.chatsetup.util;

import com.snail.jj.block.chat.voiceconference.bean.VCHeadMemParam;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;

import java.util.Comparator;

/**
 * Description:会议成员比较器
 */
public class VcMeetingComparator implements Comparator<VCHeadMemParam> {
    @Override
    public int compare(VCHeadMemParam o1, VCHeadMemParam o2) {
        if (o1 == null || o2 == null) {
            return 0;
        }
        if (o1.isModerator()) {
            return -4;
        } else if (o2.isModerator()) {
            return 4;
        }

        // Example: functions 1 and 3 give 1 - 3 = -2, so the first member sorts earlier.
        if (o1.getFuction() == o2.getFuction()) {
            return PinyinUtil.getPinYin(o1.getmName()).compareTo(PinyinUtil.getPinYin(o2.getmName()));
        } else {
            return o1.getFuction() - o2.getFuction();
        }
    }
}
