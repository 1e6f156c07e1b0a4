/*
 * Wraps an inflated layout and resolves its child views by id, caching each lookup in a
 * SparseArray so repeated access skips findViewById. Every setter goes through getView, so the
 * first call for an id performs the search and later calls reuse the stored view.
 */
package com.dalleto.webrtc.ui.fragment.dialog;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;

/**
 * Caches the child views of a dialog layout by id.
 */
public class ViewHolder {
    private View convertView;
    private SparseArray<View> views;

    private ViewHolder(View convertView) {
        this.convertView = convertView;
        views = new SparseArray<>();
    }

    public static ViewHolder create(View itemView) {
        return new ViewHolder(itemView);
    }


    /**
     * The cast is unchecked, so a wrong expected type fails with ClassCastException at the caller.
     * A missing id caches null, and SparseArray.get then returns null again, so each later call
     * repeats the search.
     */
    public <T extends View> T getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }


    public void setText(@IdRes int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
    }

    public void setTextColor(@IdRes int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
    }


    public void setBackgroundResource(@IdRes int viewId, int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
    }

    public void setBackgroundColor(@IdRes int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
    }


    public void setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
    }
}
