/*
 * Colours every case-insensitive occurrence of a keyword in a text for display. Both strings are
 * lower-cased with Locale.ROOT, matches are found in the lower-cased copy, and colour spans are
 * laid on a SpannableString of the original text at the same positions.
 */
package com.snail.jj.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * 搜索结果关键字高亮
 */
public class CharSequenceUtils {

    /**
     * 文本中与关键字（忽略大小写）匹配的所有片段着色；关键字为空或不匹配时原样返回
     */
    public static CharSequence getHighLight(String text, String keywords, int color) {
        if (TextUtils.isEmpty(text)) {
            // Empty or null text returns an empty string rather than null.
            return "";
        }
        if (TextUtils.isEmpty(keywords)) {
            return text;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keywords.toLowerCase(Locale.ROOT);
        int start = lower.indexOf(key);
        if (start < 0) {
            return text;
        }
        // Spans go on the original text, so the returned value keeps its original casing.
        SpannableString ss = new SpannableString(text);
        while (start >= 0) {
            // Each match gets its own span object, because a single span instance can mark only
            // one range.
            ss.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of each match, so matches never overlap. For
            // example, key "aa" in "aaaa" marks positions 0 and 2, and in "aaa" it marks only
            // position 0.
            start = lower.indexOf(key, start + key.length());
        }
        return ss;
    }
}
