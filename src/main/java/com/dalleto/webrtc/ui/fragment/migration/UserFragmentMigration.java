/*
 * Hosts the member video tiles of a call and switches them among four child fragments by layout
 * mode: 0 paged (PageFragment), 1 gallery, 2 full screen and 3 shrunk person view. The member list
 * lives in memberOperatorHelper, and every change to it is followed by a matching notify call on
 * currentFragment so the child adapter stays aligned. mainCallBack is the host activity, which
 * supplies network, connection and user state and receives subscription lists through
 * wrapOrderSignal. In paged mode a 30-second RxTimer re-sorts members and resends the subscription
 * list when it differs from the host's current one. The lifecycle order is onAttach, then
 * onCreateView (initView, then initData), and finally onDestroy, which releases renders and nulls
 * the shared helper and timer.
 */
package com.dalleto.webrtc.ui.fragment.migration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.adapter.RoleControlAdpter;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.base.fragment.BaseUserFragment;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;
import com.dalleto.webrtc.ui.bean.RoleControlBean;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.ui.bean.UserMettingStatus;
import com.dalleto.webrtc.ui.component.ViewGroupA;
import com.dalleto.webrtc.ui.fragment.migration.content.ClientFragment;
import com.dalleto.webrtc.ui.fragment.migration.content.FullFragment;
import com.dalleto.webrtc.ui.fragment.migration.content.GalleryFragment;
import com.dalleto.webrtc.ui.fragment.migration.content.PageFragment;
import com.dalleto.webrtc.ui.fragment.migration.content.PersonFragement;
import com.dalleto.webrtc.ui.fragment.operator.MemberOperatorHelper;
import com.dalleto.webrtc.ui.listener.callback.MainCallBack;
import com.dalleto.webrtc.ui.listener.callback.OnTouchHandleListener;
import com.dalleto.webrtc.utils.UserComparator;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.dalleto.webrtc.utils.helper.PictureInPictureHelper;
import com.dalleto.webrtc.utils.manager.PopWindowManager;
import com.dalleto.webrtc.utils.notch.NotchTools;
import com.dalleto.webrtc.utils.timer.RxTimer;
import com.snail.MediaSdkApi.Render;
import com.snail.MediaSdkApi.RenderActionApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * Touch handling, subscription lists and layout switching all read the shared
 * memberOperatorHelper, so its bean order is what the child fragments and the page calculations
 * index into.
 */
public class UserFragmentMigration extends BaseUserFragment {
    private static final String TAG = "UserFragmentMigration";
    /**
     * Set by casting the host in onAttach; a host that does not implement MainCallBack makes the
     * cast throw ClassCastException, and initData dereferences it without a null check.
     */
    public MainCallBack mainCallBack;
    private MagicIndicator magicIndicator;//页面指示器

    private ViewGroupA root;
    private View content;
    private TextView lost_network;
    private CommonNavigator commonNavigator;
    /**
     * Started only when switching into paged mode, cancelled when switching into gallery or full
     * screen, and nulled in disposed().
     */
    private RxTimer rxTimer = new RxTimer();

    private int LayoutMode = 0;//分页模式、全屏、画廊、缩小圆形头像
    /**
     * Never set to 2, because showFragement skips full screen when recording it; backLayout
     * therefore returns from full screen to the mode that was shown before it.
     */
    private int preLayoutMode = 0;//分页模式、全屏、画廊、缩小圆形头像

    private final NotchTools notchTools = new NotchTools();
    private FrameLayout fragment_content;//fragment容器

    private final PageFragment pageFragment = new PageFragment();//分页fragment
    private final GalleryFragment galleryFragment = new GalleryFragment();//画廊fragment
    private final FullFragment fullFragment = new FullFragment();//全屏fragment
    /**
     * Always one of the four final fragment instances above; they are created once and reused, so
     * each keeps its own state between mode switches.
     */
    private ClientFragment currentFragment;//记录当前的容器类型
    private final PersonFragement personFragement = new PersonFragement();//缩小模式的fragment

    public ClientFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Older platforms call the Activity overload and newer ones call the Context overload, so
        // both assign the callback and notify the host.
        mainCallBack = ((MainCallBack) context);
        if (mainCallBack != null) {
            mainCallBack.onShowFragmentAttach();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainCallBack = ((MainCallBack) context);
        if (mainCallBack != null) {
            mainCallBack.onShowFragmentAttach();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData attaches the touch listener to root,
        // which initView looks up.
        content = inflater.inflate(R.layout.fragment_group_call_migration, container, false);
        initView();
        initData();
        if (mainCallBack != null) {
            mainCallBack.onShowFragmentCreate();
        }
        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every tile's OpenGL render and drops the member list when the fragment itself
        // is destroyed, not merely when its view is destroyed.
        disposed();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        magicIndicator = (MagicIndicator) content.findViewById(R.id.view_home_main_indicator);
        root = (ViewGroupA) content.findViewById(R.id.root);
        lost_network = (TextView) content.findViewById(R.id.lost_network);
        fragment_content = (FrameLayout) content.findViewById(R.id.fragment_content);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initData() {
        // root consults this listener before and during touch dispatch, so tiles are blocked while
        // the network or connection is down.
        root.setOnTouchHandleListener(new OnTouchHandleListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {

                // Any touch first collapses the host's open "more" menu, whatever happens next.
                if (mainCallBack.isMoreCollapse()) {
                    mainCallBack.collapseMoreMenu();
                }
                // When picture-in-picture is supported and pictureInPicture reports true, the
                // touch is not intercepted and children still receive it.
                if (PictureInPictureHelper.isSupportPictureInPicture(getActivity())) {
                    if (PictureInPictureHelper.pictureInPicture(getActivity())) {
                        return false;
                    }
                }
                // Intercepts, and so steals the gesture from the tiles, when isShowNetWork() is
                // false or isConnected() is false.
                if (!mainCallBack.isShowNetWork() || !mainCallBack.isConnected()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "-------------------------event------------------------");
                //处理无网情况
                if (!mainCallBack.isShowNetWork()) {
                    backLayout(null);
                    return true;
                }
                if (!mainCallBack.isShowNetWork()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showToastTips(getString(R.string.webrtc_no_network));
                    }
                    return true;
                }
                // A lost connection shows the toast only on ACTION_DOWN, so a single gesture
                // produces one message rather than one per move event.
                if (!mainCallBack.isConnected()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showToastTips(getString(R.string.webrtc_connect_abnormal));
                    }
                    return true;
                }
                return false;
            }
        });

