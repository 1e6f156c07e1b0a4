package com.snail.jj.db.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.base.BaseChatRepository;
import com.snail.jj.db.base.BaseColumns;
import com.snail.jj.db.base.DBUtil;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.SnapChatEvent;
import com.snail.jj.event.VoiceMeetingMsgDelEvent;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.XmppChatManagerListener;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.StatisBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChatDbManager extends BaseChatRepository<MessageBean> {
    private static final String TAG = "ChatDbManager";
    public static final String ORDERBY = "date DESC ";
    public static final int COUNT = 20;
    private Map<String, List<MessageBean>> msgGroup;
    public static final String[] PROJECTION = new String[]{
            "id",
            "chatjid",
            "content",
            "date",
            "isfaild",
            "isread",
            "messageid",
            "secsize",
            "sendjid",
            "thumb",
            "type",
            "url",
            "messagetype",
            "master"
    };

    protected ChatDbManager() {
        super(MessageBean.class);
    }

    /**
     * 做消息已读时的判断：消息时间早于对方已读时间时标记为已读
     */
    private MessageBean checkOtherRead(MessageBean messageBean) {
        if ("0".equals(messageBean.getReadedMsgId())) {
            if (XmppTools.getInstance().contansReadTimeByOthers(messageBean.getChatJid())) {
                try {
                    long readTime = Long.parseLong(XmppTools.getInstance().getmReadTimeByOthers(messageBean.getChatJid()));
                    long messageTime = Long.parseLong(messageBean.getDate());
                    if (messageTime < readTime) {
                        messageBean.setReadedMsgId("-1");
                        if (messageBean.getMessageId().startsWith("burn_")) {
                            Logger.i(TAG, "snap message = "+messageBean.toString());
                            MySqlFactory.getInstance().getSnapChatManager().setMessageRead(messageBean.getChatJid(), messageBean.getMessageId(), readTime+"");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return messageBean;
    }

    public long insertByMessageBean(MessageBean messageBean) {
        long rowID = -1;
        try {
            beginTransaction();
            initChatTable(messageBean.getChatJid());
            messageBean = checkOtherRead(messageBean);
            ContentValues values = messageBean.toContentValues();
            rowID = replace(ChatUtils.getChildDbName(messageBean.getChatJid()), null, values);
            setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "insertByMessageBean", e);
        } finally {
            endTransaction();
        }
        return rowID;
    }

    public void blukInsertGroupChatList(final List<MessageBean> chatList) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                beginTransaction();
                try {
                    for (MessageBean mb : chatList) {
                        try {
                            initChatTable(mb.getChatJid());
                            ContentValues values = checkOtherRead(mb).toContentValues();
                            replace(ChatUtils.getChildDbName(mb.getChatJid()), null, values);
                        } catch (Exception e) {
                            Logger.e(TAG, "blukInsertChatList", e);
                        }
                    }
                    setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.e(TAG, "blukInsertChatList", e);
                } finally {
                    endTransaction();
                }
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public MessageBean queryMessageBeanByMessageId(MessageBean message) {
        if (message == null) {
            return null;
        }
        List<MessageBean> ret = query(ChatUtils.getChildDbName(message.getChatJid()), null, "messageid" + " = ?",
                new String[]{message.getMessageId()}, null, null, null, null);
        MessageBean msg = null;
        if (!ret.isEmpty()) {
            msg = ret.get(0);
        }
        return msg;
    }

    public MessageBean queryMessageBeanByMessageId(@NonNull String chatJid, @NonNull String messageId) {
        List<MessageBean> ret = query(ChatUtils.getChildDbName(chatJid), null, "messageid" + " = ?",
                new String[]{messageId}, null, null, null, null);
        MessageBean msg = null;
        if (!ret.isEmpty()) {
            msg = ret.get(0);
        }
        return msg;
    }

    public int deleteRowByMessageID(String chatJid, String messageId, int burn) {
        int ret = -1;
        String tableName = ChatUtils.getChildDbName(chatJid);
        String where = "messageid" + "=?";
        try {
            ret = delete(tableName, where, new String[]{messageId});
            StatisBean statisBean = MessageListStatisCache.getInstance().getStatisBean(chatJid);
            if (statisBean != null && Objects.equals(statisBean.getChatMessageId(), messageId)) {
                List<MessageBean> messageBeanList = queryByIndex(chatJid, null, 1, true);
                MessageBean msg;
                if (messageBeanList != null && !messageBeanList.isEmpty()) {
                    msg = messageBeanList.get(0);
                } else {
                    msg = MessageBean.getClearTypeMessage(chatJid);
                    MySqlFactory.getInstance().getChatManager().deleteMessageHistoryByChatJid(chatJid);
                    MySqlFactory.getInstance().getChatManager().insertByMessageBean(msg);
                }
                ChatUtils.updateHistoryMsg(Collections.singletonList(msg));
            }
        } catch (Exception e) {
            Logger.i("ME", "delete throws exception");
            e.printStackTrace();
        } finally {
            BusProvider.getInstance().post(new SnapChatEvent(chatJid, messageId));
        }
        return ret;
    }

    /**
     * 删除语音接龙和投票消息消息
     */
    public void deleteVoiceMessage(String chatJid, String master) {
        try {
            delete(ChatUtils.getChildDbName(chatJid), "master" + " = ?", new String[]{master});
            BusProvider.getInstance().post(new VoiceMeetingMsgDelEvent(chatJid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int deleteMessageHistoryByChatJid(String chatJid) {
        beginTransaction();
        String tableName = ChatUtils.getChildDbName(chatJid);
        int ret = -1;
        try {
            ret = delete(tableName, null, null);
            setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "deleteMessageHistoryByChatJid", e);
        } finally {
            endTransaction();
        }
        return ret;
    }

    public int dropMessageHistoryByChatJid(String chatJid) {
        beginTransaction();
        String tableName = ChatUtils.getChildDbName(chatJid);
        int ret = -1;
        try {
            ret = dropTable(tableName);
            if (!TextUtils.isEmpty(tableName)) {
                execSQL(BaseColumns.controlChatIndexes(tableName, false));
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "dropMessageHistoryByChatJid", e);
        } finally {
            endTransaction();
        }
        return ret;
    }

    public void deleteMessageHistoryByChatJidList(final List<String> chatJidList) {
        if (chatJidList == null || chatJidList.isEmpty()) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int size = chatJidList.size();
                for (int i = 0; i < size; i++) {
                    String jid = chatJidList.get(i);
                    String tableName = ChatUtils.getChildDbName(jid);
                    delete(tableName, null, null);
                    MessageListStatisCache.getInstance().deleteLatestMessage(jid);
                }
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public int updateIsReadRowByChatJid(final String chatJid, final boolean isAtLoginTime) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String updateSql = "UPDATE " + ChatUtils.getChildDbName(chatJid) + " SET " +
                        "isread" + "= '" + "-1" + "' WHERE " +
                        "isread" + "=" + "0" +
                        " AND " + "chatjid" + "=?";
                if (isAtLoginTime && XmppTools.getInstance().contansReadTimeByOthers(chatJid)) {
                    updateSql += " AND " +
                            "date" + " <= " + XmppTools.getInstance().getmReadTimeByOthers(chatJid);
                }
                try {
                    execSQL(updateSql, new String[]{chatJid});
                } catch (Exception e) {
                    Logger.i("ME", "updateIsRead throws exception");
                    e.printStackTrace();
                } finally {
                    if (isAtLoginTime) {
                        int unReadCount = MySqlFactory.getInstance().getChatManager().getUnreadCount(chatJid);
                        Logger.i(TAG, " OnGetReadMsgTickList count = " + unReadCount);
                        MessageListStatisCache.getInstance().updateUnReadMessageCount(chatJid, unReadCount);
                    }
                    ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_CHAT_MESSAGE_READ, chatJid);
                    MySqlFactory.getInstance().getSnapChatManager().setMessageRead(chatJid, System.currentTimeMillis()+"");
                }
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
        return 1;
    }

    public void updateIsFaildRow() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentValues vs = new ContentValues();
                vs.put("isfaild", Constants.XmppConst.ISSENDFAIL);
                final String where = "isfaild" + " IN " + "('" +
                        Constants.XmppConst.ISSENDING + "','" +
                        Constants.XmppConst.IS_DOWNLOAD_ING + "','" +
                        Constants.XmppConst.IS_UPLOAD_ING + "','" +
                        Constants.XmppConst.IS_DOWNLOAD_FAILED + "')";
                try {
                    beginTransaction();
                    List<String> tableNames = DBUtil.getInstance().getAllDetailDBNames("chat2_");
                    for (String name : tableNames) {
                        update(name, vs, where, null);
                    }
                    setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    endTransaction();
                }
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    /**
     * 更新最新的语音接龙消息消息状态
     */
    public void updateVcRoomkey(final String chatjid, final String roomkey, final String content, final String type, final boolean isRead) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String tableName = ChatUtils.getChildDbName(chatjid);

                List<MessageBean> roomKeyList = queryMsgListByRoomkey(tableName, roomkey, content, type);
                if (!roomKeyList.isEmpty()) {
                    for (MessageBean messageBean : roomKeyList) {
                        long time = System.currentTimeMillis() + (int) (Math.random() * 100) + 20;
                        messageBean.setDate(time + "");
                        if (isRead && "0".equals(messageBean.getReadedMsgId())) {
                            messageBean.setReadedMsgId("-1");
                        }
                        if (messageBean.isReceived()) {
                            XmppChatManagerListener.getInstance().dispatchReceiveMessage(messageBean);
                        } else {
                            XmppChatManagerListener.getInstance().dispatchSendMessage(messageBean);
                        }
                    }
                }
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    /**
     * 更新最新的接龙/vote消息ui状态
     */
    public void updateMessageLastest(final String chatjid, final String roomkey, final String content, final String type, final boolean isRead) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String tableName = ChatUtils.getChildDbName(chatjid);

                List<MessageBean> roomKeyList = queryMsgListByRoomkey(tableName, roomkey, content, type);
                if (!roomKeyList.isEmpty()) {
                    for (MessageBean messageBean : roomKeyList) {
                        long time = System.currentTimeMillis() + (int) (Math.random() * 100) + 20;
                        messageBean.setDate(time + "");
                        messageBean.setRoomid(roomkey);
                        if (isRead && "0".equals(messageBean.getReadedMsgId())) {
                            messageBean.setReadedMsgId("-1");
                            MessageListStatisCache.getInstance().removeUnReadMessageCount(chatjid, false);
                        }
                        if (messageBean.isReceived()) {
                            XmppChatManagerListener.getInstance().dispatchReceiveMessage(messageBean);
                        } else {
                            XmppChatManagerListener.getInstance().dispatchSendMessage(messageBean);
                        }
                    }
                }
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    private void updateVoiceWhichISDownLoadIng(String tableName) {
        ContentValues vs = new ContentValues();
        vs.put("isfaild", Constants.XmppConst.ISSENDFAIL);
        String where = "isfaild" + " = ?"
                + " and " + "type" + " = ?";
        try {
            update(tableName, vs, where,
                    new String[]{Constants.XmppConst.IS_DOWNLOAD_ING, "voice"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateVoiceStatus() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    beginTransaction();
                    List<String> tableNames = DBUtil.getInstance().getAllDetailDBNames("chat2_");
                    for (String tableName : tableNames) {
                        updateVoiceWhichISDownLoadIng(tableName);
                    }
                    setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    endTransaction();
                }
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public void updateUrlIconByMessageId(final MessageBean msgBean, final String thumb, final String webNames) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String tableName = ChatUtils.getChildDbName(msgBean.getChatJid());

                ContentValues valus = new ContentValues();
                valus.put("thumb", thumb);
                valus.put("url", webNames);
                if (msgBean.getType().equals("news")) {
                    valus.put("secsize", msgBean.getTypeex());
                }

                String query = "messageid" + " = ?";

                updateWidthTransaction(tableName, valus, query, new String[]{msgBean.getMessageId()});
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    public MessageBean queryMessageByMessageId(String mid) {
        // a key without the separator (a log upload's file path) names no chat's message
        if (!mid.contains(Constants.CHAT_GROUP_AT_SPACE)) {
            return null;
        }
        String tableName = ChatUtils.getChildDbName(ChatUtils.getJidMsgId(mid, 0));
        String sql = "select * from " + tableName + " where messageid = ? ";

        List<MessageBean> ret = query(tableName, null, "messageid" + " = ? ",
                new String[]{ChatUtils.getJidMsgId(mid, 1)}, null, null, null, null);
        MessageBean msg = null;
        if (!ret.isEmpty()) {
            msg = ret.get(0);
        }
        return msg;
    }

    public List<MessageBean> queryMessageListWhichISSendFaild() {
        List<String> tableNames = DBUtil.getInstance().getAllDetailDBNames("chat2_");
        List<MessageBean> ret = new ArrayList<>();
        for (String tableName : tableNames) {
            if (("chat2_".concat("list")).equals(tableName)) {
                continue;
            }
            List<MessageBean> tmpList = queryWhichISSendFaild(tableName);
            if (!tmpList.isEmpty()) {
                ret.addAll(tmpList);
            }
        }
        return ret;
    }

    private List<MessageBean> queryMsgListByRoomkey(String tableName, String roomkey, String content, String type) {
        List<MessageBean> roomKeyList = new ArrayList<>();

        String querySql = "select * from " + tableName + " where " + "master" + " = ? " +
                "and " + "type" + " = ?";

        Cursor cursor = null;
        try {
            cursor = rawQuery(querySql, new String[]{roomkey, type});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MessageBean msg = new MessageBean();
                msg.cursorToBean(cursor);
                msg.setRoomid("");
                if (!TextUtils.isEmpty(content)) {
                    msg.setContent(content);
                }
                roomKeyList.add(msg);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.i("ME", "query throws exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return roomKeyList;
    }

    private List<MessageBean> queryWhichISSendFaild(String tableName) {
        String accountJid = AccountUtils.getAccountJid();
        String selection = "isfaild" + " = ?" +
                " and " + "sendjid" + " = ?";
        return query(tableName, null, selection, new String[]{Constants.XmppConst.ISSENDFAIL, accountJid}, null, null, null, null);
    }

    public List<MessageBean> queryVoiceMessageWhichISReceiveFaild() {
        List<String> tableNames = DBUtil.getInstance().getAllDetailDBNames("chat2_");
        List<MessageBean> ret = new ArrayList<>();
        if (tableNames == null || tableNames.isEmpty()) {
            return ret;
        }
        for (String tableName : tableNames) {
            if (TextUtils.isEmpty(tableName) || ("chat2_".concat("list")).equals(tableName)) {
                continue;
            }
            List<MessageBean> tmpList = queryVoiceWhichISReceiveFaild(tableName);
            if (!tmpList.isEmpty()) {
                ret.addAll(tmpList);
            }
        }
        return ret;
    }

    private List<MessageBean> queryVoiceWhichISReceiveFaild(String tableName) {
        String selection = "isfaild" + " = ?" +
                " and " + "type" + " = ? ";
        return query(tableName, null, selection, new String[]{Constants.XmppConst.ISSENDFAIL, "voice"}, null, null, null, null);
    }

    public List<MessageBean> queryByIndex(String roomJID, String date, int count, boolean isOld) {
        String tableName = ChatUtils.getChildDbName(roomJID);
        List<MessageBean> msgs = new ArrayList<>();
        String accountJid = AccountUtils.getAccountJid();
        String where = "chatjid" + " = ? and " + "type"
                + " != ?";
        String[] selectionArgs = {roomJID, "cleartype"};
        if (!TextUtils.isEmpty(date)) {
            if (isOld) {
                where = where + " and " + "date" + " < ?";
            } else {
                where = where + " and " + "date" + " > ?";
            }
            selectionArgs = new String[]{roomJID, "cleartype", date};
        }
        String limit = "0," + count;

        return query(tableName, PROJECTION, where, selectionArgs, null, null, ORDERBY, limit);
    }

    public List<MessageBean> queryMediaMessageByIndex(String roomJID, int startIndex, int count) {
        String tableName = ChatUtils.getChildDbName(roomJID);
        String where = "chatjid" + " = ? and (" + "type"
                + " = ? or " + "type" + " = ? or " + "type" + " = ?" + ")";
        String[] selectionArgs = {roomJID, "pic", "video", "file"};
        String limit = "" + startIndex + "," + count;

        List<MessageBean> messageBeanList = query(tableName, PROJECTION, where, selectionArgs, null, null, ORDERBY, limit);
        Collections.reverse(messageBeanList);
        return messageBeanList;
    }

    public List<MessageBean> queryMessageListBySearchItem(MessageBean msgBean) {
        String tableName = ChatUtils.getChildDbName(msgBean.getChatJid());
        String where = "date" + " >= ?";
        String[] selectionArgs = {msgBean.getDate()};
        List<MessageBean> messageBeanList = query(tableName, PROJECTION, where, selectionArgs,
                null, null, ORDERBY, null);
        if (messageBeanList.size() < COUNT) {
            messageBeanList = queryByIndex(msgBean.getChatJid(), null, COUNT, true);
        }
        Collections.reverse(messageBeanList);
        return messageBeanList;
    }

    public List<MessageBean> queryMessgListByTableName(String tableName) {
        return query(tableName, null, null, null, null, null, null, null);
    }

    /**
     * 获取所有@了自己的聊天前ChatJid
     */
    public List<String> getAllAtChatJids(List<MessageBean> renameList, String chatName) {
        List<String> allAtList = new ArrayList<>();
        int size = renameList.size();
        if (size <= 0) {
            return allAtList;
        }
        for (int i = 0; i < size; i++) {
            MessageBean messageBean = renameList.get(i);
            String chatjid = messageBean.getChatJid();
            String chatdbName = ChatUtils.getChildDbName(chatjid);
            int count = getAtChatCount(chatdbName, chatName);
            if (count > 0) {
                allAtList.add(chatjid);
            }
        }
        return allAtList;
    }

    private List<MessageBean> getAllUnReadMsg(String tableName) {
        String where = "isread" + " = ? AND " + "type" + " = ?";
        String[] selectionArgs = {"0", "text"};
        return query(tableName, null, where, selectionArgs, null, null, "date" + " DESC", null);
    }

    public int getUnReadMsgCount(String jid, String date) {
        String tableName = ChatUtils.getChildDbName(jid);
        String where = "isread" + " = ? AND " + "type" + " = ? AND " + "chatjid" + " = ? AND " + "date" + " > ?";
        String[] selectionArgs = {"0", "text", jid, date};
        List<MessageBean> cursor = query(tableName, null, where, selectionArgs, null, null, "date" + " DESC", null);
        return cursor.size();
    }

    /**
     * 获取是否有@自己的消息
     */
    public int getAtChatCount(String tableName, String chatName) {
        int ret;
        List<MessageBean> cursor = getAllUnReadMsg(tableName);
        if (cursor.isEmpty()) {
            ret = -1;
        } else {
            String atString = "@" + chatName + " " + Constants.CHAT_GROUP_AT_SPACE;
            String atAllString = "@" + MyApplication.getInstance().getString(R.string.all_member) + " " + Constants.CHAT_GROUP_AT_SPACE;
            int size = cursor.size();
            boolean isExistAt = false;
            for (int i = 0; i < size; i++) {
                MessageBean messageBean = cursor.get(i);
                String content = messageBean.getContent();
                if (content == null) {
                    continue;
                }
                if (content.contains(atString)) {
                    isExistAt = true;
                    break;
                } else if (content.contains(atAllString)) {
                    isExistAt = true;
                    break;
                }
            }
            ret = isExistAt ? 1 : -1;
        }
        return ret;
    }

    private UnreadObj getUnreadItem(String dbName) {
        StringBuilder sqlBuilder = new StringBuilder();
        String accountJid = AccountUtils.getAccountJid();
        sqlBuilder.append("SELECT ")
                .append("chatjid")
                .append(",").append("count(").append("id").append(") ")
                .append(" FROM ").append(dbName)
                .append(" where ").append("isread")
                .append("=").append("0")
                .append(" and ").append("sendjid").append(" != '")
                .append(accountJid).append("'");
        Cursor cursor = null;
        try {
            cursor = rawQuery(sqlBuilder.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                String chatJid = cursor.getString(0);
                int count = cursor.getInt(1);
                return new UnreadObj(chatJid, count);
            }
        } catch (Exception e) {
            Logger.i("ME", "query throws exception", e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return null;
    }

    public HashMap<String, Integer> getUnreadCount() {
        HashMap<String, Integer> ret = null;
        List<String> tableNames = DBUtil.getInstance().getAllDetailDBNames("chat2_");

        ret = new HashMap<String, Integer>();
        for (String tableName : tableNames) {
            if (("chat2_".concat("list")).equals(tableName)) {
                continue;
            }
            UnreadObj obj = getUnreadItem(tableName);
            if (obj != null && !TextUtils.isEmpty(obj.chatJid)) {
                ret.put(obj.chatJid, obj.count);
            }
        }
        return ret;
    }

    public int getUnreadCount(String chatJid) {
        String tableName = ChatUtils.getChildDbName(chatJid);
        UnreadObj obj = getUnreadItem(tableName);
        if (obj != null) {
            return obj.count;
        }
        return 0;
    }

    private class UnreadObj {
        String chatJid;
        int count;

        UnreadObj(String chatJid, int count) {
            this.chatJid = chatJid;
            this.count = count;
        }
    }

    public List<MessageBean> searchChatContents(String tableName, String chatContent) {
        List<MessageBean> result = new ArrayList<MessageBean>();
        if (msgGroup == null) {
            msgGroup = new HashMap<String, List<MessageBean>>();
        }
        List<MessageBean> messages = null;
        msgGroup.remove(tableName);
        if (!msgGroup.containsKey(tableName)) {
            messages = queryMessageListDescByTableName(tableName);
            msgGroup.put(tableName, messages);
        }
        if (messages == null) {
            messages = msgGroup.get(tableName);
        }

        String content;
        for (MessageBean message : messages) {
            content = message.getContent();
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            if (content.contains(chatContent)) {
                result.add(message);
            }
        }

        return result;

    }

    public List<MessageBean> queryMessageListDescByTableName(String chatJid) {
        String tableName = ChatUtils.getChildDbName(chatJid);
        String where = "type" + " = ?";
        String[] selectionArgs = {"text"};
        String sortOrder = "date" + " DESC";
        return query(tableName, null, where, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * 删除多少天之前的数据
     *
     * @param days 要删除的天数
     */
    public void deleteDaysRecords(int days) {
        List<String> tableNames = DBUtil.getInstance().getAllDetailDBNames("chat2_");
        for (String table : tableNames) {
            if (table.startsWith("chat2_")) {
                deleteTableRecords(table, days);
            }
        }
    }

    /**
     * 删除表中多少天之前的数据
     *
     * @param table 表名
     * @param days  要删除的天数
     */
    private void deleteTableRecords(String table, int days) {
        final long now = System.currentTimeMillis(); //现在
        long before = now - days * 24L * 60L * 60L * 1000L; // 倒退多少天
        SQLiteDatabase mDb = DBUtil.getInstance().getDatabase();
        mDb.beginTransaction();
        String sql = "delete from " + table + " where " + "date" + " < '" + before + "';" + "VACUUM";
        try {
            mDb.execSQL(sql);
            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * 全表查询搜索条件是content, 但是chatjid_roomid
     * 需要是group_service开头的聊天消息
     */
    public List<MessageBean> searchChatServeNumContents(String chatContent) {

        final String NOTE = "group_service_";
        List<String> tables = new ArrayList<String>();
        List<String> tableNames = DBUtil.getInstance().getAllDetailDBNames("chat2_");
        for (String table : tableNames) {
            if (table.startsWith("chat2_group_service_")) {
                tables.add(table);
            }
        }

        List<MessageBean> result = new ArrayList<MessageBean>();
        if (tables.size() > 0) {
            for (String table : tables) {
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT * FROM ").append(table).append(" WHERE ")
                        .append("chatjid").append(" LIKE '").append(NOTE)
                        .append("%' AND ").append("content").append(" LIKE ?")
                        .append(" ORDER BY ")
                        .append("date").append(" DESC");

                Cursor cursor = null;
                try {
                    cursor = rawQuery(sb.toString(), new String[]{"%" + chatContent + "%"});
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        MessageBean msg = new MessageBean();
                        msg.cursorToBean(cursor);
                        result.add(msg);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    Logger.i(TAG, "query throws exception");
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    closeDatabase();
                }
            }
        }

        return result;
    }

    public List<String> queryMessageIdListByChatJid(String roomJID) {
        String tableName = ChatUtils.getChildDbName(roomJID);
        List<String> result = new ArrayList<String>();
        String query = "SELECT " + "messageid" + " FROM " +
                tableName;

        Cursor cursor = null;
        try {
            cursor = rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(0);
                result.add(id);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.i(TAG, "query throws exception");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * @return 插入的行号，插入失败时为负数
     */
    private long insertMessageBean(MessageBean messageBean) {
        initChatTable(messageBean.getChatJid());
        messageBean = checkOtherRead(messageBean);
        ContentValues values = messageBean.toContentValues();
        long rowID = replace(ChatUtils.getChildDbName(messageBean.getChatJid()), null, values);// 先插入消息表
        if (rowID >= 0) {
            if (MessageBean.MessageType.MESSAGE_BROADCAST.equals(messageBean.getMessageType())) {
                rowID = replace("broadcast_list", null, values);// 如果是广播消息，再插广播消息表
            } else if (MessageBean.MessageType.MESSAGE_APPROVAL_ASSISTANT.equals(messageBean.getMessageType())) {//消息通知
                rowID = replace("sys_notification_list", null, values);//在插入消息通知表
            }
        }
        return rowID;
    }

    public List<String> insertMessageList(List<MessageBean> messageBeanList) {
        List<String> failedMessage = new ArrayList<>();
        try {
            long result = 0;
            for (MessageBean messageBean : messageBeanList) {
                result = insertMessageBean(messageBean);
                if (result < 0) {
                    failedMessage.add(messageBean.getMessageId());
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return failedMessage;
    }

    /**
     * 取消群发设定
     */
    public void updateReservationMsg( String chatJid, String masterId){
        ContentValues values = new ContentValues();
        values.put("master", "");

        String whereClause= "master" + " = ?";
        String[] whereArgs = {masterId};
        try {
           update(ChatUtils.getChildDbName(chatJid), values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量更新消息
     */
    public boolean updateMessage(String tableName, List<MessageBean> messageBeans) {
        boolean success = true;
        beginTransaction();
        try {
            try {
                for (MessageBean messageBean : messageBeans) {
                    ContentValues values = messageBean.toContentValues();
                    String whereClause= "messageid" + " = ?";
                    String[] whereArgs = {messageBean.getMessageId()};
                    update(tableName, values, whereClause, whereArgs);
                }
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
            if (success) {
                setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
        return success;
    }
}
