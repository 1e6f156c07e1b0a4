/*
 * Turns connectivity broadcasts into enable/disable callbacks for one observer. onReceive reads
 * the active network from ConnectivityManager and keeps the last connected network type in
 * m_nType. Only connected states, or no active network, produce callbacks.
 */
package com.snail.MediaSdkApi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetWorkStateReceiver extends BroadcastReceiver
{
	public interface NetObser
	{
		public void NetEbanle(boolean enable);
	}
    /**
     * Last connected network type; -1 before the first connection and after the active network is
     * lost.
     */
    private int                                 m_nType = -1;
    private NetObser m_NetObser;
    
    public NetWorkStateReceiver(NetObser m_NetObser)
    {
      this.m_NetObser = m_NetObser;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	ConnectivityManager connectivityManager = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
        
        if (activeNetInfo != null)  
        {  
        	Log.d("NetStatus 0000", "net 444 getNewType:  " + activeNetInfo.getType() + " OldType " + m_nType + " State " + activeNetInfo.getState());
        	
        	// Non-connected states such as connecting are ignored and leave m_nType unchanged.
        	if (activeNetInfo.getState() != NetworkInfo.State.CONNECTED) {  
        		return;
        	}  
            
        	// A first connection reports only true; reconnecting with the same type reports
        	// nothing.
        	if (-1 == m_nType) {  
            	m_NetObser.NetEbanle(true);
            }   
        	else if (m_nType != activeNetInfo.getType()) {  
        		// network type changed: report a disconnect followed by a reconnect
        		m_NetObser.NetEbanle(false);
        		m_NetObser.NetEbanle(true);
            }  
        	
        	m_nType = activeNetInfo.getType();
        	
        }  
        else
        {  
        	Log.d("NetStatus 1111", "net:  null OldType = " + m_nType);
            // Resetting makes the next connection count as new rather than as a type change.
            m_nType = -1;  
            m_NetObser.NetEbanle(false);
        }  
    }
}
