package com.dalleto.webrtc.ui.receiver;

/**
 *  网络变化的观察者 ， 实现了此接口后 ，就会在网络发生变化时 收到网络变化的消息
 */
public interface NetStateChangeObserver {
    /**
     * 网络断开连接时的回调
     */
    void onNetDisconnected();

    /**
     * 网络变化的具体回调， 子类继承此接口 重写此方法 ， 参数networkType 就是获取的当前网络
     * @param networkType {@link NetworkType}
     */
    void onNetConnected(NetworkType networkType);
}
