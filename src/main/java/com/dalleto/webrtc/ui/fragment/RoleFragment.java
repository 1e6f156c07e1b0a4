/*
 * Drives a side panel that lists the users in a call room and lets the local user control them in
 * one of three modes: managing members in a started room, choosing members before the room starts,
 * or answering LianMai requests. The host calls updateType, then onHiddenChanged shows the panel
 * and either rebuilds or only refreshes the list for that mode. Every mode fills the same
 * userRoleControlBeans list from the UserStatusManager and binds its own adapter to the one
 * RecyclerView. Changes to mute, camera and manager lists are written back through
 * UserStatusManager and published as room attributes with updateRoomAttr. Changes that affect the
 * local user are passed to the host activity through IRoleControl.
 */
package com.dalleto.webrtc.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.manager.UserStatusManager;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.adapter.MemeberLianMaiAdpter;
import com.dalleto.webrtc.ui.adapter.MemeberSelectAdpter;
import com.dalleto.webrtc.ui.adapter.RoleControlAdpter;
import com.dalleto.webrtc.ui.adapter.UserRoleControlAdpter;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.base.fragment.BaseFragment;
import com.dalleto.webrtc.ui.bean.ControlUserBean;
import com.dalleto.webrtc.ui.bean.RoleControlBean;
import com.dalleto.webrtc.ui.bean.UserMettingStatus;
import com.dalleto.webrtc.ui.bean.UserRoleControlBean;
import com.dalleto.webrtc.ui.listener.callback.IRoleControl;
import com.dalleto.webrtc.utils.manager.PopWindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @describe ：云视会角色操作
 */
public class RoleFragment extends BaseFragment {
    private static final String TAG = "RoleFragment";

    /**
     * Root view inflated in onCreateView; initView looks up the title, buttons and list inside it.
     */
    private View controlView;

    //type区分不同角色
    public static final int ROLE_MEMBER_SELECT = 1;//房间未开始听众
    public static final int ROLE_MEMBER_MANAGER = 2;//房间开始管理
    public static final int ROLE_MEMBER_LIANMAI = 3;//房间开始听众请求连麦

    /**
     * Current mode, one of the ROLE_MEMBER_* values, set by updateType and read when the panel is
     * shown and when it is collapsed.
     */
    private int type;
    /**
     * True when updateType was given the mode already in use, so onHiddenChanged only reloads the
     * rows and does not build a new adapter.
     */
    private boolean isInit;
    /**
     * Row data for every mode. Each refresh clears and refills this one list instance, and all
     * three adapters are built on it.
     */
    private final List<UserRoleControlBean> userRoleControlBeans = new ArrayList<>();
    /**
     * Row layouts passed to UserRoleControlAdpter: the header row layout first, then the per-user
     * row layout.
     */
    private final List<Integer> layoutIds = new ArrayList<>();
    /**
     * Entries in the "more" popup. roleControlBeanRefresh reads index 0 as the mute-all entry and
     * index 1 as the camera-all entry, so the order set in initRoleControlManagerData must be
     * kept.
     */
    private final List<RoleControlBean> roleControlBeans = new ArrayList<>();


    //标题
    private TextView title;
    //折叠
    private ImageView backPro;
    //更多
    private ImageView more;
    /**
     * One list shared by all modes. Entering a mode replaces its layout manager and adapter.
     */
    private RecyclerView recyclerView;

    /**
     * Only the adapter for a mode that has been entered is built. The others keep their default
     * null until their init method runs.
     */
    private UserRoleControlAdpter userRoleControlAdpter;
    private MemeberSelectAdpter memeberSelectAdpter;
    private MemeberLianMaiAdpter memeberLianMaiAdpter;
    private RoleControlAdpter roleControlAdpter;

