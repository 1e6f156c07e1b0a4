package com.snail.jj.block.contacts.event;

/**
 * @description 添加邀请函后的事件通知
 */

public class AddInvitedEmpEvt {
	
	/**
	 * @description 是否显示提示框
	 * @return
	 */
	public boolean isShowHint() {
		// Defaults to true, so the hint shows unless setShowHint(false) is called.
		return isShowHint;
	}

	/**
	 * @description 设置显示提示框
	 * @param isShowHint
	 */
	public void setShowHint(boolean isShowHint) {
		this.isShowHint = isShowHint;
	}

	/**
	 * 是否显示提示框
	 */
	private boolean isShowHint = true;
}
