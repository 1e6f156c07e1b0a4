/*
 * Matches a typed keyword against a contact name and reports which characters of the name it
 * covered, so the caller can highlight them. matchPinyinUnits tries the name and then the alias
 * through search, which first looks for the keyword as plain text in the name or in strSpell and
 * only then walks the name's PinyinUnit list. findPinyinUnits does that walk by recursive
 * backtracking: rest holds the part of the lower-cased keyword still to match, the buffer holds
 * the matched name characters, and every failed branch puts back what it took from rest and added
 * to the buffer before the next choice is tried.
 */
package com.snail.jj.block.contacts.pinyinsearch.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.snail.jj.block.contacts.pinyinsearch.model.PinyinBaseUnit;
import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;

import java.util.Collections;
import java.util.List;

/**
 * 实现全拼匹配算法
 */
@SuppressLint("DefaultLocale")
public class QwertyMatchPinyinUnits {

    /**
     * 通过名称的PinyinUnit和关键字进行匹配<p>
     * 
     * 例如：通过"刘"的PinyinUnit和关键字"liu"，匹配结果：strMatchBuffer="刘"<p>
     *
     * @param units          名称对应的PinyinUnit<p>
     * @param aliasName      别名(可选，名称匹配失败后再进行别名匹配)<p>
     * @param name           名称<p>
     * @param keyword        用于匹配的关键字
     * @param strMatchBuffer 如果匹配，输出匹配成功的内容，用于匹配成功高亮显示
     * @param strSpell       匹配的关键字对应的简拼
     * @return 匹配则为true
     */
    @SuppressLint("DefaultLocale")
    public static boolean matchPinyinUnits(List<PinyinUnit> units, String aliasName, String name,
                                           String keyword, StringBuffer strMatchBuffer, String strSpell) {

        // A null alias is allowed, since search treats an empty or null name as no match; the
        // other arguments must be non-null.
        if (null == units || null == keyword || null == strMatchBuffer || null == name)
            return false;

        StringBuffer strMatchedBuffer_Name = new StringBuffer();
        strMatchedBuffer_Name.delete(0, strMatchedBuffer_Name.length());

        // The caller's buffer is emptied first because the searches only append the highlight text
        // to it.
        strMatchBuffer.delete(0, strMatchBuffer.length());

        // The name is tried first; the alias is searched only when the name search fails. The units
        // and their positions belong to the name, so the alias is matched as text alone.
        if (true == search(units, name, keyword, strMatchBuffer, strSpell) || true == search(Collections.<PinyinUnit>emptyList(), aliasName, keyword, strMatchBuffer,
                strSpell)) {
            return true;
        }

        return false;
    }

    /**
     * Tries, in order, the keyword as a case-insensitive substring of name, then of strSpell, then
     * as a pinyin path starting at each unit in turn, and stops at the first success.
     */
    private static boolean search(List<PinyinUnit> units, String name, String keyword, StringBuffer strMatchedBuffer_Name,
                                  String strSpell) {

        if (TextUtils.isEmpty(name))
            return false;

        String lowerKeyword = keyword.toLowerCase();

        String strName = name.toLowerCase();
        int index = strName.indexOf(lowerKeyword);
        if (index > -1) {
            // The slice is taken from the original name, not the lower-cased copy, so the
            // highlight keeps the name's own letter case.
            strMatchedBuffer_Name.append(name.substring(index, index + lowerKeyword.length()));
            return true;
        } else {
            if (TextUtils.isEmpty(strSpell)) {
                ;
            } else {
                strSpell = strSpell.toLowerCase();
                index = strSpell.indexOf(lowerKeyword);
                if (index > -1) {
                    // A hit in strSpell appends the keyword as typed, since strSpell offers no
                    // positions in name to cut from.
                    strMatchedBuffer_Name.append(keyword);
                    return true;
                }
            }
        }

        // 从每个拼音单元开始逐个尝试匹配
        int unitCount = units.size();

        StringBuffer rest = new StringBuffer();
        for (int unitStartIndex = 0; unitStartIndex < unitCount; ++unitStartIndex) {

            strMatchedBuffer_Name.delete(0, strMatchedBuffer_Name.length());

            rest.delete(0, rest.length());
            rest.append(lowerKeyword);

            if (true == findPinyinUnits(units, unitStartIndex, 0, name, rest, strMatchedBuffer_Name)) {

                return true;

            }

        }

        return false;
    }

