/*
 * Picks and applies the app's display language, encoded as 0 (simplified Chinese), 1 (English) or
 * 2 (traditional Chinese). getLanguageKind reads the stored choice from SpUserUtils and, when none
 * is stored, derives one from the device locale. changeLanAndTheme applies that kind through
 * switchLanguage, which rewrites the locale in both the given context's resources and the
 * application's resources. getLocale and getLocaleLanguage map the same kind to a Locale or a
 * language-tag string.
 */
package com.snail.jj.block.personal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.snail.jj.MyApplication;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.utils.SpUserUtils;

import java.util.Locale;

public class SwitchLanguageUtil {
    private static SwitchLanguageUtil switchLanguageUtil;

    /**
     * Lazily creates the single shared instance, checking again under the class lock so that two
     * first callers racing here still end up with one object.
     */
    public static SwitchLanguageUtil getInstance() {
        if (switchLanguageUtil == null) {
            synchronized (SwitchLanguageUtil.class) {
                if (switchLanguageUtil == null) {
                    switchLanguageUtil = new SwitchLanguageUtil();
                }
            }
        }
        return switchLanguageUtil;
    }

    // 语言类型：0 简体中文，1 英文，2 繁体中文
    public void switchLanguage(Context context, int id) {
        // Any id outside 0 to 2 falls back to simplified Chinese, the same default that getLocale
        // and getLocaleLanguage use.
        switch (id) {
            case 0:
                switchLanguage(context, Locale.CHINA);
                break;
            case 2:
                switchLanguage(context, Locale.TAIWAN);
                break;
            case 1:
                switchLanguage(context, Locale.US);
                break;
            default:
                switchLanguage(context, Locale.CHINA);
                break;
        }
    }

    public boolean isEnglish() {
        // Reads the application's current configuration rather than the stored setting, so the
        // result reflects whatever locale was applied last.
        Configuration ctf = MyApplication.getInstance().getResources().getConfiguration();
        if (Locale.US.equals(ctf.locale)) {
            return true;
        }
        return false;
    }

    private void switchLanguage(Context context, Locale local) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        configuration.locale = local;
        // The same modified Configuration is applied to the caller's resources and then to the
        // application's, so both contexts resolve strings in the new locale.
        resources.updateConfiguration(configuration, dm);
        MyApplication.getInstance().getResources().updateConfiguration(configuration, dm);
        // Runs only after both configuration updates, so the local user info is reinitialised
        // under the new locale.
        FriEntCache.getInstance().initLocalUserInfo();
    }

    public Locale getLocale() {
        Locale locale;
        int id = getLanguageKind();
        switch (id) {
            case 0:
                locale = Locale.CHINA;
                break;
            case 1:
                // Kind 1 maps to the language-only Locale.ENGLISH here, while switchLanguage
                // applies Locale.US for the same kind.
                locale = Locale.ENGLISH;
                break;
            case 2:
                locale = Locale.TAIWAN;
                break;
            default:
                locale = Locale.CHINA;
                break;
        }
        return locale;
    }

    public String getLocaleLanguage(){
        String language;
        int id = getLanguageKind();
        switch (id){
            case 0:
                language = "zh-CN";
                break;
            case 1:
                language = "en-US";
                break;
            case 2:
                language = "zh-TW";
                break;
            default:
                language = "zh-CN";
                break;
        }
        return language;
    }

    public void changeLanAndTheme(Context mContext) {
        int id = getLanguageKind();
            getInstance().switchLanguage(mContext, id);
    }

    public int getLanguageKind() {
        // -1 is the default returned when no language has been saved and marks the "follow the
        // system" case.
        int id = (Integer) SpUserUtils.getInstance().get("key_language", -1);
        if (id == -1) {
            Locale locale = getSystemLocal();
            String country = locale.getCountry();
            // Language is tested before country, so an English locale with any country gives 1, a
            // locale whose country is Taiwan gives 2, and every other locale gives 0; a zh_TW
            // system, for example, yields 2.
            if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                id = 1;
            } else if (country.equals(Locale.TAIWAN.getCountry())) {
                id = 2;
            } else {
                id = 0;
            }
        }
        return id;
    }

    private Locale getSystemLocal() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0有多语言设置获取顶部的语言
            // Resources.getSystem() gives the device configuration, unaffected by the
            // updateConfiguration calls in switchLanguage, so the fallback follows the phone's own
            // setting.
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        return locale;
    }

}
