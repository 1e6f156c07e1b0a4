/*
 * Public fields for a size, client ID, token, client key and data.
 */
package com.snail.protosdk;

public class object_recv_msg
{
	public int nSize;
	public String strClientID;
	public String strToken;
	public String strClientKey;
	public String strData;
}
