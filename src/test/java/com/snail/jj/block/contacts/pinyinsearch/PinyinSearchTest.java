/*
 * Checks the contact search's pinyin matching. units() turns a name into PinyinUnit entries
 * through PinyinUtil, and match() passes those units and the typed key to QwertyMatchPinyinUnits.
 * match() returns the matched part of the name, or null when nothing matches. The tests cover
 * initials, full and mixed spellings, a character with several readings, a remark argument,
 * rejected keys, and runs of non-Chinese characters kept as single units.
 */
package com.snail.jj.block.contacts.pinyinsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.contacts.pinyinsearch.util.QwertyMatchPinyinUnits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the contact search rests on: name units, initials, full pinyin, highlight. */
@RunWith(RobolectricTestRunner.class)
public class PinyinSearchTest {

    /**
     * Fills a new list, because chineseStringToPinyinUnit writes into the list it is given instead
     * of returning one.
     */
    private static List<PinyinUnit> units(String name) {
        List<PinyinUnit> units = new ArrayList<>();
        PinyinUtil.chineseStringToPinyinUnit(name, units);
        return units;
    }

    /**
     * Passes a null remark and an empty last argument. The buffer collects the matched characters,
     * so the returned string is the highlight: "zs" on 张三 gives 张三, while "san" gives only 三.
     */
    private static String match(String name, String key) {
        StringBuffer hit = new StringBuffer();
        return QwertyMatchPinyinUnits.matchPinyinUnits(units(name), null, name, key, hit, "") ? hit.toString() : null;
    }

    @Test
    public void initialsFullPinyinAndMixedFindThePerson() {
        assertEquals("张三", match("张三", "zs"));
        assertEquals("张三", match("张三", "zhangsan"));
        assertEquals("张三", match("张三", "zhangs"));
        assertEquals("三", match("张三", "san"));
        // A key may start at any unit, not only the first: "l" skips 王 and highlights the middle
        // character alone.
        assertEquals("李", match("王李明", "l"));
    }

    @Test
    public void aLaterReadingIsTriedWhenTheFirstIsItsPrefix() {
        // 差 reads cha, chai, ci: "cha" consumes the start of "chaiyi" and fails, "chai" matches
        assertEquals("差一", match("差一", "chaiyi"));
    }

    @Test
    public void aShortRemarkIsNotWalkedWithTheNamesUnits() {
        // 张三 with the remark 小: "zsx" misses the name, and the remark has no second character
        assertFalse(QwertyMatchPinyinUnits.matchPinyinUnits(units("张三"), "小", "张三", "zsx", new StringBuffer(), ""));
    }

    @Test
    public void wrongInitialsOrOrderDoNotMatch() {
        // "sz" fails because units are matched in name order. "zsx" fails because its last letter
        // has no unit left, and "li" matches no unit's reading.
        assertEquals(null, match("张三", "sz"));
        assertEquals(null, match("张三", "zsx"));
        assertEquals(null, match("张三", "li"));
    }

    @Test
    public void nonChineseRunsStayOneUnitAndMatchAsText() {
        // ab is one non-pinyin unit at position 0, 张 is at 2 and c at 3, so start positions index
        // characters of the name.
        List<PinyinUnit> units = units("ab张c");
        assertEquals(3, units.size());
        assertFalse(units.get(0).isPinyin());
        assertEquals(0, units.get(0).getStartPosition());
        assertTrue(units.get(1).isPinyin());
        assertEquals(2, units.get(1).getStartPosition());
        assertEquals(3, units.get(2).getStartPosition());
        // "zc" mixes a pinyin initial with a plain letter. "bz" shows that text matching ignores
        // case, while the highlight keeps the name's own capital B.
        assertEquals("张c", match("ab张c", "zc"));
        assertEquals("B张", match("aB张c", "bz"));
    }
}
