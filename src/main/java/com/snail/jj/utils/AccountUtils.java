/*
 * Keeps the signed-in account's details (name, password, phone, email, avatar, login flags) in the
 * app's key-value store through SpUtils, and caches some of them in static fields. The getters for
 * name, phone, email and password read storage only when their cached field is empty. The matching
 * savers write storage and then clear or overwrite the cache, so the next read sees the new value.
 * The logout and login-conflict flags use a three-state int cache, so a stored false is remembered
 * too.
 */
package com.snail.jj.utils;

import android.text.TextUtils;

public class AccountUtils {

    /**
     * Cached copies of stored strings; null or empty counts as not loaded, so a stored empty value
     * is read from storage again on every call.
     */
    private static String sAccountName;
    private static String sAccountPwd;
    private static String sAccountPhone;
    private static String sAccountEmail;
    /**
     * Three-state caches for the two boolean flags: 0 means unknown and must be read from storage,
     * 1 means true, 2 means false.
     */
    private static int sIsLogout;
    private static int sIsConfi;
    private static final String TAG = "AccountUtils";

    /**
     * Stored names are lowercased on load, so a stored "Alice" comes back as "alice";
     * saveAccountName instead sets the cache to the value exactly as passed.
     */
    public static String getAccountName() {
        if (TextUtils.isEmpty(sAccountName)) {
            String name = (String) SpUtils.getInstance().get("username", "");
            sAccountName = name.toLowerCase();
        }
        return sAccountName;
    }

    public static String getUserPhoneNum() {
        if (TextUtils.isEmpty(sAccountPhone)) {
            String phone = (String) SpUtils.getInstance().get("phonenum", "");
            sAccountPhone = phone.toLowerCase();
        }
        return sAccountPhone;
    }

    public static String getUserEmail() {
        if (TextUtils.isEmpty(sAccountEmail)) {
            String email = (String) SpUtils.getInstance().get("email", "");
            sAccountEmail = email.toLowerCase();
        }
        return sAccountEmail;
    }

    public static boolean getUserLoginIsByPhone() {
        return (boolean) SpUtils.getInstance().get("loginbyphone", false);
    }

    public static boolean getUserLoginIsByServerNum() {
        return (boolean) SpUtils.getInstance().get("loginbyservernum", false);
    }

    public static void saveUserLoginIsByServerNum(boolean isServerNum) {
        SpUtils.getInstance().put("loginbyservernum", isServerNum, true);
    }

    /**
     * Unlike the other cached getters, the password is returned exactly as stored, without
     * lowercasing.
     */
    public static String getPassword() {
        if (TextUtils.isEmpty(sAccountPwd)) {
            sAccountPwd = (String) SpUtils.getInstance().get("password", "");
        }
        return sAccountPwd;
    }

    public static void saveUserPhoneNum(String phoneNum) {
        // Clearing the cache makes the next getUserPhoneNum reload and lowercase the new value
        // instead of returning the old one.
        sAccountPhone = null;
        SpUtils.getInstance().put("phonenum", phoneNum, true);
    }

    public static void saveUserEmail(String email) {
        sAccountEmail = null;
        SpUtils.getInstance().put("email", email, true);
    }

    public static void saveUserLoginIsByPhone(boolean isPhone) {
        SpUtils.getInstance().put("loginbyphone", isPhone, true);
    }

    public static void saveAccountName(String accountName) {
        // Overwrites the cache rather than clearing it, so getAccountName returns this value
        // without lowercasing until the cache is emptied.
        sAccountName = accountName;
        SpUtils.getInstance().put("username", accountName, true);
    }

    public static void savePassword(String password) {
        sAccountPwd = null;
        SpUtils.getInstance().put("password", password, true);
    }

    public static String getAccountJid() {
        return getAccountName();
    }

    public static String getAccountEmpName() {
        return (String) SpUtils.getInstance().get("userempname", "");
    }

    public static void saveName(String accountName) {
        SpUtils.getInstance().put("userempname", accountName, false);
    }

    public static void saveHeadPic(String headPic) {
        SpUtils.getInstance().put("userhead", headPic, true);
    }

    public static String getHeadPic() {
        return (String) SpUtils.getInstance().get("userhead", "");
    }

    public static Boolean isAccountEmpServeType() {
        String empType = (String) SpUtils.getInstance().get("useremptype", "");
        // Only the stored string "1" yields true; "0", the empty default or any other value yields
        // false.
        if (empType.equals("0")) {
            return false;
        } else if (empType.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * 是否是用户主动退出
     */
    public static boolean isLogoutByUser() {
        // The first call with sIsLogout at 0 reads storage and caches 1 or 2. Later calls return
        // true at once for 1; for 2 they skip both branches and return the initial false.
        boolean isLogout = false;
        if (1 == sIsLogout) {
            return true;

        }
        if (0 == sIsLogout) {
            isLogout = (boolean) SpUtils.getInstance().get("logout_by_user", false);
            sIsLogout = isLogout ? 1 : 2;
        }
        return isLogout;
    }

    /**
     * 保存用户主动退出标识
     */
    public static void saveLogoutByUser(boolean islogout) {
        // Resetting to 0 instead of caching the new value makes the next isLogoutByUser read
        // storage again.
        sIsLogout = 0;
        SpUtils.getInstance().put("logout_by_user", islogout, true);
    }

    /**
     * 保存用户登录在别处的标识
     */
    public static void saveLoginConflict(boolean islogout) {
        // Same reset as saveLogoutByUser, so isLoginConflict reads the stored flag again on its
        // next call.
        sIsConfi = 0;
        SpUtils.getInstance().put("login_conflict", islogout, true);
    }

    /**
     * 是否是用户登录到其他地方
     */
    public static boolean isLoginConflict() {
        boolean isLoginConflict = false;
        if (1 == sIsConfi) {
            return true;
        }
        if (0 == sIsConfi) {
            isLoginConflict = (boolean) SpUtils.getInstance().get("login_conflict", false);
            sIsConfi = isLoginConflict ? 1 : 2;
        }
        return isLoginConflict;
    }

    /**
     * 存储安全手机号
     *
     * @param mobile 安全手机号
     */
    public static void saveSecurityMobile(String mobile){
        SpUtils.getInstance().put("key_security_mobile",mobile,true);
    }

    /**
     * 获取安全手机号
     *
     */
    public static String getSecurityMobile(){
        return (String) SpUtils.getInstance().get("key_security_mobile", "");
    }

}
