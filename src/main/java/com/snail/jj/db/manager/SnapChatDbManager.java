/*
 * Persists burn-after-reading messages in snap_chat and tracks their read state. setMessageRead
 * moves rows whose is_read is "0" to "-1" and stamps time_read, and queryAllMessage returns the
 * rows already at "-1". Single inserts are queued on the factory's write thread, while batch
 * inserts, updates and deletes run on the caller's thread.
 */
package com.snail.jj.db.manager;

import android.content.ContentValues;

import com.snail.jj.db.base.BaseChatRepository;
import com.snail.jj.xmpp.bean.SnapChatBean;

import java.util.List;

public class SnapChatDbManager extends BaseChatRepository<SnapChatBean> {

	public SnapChatDbManager() {
		super(SnapChatBean.class);
	}

	/**
	 * Queued on the factory's write thread, with its own transaction; any failure is printed and
	 * not reported to the caller.
	 */
	public void insert(final SnapChatBean bean) {
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					beginTransaction();
					final ContentValues values = bean.toContentValues();
					replace("snap_chat", null, values);

					setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					endTransaction();
				}
			}
		};
		MySqlFactory.getInstance().doWriteAheadDb(task);
	}

	/**
	 * Null or empty lists return early. All rows go through one transaction on the caller's
	 * thread, so an exception leaves that transaction unmarked as successful when it ends.
	 */
	public void insert(List<SnapChatBean> msgList) {
		if (msgList == null || msgList.isEmpty()) {
			return;
		}
		try {
			beginTransaction();
			for (SnapChatBean bean : msgList) {
				final ContentValues values = bean.toContentValues();
				replace("snap_chat", null, values);
			}
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Returns full rows (projection null) for messages already marked read, that is, with is_read
	 * "-1".
	 */
	public List<SnapChatBean> queryAllMessage() {
		final String where = "is_read" + " = ?";
		final String[] args = { "-1" };
		return query("snap_chat", null, where, args, null, null, null, null);
	}

	/**
	 * Only rows still at "0" are changed, so a second call leaves the earlier time_read untouched.
	 * This overload marks every unread message in the chat.
	 */
	public void setMessageRead(String chatId, String readTime) {
		final ContentValues values = new ContentValues();
		values.put("is_read", "-1");
		values.put("time_read", readTime);
		String where = "chat_id" + " = ? and " + "is_read" + " = ?";
		String whereArgs[] = { chatId, "0" };
		update("snap_chat", values, where, whereArgs);
	}

	/**
	 * Same read transition as the chat-wide overload, but limited to the one message with this
	 * msg_id.
	 */
	public void setMessageRead(String chatId, String msgId, String readTime) {
		final ContentValues values = new ContentValues();
		values.put("is_read", "-1");
		values.put("time_read", readTime);
		String where = "chat_id" + " = ? and "
				+ "msg_id" + " = ? and "
				+ "is_read" + " = ?";
		String whereArgs[] = { chatId, msgId, "0" };
		update("snap_chat", values, where, whereArgs);
	}

	/**
	 * Removes a single message, matched by both chat_id and msg_id.
	 */
	public void delete(String chatId, String msgId) {
		final String where = "chat_id" + " = ?"
				+ " and " + "msg_id" + " = ?";
		final String[] args = { chatId, msgId };
		deleteWidthTransaction("snap_chat", where, args);
	}

}
