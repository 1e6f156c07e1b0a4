/*
 * Holds one IP address, port and time value, passed in arrays through ChatProxy.PingSync to native
 * code.
 */
package com.tortetro.jjchatsdk;

public class PingItem
{
	public String sIP = "";
	public int iPort = 0;
	public int iMsTime = 0;
	@Override
	public String toString()
	{
		return "PingItem [sIP = " + sIP + ",iPort=" + iPort + ",iMsTime=" + iMsTime +"]";
	}
}
