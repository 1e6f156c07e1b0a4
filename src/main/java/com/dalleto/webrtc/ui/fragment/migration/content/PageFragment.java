/*
 * Shows the parent fragment's member list as a horizontally paged grid of video tiles, two rows by
 * two columns, in a RecyclerView driven by a PagingScrollHelper. When a page swipe starts, renders
 * on the current page are paused and their last frame is cleared. 500 ms after scrolling stops
 * they are resumed, unless another swipe began in the meantime. Page changes push the new page
 * index and that page's member list to the parent, which owns the member data through
 * memberOperatorHelper. Adapter notifications from outside are forwarded only once initView has
 * built the adapter, and the parent must be a UserFragmentMigration because initView casts
 * getParentFragment to it.
 */
package com.dalleto.webrtc.ui.fragment.migration.content;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.decoration.EvenItemDecoration;
import com.dalleto.webrtc.ui.adapter.layoutmanager.HorizontalPageLayoutManager;
import com.dalleto.webrtc.ui.adapter.layoutmanager.helper.CommonScrollController;
import com.dalleto.webrtc.ui.adapter.layoutmanager.helper.PagingScrollHelper;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;
import com.dalleto.webrtc.ui.fragment.migration.UserFragmentMigration;
import com.dalleto.webrtc.ui.fragment.migration.content.adapter.PageAdapter2;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.snail.MediaSdkApi.RenderActionApi;

import java.util.List;
import java.util.Objects;

public class PageFragment extends ClientFragment {

    private static final String TAG = "PageFragment";
    private UserFragmentMigration parent;
    private RecyclerView videoGroup;
    private int row = 2; //行数
    private int column = 2; //列数
    /**
     * Computed once from the initial row and column. initView recomputes it, so changing row or
     * column alone does not update it.
     */
    private int pageSize = row * column; //每一页显示的视频数目
    private CommonScrollController controller;
    private PageAdapter2 pageAdapter;
    /**
     * Zero-based page index. It is set by onPageChange, and in initView it is set to the page
     * holding the member whose userId was passed in the arguments.
     */
    private int currentPageIndex = 0; //当前页面的索引
    private EvenItemDecoration evenItemDecoration;
    /**
     * Holds the fragment arguments from initView until the next onResume, which uses their
     * presence to decide whether refreshShow does its work and then clears them.
     */
    private Bundle bundle;
    private View content;
    private final PagingScrollHelper.onPageChangeListener onPageChangeListener = new PagingScrollHelper.onPageChangeListener() {
        @Override
        public void onPageChange(int index) {
            // Posted to the view's queue, so the index update and the parent callbacks run after
            // the scroll helper's callback has returned.
            videoGroup.post(() -> {
                currentPageIndex = index;
                parent.refreshAllUser(true);
                parent.moveToPageIndex(index);
                pageAdapter.setPageIndex(index);
                // Asks the parent for the members shown on this page, using the same page size as
                // the grid; that list is passed to wrapOrderSignal and logged as JSON.
                List objects = parent.getCurrentPageList(index, pageSize);
                parent.mainCallBack.wrapOrderSignal(true, objects);
                Log.e(TAG, "分页索引更新 : " + index + " 列表： " + new Gson().toJson(objects));
            });
        }

        @Override
        public void onPageScrollState(int dir, boolean start) {
            Log.e(TAG, "滚动状态 : " + start + " 滑动方向: " + (PagingScrollHelper.PAGE_DIRECT_NEXT == dir ? "下一页" : "上一页"));
            if (start) {
                // Clearing isCall and removing the pending runnable together stop a resume queued
                // by an earlier swipe from restarting video mid-scroll.
                isCall = false;
                videoGroup.removeCallbacks(runnable);
                // The range is the current page's slice of the member list, clamped to the member
                // count. For example, page 1 with 6 members gives startIndex 4 and endIndex min(8,
                // 6) = 6, so members 4 and 5 are paused.
                int startIndex = getCurrentPageIndex() * getPageSize();
                int endIndex = Math.min((getCurrentPageIndex() + 1) * getPageSize(), parent.memberOperatorHelper.getBeansCount());
                for (int index = startIndex; index < endIndex; index++) {
                    PeerConnectionBean bean = parent.memberOperatorHelper.getBeanByIndex(index);
                    RenderActionApi signalRemoteRender = bean.getCurRender();
                    if (signalRemoteRender != null) {
                        signalRemoteRender.pauseRendVideo(true);
                        signalRemoteRender.clearLastFrame();
                    }
                }
            }else{
                isCall = true;
                // The resume is delayed 500 ms, so a quick follow-up swipe can cancel it through
                // the start branch.
                videoGroup.postDelayed(runnable, 500);
            }

        }
    };
    /**
     * Shared between the scroll listener and the resume runnable. False while a swipe is in
     * progress, so a stale resume does nothing.
     */
    private boolean isCall = true;

