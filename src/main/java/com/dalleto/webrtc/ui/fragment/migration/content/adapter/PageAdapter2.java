/*
 * Binds each PeerConnectionBean participant into one cell of a paged video grid and moves that
 * participant's SurfaceView render window into the cell's DelayLayout container. The
 * three-argument convert either does a partial refresh from payloads (payload 20 redraws only the
 * speaking icon) or runs updateData, which sets the name, status tips, role badges, the render
 * window and the volume icon. The container's tag records which userId's surface it currently
 * holds, so later binds can tell a reordered cell from an unchanged one. onViewAttachedToWindow
 * re-adds a surface that has zero size, gated by isAddView. isAddView uses the pageIndex from
 * setPageIndex and the layout manager's columns times rows.
 */
package com.dalleto.webrtc.ui.fragment.migration.content.adapter;

import android.content.Context;
import android.graphics.PixelFormat;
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

import com.google.gson.Gson;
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
import com.snail.MediaSdkApi.RenderActionApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PageAdapter2 extends CommAdapter<PeerConnectionBean> {

    private static final String  TAG                    = "PageAdapter2";
    /**
     * Text size in sp given to both name labels when the participant's video is shown.
     */
    private static final int     pager_small_name_text_size = 16;
    /**
     * Text size in sp for the waiting tips while the participant's camera is closed.
     */
    private static final int     pager_small_tips_text_size = 18;

    /**
     * One-shot callbacks keyed by userId; after firing, the key is kept but mapped to null, so a
     * later get returns null either way.
     */
    private final Map<String, ViewLoadedListener> viewLoadedListeners = new HashMap<>();
    /**
     * -1 means no page has been set; isAddView treats it as page 0 and stores 0 back.
     */
    private       int            pageIndex          = -1;

    public PageAdapter2(Context context, List<PeerConnectionBean> datas, int mLayoutId) {
        super(context, datas, mLayoutId);
    }

    /**
     * Payload-string overload is left empty; all binding goes through the three-argument convert.
     */
    @Override
    protected void convert(ViewHolder holder, PeerConnectionBean data, int position, String payload) {

    }

    public void setPageIndex(int pageIndex){
        this.pageIndex = pageIndex;
    }

    /**
     * Replaces any listener already stored for the same userId; passing null disarms it without
     * removing the key.
     */
    public void setViewLoadedListener(String userId,ViewLoadedListener viewLoadedListener){
        this.viewLoadedListeners.put(userId,viewLoadedListener);
    }

    @Override
    protected void convert(ViewHolder holder, PeerConnectionBean t, int position) {
        // getContext casts the holder's context to MainCallBack, so nothing is bound once the host
        // reports it is destroyed.
        if (getContext(holder).isDestroy()) {
            return;
        }

        // Any non-empty payload list ends the bind here, even when no payload is the Integer 20;
        // the full updateData path runs only for payload-free binds.
        if (!holder.getPayloads().isEmpty()) {
            Log.e(TAG, "负载： " + new Gson().toJson(holder.getPayloads()));
            for (Object payload : holder.getPayloads()) {
                if (payload instanceof Integer && (int) payload == 20) {
                    updateSpeaking(holder, t);
                }
            }

            return;
        }



        // 更新信息
        updateData(holder, t, position);
        // The listener is posted to the parent so it runs after the current layout pass has placed
        // the surface, then it is cleared so it fires only once per registration.
        ViewLoadedListener viewLoadedListener = viewLoadedListeners.get(t.getUserId());
        if(viewLoadedListener !=null){
            holder.getmParent().post(()-> {
                viewLoadedListener.onLoaded(t.getUserId(),(SurfaceView)t.getRenderView());
                setViewLoadedListener(t.getUserId(),null);
            });

        }


        // Registers the click for the more-roles button, whose visibility updateData decides.
        setOnItemChildClick(holder, position, R.id.more_role_control);

    }

    /**
     * The id comes from the userId's hashCode, so a participant keeps the same id when the list is
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "-----getItemId: " + position);
        return getDatas().get(position).getUserId().hashCode();
    }

    /**
     * Each position is its own view type, so a holder made for position 3 is only ever reused for
     * position 3, never for position 0.
     */
    @Override
    public int getItemViewType(int position) {
        // 重要：确保 ViewType 在列表项交换时正确变化
        return position;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The range check drops NO_POSITION (-1) and indexes left stale by a shrinking list before
        // getDatas() is indexed.
        int pos = holder.getAdapterPosition();
        if (pos >= 0 && pos <= getItemCount() - 1) {
            if (getContext(holder).isDestroy()) {
                return;
            }
            PeerConnectionBean mData = getDatas().get(pos);
            DelayLayout delayLayout = (DelayLayout) holder.getView(R.id.container);

            SurfaceView surfaceView = mData.getRenderWindow();
            if (surfaceView == null) {
                return;
            }

            // Passes for any remote user, for a local user whose camera is open, or when no anchor
            // is set; only a local user with a closed camera while an anchor exists is skipped.
            if ((!mData.isClosedImageState() && WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(mData.getUserId()))
                    || !WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(mData.getUserId())
                    || TextUtils.isEmpty(WebRTCServiceHelper.getInstance().requireUserStatusManager().getAnchor())) {
                // A zero width or height means the surface has not been laid out in this cell, so
                // only that case re-adds it.
                if (surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) {
                    Log.e(TAG, "添加窗口数据信息: " + pos);

                    // 处理行或列数发生变化时的异常问题
                    boolean isAddView = isAddView(mData, pos);

                    if(isAddView) {
                        addViewByParent(delayLayout, surfaceView);
                    }
                }
            }
        }
    }

    /**
     * Order matters: labels and tips come first, then the render window is attached or detached by
     * camera state, and the speaking icon comes last. The early return in the group-chat branch
     * skips everything after it.
     */
    private void updateData(ViewHolder holder, PeerConnectionBean t, int position) {

        TextView tvName = ((TextView) holder.getView(R.id.user_left_name));
        TextView tvNameCenter = ((TextView) holder.getView(R.id.user_center_name));
        DelayLayout container = ((DelayLayout) holder.getView(R.id.container));
        SurfaceView renderWindow = t.getRenderWindow();
        // 设置边缘显示
        edgeShow(true, holder);


        // 设置用户名
        if (!TextUtils.isEmpty(t.getName())) {
            tvName.setText(t.getName());
            tvNameCenter.setText(t.getName());
        } else {// 本地数据还没有
            // 更新名称
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null) {
                // With no name on the bean, the name is looked up in the user status manager;
                // otherwise both labels are blanked so a reused holder shows no stale name.
                UserMettingStatus searchUserStatusByUserId = WebRTCServiceHelper.getInstance().requireUserStatusManager().searchUserStatusByUserId(t.getUserId());
                if (searchUserStatusByUserId != null && !TextUtils.isEmpty(searchUserStatusByUserId.getUserName())) {
                    tvName.setText(searchUserStatusByUserId.getUserName());
                    tvNameCenter.setText(searchUserStatusByUserId.getUserName());
                } else {
                    tvName.setText("");
                    tvNameCenter.setText("");
                }

            }
        }

        // Render settings apply only when the bean has a current renderer; the touch callback is
        // cleared right after ResetLocation as the existing note requires.
        if (t.getCurRender() != null) {
            t.getCurRender().setRenderFull(true);
            // 如果渲染器不会空闲回收，可以直接调用ResetLocation操作，否则一定要先试用SetTouchEventCB(null)接口取消事件处理监听器之后调用
            t.getCurRender().ResetLocation();
            t.getCurRender().SetTouchEventCB(null);
            // 让视频窗口显示在普通窗口之上
            renderWindow.setZOrderOnTop(true);
            // The media-overlay flag plus a transparent format let the name and tips views above
            // the surface stay visible.
            renderWindow.setZOrderMediaOverlay(true);
            renderWindow.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }

        TextView waitingTips = holder.getView(R.id.waiting_tips);
        // 获取 TextView 的 LayoutParams
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) waitingTips.getLayoutParams();
        // 是否显示图片
        holder.setVisible(R.id.user_left_name, t.isClosedImageState() ? View.GONE : View.VISIBLE);
        holder.setVisible(R.id.user_center_name, t.isClosedImageState() ? View.VISIBLE : View.GONE);
        // Places the tips under the centered name and centers them in the cell whichever name
        // label is visible.
        params.addRule(RelativeLayout.BELOW, R.id.user_center_name);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 重新应用到 TextView
        waitingTips.setLayoutParams(params);

        HorizontalPageLayoutManager rmg = (HorizontalPageLayoutManager) getLayoutManager();
        // pageSize is columns times rows, e.g. a 2x2 grid gives 4; a value of 1 marks main-screen
        // mode further down.
        int pageSize = rmg.getColumns() * rmg.getRows();

        // 在线状态
        String onlineState = t.getOnlineState();

        // 媒体状态
        String mediaState = t.getMediaState();

        // 判断视频状态
        if (t.isClosedImageState()) {
            // Closed camera: show the avatar and tips and enlarge the tips text; the bean's own
            // tips text is used only if non-empty, and the switch below may overwrite it.
            holder.setVisible(R.id.waiting, View.VISIBLE);
            holder.setVisible(R.id.waiting_tips, View.VISIBLE);
            holder.setVisible(R.id.closed_image_state, View.GONE);
            ImageView waitingImage = ((ImageView) holder.getView(R.id.waiting));
            ((BaseActivity) holder.getmContext()).displayAvatar(t.getUserId(), waitingImage);
            ((TextView) holder.getView(R.id.waiting_tips)).setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_tips_text_size);
            if (!TextUtils.isEmpty(t.getTips())) {
                holder.setText(R.id.waiting_tips, t.getTips());
            }
        } else {
            holder.setVisible(R.id.waiting, View.GONE);
            holder.setVisible(R.id.waiting_tips, View.GONE);
            holder.setVisible(R.id.closed_image_state, View.GONE);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_name_text_size);
            tvNameCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_name_text_size);
            holder.setVisible(R.id.item_selected, View.GONE);
        }

        // Java matches exact labels before default, so "user_refuse", "user_left" and
        // "user_net_broken" reach their own cases even though default is listed first. Any other
        // state, including "wait_join", shows the login-waiting text.
        switch (onlineState) {
            case "user_online":
                // 三种情况进行区分
                // 1. 若是正常处于连接状态时，且不是本地摄像头异常      waiting_tips 要显示成 " 视频加载中 "
                // 2. 若是处于连接状态，是本都摄像头异常的，会有本地的本地摄像头异常标记你来凸显  waiting_tips 若处于连接状态，是本都摄像头异常的，会有本地的本地摄像头异常标记你来凸显
                // 3. 若是某个人视频是关闭的，而不是用户退会摄像头权限，waiting_tips 要显示的是  会议中已禁用视频

                if (mediaState.contains("v")) {
                    // When the media state contains "v", a bean already showing the loading text
                    // keeps it and the tips are forced visible; otherwise a local camera-abandoned
                    // flag picks the closed-image text, and the loading text with the avatar is
                    // used in every other case.
                    if (t.getTips().equals(holder.getmContext().getString(R.string.webrtc_load_waiting))) {
                        holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_load_waiting));
                        holder.setVisible(R.id.waiting_tips, View.VISIBLE);
                    } else {

                        if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null && WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(t.getUserId())) { // 当前存在摄像头不可用的情况
                            holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_close_image));
                        } else {
                            ImageView waitingImage = ((ImageView) holder.getView(R.id.waiting));
                            ((BaseActivity) holder.getmContext()).displayAvatar(t.getUserId(), waitingImage);
                            holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_load_waiting));
                        }
                    }
                } else {
                    // Without "v", every branch below sets the same closed-image text; only the
                    // conditions checked differ.
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null && WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(t.getUserId())) {// 本地用户
                        if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(t.getUserId())) { // 当前存在摄像头不可用的情况
                            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(t.getUserId()) || WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager(t.getUserId())) {// 主讲人或主持人在一块进行处理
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
                break;
            case "wait_join":
            default:
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_waiting));
                break;
            case "user_refuse":
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_refresh));
                break;
            case "user_left":
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_leave));
                break;
            case "user_net_broken":
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_disconnected));
                break;
        }


        // 标记主讲人或主持人和所有角色控制弹窗
        if (getContext(holder).isGroupChat()) {
            // Anchor badge and more-roles button exist only in group chat. A pageSize of 1 or a
            // local user hides the button, e.g. a 2x2 grid shows it for remote users only.
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null) {
                boolean anchor = WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(t.getUserId());
                holder.setVisible(R.id.anchor, anchor ? View.VISIBLE : View.GONE);
                if (anchor) {
                    SlantedTextView slantedTextView = holder.getView(R.id.anchor);
                    slantedTextView.setmSlantedText("主持");
                    slantedTextView.setslantedBackgroundColor(holder.getmContext().getResources().getColor(R.color.slanted_back_color));
                }
                // 主屏模式不显示“更多角色操作下拉”，其他所有模式均显示
                boolean isShowMoreRoleControl = pageSize != 1; // 是主屏模式时不显示
                boolean localUser = isLocalUser(holder, t);// 是否是本地用户
                // 多视口模式和若是本地用户则不显示
                holder.setVisible(R.id.more_role_control, isShowMoreRoleControl && !localUser ? View.VISIBLE : View.GONE);
            } else {
                holder.setVisible(R.id.anchor, View.GONE);
                holder.setVisible(R.id.more_role_control, View.GONE);
                // With no status manager this return skips the tips color, the render window
                // handling and the speaking icon.
                return;
            }

        } else {
            holder.setVisible(R.id.anchor, View.GONE);
            holder.setVisible(R.id.more_role_control, View.GONE);
        }


        // 状态为拒绝
        if (!onlineState.equals("user_refuse")) {
            // Red marks a refused invitation; every other state uses the half-alpha color.
            holder.setTextColor(R.id.waiting_tips, holder.getResources().getColor(R.color.half_alpha));
        } else {
            holder.setTextColor(R.id.waiting_tips, holder.getResources().getColor(R.color.red));
        }

        // The tag holds the userId whose surface was last added to this container, or is empty
        // before the first add.
        String tag = (String) container.getTag();

        // Closed camera: a surface still inside another cell is pulled out and that cell's tag
        // cleared; one already here only has its last frame blanked. The container is then
        // emptied. Its tag is not reset, so reopening the camera takes the empty-container branch
        // below.
        if (t.isClosedImageState()) { // 关闭摄像头

            if (renderWindow != null) {
                ViewGroup swParent = (ViewGroup) renderWindow.getParent();
                if (swParent != container) {
                    if (swParent != null) {
                        swParent.setTag(null);
                        swParent.removeAllViews();
                    }
                } else {
                    // 设置最后一帧显示为全黑显示
                    t.getCurRender().clearLastFrame();
                }
            }

            // 重置最后一帧的渲染画面
            if (container.getChildCount() > 0) {
                // 设置最后一帧显示为全黑显示
                RenderActionApi cur = (RenderActionApi) container.getChildAt(0);
                if (cur != null) {
                    cur.clearLastFrame();
                }
                container.removeAllViews();
            }
        } else {// 打开摄像头
            // Three re-add cases: empty tag on first bind; a tag of another user, e.g. tag "A"
            // bound to user "B" after a swap, re-adds and retags "B"; a matching tag re-adds only
            // if the container has lost its child.
            if (renderWindow != null) {
                if (TextUtils.isEmpty(tag)) { // 代表第一次进入
                    addViewByParent(container, renderWindow);
                    container.setTag(t.getUserId());
                } else if (!Objects.equals(tag, t.getUserId())) { // 代表位置已经进行了交换 container.getTag()=PeerConnectionBean用户ID
                    addViewByParent(container, renderWindow);
                    container.setTag(t.getUserId());
                } else { // 防止下标值不变，但数据前移的情况
                    // 如果没有子视图则追加添加，确保数据完整性
                    if (container.getChildCount() <= 0) {
                        addViewByParent(container, renderWindow);
                        container.setTag(t.getUserId());
                    }
                }

                Log.e(TAG, "当前窗口是否一致：" + (Objects.equals(container, renderWindow.getParent()))
                        + " 是否可见：" + (renderWindow.getVisibility() == View.VISIBLE)
                        + " 宽：" + renderWindow.getWidth()
                        + " 高：" + renderWindow.getHeight());
            }
        }


        // 更新说话音量
        updateSpeaking(holder, t);
    }

    /**
     * Every caller relies on the host context implementing MainCallBack; the cast fails otherwise.
     */
    public MainCallBack getContext(ViewHolder holder) {
        return (MainCallBack) holder.getmContext();
    }

    /**
     * 是否是本地用户
     */
    private boolean isLocalUser(ViewHolder holder, PeerConnectionBean t) {
        return getContext(holder).isLocalUser(t.getUserId());
    }

    /**
     * true applies the window_bg_padding dimension on all sides plus the window background; false
     * removes both. This adapter only passes true.
     */
    private void edgeShow(boolean key, ViewHolder holder) {
        ViewGroup content = holder.getView(R.id.content);
        int padding = 0;
        if (key) {
            padding = holder.getmContext().getResources().getDimensionPixelSize(R.dimen.window_bg_padding);
        }
        content.setPadding(padding, padding, padding, padding);
        if (key) {
            content.setBackgroundResource(R.drawable.window_bg_show);
        } else {
            content.setBackground(null);
        }
    }

    /**
     * 更新说话情况
     */
    private void updateSpeaking(ViewHolder holder, PeerConnectionBean t) {
        // The icon is shown only for online users; speaking below 0 maps to vol0, 0 to vol1, 1 to
        // vol2, 2 to vol3, and 3 or more to vol4.
        if (Objects.equals(t.getOnlineState(), "user_online")) {
            holder.setVisible(R.id.cur_speaking, View.VISIBLE);
            int res = t.getSpeaking() < 0 ? R.drawable.vol0 : t.getSpeaking() == 0 ? R.drawable.vol1 : t.getSpeaking() == 1 ? R.drawable.vol2 : t.getSpeaking() == 2 ? R.drawable.vol3 : R.drawable.vol4;
            holder.setImageResourse(R.id.cur_speaking, res);
        } else {
            holder.setVisible(R.id.cur_speaking, View.GONE);
        }
    }

    /**
     * Remote users always pass; a local user passes only when pos lies in the current page's index
     * range.
     */
    private boolean isAddView(PeerConnectionBean t, int pos) {
        int firstPageIndex = this.pageIndex == -1 ? 0 : this.pageIndex;
        this.pageIndex = firstPageIndex;
        HorizontalPageLayoutManager rmg = (HorizontalPageLayoutManager) getLayoutManager();
        int pageSize = rmg.getColumns() * rmg.getRows();

        // For 10 items on a 2x2 grid at page 0, the range is 0 to 3, so a local user at pos 5
        // returns false.
        int startIndex = firstPageIndex * pageSize;          // 当前页面的起始索引

        int endIndex = startIndex + pageSize - 1;      // 当前页面的结束索引
        // When the item count divides evenly by pageSize, the end becomes the item count, e.g.
        // page 1 of 8 items on a 2x2 grid spans 4 to 8 instead of 4 to 7.
        if (getDatas().size() % pageSize == 0) {
            endIndex = getDatas().size();
        }

        // 如果是本地用户，处理行或列数发生变化时的异常问题
        if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(t.getUserId()) || (pos >= startIndex && pos <= endIndex)) {
            return true;
        }

        return false;
    }

}
