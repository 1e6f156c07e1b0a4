/*
 * Repository base for chat beans that can create a chat table named from an id, adding its indexes
 * only when that name is non-empty.
 */
package com.snail.jj.db.base;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.snail.jj.utils.ChatUtils;
import com.snail.jj.xmpp.bean.BaseSQLBean;

/**
 * 与聊天相关的BaseRepository<br/>
 */
public abstract class BaseChatRepository<T extends BaseSQLBean> extends BaseRepository<T> {

    public BaseChatRepository(Class<T> clz) {
        super(clz);
    }

    /**
     * 初始化聊天数据库<br/>
     */
    protected void initChatTable(String id) {
        String childName = ChatUtils.getChildDbName(id);
        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        db.execSQL(BaseColumns.createTableChat(childName, false));
        // An empty child name skips the index statement, so only the table itself is created.
        if (!TextUtils.isEmpty(childName)) {
            db.execSQL(BaseColumns.controlChatIndexes(childName, true));
        }
        DBUtil.getInstance().closeDatabase();
    }
}
