/*
 * Per-account preference store: init opens a file named after the current account, and the
 * accessors read and write it through the shared SpBaseUtils logic. Accessors go through
 * getInstance() rather than this, so they always act on the current singleton. Some values are
 * cached, either in static fields that outlive any instance or in instance fields that are lost
 * when the singleton is replaced. init must run after an account name exists; until then reads
 * return defaults and writes are dropped.
 */
package com.snail.jj.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class SpUserUtils extends SpBaseUtils {

    /**
     * The account name is appended, so every account gets its own file.
     */
    private static final String FILE_NAME = "share_data_";
    public static SpUserUtils mSpUtils;
    /**
     * Combined with a company id to build one key per company; the post prefix has no trailing
     * separator, so id "42" gives "compnay_post42".
     */
    private final String COMPANY = "company_";
    private final String COMPANY_NAME = "company_name_";
    private final String COMPANY_POST = "compnay_post";
    /**
     * Static caches live across instance swaps; destroy clears mOrgOpreTime and
     * sBackupRestoreState but not voiceMeetingSdk.
     */
    private static String mOrgOpreTime;
    private static String sBackupRestoreState;
    private static String voiceMeetingSdk;

    public void init(Context context) {
        String userName = AccountUtils.getAccountName();
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        // Makes repeated init calls no-ops; a different account's file is opened only after
        // destroy has set sp to null.
        if (sp == null || editor == null) {
            sp = context.getSharedPreferences(FILE_NAME + userName, Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }

    private final String KEY_SNAP_CHAT = "key_snap_chat_";

    private SpUserUtils() {
    }

    /**
     * Lazily creates the singleton; the new instance has no file until init is called on it.
     */
    public static SpUserUtils getInstance() {
        if (mSpUtils == null) {
            synchronized (SpUserUtils.class) {
                if (mSpUtils == null) {
                    mSpUtils = new SpUserUtils();
                }
            }
        }
        return mSpUtils;
    }

    /**
     * Drops only the reference; static caches keep their values.
     */
    public synchronized static void resetSpUserUtils() {
        mSpUtils = null;
    }

    public void setOrgOperateTime(String time) {
        mOrgOpreTime = time;
        getInstance().put(SpKeys.KEY_ORGANIZE_OPERATE_TIME, mOrgOpreTime, true);
    }

    public String getOrgOperateTime() {
        // An empty cache causes a reread, so an empty stored value is read from disk on every
        // call.
        if (TextUtils.isEmpty(mOrgOpreTime)) {
            mOrgOpreTime = (String) getInstance().get(SpKeys.KEY_ORGANIZE_OPERATE_TIME, "");
        }
        return mOrgOpreTime;
    }

    public void setAppOperateTime(long appTime, boolean isFromServer) {
        // Example: isFromServer true stores under KEY_SER_SET_TIME, false under KEY_APP_GET_TIME;
        // the long is boxed, so put stores it as a Long.
        String key = isFromServer ? SpKeys.KEY_SER_SET_TIME : SpKeys.KEY_APP_GET_TIME;
        getInstance().put(key, appTime, true);
    }

    public long getAppOperateTime(boolean isFromServer) {
        String key = isFromServer ? SpKeys.KEY_SER_SET_TIME : SpKeys.KEY_APP_GET_TIME;
        return (long) getInstance().get(key, 0l);
    }

    public void setOrgUpdateStatus(boolean isUpdate) {
        getInstance().put(SpKeys.KEY_ORGANIZE_OPERATE_STATUS, isUpdate, true);
    }

    public boolean getOrgUpdateStatus() {
        return (boolean) getInstance().get(SpKeys.KEY_ORGANIZE_OPERATE_STATUS, false);
    }

    public void setGroupCollectTime(Long addTime) {
        getInstance().put(SpKeys.LAST_CONTACT_GROUP_CHAT_SYNC_TIME, addTime, true);
    }

    public Long getGroupCollectTime() {
        // Unset reads as -1 here and for the next two sync times, but as 0 for the app setting and
        // remark times.
        return (Long) getInstance().get(SpKeys.LAST_CONTACT_GROUP_CHAT_SYNC_TIME, -1L);
    }

    public void setChatTopAndDisturbTime(Long addTime) {
        getInstance().put(SpKeys.LAST_CHAT_TOP_NO_DISTURB_SYNC_TIME, addTime, true);
    }

    public Long getChatTopAndDisturbTime() {
        return (Long) getInstance().get(SpKeys.LAST_CHAT_TOP_NO_DISTURB_SYNC_TIME, -1L);
    }

    public void setFrequenterTime(Long addTime) {
        getInstance().put(SpKeys.LAST_FREQUENT_EMP_SYNC_TIME, addTime, true);
    }

    public Long getFrequenterTime() {
        return (Long) getInstance().get(SpKeys.LAST_FREQUENT_EMP_SYNC_TIME, -1L);
    }

    public void setAppSettingTime(Long addTime) {
        getInstance().put(SpKeys.LAST_APP_SETTING_SYNC_TIME, addTime, true);
    }

    public Long getAppSettingTime() {
        return (Long) getInstance().get(SpKeys.LAST_APP_SETTING_SYNC_TIME, 0L);
    }

    public void setReamrkTime(Long addTime) {
        getInstance().put(SpKeys.LAST_APP_REMARK_SYNC_TIME, addTime, true);
    }

    public Long getReamrkTime() {
        return (Long) getInstance().get(SpKeys.LAST_APP_REMARK_SYNC_TIME, 0L);
    }

    public void setPrivacy(boolean isPrivacy) {
        getInstance().put(SpKeys.SYS_SET_PRIVACY, isPrivacy, true);
    }

    public boolean getPrivacy() {
        // Global privacy reads as true when unset, company privacy as false, and name and post
        // privacy as true.
        return (boolean) getInstance().get(SpKeys.SYS_SET_PRIVACY, true);
    }

    public void setCompPrivacy(String compId, boolean isPrivacy) {
        // concat throws NullPointerException when compId is null; the same holds for every
        // per-company and per-uid key.
        getInstance().put(COMPANY.concat(compId), isPrivacy, true);
    }

    public boolean getCompPrivacy(String compId) {
        return (boolean) getInstance().get(COMPANY.concat(compId), false);
    }

    public void setCompNamePrivacy(String compId, boolean isPrivacy) {
        getInstance().put(COMPANY_NAME.concat(compId), isPrivacy, true);
    }

    public boolean getCompNamePrivacy(String compId) {
        return (boolean) getInstance().get(COMPANY_NAME.concat(compId), true);
    }

    public void setCompPostPrivacy(String compId, boolean isPrivacy) {
        getInstance().put(COMPANY_POST.concat(compId), isPrivacy, true);
    }

    public boolean getCompPostPrivacy(String compId) {
        return (boolean) getInstance().get(COMPANY_POST.concat(compId), true);
    }

    /**
     * Null means not yet loaded; the first isDecry call fills it from storage.
     */
    private Boolean isDecry = null;

    /**
     * Clears the caches and the singleton, so the next getInstance starts with an empty token and
     * no file until init runs again. editor is left set, but the init guard still reopens because
     * sp is null.
     */
    public void destroy() {
        isDecry = null;
        mOrgOpreTime = "";
        sBackupRestoreState = null;
        mSpUtils = null;
        sp = null;
    }

    public void setBackupState(String state, boolean isSave) {
        // With isSave false only the static cache changes, and it is returned until destroy clears
        // it.
        sBackupRestoreState = state;
        if (isSave) {
            getInstance().put(SpKeys.KEY_BACKUP_RESTORE_STATE, sBackupRestoreState, true);
        }
    }

    public String getBackupState() {
        if (TextUtils.isEmpty(sBackupRestoreState)) {
            sBackupRestoreState = (String) getInstance().get(SpKeys.KEY_BACKUP_RESTORE_STATE, "");
        }
        return sBackupRestoreState;
    }

    public void setTheme(String theme) {
        getInstance().put(SpKeys.KEY_THEME, theme, true);
    }

    public String getTheme() {
        return (String) getInstance().get(SpKeys.KEY_THEME, "");
    }

    public void setThemeEntId(String entId) {
        getInstance().put(SpKeys.KEY_THEME_ENT_ID, entId, true);
    }

    public String getThemeEntId() {
        return (String) getInstance().get(SpKeys.KEY_THEME_ENT_ID, "");
    }

    public void setAppStartPage(String startPage) {
        getInstance().put(SpKeys.KEY_APP_START_PAGE, startPage, true);
    }

    public String getAppStartPage() {
        return (String) getInstance().get(SpKeys.KEY_APP_START_PAGE, "");
    }

    public Long getAppOpenTime() {
        return (Long) getInstance().get(SpKeys.KEY_APP_OPEN_TIME, 0L);
    }

    public void saveAppOpenTime(Long time) {
        getInstance().put(SpKeys.KEY_APP_OPEN_TIME, time, true);
    }

    public int getAppVersion() {
        return (int) getInstance().get(SpKeys.KEY_APP_VERSION, 0);
    }

    public void saveAppVersion(int version) {
        getInstance().put(SpKeys.KEY_APP_VERSION, version, true);
    }

    public void saveFormMergeInfo(String json) {
        getInstance().put(SpKeys.KEY_FORM_MERGER_INFO, json, true);
    }

    public String getFormMergeInfo() {
        return (String) getInstance().get(SpKeys.KEY_FORM_MERGER_INFO,"");
    }

    public boolean getSnapChat(String uid) {
        return (boolean) getInstance().get(KEY_SNAP_CHAT.concat(uid), false);
    }

    public void setSnapChat(String uid, boolean snap) {
        getInstance().put(KEY_SNAP_CHAT.concat(uid), snap, true);
    }

    public String getVoiceType() {
        // Loaded once with default "sdk"; after that only putVoiceType changes it.
        if (voiceMeetingSdk == null) {
            voiceMeetingSdk = (String) getInstance().get(SpKeys.KEY_VOICE_CONFERENCE_CODE, "sdk");
        }
        return voiceMeetingSdk;
    }

    public void putVoiceType(boolean isWebRtc) {
        // Updates only the in-memory choice; nothing is written to storage.
        voiceMeetingSdk = isWebRtc ? "webRtc" : "sdk";
    }

    private String token = "";

    public String getToken() {
        // Reloads while the cache is empty and logs only whether the loaded token is empty, not
        // its value.
        if (TextUtils.isEmpty(token)) {
            token = (String) getInstance().get(SpKeys.KEY_TOKEN, "");
            Log.i("getToken", "token loaded, empty = " + TextUtils.isEmpty(token));
        }

        return token;
    }

    public void setToken(String token) {
        // A null token is cached but put ignores it, so the stored token stays; the next getToken
        // sees an empty cache and loads that stored token again.
        this.token = token;
        getInstance().put(SpKeys.KEY_TOKEN, token, true);
    }

    public void saveBestIp(String ip) {
        getInstance().put(SpKeys.SP_CURRENT_BEST_IP, ip, true);
    }

    public String getBestIp() {
        // The default is rebuilt on every call: with no secondary domain saved, it is "im." +
        // "workchat.example".
        return (String) getInstance().get(SpKeys.SP_CURRENT_BEST_IP, "im." + SpUtils.getInstance().getSecondaryDomain());
    }

    public void saveBestPort(int port) {
        getInstance().put(SpKeys.SP_CURRENT_BEST_PORT, port, true);
    }

    public int getBestPort() {
        return (int) getInstance().get(SpKeys.SP_CURRENT_BEST_PORT, 9876);
    }

    public void saveGrayIpPort(String ipPort) {
        getInstance().put(SpKeys.KEY_GRAY_IP_port, ipPort, true);
    }

    public String getGrayIpPort() {
        return (String) getInstance().get(SpKeys.KEY_GRAY_IP_port, "");
    }

    public boolean isDecry() {
        // Loaded at most once per instance; setDecry can only set it to true, and only destroy
        // resets it to null.
        if (isDecry == null) {
            isDecry = (boolean) getInstance().get(SpKeys.KEY_DECRY, false);
        }
        return isDecry;
    }

    public void setDecry() {
        isDecry = true;
        getInstance().put(SpKeys.KEY_DECRY, isDecry, true);
    }
}
