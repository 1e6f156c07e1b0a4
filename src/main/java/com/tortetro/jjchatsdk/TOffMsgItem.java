/*
 * Offline message record pairing a numeric offline ID with its message.
 */
package com.tortetro.jjchatsdk;

public class TOffMsgItem {
	public long lOffId;// 离线消息ID
	public TChatMsg tMsg;// 消息内容

	@Override
	public String toString() {
		// tMsg must be set before this is called, since its toString is invoked directly.
		return "TOffMsgItem [lOffId = " + lOffId + "," + tMsg.toString() + "]";
	}
}
