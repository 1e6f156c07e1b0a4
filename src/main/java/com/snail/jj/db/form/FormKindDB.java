/*
 * Stores and lists form kinds in the form_kind table of the shared form database. insert uses
 * "replace" keyed on form_kind, so inserting a kind that already exists overwrites its name and
 * type id. The list overload inserts one bean at a time.
 */
package com.snail.jj.db.form;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.snail.jj.block.oa.snail.bean.FormKind;

import java.util.ArrayList;
import java.util.List;

public class FormKindDB {
    private FormDBHelper helper;

    public FormKindDB(Context context) {
        helper = FormDBHelper.getInstance(context);
    }


    public void insert(FormKind bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The three placeholders match form_kind, form_name and type_id; the bean's order is not
        // stored in this table.
        db.execSQL("replace into form_kind values(?,?,?)", new Object[]{
                bean.getFormKind(),
                bean.getFormName(),
                bean.getFormTypeId()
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
        // There is no ORDER BY, so rows come back in whatever order SQLite reads them.
        Cursor cursor = db.rawQuery("select * from form_kind", new String[0]);
        while (cursor.moveToNext()) {
            FormKind bean = new FormKind();
            bean.setFormKind(cursor.getString(cursor.getColumnIndex("form_kind")));
            bean.setFormName(cursor.getString(cursor.getColumnIndex("form_name")));
            bean.setFormTypeId(cursor.getString(cursor.getColumnIndex("type_id")));
            formKinds.add(bean);
        }
        return formKinds;
    }
}
