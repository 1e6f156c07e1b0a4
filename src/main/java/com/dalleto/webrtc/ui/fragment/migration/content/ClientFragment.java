/*
 * Defines the base for fragments that present call participants: only touch handling is abstract,
 * while paging, scrolling and adapter-style notification hooks do nothing by default. Queries
 * return fixed defaults: -1 for page index, page size and large gallery position, null for the
 * current user id, true for first init and false for scroll state. Subclasses therefore override
 * only what their layout supports.
 */
package com.dalleto.webrtc.ui.fragment.migration.content;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.base.fragment.BaseFragment;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;

/**
 * @ Description：客户端的片段
 */
public abstract class ClientFragment extends BaseFragment {

    /**
     * Fragment has no dispatchTouchEvent of its own, so events must be passed in explicitly and
     * each subclass decides how to react.
     */
    public abstract void dispatchTouchEvent(MotionEvent event);

    public int getCurrentPageIndex() {
        return -1;
    }

    public void scrollToPosition(int index) {
    }

    public void notifyItemChanged(int index) {

    }

    public void notifyItemChanged(PeerConnectionBean bean) {
    }

    public void notifyItemChanged(int index, @Nullable Object payload) {

    }

    public void notifyItemInserted(int index) {

    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {

    }

    public void notifyItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {

    }

    public void notifyItemRangeInserted(int positionStart, int itemCount) {

    }

    public void refreshLayout() {

    }

    public int getPageSize() {
        return -1;
    }

    public void setCurrentItem(int index) {
    }

    public void setCurrentItem(int index, boolean smoothScroll) {
    }

    public void notifyDataSetChanged() {

    }

    public void notifyItemRemoved(int index) {

    }

    public void notifyItemRangeRemoved(int positionStart, int itemCount) {

    }


    public void refreshShow(boolean isFirst) {

    }

    public boolean isFirstInit() {
        return true;
    }

    public boolean isScrollState() {
        return false;
    }

    public void notifyItemMoved(int fromPosition, int toPosition) {
    }

    public void setViewLoadedListener(String userId, CommAdapter.ViewLoadedListener listener) {
    }

    public String getCurrentUserId() {
        return null;
    }

    public void updateFullData(String userId) {
    }

    public void setLargetPositionInGallery(int position) {
    }

    public int getLargetPositionInGallery() {
        return -1;
    }

}
