/*
 * Text helpers: blank checks that ignore surrounding whitespace, a test for letters only, a
 * pattern for finding URLs in text, and getHighLightText, which colors every match of a key
 * regardless of case.
 */
package com.snail.jj.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.snail.jj.MyApplication;
import com.snail.jj.R;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    /** 文本中的网址 */
    public static final Pattern CCY_URL = Pattern.compile(
            "((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)*(:\\d+)?([/?#][\\w\\-./?%&=+#:;,~@!$*'()]*)?",
            Pattern.CASE_INSENSITIVE);

    public static boolean isBlank(CharSequence s) {
        // Trimming makes whitespace-only text count as blank.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** 是否全部为英文字母 */
    public static boolean isAlpha(String s) {
        return !TextUtils.isEmpty(s) && s.matches("^[A-Za-z]+$");
    }

    /**
     * 文本中所有与关键字（忽略大小写）匹配的片段高亮
     */
    public static SpannableString getHighLightText(String text, String key) {
        // A null text gives an empty SpannableString; an empty key leaves the text uncolored.
        SpannableString ss = new SpannableString(text == null ? "" : text);
        if (text == null || TextUtils.isEmpty(key)) {
            return ss;
        }
        int color = MyApplication.getInstance().getResources().getColor(R.color.high_light_color);
        // The search runs on lower-cased copies, and each span is placed at the index found in
        // those copies.
        String lower = text.toLowerCase(Locale.ROOT);
        String k = key.toLowerCase(Locale.ROOT);
        int start = lower.indexOf(k);
        while (start >= 0) {
            ss.setSpan(new ForegroundColorSpan(color), start, start + k.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts after the end of the current match, so overlapping matches
            // are skipped: "aaa" with key "aa" colors only the first two characters.
            start = lower.indexOf(k, start + k.length());
        }
        return ss;
    }
}
