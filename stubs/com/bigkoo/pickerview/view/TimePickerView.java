/*
 * Stand-in for the picker library's time picker (com.bigkoo.pickerview), which no registry
 * serves: a dialog with one number wheel per shown field (year, month, day, hour, minute,
 * second), kept within the given range; 确定 hands the chosen Date to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final boolean[] mType;
    private final Calendar mStart;
    private final Calendar mEnd;
    private final Calendar mValue = Calendar.getInstance();
    private final NumberPicker[] mPickers = new NumberPicker[FIELDS.length];
    private Dialog mDialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar start, Calendar end) {
        mContext = context;
        mListener = listener;
        mType = type;
        mStart = start;
        mEnd = end;
        clamp();
    }

    /**
     * The first call builds a Dialog and shows it. The library instead adds its picker view to the
     * activity's decor view, unless it was set up to show as a dialog.
     */
    public void show() {
        if (mDialog == null) {
            mDialog = createDialog();
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(mContext);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(mContext);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        Button submit = new Button(mContext);
        submit.setText("确定");
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (mListener != null) {
                mListener.onTimeSelect(getTime(), v);
            }
        });
        buttons.addView(cancel);
        buttons.addView(submit);
        root.addView(buttons);
        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= mType.length || !mType[i]) {
                continue;
            }
            final int index = i;
            NumberPicker picker = new NumberPicker(mContext);
            picker.setWrapSelectorWheel(false);
            picker.setOnValueChangedListener((p, oldVal, newVal) -> {
                mValue.set(FIELDS[index], index == 1 ? newVal - 1 : newVal);
                clamp();
                refreshPickers();
            });
            mPickers[i] = picker;
            wheels.addView(picker);
            TextView unit = new TextView(mContext);
            unit.setText(UNITS[i]);
            wheels.addView(unit);
        }
        root.addView(wheels);
        refreshPickers();
        dialog.setContentView(root);
        return dialog;
    }

    private void refreshPickers() {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker picker = mPickers[i];
            if (picker == null) {
                continue;
            }
            int offset = i == 1 ? 1 : 0;
            int min = mValue.getActualMinimum(FIELDS[i]);
            int max = mValue.getActualMaximum(FIELDS[i]);
            if (i == 0) {
                // With no range set, the year wheel spans a hundred years either side of the
                // current value. The library's default years run from 1900 to 2100 instead.
                min = mStart != null ? mStart.get(Calendar.YEAR) : mValue.get(Calendar.YEAR) - 100;
                max = mEnd != null ? mEnd.get(Calendar.YEAR) : mValue.get(Calendar.YEAR) + 100;
            }
            picker.setMinValue(min + offset);
            picker.setMaxValue(max + offset);
            picker.setValue(mValue.get(FIELDS[i]) + offset);
        }
    }

    /** Keeps the value inside the range, with the fields below the shown ones at zero. */
    private void clamp() {
        if (mStart != null && mValue.before(mStart)) {
            mValue.setTimeInMillis(mStart.getTimeInMillis());
        }
        if (mEnd != null && mValue.after(mEnd)) {
            mValue.setTimeInMillis(mEnd.getTimeInMillis());
        }
        int last = FIELDS.length - 1;
        while (last > 0 && (last >= mType.length || !mType[last])) {
            last--;
        }
        for (int i = last + 1; i < FIELDS.length; i++) {
            mValue.set(FIELDS[i], i == 2 ? 1 : 0);
        }
        mValue.set(Calendar.MILLISECOND, 0);
        if (mStart != null && mValue.before(mStart)) {
            mValue.add(FIELDS[last], 1);
        }
    }

    public Date getTime() {
        return mValue.getTime();
    }
}
