/*
 * Shows the call's members in a horizontally scrolling RecyclerView and hands list updates from
 * the parent fragment to its adapter. onCreateView inflates the layout, and initView then builds
 * the item spacing, the PersonAdapter, the floating layout manager and the snapping scroll helper.
 * The parent UserFragmentMigration supplies the member list and the main callback. The first
 * resume after initView uses the stored arguments to decide whether to collapse the menu and hide
 * the HUD. A scroll listener pauses the video of the member at index 1 while the list scrolls and
 * resumes it shortly after scrolling stops.
 */
package com.dalleto.webrtc.ui.fragment.migration.content;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.decoration.EvenItemDecoration;
import com.dalleto.webrtc.ui.adapter.layoutmanager.FloatLayoutCommonManager;
import com.dalleto.webrtc.ui.adapter.layoutmanager.helper.AdsorbScrollHelper;
import com.dalleto.webrtc.ui.adapter.layoutmanager.helper.CommonScrollController;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;
import com.dalleto.webrtc.ui.fragment.migration.UserFragmentMigration;
import com.dalleto.webrtc.ui.fragment.migration.content.adapter.PersonAdapter;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.snail.MediaSdkApi.RenderActionApi;

public class PersonFragement extends ClientFragment {
    private static final String TAG = PersonFragement.class.getSimpleName();
    private UserFragmentMigration parent;
    private RecyclerView videoGroup;
    private PersonAdapter personAdapter;
    /**
     * Arguments read in initView; onResume checks them once and then sets this to null, so only
     * the first resume after initView can collapse the menu and hide the HUD.
     */
    private Bundle bundle;
    private View content;
    private CommonScrollController controller;
    /**
     * Kept so that a repeated initView removes the old decoration before adding a new one; without
     * this, the item spacing would be added twice.
     */
    private EvenItemDecoration evenItemDecoration ;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // content must be assigned before initView runs, because initView finds the list inside
        // it.
        content = inflater.inflate(R.layout.fragment_mode_p2p, container, false);
        initView();
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        // switchCallControlFragmentVisibility toggles the state, so it is called only when the
        // control fragment is hidden; an unguarded call would hide a visible one.
        if(!parent.mainCallBack.isCallControlFragmentVisibility()){
            parent.mainCallBack.switchCallControlFragmentVisibility();
        }

        // While this fragment is shown, full-screen state is set on and the full-screen control is
        // hidden.
        parent.mainCallBack.updateFullScreenState(true);
        parent.mainCallBack.updateFullScreenVisbility(View.GONE);
        if(!parent.mainCallBack.isCallControlFragmentVisibility()) {
            parent.mainCallBack.switchCallControlFragmentVisibility();
        }

        parent.refreshVisibility(View.GONE);

