/*
 * Lazily created singleton that stores a few values through SharedPreferencesHelper and forwards
 * bug and user-state reports unchanged to BugMessageManager. initContext must run before any
 * preference-backed call, because those calls read and write the preferences it sets up.
 * logMettingState and getLogMettingState share one key. checkLastestStatus reads that key to
 * decide whether to report.
 */
package com.dalleto.webrtc.service.sdk.helper;

import android.content.Context;

import com.dalleto.webrtc.service.manager.BugMessageManager;
import com.dalleto.webrtc.ui.listener.BugMessageListener;

public class LogOperatorHelper {

    private static LogOperatorHelper logOperatorHelper;

    private LogOperatorHelper(){

    }
    public static LogOperatorHelper getInstance(){
        if(logOperatorHelper == null){
            logOperatorHelper = new LogOperatorHelper();
        }
        return logOperatorHelper;
    }

    public void initContext(Context context){
        SharedPreferencesHelper.getInstance().initContext(context);
    }

    /**
     * The first argument is used as the preference key and the second as its value.
     */
    public void saveLogFilePath(String filePath, String logPath){
        SharedPreferencesHelper.getInstance().putString(filePath,logPath);
    }

    /**
     * Reports only when the stored state is exactly 0. With 0 saved, it calls completeListener(1,
     * the stored room id), and the room id is an empty string if none was saved. With nothing
     * saved, the default -2 makes it do nothing.
     */
    public void checkLastestStatus() {
        boolean ischange = getLogMettingState() == 0;
        if(ischange){
            BugMessageManager.getInstance().completeListener(1,
                    SharedPreferencesHelper.getInstance().getString("metting_room_id"));
        }
    }


    public void logMettingState(int state) {
        SharedPreferencesHelper.getInstance().putInt("metting_state_temp",state);
    }

    public int getLogMettingState() {
        // Returns -2 when no state has been logged yet.
        return SharedPreferencesHelper.getInstance().getInt("metting_state_temp", -2);
    }

    public void registerListener(BugMessageListener bugMessageListener){
        BugMessageManager.getInstance().registerListener(bugMessageListener);
    }

    public void completeListener(int meetingType,String errorMsg){
        BugMessageManager.getInstance().completeListener(meetingType,errorMsg);
    }

    /**
     * Any exception from BugMessageManager propagates to the caller.
     */
    public void registerBugMessage(String bugMessage)throws Exception{
        BugMessageManager.getInstance().registerBugMessage(bugMessage);
    }


    public void updateUserLoginState(String loginID, boolean ishost, boolean ismember, boolean isAbandoned) {
        BugMessageManager.getInstance().updateUserLoginState(loginID,ishost,ismember,isAbandoned);
    }

    public void updateRemoteUserState(String chtaJid, boolean isAdd, boolean isBroken, boolean isLeaved) {
        BugMessageManager.getInstance().updateRemoteUserState(chtaJid,isAdd,isBroken,isLeaved);
    }

    public void addRemoteUserOrderState(String chtaJid, boolean ismember, boolean isAbandoned){
        BugMessageManager.getInstance().addRemoteUserOrderState(chtaJid,ismember,isAbandoned);
    }

    public void updateRemoteUserOrderState(String chtaJid, boolean isAdd, long timestamp) {
        BugMessageManager.getInstance().updateRemoteUserOrderState(chtaJid,isAdd,timestamp);
    }
}
