/*
 * Generic list adapter that keeps its own copy of the items in mList and leaves view creation and
 * binding to subclasses. getView reuses the recycled view when one is passed, otherwise calls
 * newView, then always calls bindView for the item at that position.
 */
package com.snail.jj.block.contacts.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;

    protected ArrayList<T> mList = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list is ignored and keeps the current items; otherwise the items are copied before
     * the clear, so passing getList() itself does not empty the adapter.
     */
    public void setList(ArrayList<T> list) {
        if (null == list) {
            return;
        }

        ArrayList<T> tmpList = new ArrayList<T>();
        tmpList.addAll(list);

        mList.clear();
        mList.addAll(tmpList);

        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Unlike the list version, a null array is not checked and fails on list.length.
     */
    public void setList(T[] list) {
        ArrayList<T> tmpList = new ArrayList<T>(list.length);
        for (T t : list) {
            tmpList.add(t);
        }

        setList(tmpList);
    }

    @Override
    public int getCount() {
        return (null != mList) ? mList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return (null == mList) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        T bean = mList.get(position);

        if (null == view) {
            view = newView(mContext, bean, parent);
        }

        bindView(view, mContext, bean, position);

        return view;
    }

    public abstract View newView(Context context, T bean, ViewGroup parent);

    public abstract void bindView(View view, Context context, T bean, int position);
}
