/*
 * Binds each PeerConnectionBean in the list to one video-call item view, and updateData does the
 * work on every bind. It fills in the name, moves the user's render SurfaceView into the item's
 * container and sets the waiting tip from the online and media state. It also shows or hides the
 * host badge. Per-user listeners are registered through setViewLoadedListener, fired once after
 * the next bind of that user and then cleared. The host activity must implement MainCallBack,
 * because the remote user id, the destroyed flag and group-chat mode are all read from it through
 * getContext.
 */
package com.dalleto.webrtc.ui.fragment.migration.content.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceView;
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
import com.dalleto.webrtc.ui.bean.UserMettingStatus;
import com.dalleto.webrtc.ui.component.SlantedTextView;
import com.dalleto.webrtc.ui.listener.GestureViewManager;
import com.dalleto.webrtc.ui.listener.callback.MainCallBack;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.snail.MediaSdkApi.RenderActionApi;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PersonAdapter extends CommAdapter<PeerConnectionBean> {

    private static final String TAG = PersonAdapter.class.getSimpleName();

    /**
     * One-shot callbacks keyed by user id; an entry is set back to null after it fires, so the key
     * stays but nothing runs again until it is registered anew.
     */
    private final Map<String, ViewLoadedListener> viewLoadedListeners = new HashMap<>();

    /**
     * Text sizes in sp, applied to both name views and to the closed-image tip on every bind.
     */
    private final static int pager_small_name_text_size = 16;
    private final static int pager_small_tips_text_size = 18;

    public PersonAdapter(Context context, List<PeerConnectionBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * Passing null clears the callback for that user; convert uses this to make each listener fire
     * only once.
     */
    public void setViewLoadedListener(String userId, ViewLoadedListener viewLoadedListener) {
        viewLoadedListeners.put(userId, viewLoadedListener);
    }

    /**
     * Called per item bind; the listener lookup happens after updateData so the render view is
     * already placed in the container when the callback is queued.
     */
    @Override
    protected void convert(ViewHolder holder, PeerConnectionBean o, int position) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "数据绑定:" + position);
        updateData(holder, o, position);

        ViewLoadedListener viewLoadedListener = viewLoadedListeners.get(o.getUserId());
        if (viewLoadedListener != null) {
            // Posting to the parent defers the callback until after the current layout pass, so
            // the SurfaceView handed over is already attached.
            holder.getmParent().post(
                    () -> {
                        viewLoadedListener.onLoaded(o.getUserId(), ((SurfaceView) o.getRenderView()));
                        // Cleared inside the posted task, so a second bind before the post runs
                        // would queue the same listener twice.
                        setViewLoadedListener(o.getUserId(), null);
                    });
        }

        // Registers the click on the small-window role control, although updateData hides that
        // view in every branch it reaches.
        setOnItemChildClick(holder, position, R.id.more_role_control);// 小窗更多角色控制
    }

    /**
     * 更新条目显示
     *
     * @param o        数据
     * @param position 位置
     */
    private void updateData(ViewHolder holder, PeerConnectionBean o, final int position) {
        // The same name goes into both a left-aligned and a centered label; only the left one is
        // made visible further down.
        TextView userLeftName = (TextView) holder.getView(R.id.user_left_name);
        TextView userCenterName = (TextView) holder.getView(R.id.user_center_name);
        // 设置用户名字
        if (!TextUtils.isEmpty(o.getName())) {
            userLeftName.setText(o.getName());
            userCenterName.setText(o.getName());
        } else if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null) {
            UserMettingStatus userMettingStatus = WebRTCServiceHelper.getInstance().requireUserStatusManager()
                    .searchUserStatusByUserId(o.getUserId());
            // Falls back to the status manager's user name, or to an empty string when no status
            // entry or name exists, so a reused view never keeps a previous user's name.
            String userName = userMettingStatus != null && !TextUtils.isEmpty(userMettingStatus.getUserName()) ?
                    userMettingStatus.getUserName() : "";
            userLeftName.setText(userName);
            userCenterName.setText(userName);
        }
        final RelativeLayout container = (RelativeLayout) holder.getView(R.id.container);
        // Empties the container first because the same item view may have held another user's
        // render view on an earlier bind.
        container.removeAllViewsInLayout();
        // 渲染窗口
        RenderActionApi curRender = o.getCurRender();
        if (curRender != null) {
            // An empty remote user id means no one is focused, and the else branch then renders
            // full.
            boolean currentUserEmpty = TextUtils.isEmpty(getContext(holder).remoteUserId());
            ViewGroup renderWindowParent = (ViewGroup) o.getRenderWindow().getParent();
            // The render window is detached from whatever parent it had, since an Android View
            // cannot be added to a second parent.
            if (renderWindowParent != null) renderWindowParent.removeAllViewsInLayout();
            if (!currentUserEmpty) {
                final boolean isCurrentUser = getContext(holder).remoteUserId().equals(o.getUserId());
                // When the host is destroyed the bind stops here, leaving tips, badge and surface
                // untouched.
                if (getContext(holder).isDestroy()) {
                    return;
                }
                // Render full unless this is the focused remote user who is not local. For
                // example, with remote id "B", item "B" (not local) gets false and item "A" gets
                // true.
                final boolean isLocalUser = isLocalUser(holder, o);
                // 渲染模式
                o.getCurRender().setRenderFull(!isCurrentUser || isLocalUser);
            } else {
                o.getCurRender().setRenderFull(true);
            }
            // 重置位置调整
            o.getCurRender().ResetLocation();
            // 视频图像调整
            o.getCurRender().SetTouchEventCB(new GestureViewManager(holder.getmContext(), o.getRenderView()));
            // 拉取画面
            o.getCurRender().pauseRendVideo(false);
        }
        // 设置提示文字
        TextView waitingTips = (TextView) holder.getView(R.id.waiting_tips);
        RelativeLayout.LayoutParams waitingTipLayoutParams = (RelativeLayout.LayoutParams) waitingTips.getLayoutParams();
        // 显示名称
        holder.setVisible(R.id.user_left_name, View.VISIBLE);
        holder.setVisible(R.id.user_center_name, View.GONE);
        // 提示文字居中
        waitingTipLayoutParams.removeRule(RelativeLayout.BELOW);
        // The tip is re-centered on every bind, dropping any BELOW rule that an earlier state may
        // have set.
        waitingTipLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        waitingTips.setLayoutParams(waitingTipLayoutParams);
        // 图片状态处理
        if (o.isClosedImageState()) {
            // With the closed-image state, the avatar and tip replace the spinner; otherwise all
            // three are hidden and the video alone shows.
            holder.setVisible(R.id.waiting, View.GONE);
            holder.setVisible(R.id.waiting_tips, View.VISIBLE);
            holder.setVisible(R.id.closed_image_state, View.VISIBLE);
            final ImageView imageView = (ImageView) holder.getView(R.id.closed_image_state);
            ((BaseActivity) holder.getmContext()).displayAvatar(o.getUserId(), imageView);
            ((TextView) holder.getView(R.id.waiting_tips)).setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_tips_text_size);
            if (TextUtils.isEmpty(o.getTips())) {
                holder.setText(R.id.waiting_tips, o.getTips());
            }
        } else {
            holder.setVisible(R.id.waiting, View.GONE);
            holder.setVisible(R.id.waiting_tips, View.GONE);
            holder.setVisible(R.id.closed_image_state, View.GONE);
        }
        // 添加画面
        SurfaceView surfaceView = (SurfaceView) o.getRenderView();
        // Beans without a render view skip this block, so their container stays empty after the
        // clear above.
        if (surfaceView != null) {
            addViewByParent(container, o.getRenderView());
            o.getCurRender().pauseRendVideo(false);
            // 第二个位置的画面置于顶层
            if (position == 1) {
                // Position 1 is drawn as a media overlay above the other surfaces. Every other
                // position resets both flags because views and surfaces can be rebound at new
                // positions.
                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
            } else {
                surfaceView.setZOrderOnTop(false);
                surfaceView.setZOrderMediaOverlay(false);
            }
            surfaceView.setVisibility(View.VISIBLE);
        }
        // 名字字号
        userLeftName.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_name_text_size);
        userCenterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_name_text_size);
        // 选人 隐藏
        holder.setVisible(R.id.item_selected, View.GONE);

        // Media state is matched by substring: a "v" anywhere means the user sends video.
        String userMediaAttrs = o.getMediaState();
        String userStatus = o.getOnlineState();

        // 用户状态展示
        switch (userStatus) {
            // Online with no video always ends with the closed-image tip, whichever local, anchor
            // or manager branch is taken.
            case "user_online":
                if (!userMediaAttrs.contains("v")) {
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null &&
                            WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(o.getUserId())) {
                        boolean containLocalAbandonVideo = WebRTCServiceHelper.getInstance().requireUserStatusManager()
                                .isContainLocalAbandonVideo(o.getUserId());
                        if (containLocalAbandonVideo) {
                            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(o.getUserId()) ||
                                    WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager(o.getUserId())) {
                                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_close_image));
                            } else {
                                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_close_image));
                            }
                        } else {
                            holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_close_image));
                        }
                    } else {
                        holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_close_image));
                    }
                } else {
                    // With video, the loading tip is shown only when the bean's tip already equals
                    // that text. A local abandon-video mark gives the closed-image text, and
                    // otherwise the tip is hidden.
                    if (o.getTips().equals(holder.getmContext().getString(R.string.webrtc_load_waiting))) {
                        holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_load_waiting));
                        holder.setVisible(R.id.waiting_tips, View.VISIBLE);
                    } else if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null &&
                            WebRTCServiceHelper.getInstance().requireUserStatusManager()
                                    .isContainLocalAbandonVideo(o.getUserId())) {
                        holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_close_image));
                    } else {
                        holder.setVisible(R.id.waiting_tips, View.GONE);
                    }
                }
                break;
            // Disconnected, refused and any other state just set the tip text; its visibility
            // stays as the image-state block left it.
            case "user_net_broken":
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_disconnected));
                break;
            case "user_refuse":
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_refresh));
                break;
            default:
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_waiting));
                break;
        }
        // 主持人标识
        if (getContext(holder).isGroupChat()) {
            // Only group chats can show the host badge, and the role control is hidden in every
            // case.
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null) {
                boolean anchor = WebRTCServiceHelper.getInstance().requireUserStatusManager()
                        .isAnchor(o.getUserId());
                holder.setVisible(R.id.anchor, anchor ? View.VISIBLE : View.GONE);
                if (anchor) {
                    SlantedTextView anchorTextView = (SlantedTextView) holder.getView(R.id.anchor);
                    anchorTextView.setmSlantedText("主持");
                    anchorTextView.setslantedBackgroundColor(holder.getmContext().getResources().getColor(R.color.slanted_back_color));
                }
                holder.setVisible(R.id.more_role_control, View.GONE);
            } else {
                holder.setVisible(R.id.anchor, View.GONE);
                holder.setVisible(R.id.more_role_control, View.GONE);
                // Without a status manager the bind ends here, so the tip color and the debug log
                // are skipped.
                return;
            }
        } else {
            holder.setVisible(R.id.anchor, View.GONE);
            holder.setVisible(R.id.more_role_control, View.GONE);
        }
        // A refused user's tip turns red; all other states use the half-transparent color.
        if (!userStatus.equals("user_refuse")) {
            holder.setTextColor(R.id.waiting_tips, holder.getResources().getColor(R.color.half_alpha));
        } else {
            holder.setTextColor(R.id.waiting_tips, holder.getResources().getColor(R.color.red));
        }
        showLog(o);
    }

    private boolean isLocalUser(ViewHolder holder, PeerConnectionBean o) {
        return getContext(holder).isLocalUser(o.getUserId());
    }

    /**
     * Id is the user id's String hash widened to long, so an item keeps its id when its position
     * changes.
     */
    @Override
    public long getItemId(int position) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "-----getItemId: " + position);
        final PeerConnectionBean bean = getDatas().get(position);
        return bean.getUserId().hashCode();
    }

    /**
     * Each position reports its own view type, so a recycled view is only reused for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Swaps the two entries in the backing list and redraws all items. For example, [A,B,C] with 0
     * and 2 becomes [C,B,A].
     */
    public void itemMoveRefresh(int fromPosition, int toPosition) {
        Collections.swap(getDatas(), fromPosition, toPosition);
        notifyDataSetChanged();
    }

    /**
     * Casts the holder's context, so binding fails if the hosting context does not implement
     * MainCallBack.
     */
    public MainCallBack getContext(ViewHolder holder) {
        return (MainCallBack) holder.getmContext();
    }

    /**
     * Debug output showing whether the render window currently has a parent and is visible.
     */
    private void showLog(PeerConnectionBean o) {
        if (o.getRenderWindow() != null) {
            SurfaceView sv = o.getRenderWindow();
            Log.e(TAG, "名字: " + o.getName() + " 窗口是否添加:：" + !Objects.equals(sv.getParent(), null) + "   是否可见： " + (sv.getVisibility() == View.VISIBLE));
        }
    }

    /**
     * The four-argument bind overload does nothing here; all binding goes through the
     * three-argument convert.
     */
    @Override
    protected void convert(ViewHolder holder, PeerConnectionBean o, int position, String string) {
    }
}
