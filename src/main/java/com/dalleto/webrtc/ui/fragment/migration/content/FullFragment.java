/*
 * Shows one participant full screen inside the parent UserFragmentMigration, using that user's
 * live render view or, when video is not shown, an avatar, name and status tip. The user id comes
 * from the userId argument. updateFullData looks up the bean through parent.memberOperatorHelper
 * and may send an order signal through parent.mainCallBack for a remote user's video. refreshData
 * then rebuilds the display. onResume adjusts full-screen and control visibility. Tapping the
 * container, or a forwarded touch-up, returns the parent to its previous layout mode.
 */
package com.dalleto.webrtc.ui.fragment.migration.content;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.base.activity.common.BaseActivity;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;
import com.dalleto.webrtc.ui.bean.UserMettingStatus;
import com.dalleto.webrtc.ui.component.SlantedTextView;
import com.snail.jj.widget.XCRoundRectImageView;
import com.dalleto.webrtc.ui.fragment.migration.UserFragmentMigration;
import com.dalleto.webrtc.ui.listener.GestureViewManager;
import com.dalleto.webrtc.utils.GloalApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @ Description：全屏布局
 */
public class FullFragment extends ClientFragment {

    /**
     * Set only from the userId argument; scrollToPosition shows another bean without changing it.
     */
    private String currentUserId;
    /**
     * Holds the last non-null bean passed to refreshData; the container click reads its user id.
     */
    private PeerConnectionBean currentBean;
    private RelativeLayout contenContainer;
    private XCRoundRectImageView waitingIcon;
    private TextView waitingName;
    private TextView waiting_tips;
    private ImageView closeIcon;
    private TextView showingName;
    private View content;
    /**
     * Kept from getArguments until the first onResume, where its presence marks the first show; it
     * is then cleared.
     */
    private Bundle bundle;
    /**
     * Resolved lazily from getParentFragment; all access to mainCallBack and memberOperatorHelper
     * goes through it.
     */
    private UserFragmentMigration parent;
    private ImageView roleControlBtn;
    private SlantedTextView anchorIcon;

    /**
     * <pre>
     *     checkParentFragment : 检查父Fragment
     * </pre>
     */
    private void checkParentFragment() {
        // Assumes the parent fragment is a UserFragmentMigration; the cast runs once and the
        // result is reused.
        if (parent == null) {
            parent = (UserFragmentMigration) getParentFragment();
        }
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; initView
        // reads content, so inflation must come first.
        content = inflater.inflate(R.layout.fragment_mode_full, container, false);
        initView();
        return content;
    }

