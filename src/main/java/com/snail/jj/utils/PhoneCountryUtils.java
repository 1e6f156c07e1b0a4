/*
 * Converts between the display form of a country code ("+ 86") and the server form ("+86"), maps
 * codes to localized country names, and splits a full number into code and local part. COUNTRIES
 * keeps the known codes in insertion order. normalize reduces any spacing to the display form
 * before lookup, and getPhoneNumber matches against the same keys.
 */
package com.snail.jj.utils;

import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 国家/地区区号工具。界面上的区号形如 "+ 86"（加号后有空格），提交给服务器的形如 "+86"。
 */
public class PhoneCountryUtils {

    /**
     * Fallback code for empty numbers, numbers without "+", and numbers with no known prefix.
     */
    public static final String DEFAULT_TYPE = "+ 86";

    private static final Map<String, Integer> COUNTRIES = new LinkedHashMap<>();

    static {
        COUNTRIES.put("+ 86", R.string.country_name_china);
        COUNTRIES.put("+ 886", R.string.country_name_taiwan);
        COUNTRIES.put("+ 852", R.string.country_name_hk);
        COUNTRIES.put("+ 1", R.string.country_name_america);
        COUNTRIES.put("+ 82", R.string.country_name_korea);
        COUNTRIES.put("+ 81", R.string.country_name_japan);
        COUNTRIES.put("+ 7", R.string.country_name_russia);
    }

    /** 区号对应的国家/地区名，未知区号为"其他" */
    public static String getCountryName(String phoneType) {
        // normalize lets "+86" and "+  86" both find "+ 86"; a code with no entry falls back to
        // the "other" string.
        Integer name = COUNTRIES.get(normalize(phoneType));
        return MyApplication.getInstance().getString(name == null ? R.string.country_other : name);
    }

    /** "+ 86" -> "+86" */
    public static String getCountryValue(String phoneType) {
        if (TextUtils.isEmpty(phoneType)) {
            return "";
        }
        // Removes every space, so "+ 86" becomes "+86".
        return phoneType.replace(" ", "");
    }

    /**
     * 把完整号码拆成 [区号, 本地号码]，区号为显示形式 "+ 86"。
     * 不带 "+" 的号码视为中国大陆号码；带 "+" 的按已知区号匹配，未知区号取"+"后1-4位中最长的已知前缀，都不匹配时整段作为本地号码。
     */
    public static String[] getPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return new String[]{DEFAULT_TYPE, ""};
        }
        String n = number.trim();
        if (!n.startsWith("+")) {
            // A number without "+" gets the default code with spaces removed: "138 0000" gives ["+
            // 86", "1380000"].
            return new String[]{DEFAULT_TYPE, n.replace(" ", "")};
        }
        String digits = n.substring(1).trim();
        // 已带分隔的 "+ 44 7700" 或 "+44 7700"
        int space = digits.indexOf(' ');
        // A space after the first digit group marks that group as the code, even if it is not in
        // COUNTRIES: "+44 7700 900" gives ["+ 44", "7700900"].
        if (space > 0) {
            return new String[]{"+ " + digits.substring(0, space), digits.substring(space + 1).replace(" ", "")};
        }
        String best = null;
        for (String type : COUNTRIES.keySet()) {
            // substring(2) drops the leading "+ " and leaves only the code digits.
            String code = type.substring(2);
            // Keeps the longest known code that prefixes the digits: "+8613800000000" gives ["+
            // 86", "13800000000"].
            if (digits.startsWith(code) && (best == null || code.length() > best.length())) {
                best = code;
            }
        }
        if (best == null) {
            // With no known prefix, the default code is used and all the digits are kept: "+4412"
            // gives ["+ 86", "4412"].
            return new String[]{DEFAULT_TYPE, digits};
        }
        return new String[]{"+ " + best, digits.substring(best.length())};
    }

    private static String normalize(String phoneType) {
        if (phoneType == null) {
            return "";
        }
        String v = phoneType.replace(" ", "");
        // "+86" becomes "+ 86". A value without "+" comes back without spaces, matches no key, and
        // so resolves to "other".
        return v.startsWith("+") ? "+ " + v.substring(1) : v;
    }
}
