/*
 * Lets a bean turn itself into ContentValues for writes and fill itself from a Cursor row.
 */
package com.snail.jj.xmpp.bean;

import android.content.ContentValues;
import android.database.Cursor;

public interface BaseSQLBean<T> {
    /**
     * 数据库保存/更新数据时使用的
     */
    ContentValues toContentValues();

    /**
     * 数据库查询结果转实体对象
     */
    <T> T cursorToBean(Cursor cursor);
}