    /**
     * Resumes rendering for the page given by currentPageIndex at the time it runs. By then
     * onPageChange may have moved that index to the newly shown page.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(!isCall){
                return;
            }
            int startIndex = getCurrentPageIndex() * getPageSize();
            int endIndex = Math.min((getCurrentPageIndex() + 1) * getPageSize(), parent.memberOperatorHelper.getBeansCount());
            for (int index = startIndex; index < endIndex; index++) {
                PeerConnectionBean bean = parent.memberOperatorHelper.getBeanByIndex(index);
                RenderActionApi signalRemoteRender = bean.getCurRender();
                if (signalRemoteRender != null) {
                    signalRemoteRender.pauseRendVideo(false);
                }
            }
        }
    };

    private final CommAdapter.OnItemClickListener onItemClickListener = new CommAdapter.OnItemClickListener() {
        @Override
        public void itemClick(View view, int position) {
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------itemClick-------" + position);
            // A position at or beyond the member count is ignored, so getBeanByIndex is never
            // asked for a missing member.
            if (parent.memberOperatorHelper.getBeansCount() <= position) return;
            PeerConnectionBean bean = parent.memberOperatorHelper.getBeanByIndex(position);
            // Clicks do nothing until the parent reports the control window ready.
            if (parent.mainCallBack.isControlWindowReady()) {
                // A media state containing "v" opens the parent's view 1 for this member.
                // Otherwise a toast explains the missing image, checked in this order: locally
                // abandoned video, then waiting, refused or left online states, then any other
                // media state, and finally a waiting message.
                if (bean.getMediaState().contains("v")) {
                    parent.showFragement(1, bean.getUserId());
                } else {
                    // requireUserStatusManager is checked for null before its abandon list is
                    // consulted.
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null && WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(bean.getUserId())) {
                        // The message is filled with a local or remote wording, depending on
                        // whether the member is the local user.
                        showToastTips(String.format(getString(R.string.video_no_image_closed), getString(parent.mainCallBack.isLocalUser(bean.getUserId()) ? R.string.video_no_image_local : R.string.video_no_image_remote)));
                    } else if (Objects.equals(bean.getOnlineState(), "wait_join") || Objects.equals(bean.getOnlineState(), "user_refuse") || Objects.equals(bean.getOnlineState(), "user_left")) {
                        showToastTips(String.format(getString(R.string.video_no_image_waitting), getString(parent.mainCallBack.isLocalUser(bean.getUserId()) ? R.string.video_no_image_local : R.string.video_no_image_remote)));
                    } else if (!"v".equals(bean.getMediaState())) {
                        showToastTips(String.format(getString(R.string.video_no_image_closed), getString(parent.mainCallBack.isLocalUser(bean.getUserId()) ? R.string.video_no_image_local : R.string.video_no_image_remote)));
                    } else {
                        showToastTips(String.format(getString(R.string.video_no_image_waitting), getString(parent.mainCallBack.isLocalUser(bean.getUserId()) ? R.string.video_no_image_local : R.string.video_no_image_remote)));
                    }
                }
            }
        }

        @Override
        public void itemLongClick(View view, int position) {
        }

        @Override
        public void itemDoubleClick(View view, int position) {
        }

        @Override
        public void itemChildClick(View view, int position, int objectPosition) {
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------itemChildClick-------" + position);
            // Passes the clicked child view and the tile member's user id to the parent's
            // role-control setup.
            PeerConnectionBean bean = parent.memberOperatorHelper.getBeanByIndex(position);
            parent.initRoleControlManager(view, bean.getUserId(), true);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // content must exist before initView, which looks up videoGroup inside it.
        content = inflater.inflate(R.layout.fragment_mode_page, container, false);
        initView();
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the call control fragment is hidden, it is toggled visible before the full-screen
        // state is applied.
        if (!parent.mainCallBack.isCallControlFragmentVisibility()) {
            parent.mainCallBack.switchCallControlFragmentVisibility();
        }
        parent.mainCallBack.updateFullScreenState(true);
        parent.mainCallBack.updateFullScreenVisbility(View.GONE);
        if (!parent.mainCallBack.isCallControlFragmentVisibility()) {
            parent.mainCallBack.switchCallControlFragmentVisibility();
        }
        // refreshShow(true) only runs on the first resume after initView received arguments.
        // Clearing bundle makes later resumes call refreshShow(false).
        refreshShow(null != bundle);
        bundle = null;
    }

    /**
     * 回到当前页面刷新显示
     */
    @Override
    public void refreshShow(boolean isRefresh) {
        // When refreshing, the parent's more-menu is collapsed and its HUD fragment is hidden;
        // with false nothing happens.
        if (isRefresh) {
            parent.mainCallBack.collapseMoreMenu();
            parent.mainCallBack.hudFragmentShow(false);
        }
    }

