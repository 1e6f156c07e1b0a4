/*
 * Lays adapter items side by side in a LinearLayout inside a HorizontalScrollView. Every adapter
 * change, from setAdapter or the registered DataSetObserver, runs rebuild. rebuild discards all
 * child views and asks the adapter for fresh ones, then posts a scroll to the right end.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：按适配器内容横向排列各项，可横向滚动，数据变化时重建并滚动到末尾。
 * 点击项回调 AdapterView.OnItemClickListener（parent 参数为 null）。
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout mContainer;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter must drop the observer, or its data changes would keep rebuilding
            // this list.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void rebuild() {
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // convertView is always null here, so the adapter creates a new view for every item on
            // every rebuild.
            final View child = mAdapter.getView(i, null, mContainer);
            child.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    // mAdapter is read at click time, so the id comes from whichever adapter is
                    // current then.
                    mOnItemClickListener.onItemClick(null, child, position, mAdapter.getItemId(position));
                }
            });
            mContainer.addView(child);
        }
        // Posted so the scroll runs after the new children are laid out; scrolling at once would
        // use the old content width.
        post(() -> fullScroll(FOCUS_RIGHT));
    }
}
