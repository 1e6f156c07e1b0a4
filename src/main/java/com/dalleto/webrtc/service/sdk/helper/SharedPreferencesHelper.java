/*
 * Lazily created singleton wrapping one private SharedPreferences file named by mTAG, with a
 * single Editor shared by all writes. initContext must be called first: until then mPreferences
 * and mEditor are null, so every put, get and remove throws a NullPointerException. Each put and
 * remove commits synchronously and ignores the boolean result.
 */
package com.dalleto.webrtc.service.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    public static final String mTAG = "com_snail_game_webrtc_log";
    private static SharedPreferences mPreferences;
    private static SharedPreferences.Editor mEditor;
    private static SharedPreferencesHelper sharedPreferencesHelper;

    private SharedPreferencesHelper(){

    }

    public static SharedPreferencesHelper getInstance(){
        if(sharedPreferencesHelper == null){
            sharedPreferencesHelper = new SharedPreferencesHelper();
        }
        return sharedPreferencesHelper;
    }

    public void initContext(Context context){
        mPreferences= context.getSharedPreferences(mTAG, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public void putString(String filePath, String logPath) {
        mEditor.putString(filePath, logPath);
        mEditor.commit();
    }

    public void putBoolean(String isFirst, boolean isBoolean) {
        mEditor.putBoolean(isFirst, isBoolean);
        mEditor.commit();    }

    /**
     * Defaults to true when the key is absent.
     */
    public boolean getBooean(String key){
        return mPreferences.getBoolean(key,true);
    }

    public boolean getBooean(String key,boolean isBoolean){
        return mPreferences.getBoolean(key,isBoolean);
    }

    /**
     * Defaults to an empty string when the key is absent.
     */
    public String getString(String metting_type_log) {
        return mPreferences.getString(metting_type_log,"");
    }

    public String getString(String metting_type_log,String defaultValue) {
        return mPreferences.getString(metting_type_log,defaultValue);
    }

    /**
     * Appends the status plus four spaces to the stored log. With "A    " stored, status "B"
     * yields "A    B    "; on first use, the empty default gives "B    ".
     */
    public void putMettingLogStatus(String status) {
        putString("metting_type_log",getString("metting_type_log")+status+"    ");
    }

    public void putInt(String metting_state_temp, int state) {
        mEditor.putInt(metting_state_temp, state);
        mEditor.commit();    }

    public int getInt(String metting_state_temp, int state) {
        return mPreferences.getInt(metting_state_temp,state);
    }

    public void remove(String key){
        mEditor.remove(key);
        mEditor.commit();
    }
}
