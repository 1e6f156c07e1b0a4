/*
 * Binds each PeerConnectionBean to a gallery tile. The binding sets the name, moves the member's
 * render window out of its old parent and sets its full-screen and touch flags, shows the avatar
 * and a status tip, and marks the tile that GalleryLayoutManager reports as large. The status tip
 * comes from the bean's tips, its online state and its media state, and group chats also show a
 * host badge. Callers register one ViewLoadedListener per user id through setViewLoadedListener;
 * convert fires it after binding that user and then clears it. Item ids come from the user id, and
 * LargeViewListener is told when the large tile is bound.
 */
package com.dalleto.webrtc.ui.fragment.migration.content.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.holder.ViewHolder;
import com.dalleto.webrtc.ui.adapter.layoutmanager.GalleryLayoutManager;
import com.dalleto.webrtc.ui.base.activity.common.BaseActivity;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;
import com.dalleto.webrtc.ui.bean.UserMettingStatus;
import com.dalleto.webrtc.ui.component.SlantedTextView;
import com.dalleto.webrtc.ui.listener.GestureViewManager;
import com.dalleto.webrtc.ui.listener.callback.MainCallBack;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.snail.MediaSdkApi.RenderActionApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 画廊适配器
 */
public class GalleryAdapter extends CommAdapter<PeerConnectionBean> {
    private static final String TAG = GalleryAdapter.class.getSimpleName();

    /**
     * Sizes in sp used by updateData: 8 for the left name label and 12 for the waiting tips.
     */
    private static final int gallery_small_name_text_size = 8;
    public static final int gallery_small_tips_text_size = 12;

    private LargeViewListener largeViewListener;
    /**
     * Holds at most one pending listener per user id; a new registration replaces the old one, and
     * convert clears it after firing.
     */
    private final Map<String, ViewLoadedListener> viewLoadedListeners = new HashMap<>();

    public void setLargeViewListener(LargeViewListener l) {
        largeViewListener = l;
    }

    /**
     * Storing null leaves the entry in place, and convert treats it the same as no listener.
     */
    public void setViewLoadedListener(String uid, ViewLoadedListener view) {
        viewLoadedListeners.put(uid, view);
    }

    public GalleryAdapter(Context context, List<PeerConnectionBean> mDatas, int mLayoutId) {
        super(context, mDatas, mLayoutId);
    }