        //默认创建Render对象
        for (int i = 0; i < mainCallBack.getRemoteUserInfos().size(); i++) {
            // Pre-creates a bean for each remote user known to the host, reusing an existing bean
            // when the helper already holds one, before any join event arrives.
            UserInfo user = mainCallBack.getRemoteUserInfos().get(i);
            PeerConnectionBean peerConnectionBean = memberOperatorHelper.searchUserBean(user.getUserId());
            if (peerConnectionBean == null) {
                peerConnectionBean = new PeerConnectionBean();
            }
            peerConnectionBean.setUserId(user.getUserId());
            // Every pre-created user starts as "wait_join" until a later insertOrChangedUser call
            // sets the real online state.
            peerConnectionBean.setOnlineState("wait_join");
            peerConnectionBean.setHeaderRes(user.getUserIconUrl());
            peerConnectionBean.setName(user.getUserName());
            if (peerConnectionBean.getCurRender() == null) {
                // A render is created only when sdkState() is non-empty: the value "false" passes
                // Render.class to createRender and any other non-empty value passes null; an empty
                // sdkState leaves the bean with no render.
                if (!TextUtils.isEmpty(mainCallBack.sdkState())) {
                    peerConnectionBean.setCurRender((RenderActionApi) createRender(getActivity(),
                            mainCallBack.sdkState().equals("false") ? Render.class : null));
                } else {
                    peerConnectionBean.setCurRender(null);
                }

            }
            memberOperatorHelper.addBean(peerConnectionBean);
        }
        // Group calls open in paged mode 0, other calls in person mode 3.
        showFragement(mainCallBack.isGroupChat() ? 0 : 3, null);
        // The indicator is set up after showFragement, because getNavigatorCount reads
        // currentFragment's page size and would fail while currentFragment is still null.
        if (mainCallBack.isGroupChat()) {
            refreshVisibility(View.VISIBLE);//显示页面指示器
            initNavigator();
        }
    }

    public void initRoleControlManager(View anchorView, String userId, boolean isCollect) {
        // Any open popup is closed first, so a call with isCollect false simply dismisses it.
        PopWindowManager.getInstance(getActivity()).dismiss();
        if (!isCollect) {
            return;
        }
        List<RoleControlBean> datas = new ArrayList<>();
        //1.权限控制
        boolean userPoweful = WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor() || WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager();

        //2.权限用户可禁音、禁画，所有用户可发起私信
        if (userPoweful) {
            // Only an anchor or manager gets the two ban toggles (type 0 audio, type 1 video); the
            // private-message item is added for everyone.
            RoleControlBean roleControlBean = new RoleControlBean();
            roleControlBean.setUserId(userId);
            roleControlBean.setType(0);
            // The label and status follow the current ban list: a user who is not yet audio-banned
            // gets the "closed_muted" text and status false.
            roleControlBean.setDescription(getString(!WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(userId) ?
                    R.string.pop_more_closed_muted : R.string.pop_more_closed_muted_open));
            roleControlBean.setStatus(WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(userId));
            datas.add(roleControlBean);

            RoleControlBean roleControlBean2 = new RoleControlBean();
            roleControlBean2.setUserId(userId);
            roleControlBean2.setType(1);
            roleControlBean2.setStatus(WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(userId));
            roleControlBean2.setDescription(getString(!WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(userId) ?
                    R.string.pop_more_closed_camera : R.string.pop_more_closed_camera_open));
            datas.add(roleControlBean2);
        }

        // Type 2 is the private-message entry, whose status is always false.
        RoleControlBean roleControlBean3 = new RoleControlBean();
        roleControlBean3.setUserId(userId);
        roleControlBean3.setType(2);
        roleControlBean3.setStatus(false);
        roleControlBean3.setDescription(getString(R.string.pop_more_send_message));
        datas.add(roleControlBean3);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_role_control_containor, null);
        RecyclerView content = (RecyclerView) popView.findViewById(R.id.content);
        content.setLayoutManager(layoutManager);
        // The item list is fixed when the popup is built, so a ban-state change made elsewhere
        // while it is open is not reflected until the popup is rebuilt.
        RoleControlAdpter roleControlAdpter = new RoleControlAdpter(getActivity(), datas, R.layout.activity_role_action_pop_item);
        roleControlAdpter.setOnItemClickListener(new CommAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                PopWindowManager.getInstance(getActivity()).dismiss();
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------itemChildClick------- 弹出窗" + position);
                // Each click closes the popup first, then acts on the item type.
                RoleControlBean item = roleControlAdpter.getDatas().get(position);
                if (item.getType() == 0) {
                    // item.isStatus() passes the ban state the row was built with; afterwards the
                    // whole ban list is published as a comma-joined "banAudio" room attribute, and
                    // video does the same under "banVideo".
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonAudio(item.getUserId(), item.isStatus());
                    WebRTCServiceHelper.getInstance().updateRoomAttr("banAudio", WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringAbandonAudio(","));
                }
                if (item.getType() == 1) {
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonVideo(item.getUserId(), item.isStatus());
                    WebRTCServiceHelper.getInstance().updateRoomAttr("banVideo", WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringAbandonVideo(","));
                }
                if (item.getType() == 2) {//进入私聊
                    // Uses the userId argument of initRoleControlManager, which equals
                    // item.getUserId() because every item was built with it.
                    mainCallBack.enterChattingDetail(userId);
                }
            }

            @Override
            public void itemLongClick(View view, int position) {
            }

            @Override
            public void itemDoubleClick(View view, int position) {
            }

            @Override
            public void itemChildClick(View view, int position, int index) {
            }
        });
        content.setAdapter(roleControlAdpter);
        // A second dismiss guards against a popup shown between the first dismiss and this point,
        // since the manager instance is shared.
        PopWindowManager.getInstance(getActivity()).dismiss();
        // Height and drop-up offset both depend on userPoweful: a list of three items uses height4
        // with a height_3 offset, and a single item uses height3 with height_2; the notch height
        // is added so the popup clears a display cutout.
        PopWindowManager.getInstance(getActivity())
                .applyView(popView)
                .applyDimens(getResources().getDimensionPixelOffset(R.dimen.control_role_pop_width),
                        getResources().getDimensionPixelOffset(
                                userPoweful ? R.dimen.control_role_pop_height4 : R.dimen.control_role_pop_height3
                        ))
                .setBackDrawable(R.drawable.pop_window_grey_drawable)
                .setOutsideTouchable(true)
                .showAsDropUp(anchorView, false, getResources().getDimensionPixelOffset(userPoweful ?
                        R.dimen.control_role_pop_height_3 : R.dimen.control_role_pop_height_2) +
                        notchTools.getNotchHeight(getActivity()));
    }

    /**
     * magiceIndicator
     */
    public void initNavigator() {
        // Builds one circular title per page and no indicator line; the number of titles comes
        // from getNavigatorCount, which requires currentFragment to be set.
        commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Read again whenever notifyDataSetChanged is called, so the dot count follows
                // member inserts through refreshMagicIndicator.
                return getNavigatorCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(getActivity());
                commonPagerTitleView.setContentView(R.layout.simple_pager_title_layout);
                final ImageView pageNavigator = (ImageView) commonPagerTitleView.findViewById(R.id.page_navigator);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        pageNavigator.setImageResource(R.drawable.white_circle_selected);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        pageNavigator.setImageResource(R.drawable.white_circle);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        // The leaving dot shrinks linearly from 1.3 at leavePercent 0 to about 0.8
                        // at 1; halfway, 1.3 - 0.5*0.49999994 ≈ 1.05.
                        float scale = 1.3f - leavePercent * 0.49999994f;
                        pageNavigator.setScaleX(scale);
                        pageNavigator.setScaleY(scale);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        // The entering dot grows over the same range in reverse, from 0.8 to about
                        // 1.3, so two dots crossing meet at about 1.05.
                        float scale = 0.8f + enterPercent * 0.49999994f;
                        pageNavigator.setScaleX(scale);
                        pageNavigator.setScaleY(scale);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null supplies no indicator view, so only the title dots and their
                // scaling show the selected page.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }

    /**
     * @param currentSelectedUserId 画廊模式下选中的用户
     */
    private void backLayout(String currentSelectedUserId) {

        // Returning from gallery reopens the gallery focused on currentSelectedUserId; a
        // one-to-one call falls back to person mode and resubscribes the other party; a group call
        // reopens the recorded mode, which can only be 0 or 1 here.
        if (getPreLayoutMode() == 1) {//上次是画廊模式
            showFragement(1, currentSelectedUserId);
        } else if (!mainCallBack.isGroupChat()) {
            showFragement(3, null);
            if (!mainCallBack.isGroupChat()) {
                personListByOrder();
            }
        } else {
            showFragement(getPreLayoutMode(), null);//返回上次模式---》默认为分屏模式
        }
    }

    /**
     * @param visibility 标记可见消失
     */
    public void refreshVisibility(int visibility) {
        if (magicIndicator != null) {
            magicIndicator.setVisibility(visibility);
        }
    }

    /**
     * @param position 移动到指定位置
     */
    public void moveToPageIndex(int position) {
        // Nothing is moved when there are no pages; otherwise the indicator is selected and
        // scrolled to that position with zero offset.
        if (getNavigatorCount() > 0) {
            magicIndicator.onPageSelected(position);
            magicIndicator.onPageScrolled(position, 0, 0);
        }
    }

    /*------------------------------------------基础方法-------------------------------------*/

    /**
     * @return 导航按钮容量
     */
    private int getNavigatorCount() {
        // Ceiling division of member count by page size: 10 members with page size 4 gives 10/4+1
        // = 3 pages, 8 gives 2 and 0 gives 0.
        return memberOperatorHelper.getBeansCount() % getCurrentFragment().getPageSize() != 0 ?
                memberOperatorHelper.getBeansCount() / getCurrentFragment().getPageSize() + 1 :
                memberOperatorHelper.getBeansCount() / getCurrentFragment().getPageSize();
    }

    /**
     * 分页模式下刷新页面指示器
     */
    private void refreshMagicIndicator() {
        // Only paged mode shows dots, so other modes skip the refresh.
        if (getLayoutMode() == 0) {
            if (commonNavigator != null) {
                commonNavigator.notifyDataSetChanged();
            }
        }
    }

    /**
     * 客户是否在当前可见分页list中
     */
    public boolean isClientInCurrentPagebyExist(String currentUserId) {
        boolean exist = false;
        // The page values come from whichever child fragment is current, but the search only runs
        // in mode 0; every other mode returns false.
        int pageIndex = getCurrentFragment().getCurrentPageIndex();
        int pageSize = getCurrentFragment().getPageSize();
        int totalSize = memberOperatorHelper.getBeansCount();
        if (LayoutMode == 0) {//分页模式下
            // The scan runs from index 0 up to the end of the current page, so a user on an
            // earlier page also counts; pageIndex 1, pageSize 4, 6 members gives endIndex min(6,
            // 8) = 6 and scans indices 0 to 5.
            int endIndex = Math.min(totalSize, (pageIndex + 1) * pageSize);
            for (int index = 0; index < endIndex; index++) {//客户是否在列表中
                PeerConnectionBean client = memberOperatorHelper.getBeanByIndex(index);
                if (client.getUserId().equals(currentUserId)) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    /**
     * 获取当前页面地指令列表
     */
    public List<String> getCurrentPage() {
        // Returns the video-publishing remote users on the visible page, the list that the timer
        // compares with the host's subscriptions.
        int pageIndex = getCurrentFragment().getCurrentPageIndex();
        int pageSize = getCurrentFragment().getPageSize();
        return getCurrentPageList(pageIndex, pageSize);
    }

    /**
     * @param position 定位到指定位置-----刷新
     */
    public void scrollToPosition(int position) {
        if (getLayoutMode() == 0) {
            getCurrentFragment().scrollToPosition(position);
        }
    }

    public void personListByOrder() {
        List<String> orderList = new ArrayList<>();
        // In a one-to-one call only the other party is subscribed; if that id is empty or belongs
        // to the local user, an empty list is sent.
        String otherUserId = memberOperatorHelper.getOtherUserId();
        if (!TextUtils.isEmpty(otherUserId) && !mainCallBack.isLocalUser(otherUserId)) {
            orderList.add(memberOperatorHelper.getOtherUserId());
        }
        mainCallBack.wrapOrderSignal(true, orderList);
    }

    /**
     * 获取当前分页列表
     */
    public List<String> getCurrentPageList(int pageIndex, int pageSize) {
        List<String> currentPageIndexList = getCurrentPageListAndLocal(pageIndex, pageSize, true);
        // The local user is never subscribed to, so their id is dropped; remove(Object) deletes
        // only its first occurrence.
        currentPageIndexList.remove(mainCallBack.getLocalUserInfos().getUserId());
        return currentPageIndexList;
    }

    /**
     * 更新分页订阅指令
     */
    public void updateCurrentPageOrderState(boolean isPage) {
        // isPage is passed straight to the host together with the visible video users.
        int pageIndex = getCurrentFragment().getCurrentPageIndex();
        int pageSize = getCurrentFragment().getPageSize();
        List<String> currentPageIndexList = getCurrentPageList(pageIndex, pageSize);
        mainCallBack.wrapOrderSignal(isPage, currentPageIndexList);
    }

    /**
     * 获取当前分页列表,包括本地用户
     */
    private List<String> getCurrentPageListAndLocal(int pageIndex, int pageSize, boolean isOnlyVideo) {
        // pageIndex 2 with pageSize 4 and 10 members gives startIndex 8 and endIndex min(10, 12) =
        // 10, so ids 8 and 9; a page beyond the end gives an empty list.
        int startIndex = pageIndex * pageSize;
        int totalSize = memberOperatorHelper.getBeansCount();
        int endIndex = Math.min(totalSize, startIndex + pageSize);
        List<String> currentPageIndexList = new ArrayList<>();

        for (int index = startIndex; index < endIndex; index++) {
            PeerConnectionBean client = memberOperatorHelper.getBeanByIndex(index);
            if (isOnlyVideo) {
                // A member counts as publishing video when their media state string contains "v".
                if (client.getMediaState().contains("v")) {
                    currentPageIndexList.add(client.getUserId());
                }
            } else {
                currentPageIndexList.add(client.getUserId());
            }
        }
        return currentPageIndexList;
    }

    /**
     * @param userId 变更用户通道类型
     */
    public void changeUserRole(String userId) {
        // searchUserBeanIndex gives a negative value for an unknown user, and then nothing is
        // redrawn.
        int position = memberOperatorHelper.searchUserBeanIndex(userId);
        if (position >= 0) {
            getCurrentFragment().notifyItemChanged(position);
        }
    }

    /*------------------------------------------用户操作-------------------------------------*/

    /**
     * 更新列表
     */
    public void refreshUserInfos() {
        // Safe to call before the first showFragement because currentFragment is checked; the dot
        // count is refreshed along with the list.
        if (getCurrentFragment() != null) {
            getCurrentFragment().notifyDataSetChanged();
            refreshMagicIndicator();
        }
    }

    /**
     * 刷新用户信息、用户基础条件(文字、画面状态)
     */
    public synchronized void insertOrChangedUser(String user_id, String message, String mediastate, String onlinestate,
                                                 CommAdapter.ViewLoadedListener viewLoadedListener, boolean isClosedImageState, boolean isHandRise) {
        // Inserts a bean for an unknown user_id or updates the existing one; the bean list and the
        // adapter are changed in step so the positions match.
        PeerConnectionBean peerConnectionBean = memberOperatorHelper.searchUserBean(user_id);
        boolean isNew = peerConnectionBean == null;
        if (isNew) {
            peerConnectionBean = new PeerConnectionBean();
        }
        peerConnectionBean.setUserId(user_id);
        peerConnectionBean.setMediaState(mediastate);
        peerConnectionBean.setOnlineState(onlinestate);

        // The local user's name and icon always come from the host; a remote user's are filled
        // from the meeting status only on first insert, so a later status change does not rename
        // an existing tile.
        if (mainCallBack.isLocalUser(user_id)) {
            peerConnectionBean.setHeaderRes(mainCallBack.getLocalUserInfos().getUserIconUrl());
            peerConnectionBean.setName(mainCallBack.getLocalUserInfos().getUserName());
        } else {
            UserMettingStatus userMettingStatus = WebRTCServiceHelper.getInstance().requireUserStatusManager().searchUserStatusByUserId(user_id);
            // If no meeting status exists yet, a new remote bean is added without a name or
            // header.
            if (isNew && userMettingStatus != null) {
                peerConnectionBean.setName(userMettingStatus.getUserName());
                peerConnectionBean.setHeaderRes(userMettingStatus.getUserHeaderUrl());
            }
        }
        peerConnectionBean.setTips(message);
        peerConnectionBean.setClosedImageState(isClosedImageState);
        // A render is created lazily with the same sdkState rule as initData and is never replaced
        // once set.
        if (peerConnectionBean.getCurRender() == null) {
            if (TextUtils.isEmpty(mainCallBack.sdkState())) {
                peerConnectionBean.setCurRender(null);
            } else {
                peerConnectionBean.setCurRender((RenderActionApi) createRender(getActivity(), mainCallBack.sdkState().equals("false") ? Render.class : null));
            }
        }
        //添加视图加载完成后的回调

        if (viewLoadedListener != null) {
            // The listener is keyed by user_id on the current child fragment, so it is lost if the
            // layout switches before that view loads.
            getCurrentFragment().setViewLoadedListener(user_id, viewLoadedListener);
        }
        // A new user is appended, or placed first when isHandRise; with 5 members an append lands
        // at index 5 and that position is notified.
        if (isNew) {//非更新
            if (!isHandRise) {
                memberOperatorHelper.addBean(peerConnectionBean);
            } else {
                memberOperatorHelper.addBean(0, peerConnectionBean);
            }
            // The position notified must match where the bean was added, or the adapter and the
            // list drift apart.
            getCurrentFragment().notifyItemInserted(!isHandRise ? memberOperatorHelper.getBeansCount() - 1 : 0);
        } else {
            int index = memberOperatorHelper.searchUserBeanIndex(user_id);
            if (!isHandRise) {
                getCurrentFragment().notifyItemChanged(peerConnectionBean);
                Log.e(TAG, "单独刷新位置：" + index + "  " + peerConnectionBean.getUserId() + ":" + peerConnectionBean.getName());
            } else {
                // A raised hand moves an existing user to the top: removed at its old index,
                // reinserted at 0 and reported as a move from index to 0.
                memberOperatorHelper.getBeans().remove(index);
                memberOperatorHelper.addBean(0, peerConnectionBean);
                getCurrentFragment().notifyItemMoved(index, 0);
            }
        }
        // Called after every insert or change because a new member can add a page dot.
        refreshMagicIndicator();
    }

    /**
     * 更新用户提示文字及画面状态
     */
    public synchronized void changeUserTipAndImageState(String user_id, String message, boolean isClosedImageState) {
        // Unknown users are ignored; otherwise the user is refreshed with their current media and
        // online states and only the tip and image flag change.
        PeerConnectionBean peerConnectionBean = memberOperatorHelper.searchUserBean(user_id);
        if (peerConnectionBean == null) {
            return;
        }
        insertOrChangedUser(user_id, message, peerConnectionBean.getMediaState(), peerConnectionBean.getOnlineState(), null, isClosedImageState, false);
        // In full-screen mode, turning the picture back on also refreshes the full-screen data for
        // that user.
        if (getLayoutMode() == 2) {
            if (!isClosedImageState) {
                getCurrentFragment().updateFullData(user_id);
            }
        }
    }

    /**
     * 根据音频媒体流，修改卡片信息
     * 是否操作画面，内外人员操作
     */
    public synchronized void changeOrRemoveUser(String userId, String description, String mediaState, boolean isClosedImageState) {
        // Only users already in the list are handled.
        PeerConnectionBean peerConnectionBean = memberOperatorHelper.searchUserBean(userId);
        if (peerConnectionBean != null) {
            // A departing member is marked "user_left" and their media state is cleared, so an
            // empty mediaState argument then carries "" into insertOrChangedUser instead of the
            // old state.
            if (mainCallBack.isLeaveMember(userId)) {//成员离开
                peerConnectionBean.setOnlineState("user_left");
                peerConnectionBean.setMediaState("");//把音频去掉--离开视为没有音频
                peerConnectionBean.setTips(getString(R.string.webrtc_login_leave));
            }
            // An empty mediaState keeps the bean's existing value; the online state always comes
            // from the bean.
            insertOrChangedUser(userId, description, TextUtils.isEmpty(mediaState) ? peerConnectionBean.getMediaState() : mediaState, peerConnectionBean.getOnlineState(), null, isClosedImageState, false);
            // In full screen, only closing the picture of the user currently shown refreshes the
            // full-screen view.
            if (getLayoutMode() == 2) {
                if (isClosedImageState && Objects.equals(userId, getCurrentFragment().getCurrentUserId())) {
                    getCurrentFragment().updateFullData(userId);
                }
            }
        }
    }

    /**
     * @param user_id
     * @param mediastate
     * @param onlinestate
     * @param tips
     * @param isClosedImage
     * 刷新用户通道类型-----复杂操作---触发订阅-----纠正订阅逻辑-----源码开发IM，通道类型监听
     */
    public synchronized void refreshUserOrder(String user_id, String mediastate, String onlinestate, String tips, boolean isClosedImage) {
        // Group calls may reorder the list when a user's channel changes; one-to-one calls only
        // update the tile in place.
        if (mainCallBack.isGroupChat()) {//群聊与普通通话
            if (getLayoutMode() == 0) {//分页模式
                // Paged mode keeps positions and updates the user where they are; the timer
                // re-sorts later.
                insertOrChangedUser(user_id, tips, mediastate, onlinestate, null, isClosedImage, false);
            } else {//分屏模式//变化的是html，与sdk是一致的
                // Outside paged mode the user is removed and reinserted where
                // searchAppropriatePosition places them for the new states, so the members that
                // are displayed must be remembered first.
                PeerConnectionBean peerConnectionBean = memberOperatorHelper.searchUserBean(user_id);
                int operateIndex = 0;
                String currentPageUserId = null;
                // In full screen, the first user of the current page (video or not) is the user
                // shown, captured before the list changes.
                if (getLayoutMode() == 2) {
                    currentPageUserId = getCurrentPageListAndLocal(
                            getCurrentFragment().getCurrentPageIndex(), getCurrentFragment().getPageSize(), false).get(0);//是否为全屏模式
                }
                String galleryUserId = null;
                // In gallery, the user at the large position is captured by id, since indices
                // shift once the bean moves.
                if (getLayoutMode() == 1) {
                    galleryUserId = memberOperatorHelper.getBeanByIndex(getCurrentFragment().getLargetPositionInGallery()).getUserId();
                }
                // Index of the full-screen user before the move, compared afterwards to detect a
                // shift; it is a negative value when there is no full-screen user.
                operateIndex = memberOperatorHelper.searchUserBeanIndex(currentPageUserId);
                if (peerConnectionBean == null) {//没有收到事件
                    return;
                }
                //找到当前用户index
                int index = memberOperatorHelper.searchUserBeanIndex(user_id);
                // A user absent from the list is ignored, before anything is removed.
                if (index == -1) {
                    return;
                }
                //移除当前用户
                memberOperatorHelper.getBeans().remove(index);
                // The removal is notified immediately so the adapter's positions match the list
                // before the insert is notified.
                getCurrentFragment().notifyItemRemoved(index);
                // The position is computed from the new media and online states while the bean is
                // out of the list; -1 ends the method here.
                int exp_index = memberOperatorHelper.searchAppropriatePosition(peerConnectionBean, mediastate, onlinestate);
                if (exp_index == -1) {
                    return;
                }
                // The new states are stored only after the target position is known.
                peerConnectionBean.setMediaState(mediastate);
                peerConnectionBean.setOnlineState(onlinestate);
                peerConnectionBean.setTips(tips);
                peerConnectionBean.setClosedImageState(isClosedImage);
                memberOperatorHelper.addBean(exp_index, peerConnectionBean);
                getCurrentFragment().notifyItemInserted(exp_index);
                // An empty currentPageUserId means the view is not full screen, so subscriptions
                // are refreshed; in full screen only the scroll position is checked.
                if (TextUtils.isEmpty(currentPageUserId)) {
                    if (mediastate.contains("v")) {
                        //是否分页--->数据变动，重新订阅
                        if (isClientInCurrentPagebyExist(user_id) && !mainCallBack.isLocalUser(user_id)) {
                            List<String> currentPageList = getCurrentPageList(getCurrentFragment().getCurrentPageIndex(), getCurrentFragment().getPageSize());
                            mainCallBack.wrapOrderSignal(true, currentPageList);
                        }
                    }
                    // In gallery, the enlarged user is found again by id, because the move can
                    // shift their index.
                    if (getLayoutMode() == 1) {
                        List<String> orderList = new ArrayList<>();
                        // searchUserBeanIndex(galleryUserId) is the enlarged user's index after
                        // the reinsertion.
                        int largetPositionInGallery = memberOperatorHelper.searchUserBeanIndex(galleryUserId);
                        if (memberOperatorHelper.getBeanByIndex(largetPositionInGallery).getMediaState().contains("v") && !mainCallBack.isLocalUser(memberOperatorHelper.getBeanByIndex(largetPositionInGallery).getUserId())) {
                            orderList.add(memberOperatorHelper.getBeanByIndex(largetPositionInGallery).getUserId());
                        } else {
                            if (memberOperatorHelper.getBeanByIndex(largetPositionInGallery).getMediaState().contains("v") && !mainCallBack.isLocalUser(memberOperatorHelper.getBeanByIndex(largetPositionInGallery).getUserId())) {
                                orderList.add(memberOperatorHelper.getBeanByIndex(largetPositionInGallery).getUserId());
                            }
                        }
                        // The list is sent even when empty, which unsubscribes everyone when the
                        // enlarged user has no video or is the local user.
                        mainCallBack.wrapOrderSignal(true, orderList);
                        // The gallery is repositioned only when the enlarged user's index changed
                        // or on the gallery's first initialisation, without animation.
                        if (getCurrentFragment().getLargetPositionInGallery() != largetPositionInGallery || getCurrentFragment().isFirstInit()) {
                            getCurrentFragment().setLargetPositionInGallery(largetPositionInGallery);
                            getCurrentFragment().setCurrentItem(largetPositionInGallery, false);//当前用户要么从上一页加入要么从下一页加入
                            getCurrentFragment().notifyDataSetChanged();
                            // With exactly one member, that member's render is asked to report its
                            // first frame again after the redraw.
                            if (memberOperatorHelper.getBeansCount() == 1 && memberOperatorHelper.getBeanByIndex(0).getCurRender() != null) {
                                memberOperatorHelper.getBeanByIndex(0).getCurRender().needNtfFirstFrame();
                            }
                        }
                    }
                } else {
                    // When the full-screen user's index shifted, the new index is passed to
                    // scrollToPosition, which acts only in paged mode.
                    int exp_after_operateIndex = memberOperatorHelper.searchUserBeanIndex(currentPageUserId);
                    if (exp_after_operateIndex != operateIndex) {
                        scrollToPosition(exp_after_operateIndex);
                    }
                }
            }
        } else {
            // One-to-one calls ignore users with no bean yet, since their render does not exist.
            int index = memberOperatorHelper.searchUserBeanIndex(user_id);
            if (index < 0) {//还没有创建对象Render
                return;
            }
            PeerConnectionBean peerConnectionBean = memberOperatorHelper.searchUserBean(user_id);
            if (peerConnectionBean == null) {
                return;
            }
            peerConnectionBean.setMediaState(mediastate);
            peerConnectionBean.setMediaState(mediastate);
            // Without "v" in the media state the picture counts as closed and shows the
            // close-image tip; with video the tip is cleared.
            peerConnectionBean.setClosedImageState(!mediastate.contains("v"));
            peerConnectionBean.setTips(!mediastate.contains("v") ? getString(R.string.webrtc_close_image) : "");
            getCurrentFragment().notifyItemChanged(index);
        }
    }

    //更新用户位置
    public List<MemberOperatorHelper.TempOrderBean> refreshAllUser(boolean isScheuler) {
        // Snapshots the order before and after sorting with UserComparator; getChangeUsers
        // compares the two, and the users it returns are redrawn in place through
        // notifyItemChanged rather than moved.
        List<MemberOperatorHelper.TempOrderBean> beginBeans = memberOperatorHelper.getCurrenOrderUser();
        // The list is sorted in place, so every index held from before this call is stale
        // afterwards.
        Collections.sort(memberOperatorHelper.getBeans(), new UserComparator());
        List<MemberOperatorHelper.TempOrderBean> endBeans = memberOperatorHelper.getCurrenOrderUser();
        List<MemberOperatorHelper.TempOrderBean> sameOrderUser = memberOperatorHelper.getChangeUsers(beginBeans, endBeans);
        Log.e(TAG, "刷新位置：" + new Gson().toJson(sameOrderUser));
        // Each returned user is looked up again by id, because the sort changed their positions.
        for (int index = 0; index < sameOrderUser.size(); index++) {
            MemberOperatorHelper.TempOrderBean tempOrderBean = sameOrderUser.get(index);
            PeerConnectionBean bean = memberOperatorHelper.searchUserBean(tempOrderBean.getUserId());
            getCurrentFragment().notifyItemChanged(bean);
        }
        return sameOrderUser;
    }

    /**
     * 当前模式是不是分页模式
     */
    public boolean isPage() {
        return getLayoutMode() == 0;
    }

    public int getLayoutMode() {
        return LayoutMode;
    }

    public int getPreLayoutMode() {
        return preLayoutMode;
    }

    /**
     * @param clikable 是否可用
     */
    public void setListClikable(boolean clikable) {
        // Enables or disables the tile container as a whole.
        if (fragment_content != null) {
            fragment_content.setEnabled(clikable);
        }
    }

    /**
     * @param netClosed 无网络
     */
    public void updateNetWork(boolean netClosed) {
        // netClosed true shows the tile container and hides the lost-network banner; false shows
        // the banner and hides both the container and the page dots.
        lost_network.setVisibility(!netClosed ? View.VISIBLE : View.GONE);
        fragment_content.setVisibility(netClosed ? View.VISIBLE : View.GONE);
        if (netClosed) {
            // In paged mode the dots show only while isShowNetWork() is true and are otherwise
            // INVISIBLE, which keeps their space in the layout.
            if (getLayoutMode() == 0) {
                if (mainCallBack != null) {
                    magicIndicator.setVisibility(!mainCallBack.isShowNetWork() ? View.INVISIBLE : View.VISIBLE);
                }
            } else {
                magicIndicator.setVisibility(View.GONE);
                // Gallery mode also tells the host to leave the full-screen state and to show its
                // full-screen control.
                if (getLayoutMode() == 1) {
                    if (mainCallBack != null) {
                        mainCallBack.updateFullScreenState(false);
                        mainCallBack.updateFullScreenVisbility(View.VISIBLE);
                    }
                }
            }
        } else {
            // With the banner shown, the dots are always removed from the layout.
            magicIndicator.setVisibility(View.GONE);
        }
    }

    private void disposed() {
        // Pending handler work is removed first so no queued task reaches the beans while they are
        // released.
        removeMessageAndRunnables();
        for (int i = 0; i < memberOperatorHelper.getBeansCount(); i++) {
            PeerConnectionBean peerConnectionBean = memberOperatorHelper.getBeanByIndex(i);
            // Beans whose render was never created, because sdkState was empty, are skipped.
            if (peerConnectionBean.getCurRender() != null) {
                peerConnectionBean.getCurRender().ReleaseOpenGL();
            }
        }
        memberOperatorHelper.clearBeans();
        // After this, any call that reaches memberOperatorHelper or rxTimer throws
        // NullPointerException, so the fragment must not be used after onDestroy.
        memberOperatorHelper = null;
        rxTimer.cancel();
        rxTimer = null;
    }

    /**
     * Runs on each timer tick while paged mode is active and keeps the host's subscriptions
     * matched to the visible page.
     */
    private final RxTimer.RxAction rxActionListener = new RxTimer.RxAction() {
        @Override
        public void action(long number) {
            // Skipped while the list is scrolling, so positions are not re-sorted under the user's
            // finger.
            if (getCurrentFragment().isScrollState()) {
                return;
            }
            // The host's subscription string is split on ";" and each entry stripped of "_video"
            // or "_audio" and de-duplicated: "a_video;a_audio;b_video" gives [a, b].
            String s = mainCallBack.orderPre();
            String[] split = s.split(";");
            List<String> orderPre = new ArrayList<>();
            for (String r : split) {
                if (r.contains("_video")) {
                    r = r.replace("_video", "");
                } else if (r.contains("_audio")) {
                    r = r.replace("_audio", "");
                }
                if (!orderPre.contains(r) && !TextUtils.isEmpty(r)) {
                    orderPre.add(r);
                }
            }
            // Re-sorting before reading the page means the comparison is made against the order
            // that will be displayed.
            refreshAllUser(true);//刷新顺序
            List<String> currentPage = getCurrentPage();
            //应该和上次的比对，是否链表内存结构不同
            if (!memberOperatorHelper.isListEqual(orderPre, currentPage)) {
                // A new subscription is sent only when isListEqual reports that the host's list
                // and the visible page differ.
                mainCallBack.wrapOrderSignal(true, currentPage);
                Log.e(TAG, "订阅列表变化，刷新");
            }
        }
    };

    public void showFragement(int layoutMode, String userId) {
        // The mode is stored before the switch so the getters report the new mode while the child
        // fragment changes.
        this.LayoutMode = layoutMode;
        // Full screen is not recorded as the previous mode, so leaving it returns to paged or
        // gallery mode.
        if (this.LayoutMode != 2) {
            preLayoutMode = LayoutMode;
        }
        // Arguments reach a child only when it becomes current; reselecting the same mode calls
        // updateFullData(userId) on it instead.
        Bundle arguments = new Bundle();
        arguments.putString("userId", userId);
        arguments.putBoolean("refresh", true);

        boolean needSetArguments = true;
        FragmentTransaction bt = getChildFragmentManager().beginTransaction();
        // Gallery and full screen re-sort the members and stop the 30-second timer, paged mode
        // starts it, and person mode leaves it untouched.
        switch (this.LayoutMode) {
            case 1:
                if (!Objects.equals(currentFragment, galleryFragment)) {
                    currentFragment = galleryFragment;
                    refreshAllUser(true);//刷新所有用户排列
                    rxTimer.cancel();
                } else {
                    needSetArguments = false;
                    currentFragment.updateFullData(userId);
                }
                break;
            case 2:
                if (!Objects.equals(currentFragment, fullFragment)) {
                    currentFragment = fullFragment;
                    refreshAllUser(true);//刷新所有用户排列
                    rxTimer.cancel();
                } else {
                    currentFragment.updateFullData(userId);
                    needSetArguments = false;
                }
                break;
            case 3:
                if (!Objects.equals(currentFragment, personFragement)) {

                    currentFragment = personFragement;
                } else {
                    needSetArguments = false;
                    currentFragment.updateFullData(userId);
                }
                break;
            case 0:
                if (!Objects.equals(currentFragment, pageFragment)) {
                    currentFragment = pageFragment;
                    // The first tick comes after 30 seconds; rxActionListener then keeps
                    // subscriptions in line with the visible page.
                    rxTimer.interval(TimeUnit.SECONDS, 30L, rxActionListener);
                } else {
                    currentFragment.updateFullData(userId);
                    needSetArguments = false;
                }
                break;
            // An unknown mode keeps currentFragment and sets no arguments, though the replace
            // below still runs.
            default:
                needSetArguments = false;
                break;
        }
        if (needSetArguments) {
            currentFragment.setArguments(arguments);
        }
        // replace runs even when the fragment is unchanged, so the container always holds
        // currentFragment after this call.
        bt.replace(R.id.fragment_content, currentFragment);
        // commitAllowingStateLoss lets the switch happen after the host has saved its state, at
        // the cost of that transaction being lost if the state is later restored.
        bt.commitAllowingStateLoss();
        // The host hears about every mode except full screen.
        if (mainCallBack != null && 2 != getLayoutMode()) {
            mainCallBack.swtichFragmentMode(layoutMode);
        }
    }
}
