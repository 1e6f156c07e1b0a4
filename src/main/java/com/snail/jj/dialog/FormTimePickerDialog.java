/*
 * A dialog fragment that opens a date picker preset from a "yyyy-MM-dd" argument and hands the
 * chosen date back as a JavaScript call string through a listener. getInstance stores the
 * argument, onAttach reads it, and onCreateDialog parses it into year, month and day. The result
 * is only delivered if setOnLoadListener was called first.
 */
package com.snail.jj.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.snail.jj.block.oa.snail.widget.DatePickDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框，根据传入的 "yyyy-MM-dd" 字符串初始化，选择结果以 JavaScript 语句回调给网页。
 */
public class FormTimePickerDialog extends DialogFragment {

    public static final String KEY_TIME_VALUE = "key_time_value";

    private String timeValue;
    private OnLoadListener onLoadListener;

    public static FormTimePickerDialog getInstance(String timeValue) {
        FormTimePickerDialog dialog = new FormTimePickerDialog();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TIME_VALUE, timeValue);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here so the value is in place before onCreateDialog parses it.
        timeValue = getArguments().getString(KEY_TIME_VALUE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            // A null or unparsable value is only printed, and the calendar stays on the current
            // date, which the picker then shows.
            calendar.setTime(formatter.parse(timeValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based (January is 0), which is the form the date picker takes,
        // so no adjustment is needed on the way in.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Adds one back to the zero-based month and does not pad, so month index 2 and day
                // 5 end in "-3-5" rather than the two-digit form that was parsed in.
                String result = year + "-" + (month + 1) + "-" + dayOfMonth;

                // Without a listener the chosen date is discarded.
                if (onLoadListener != null) {
                    onLoadListener.onLoadListener("javascript: datePicker.setDate('" + result + "')");
                }
            }
        }, year, month, day);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public interface OnLoadListener {

        void onLoadListener(String js);

    }

}
