/*
 * Supplies default bodies for room-related hooks such as member lookup, IM message sending,
 * broadcasts, exit and reporting. Every method here either does nothing or returns null, so
 * subclasses override the ones they use.
 */
package com.dalleto.webrtc.ui.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.dalleto.webrtc.ui.base.activity.common.BaseActivity;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.ui.listener.UserInfoConvertListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础页面 负责房间内设置处理，包含设置修改，添加，移除成员等列表处理
 */
public abstract class BaseVideoActivity extends BaseActivity {

    /**
     * Returns null unless overridden, so callers need a null check.
     */
    protected UserInfo getAccountUserInfo(){
        return null;
    }

    /**
     * 启动网页交互
     * @param title
     * @param data
     */
    public void startWebViewActivity(String title ,String data){

    }

    /**
     * 启动第三方交互
     * @param roomId
     * @param title
     * @param data
     */
    public void startThirdActivity(String roomId ,String title , List<String> data) {

    }

    /**
     * Like getMemberIds and searchMemberIMInfos, this returns null by default rather than an empty
     * list.
     */
    protected List<UserInfo> handleSendIMMessage(List<String> ids) {
        return null;
    }

    /**
     * 发送广播提示刷新
     */
    @SuppressLint("WrongConstant")
    protected void sendBroadcastRefresh(){

    }

    /**
     * By default the listener is never called, so code waiting on it gets no result unless a
     * subclass overrides this.
     */
    protected void handleSendIMMessage(List<String> ids , UserInfoConvertListener listener){

    }

    /**
     * 设置房间人数
     * @param roomCount
     */
    protected void sendBroadRoomCountUpdate(int roomCount){

    }

    /**
     * 添加房间 成员
     */
    protected void addMembers(Intent data) {

    }
    protected ArrayList<String> getMemberIds(List<UserInfo> members){
        return null;
    }

    protected List<UserInfo> searchMemberIMInfos(List<String> ids) {

        return null;
    }

    /**
     * No-op by default; any exit handling comes from subclasses.
     */
    protected void handleExit(){

    }

    public void reportRoom(String daId ,String roomId ,boolean isDirect){

    }

    public void backPreActivity(Activity activity){

    }

    /**
     * 发送广播
     */
    protected void sendBroadcastExist() {

    }
    /**
     * 发送广播
     */
    @SuppressLint("WrongConstant")
    protected void sendBroadcastAddState() {

    }

    protected void disposedWebViewActivity() {
    }
}
