/*
 * Plain data holder for one user's key, source, IP and status code, with toString printing all
 * four fields.
 */
package com.tortetro.jjchatsdk;

public class TUserInfo {

	public String szUserKey; //用户key
	public String szSource;  //用户来源
	public String szUserIP;   //用户ip
	public int iStatus;     //用户状态
	
	@Override
	public String toString() {
		return "TUserInfo [szUserKey=" + szUserKey + ", szSource=" + szSource
				+ ", szUserIP=" + szUserIP + ", iStatus=" + iStatus + "]";
	}	
}
