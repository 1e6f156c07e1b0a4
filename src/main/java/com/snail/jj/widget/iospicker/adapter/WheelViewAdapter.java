/*
 * Supplies a wheel with item views built by index, an empty-item view and an item count, and lets
 * observers register for data changes; each view method gets a convertView and a parent, as
 * Android adapters do.
 */
package com.snail.jj.widget.iospicker.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    public View getItem(int index, View convertView, ViewGroup parent);

    public View getEmptyItem(View convertView, ViewGroup parent);
    
    public void unregisterDataSetObserver(DataSetObserver observer);
    
    public void registerDataSetObserver(DataSetObserver observer);

    public int getItemsCount();
}
