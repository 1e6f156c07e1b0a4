/*
 * Stores the read-message timestamp for one chat, where szChatId is a user key or a group ID
 * depending on bGroup.
 */
package com.tortetro.jjchatsdk;

public class TReadTickItem {

	public String szChatId; //chatID: 单聊用户KEY，群聊时为群ID
	public boolean bGroup;	//是否群聊，true表示群聊，false表示单聊
	public long lTimestamp;	//已读消息时间戳
	
	@Override
	public String toString() {
		return "TReadTickItem [szChatId=" + szChatId + ", bGroup=" + bGroup
				+ ", lTimestamp=" + lTimestamp + "]";
	}	
}
