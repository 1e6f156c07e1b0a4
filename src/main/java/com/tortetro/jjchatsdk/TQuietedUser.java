/*
 * Holds one muted user's record: key, mute flag, effective and expiry times, and mute duration,
 * all printed by toString.
 */
package com.tortetro.jjchatsdk;

public class TQuietedUser {
	public String szUserKey;			// 被禁言用户key
	public long lEffectTime;			// 生效时间
	public long lInvailedTime;			// 过期时间
	/**
	 * Despite the l prefix this duration is an int.
	 */
	public int  lQuietSpanTime;			// 禁言时长
	public int iShutup;					// 是否禁言

	@Override
	public String toString() {
		return "TQuietedUser [szUserKey=" + szUserKey + ", lEffectTime="
				+ lEffectTime + ", lInvailedTime=" + lInvailedTime
				+ ", lQuietSpanTime=" + lQuietSpanTime + ", iShutup=" + iShutup
				+ "]";
	}
}
