/*
 * Service contract that extends ClientOperator with SDK setup, login, messaging, user-state
 * refresh and disposal. Several init overloads take a Context together with ServiceListener or
 * NotifyListener callbacks. One overload also takes a Class and another a package service name.
 * Three login variants share the serviceUrl, crc, fecEnable and sign arguments.
 */
package com.dalleto.webrtc.service.sdk.service.protocol;

import android.content.Context;

import com.dalleto.webrtc.service.manager.UserStatusManager;
import com.dalleto.webrtc.service.sdk.interfaces.ClientOperator;
import com.dalleto.webrtc.service.sdk.interfaces.NotifyListener;
import com.dalleto.webrtc.service.sdk.service.listener.ServiceListener;
import com.dalleto.webrtc.ui.bean.UserInfo;

public interface IWebRTCService extends ClientOperator {

    void initSDK(Context context,NotifyListener callback) throws Exception;

    boolean isBind();

    UserStatusManager requireUserStatusManager();

    void sendMessage(String action, Object data);

    void refreshUserState(UserInfo userInfo);

    void login(String serviceUrl,boolean crc,boolean fecEnable,String sign);
    /**
     * Adds a mediaSvc flag to the shorter overload. loginOrderMode takes mediaSvc and also an
     * orderMode flag.
     */
    void login(String serviceUrl,boolean crc,boolean fecEnable,boolean mediaSvc, String sign);
    void loginOrderMode(String serviceUrl,boolean crc,boolean fecEnable,boolean mediaSvc, boolean orderMode, String sign);

    void init(Context context, ServiceListener listener,NotifyListener callback) throws Exception;

    void init(Context context,Class sign,ServiceListener callback);

    void disposed();

    void init(Context context,String pkgServiceName,ServiceListener listener,NotifyListener callback) throws Exception;
}
