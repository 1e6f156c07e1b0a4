/*
 * Shows a full-width dialog pinned to the bottom of the screen, holding five cyclic numeric wheels
 * (year, month, day, hour, minute). The type given to the constructor decides whether the date
 * wheels or the time wheels are visible. showDialog builds a new dialog on every call, and
 * initDataPick sets the wheels to the current Calendar time and writes the first `time` string.
 * One shared scroll listener rebuilds the day wheel for the chosen year and month, and recomputes
 * `time` whenever a wheel stops. Submit dismisses the dialog and hands `time` to the
 * TimePickerInterface, but only when one has been set.
 */
package com.snail.jj.widget.iospicker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.widget.iospicker.OnWheelScrollListener;
import com.snail.jj.widget.iospicker.WheelView;
import com.snail.jj.widget.iospicker.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 日期选择器
 */
public class DatePickDialog {

    /**
     * Must be DATE_PICK_TYPE_YMD or DATE_PICK_TYPE_HM. Any other value matches neither switch
     * case, so all five wheels stay visible and `time` is never assigned.
     */
    private int type;
    /**
     * Year shown at index 0 of the year wheel. An index converts as year - YEAR_INIT, so 2024 is
     * index 14, and index 14 + YEAR_INIT gives 2024 back.
     */
    private final  int YEAR_INIT=2010;
    /**
     * Result string, "yyyy-MM-dd" for the date type or "HH:mm" for the time type. It is refreshed
     * each time a wheel finishes scrolling and is delivered on submit.
     */
    private String time;

    private Activity activity;

    public static final int DATE_PICK_TYPE_YMD=0;//年月日
    public static final int DATE_PICK_TYPE_HM=1;//时分

    private TimePickerInterface timePickerInterface;

    private WheelView year, month, day,hour,min;

    private Dialog dialog;

    public DatePickDialog(Activity activity, int type){
        this.activity = activity;
        this.type = type;
    }



    /**
     * The dialog is rebuilt on every call, so each showing starts again from the current time and
     * not from the last pick.
     */
    public void showDialog(){
        initDialog();
        dialog.show();
    }
    private void initDialog(){
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.wheel_date_picker);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window takes the full screen width and sits at the bottom edge, like a bottom sheet.
        lp.width = metrics.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        initDataPick(dialog);

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback registered, tapping submit does nothing and the dialog stays
                // open.
                if (timePickerInterface != null){
                    dialog.dismiss();
                    timePickerInterface.timePick(time);
                }
            }
        });
    }

    public void setTimePickerInterface(TimePickerInterface timePickerInterface) {
        this.timePickerInterface = timePickerInterface;
    }

    /**
     * 初始化时间
     * @param dialog
     */
    private void initDataPick(Dialog dialog) {

        Calendar c = Calendar.getInstance();
        int ytemp = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12; for example, March becomes
        // 3.
        int mtemp = c.get(Calendar.MONTH)+1;
        int dtemp = c.get(Calendar.DATE);
        int htemp = c.get(Calendar.HOUR_OF_DAY);
        int mintemp = c.get(Calendar.MINUTE);

        /**
         * 年
         */
        year = (WheelView) dialog.findViewById(R.id.year);
        // Covers YEAR_INIT through four years past the current year; in 2024 that is 2010 to 2028,
        // which is 19 entries.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(activity,
                YEAR_INIT, ytemp + 4, "%04d");
        numericWheelAdapter1.setLabel(MyApplication.getInstance().getString(R.string.year));
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);


        /**
         * 月
         */
        month = (WheelView) dialog.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(activity, 1,
                12, "%02d");
        numericWheelAdapter2.setLabel(MyApplication.getInstance().getString(R.string.month));
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);


        /**
         * 日
         */

        day = (WheelView) dialog.findViewById(R.id.day);
        // The first day wheel is sized to the current month, e.g. 29 entries for February 2024.
        initDay(ytemp, mtemp);
        day.setCyclic(true);

        day.addScrollingListener(scrollListener);


        /**
         * 时
         */

        hour = (WheelView) dialog.findViewById(R.id.time);
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(activity, 0,
                23, "%02d");
        numericWheelAdapter3.setLabel(MyApplication.getInstance().getString(R.string.hour));
        hour.setViewAdapter(numericWheelAdapter3);
        hour.setCyclic(true);
        // The hour and minute adapters start at 0, so the current value is also its own wheel
        // index.
        hour.setCurrentItem(htemp);
        hour.addScrollingListener(scrollListener);

        /**
         * 分
         */

        min = (WheelView) dialog.findViewById(R.id.min);
        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(activity, 0,
                59, "%02d");
        numericWheelAdapter4.setLabel(MyApplication.getInstance().getString(R.string.minute));
        min.setViewAdapter(numericWheelAdapter4);
        min.setCyclic(true);
        min.setCurrentItem(mintemp);
        min.addScrollingListener(scrollListener);


        switch (type) {
            case DATE_PICK_TYPE_YMD:
                year.setVisibleItems(7);
                month.setVisibleItems(7);
                day.setVisibleItems(7);
                hour.setVisibility(View.GONE);
                min.setVisibility(View.GONE);
                // Wheel indexes are converted from calendar values; 5 March 2024 selects year
                // index 14, month index 2 and day index 4.
                year.setCurrentItem(ytemp - YEAR_INIT);
                month.setCurrentItem(mtemp - 1);
                day.setCurrentItem(dtemp - 1);
                // The first `time` is read back from the wheel positions, so it matches what the
                // wheels show before any scroll.
                time = (year.getCurrentItem() + YEAR_INIT)+"-"+String.format("%02d", (month.getCurrentItem() + 1))+"-"+String.format("%02d",day.getCurrentItem()+1);
                break;
            case DATE_PICK_TYPE_HM:
                year.setVisibility(View.GONE);
                month.setVisibility(View.GONE);
                day.setVisibility(View.GONE);
                hour.setVisibleItems(7);
                min.setVisibleItems(7);
                time = String.format("%02d",hour.getCurrentItem())
                        +":"+String.format("%02d", min.getCurrentItem());
                break;
        }
    }

    /**
     * Returns the day count of a 1-based month. Any year divisible by 4 counts as a leap year; for
     * example, February gives 29 for 2024 and 28 for 2023, and April falls to the default of 30.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    /**
     * Installs a new adapter running from 1 to the month's day count on every call; the wheel's
     * current index is not touched here.
     */
    private void initDay(int ytemp,int mtemp) {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(activity, 1,
                getDay(ytemp,mtemp), "%02d");
        numericWheelAdapter.setLabel(MyApplication.getInstance().getString(R.string.day));
        day.setViewAdapter(numericWheelAdapter);
    }

    /**
     * Registered on all five wheels. Only the end of a scroll matters, because the result is
     * recomputed once the wheel settles.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            switch (type) {
                case DATE_PICK_TYPE_YMD:
                    int n_year = year.getCurrentItem();
                    int n_month = month.getCurrentItem() + 1;

                    // The day wheel is rebuilt before the day is read, so switching to February
                    // shrinks it to 28 or 29 entries.
                    initDay(n_year + YEAR_INIT, n_month);
                    time = (n_year + YEAR_INIT)+"-"+String.format("%02d",n_month)+"-"+String.format("%02d",day.getCurrentItem()+1);

                    break;
                case DATE_PICK_TYPE_HM:
                    time = String.format("%02d",hour.getCurrentItem())
                            +":"+String.format("%02d", min.getCurrentItem());
                    break;
            }
        }
    };

    /**
     * Receives the formatted `time` string when the user submits.
     */
    public interface TimePickerInterface{
        void timePick(String time);
    }
}
