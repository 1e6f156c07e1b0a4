/*
 * Sorts chat extension beans newest first by their time value, treating any pair with a missing
 * time as equal; the beans themselves must not be null.
 */
package com.snail.jj.comparator;

import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;

import java.util.Comparator;

/**
 * 按时间倒序排列的比较器
 */

public class ChatExtComparator implements Comparator<ChatExtendBean> {

    @Override
    public int compare(ChatExtendBean t1, ChatExtendBean t2) {
        if (t1.getTime() != null && t2.getTime() != null) {
            return t2.getTime().compareTo(t1.getTime());
        }
        return 0;
    }
}
