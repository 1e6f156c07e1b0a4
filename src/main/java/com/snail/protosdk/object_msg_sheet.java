/*
 * Keeps object_msg records in insertion order: AddMsg builds one from its arguments and appends
 * it, GetSize and GetItem read them back by position, and Clear empties the list.
 */
package com.snail.protosdk;

import java.util.Vector;

public class object_msg_sheet
{
	protected Vector<object_msg> msgvec = new Vector<object_msg>();

	public void Clear()
	{
		msgvec.clear();
	}
	
	public void AddMsg(int type, int errcode, String from, String extends_msg, int intval, String content)
	{
		object_msg msg = new object_msg();
		msg.msgtype = type;
		msg.msgErrCode = errcode;
		msg.from = from;
		msg.msgExtend = extends_msg;
		msg.content = content;
		msg.msgIntValue = intval;
		
		msgvec.add(msg);
	}
	public int GetSize()
	{
		return msgvec.size();
	}
	/**
	 * Returns null rather than throwing when the list is empty or the index is outside 0..size-1;
	 * with 3 items, index 3 gives null.
	 */
	public object_msg GetItem(int index)
	{
		int size = msgvec.size();
		if(size > 0)
		{
			if(index >= 0 && index < size)
			{
				return msgvec.get(index);
			}
			else
			{
				return null;
			}
		}
		return null;
	}
}
