/*
 * Plain data holder for one chat group: mute flag and mute window, member count, creation time,
 * group ID, name and creator ID. toString prints every field for logging.
 */
package com.tortetro.jjchatsdk;

public class TGroupItem {
	public boolean bShutup;	// 群是否被禁言
	public int iMemCount;	// 群成员数
	public long lShutStart;	// 被禁言起始时间
	public long lShutEnd;	// 被禁言结束时间
	public long lCreateTime;// 群建立时间
	public String szGroupId;	// 群ID
	public String szGroupName;// 群名称
	public String szCreaterId;// 创建者ID

	@Override
	public String toString() {
		return "TGroupItem [bShutup=" + bShutup + ", iMemCount=" + iMemCount
				+ ", lShutStart=" + lShutStart + ", lShutEnd=" + lShutEnd
				+ ", lCreateTime=" + lCreateTime + ", szGroupId=" + szGroupId
				+ ", szGroupName=" + szGroupName + ", szCreaterId="
				+ szCreaterId + "]";
	}
}