    /**
     * 加载数据
     */
    @Override
    protected void initView() {
        // The parent is resolved once and kept, and all member lookups go through its
        // memberOperatorHelper.
        if (null == parent) {
            parent = ((UserFragmentMigration) getParentFragment());
        }
        bundle = getArguments();
        // -1 means no userId argument was given, or the user was not found.
        int userIndex = -1;
        if (null != bundle && null != bundle.getString("userId")) {
            userIndex = parent.memberOperatorHelper.searchUserBeanIndex(bundle.getString("userId"));
        }
        videoGroup = content.findViewById(R.id.videoGroup);
        row = 2; //行数
        column = 2; //列数
        pageSize = row * column; //每一页显示的视频数目
        evenItemDecoration = new EvenItemDecoration(getResources().getDimensionPixelOffset(R.dimen.video_meetting_surface_pager_space));
        videoGroup.addItemDecoration(evenItemDecoration);
        // Integer division maps a member index to its page. For example, userIndex 5 with pageSize
        // 4 gives page 1. When userIndex is -1, the previous page index is kept.
        currentPageIndex = -1 == userIndex ? currentPageIndex : userIndex / pageSize; //当前页面的索引

        //创建适配器
        pageAdapter = new PageAdapter2(getActivity(), ((UserFragmentMigration) getParentFragment()).memberOperatorHelper.getBeans(), R.layout.video_item_layout);
        pageAdapter.setOnItemClickListener(onItemClickListener);
        HorizontalPageLayoutManager manager = new HorizontalPageLayoutManager(row, column);
        manager.reset();
        videoGroup.setLayoutManager(manager);
        // The page listener is attached before setUpRecycleView, so page changes from the initial
        // setup are also reported.
        controller = new PagingScrollHelper();
        ((PagingScrollHelper) controller).setOnPageChangeListener(onPageChangeListener);
        manager.setCanScrollHorizontally(true); //是否可以滚动
        controller.reset();
        controller.setUpRecycleView(true, videoGroup);
        ((PagingScrollHelper) controller).updateLayoutManger();
        ((PagingScrollHelper) controller).scrollToPosition(currentPageIndex);
        videoGroup.setHorizontalScrollBarEnabled(true);

        videoGroup.setAdapter(pageAdapter);
        // With no item animator and no view cache, changed tiles are rebound immediately without
        // change animations, and off-screen tiles go straight to the recycled pool.
        videoGroup.setItemAnimator(null);
        videoGroup.setItemViewCacheSize(0);
        // Deferred until after the adapter is attached. It then scrolls to the chosen page and has
        // the parent refresh visibility and build its navigator.
        videoGroup.post(() -> {
            scrollToPosition(currentPageIndex);
            parent.refreshVisibility(0);
            parent.initNavigator();
        });
    }

