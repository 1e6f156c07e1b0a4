/*
 * Sort order for meeting members that puts the given creator ahead of everyone else and leaves all
 * other ties to VcMeetingComparator.
 */
package com.snail.jj.audio.util;

import com.snail.jj.block.chat.voiceconference.bean.VCHeadMemParam;
import com.snail.jj.block.chatsetup.util.VcMeetingComparator;

import java.util.Comparator;

/**
 * Voice meeting members in showing order: the meeting's creator first, then as
 * VcMeetingComparator orders them (moderator, state, name).
 */
public class AudioMemberComparator implements Comparator<VCHeadMemParam> {
    /**
     * May be null. In that case no member is put first and the whole order comes from byState.
     */
    private final String creator;
    private final VcMeetingComparator byState = new VcMeetingComparator();

    public AudioMemberComparator(String creator) {
        this.creator = creator;
    }

    @Override
    public int compare(VCHeadMemParam o1, VCHeadMemParam o2) {
        // A null entry compares equal to anything, so it stays wherever the sort places it.
        if (o1 == null || o2 == null) {
            return 0;
        }
        boolean first = creator != null && creator.equals(o1.getmUserId());
        boolean second = creator != null && creator.equals(o2.getmUserId());
        // Example: creator "a", o1 "a", o2 "b" gives first true and second false, so -1 puts o1
        // first. Two entries with the creator's id fall through to byState.
        if (first != second) {
            return first ? -1 : 1;
        }
        return byState.compare(o1, o2);
    }
}