    @Override
    protected void initView() {
        // parent must be resolved before the click listener and the mainCallBack checks below use
        // it.
        checkParentFragment();
        contenContainer = content.findViewById(R.id.container);
        waitingIcon = content.findViewById(R.id.waiting);
        waitingName = content.findViewById(R.id.user_center_name);
        closeIcon = content.findViewById(R.id.closed_image_state);
        showingName = content.findViewById(R.id.user_left_name);
        roleControlBtn = content.findViewById(R.id.more_role_control);
        anchorIcon = content.findViewById(R.id.anchor);
        waiting_tips = content.findViewById(R.id.waiting_tips);
        // Switches the parent back to its previous layout mode, passing the shown bean's user id.
        contenContainer.setOnClickListener(view -> parent.showFragement(parent.getPreLayoutMode(), currentBean.getUserId()));

        // The controls are toggled only when they report visible and screen state is off.
        if (parent.mainCallBack.isCallControlFragmentVisibility() && !parent.mainCallBack.isScreenState()) {
            parent.mainCallBack.switchCallControlFragmentVisibility();
        }

        bundle = getArguments();
        if (bundle != null) {
            // An empty or missing userId argument leaves currentUserId unchanged.
            if (!TextUtils.isEmpty((String) bundle.get("userId"))) {
                currentUserId = (String) bundle.get("userId");
            }
        }
        updateFullData(currentUserId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Group chats set full-screen state true and hide that element; other chats set it false
        // and show it.
        if (parent.mainCallBack.isGroupChat()) {
            parent.mainCallBack.updateFullScreenState(true);
            parent.mainCallBack.updateFullScreenVisbility(View.GONE);
        } else {
            parent.mainCallBack.updateFullScreenState(false);
            parent.mainCallBack.updateFullScreenVisbility(View.VISIBLE);
        }

        if (parent.mainCallBack.isCallControlFragmentVisibility() && !parent.mainCallBack.isScreenState()) {
            parent.mainCallBack.switchCallControlFragmentVisibility();
        }
        parent.refreshVisibility(View.GONE);
        // bundle is non-null only on the first resume after initView, and only when arguments were
        // supplied, so refreshShow sees isFirst true once; clearing it makes later resumes pass
        // false.
        refreshShow(bundle != null);
        bundle = null;
    }

    /**
     * <pre>
     *     refreshShow : 刷新显示
     * </pre>
     *
     * @param isFirst 是第一
     */
    @Override
    public void refreshShow(boolean isFirst) {
        // In picture-in-picture the more menu and HUD are hidden on every call; otherwise only on
        // the first show.
        if (parent.mainCallBack.isPictureInPicture()) {
            parent.mainCallBack.collapseMoreMenu();
            parent.mainCallBack.hudFragmentShow(false);
        } else {
            if (isFirst) {
                parent.mainCallBack.collapseMoreMenu();
                parent.mainCallBack.hudFragmentShow(false);
            }
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_UP triggers the click, so one gesture gives one switch instead of one per
        // move event.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            contenContainer.performClick();
        }
    }

    /**
     * <pre>
     *     updateFullData : 更新完整的数据
     * </pre>
     *
     * @param userId userId
     */
    @Override
    public void updateFullData(String userId) {
        // Resolves parent because this public method is not called only from initView.
        checkParentFragment();
        List<String> orderUserVideo = new ArrayList<>();
        // An empty argument falls back to the fragment's current user.
        if (TextUtils.isEmpty(userId)) {
            userId = currentUserId;
        }
        PeerConnectionBean bean = parent.memberOperatorHelper.searchUserBean(userId);
        boolean isLocalUserId = Objects.equals(userId, WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
        // Video presence is read as the media state string containing the letter v.
        boolean isHasVideo = bean != null && bean.getMediaState().contains("v");
        boolean isNeedOrder = isNeedOrder(userId);
        // An order signal is sent only for a remote user with video whose id is missing from the
        // current order; the display is refreshed either way.
        if (!isLocalUserId && isHasVideo && isNeedOrder) {
            orderUserVideo.add(userId);
            parent.mainCallBack.wrapOrderSignal(true, orderUserVideo);
        }
        refreshData(bean);
    }

    /**
     * <pre>
     *     isNeedOrder : 是否需要发送order信号
     * </pre>
     *
     * @param userId userId
     * @return is send order
     */
    private boolean isNeedOrder(String userId) {
        if (Objects.equals(userId, WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId())) {
            return false;
        }
        // orderPre is split on semicolons, and only the first segment containing _video or _audio
        // is examined. Example: with "x;u1_video;u2_audio" and userId u2, segment u1_video is
        // found first and lacks u2, so the result is true. contains is a substring test, so an id
        // that appears inside a longer id counts as present.
        String orderList = parent.mainCallBack.orderPre();
        String[] searchBigMedia = orderList.split(";");
        for (String str : searchBigMedia) {
            if (str.contains("_video") || str.contains("_audio")) {
                return !str.contains(userId);
            }
        }
        // With no media segment at all, no order is requested.
        return false;
    }

    /**
     * Data display refresh
     *
     * @param currentBean
     */
    private void refreshData(PeerConnectionBean currentBean) {
        // A null bean leaves both the display and currentBean as they were.
        if (currentBean == null) {
            return;
        }
        this.currentBean = currentBean;
        closeIcon.setVisibility(View.GONE);
        roleControlBtn.setVisibility(View.GONE);
        // The name comes from the bean, else from the user status manager, else it is empty.
        if (!TextUtils.isEmpty(this.currentBean.getName())) {
            showingName.setText(this.currentBean.getName());
            waitingName.setText(this.currentBean.getName());
        } else if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null) {
            UserMettingStatus status = WebRTCServiceHelper.getInstance().requireUserStatusManager().searchUserStatusByUserId(this.currentBean.getUserId());
            String userName = status != null && !TextUtils.isEmpty(status.getUserName()) ? status.getUserName() : "";
            showingName.setText(userName);
            waitingName.setText(userName);
        }
        if (parent.mainCallBack.isGroupChat()) {
            // The anchor badge is handled only in group chat; a null status manager returns here,
            // skipping the media view and status tip below.
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager() == null) {
                anchorIcon.setVisibility(View.GONE);
                return;
            } else {
                boolean isAnchor = WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(this.currentBean.getUserId());
                anchorIcon.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
                if (isAnchor) {
                    anchorIcon.setmSlantedText("主持");
                    anchorIcon.setslantedBackgroundColor(GloalApp.getInstance().getColor(R.color.slanted_back_color));
                }
            }
        }

        String currentStatus = this.currentBean.getOnlineState();
        String mediaStatus = this.currentBean.getMediaState();

        // The container is cleared on each refresh so only the current render view remains.
        contenContainer.removeAllViews();

        // Online users get a media tip and either an avatar or the live render; other states only
        // set a status tip, and wait_join shares the waiting text with unknown states.
        switch (currentStatus) {
            case "user_online":
                if (!mediaStatus.contains("v")) {
                    waiting_tips.setText(GloalApp.getInstance().getString(R.string.webrtc_close_image));
                } else {
                    // A tip equal to the loading string keeps the loading message; otherwise a
                    // video the local side abandoned shows the closed-image tip. In any other case
                    // the tip is left as it was.
                    if (this.currentBean.getTips().equals(GloalApp.getInstance().getString(R.string.webrtc_load_waiting))) {
                        waiting_tips.setText(GloalApp.getInstance().getString(R.string.webrtc_load_waiting));
                    } else if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null && WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(this.currentBean.getUserId())) {
                        waiting_tips.setText(GloalApp.getInstance().getString(R.string.webrtc_close_image));
                    }
                }
                // The avatar is used when the image is closed or there is no video; otherwise the
                // render view is attached.
                if ((this.currentBean.isClosedImageState() || !mediaStatus.contains("v"))) {
                    ((BaseActivity) getActivity()).displayAvatar(currentBean.getUserId(), waitingIcon);
                } else {
                    // The position is reset and a new gesture handler is set. Full rendering is on
                    // for any user other than mainCallBack's remote user. Rendering is unpaused
                    // only after the view is in the container.
                    currentBean.getCurRender().ResetLocation();
                    currentBean.getCurRender().SetTouchEventCB(new GestureViewManager(getActivity(), currentBean.getRenderView()));
                    currentBean.getCurRender().setRenderFull(!Objects.equals(this.currentBean.getUserId(), parent.mainCallBack.remoteUserId()));
                    addViewByParent(contenContainer, this.currentBean.getRenderView());
                    this.currentBean.getCurRender().pauseRendVideo(false);
                }
                break;
            case "user_net_broken":
                waiting_tips.setText(GloalApp.getInstance().getString(R.string.webrtc_login_disconnected));
                break;
            case "user_refuse":
                waiting_tips.setText(GloalApp.getInstance().getString(R.string.webrtc_login_refresh));
                break;
            case "user_left":
                waiting_tips.setText(GloalApp.getInstance().getString(R.string.webrtc_login_leave));
                break;
            case "wait_join":
            default:
                waiting_tips.setText(GloalApp.getInstance().getString(R.string.webrtc_login_waiting));
                break;
        }
        // True exactly when no render view was attached above: closed image, not online, or no
        // video. It shows the waiting group and hides the overlaid name, or the reverse.
        boolean isShowAsset = this.currentBean.isClosedImageState() || !Objects.equals(currentStatus, "user_online") || !mediaStatus.contains("v");

