/*
 * Shows the gallery call layout: a ViewPager2 of large video pages sits above a RecyclerView strip
 * of thumbnails, and both are fed the same member bean list from the parent UserFragmentMigration.
 * Swiping a page or tapping a thumbnail keeps the two in step through GalleryLayoutManager's large
 * position. Each such selection sends wrapOrderSignal with the chosen user's id, but only if that
 * user is remote and their media state contains "v". currentUserId survives repeated initView
 * calls, so the same user can be selected again. The notify and position methods forward to the
 * strip's adapter and layout manager, and do nothing until initView has built them.
 */
package com.dalleto.webrtc.ui.fragment.migration.content;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.adapter.LargeAdpter;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.decoration.EvenItemDecoration;
import com.dalleto.webrtc.ui.adapter.layoutmanager.GalleryLayoutManager;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;
import com.dalleto.webrtc.ui.fragment.migration.UserFragmentMigration;
import com.dalleto.webrtc.ui.fragment.migration.content.adapter.GalleryAdapter;
import com.dalleto.webrtc.utils.ReflectUtil;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.snail.MediaSdkApi.RenderActionApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GalleryFragment extends ClientFragment {

    /**
     * The tag is taken from PageFragment's simple name, so log lines written here carry that class
     * name.
     */
    private static final String TAG = PageFragment.class.getSimpleName();
    private UserFragmentMigration parent;
    private RecyclerView videoGroup;
    private ViewPager2 large_view;
    private View content;
    private Bundle bundle;
    private GalleryAdapter galleryAdapter;
    /**
     * Index of the user to select, taken either from the "userId" argument or from currentUserId;
     * it is clamped to 0 before use because a search can return a negative index.
     */
    private int toPosition = 0;
    private LargeAdpter largeAdpter;
    /**
     * Id of the user shown large, updated on every page selection; initView uses it to select the
     * same user again after the view is rebuilt.
     */
    private String currentUserId;
    /**
     * Kept so that a second initView removes the old spacing decoration before it adds a new one;
     * otherwise the item spacing would stack.
     */
    private EvenItemDecoration evenItemDecoration;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        content = inflater.inflate(R.layout.fragment_mode_gallery, container, false);
        initView();
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The control fragment is checked before and again after the full-screen updates, so it
        // ends up visible whatever state those calls leave it in.
        if (!parent.mainCallBack.isCallControlFragmentVisibility()) {
            parent.mainCallBack.switchCallControlFragmentVisibility();
        }
        parent.mainCallBack.updateFullScreenState(false);
        parent.mainCallBack.updateFullScreenVisbility(View.VISIBLE);
        if (!parent.mainCallBack.isCallControlFragmentVisibility()) {
            parent.mainCallBack.switchCallControlFragmentVisibility();
        }
        parent.refreshVisibility(View.GONE);
        // bundle is non-null only on the first resume after initView has read the arguments;
        // clearing it keeps later resumes from collapsing the menu again.
        refreshShow(null != bundle);
        bundle = null;
    }

    @Override
    public void refreshShow(boolean flag) {
        // Only true has an effect: it collapses the more menu and hides the HUD. false leaves both
        // unchanged.
        if (flag) {
            parent.mainCallBack.collapseMoreMenu();
            parent.mainCallBack.hudFragmentShow(false);
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        // All forwarded touches go to the pager, so swipes change the large page.
        large_view.dispatchTouchEvent(event);
    }

    @Override
    protected void initView() {
        // The parent is looked up once and must be a UserFragmentMigration, otherwise the cast
        // throws.
        if (null == parent)
            parent = (UserFragmentMigration) getParentFragment();
        videoGroup = content.findViewById(R.id.videoGroup);
        large_view = content.findViewById(R.id.large_view);
        // The pager and the strip are given the same bean list, so an index means the same member
        // in both.
        largeAdpter = new LargeAdpter(getActivity(), parent.memberOperatorHelper.getBeans());
        large_view.registerOnPageChangeCallback(onPageChangeCallback);
        largeAdpter.setOnItemClickListener(largeOnItemClickListener);
        large_view.setAdapter(largeAdpter);
        large_view.setPageTransformer(pageTransformer);
        bundle = getArguments();
        galleryAdapter = new GalleryAdapter(getActivity(), ((UserFragmentMigration) getParentFragment()).memberOperatorHelper.getBeans(), R.layout.video_item_layout);
        galleryAdapter.setOnItemClickListener(onItemClickListener);
        if (null != evenItemDecoration) {
            videoGroup.removeItemDecoration(evenItemDecoration);
            evenItemDecoration = null;
        }
        // The scroll listener that pauses renders is attached only when the fragment was opened
        // with arguments.
        if (null != bundle) {
            // ViewPager2 does not expose its inner RecyclerView, so it is read by reflection
            RecyclerView mRecyclerView = (RecyclerView) ReflectUtil.getFieldValue(large_view, "mRecyclerView");
            if (null != mRecyclerView) {
                mRecyclerView.setOnScrollListener(onScrollListener);
            }

        }
        parent.refreshVisibility(View.GONE);
        evenItemDecoration = new EvenItemDecoration(getResources().getDimensionPixelOffset(R.dimen.video_meetting_surface_gallery_space));
        videoGroup.addItemDecoration(evenItemDecoration);
        int user_position;
        // If a user was remembered and the layout mode has changed, that user is restored.
        // Otherwise the "userId" argument wins over currentUserId. Example: the argument names the
        // bean at index 3, so toPosition is 3, user_position is 3, and currentUserId becomes that
        // bean's id. If the search returns -1, index 0 is used instead.
        if (!TextUtils.isEmpty(currentUserId) && parent.getLayoutMode() != parent.getPreLayoutMode()) {
            user_position = Math.max(parent.memberOperatorHelper.searchUserBeanIndex(currentUserId), 0);
        } else {
            boolean flag = null == bundle || null == bundle.getString("userId");
            int index = TextUtils.isEmpty(currentUserId) ? 0 : parent.memberOperatorHelper.searchUserBeanIndex(currentUserId);
            toPosition = flag ? index : parent.memberOperatorHelper.searchUserBeanIndex(bundle.getString("userId"));
            user_position = Math.max(toPosition, 0);
            currentUserId = parent.memberOperatorHelper.getBeanByIndex(user_position).getUserId();
        }
        // Capped at the last index: with 5 beans and user_position 7, large_position is 4. The
        // bean lookups below need at least one bean.
        int large_position = Math.min(user_position, (parent.memberOperatorHelper.getBeansCount() - 1));
        // The strip starts with large_position as its large item.
        videoGroup.setLayoutManager(new GalleryLayoutManager(0, 0, 1, 4, large_position));
        videoGroup.setAdapter(galleryAdapter);
        // With no item animator, the rebinds done when the large item changes redraw at once, with
        // no change animation.
        videoGroup.setItemAnimator(null);
        galleryAdapter.setLargeViewListener(user_position1 -> {
            updateLargeView(user_position1);
        });
        // Posted to the view's queue, so the pager jump runs after the adapter and layout manager
        // set above are attached.
        videoGroup.post(() -> {
            updateLargeView(large_position);
        });
        // The list holds at most one id, and only a remote user with video is added; an empty list
        // is still sent.
        List<String> order_list = new ArrayList<>();
        if (!parent.mainCallBack.isLocalUser(parent.memberOperatorHelper.getBeans().get(large_position).getUserId())
                && parent.memberOperatorHelper.getBeanByIndex(large_position).getMediaState().contains("v")) {
            order_list.add(parent.memberOperatorHelper.getBeanByIndex(large_position).getUserId());
        }
        parent.mainCallBack.wrapOrderSignal(true, order_list);
    }


    /**
     * Negative positions are ignored. The strip's height is set to one item width of the layout
     * manager, the pager jumps to the page without animation, and all pages are rebound. A page
     * change here also fires onPageSelected.
     */
    private void updateLargeView(final int user_position) {
        if (user_position < 0) return;
        final GalleryLayoutManager layoutManager = (GalleryLayoutManager) videoGroup.getLayoutManager();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoGroup.getLayoutParams();
        if (params.height != layoutManager.itemWidth) {
            params.height = layoutManager.itemWidth;
            videoGroup.setLayoutParams(params);
        }
        large_view.setCurrentItem(user_position, false);
        largeAdpter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Each notify method guards against a call before initView has created the adapter.
        if (null == galleryAdapter) {
            return;
        }
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemChanged(int position) {
        if (null == galleryAdapter) {
            return;
        }
        galleryAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyItemChanged(PeerConnectionBean bean) {
        if (null == galleryAdapter) {
            return;
        }
        // The index comes from the parent's bean list, whose order matches the adapter's.
        int position = parent.memberOperatorHelper.searchUserBeanIndex(bean.getUserId());
        galleryAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyItemChanged(int position, @Nullable Object payload) {
        if (null == galleryAdapter) {
            return;
        }
        galleryAdapter.notifyItemChanged(position, payload);
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (null == galleryAdapter) {
            return;
        }
        galleryAdapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        if (null == galleryAdapter) {
            return;
        }
        galleryAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    @Override
    public void notifyItemInserted(int position) {
        if (null == galleryAdapter) {
            return;
        }
        galleryAdapter.notifyItemInserted(position);
    }

    @Override
    public void notifyItemMoved(int fromPosition, int toPosition) {
        if (null == galleryAdapter) {
            return;
        }
        galleryAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        if (null == galleryAdapter) {
            return;
        }
        galleryAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void notifyItemRemoved(int position) {
        if (null == galleryAdapter) {
            return;
        }
        galleryAdapter.notifyItemRemoved(position);
    }

    @Override
    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        if (null == galleryAdapter) {
            return;
        }
        galleryAdapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void setViewLoadedListener(String tag, CommAdapter.ViewLoadedListener viewLoadedListener) {
        if (null == galleryAdapter) {
            return;
        }
        galleryAdapter.setViewLoadedListener(tag, viewLoadedListener);
    }

    /**
     * Pages are left untransformed.
     */
    private final ViewPager2.PageTransformer pageTransformer = (page, position) -> {
    };

    private CommAdapter.OnItemClickListener largeOnItemClickListener = new CommAdapter.OnItemClickListener() {
        @Override
        public void itemClick(View view, int position) {

        }

        @Override
        public void itemChildClick(View view, int position, int subPosition) {
        }

        @Override
        public void itemLongClick(View v, int position) {
        }

        // A double-tap acts on the strip's large item, not on the tapped page. Without "v" in its
        // media state, a toast is shown and nothing else happens. The first match sets the
        // message: video given up locally gives "closed", an online state of wait_join,
        // user_refuse or user_left gives "waiting", and otherwise the exact media state decides.
        // With video, the parent switches to fragment 2 for that user.
        @Override
        public void itemDoubleClick(View currentView, int currentPosition) {
            GalleryLayoutManager gallery_layout_manager = (GalleryLayoutManager) galleryAdapter.getLayoutManager();

            {
                PeerConnectionBean item = parent.memberOperatorHelper.getBeanByIndex(gallery_layout_manager.getLargePosition());
                if (!item.getMediaState().contains("v")) {
                    if (null != WebRTCServiceHelper.getInstance().requireUserStatusManager() &&
                            WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(item.getUserId())) {
                        //关闭了图像
                        showToastTips(String.format(getString(R.string.video_no_image_closed),
                                getString(parent.mainCallBack.isLocalUser(item.getUserId()) ? R.string.video_no_image_local : R.string.video_no_image_remote)));
                        return;
                    }
                    if (Objects.equals(item.getOnlineState(), "wait_join") || Objects.equals(item.getOnlineState(), "user_refuse") || Objects.equals(item.getOnlineState(), "user_left")) {
                        //没有图像
                        showToastTips(String.format(getString(R.string.video_no_image_waitting),
                                getString(parent.mainCallBack.isLocalUser(item.getUserId()) ? R.string.video_no_image_local : R.string.video_no_image_remote)));
                        return;
                    }
                    if (!("v".equals(item.getMediaState()))) {
                        showToastTips(String.format(getString(R.string.video_no_image_closed),
                                getString(parent.mainCallBack.isLocalUser(item.getUserId()) ? R.string.video_no_image_local : R.string.video_no_image_remote)));
                        //关闭了图像
                    } else {
                        //没有图像
                        showToastTips(String.format(getString(R.string.video_no_image_waitting),
                                getString(parent.mainCallBack.isLocalUser(item.getUserId()) ? R.string.video_no_image_local : R.string.video_no_image_remote)));
                    }
                    return;
                }
            }
            parent.showFragement(2, parent.memberOperatorHelper.getBeanByIndex(gallery_layout_manager.getLargePosition()).getUserId());
        }
    };

    private CommAdapter.OnItemClickListener onItemClickListener = new CommAdapter.OnItemClickListener() {
        @Override
        public void itemClick(View view, int position) {
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------" + "itemClick" + "-------" + position);
            // This returns only when position is larger than the bean count.
            if (parent.memberOperatorHelper.getBeansCount() < position) {
                return;
            }
            PeerConnectionBean beanData = parent.memberOperatorHelper.getBeanByIndex(position);
            // Taps are ignored until the control window is ready.
            if (!parent.mainCallBack.isControlWindowReady()) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = videoGroup.getLayoutManager();
            List<String> order_list = new ArrayList<>();
            if (!parent.mainCallBack.isLocalUser(beanData.getUserId())
                    && beanData.getMediaState().contains("v")) {
                order_list.add(beanData.getUserId());
            }
            // The order signal is sent before the large item changes.
            parent.mainCallBack.wrapOrderSignal(true, order_list);
            GalleryLayoutManager gallery_layout_manager = (GalleryLayoutManager) layoutManager;
            // Both the old and the new large item are rebound so each takes its new size. Example:
            // large is 1 and item 3 is tapped, so the large position becomes 3 and items 1 and 3
            // are rebound.
            if (gallery_layout_manager.getLargePosition() != position) {
                int old_position = gallery_layout_manager.getLargePosition();
                gallery_layout_manager.setLargePosition(position);
                galleryAdapter.notifyItemChanged(old_position);
                galleryAdapter.notifyItemChanged(position);
            }
        }

        @Override
        public void itemChildClick(View view, int position, int subPosition) {
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------" + "itemChildClick" + "-------" + position);
            /**Gallery模式下 */
            PeerConnectionBean beanData = parent.memberOperatorHelper.getBeanByIndex(position);
            // A thumbnail's child view opens role control for that member.
            parent.initRoleControlManager(view, beanData.getUserId(), true);
        }

        @Override
        public void itemLongClick(View view, int position) {
        }

        @Override
        public void itemDoubleClick(View currentView, int currentPosition) {
        }
    };


    /**
     * When a swipe starts, the local user's render and the renders of the current page and its
     * neighbours are paused and their last frames cleared. Example: on page 2 of 5, pages 1, 2 and
     * 3 are paused; on page 0, only 0 and 1. On idle, only one page is resumed, after 500 ms.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The page is read when the state changes, and the delayed resume uses that value even
            // if the page changes during the delay.
            final int position = large_view.getCurrentItem();
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                RenderActionApi localRender = parent.memberOperatorHelper.searchUserBean(
                        WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId()).getCurRender();
                if (null != localRender) {
                    localRender.pauseRendVideo(true);
                    localRender.clearLastFrame();
                }
                // pause the current page and its neighbours while scrolling
                for (int i = position - 1; i <= position + 1; i++) {
                    if (i < 0 || i >= parent.memberOperatorHelper.getBeansCount()) {
                        continue;
                    }
                    RenderActionApi render = parent.memberOperatorHelper.getBeanByIndex(i).getCurRender();
                    if (null != render) {
                        render.pauseRendVideo(true);
                        render.clearLastFrame();
                    }
                }
            } else {
                recyclerView.postDelayed(() -> {
                    // The delayed callback stops if the activity is gone or finishing, so it never
                    // touches beans of a closed screen.
                    if (null == getActivity() || getActivity().isFinishing() || getActivity().isDestroyed()) {
                        return;
                    }
                    RenderActionApi render = parent.memberOperatorHelper.getBeanByIndex(position).getCurRender();
                    if (null != render) {
                        render.pauseRendVideo(false);
                    }
                }, 500);
            }
        }
    };

    private ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageSelected(final int position) {
            // Handled on a later frame, and dropped if the pager has already moved on to another
            // page.
            videoGroup.post(() -> {
                if (large_view.getCurrentItem() != position) {
                    return;
                }
                GalleryLayoutManager gallery_layout_manager = (GalleryLayoutManager) galleryAdapter.getLayoutManager();
                int old_large_position = gallery_layout_manager.getLargePosition();
                if (position <= (parent.memberOperatorHelper.getBeansCount() - 1) && position >= 0) {
                    PeerConnectionBean item = parent.memberOperatorHelper.getBeanByIndex(position);
                    List<String> order_list = new ArrayList<>();
                    if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(item.getUserId())
                            && item.getMediaState().contains("v")) {
                        order_list.add(item.getUserId());
                    }
                    parent.mainCallBack.wrapOrderSignal(true, order_list);
                    gallery_layout_manager.setLargePosition(position);
                    // Two items are rebound from the smaller index, which covers the old and the
                    // new large item when they are neighbours: old 2 and new 3 rebind 2 and 3.
                    galleryAdapter.notifyItemRangeChanged(Math.min(old_large_position, position), 2);
                    gallery_layout_manager.smoothScrollToPosition(videoGroup);
                }
                // Remembered so that initView can reselect this user.
                currentUserId = parent.memberOperatorHelper.getBeanByIndex(position).getUserId();
            });
        }
    };


    @Override
    public int getLargetPositionInGallery() {
        // Before initView, or while the adapter has no layout manager, the result is
        // RecyclerView.NO_POSITION (-1).
        if (null != galleryAdapter && null != galleryAdapter.getLayoutManager()) {
            GalleryLayoutManager gallery_layout_manager = (GalleryLayoutManager) galleryAdapter.getLayoutManager();
            return gallery_layout_manager.getLargePosition();
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public void setLargetPositionInGallery(int position) {
        if (null == galleryAdapter) {
            return;
        }
        GalleryLayoutManager gallery_layout_manager = (GalleryLayoutManager) galleryAdapter.getLayoutManager();
        // Only the stored position changes; no item is rebound and the pager is not moved.
        gallery_layout_manager.setLargePosition(position);
    }

    @Override
    public boolean isFirstInit() {
        // Until initView has run, the fragment reports itself as first-init; after that, the
        // layout manager's flag decides.
        if (null == galleryAdapter) {
            return true;
        } else {
            GalleryLayoutManager gallery_layout_manager = (GalleryLayoutManager) galleryAdapter.getLayoutManager();
            return gallery_layout_manager.isFirstInit();
        }
    }

    @Override
    public void setCurrentItem(int position) {
        // Scrolls smoothly by default.
        setCurrentItem(position, true);
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        // Does nothing until the view has been created.
        if (null == large_view) {
            return;
        }
        large_view.setCurrentItem(position, smoothScroll);
    }
}