        // isShow is true only when initView found arguments, and the null assignment below makes
        // later resumes pass false.
        boolean isShow = ((bundle == null) ? false : true);
        refreshShow(isShow);
        bundle = null;

    }

    @Override
    public void refreshShow(boolean isShow) {
        // A false value does nothing, so the menu and HUD keep their current state.
        if(isShow){
            parent.mainCallBack.collapseMoreMenu();
            parent.mainCallBack.hudFragmentShow(false);
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        // Touch events that the host hands to this fragment go straight to the video list.
        videoGroup.dispatchTouchEvent(ev);
    }

    @Override
    protected void initView() {
        // The parent is looked up once and cast; if the parent fragment is not a
        // UserFragmentMigration, the cast throws ClassCastException.
        if(parent == null){
            parent =  (UserFragmentMigration)getParentFragment();
        }
        bundle = getArguments();
        videoGroup = content.findViewById(R.id.videoGroup);
        if (evenItemDecoration != null) {
            videoGroup.removeItemDecoration(evenItemDecoration);
            evenItemDecoration = null;
        }
        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.video_meetting_surface_pager_space);
        evenItemDecoration = new EvenItemDecoration(dimensionPixelOffset);
        videoGroup.addItemDecoration(evenItemDecoration);
        // The adapter is built on the list from memberOperatorHelper.getBeans(), and the click
        // handlers below fetch beans by adapter position through getBeanByIndex.
        personAdapter = new PersonAdapter(getActivity(), ((UserFragmentMigration) getParentFragment()).memberOperatorHelper.getBeans(), R.layout.video_item_layout);
        personAdapter.setOnItemClickListener(onItemClickListener);
        controller = new  AdsorbScrollHelper();
        ((AdsorbScrollHelper) controller).setOnScrollChangeListener(onScrollChangeListener);
        // The layout manager is attached before setUpRecycleView, so the controller receives a
        // list that already has one; updateLayoutManger then sets horizontal orientation.
        videoGroup.setLayoutManager(new FloatLayoutCommonManager(FloatLayoutCommonManager.FLOATINGTYPE.RIGHT_TOP, 1, 1, 1, 1, 0.4f, 0.4f));
        controller.setUpRecycleView(true, videoGroup);
        ((AdsorbScrollHelper) controller).updateLayoutManger(AdsorbScrollHelper.ORIENTATION.HORIZONTAL);
        videoGroup.setAdapter(personAdapter);
        // With no item animator, changes such as itemMoveRefresh appear at once, without
        // animation.
        videoGroup.setItemAnimator(null);

    }

    //视频窗口滑动监听
    private final AdsorbScrollHelper.onScrollChangeListener onScrollChangeListener = new AdsorbScrollHelper.onScrollChangeListener() {
        @Override
        public void onScrollState(boolean socrllState) {
            //处理是否需要刷新视频
            long delayTime = socrllState ? 0L : 200L;
            videoGroup.postDelayed(() -> {
                // Only the bean at index 1 is paused or resumed, and it is fetched when the
                // delayed task runs, not when the scroll state changed; a null render is skipped.
                RenderActionApi render = parent.memberOperatorHelper.getBeanByIndex(1).getCurRender();
                if(render != null){
                    render.pauseRendVideo(socrllState);
                }
            }, delayTime);
        }
    };

    //item点击事件
    private CommAdapter.OnItemClickListener onItemClickListener = new CommAdapter.OnItemClickListener() {
        @Override
        public void itemClick(View view, int position) {
            // In layout mode 3, a single tap on the first item is handled as a double tap, which
            // opens that member.
            if(parent.getLayoutMode() == 3 && position == 0){
                this.itemDoubleClick(view,position);
                return;
            }
            LoggerHelper.getInstance().log(Log.DEBUG,TAG,"------itemClick-------"+position);
            // Returns when position is greater than the bean count.
            if (parent.memberOperatorHelper.getBeansCount() < position) {
                return;
            }
            // When the control window is ready, tapping item 1 asks the adapter to move it to
            // position 0; taps on other positions do nothing here.
            if (parent.mainCallBack.isControlWindowReady() && position == 1) {
                personAdapter.itemMoveRefresh(position, 0);
            }
        }

        @Override
        public void itemDoubleClick(View view, int position) {
            LoggerHelper.getInstance().log(Log.DEBUG,TAG,"-------------------------双击列表----------------------");
            // Only position 0, with the control window ready, opens fragment 2 for that member's
            // user id.
            if (parent.mainCallBack.isControlWindowReady() && position == 0) {
                PeerConnectionBean peerConnectionBean = parent.memberOperatorHelper.getBeanByIndex(position);
                parent.showFragement(2,peerConnectionBean.getUserId());
            }
        }

        @Override
        public void itemLongClick(View view, int position) {

        }

        @Override
        public void itemChildClick(View view, int position, int childPosition) {
            LoggerHelper.getInstance().log(Log.DEBUG,TAG,"------itemChildClick-------"+position);
            // Opens the role control manager for the member at this position, anchored to the
            // clicked child view.
            PeerConnectionBean peerConnectionBean = parent.memberOperatorHelper.getBeanByIndex(position);
            parent.initRoleControlManager(view, peerConnectionBean.getUserId(), true);
        }
    };

    @Override
    public void notifyDataSetChanged() {
        // Each notify method returns without effect until initView has created the adapter, so the
        // parent may call them before the view exists.
        if(personAdapter == null){
            return;
        }
        personAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemChanged(int position) {
        if(personAdapter == null){
            return;
        }
        personAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyItemChanged(PeerConnectionBean bean) {
        if(personAdapter == null){
            return;
        }
        // Finds the row from the user id, so callers don't need to track positions after members
        // move.
        int index = parent.memberOperatorHelper.searchUserBeanIndex(bean.getUserId());
        personAdapter.notifyItemChanged(index);
    }

    @Override
    public void notifyItemChanged(int position, @Nullable Object payload) {
        if(personAdapter == null){
            return;
        }
        personAdapter.notifyItemChanged(position,payload);
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if(personAdapter == null){
            return;
        }
        personAdapter.notifyItemRangeChanged(positionStart,itemCount);

    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        if(personAdapter == null){
            return;
        }
        personAdapter.notifyItemRangeChanged(positionStart,itemCount,payload);
    }

    @Override
    public void notifyItemInserted(int position) {
        if(personAdapter == null){
            return;
        }
        personAdapter.notifyItemInserted(position);
    }

    @Override
    public void notifyItemMoved(int fromPosition, int toPosition) {
        if(personAdapter == null){
            return;
        }
        personAdapter.notifyItemMoved(fromPosition,toPosition);

    }

    @Override
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        if(personAdapter == null){
            return;
        }
        personAdapter.notifyItemRangeInserted(positionStart,itemCount);

    }

    @Override
    public void notifyItemRemoved(int position) {
        if(personAdapter == null){
            return;
        }
        personAdapter.notifyItemRemoved(position);

    }

    @Override
    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        if(personAdapter == null){
            return;
        }
        personAdapter.notifyItemRangeRemoved(positionStart,itemCount);
    }

    @Override
    public void setViewLoadedListener(String uid, CommAdapter.ViewLoadedListener view) {
        // A listener registered before the adapter exists is dropped rather than stored for later.
        if (personAdapter == null) {
            return;
        }
        personAdapter.setViewLoadedListener(uid, view);
    }
}
