package com.snail.jj.db.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.snail.jj.MyApplication;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.xmpp.bean.StatisBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The per-account database: the schema opens, and the chat list table round-trips through its manager.
 */
@RunWith(RobolectricTestRunner.class)
public class MySQLiteHelperTest {

    @Test
    public void schemaOpensAndChatListRoundTrips() throws Exception {
        AccountUtils.saveAccountName("u1004");
        MySqlFactory.shutDb();
        MySQLiteHelper.initDbName();
        SpUserUtils.getInstance().destroy();
        SpUserUtils.getInstance().init(MyApplication.getInstance().getApplicationContext());
        MySqlFactory.getInstance().reset();

        SQLiteDatabase db = DBUtil.getInstance().getDatabase();
        Set<String> tables = new HashSet<>();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        DBUtil.getInstance().closeDatabase();
        for (String t : new String[]{"statistical_chat", "ents", "depts", "friends", "group_chat", "files_path",
                "server_number", "company_invite", "snap_chat", "chat_cancel"}) {
            assertTrue(t + " missing", tables.contains(t));
        }

        StatisBean bean = new StatisBean();
        bean.setChatJid("u1002");
        bean.setChatName("李娜");
        bean.setChatLastestMessage("你好");
        bean.setChatLastestTime("1765800000000");
        bean.setChatNodisturbing(1);
        MySqlFactory.getInstance().getStatisManager().replaceStatis(bean);
        long end = System.currentTimeMillis() + 5000;
        List<StatisBean> list;
        do {
            Thread.sleep(20);
            list = MySqlFactory.getInstance().getStatisManager().searchChatLastestMessage(null, true, false);
        } while (list.isEmpty() && System.currentTimeMillis() < end);
        assertEquals(1, list.size());
        assertEquals("你好", list.get(0).getChatLastestMessage());
        assertEquals(1, MySqlFactory.getInstance().getStatisManager().searchChatNoDisturbing("u1002"));
        assertEquals(0, MySqlFactory.getInstance().getStatisManager().searchChatNoDisturbing("u1005"));
    }
}