    /**
     * Units are matched one after another from unitIndexStart, so the highlighted characters come
     * from consecutive units of the name. For example, with readings liu, de, hua and rest liude,
     * the initial-letter branch takes l but iude fits nothing in the next unit, so it is undone;
     * the whole-reading branch then takes liu, and de, a prefix of the reading de, ends the match
     * with the first two characters.
     */
    private static boolean findPinyinUnits(List<PinyinUnit> units, int unitIndexStart, int baseStart, String name, StringBuffer rest,
                                           StringBuffer strMatchedBuffer) {

        if (!(null != units && name != null && null != rest && null != strMatchedBuffer)) {
            return false;
        }

        String strRest = rest.toString();
        // Checked before the end-of-units test so a keyword that ends exactly at the last unit
        // still matches.
        if (strRest.length() <= 0) {

            return true;

        }

        if (unitIndexStart >= units.size()) {

            return false;

        }

        PinyinUnit unit = units.get(unitIndexStart);
        if (baseStart >= unit.getPinyinBaseUnitIndex().size()) {

            return false;

        }

        PinyinBaseUnit baseUnit = unit.getPinyinBaseUnitIndex().get(baseStart);
        if (true == unit.isPinyin()) {

            // One keyword letter may stand for the whole character, as in typing l for a character
            // read liu.
            if (strRest.startsWith(String.valueOf((baseUnit.getPinyin()).charAt(0)))) {

                rest.delete(0, 1);
                strMatchedBuffer.append(name.charAt(unit.getStartPosition()));

                if (true == findPinyinUnits(units, unitIndexStart + 1, 0, name, rest, strMatchedBuffer)) {
                    return true;
                } else {

                    rest.insert(0, (baseUnit.getPinyin()).charAt(0));
                    strMatchedBuffer.deleteCharAt(strMatchedBuffer.length() - 1);

                }
            }

            // The keyword ends partway through this reading, such as li for liu, which still
            // counts as a match.
            if ((baseUnit.getPinyin()).startsWith(strRest)) {

                strMatchedBuffer.append(name.charAt(unit.getStartPosition()));

                rest.delete(0, rest.length());
                return true;

            }

            if (strRest.startsWith(baseUnit.getPinyin())) {

                rest.delete(0, (baseUnit.getPinyin()).length());
                strMatchedBuffer.append(name.charAt(unit.getStartPosition()));

                if (true == findPinyinUnits(units, unitIndexStart + 1, 0, name, rest, strMatchedBuffer)) {
                    return true;
                } else {

                    rest.insert(0, baseUnit.getPinyin());
                    strMatchedBuffer.deleteCharAt(strMatchedBuffer.length() - 1);

                }

            }

            // Also reached when the whole-reading branch fails; tries the next reading of the
            // same unit.
            if (true == findPinyinUnits(units, unitIndexStart, baseStart + 1, name, rest, strMatchedBuffer)) {
                return true;
            }

        } else {

            // For units that are not pinyin, the highlight takes as many name characters as
            // keyword letters were consumed, counted from the unit's start position.
            if ((baseUnit.getPinyin()).startsWith(strRest)) {

                strMatchedBuffer.append(name.substring(unit.getStartPosition() + 0, unit.getStartPosition() + 0 + strRest.length()));

                rest.delete(0, rest.length());
                return true;

            }

            if (strRest.startsWith(baseUnit.getPinyin())) {

                rest.delete(0, (baseUnit.getPinyin()).length());
                strMatchedBuffer.append(name.substring(unit.getStartPosition() + 0,
                        unit.getStartPosition() + 0 + (baseUnit.getPinyin()).length()));

                if (true == findPinyinUnits(units, unitIndexStart + 1, 0, name, rest, strMatchedBuffer)) {
                    return true;
                } else {

                    rest.insert(0, baseUnit.getPinyin());
                    strMatchedBuffer.delete(strMatchedBuffer.length() - baseUnit.getPinyin().length(), strMatchedBuffer.length());

                }

            } else {
                // Matching from inside the unit's text is allowed only while the buffer is empty,
                // that is for the first unit of a match; later units can only move on to their
                // next reading.
                if (strMatchedBuffer.length() <= 0) {

                    // For text bob and rest ob, index 1 gives the two name characters after the
                    // unit start as the highlight.
                    if ((baseUnit.getPinyin()).contains(strRest)) {

                        int index = (baseUnit.getPinyin()).indexOf(strRest);
                        strMatchedBuffer.append(name.substring(unit.getStartPosition() + index, index + unit.getStartPosition()
                                + strRest.length()));

                        rest.delete(0, rest.length());
                        return true;
                    }

                    // Else a suffix of the text may begin the keyword: for text anna and rest nab,
                    // i = 2 gives na and leaves b for the next unit, while i = 1 (nna) does not
                    // fit.
                    int strLength = baseUnit.getPinyin().length();
                    for (int i = 0; i < strLength; i++) {

                        String strRestWordBack = (baseUnit.getPinyin()).substring(i);
                        if (strRest.startsWith(strRestWordBack)) {

                            rest.delete(0, strRestWordBack.length());
                            strMatchedBuffer.append(name.substring(unit.getStartPosition() + i,
                                    unit.getStartPosition() + i + strRestWordBack.length()));

                            if (true == findPinyinUnits(units, unitIndexStart + 1, 0, name, rest, strMatchedBuffer)) {
                                return true;
                            } else {

                                rest.insert(0, baseUnit.getPinyin().substring(i));
                                strMatchedBuffer.delete(strMatchedBuffer.length() - strRestWordBack.length(), strMatchedBuffer.length());

                            }

                        }
                    }

                    if (true == findPinyinUnits(units, unitIndexStart, baseStart + 1, name, rest, strMatchedBuffer)) {
                        return true;
                    }

                } else {

                    if (true == findPinyinUnits(units, unitIndexStart, baseStart + 1, name, rest, strMatchedBuffer)) {
                        return true;
                    }

                }

            }

        }

        return false;

    }

}