    @Override
    public void scrollToPosition(int index) {
        // index is a page index, not an item position, as the calls with currentPageIndex show.
        // Horizontal scrolling is re-enabled before every jump.
        HorizontalPageLayoutManager manger = (HorizontalPageLayoutManager) videoGroup.getLayoutManager();
        manger.setCanScrollHorizontally(true);
        ((PagingScrollHelper) controller).scrollToPosition(index);
    }

    @Override
    public void notifyDataSetChanged() {
        // Every notify method here ignores calls made before initView has created the adapter.
        if (null == pageAdapter) return;
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemChanged(int position) {
        if (null == pageAdapter) return;
        pageAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyItemChanged(PeerConnectionBean bean) {
        if (null == pageAdapter) return;
        // Positions come from the parent's lookup by user id, so they follow the same order as the
        // adapter's bean list.
        int position = parent.memberOperatorHelper.searchUserBeanIndex(bean.getUserId());
        pageAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyItemChanged(int position, @Nullable Object payload) {
        if (null == pageAdapter) return;
        pageAdapter.notifyItemChanged(position, payload);
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (null == pageAdapter) return;
        pageAdapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        if (null == pageAdapter) return;
        pageAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    @Override
    public void notifyItemInserted(int position) {
        if (null == pageAdapter) return;
        pageAdapter.notifyItemInserted(position);
    }


    @Override
    public void notifyItemMoved(int fromPosition, int toPosition) {
        if (null == pageAdapter) return;
        pageAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        if (null == pageAdapter) return;
        pageAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }


    /**
     * adapter数据删除。
     */
    @Override
    public void notifyItemRemoved(int position) {
        if (null == pageAdapter) return;
        pageAdapter.notifyItemRemoved(position);
    }

    @Override
    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        if (null == pageAdapter) return;
        pageAdapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void setViewLoadedListener(String holderId, CommAdapter.ViewLoadedListener viewLoadedListener) {
        if (null == pageAdapter) return;
        pageAdapter.setViewLoadedListener(holderId, viewLoadedListener);
    }

    @Override
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public boolean isScrollState() {
        // True while the grid is being dragged or settling, and false only when idle.
        return videoGroup.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        // Touch events handed to this fragment are fed straight into the grid, so it can page in
        // response to them.
        videoGroup.dispatchTouchEvent(ev);
    }

    /**
     * 判断小窗口的中心点是否在屏幕范围内
     */
    private boolean isSmallWindowNeedPlay(View view) {
        // getGlobalVisibleRect returns false when no part of the view is on screen, and then the
        // method returns false.
        Rect rect = new Rect();
        boolean isDisplay = view.getGlobalVisibleRect(rect);
        if (isDisplay) {
            Point point = new Point();
            // Without an activity the display size stays at 0 by 0, so only a centre exactly at
            // (0, 0) passes the check.
            if (null != getActivity())
                getActivity().getWindowManager().getDefaultDisplay().getSize(point);
            // The centre is taken from the visible rect. For example, left 100 and width 200 give
            // x = 200. It counts as on screen only if it lies within the display size.
            int y = (int) (rect.top + rect.height() * 0.5);
            int x = (int) (rect.left + rect.width() * 0.5);
            if (y >= 0 && y <= point.y && x >= 0 && x <= point.x) {
                return true;
            }
            return false;
        }
        return false;
    }
}
