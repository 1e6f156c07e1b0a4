/*
 * Pairs a client ID with an integer volume value.
 */
package com.snail.protosdk;

public class object_speaking
{
	public String strClientID;
	public int iVolume;
}