    /**
     * 更新当前选中状态
     */
    public void updateType(int type) {
        // Must run before the panel is shown, since onHiddenChanged reads type and isInit. For
        // example, showing mode 2 and then calling updateType(2) again gives isInit true, so only
        // the rows reload. Calling updateType(3) afterwards gives isInit false, and the LianMai
        // adapter is built.
        isInit = this.type == type;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, so the fragment manager adds it.
        controlView = inflater.inflate(R.layout.fragment_role_action, container, false);
        // A clickable root takes taps on empty space, so they do not reach views under the panel.
        controlView.setClickable(true);
        initView();
        return controlView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private IRoleControl iRoleControl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads cast the host to IRoleControl. A host that does not implement it
        // throws ClassCastException here.
        iRoleControl = (IRoleControl) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        iRoleControl = (IRoleControl) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not hold the activity after it detaches.
        iRoleControl = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Work happens only when the panel becomes visible. Hiding it leaves the rows unchanged.
        if (!hidden) {
            if (isInit) {
                //刷新界面
                if (type == ROLE_MEMBER_MANAGER) {
                    // Same mode as before: a refresh with optionPanel false rebuilds rows from
                    // stored state without publishing anything.
                    roleControlBeanRefresh(false, -1);
                } else if (type == ROLE_MEMBER_SELECT) {
                    roleManagerRefresh();
                } else {
                    roleMemberLianMaiRefresh();
                }
            } else {
                if (type == ROLE_MEMBER_MANAGER) {
                    ((View) title.getParent().getParent()).setBackgroundColor(Color.BLACK);
                    // A new mode needs its adapter set on the shared RecyclerView before the
                    // refresh calls that adapter's notifyDataSetChanged.
                    initMemberManager();
                    roleControlBeanRefresh(false, -1);
                    title.setText(getString(R.string.role_maanger_title));
                    more.setVisibility(View.VISIBLE);
                } else if (type == ROLE_MEMBER_SELECT) {
                    initRoleManager();
                    roleManagerRefresh();
                    title.setText(getString(R.string.role_maanger_title_4));
                    ((View) title.getParent().getParent()).setBackgroundColor(Color.WHITE);
                    // INVISIBLE hides the "more" button but keeps its space, so the title keeps
                    // the same position in every mode.
                    more.setVisibility(View.INVISIBLE);
                } else {
                    initMemberLianMai();
                    roleMemberLianMaiRefresh();
                    title.setText(getString(R.string.role_maanger_title_3));
                    more.setVisibility(View.INVISIBLE);
                }
            }
        }

    }


    @Override
    protected void initView() {
        initView(controlView);
    }


    private void initView(View controlView) {
        title = (TextView) controlView.findViewById(R.id.title);
        backPro = (ImageView) controlView.findViewById(R.id.backPre);
        backPro.setOnClickListener(v -> {
            // Asks the host to collapse the role panel and passes the current mode.
            iRoleControl.toggleRoleLayers(false, type);
        });
        more = (ImageView) controlView.findViewById(R.id.moreAction);
        // Each tap on "more" builds and shows the mute-all and camera-all popup again.
        more.setOnClickListener(v -> initRoleControlManager());
        recyclerView = (RecyclerView) controlView.findViewById(R.id.role_containor);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations stops rows updated by notifyItemChanged, such as a toggled
        // mute icon, from cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);
        //初始化更多数据
        initRoleControlManagerData("*");

    }

    /**
     * Appends, and does not clear, two room-wide popup entries tagged with the given user id: type
     * 0 for muting everyone, then type 1 for turning off every camera.
     */
    private void initRoleControlManagerData(String userId) {
        RoleControlBean roleControlBean2 = new RoleControlBean();
        roleControlBean2.setUserId(userId);
        roleControlBean2.setType(0);
        roleControlBean2.setDescription(getString(R.string.pop_more_closed_muted_all));
        roleControlBeans.add(roleControlBean2);
        RoleControlBean roleControlBean = new RoleControlBean();
        roleControlBean.setUserId(userId);
        roleControlBean.setType(1);
        roleControlBean.setDescription(getString(R.string.pop_more_closed_camera_all));
        roleControlBeans.add(roleControlBean);
    }

