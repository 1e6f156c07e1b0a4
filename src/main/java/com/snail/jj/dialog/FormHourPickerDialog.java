/*
 * A dialog fragment that opens a time picker preset from an "HH:mm" argument and hands the chosen
 * time back as a JavaScript call string through a listener. getInstance stores the argument,
 * onAttach reads it back, and onCreateDialog parses it. The result goes nowhere unless
 * setOnLoadListener was called.
 */
package com.snail.jj.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.snail.jj.block.oa.snail.widget.TimePickDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间选择对话框，根据传入的 "HH:mm" 字符串初始化，选择结果以 JavaScript 语句回调给网页。
 */
public class FormHourPickerDialog extends DialogFragment {

    public static final String KEY_TIME = "key_time";

    private String time;
    private OnLoadListener onLoadListener;

    /**
     * Passing the time through fragment arguments rather than a field lets the framework restore
     * it when it recreates the dialog.
     */
    public static FormHourPickerDialog getInstance(String time) {
        FormHourPickerDialog dialog = new FormHourPickerDialog();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TIME, time);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        time = getArguments().getString(KEY_TIME);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SimpleDateFormat formatter = new SimpleDateFormat( "HH:mm");
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails (null or malformed text), the exception is only printed and the
            // calendar keeps the current moment, so the picker opens on the current time. On
            // success only the hour and minute fields are read, so the parsed date part does not
            // matter.
            calendar.setTime(formatter.parse(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return new TimePickDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Pads single digits with a leading zero, for example hour 9 and minute 5 give
                // "09:05". Each ternary yields either a String or an Integer, and both become text
                // in the concatenation.
                String result = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" +
                        (minute < 10 ? "0" + minute : minute);

                // Without a listener the picked time is dropped silently.
                if (onLoadListener != null) {
                    String js = "javascript: timePicker.setTime('" + result + "')";
                    onLoadListener.onLoadListener(js);
                }

            }
        }, hour, minute, true);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public interface OnLoadListener {

        void onLoadListener(String js);

    }

}
