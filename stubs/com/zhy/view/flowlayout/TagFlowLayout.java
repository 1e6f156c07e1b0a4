/*
 * Stand-in for the flow layout library's tag layout (com.zhy.view.flowlayout), which no
 * registry serves: a FlowLayout filled from a TagAdapter, reporting taps on its tags.
 * A tapped tag toggles its selected state unless the listener consumes the tap.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter mAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.setOnDataChanged(null);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.setOnDataChanged(this::changeAdapter);
        }
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            final View tag = mAdapter.getView(this, i, mAdapter.getItem(i));
            tag.setOnClickListener(v -> {
                if (mOnTagClickListener == null || !mOnTagClickListener.onTagClick(v, position, this)) {
                    v.setSelected(!v.isSelected());
                }
            });
            addView(tag);
        }
    }
}
