/*
 * Saves and lists form types in the form_type table of the shared form database. insert uses
 * "replace" keyed on type_id, so a type that already exists is overwritten. The list overload
 * calls insert once for each bean. selectAll sorts by show_serial in ascending order, so a type
 * with serial 1 comes before one with serial 3.
 */
package com.snail.jj.db.form;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.snail.jj.block.oa.snail.bean.FormType;

import java.util.ArrayList;
import java.util.List;

public class FormTypeDB {
    private FormDBHelper helper;

    public FormTypeDB(Context context) {
        helper = FormDBHelper.getInstance(context);
    }


    public void insert(FormType bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The placeholders map to type_id, type_name and show_serial, in table order.
        db.execSQL("replace into form_type values(?,?,?)", new Object[]{
                bean.getTypeId(),
                bean.getTypeName(),
                bean.getShowSerial()
        });
    }

    public void insert(List<FormType> beans) {
        for (FormType bean : beans) {
            insert(bean);
        }
    }

    public List<FormType> selectAll() {
        List<FormType> formTypes = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from form_type order by show_serial asc", new String[0]);
        while (cursor.moveToNext()) {
            FormType bean = new FormType();
            bean.setTypeId(cursor.getString(cursor.getColumnIndex("type_id")));
            bean.setTypeName(cursor.getString(cursor.getColumnIndex("type_name")));
            bean.setShowSerial(cursor.getInt(cursor.getColumnIndex("show_serial")));
            formTypes.add(bean);
        }
        return formTypes;
    }
}
