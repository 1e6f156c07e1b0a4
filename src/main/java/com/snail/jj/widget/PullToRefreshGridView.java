/*
 * Plugs a StickyGridHeadersGridView into the pull-to-refresh base class by building it in
 * createRefreshableView. setAdapter is exposed so callers need not reach through
 * getRefreshableView.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * 可下拉刷新的分组网格（StickyGridHeadersGridView）
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<StickyGridHeadersGridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StickyGridHeadersGridView createRefreshableView(Context context, AttributeSet attrs) {
        StickyGridHeadersGridView gridView = new StickyGridHeadersGridView(context);
        // A view created in code has no layout id; a generated one lets the framework save and
        // restore its state like other views.
        gridView.setId(View.generateViewId());
        return gridView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
