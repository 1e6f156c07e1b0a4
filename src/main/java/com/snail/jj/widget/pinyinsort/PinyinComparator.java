/*
 * Sorts EmpFriBean entries for a letter-indexed list by their sort-letter strings, so entries of
 * the same letter sit together.
 */
package com.snail.jj.widget.pinyinsort;

import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<EmpFriBean> {

    /**
     * Orders by sort letters with "#" last. Null values sort after all others.
     */
    public int compare(EmpFriBean o1, EmpFriBean o2) {
        if (o1.getSortLetters() != null && o2.getSortLetters() != null) {
            if ("#".equals(o1.getSortLetters())) {
                if ("#".equals(o2.getSortLetters())){
                    return 0;
                }
                return 1;
            } else if ("#".equals(o2.getSortLetters())) {
                return -1;
            } else {
                // String.compareTo orders by UTF-16 code units, so "A" comes before "B" and every
                // uppercase letter before any lowercase one.
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }

        if (o1.getSortLetters() == null && o2.getSortLetters() == null) {
            return 0;
        }
        return o1.getSortLetters() == null ? 1 : -1;
    }

}
