/*
 * Describes a locally saved file attached to a chat message, converts it to and from database
 * rows, and offers static helpers that check for or delete the file on disk. A second set of
 * static methods maps ChatFileBean objects to and from rows with chat_jid, msg_id, file_name,
 * file_uri and file_date columns. userId has accessors but is never written to ContentValues or
 * read from a cursor.
 */
package com.snail.jj.xmpp.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

public class LocalFileBean implements BaseSQLBean<LocalFileBean> {
    private String userId;
    private String messageId;
    private String fileName;
    private String filePath;
    private String date;
    private String fileType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * The file name comes from the message's content and the file type from the message's type;
     * userId is left null.
     */
    public static LocalFileBean createFromMessageBean(MessageBean msgBean, String filepath) {
        LocalFileBean fileBean = new LocalFileBean();
        fileBean.setMessageId(msgBean.getMessageId());
        fileBean.setFileName(msgBean.getContent());
        fileBean.setFilePath(filepath);
        fileBean.setDate(msgBean.getDate());
        fileBean.setFileType(msgBean.getType());
        return fileBean;
    }

    /**
     * Produces the same five columns as toContentValues, without userId.
     */
    public static ContentValues getContentValues(LocalFileBean fileBean) {
        ContentValues cv = new ContentValues();
        cv.put("message_id", fileBean.getMessageId());
        cv.put("file_name", fileBean.getFileName());
        cv.put("file_path", fileBean.getFilePath());
        cv.put("date", fileBean.getDate());
        cv.put("file_type", fileBean.getFileType());
        return cv;
    }

    /**
     * 从Cursor转bean
     */
    public static LocalFileBean getLocalFileBean(Cursor cursor) {
        // Reads by position, so the query must list message id, file name, path, date and type in
        // exactly this order; any other order silently puts values in the wrong fields.
        String messageId = cursor.getString(0);
        String fileName = cursor.getString(1);
        String filePath = cursor.getString(2);
        String date = cursor.getString(3);
        String fileType = cursor.getString(4);

        LocalFileBean fileBean = new LocalFileBean();
        fileBean.setMessageId(messageId);
        fileBean.setFileName(fileName);
        fileBean.setFilePath(filePath);
        fileBean.setDate(date);
        fileBean.setFileType(fileType);
        return fileBean;
    }

    /**
     * 检测文件是否存在
     */
    public static boolean isFileExist(LocalFileBean fileBean) {
        // Returns false for a null bean or an empty path; otherwise the result is whatever
        // File.exists reports for the path.
        if (null == fileBean) {
            return false;
        }
        String filePath = fileBean.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 删除本地文件
     */
    public static boolean delExistFile(LocalFileBean fileBean) {
        // Returns true only when the path exists and File.delete succeeds; a null bean, an empty
        // path or a missing file all give false.
        if (null == fileBean) {
            return false;
        }
        String filePath = fileBean.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Returns null for a null or closed cursor and skips any column the cursor lacks. file_date is
     * read as a long, unlike the string date of LocalFileBean.
     */
    public static ChatFileBean restoreChatFileCursor(Cursor cursor) {
        if (null == cursor || cursor.isClosed()) {
            return null;
        }
        ChatFileBean fileBean = new ChatFileBean();
        int columnPosition = cursor.getColumnIndex("chat_jid");
        if (columnPosition >= 0) {
            fileBean.chat_jid = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("msg_id");
        if (columnPosition >= 0) {
            fileBean.msg_id = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("file_date");
        if (columnPosition >= 0) {
            fileBean.date = cursor.getLong(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("file_name");
        if (columnPosition >= 0) {
            fileBean.name = cursor.getString(columnPosition);
        }
        columnPosition = cursor.getColumnIndex("file_uri");
        if (columnPosition >= 0) {
            fileBean.uri = cursor.getString(columnPosition);
        }
        return fileBean;
    }

    /**
     * 将文件信息对象转换为ContentValues，插入/更新数据库时使用
     */
    public static ContentValues fileBeanToContentValues(ChatFileBean bean) {
        // Uses the same column names restoreChatFileCursor reads, so a bean stored through these
        // values reads back into the same fields.
        ContentValues cv = new ContentValues();
        cv.put("chat_jid", bean.chat_jid);
        cv.put("msg_id", bean.msg_id);
        cv.put("file_name", bean.name);
        cv.put("file_uri", bean.uri);
        cv.put("file_date", bean.date);
        return cv;
    }

    /**
     * 把数据放在ContentValues中，供之后更新和插入使用
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("message_id", getMessageId());
        cv.put("file_name", getFileName());
        cv.put("file_path", getFilePath());
        cv.put("date", getDate());
        cv.put("file_type", getFileType());
        return cv;
    }

    @Override
    public LocalFileBean cursorToBean(Cursor cursor) {
        // Looks up each column by name, so, unlike getLocalFileBean, the projection order does not
        // matter. The method fills this instance and returns it.
        String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String fileType = cursor.getString(cursor.getColumnIndex("file_type"));

        setMessageId(messageId);
        setFileName(fileName);
        setFilePath(filePath);
        setDate(date);
        setFileType(fileType);

        return this;
    }
}
