/*
 * Date picker dialog that behaves like the platform DatePickerDialog apart from its stop callback.
 */
package com.snail.jj.block.oa.snail.widget;

import android.app.DatePickerDialog;
import android.content.Context;

public class DatePickDialog extends DatePickerDialog {


    public DatePickDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
                          int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }

    /**
     * The body is empty and super.onStop is not called.
     */
    @Override
    protected void onStop() {
    }
}
