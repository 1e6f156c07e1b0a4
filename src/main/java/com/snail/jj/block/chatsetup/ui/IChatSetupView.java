/*
 * Callbacks the chat settings presenter uses to read the chat jid, group name and context, and to
 * drive its progress dialog and switch states.
 */
package com.snail.jj.block.chatsetup.ui;

import android.content.Context;

public interface IChatSetupView {

	String getChatJid();

	String getGroupname();

	void showDialog();

	void dismissDialog();
	
	void finishLeaveGoup(int ret);
	
	void finishKickGroup(int ret);

	void setTickSelected(boolean selected);

	void setFreeTroubleSelected(boolean selected);

	void setKeepSelected(boolean selected);

	void startLeaveGroup();
	
	String getMainMemberUserId();

	Context getContext();

	void notifyDataSetChanged();
}
