/*
 * Turns connectivity broadcasts into enable and disable calls on an observer. It remembers the
 * last connected network type, so a switch of type is reported as a disconnect followed by a
 * connect.
 */
package com.snail.MediaSdkApi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 广播接收器
 */
public class SnailNetWorkStateReceiver extends BroadcastReceiver {
    public interface NetObser{
        public void NetEbanle(boolean bEable);
    }
    /**
     * -1 means no known connected network; it is updated after each CONNECTED broadcast and reset
     * when there is no active network.
     */
    private int m_nType = -1;
    private NetObser m_NetObser = null;
    public SnailNetWorkStateReceiver(){}
    public SnailNetWorkStateReceiver(NetObser observer){
        m_NetObser = observer;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取NetworkInfo对象
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // With no observer nothing is reported and m_nType is not tracked.
        if (m_NetObser == null){
            return;
        }
        // 如果活动的网络信息的对象不为空
        if (networkInfo != null) {
            Log.d("NetStatus 0000","net 444 getNewType:  " + networkInfo.getType() + " OldType "+m_nType+" State "+networkInfo.getState());
            // States other than CONNECTED are ignored and the stored type is kept.
            if (networkInfo.getState() != NetworkInfo.State.CONNECTED){
                return;
            }
            // 网络类型变化时先通知断开再通知连接
            if (-1 == m_nType){
                m_NetObser.NetEbanle(true);
            }else if (m_nType != networkInfo.getType()){
                m_NetObser.NetEbanle(false);
                m_NetObser.NetEbanle(true);
            }
            m_nType = networkInfo.getType();

        } else {
            Log.d("NetStatus 1111", "net:  null" + " OldType = "+m_nType);
            m_nType = -1;
            // Losing the active network reports false on every such broadcast, even when -1 was
            // already stored.
            m_NetObser.NetEbanle(false);
        }
    }


}
