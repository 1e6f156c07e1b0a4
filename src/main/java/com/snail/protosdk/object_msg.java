/*
 * Plain holder for one message's type, error code, sender, extra text, integer value and content;
 * object_msg_sheet.AddMsg fills the public fields directly.
 */
package com.snail.protosdk;

public class object_msg
{
	public int msgtype;
	public int msgErrCode;
	public String from;
	public String msgExtend;
	public int msgIntValue;
	public String content;
	
	public int getMsgType()
	{
		return msgtype;
	}
	public int getMsgErrCode()
	{
		return msgErrCode;
	}
	public String getFrom()
	{
		return from;
	}
	public String getMsgExtends()
	{
		return msgExtend;
	}
	public int getMsgIntValue()
	{
		return msgIntValue;
	}
	public String getMsgContent()
	{
		return content;
	}
}
