/*
 * App-wide preference store kept in the single file "share_data", shared across accounts. A lazily
 * created singleton must have init called with a Context before writes take effect; until then
 * reads return defaults. The font size is cached in a static field with -1 marking "not loaded",
 * while the other accessors call the inherited get and put directly.
 */
package com.snail.jj.utils;

import android.content.Context;

public class SpUtils extends SpBaseUtils {

    private static final String FILE_NAME = "share_data";
    public static SpUtils mSpUtils;
    /**
     * -1 means "not loaded"; the stored default is 1.
     */
    private static int mFontSize = -1;

    public void init(Context context) {
        if (sp == null || editor == null) {
            // Opened only once; later init calls keep the existing file and editor.
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }

    private SpUtils() {
    }

    public static SpUtils getInstance() {
        if (mSpUtils == null) {
            mSpUtils = new SpUtils();
        }
        return mSpUtils;
    }

    public int getFontSize() {
        if (-1 == mFontSize) {
            // If this runs before init, the default 1 is cached and later calls do not read the
            // file until setFontSize changes it.
            mFontSize = (int) getInstance().get(SpKeys.KEY_FONT_SIZE, 1);
        }
        return mFontSize;
    }

    public void setFontSize(int size) {
        mFontSize = size;
        getInstance().put(SpKeys.KEY_FONT_SIZE, size, true);
    }

    public long getLoginInterval() {
        return (long) get(SpKeys.KEY_LOGIN_INTERVAL, 0l);
    }

    public void setLoginInterval(long time) {
        put(SpKeys.KEY_LOGIN_INTERVAL, time, true);
    }

    /**
     * Stores the given value rather than adding to it, so callers pass the running total, for
     * example 3 after the third failure.
     */
    public void addLoginErrorTimes(int times) {
        put(SpKeys.KEY_LOGIN_ERROR_TIMES, times, true);
    }

    public int getLoginErrorTimes() {
        return (int) get(SpKeys.KEY_LOGIN_ERROR_TIMES, 0);
    }

    public void setProxyTime(long time) {
        put(SpKeys.KEY_PROXY_TIME, time, true);
    }

    public long getProxyTime() {
        return (long) get(SpKeys.KEY_PROXY_TIME, 0L);
    }

    public void setProxyJson(String json) {
        put(SpKeys.KEY_PROXY_JSON, json, true);
    }

    public String getProxyJson() {
        return (String) get(SpKeys.KEY_PROXY_JSON, "");
    }

    public void setProtocol(boolean isAgree) {
        put(SpKeys.KEY_PROTOCOL, isAgree, true);
    }

    public boolean isProtocolAgree() {
        return (boolean) get(SpKeys.KEY_PROTOCOL, false);
    }

    public String getSecondaryDomain() {
        // SpUserUtils.getBestIp builds its default address from this value.
        return (String) get(SpKeys.KEY_SECONDARY_DOMAIN, "workchat.example");
    }

    public void setSecondaryDomain(String secondaryDomain) {
        put(SpKeys.KEY_SECONDARY_DOMAIN, secondaryDomain, true);
    }

    public void setServerInfoTime(long time) {
        put(SpKeys.KEY_SERVER_INFO_TIME, time, true);
    }

    public long getServerInfoTime() {
        return (long) get(SpKeys.KEY_SERVER_INFO_TIME, 0L);
    }

    public void setServerInfoJson(String json) {
        // Saved as is; parsing and the matching timestamp from setServerInfoTime are left to
        // callers.
        put(SpKeys.KEY_SERVER_INFO_JSON, json, true);
    }

    public String getServerInfoJson() {
        return (String) get(SpKeys.KEY_SERVER_INFO_JSON, "");
    }
}
