/*
 * Wipes cached organization data and then makes sure the main tables exist for later writes. The
 * cleared data covers enterprises, friend enterprises, friends, departments, frequent contacts,
 * service numbers, enterprise managers, themes and every emps_ table. Each fixed table is cleared
 * through its own manager from MySqlFactory; the emps_ tables are found at run time and emptied by
 * name. closeDB closes the DBUtil instance from getInstance.
 */
package com.snail.jj.db.manager;

import android.database.Cursor;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.base.DBUtil;

public class DbManager extends BaseRepository {

    protected DbManager() {
        super(null);
    }

    /**
     * Order matters: the manager deletes run first, then the emps_ tables are emptied, then each
     * CREATE TABLE IF NOT EXISTS runs. For a table that still exists the CREATE does nothing; a
     * missing table is rebuilt with the schema shown. group_chat is created here when missing, but
     * its rows are not deleted here.
     */
    public void clearOrganizationDatas() {
        // 删除所有
        MySqlFactory.getInstance().getFriendEntsDbManager().delete();
        MySqlFactory.getInstance().getEntsDbManager().delete();
        MySqlFactory.getInstance().getFrisDbManager().delete();
        MySqlFactory.getInstance().getDeptsDbManager().delete();
        MySqlFactory.getInstance().getFrequentDbManage().delete();
        MySqlFactory.getInstance().getServerNumDbManager().delete();
        MySqlFactory.getInstance().getEntManagerDbManager().delete();
        MySqlFactory.getInstance().getThemeDbManager().delete();

        clearAllEmpsTables();

        // ent_id is UNIQUE ON CONFLICT REPLACE, so a second insert with the same ent_id replaces
        // the earlier row instead of failing.
        execSQL("CREATE TABLE IF NOT EXISTS ents(_id INTEGER PRIMARY KEY AUTOINCREMENT,ent_id TEXT UNIQUE ON CONFLICT REPLACE,ent_name TEXT,address TEXT,ent_status TEXT,user_id TEXT, join_time TEXT, exit_time TEXT, status TEXT, public_codes TEXT, dept_templates TEXT, emp_templates TEXT, custom_type TEXT, business TEXT, connect_person TEXT, connect_phone TEXT, creater TEXT, ent_code TEXT, ent_number TEXT, isprivate TEXT, first_letters TEXT, all_letters TEXT, opera_time TEXT);");
        execSQL("CREATE TABLE IF NOT EXISTS friends(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT UNIQUE ON CONFLICT REPLACE,nick_name TEXT,name TEXT,mobile TEXT,privat_email TEXT, avatar TEXT, avatar_md5 TEXT, remark TEXT, sign TEXT, status TEXT, sex TEXT, birthday TEXT, constellation TEXT, zodiac TEXT, native TEXT, address TEXT, company TEXT, last_com TEXT, is_friend TEXT, ent_info TEXT, privacy_type TEXT, first_letters TEXT, all_letters TEXT, opera_time TEXT);");
        // The unique key is the pair (dept_id, ent_id), so one department id can appear once for
        // each enterprise.
        execSQL("CREATE TABLE IF NOT EXISTS depts(_id INTEGER PRIMARY KEY AUTOINCREMENT,dept_id TEXT,dept_name TEXT,dept_code TEXT,struct TEXT,parent_id TEXT, label_index TEXT, status TEXT, emp_id TEXT, leader_id TEXT, ent_id TEXT, n_order TEXT, dept_extends TEXT, first_letters TEXT, all_letters TEXT, opera_time TEXT, UNIQUE(dept_id,ent_id) ON CONFLICT REPLACE);");
        execSQL("CREATE TABLE IF NOT EXISTS frequent_employee(_id INTEGER PRIMARY KEY AUTOINCREMENT,current_emp_id TEXT, frequent_emp_id TEXT UNIQUE ON CONFLICT REPLACE);");
        execSQL("CREATE TABLE  IF NOT EXISTS group_chat(_id INTEGER PRIMARY KEY AUTOINCREMENT,group_chat_id TEXT, name TEXT, user_id TEXT,admin_id TEXT, members_id TEXT, is_sava_contact TEXT, name_first_letter TEXT, name_pin_yin TEXT, sort_key TEXT,status TEXT,data1 TEXT, UNIQUE(group_chat_id,user_id) ON CONFLICT REPLACE);");
        execSQL("CREATE TABLE IF NOT EXISTS server_number(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT UNIQUE ON CONFLICT REPLACE,show_name TEXT,account TEXT,avatar TEXT,avatar_md5 TEXT,mail TEXT,status TEXT,ent_id TEXT,ent_name TEXT,reserve_1 TEXT,reserve_2 TEXT,reserve_3 TEXT,signature TEXT);");
        execSQL("CREATE TABLE IF NOT EXISTS ent_manager(_id INTEGER PRIMARY KEY AUTOINCREMENT,ent_id TEXT,emp_id TEXT UNIQUE ON CONFLICT REPLACE,status TEXT);");
        execSQL("CREATE TABLE IF NOT EXISTS ent_theme(_id INTEGER PRIMARY KEY AUTOINCREMENT,app_start_page TEXT,ent_id TEXT UNIQUE ON CONFLICT REPLACE,ent_name TEXT,theme_color TEXT);");
    }

    /**
     * 清空所有的emps表(即sqlite_sequence中所有name like 'emps_%')
     */
    private void clearAllEmpsTables() {
        try {
            Cursor cursor = rawQuery("select name from sqlite_sequence where name like 'emps_%'", null);
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                execSQL("delete from " + tableName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Closes the database through DBUtil's instance rather than through this repository.
     */
    public void closeDB() {
        DBUtil util = DBUtil.getInstance();
        util.close();
    }

}
