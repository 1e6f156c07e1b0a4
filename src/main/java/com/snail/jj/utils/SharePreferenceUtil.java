/*
 * Stores a canteen location string and a canteen reminder flag in the private preferences file
 * "snail_oa_sp". One editor is created in the constructor and reused, and every setter commits
 * synchronously, so the value is on disk when the setter returns. An unset location reads as ""
 * and an unset reminder reads as false.
 */
package com.snail.jj.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    private static final String SP_FILE_NAME = "snail_oa_sp";

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public SharePreferenceUtil(Context context) {
        sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public String getCanteenLocation() {
        return sp.getString("canteen", "");
    }

    public void setCanteenLocation(String canteenLocation) {
        editor.putString("canteen", canteenLocation);
        editor.commit();
    }

    public Boolean getCanteenRemind() {
        return sp.getBoolean("canteen_remind", false);
    }

    public void setCanteenRemind(Boolean isCanteenRemind) {
        editor.putBoolean("canteen_remind", isCanteenRemind);
        editor.commit();
    }



    private String rtxIgnoreKey(String rtxUrl) {
        return rtxUrl + "_rtx_ignore";
    }

    private String rtxGroupTitle(String rtxUrl) {
        return rtxUrl + "_group_title";
    }

}
