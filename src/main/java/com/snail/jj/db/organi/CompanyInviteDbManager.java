/*
 * Stores and reads enterprise invitations for the account from AccountUtils.getAccountName, and
 * every read and write is limited to that user_id in the company_invite table. The has_join column
 * holds the state: -1 marks an invitation still shown as unread, 0 one that is read but not
 * joined, and other values are stored as given. addCompanyInvite upserts by trying an update first
 * and inserting only when nothing changed. updateCompanyInviteRead moves every -1 row to 0, which
 * lowers getUnreadCount and makes those rows appear in getUnJoinCompanyInvite. Exceptions are
 * caught and become false, an empty or partial list, or 0.
 */
package com.snail.jj.db.organi;

import android.content.ContentValues;
import android.database.Cursor;

import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.db.organi.test.CompanyInviteBean;
import com.snail.jj.utils.AccountUtils;

import java.util.ArrayList;
import java.util.List;

public class CompanyInviteDbManager extends BaseRepository {
    public CompanyInviteDbManager() {
        super(null);
    }

    /**
     * Upsert keyed on enter_id plus the current user. The update leaves user_id and id untouched,
     * and only the insert branch adds them, building id by concatenation, so enterId "e1" for user
     * "u9" gets id "e1u9". Returns true whenever no exception is thrown, and closes the database
     * in every case.
     */
    public boolean addCompanyInvite(String enterId, String enterName, String enterLogo, int hasJoin, long invite_time) {
        String userId = AccountUtils.getAccountName();
        try {
            ContentValues cv = new ContentValues();
            cv.put("enter_id", enterId);
            cv.put("enter_name", enterName);
            cv.put("enter_logo", enterLogo);
            cv.put("has_join", hasJoin);
            cv.put("invite_time",invite_time);
            int count = update("company_invite", cv, "enter_id = ? and user_id = ?", new String[]{enterId, userId});
            if (count <= 0) {
                cv.put("user_id", userId);
                cv.put("id", enterId + userId);
                insert("company_invite", null, cv);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Removes this enterprise's invitation for the current user only; true means no exception was
     * thrown, not that a row existed.
     */
    public boolean deleteCompanyInvite(String enterId) {
        String userId = AccountUtils.getAccountName();
        try {
            delete("company_invite", "enter_id = ? and user_id = ?", new String[]{enterId, userId});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets has_join on the matching row without inserting one; if no row matches, nothing changes
     * and the result is still true.
     */
    public boolean updateCompanyInvite(String enterId, int hasJoin) {
        String userId = AccountUtils.getAccountName();
        try {
            ContentValues cv = new ContentValues();
            cv.put("has_join", hasJoin);
            update("company_invite", cv, "enter_id = ? and user_id = ?", new String[]{enterId, userId});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public List<CompanyInviteBean> getAllCompanyInvite() {
        String currentJid = AccountUtils.getAccountName();
        Cursor cursor = null;
        List<CompanyInviteBean> array = new ArrayList<>();
        try {
            // Columns are read by position, so the mapping relies on the first five table columns
            // being enter_id, enter_name, enter_logo, has_join and invite_time in that order. On
            // any exception, the rows read so far are returned.
            cursor = rawQuery("select * from company_invite where user_id = ?", new String[] { currentJid });
            while (cursor.moveToNext()) {
                CompanyInviteBean bean = new CompanyInviteBean();
                bean.setEnter_id(cursor.getString(0));
                bean.setEnter_name(cursor.getString(1));
                bean.setEnter_logo(cursor.getString(2));
                bean.setHas_join(cursor.getInt(3));
                bean.setInvite_time(cursor.getLong(4));
                array.add(bean);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return array;
    }

    public List<CompanyInviteBean> getUnJoinCompanyInvite() {
        String currentJid = AccountUtils.getAccountName();
        Cursor cursor = null;
        List<CompanyInviteBean> array = new ArrayList<>();
        try {
            // Only has_join 0 matches, so unread invitations at -1 are left out until
            // updateCompanyInviteRead moves them to 0.
            cursor = rawQuery("select * from company_invite where user_id = ? and has_join = ?", new String[] { currentJid, "0" });
            while (cursor.moveToNext()) {
                CompanyInviteBean bean = new CompanyInviteBean();
                bean.setEnter_id(cursor.getString(0));
                bean.setEnter_name(cursor.getString(1));
                bean.setEnter_logo(cursor.getString(2));
                bean.setHas_join(cursor.getInt(3));
                bean.setInvite_time(cursor.getLong(4));
                array.add(bean);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return array;
    }

    public int getUnreadCount() {
        String userId = AccountUtils.getAccountName();
        Cursor cursor = null;
        try {
            // Counts the rows still at -1; returns 0 when the query throws or yields no row.
            cursor = rawQuery("select count(*) from company_invite where user_id = ? and has_join = ?", new String[] { userId, "-1" });
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
            closeDatabase();
        }
        return 0;
    }

    //将所有显示小红点的状态数据改为已读
    public boolean updateCompanyInviteRead() {
        String userId = AccountUtils.getAccountName();
        try {
            ContentValues cv = new ContentValues();
            cv.put("has_join", 0);
            update("company_invite", cv, "user_id = ? and has_join = ?", new String[]{userId, "-1"});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
