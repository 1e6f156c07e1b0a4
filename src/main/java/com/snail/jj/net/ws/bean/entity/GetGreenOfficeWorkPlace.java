/*
 * Holds one item row as three strings (id, value and availability flag) and converts it to and
 * from a database row with the columns item_id, item_value and available. Both directions use the
 * same column names, so a row written by toContentValues can be read back by
 * restoreEntityFromCursor.
 */
package com.snail.jj.net.ws.bean.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

public class GetGreenOfficeWorkPlace implements Serializable{

	//ITEM_ID, ITEM_VALUE, AVAILABLE
	public String ITEMID;
	public String ITEMVALUE;
	public String AVAILABLE;

	/**
	 * A null or empty field is left out of the ContentValues. An insert then leaves that column at
	 * its default, and an update leaves it unchanged.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		if (!TextUtils.isEmpty(ITEMID)) {
			contentValues.put("item_id", ITEMID);
		}
		if (!TextUtils.isEmpty(ITEMVALUE)) {
			contentValues.put("item_value", ITEMVALUE);
		}
		if (!TextUtils.isEmpty(AVAILABLE)) {
			contentValues.put("available", AVAILABLE);
		}
		return contentValues;

	}

	/**
	 * Returns null for a null or closed cursor. Otherwise it reads the cursor's current row, and
	 * any column the cursor lacks leaves its field null.
	 */
	public static GetGreenOfficeWorkPlace restoreEntityFromCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			GetGreenOfficeWorkPlace entity = new GetGreenOfficeWorkPlace();
			int index = 0;

			index = cursor.getColumnIndex("item_id");
			if (index >= 0) {
				entity.ITEMID = cursor.getString(index);
			}
			index = cursor.getColumnIndex("item_value");
			if (index >= 0) {
				entity.ITEMVALUE = cursor.getString(index);
			}
			index = cursor.getColumnIndex("available");
			if (index >= 0) {
				entity.AVAILABLE = cursor.getString(index);
			}
			return entity;
		}
		return null;
	}

}
