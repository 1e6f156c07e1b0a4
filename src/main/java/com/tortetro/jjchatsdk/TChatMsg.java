package com.tortetro.jjchatsdk;

/**
 * 
 * @description TChatMsg 聊天信息
 */
public class TChatMsg
{
	/**
	 * The String fields have no initialiser and stay null until they are set. toString prints them
	 * as "null" rather than throwing.
	 */
	public int    iMsgType;     // 消息类型，t_EMsgTypeNotGroup (私聊消息),t_EMsgTypeGroup (群聊消息)
	public int    iChatType;    // 聊天消息类型
	public int    uDataLen;     // 数据长度，表情的表情ID 或者语音长度，其它表示数据长度 
	public int    iPlayDuring;    // 语音才有的持续分钟
	public long   lMsgTick;     // 聊天时间
	public String szMsgId;
	public String szSource;     // 消息发送端 Android or PC 等
	public String szSender;     // 发送者ID
	public String szRecver;     // 接收者ID，有可能是群ID ，也有可能是自己
	public String szTitle;      // 聊天标题
	public String szThumb;      // 聊天缩略图，文件接收者ID
	public String szUrl;        // 聊天图片/语音/视频/，文件传送 下载地址(第一个为备份下载地址)
	public String pContent;
	@Override
	public String toString()
	{
		// pContent is printed in full, so the output can be very long for large messages.
		return "TChatMsg [iMsgType=" + iMsgType + ", iChatType=" + iChatType + ", uDataLen=" + uDataLen
				+ ", iPlayDuring=" + iPlayDuring + ", lMsgTick=" + lMsgTick
				+ ", szSource=" + szSource
				+ ", szMsgId=" + szMsgId
				+ ", szSender="  + szSender + ", szRecver=" + szRecver
				+ ", szTitle=" + szTitle + ", szThumb=" + szThumb
				+ ", szUrl=" + szUrl + ", pContent=" + pContent + "]";
	}
}
