/*
 * Tracks canceled chat messages. The canceled entries are loaded from the chat_cancel table the
 * first time they are needed and then kept in memory, and isMsgCanceled matches message ids
 * against that list. isCancelMsgExist first looks for the original message. If it is not stored,
 * the cancel is added to the list at once and its database write is handed to MySqlFactory. If it
 * is stored, the unread count or the cached file data is adjusted and the message date is
 * returned.
 */
package com.snail.jj.db.manager;

import android.content.ContentValues;

import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.db.base.BaseChatRepository;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.xmpp.bean.LocalFileBean;
import com.snail.jj.xmpp.bean.MessageBean;

import java.io.File;
import java.util.List;

public class ChatCancelDbManager extends BaseChatRepository<MessageBean> {
    private static final String TAG = ChatCancelDbManager.class.getSimpleName();

    /**
     * Stays null until first use and then holds every chat_cancel row plus any cancels added
     * since.
     */
    private List<MessageBean> sAllCancelMsg = null;

    protected ChatCancelDbManager(){
        super(MessageBean.class);
    }

    private void insertByMessageBean(final MessageBean msgBean) {
        if (sAllCancelMsg == null) {
            sAllCancelMsg = queryMessagList();
        }
        // The list is updated before the database write is handed off, so isMsgCanceled sees the
        // new cancel right away.
        sAllCancelMsg.add(msgBean);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                initChatTable(msgBean.getChatJid());

                ContentValues contentValues = msgBean.toContentValues();
                replaceWidthTransaction("chat_cancel", null, contentValues);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public boolean isMsgCanceled(MessageBean messageBean) {
        if (sAllCancelMsg == null) {
            sAllCancelMsg = queryMessagList();
        }
        if (sAllCancelMsg.isEmpty()) {
            return false;
        }
        for (MessageBean canceBean : sAllCancelMsg) {
            // Entries match on message id only. Entries with a null id are skipped, and if the
            // checked message's own id is null, no entry matches.
            if (canceBean != null && canceBean.getMessageId() != null && canceBean.getMessageId().equals(messageBean.getMessageId())) {
                return true;
            }
        }

        return false;
    }

    private List<MessageBean> queryMessagList() {

        // No selection or ordering is given, so every row of chat_cancel is returned.
        return query("chat_cancel", null, null, null, null, null, null, null);
    }

    /**
     * Returns null when the original message is not stored (in that case the cancel is recorded).
     * Otherwise it returns the stored message's date.
     */
    public String isCancelMsgExist(MessageBean msgBean) {
        MessageBean msg = MySqlFactory.getInstance().getChatManager().queryMessageBeanByMessageId(msgBean);
        if (msg == null) {
            insertByMessageBean(msgBean);
            return null;
        }
        // When the readed id is "0", only the chat's unread count is updated. In every other case
        // the cached file for the message is handled in the else branch.
        if ("0".equals(msg.getReadedMsgId())) {
            MessageListStatisCache.getInstance().updateUnReadMessageCount(msg.getChatJid(), false);
        } else {
            LocalFileBean localFileBean = FilePathMsgCache.getIntance().get(msg.getMessageId());
            if (localFileBean != null) {
                // deleteOnExit does not delete the file now; it marks it for deletion when the JVM
                // exits normally.
                new File(localFileBean.getFilePath()).deleteOnExit();
            }

            FilePathMsgCache.getIntance().deleteByMessageId(msg.getMessageId());
            // Passing false makes delFileMsg match on msg_id, not chat_jid.
            MySqlFactory.getInstance().getChatFilesManager().delFileMsg(msg.getMessageId(), false);
        }
        return msg.getDate();
    }

}
