package com.dalleto.webrtc.ui.adapter.layoutmanager.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll behavior that can be bound to a RecyclerView.
 */
public interface CommonScrollController {

    int getPageIndex();

    int getPreIndex();

    void reset();

    /**
     * bind recycleview to scroll controller
     * @param recyclerView  recycleView to scroll based on
     */
    void setUpRecycleView(boolean addListener, RecyclerView recyclerView);

    RecyclerView.OnScrollListener getScrollListener();

}