        waitingIcon.setVisibility(isShowAsset ? View.VISIBLE : View.GONE);
        waitingName.setVisibility(isShowAsset ? View.VISIBLE : View.GONE);
        waiting_tips.setVisibility(isShowAsset ? View.VISIBLE : View.GONE);

        showingName.setVisibility(isShowAsset ? View.GONE : View.VISIBLE);

        // Fragment mode 2 is requested only when a remote user id is present.
        if (!TextUtils.isEmpty(parent.mainCallBack.remoteUserId())) {
            parent.mainCallBack.swtichFragmentMode(2);
        }
    }

    /**
     * <pre>
     *     addViewByParent : add of renders in fullscreen layout
     * </pre>
     *
     * @param container 容器
     * @param child     孩子
     */
    private void addViewByParent(ViewGroup container, View child) {
        // A view can have only one parent, so its current parent is emptied first; removeAllViews
        // drops every child of that parent, not just this one.
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        // Existing params are reused only when they are RelativeLayout params.
        RelativeLayout.LayoutParams params = child.getLayoutParams() instanceof RelativeLayout.LayoutParams
                ? (RelativeLayout.LayoutParams) child.getLayoutParams() : null;
        // The render fills the container; existing params are resized in place rather than
        // replaced.
        if (params != null) {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Index 0 places the render beneath the container's other children.
        container.addView(child, 0, params);
        child.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCurrentPageIndex() {
        // The index is looked up by currentUserId, so it does not follow a bean shown through
        // scrollToPosition.
        return parent.memberOperatorHelper.searchUserBeanIndex(currentUserId);
    }

    @Override
    public void scrollToPosition(int index) {
        // Shows the bean at index without changing currentUserId; a null bean leaves the view as
        // it is.
        PeerConnectionBean bean = parent.memberOperatorHelper.getBeanByIndex(index);
        refreshData(bean);
    }

    @Override
    public void notifyItemChanged(int index) {
        PeerConnectionBean bean = parent.memberOperatorHelper.getBeanByIndex(index);
        // Changes to other members are ignored; only the shown user triggers updateFullData, which
        // may also resend an order signal.
        if (!Objects.equals(bean.getUserId(), currentUserId)) {
            return;
        }
        updateFullData(currentUserId);
    }

    @Override
    public void refreshLayout() {

    }

    @Override
    public int getPageSize() {
        // One participant is shown, so there is a single page.
        return 1;
    }

    @Override
    public String getCurrentUserId() {
        return currentUserId;
    }
}