    //弹出管理选项
    private void initRoleControlManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // The view is inflated with no parent because it goes into a popup window and not into
        // this fragment's layout.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.pop_role_control_containor, null);
        RecyclerView popRecyclerView = (RecyclerView) inflate.findViewById(R.id.content);
        popRecyclerView.setLayoutManager(linearLayoutManager);
        // A new adapter is built each time, but on the same roleControlBeans list, so an entry's
        // selected state and label carry over between popups.
        roleControlAdpter = new RoleControlAdpter(getActivity(), roleControlBeans, R.layout.activity_role_action_pop_item);
        roleControlAdpter.setOnItemClickListener(new CommAdapter.OnItemClickListener() {
            @Override
            public void itemChildClick(View view, int position, int viewId) {

            }

            @Override
            public void itemClick(View view, int position) {
                // Closes the popup before applying the change.
                PopWindowManager.getInstance(getActivity()).dismiss();
                Log.d(TAG, "------itemChildClick------- " + "弹出窗" + position);
                RoleControlBean roleControlBean = roleControlAdpter.getDatas().get(position);
                // Selecting an entry switches its label to the "_open" string, and selecting it
                // again switches back. roleControlBeanRefresh uses that label to decide whether to
                // ban or unban everyone.
                roleControlBean.setSelected(!roleControlBean.isSelected());
                if (roleControlBean.getType() == 0) {
                    roleControlBean.setDescription(getString(!roleControlBean.isSelected() ? R.string.pop_more_closed_muted_all : R.string.pop_more_closed_muted_all_open));
                }
                if (roleControlBean.getType() == 1) {
                    roleControlBean.setDescription(getString(!roleControlBean.isSelected() ? R.string.pop_more_closed_camera_all : R.string.pop_more_closed_camera_all_open));
                }
                // Passes the entry type so the refresh applies only mute-all (0) or only
                // camera-all (1).
                roleControlBeanRefresh(true, roleControlBean.getType());
            }

            @Override
            public void itemDoubleClick(View view, int position) {

            }

            @Override
            public void itemLongClick(View view, int position) {

            }
        });
        popRecyclerView.setAdapter(roleControlAdpter);
        // Closes any popup already showing through the shared manager before the new one is shown.
        PopWindowManager.getInstance(getActivity()).dismiss();
        PopWindowManager.getInstance(getActivity()).applyView(inflate)
                .applyDimens(getResources().getDimensionPixelOffset(R.dimen.control_role_pop_width2), getResources().getDimensionPixelOffset(R.dimen.control_role_pop_height2))
                .setBackDrawable(R.drawable.pop_window_grey_drawable)
                .setOutsideTouchable(true)
                .showAsDropDown(more, false, -100, 20, 3);

    }

    //房间开始
    private void initMemberManager() {
        // Adds the header layout and the user-row layout to layoutIds for the manager adapter.
        layoutIds.add(R.layout.fragment_role_action_title_item);
        layoutIds.add(R.layout.fragment_role_action_item);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        userRoleControlAdpter = new UserRoleControlAdpter(getActivity(), userRoleControlBeans, layoutIds);
        userRoleControlAdpter.setOnItemClickListener(new CommAdapter.OnItemClickListener() {
            @Override
            public void itemChildClick(View view, int position, int viewId) {
                // Position 0 is the header row, so positions of user rows line up with the same
                // indexes in userRoleControlBeans.
                UserRoleControlBean userRoleControlBean = userRoleControlBeans.get(position);
                if (viewId == R.id.user_mute_status) {
                    // Toggles the row, redraws only that row, records the negated mute flag for
                    // the user, and then publishes the whole ban list as one comma-joined
                    // "banAudio" attribute.
                    userRoleControlBean.setMutedStatus(!userRoleControlBean.isMutedStatus());
                    userRoleControlAdpter.notifyItemChanged(position);
                    //更新发言权
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonAudio(userRoleControlBean.getUserId(), !userRoleControlBean.isMutedStatus());
                    WebRTCServiceHelper.getInstance().updateRoomAttr("banAudio", WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringAbandonAudio(","));
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(userRoleControlBean.getUserId())) {
                        // Only the local user's own audio state goes to the host (kind 0), with
                        // the negated mute flag.
                        iRoleControl.onRefreshMediaState(0, !userRoleControlBean.isMutedStatus());
                    }
                }
                if (viewId == R.id.user_camera_status) {
                    // Camera toggle follows the same path as mute, published as "banVideo". The
                    // host then gets kind 1 with the video flag as it is, not negated.
                    userRoleControlBean.setVideoStatus(!userRoleControlBean.isVideoStatus());
                    userRoleControlAdpter.notifyItemChanged(position);
                    //更新使用权
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonVideo(userRoleControlBean.getUserId(), !userRoleControlBean.isVideoStatus());
                    WebRTCServiceHelper.getInstance().updateRoomAttr("banVideo", WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringAbandonVideo(","));
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(userRoleControlBean.getUserId())) {
                        iRoleControl.onRefreshMediaState(1, userRoleControlBean.isVideoStatus());
                    }
                }
                //只有主持人才有管理权限
                if (viewId == R.id.user_manager_status) {
                    // Only the anchor can change manager status. For anyone else the tap does
                    // nothing.
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor()) {
                        //可编辑
                        userRoleControlBean.setSelected(!userRoleControlBean.isSelected());
                        userRoleControlAdpter.notifyItemChanged(position);
                        // Updates the local manager list, publishes the comma-joined "manager"
                        // attribute, and then asks the host to apply that user's new role.
                        WebRTCServiceHelper.getInstance().requireUserStatusManager().updateManager(userRoleControlBean.getUserId(), userRoleControlBean.isSelected());
                        WebRTCServiceHelper.getInstance().updateRoomAttr("manager", WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringManagers(","));
                        iRoleControl.updateUserRole(userRoleControlBean.getUserId());
                    }
                }
            }

            @Override
            public void itemClick(View view, int position) {

            }

            @Override
            public void itemDoubleClick(View view, int position) {

            }

            @Override
            public void itemLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(userRoleControlAdpter);

    }

    //全员控制
    private void roleControlBeanRefresh(boolean optionPanel, int type) {
        // Rebuilds every row from UserStatusManager state. Entry 0 is always a header whose fields
        // hold column titles, not a user.
        userRoleControlBeans.clear();
        final UserRoleControlBean userRoleControlBeanTitle = new UserRoleControlBean();
        userRoleControlBeanTitle.setUserName(getString(R.string.role_manager_control_members_name));
        userRoleControlBeanTitle.setManagerTitle(getString(R.string.role_manager_control_members_manager_status));
        userRoleControlBeanTitle.setMutedTitle(getString(R.string.role_manager_control_members_muted));
        userRoleControlBeanTitle.setVideoTitle(getString(R.string.role_manager_control_members_camera));
        userRoleControlBeans.add(userRoleControlBeanTitle);
        // This list includes the local user, so the local user gets a row as well.
        List<UserMettingStatus> users = WebRTCServiceHelper.getInstance().requireUserStatusManager().getUsersInRoomWithSelf();
        boolean updateStatus = false;
        boolean updateCameraStatus = false;
        for (int i = 0; i < users.size(); i++) {
            UserMettingStatus userMettingStatus = users.get(i);
            final UserRoleControlBean userRoleControlBean = new UserRoleControlBean();
            userRoleControlBean.setUserId(userMettingStatus.getUserId());
            userRoleControlBean.setUserHeaderUrl(userMettingStatus.getUserHeaderUrl());
            userRoleControlBean.setUserName(userMettingStatus.getUserName());
            // Mute, video and manager flags come from whether the user is in the stored
            // abandon-audio, abandon-video and manager lists.
            userRoleControlBean.setMutedStatus(WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(userMettingStatus.getUserId()));
            userRoleControlBean.setVideoStatus(WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(userMettingStatus.getUserId()));
            userRoleControlBean.setSelected(WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalManager(userMettingStatus.getUserId()));
            userRoleControlBeans.add(userRoleControlBean);
            //只有主持人或管理者操作才会被同步
            if (optionPanel && (WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager() || WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor())) {
                if (type == 0) {
                    // Reads the popup entry at index 0. With the label
                    // "pop_more_closed_muted_all_open", closedAll is true, so every row shows
                    // muted and updateAbandonAudio gets false for each user.
                    boolean closedAll = Objects.equals(roleControlAdpter.getDatas().get(0).getDescription(), getString(R.string.pop_more_closed_muted_all_open));
                    userRoleControlBean.setMutedStatus(closedAll);
                    if (!updateStatus) {
                        // updateStatus takes each call's result until one returns true, then stays
                        // true. It is true after the loop if any user's entry changed.
                        updateStatus = WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonAudio(userRoleControlBean.getUserId(), !closedAll);
                    } else {
                        WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonAudio(userRoleControlBean.getUserId(), !closedAll);
                    }
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(userRoleControlBean.getUserId())) {
                        // The local user's row also refreshes the host's own audio state, using
                        // the negated flag.
                        iRoleControl.onRefreshMediaState(0, !closedAll);
                    }
                }
                if (type == 1) {
                    // Camera path matching the one above, reading the popup entry at index 1 and
                    // the "_open" camera label.
                    boolean closedAllCameras = Objects.equals(roleControlAdpter.getDatas().get(1).getDescription(), getString(R.string.pop_more_closed_camera_all_open));
                    userRoleControlBean.setVideoStatus(closedAllCameras);
                    if (!updateCameraStatus) {
                        updateCameraStatus = WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonVideo(userRoleControlBean.getUserId(), !closedAllCameras);
                    } else {
                        WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonVideo(userRoleControlBean.getUserId(), !closedAllCameras);
                    }
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(userRoleControlBean.getUserId())) {
                        // The host's video state gets the closedAllCameras value as it is, not
                        // negated.
                        iRoleControl.onRefreshMediaState(1, closedAllCameras);
                    }
                }
            }
        }
        // Each attribute is published once after the loop, and only if some user's entry changed.
        // If nobody's state moved, no room update is sent.
        if (optionPanel && (WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager() || WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor())) {
            if (type == 0 && updateStatus) {
                WebRTCServiceHelper.getInstance().updateRoomAttr("banAudio", WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringAbandonAudio(","));
            }
            if (type == 1 && updateCameraStatus) {
                WebRTCServiceHelper.getInstance().updateRoomAttr("banVideo", WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringAbandonVideo(","));
            }
        }
        // A full rebind, because the row count and every row may have changed.
        userRoleControlAdpter.notifyDataSetChanged();
    }

    //房间未开启
    private void initRoleManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Select mode binds a single row layout to the same shared list.
        memeberSelectAdpter = new MemeberSelectAdpter(getActivity(), userRoleControlBeans, R.layout.fragment_role_manager_item);
        memeberSelectAdpter.setOnItemClickListener(new CommAdapter.OnItemClickListener() {
            @Override
            public void itemChildClick(View view, int position, int viewId) {

            }

            @Override
            public void itemClick(View view, int position) {
                //视频切换
                if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor()) {
                    UserRoleControlBean userRoleControlBean = userRoleControlBeans.get(position);
                    iRoleControl.onRoleControlMove(userRoleControlBean.getUserId(), 0);//0移动到前面
                }

            }

            @Override
            public void itemDoubleClick(View view, int position) {

            }

            @Override
            public void itemLongClick(View view, int position) {

            }
        });
        // Binds the select-mode adapter so roleManagerRefresh can notify it.
        recyclerView.setAdapter(memeberSelectAdpter);
    }

    private void roleManagerRefresh() {
        // Rows are rebuilt from scratch each time and include the local user.
        userRoleControlBeans.clear();

        List<UserMettingStatus> users = WebRTCServiceHelper.getInstance().requireUserStatusManager().getUsersInRoomWithSelf();//区分主持人和观众
        for (int i = 0; i < users.size(); i++) {
            UserMettingStatus userMettingStatus = users.get(i);
            UserRoleControlBean userRoleControlBean = new UserRoleControlBean();
            userRoleControlBean.setUserId(userMettingStatus.getUserId());
            userRoleControlBean.setUserHeaderUrl(userMettingStatus.getUserHeaderUrl());
            userRoleControlBean.setUserName(userMettingStatus.getUserName());

            // Managers are inserted at index 0 and normal members appended, so managers come
            // first. Each new manager goes before earlier ones: users A (normal), B (manager), C
            // (manager) list as C, B, A. Users whose role matches neither case get no row.
            switch (userMettingStatus.getRole()) {
                case UserStatusManager.WEBRTC_MEMBER_ROLE_MANAGER:
                    //是否成为管理者
                    userRoleControlBeans.add(0, userRoleControlBean);
                    userRoleControlBean.setSelected(true);
                    break;
                case UserStatusManager.WEBRTC_MEMBER_ROLE_NORMAL:
                    //是否成为管理者
                    userRoleControlBeans.add(userRoleControlBean);
                    userRoleControlBean.setSelected(false);
                    break;
            }
        }
        // A full rebind, because the row count and order can change.
        memeberSelectAdpter.notifyDataSetChanged();
    }


    private void initMemberLianMai() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // LianMai mode binds its own row layout to the same shared list.
        memeberLianMaiAdpter = new MemeberLianMaiAdpter(getActivity(), userRoleControlBeans, R.layout.fragment_role_lianmai_item);
        memeberLianMaiAdpter.setOnItemClickListener(new CommAdapter.OnItemClickListener() {
            @Override
            public void itemChildClick(View view, int position, int viewId) {
                // The row object is read before any removal so its user id stays valid.
                UserRoleControlBean userRoleControlBean = userRoleControlBeans.get(position);
                if (viewId == R.id.lianmai_action_yes) {
                    // Accepting acts on the request first, then removes the row and animates only
                    // that removal, so other rows keep their positions.
                    agreeLianMai(userRoleControlBean.getUserId());
                    userRoleControlBeans.remove(position);
                    memeberLianMaiAdpter.notifyItemRemoved(position);
                }
                if (viewId == R.id.lianmai_action_no) {
                    TextView textView = (TextView) view;
                    // Refusing marks the pending request with status 2 and keeps it, so a rebound
                    // row still shows the refusal. The label is set directly on the tapped view
                    // rather than through the adapter.
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().requireLianMai(userRoleControlBean.getUserId()).setStatus(2);
                    textView.setText("已拒绝");
                }
            }

            @Override
            public void itemClick(View view, int position) {

            }

            @Override
            public void itemDoubleClick(View view, int position) {

            }

            @Override
            public void itemLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(memeberLianMaiAdpter);
    }


    private void agreeLianMai(String userId) {
        // Takes the pending request out of UserStatusManager. Its audio and camera flags decide
        // what the user is allowed.
        ControlUserBean controlUserBean = WebRTCServiceHelper.getInstance().requireUserStatusManager().removeLianMai(userId);

        // Each ban list is published only when updating it changed that user's entry.
        if (WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonAudio(userId, controlUserBean.isAudio())) {
            WebRTCServiceHelper.getInstance().updateRoomAttr("banAudio", WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringAbandonAudio(","));
        }
        if (WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonVideo(userId, controlUserBean.isCamera())) {
            WebRTCServiceHelper.getInstance().updateRoomAttr("banVideo", WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringAbandonVideo(","));
        }
        // The request bean is then sent straight to the accepted user.
        WebRTCServiceHelper.getInstance().sendMessage(userId, controlUserBean);
    }


    //全体房间，区别主持和观众机制（联麦模式下听众）

    private void roleMemberLianMaiRefresh() {
        // Clears rows from any earlier mode before filling the list with LianMai candidates.
        userRoleControlBeans.clear();

        // This uses the plain online list rather than getUsersInRoomWithSelf. Only role 2 users
        // are listed as possible LianMai candidates.
        List<UserMettingStatus> users = WebRTCServiceHelper.getInstance().requireUserStatusManager().getUsersInRoomByOnline();
        for (int i = 0; i < users.size(); i++) {
            UserMettingStatus userMettingStatus = users.get(i);
            UserRoleControlBean userRoleControlBean = new UserRoleControlBean();
            userRoleControlBean.setUserId(userMettingStatus.getUserId());
            userRoleControlBean.setUserHeaderUrl(userMettingStatus.getUserHeaderUrl());
            userRoleControlBean.setUserName(userMettingStatus.getUserName());
            // Every other role falls through the switch, so those users get no row here.
            int role = userMettingStatus.getRole();
            switch (role) {
                case UserStatusManager.WEBRTC_MEMBER_ROLE_NORMAL:
                    userRoleControlBeans.add(userRoleControlBean);
                    break;

            }
        }
        // A full rebind, because the candidate set is rebuilt each time.
        memeberLianMaiAdpter.notifyDataSetChanged();
    }
}
