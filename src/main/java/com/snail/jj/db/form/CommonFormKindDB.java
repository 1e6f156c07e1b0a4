/*
 * Stores and reads back the common form kinds kept in the common_form_kind table of the shared
 * form database, which it gets from the FormDBHelper singleton. Inserts use SQLite "replace", so a
 * bean whose form_kind key already exists overwrites that row instead of adding a second one. The
 * list overload simply repeats the single insert for each bean.
 */
package com.snail.jj.db.form;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.snail.jj.block.oa.snail.bean.FormKind;

import java.util.ArrayList;
import java.util.List;

public class CommonFormKindDB {
    private FormDBHelper helper;

    public CommonFormKindDB(Context context) {
        helper = FormDBHelper.getInstance(context);
    }


    public void insert(FormKind bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The four placeholders fill the columns in table order: form_kind, form_name, type_id,
        // n_order.
        db.execSQL("replace into common_form_kind values(?,?,?,?)", new Object[]{
                bean.getFormKind(),
                bean.getFormName(),
                bean.getFormTypeId(),
                bean.getOrder()
        });
    }

    public void insert(List<FormKind> beans) {
        for (FormKind bean : beans) {
            insert(bean);
        }
    }

    public List<FormKind> selectAll() {
        List<FormKind> formKinds = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Sorted by n_order with the larger value first, so an order of 5 is listed before an
        // order of 2.
        Cursor cursor = db.rawQuery("select * from common_form_kind order by n_order desc", new String[0]);
        while (cursor.moveToNext()) {
            FormKind bean = new FormKind();
            bean.setFormKind(cursor.getString(cursor.getColumnIndex("form_kind")));
            bean.setFormName(cursor.getString(cursor.getColumnIndex("form_name")));
            bean.setFormTypeId(cursor.getString(cursor.getColumnIndex("type_id")));
            bean.setOrder(cursor.getInt(cursor.getColumnIndex("n_order")));
            formKinds.add(bean);
        }
        return formKinds;
    }
}
