/*
 * Subclass of the platform time-picker dialog that takes the same constructor arguments and
 * overrides onStop with an empty body.
 */
package com.snail.jj.block.oa.snail.widget;

import android.app.TimePickerDialog;
import android.content.Context;

public class TimePickDialog extends TimePickerDialog {

    // 空实现，不执行父类 onStop 中的逻辑
    @Override
    protected void onStop() {
    }

    public TimePickDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }
}