    @Override
    protected void convert(ViewHolder holder, PeerConnectionBean userBean, int pos) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "数据绑定:" + pos);
        //数据绑定
        updateData(holder, userBean, pos);
        //接收到的回调应该在这边回调回去
        ViewLoadedListener listener = viewLoadedListeners.get(userBean.getUserId());
        // The callback is posted to the item's parent view, so it runs after this bind finishes.
        // The entry is then set to null, so each registration fires once. getRenderView is cast to
        // SurfaceView, so any other view type throws.
        if (listener != null) {
            holder.getmParent().post(() -> {
                listener.onLoaded(userBean.getUserId(), (SurfaceView) userBean.getRenderView());
                setViewLoadedListener(userBean.getUserId(), null);
            });
        }

        // Runs even when updateData returned early, so the more-role-control child click is wired
        // on every bind.
        setOnItemChildClick(holder, pos, R.id.more_role_control);
    }

    /**
     * The overload that takes a slide-switch flag binds nothing.
     */
    @Override
    protected void convert(ViewHolder holder, PeerConnectionBean userBean, int pos, String isSlideSwitch) {

    }

    @Override
    public long getItemId(int position) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "-----getItemId: " + position);
        // The id follows the user rather than the row, so a member keeps the same id when rows
        // move; a null user id throws NullPointerException.
        return getDatas().get(position).getUserId().hashCode();
    }

    private void updateData(ViewHolder viewHolder, PeerConnectionBean userBean, int pos) {
        TextView textViewLeftName = viewHolder.getView(R.id.user_left_name);
        TextView textViewCenterName = viewHolder.getView(R.id.user_center_name);
        //设置name

        if (!TextUtils.isEmpty(userBean.getName())) {
            textViewLeftName.setText(userBean.getName());
            textViewCenterName.setText(userBean.getName());
        } else if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null) {
            UserMettingStatus responseUserBean = WebRTCServiceHelper.getInstance().requireUserStatusManager().searchUserStatusByUserId(userBean.getUserId());
            String nameString = "";
            if ((responseUserBean != null) && (!TextUtils.isEmpty(responseUserBean.getUserName()))) {
                nameString = responseUserBean.getUserName();
            }
            textViewLeftName.setText(nameString);
            textViewCenterName.setText(nameString);
        }
        //设置窗口
        if (userBean.getCurRender() != null) {
            // isRemoteUser is true when remoteUserId() is empty, and in that case the render is
            // always set to full.
            String showUserId = getContext(viewHolder).remoteUserId();
            boolean isRemoteUser = TextUtils.isEmpty(showUserId);

            // Clearing the old parent frees the render window to be attached again; removeAllViews
            // also removes any other children of that parent.
            ViewParent viewParent = userBean.getRenderWindow().getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeAllViews();
            }

            if (!isRemoteUser) {
                // With a remote id set, the render is full unless this bean is that remote user,
                // but a local user is always full. For example, with remote id B, a non-local bean
                // B gives !true||false = false, and bean C gives true.
                boolean isshowHome = getContext(viewHolder).remoteUserId().equals(userBean.getUserId());
                // If the host is destroyed, binding stops here and the rest of the tile keeps its
                // previous state.
                if (getContext(viewHolder).isDestroy()) {
                    return;
                }
                boolean isLocalUser = isLocalUser(viewHolder,userBean);
                userBean.getCurRender().setRenderFull(!isshowHome || isLocalUser);

            } else {
                userBean.getCurRender().setRenderFull(true);
            }
            userBean.getCurRender().ResetLocation();
            userBean.getCurRender().SetTouchEventCB(new GestureViewManager(viewHolder.getmContext(), userBean.getRenderView()));
            // A gesture callback is installed, but touch handling on the render stays off.
            userBean.getCurRender().EnableTouchEvent(false);
        }
        TextView waiting_tips = viewHolder.getView(R.id.waiting_tips);
        RelativeLayout.LayoutParams waiting_tips_layoutParams = (RelativeLayout.LayoutParams) waiting_tips.getLayoutParams();
        viewHolder.setVisible(R.id.user_left_name, View.VISIBLE);
        viewHolder.setVisible(R.id.user_center_name, View.GONE);
        // The BELOW rule is replaced on every bind, so the tips stay centred whatever rule the
        // recycled view had before.
        waiting_tips_layoutParams.removeRule(RelativeLayout.BELOW);
        waiting_tips_layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        waiting_tips.setLayoutParams(waiting_tips_layoutParams);

        // The listener is told only when the bound position is the large one. getLayoutManager
        // must return a GalleryLayoutManager, or the cast throws.
        if (largeViewListener != null && ((GalleryLayoutManager)getLayoutManager()).getLargePosition() == pos) {
            largeViewListener.onChanged(((GalleryLayoutManager)getLayoutManager()).getLargePosition());
        }
        viewHolder.setVisible(R.id.item_selected, ((GalleryLayoutManager)getLayoutManager()).getLargePosition() == pos ? View.VISIBLE : View.GONE);
        //设置参数
        TextView waiting = viewHolder.getView(R.id.waiting_tips);
        viewHolder.setVisible(R.id.waiting, View.GONE);
        viewHolder.setVisible(R.id.waiting_tips, View.VISIBLE);
        waiting.setTextSize(TypedValue.COMPLEX_UNIT_SP, gallery_small_tips_text_size);
        textViewLeftName.setTextSize(TypedValue.COMPLEX_UNIT_SP, gallery_small_name_text_size);
        viewHolder.setVisible(R.id.closed_image_state, View.VISIBLE);
        ImageView closedImageView = viewHolder.getView(R.id.closed_image_state);
        ((BaseActivity) viewHolder.getmContext()).displayAvatar(userBean.getUserId(), closedImageView);
        if (!TextUtils.isEmpty(userBean.getTips())) {
            String trueTips;

            // A tip equal to the load-waiting text is shown as the closed text; any other
            // non-empty tip is shown as it is. An empty tip leaves the earlier text in place.
            if (viewHolder.getResources().getString(R.string.webrtc_load_waiting).equals(userBean.getTips())) {
                trueTips = viewHolder.getResources().getString(R.string.webrtc_login_closed);
            }else{
                trueTips = userBean.getTips();
            }

            viewHolder.setText(R.id.waiting_tips, trueTips);
        }

        // The switch below can overwrite the tip set above. A null onlineState throws in the
        // switch, and a null mediaState throws in the online case.
        String mediaState = userBean.getMediaState();
        String onlineState = userBean.getOnlineState();
        switch (onlineState) {
            case "user_online": {

                // A "v" in the media state means video: a load-waiting tip hides the tips, a local
                // video ban shows the close-image text, and otherwise the tips are hidden.
                if (mediaState.contains("v")) {

                    // getTips() must be non-null here, because equals is called on it directly.
                    if(userBean.getTips().equals(viewHolder.getmContext().getString(R.string.webrtc_load_waiting))){
                        viewHolder.setText(R.id.waiting_tips, viewHolder.getmContext().getString(R.string.webrtc_load_waiting));
                        viewHolder.setVisible(R.id.waiting_tips, View.GONE);
                        break;
                    }
                    //有本地封禁状态
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null
                            && WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(userBean.getUserId())) {
                        viewHolder.setText(R.id.waiting_tips, viewHolder.getmContext().getString(R.string.webrtc_close_image));
                    } else {
                        viewHolder.setVisible(R.id.waiting_tips, View.GONE);
                    }
                }else{

                    // Without video, every branch below sets the close-image text, so the role
                    // checks do not change what is shown.
                    String currentUserId = userBean.getUserId();
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null
                            && WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(currentUserId)) {

                        if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(currentUserId)) {
                            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(currentUserId)
                                    || WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager(currentUserId) ) {
                                viewHolder.setText(R.id.waiting_tips, viewHolder.getmContext().getString(R.string.webrtc_close_image));
                            }else {
                                viewHolder.setText(R.id.waiting_tips, viewHolder.getmContext().getString(R.string.webrtc_close_image));
                            }
                        } else {
                            viewHolder.setText(R.id.waiting_tips, viewHolder.getmContext().getString(R.string.webrtc_close_image));
                        }
                    } else {
                        viewHolder.setText(R.id.waiting_tips, viewHolder.getmContext().getString(R.string.webrtc_close_image));
                    }

                }

                break;
            }
            case "user_left": {
                viewHolder.setText(R.id.waiting_tips, viewHolder.getmContext().getString(R.string.webrtc_login_leave));
                break;
            }
            case "user_net_broken": {
                viewHolder.setText(R.id.waiting_tips, viewHolder.getmContext().getString(R.string.webrtc_login_disconnected));
                break;
            }
            case "user_refuse": {
                viewHolder.setText(R.id.waiting_tips, viewHolder.getmContext().getString(R.string.webrtc_login_refresh));
                break;
            }
            // Any other online state, including unknown strings, shows the login-waiting text.
            default: {
                viewHolder.setText(R.id.waiting_tips, viewHolder.getmContext().getString(R.string.webrtc_login_waiting));
                break;
            }
        }


        //显示主持人标识
        if ((getContext(viewHolder).isGroupChat())) {

            // With no status manager, the badge and the role control are hidden and binding
            // returns, which skips the tip colour and the log.
            if(WebRTCServiceHelper.getInstance().requireUserStatusManager() == null){
                viewHolder.setVisible(R.id.anchor, View.GONE);
                viewHolder.setVisible(R.id.more_role_control, View.GONE);
                return;
            }
            boolean isAnchor = WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(userBean.getUserId());
            viewHolder.setVisible(R.id.anchor, isAnchor ? View.VISIBLE : View.GONE);
            if (isAnchor) {
                SlantedTextView slantedTextView = viewHolder.getView(R.id.anchor);
                slantedTextView.setmSlantedText("主持");
                slantedTextView.setslantedBackgroundColor(viewHolder.getmContext().getResources().getColor( R.color.slanted_back_color));
            }
            // The more-role-control view is hidden in every branch.
            viewHolder.setVisible(R.id.more_role_control, View.GONE);
        } else {
            viewHolder.setVisible(R.id.anchor, View.GONE);
            viewHolder.setVisible(R.id.more_role_control, View.GONE);
        }

        // Only refused users get red tip text; every other state gets half-alpha text.
        if (!onlineState.equals("user_refuse")) {
            viewHolder.setTextColor(R.id.waiting_tips, viewHolder.getResources().getColor(R.color.half_alpha));
        } else {
            viewHolder.setTextColor(R.id.waiting_tips, viewHolder.getResources().getColor(R.color.red));
        }


        showLog(userBean);
    }

    /**
     * 判断当前用户是否是本地用户
     *
     * @param viewHolder 视图holder
     * @param userBean   用户信息
     * @return 是否是本地用户
     */
    private boolean isLocalUser(ViewHolder viewHolder,PeerConnectionBean userBean) {

        return getContext(viewHolder).isLocalUser(userBean.getUserId());
    }

    /**
     * The holder's context must implement MainCallBack, or the cast throws ClassCastException.
     */
    public MainCallBack getContext(ViewHolder viewHolder) {
        return (MainCallBack) viewHolder.getmContext();
    }


    private void showLog(PeerConnectionBean userBean) {
        // At error level, logs the name, whether the render window has a parent and whether it is
        // visible; beans without a window are skipped.
        if (userBean.getRenderWindow() != null) {
            SurfaceView surfaceView = userBean.getRenderWindow();
            String LogInfo = "名字: " + userBean.getName() + " 窗口是否添加:："
                    + !Objects.equals(surfaceView.getParent(), null) + "   是否可见： " + (surfaceView.getVisibility() == View.VISIBLE);
            Log.e(TAG, LogInfo);
        }
    }

    public interface LargeViewListener {
        /**
         * 图像改变
         */
        void onChanged(int pos);
    }
}
