/*
 * Binds PeerConnectionBean entries to video_item_layout cells. A cell shows either the
 * participant's live render window or, when their image is closed, an avatar with a status tip.
 * convert first lets initData set the names, text sizes and placeholder views. It then empties the
 * cell's container and moves the bean's render window into it. The window belongs to the bean, not
 * the cell, so every bind re-parents it. Role and local-video checks go through the
 * WebRTCServiceHelper singleton's UserStatusManager, which is null-checked before most uses.
 */
package com.dalleto.webrtc.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.holder.ViewHolder;
import com.dalleto.webrtc.ui.base.activity.common.BaseActivity;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;
import com.dalleto.webrtc.ui.component.DelayLayout;
import com.dalleto.webrtc.ui.listener.GestureViewManager;
import com.dalleto.webrtc.ui.listener.callback.MainCallBack;

import java.util.List;
import java.util.Objects;

public class LargeAdpter extends CommAdapter<PeerConnectionBean> {
    /**
     * Waiting-tip text size in sp, applied through TypedValue.COMPLEX_UNIT_SP in initData.
     */
    public static final int gallery_bigger_tips_text_size = 22;
    /**
     * Size in sp shared by both name labels, user_left_name and user_center_name.
     */
    public static final int gallery_bigger_name_text_size = 20;

    public LargeAdpter(Context context, List<PeerConnectionBean> arrayList) {
        // The layout is fixed. Its container view must be a DelayLayout, because convert casts it
        // to add the render window.
        super(context, arrayList, R.layout.video_item_layout);
    }

    @SuppressLint("TextViewEdits")
    @Override
    protected void convert(ViewHolder viewHolder, PeerConnectionBean connectionBean, int position) {
        // Labels and placeholders are set before any video is attached. A closed-image cell
        // therefore still shows its avatar and tip, even though no surface is added below.
        initData(connectionBean, viewHolder.getContentView());
        ViewGroup parent = viewHolder.getContentView().findViewById(R.id.container);
        // Empties this cell's container so a recycled cell does not keep another participant's
        // window. removeAllViewsInLayout removes the views without requesting a new layout pass.
        parent.removeAllViewsInLayout();
        // With no render window, only the placeholders set by initData are shown.
        if (connectionBean.getRenderWindow() != null) {
            ViewGroup viewGroup = (ViewGroup) connectionBean.getRenderWindow().getParent();
            // A view can have only one parent, and adding it while attached elsewhere throws. The
            // window is therefore pulled out of its old container, possibly another cell. This
            // clears every child of that container, not only the window, and it happens even when
            // the window is not re-added.
            if (viewGroup != null) {
                viewGroup.removeAllViewsInLayout();
            }
            // A closed-image participant gets no video surface in this cell.
            if (!connectionBean.isClosedImageState()) {
                // Existing params are reused only when they are RelativeLayout params.
                RelativeLayout.LayoutParams layoutParams = connectionBean.getRenderWindow().getLayoutParams() instanceof RelativeLayout.LayoutParams
                        ? (RelativeLayout.LayoutParams) connectionBean.getRenderWindow().getLayoutParams() : null;
                if (layoutParams != null) {
                    // Sizes fill the container, so they hold even before the item view has been
                    // laid out.
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                } else {
                    // New params are made when the window had none, or had params of another
                    // layout type.
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }
                ((DelayLayout)parent).addDelayViewInLayout(connectionBean.getRenderWindow(), 0, layoutParams);
                // Asks for the video surface to sit above the hosting window rather than behind
                // it.
                connectionBean.getRenderWindow().setZOrderOnTop(true);
                connectionBean.getRenderWindow().setZOrderMediaOverlay(true);
                connectionBean.getRenderWindow().setVisibility(View.VISIBLE);
                // Minimums are copied from the cell's current size. Before the cell's first
                // layout, getWidth and getHeight return 0, so no minimum takes effect then.
                connectionBean.getRenderWindow().setMinimumWidth(viewHolder.getContentView().getWidth());
                connectionBean.getRenderWindow().setMinimumHeight(viewHolder.getContentView().getHeight());
                // The reset runs before the new touch callback is set, so location state from a
                // previous binding does not carry over.
                connectionBean.getCurRender().ResetLocation();
                // A new GestureViewManager is built on every bind, tied to this cell's context and
                // the bean's render view.
                connectionBean.getCurRender().SetTouchEventCB(new GestureViewManager(viewHolder.getmContext(), connectionBean.getRenderView()));
                // Full rendering is on for every user except the one matching the host's
                // remoteUserId. For example, userId "a" with remote "a" gives false. The context
                // must implement MainCallBack, or the cast throws.
                connectionBean.getCurRender().setRenderFull(!Objects.equals(connectionBean.getUserId(), ((MainCallBack) viewHolder.getmContext()).remoteUserId()));
                // Logs the position, whether the window now sits in this cell's container, and its
                // current size.
                Log.e("LargeAdpter", "当前位置：" + position + " 当前容器是否一样:" + Objects.equals(parent, connectionBean.getRenderWindow().getParent())+" 宽高尺寸: "+connectionBean.getRenderWindow().getWidth()+" X "+connectionBean.getRenderWindow().getHeight());
            }
        }
    }

