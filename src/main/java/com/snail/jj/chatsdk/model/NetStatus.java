/*
 * Integer connection states from idle at 0 to kicked offline at 5, one distinct value per state.
 */
package com.snail.jj.chatsdk.model;

public class NetStatus {

    public static final int NetStatusIdle       = 0; //空闲状态
    public static final int NetStatusConnecting = 1; //连接状态
    public static final int NetStatusConnected  = 2; //成功状态
    public static final int NetStatusTimeout    = 3; //连接超时
    public static final int NetStatusShutDown   = 4; //连接断开
    public static final int NetStatusKickout    = 5; //被踢下线
}
