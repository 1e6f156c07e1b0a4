/*
 * Records and pages through files received in chats, stored in the received_files table. Every
 * write (save, delete by message or chat id, delete a batch of ids, clear all) is wrapped in a
 * Runnable and handed to MySqlFactory's doWriteAheadDb. getFilesMsg reads directly on the calling
 * thread. It returns up to 36 files older than a given file_date cutoff, oldest first, so repeated
 * calls walk back through time.
 */
package com.snail.jj.db.manager;

import android.database.Cursor;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.xmpp.bean.ChatFileBean;
import com.snail.jj.xmpp.bean.LocalFileBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatFilesDbManager extends BaseRepository<ChatFileBean> {

    protected ChatFilesDbManager(){
        super(ChatFileBean.class);
    }

    public void saveFileMsg(final ChatFileBean fileBean) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // With replace, saving a bean whose key is already stored overwrites that row.
                replaceWidthTransaction("received_files", null, fileBean.toContentValues());
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    /**
     * isChatJid chooses the column that msgId is matched against. True deletes by chat_jid, which
     * removes every file of that chat; false deletes by msg_id.
     */
    public void delFileMsg(final String msgId, final boolean isChatJid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String arg;
                if (isChatJid) {
                    arg = "chat_jid = ? ";
                } else {
                    arg = "msg_id = ? ";
                }

                deleteWidthTransaction("received_files", arg, new String[]{msgId});
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public void delFilesMsg(final List<String> delFiles) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Builds the condition inline. For the ids a and b it produces msg_id IN
                // ('a','b').
                StringBuffer sb = new StringBuffer("msg_id");
                sb.append(" IN (");
                for (String file : delFiles) {
                    sb.append("'");
                    // single quotes are doubled so the id stays inside the SQL string literal
                    sb.append(String.valueOf(file).replace("'", "''"));
                    sb.append("',");
                }
                // Drops the comma after the last id before the closing parenthesis is added.
                sb.deleteCharAt(sb.length() - 1);
                sb.append(")");

                // The ids are already in the condition text, so no bind arguments are passed.
                deleteWidthTransaction("received_files", sb.toString(), null);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public void clearFileMsg() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A null condition deletes every row of received_files.
                deleteWidthTransaction("received_files", null, null);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    /**
     * lastMsgId is used as a file_date cutoff. A value of 0 means the paging starts from the
     * current time in milliseconds.
     */
    public List<ChatFileBean> getFilesMsg(long lastMsgId) {
        String date;
        if (0 == lastMsgId) {
            Calendar calendar = Calendar.getInstance();
            date = "" + calendar.getTimeInMillis();
        } else {
            date = "" + lastMsgId;
        }

        List<ChatFileBean> result = new ArrayList<ChatFileBean>();
        Cursor cursor = null;
        try {

            cursor = rawQuery("select received_files.* from received_files where file_date < ? " +
                    " ORDER BY file_date DESC LIMIT 36", new String[]{date});
            while (cursor.moveToNext()) {
                ChatFileBean localFileBean = LocalFileBean.restoreChatFileCursor(cursor);
                if (localFileBean != null) {
                    // Inserting at index 0 reverses the descending query order. If the query
                    // returns dates 30, 20, 10, the list holds 10, 20, 30. Rows that restore to
                    // null are skipped.
                    result.add(0, localFileBean);
                }
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }
}
