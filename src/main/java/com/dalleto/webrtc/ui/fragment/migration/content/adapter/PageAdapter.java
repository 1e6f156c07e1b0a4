/*
 * Binds each meeting participant (PeerConnectionBean) to a tile of a grid paged by
 * HorizontalPageLayoutManager. Each tile shows a name, avatar, status tip, host badge and the
 * participant's video SurfaceView. convert checks that the host is alive, fills the tile through
 * updateData, then fires and clears any one-shot listener registered for that user id.
 * onViewAttachedToWindow re-attaches the render window when a tile enters the window. Both paths
 * ask isAddView, which reads pageIndex and the grid size to decide whether the local user's
 * surface belongs on this page. Each holder's context must implement MainCallBack and extend
 * BaseActivity, since both casts are unchecked.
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

import androidx.annotation.NonNull;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.holder.ViewHolder;
import com.dalleto.webrtc.ui.adapter.layoutmanager.HorizontalPageLayoutManager;
import com.dalleto.webrtc.ui.base.activity.common.BaseActivity;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;
import com.dalleto.webrtc.ui.bean.UserMettingStatus;
import com.dalleto.webrtc.ui.component.DelayLayout;
import com.dalleto.webrtc.ui.component.SlantedTextView;
import com.dalleto.webrtc.ui.listener.callback.MainCallBack;
import com.dalleto.webrtc.utils.helper.LoggerHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PageAdapter extends CommAdapter<PeerConnectionBean> {
    private static final String TAG = "PageAdapter";
    /**
     * Text sizes in sp, applied in updateData to the name labels and the waiting tip.
     */
    private final static int pager_small_name_text_size = 16;
    private final static int pager_small_tips_text_size = 18;
    /**
     * One-shot callbacks keyed by user id. convert runs one after binding that user, then stores
     * null for the key, so later binds skip it until a new listener is set.
     */
    private final Map<String, ViewLoadedListener> viewLoadedListeners = new HashMap<>();
    /**
     * -1 means no page has been set yet; isAddView turns it into 0 on first use and writes that
     * back to the field.
     */
    private int pageIndex = -1;

    public PageAdapter(Context mContext, List<PeerConnectionBean> datas, int layoutId) {
        super(mContext, datas, layoutId);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Registering again for the same user id replaces the earlier listener; passing null disarms
     * it.
     */
    public void setViewLoadedListener(String userId, ViewLoadedListener listener) {
        viewLoadedListeners.put(userId, listener);
    }

    /**
     * Empty body: a bind routed through this mode-aware overload changes nothing in the tile.
     */
    @Override
    protected void convert(ViewHolder holder, PeerConnectionBean user, int position, String mode) {

    }

    @Override
    protected void convert(ViewHolder holder, PeerConnectionBean user, int position) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "数据绑定:" + position);

        // Skips binding once the host reports it is destroyed, so no views or avatars are touched
        // on a finished screen.
        if (getContext(holder).isDestroy()) {
            return;
        }

        updateData(holder, user, position);

        ViewLoadedListener viewLoadedListener = viewLoadedListeners.get(user.getUserId());
        if (viewLoadedListener != null) {
            // Posted to the holder's parent so the callback runs after the current bind has
            // returned. Clearing the entry afterwards makes it fire only once per registration.
            holder.getmParent().post(() -> {
                viewLoadedListener.onLoaded(user.getUserId(), (SurfaceView) user.getRenderView());
                setViewLoadedListener(user.getUserId(), null);
            });
        }

        // Lets the host react to taps on this tile's role-control button.
        setOnItemChildClick(holder, position, R.id.more_role_control);
    }

    @Override
    public long getItemId(int position) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "-----getItemId: " + position);
        // Ids come from the user id's hash, so an id stays tied to a user rather than to a
        // position.
        return getDatas().get(position).getUserId().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position and
        // never takes over another tile's layout state.
        return position;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The adapter position can be -1 or out of range after a data change; such holders are
        // ignored.
        int position = holder.getAdapterPosition();
        if (position < 0 || position > getItemCount() - 1) {
            return;
        }

        if (getContext(holder).isDestroy()) {
            return;
        }
        PeerConnectionBean user = getDatas().get(position);
        DelayLayout container = (DelayLayout) holder.getView(R.id.container);
        SurfaceView surfaceView = user.getRenderWindow();

        if (surfaceView == null) {
            return;
        }

        Log.e(TAG, "添加窗口数据信息: " + position);

        // The condition reduces to: a remote user, or a local user whose image is not closed. A
        // remote tile always gets its surface re-attached here, while the local user's
        // closed-image tile keeps the avatar instead.
        if ((!user.isClosedImageState()
                && WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(user.getUserId()))
                || !WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(user.getUserId())) {
            // Emptying the container first keeps a single surface per tile when attach runs again
            // after a bind.
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }

            // 判断是否是需要添加
            boolean addView = isAddView(user, position);
            if (addView) {
                addViewByParent(container, surfaceView);
            }
        }
    }

    /**
     * 数据绑定
     */
    private void updateData(ViewHolder holder, PeerConnectionBean user, int position) {
        TextView name = (TextView) holder.getView(R.id.user_left_name);
        TextView userCenterName = (TextView) holder.getView(R.id.user_center_name);
        DelayLayout container = (DelayLayout) holder.getView(R.id.container);
        SurfaceView surfaceView = user.getRenderWindow();
        // Border padding and background are applied on every bind; edgeShow is only called with
        // true here.
        edgeShow(true, holder);
        // 优先使用bean中的名字，否则从用户状态管理中查找
        if (!TextUtils.isEmpty(user.getName())) {
            name.setText(user.getName());
            userCenterName.setText(user.getName());
        } else if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null) {
            UserMettingStatus userMettingStatus = WebRTCServiceHelper.getInstance().requireUserStatusManager().searchUserStatusByUserId(user.getUserId());
            String userName = "";
            if (userMettingStatus != null && !TextUtils.isEmpty(userMettingStatus.getUserName())) {
                userName = userMettingStatus.getUserName();
            }
            name.setText(userName);
            userCenterName.setText(userName);
        }

        if (user.getCurRender() != null) {
            // Resets the user's renderer to full-tile mode at its default location with no touch
            // callback, so the tile starts from a known render state.
            user.getCurRender().setRenderFull(true);
            user.getCurRender().ResetLocation();
            user.getCurRender().SetTouchEventCB(null);
        }

        TextView tips = (TextView) holder.getView(R.id.waiting_tips);
        RelativeLayout.LayoutParams tipsLayout = (RelativeLayout.LayoutParams) tips.getLayoutParams();

        // In closed-image state the name moves from the corner label to the centered label under
        // the avatar.
        holder.setVisible(R.id.user_left_name, user.isClosedImageState() ? View.GONE : View.VISIBLE);
        holder.setVisible(R.id.user_center_name, user.isClosedImageState() ? View.VISIBLE : View.GONE);
        // Places the tip below the centered name and centers the whole block in the tile.
        tipsLayout.addRule(RelativeLayout.BELOW, R.id.user_center_name);
        tipsLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        tips.setLayoutParams(tipsLayout);

        HorizontalPageLayoutManager layoutManager = (HorizontalPageLayoutManager) getLayoutManager();
        // Tiles per page. Used below to hide the role-control button when a page shows only one
        // tile.
        int count = layoutManager.getColumns() * layoutManager.getRows();

        String mediaState = user.getMediaState();
        String onlineState = user.getOnlineState();
        // 是否关闭形象帧
        if (user.isClosedImageState()) {
            // 显示图片和提示文字
            holder.setVisible(R.id.waiting, View.VISIBLE);
            holder.setVisible(R.id.waiting_tips, View.VISIBLE);
            holder.setVisible(R.id.closed_image_state, View.GONE);
            ImageView waitingImage = (ImageView) holder.getView(R.id.waiting);
            ((BaseActivity) holder.getmContext()).displayAvatar(user.getUserId(), waitingImage);
            tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_tips_text_size);
            // Only a non-empty tip is written here. The switch below sets the tip text on every
            // path, so this text is replaced; only the visibility and size from this block remain.
            if (!TextUtils.isEmpty(user.getTips())) {
                holder.setText(R.id.waiting_tips, user.getTips());
            }
        } else {
            holder.setVisible(R.id.waiting, View.GONE);
            holder.setVisible(R.id.waiting_tips, View.GONE);
            holder.setVisible(R.id.closed_image_state, View.GONE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_name_text_size);
            userCenterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_name_text_size);
            holder.setVisible(R.id.item_selected, View.GONE);
        }

        // user_online：在线, user_net_broken：断线, user_left：用户自己离开, user_refuse:拒绝入会
        switch (onlineState) {
            // wait_join and any unrecognized state fall through to the login-waiting text.
            case "wait_join":
            default:
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_waiting));
                break;
            case "user_online":
                // A media state containing "v" counts as video on. If the bean's tip already
                // equals the load-waiting string, it is shown as is. Otherwise a user for whom
                // isContainLocalAbandonVideo holds gets the close-image text, and anyone else gets
                // their avatar plus the load-waiting text.
                if (mediaState.contains("v")){
                    if (user.getTips().equals(holder.getmContext().getString(R.string.webrtc_load_waiting))){
                        holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_load_waiting));
                        holder.setVisible(R.id.waiting_tips, View.VISIBLE);
                    } else {
                        if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null) {
                            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(user.getUserId())) {
                                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_close_image));
                            } else {
                                ImageView waitingImage = (ImageView) holder.getView(R.id.waiting);
                                ((BaseActivity) holder.getmContext()).displayAvatar(user.getUserId(), waitingImage);
                                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_load_waiting));
                            }
                        } else {
                            ImageView waitingImage = (ImageView) holder.getView(R.id.waiting);
                            ((BaseActivity) holder.getmContext()).displayAvatar(user.getUserId(), waitingImage);
                            holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_load_waiting));
                        }
                    }
                } else {
                    // Without video, every branch below ends with the close-image text, whatever
                    // the user's role or local status.
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager() == null) {
                        holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_close_image));
                    } else {
                        // 如果是自己，需要判断本地是否放弃视频
                        if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(user.getUserId())) {
                            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(user.getUserId())) {
                                // 是否主持人/管理员
                                if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(user.getUserId())
                                        || WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager(user.getUserId())) {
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
                    }
                }
                break;
            case "user_net_broken":
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_disconnected));
                break;
            case "user_refuse":
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_refresh));
                break;
            case "user_left":
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_leave));
                break;
        }

        if (getContext(holder).isGroupChat()) {
            // With no status manager, the badge and role button are hidden and the method returns
            // here. Tip color, surface attach and the log below are then skipped for this bind.
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager() == null) {
                holder.setVisible(R.id.anchor, View.GONE);
                holder.setVisible(R.id.more_role_control, View.GONE);
                return;
            }

            boolean isAnchor = WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(user.getUserId());
            holder.setVisible(R.id.anchor, isAnchor ? View.VISIBLE : View.GONE);
            // The role button shows only for other users, and only when a page holds more than one
            // tile. For example, a 1x1 grid gives count 1 and hides it.
            holder.setVisible(R.id.more_role_control, count != 1 && !isLocalUser(holder, user) ? View.VISIBLE : View.GONE);
            if (isAnchor) {
                SlantedTextView host = (SlantedTextView) holder.getView(R.id.anchor);
                host.setmSlantedText("主持");
                host.setslantedBackgroundColor(holder.getmContext().getResources().getColor(R.color.slanted_back_color));
            }
        } else {
            holder.setVisible(R.id.anchor, View.GONE);
            holder.setVisible(R.id.more_role_control, View.GONE);
        }

        // Refused users get a red tip; all other states use the half-alpha color.
        if (!onlineState.equals( "user_refuse")) {
            holder.setTextColor(R.id.waiting_tips, holder.getResources().getColor(R.color.half_alpha));
        } else {
            holder.setTextColor(R.id.waiting_tips, holder.getResources().getColor(R.color.red));
        }

        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // A closed-image user's surface is added only when it is the sole item; otherwise the
        // avatar stands alone. isAddView then filters the local user by page.
        if (surfaceView != null && (!user.isClosedImageState() || getItemCount() == 1)) {
            // 判断是否是需要添加
            boolean addView = isAddView(user, position);
            if (addView) {
                addViewByParent(container, surfaceView);
            }
        }
        showLog(user);
    }

    /**
     * 判断当前页面是否是自己
     */
    private boolean isLocalUser(ViewHolder holder, PeerConnectionBean user) {
        return getContext(holder).isLocalUser(user.getUserId());
    }

    public MainCallBack getContext(ViewHolder holder) {
        // Unchecked cast: each holder's context must implement MainCallBack, which supplies
        // isDestroy, isGroupChat and isLocalUser.
        return (MainCallBack) holder.getmContext();
    }

    private void showLog(PeerConnectionBean user) {
        if (user.getRenderWindow() != null) {
            SurfaceView surfaceView = user.getRenderWindow();
            // Logs whether the render window currently has a parent and is visible, as a check
            // after attaching.
            Log.e(TAG, "名字: " + user.getName() + " 窗口是否添加:：" + !Objects.equals(surfaceView.getParent(), null) + "   是否可见： " + (surfaceView.getVisibility() == View.VISIBLE));
        }
    }

    /**
     * 显示或隐藏视频窗口的边框
     */
    private void edgeShow(boolean show, ViewHolder holder) {
        ViewGroup container = (ViewGroup) holder.getView(R.id.content);
        // Padding is the window_bg_padding dimension when shown and 0 when hidden, the same on all
        // four sides.
        int padding = show ? holder.getmContext().getResources().getDimensionPixelSize(R.dimen.window_bg_padding) : 0;
        container.setPadding(padding, padding , padding, padding);
        if (show) {
           container.setBackgroundResource(R.drawable.window_bg_show);
        } else {
            container.setBackground(null);
        }
    }

    private boolean isAddView(PeerConnectionBean user, int position) {
        // An unset page index defaults to 0 and is stored back into the field.
        pageIndex = pageIndex == -1 ? 0 : pageIndex;
        HorizontalPageLayoutManager layoutManager = (HorizontalPageLayoutManager) getLayoutManager();
        int count = layoutManager.getColumns() * layoutManager.getRows();
        int indexStart = pageIndex * count;
        int indexEnd;
        // 数据总数是count的整数倍时，结束位置为总数据个数，否则为起始位置+count-1
        int size = getDatas().size();
        // Worked example, 2x2 grid (count 4) on page 1: with 6 items, indexStart is 4 and indexEnd
        // is 4+4-1 = 7. With 8 items, 8 % 4 is 0, so indexEnd is the size, 8. Both bounds are
        // inclusive.
        if (size % count == 0) {
            indexEnd = getDatas().size();
        } else {
            indexEnd = indexStart + count - 1;
        }
        // Remote users are always added. The local user's surface is added only when its position
        // falls inside the current page's range.
        return !WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(user.getUserId()) || (position >= indexStart && position <= indexEnd);
    }
}
