/*
 * Supplies a WheelView with one centred TextView per integer from minValue to maxValue, where
 * index 0 is minValue. Item text is the value passed through String.format when a format is set,
 * followed by the optional label. Changing the label notifies each registered observer, so
 * attached wheels re-clamp and redraw.
 */
package com.snail.jj.widget.iospicker.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字滚轮适配器：minValue 到 maxValue，按 format 格式化，后接单位 label
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private final Context mContext;
    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;
    private String mLabel;
    private final List<DataSetObserver> mObservers = new ArrayList<>();

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        mContext = context;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    public void setLabel(String label) {
        mLabel = label;
        // Iterates over a copy so an observer can register or unregister during the callback
        // without a ConcurrentModificationException.
        for (DataSetObserver o : new ArrayList<>(mObservers)) {
            o.onChanged();
        }
    }

    public CharSequence getItemText(int index) {
        // An out-of-range index yields null text instead of throwing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = mMinValue + index;
        // E.g. format "%02d", min 0 and index 5 give "05", and with label "h" the text is "05h".
        String text = mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
        return mLabel == null ? text : text + mLabel;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Reuses the convert view only if it is a TextView; otherwise builds a new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        view.setText("");
        return view;
    }

    private TextView createTextView() {
        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        // The 18 sp text and 8 dp vertical padding set the item height that WheelView measures to
        // size its rows.
        tv.setTextSize(18);
        tv.setTextColor(0xFF333333);
        int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public int getItemsCount() {
        // Inclusive range: min 1 and max 12 give 12 items.
        return mMaxValue - mMinValue + 1;
    }
}