    /**
     * Sets both name labels, the text sizes and the visibility of the placeholders. For a closed
     * image, the tip text is picked from the online state and, for online users, also from the
     * media state and tips.
     */
    @SuppressLint("SetTextI18n")
    public void initData(PeerConnectionBean connectionBean, View view) {
        ((TextView) view.findViewById(R.id.user_left_name)).setText(connectionBean.getName());
        ((TextView) view.findViewById(R.id.user_center_name)).setText(connectionBean.getName());
        // The role-control button is hidden in both branches, whatever the bean's state.
        view.findViewById(R.id.more_role_control).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.waiting_tips)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gallery_bigger_tips_text_size);
        ((TextView) view.findViewById(R.id.user_left_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gallery_bigger_name_text_size);
        ((TextView) view.findViewById(R.id.user_center_name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gallery_bigger_name_text_size);
        // Closed image: avatar and tip are shown with the centre name. Otherwise only the left
        // name stays visible over the video.
        if (connectionBean.isClosedImageState()) {
            view.findViewById(R.id.waiting).setVisibility(View.VISIBLE);
            view.findViewById(R.id.waiting_tips).setVisibility(View.VISIBLE);
            view.findViewById(R.id.closed_image_state).setVisibility(View.GONE);
            view.findViewById(R.id.user_left_name).setVisibility(View.GONE);
            view.findViewById(R.id.user_center_name).setVisibility(View.VISIBLE);
            ImageView imageView = view.findViewById(R.id.waiting);
            // The cast requires the waiting image to sit in a RelativeLayout. The image is resized
            // to video_big_waiting_size in pixels on both axes.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = view.getContext().getResources().getDimensionPixelOffset(R.dimen.video_big_waiting_size);
            layoutParams.height = view.getContext().getResources().getDimensionPixelOffset(R.dimen.video_big_waiting_size);
            imageView.setLayoutParams(layoutParams);
            TextView textView = view.findViewById(R.id.waiting_tips);
            ((BaseActivity) view.getContext()).displayAvatar(connectionBean.getUserId(), imageView);
            // Neither the media state nor the online state is null-checked. A null online state
            // makes the switch throw, so both must be set.
            String mediaState = connectionBean.getMediaState();
            // The online state chooses the tip. Any unlisted value falls back to the waiting text,
            // the same as wait_join.
            switch (connectionBean.getOnlineState()) {
                case "wait_join":
                    textView.setText(view.getContext().getString(R.string.webrtc_login_waiting));
                    break;
                case "user_online":
                    // A media state without "v" means no video. For example, "a" takes this
                    // branch, while "av" moves on to the tips check. Every nested branch below
                    // sets webrtc_close_image, so the role and local-abandon checks do not change
                    // the text.
                    if (!mediaState.contains("v")) {
                        if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null && WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(connectionBean.getUserId())) {
                            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(connectionBean.getUserId())) {
                                if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(connectionBean.getUserId()) || WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager(connectionBean.getUserId())) {
                                    textView.setText(view.getContext().getString(R.string.webrtc_close_image));
                                } else {
                                    textView.setText(view.getContext().getString(R.string.webrtc_close_image));
                                }
                            } else {
                                textView.setText(view.getContext().getString(R.string.webrtc_close_image));
                            }
                        } else {
                            textView.setText(view.getContext().getString(R.string.webrtc_close_image));
                        }
                    } else if (connectionBean.getTips().equals(view.getContext().getString(R.string.webrtc_load_waiting))) {
                        textView.setText(view.getContext().getString(R.string.webrtc_load_waiting));
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        // Video is on: the tip reads close-image only when
                        // isContainLocalAbandonVideo is true for this user. Otherwise it is
                        // hidden, which also happens when the manager is null.
                        if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null && WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(connectionBean.getUserId())) {
                            textView.setText(view.getContext().getString(R.string.webrtc_close_image));
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case "user_net_broken":
                    textView.setText(view.getContext().getString(R.string.webrtc_login_disconnected));
                    break;
                case "user_refuse":
                    textView.setText(view.getContext().getString(R.string.webrtc_login_refresh));
                    break;
                case "user_left":
                    textView.setText(view.getContext().getString(R.string.webrtc_login_leave));
                    break;
                default:
                    textView.setText(view.getContext().getString(R.string.webrtc_login_waiting));
                    break;
            }

            // Refused users get a red tip. Every other state uses the half-alpha colour.
            if (!connectionBean.getOnlineState().equals("user_refuse")) {
                ((TextView) view.findViewById(R.id.waiting_tips)).setTextColor(view.getContext().getResources().getColor(R.color.half_alpha));
            } else {
                ((TextView) view.findViewById(R.id.waiting_tips)).setTextColor(view.getContext().getResources().getColor(R.color.red));
            }
        } else {
            // Live video: the avatar, tip and closed-image marker are hidden, leaving only the
            // left name over the surface.
            view.findViewById(R.id.user_left_name).setVisibility(View.VISIBLE);
            view.findViewById(R.id.user_center_name).setVisibility(View.GONE);
            view.findViewById(R.id.waiting).setVisibility(View.GONE);
            view.findViewById(R.id.waiting_tips).setVisibility(View.GONE);
            view.findViewById(R.id.closed_image_state).setVisibility(View.GONE);
        }
    }

    @Override
    protected void convert(ViewHolder viewHolder, PeerConnectionBean connectionBean, int position, String s) {

    }
}
