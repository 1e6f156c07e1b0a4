/*
 * Declares the client side of the SDK. It covers initialisation with a context, user info and a
 * NotifyListener that receives results, login to a room and logout, and media capture control. It
 * also covers binding remote streams to SurfaceViews, member and speaker-queue management, room
 * and user attributes, and text messages. The interface's own comments name the lifecycle steps as
 * init, login, logout and release.
 */
package com.dalleto.webrtc.service.sdk.interfaces;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

import com.dalleto.webrtc.ui.bean.UserInfo;

import java.util.List;

/**
 * The two initSDK forms differ only by a mettingId string, and both declare Exception, which
 * callers must handle. The longer login adds isAbandonAudio and roomMode to the six shared
 * parameters. removeRender takes only the view, so a binding made by addRender is identified by
 * its SurfaceView alone.
 */
public interface ClientOperator {
    /**
     * 初始化sdk
     */
    public void initSDK(Context context, UserInfo userInfo, NotifyListener callBack) throws Exception;

    /**
     * 初始化sdk
     */
    public void initSDK(Context context,String mettingId,UserInfo userInfo, NotifyListener callBack) throws Exception;

    /**
     * 登陆
     */
    public void login(String roomId, boolean useAudio, boolean useVideo, boolean isAnchor, boolean isManager, boolean isAbandonVideo);

    /**
     * 登陆
     */
    public void login(String roomId, boolean useAudio, boolean useVideo, boolean isAnchor, boolean isManager, boolean isAbandonVideo, boolean isAbandonAudio, String roomMode);

    /**
     * 登出
     */
    public void loginOut();

    /**
     * 释放sdk资源
     */
    public void releaseSDK();

    /**
     * 设置降噪属性
     */
    public void enableDenoise(boolean isEnable);

    /**
     * 成员添加到远端列表
     */

    public void addMember(List<UserInfo> users, boolean ordered);

    /**
     * 单个成员远端
     */
    public void removeMember(String userId);

    /**
     * 多个成员远端
     */
    public void removeMembers(List<String> chtaJids);

    /**
     * 主持人队列处理 申请会中，连麦
     */

    public void orderSpeakers(boolean order);

    /**
     * 主持人队列处理 单个申请
     * 申请会中，连麦
     */

    public void orderUser(String fromId);

    /**
     * 主持人队列处理 批量申请
     */

    public void orderUser(List<String> list, boolean isOrderedSpeak);


    /**
     * 获得媒体使用权限
     */
    public int requireMediaCapture();

    /**
     * 恢复图像采集
     */
    public void resumeImageCapture();

    /**
     * 启动媒体资源
     */
    public boolean startMediaCapture(SurfaceView surfaceView,int resourceId,Intent intent);

    /**
     * 动态切换媒体资源
     */
    public void switchMediaCapture(int resourceId,Intent intent);

    /**
     * 更改房间属性
     */
    public void updateRoomAttr(String type, String value);
    /**
     * 更改个人属性
     */
    public void updateUserAttr(boolean isOnLine,String type, String value);

    //新增展示的surface
    public void addRender(String chtaJid, SurfaceView videoView);
    //取消绑定
    public void removeRender(SurfaceView videoView);

    /**
     * 发送文本信息
     */
    public void sendMsg(String chtaJid, String message);

    /**
     * 发送指定格式的文本信息
     */
    public void sendMsg(String toStr, String message, int sendType, String msgType);

    /**
     * 发送媒体信息
     */
    public void sendMedia(int mediaType, boolean used);

    /**
     * 暂停发送媒体信息
     */
    public void pauseMedia(int mediaType, boolean used);

    /**
     * 暂停采集
     */
    public void pauseCapture(boolean used);
}
