/*
 * Binds each call participant to one grid cell: it sets the name labels, moves the participant's
 * render SurfaceView into the cell's container, and sets the tips, avatar, role badge and control
 * button. The layout manager attached to the adapter selects one of three modes: float, gallery or
 * horizontal paging. The caller supplies shared state that binding reads: pageIndex for paging,
 * one-shot view-loaded listeners keyed by user id, and a listener that is told when the gallery's
 * large cell is bound. The reorder and remove helpers change the data list and then send the
 * matching notify calls, which triggers rebinding.
 */
package com.dalleto.webrtc.ui.adapter;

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
import com.dalleto.webrtc.ui.adapter.layoutmanager.FloatLayoutCommonManager;
import com.dalleto.webrtc.ui.adapter.layoutmanager.GalleryLayoutManager;
import com.dalleto.webrtc.ui.adapter.layoutmanager.HorizontalPageLayoutManager;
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

public class RvAdapter extends CommAdapter<PeerConnectionBean> {
    private static final String TAG = RvAdapter.class.getSimpleName();
    /**
     * Listeners that fire once, keyed by user id. convert posts the callback and then stores null
     * under the same key, so a later bind of that user finds nothing to call until someone
     * registers again.
     */
    private final Map<String, ViewLoadedListener> viewLoadedListeners = new HashMap<>();
    /**
     * -1 means no page has been set yet. Horizontal mode treats it as page 0 and writes that 0
     * back into this field.
     */
    private int pageIndex = -1;

    public RvAdapter(Context context, List<PeerConnectionBean> list, int layoutId) {
        super(context, list, layoutId);
    }


    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;//头尾
    private int TYPE_FOOTER = 1002;

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView keeps a separate holder pool per
        // position. A holder bound at one position is never reused for a different position.
        return position; // 使用唯一视图类型
    }

    private LargeViewListener largeViewListener;

    public void setLargeViewListener(LargeViewListener largeViewListener) {
        this.largeViewListener = largeViewListener;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * A second registration for the same user replaces the first before it fires. Passing null
     * cancels a pending callback.
     */
    public void setViewLoadedListener(String userId, ViewLoadedListener viewLoadedListener) {
        viewLoadedListeners.put(userId, viewLoadedListener);
    }

    /**
     * 绑定数据
     */
    @Override
    protected void convert(final ViewHolder holder, final PeerConnectionBean item, final int position) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "数据绑定:" + position);
        // updateMode can return early, for example when the activity is destroyed. Even then,
        // control comes back here and the listener and click registration below still run.
        updateMode(holder, item, position);
        final ViewLoadedListener listener = viewLoadedListeners.get(item.getUserId());
        if (listener != null) {
            // The callback is queued on the cell's view. It therefore runs after this bind has
            // finished and the render view has been placed in the container. getRenderView must be
            // a SurfaceView or the cast throws.
            holder.getmParent().post(() -> {
                listener.onLoaded(item.getUserId(), (SurfaceView) item.getRenderView());
                setViewLoadedListener(item.getUserId(), null);
            });
        }
        setOnItemChildClick(holder, position, R.id.more_role_control);
    }

    @Override
    public long getItemId(int position) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "-----getItemId: " + position);
        String userId = getDatas().get(position).getUserId();
        // The id is the user id's hash, so it follows the participant rather than the position.
        // The user id must be non-null, and two ids with equal hashes get the same item id.
        return userId.hashCode(); // 返回数据项的唯一标识
    }


    /**
     * Binding in this adapter goes through the three-argument convert, and this typed overload has
     * an empty body.
     */
    @Override
    protected void convert(ViewHolder holder, PeerConnectionBean t, int position, String type) {

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        // When a cell leaves the window and its container holds exactly one child, that child is
        // hidden and detached. The child must be a SurfaceView, or the cast throws. Detaching
        // frees it to be attached to another parent later. A container with zero or several
        // children is left as it is.
        super.onViewDetachedFromWindow(holder);
        RelativeLayout linearLayout = holder.getView(R.id.container);
        if (linearLayout.getChildCount() == 1) {
            SurfaceView child = (SurfaceView) linearLayout.getChildAt(0);
            child.setVisibility(View.GONE);
            linearLayout.removeAllViews();
        }
    }

    /**
     * Swaps the two entries and reports a move. It then rebinds every position between them,
     * inclusive. For example, from 1 to 4 rebinds positions 1 through 4, a count of |1-4|+1 = 4.
     */
    public void itemMove(int fromPosition, int toPosition) {
        Collections.swap(getDatas(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(fromPosition - toPosition) + 1);
    }

    /**
     * Makes the same swap as itemMove but rebinds every item instead of a range.
     */
    public void itemMoveRefresh(int fromPosition, int toPosition) {
        Collections.swap(getDatas(), fromPosition, toPosition);
        notifyDataSetChanged();
    }

    /**
     * Runs in this order: name labels, then resetting the render surface, then mode-specific
     * layout, then the tip text chosen from the online state, then role badges, then the tip
     * colour. Any step can override visibility set by an earlier one.
     */
    private void updateMode(ViewHolder holder, final PeerConnectionBean item, int position) {
        TextView contentName = holder.getView(R.id.user_left_name);
        TextView center_tips = holder.getView(R.id.user_center_name);
        if (!TextUtils.isEmpty(item.getName())) {
            contentName.setText(item.getName());
            center_tips.setText(item.getName());
        } else {
            // If the item has no name, the name is looked up through the user status manager and
            // falls back to an empty string. If there is no manager, both labels keep the text
            // they had before.
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null) {
                UserMettingStatus entity = WebRTCServiceHelper.getInstance().requireUserStatusManager().searchUserStatusByUserId(item.getUserId());
                String name = entity != null && !TextUtils.isEmpty(entity.getUserName()) ? entity.getUserName() : "";
                contentName.setText(name);
                center_tips.setText(name);
            }
        }
        final RelativeLayout container = holder.getView(R.id.container);
        // The container is emptied first so that a cell never shows a stale render view. Each mode
        // branch below adds the current one back.
        container.removeAllViews();
        if (item.getCurRender() != null) {
            String remoteUserId = getContext(holder).remoteUserId();
            boolean isNoRemote = TextUtils.isEmpty(remoteUserId);

            // A view can have only one parent, so the render window is pulled out of wherever it
            // currently sits before it is re-added. getRenderWindow must be non-null whenever
            // getCurRender is.
            ViewGroup parent = (ViewGroup) item.getRenderWindow().getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            // With a remote user set, full rendering is off only for the remote user when that
            // user is not also local. For example, remote "B" and item "B" give false, while item
            // "A" gives true. With no remote user, every cell renders full.
            if (!isNoRemote) {
                boolean isRemoteUserId = getContext(holder).remoteUserId().equals(item.getUserId());
                // A destroyed activity stops the whole update at this point. Labels are already
                // set, but the layout, tips and badges are left untouched.
                if (getContext(holder).isDestroy()) {
                    return;
                }
                boolean isLocalUserId = isLocalUser(holder, item);
                item.getCurRender().setRenderFull(!isRemoteUserId || isLocalUserId);
            } else {
                item.getCurRender().setRenderFull(true);
            }
            // Each bind resets the render position and attaches a new gesture handler built around
            // the render view.
            item.getCurRender().ResetLocation();
            item.getCurRender().SetTouchEventCB(new GestureViewManager(holder.getmContext(), item.getRenderView()));
        }

        TextView tipsTextView = holder.getView(R.id.waiting_tips);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsTextView.getLayoutParams();
        // Float and gallery layouts share the label placement below: the left name is shown and
        // the tips are not anchored below the centre name.
        boolean isGallery = (getLayoutManager() instanceof GalleryLayoutManager) || getLayoutManager() instanceof FloatLayoutCommonManager;

        if (isGallery) {
            holder.setVisible(R.id.user_left_name, View.VISIBLE);
            holder.setVisible(R.id.user_center_name, View.GONE);
            // Using 0 as the anchor removes an earlier BELOW rule. This matters because the same
            // params object is changed on every bind.
            params.addRule(RelativeLayout.BELOW, 0);
        } else {
            holder.setVisible(R.id.user_left_name, item.isClosedImageState() ? View.GONE : View.VISIBLE);
            holder.setVisible(R.id.user_center_name, item.isClosedImageState() ? View.VISIBLE : View.GONE);
            int belowViewId = R.id.user_center_name;
            params.addRule(RelativeLayout.BELOW, belowViewId);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        tipsTextView.setLayoutParams(params);
        // Float mode: a cell with a closed image shows the avatar and tips. Other cells hide the
        // placeholders and show the render view.
        if (getLayoutManager() instanceof FloatLayoutCommonManager) {
            if (item.isClosedImageState()) {
                holder.setVisible(R.id.waiting, View.GONE);
                holder.setVisible(R.id.waiting_tips, View.VISIBLE);
                holder.setVisible(R.id.closed_image_state, View.VISIBLE);
                ImageView imageView = holder.getView(R.id.closed_image_state);
                ((BaseActivity) holder.getmContext()).displayAvatar(item.getUserId(), imageView);
                TextView textView = holder.getView(R.id.waiting_tips);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_tips_text_size);
                if (TextUtils.isEmpty(item.getTips())) {
                    holder.setText(R.id.waiting_tips, item.getTips());
                }
            } else {
                holder.setVisible(R.id.waiting, View.GONE);
                holder.setVisible(R.id.waiting_tips, View.GONE);
                holder.setVisible(R.id.closed_image_state, View.GONE);
            }

            SurfaceView surfaceView = (SurfaceView) item.getRenderView();
            if (surfaceView != null) {
                addViewByParent(container, item.getRenderView());
                // Position 1 is the small window placed over the others, so its surface gets top
                // z-order. All other positions have top z-order cleared explicitly.
                if (position == 1) {
                    surfaceView.setZOrderOnTop(true);//小窗口显示在最顶层
                    surfaceView.setZOrderMediaOverlay(true); //小窗口显示在SurfaceView顶层
                } else {
                    surfaceView.setZOrderOnTop(false);
                    surfaceView.setZOrderMediaOverlay(false);
                }
                surfaceView.setVisibility(View.VISIBLE);
            }
            contentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_name_text_size);
            center_tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_name_text_size);
            holder.setVisible(R.id.item_selected, View.GONE);
        } else if (getLayoutManager() instanceof GalleryLayoutManager) {
            // The large-view listener is only told when the bound position is the gallery's large
            // position.
            if (largeViewListener != null && ((GalleryLayoutManager) getLayoutManager()).getLargePosition() == position) {
                largeViewListener.onChanged(((GalleryLayoutManager) getLayoutManager()).getLargePosition());
            }
            holder.setVisible(R.id.item_selected, ((GalleryLayoutManager) getLayoutManager()).getLargePosition() == position ? View.VISIBLE : View.GONE);
            TextView textView = holder.getView(R.id.waiting_tips);
            holder.setVisible(R.id.waiting, View.GONE);
            holder.setVisible(R.id.waiting_tips, View.VISIBLE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, gallery_small_tips_text_size);
            contentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, gallery_small_name_text_size);
            holder.setVisible(R.id.closed_image_state, View.VISIBLE);
            ImageView imageView = holder.getView(R.id.closed_image_state);
            ((BaseActivity) holder.getmContext()).displayAvatar(item.getUserId(), imageView);
            if (!TextUtils.isEmpty(item.getTips())) {
                // In gallery, the loading-wait tip is shown as the closed text. Any other
                // non-empty tip is shown unchanged.
                final String tips = holder.getResources().getString(R.string.webrtc_load_waiting).equals(item.getTips()) ? holder.getResources().getString(R.string.webrtc_login_closed) : item.getTips();
                holder.setText(R.id.waiting_tips, tips);
            }
            if (item.getCurRender() != null) {
                // Gallery tiles disable touch on the render, and their render view is made
                // visible.
                item.getCurRender().EnableTouchEvent(false);
                item.getRenderView().setVisibility(View.VISIBLE);
            }
        } else {//横方向列表
            // Horizontal paging needs a page index, and an unset -1 is stored as page 0.
            pageIndex = (pageIndex == -1 ? 0 : pageIndex);
            HorizontalPageLayoutManager layoutManager = (HorizontalPageLayoutManager) getLayoutManager();
            int pageCount = layoutManager.getRows() * layoutManager.getColumns();
            int startIndex = pageIndex * pageCount;
            // With a 2×2 grid, pageCount is 4. On page 1 with 10 items, the range is 4..7. If
            // there are fewer items than one page, for example 3, then 3/4 == 0 and endIndex
            // becomes the list size, 3. Rows times columns must be non-zero or the division
            // throws.
            int endIndex = getDatas().size() / pageCount == 0 ? getDatas().size() : (startIndex + pageCount - 1);

            if (item.isClosedImageState()) {
                holder.setVisible(R.id.waiting, View.VISIBLE);
                holder.setVisible(R.id.waiting_tips, View.VISIBLE);
                holder.setVisible(R.id.closed_image_state, View.GONE);
                ImageView imageView = holder.getView(R.id.waiting);
                ((BaseActivity) holder.getmContext()).displayAvatar(item.getUserId(), imageView);
                TextView textView = holder.getView(R.id.waiting_tips);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_tips_text_size);
                if (!TextUtils.isEmpty(item.getTips())) {
                    holder.setText(R.id.waiting_tips, item.getTips());
                }
            } else {
                holder.setVisible(R.id.waiting, View.GONE);
                holder.setVisible(R.id.waiting_tips, View.GONE);
                holder.setVisible(R.id.closed_image_state, View.GONE);
                // A media state containing "v" marks a video stream. Only then is the render view
                // attached in this mode.
                if (item.getMediaState().contains("v")) { //有视频流
                    // On one-cell pages, the item's render view is attached with touch enabled.
                    // The render view must implement RenderActionApi for the cast.
                    if (position >= startIndex && position <= endIndex && pageCount == 1) {
                        addViewByParent(container, item.getRenderView());
                        ((RenderActionApi) item.getRenderView()).EnableTouchEvent(true);
                        if (isLocalUser(holder, item)) {
                            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "全屏状态： " + "本地用户 ");
                        }
                        // With one cell per page, startIndex equals endIndex equals pageIndex once
                        // the list has items. For example, page 2 gives the range 2..2. Visibility
                        // is then VISIBLE when position equals pageIndex and GONE otherwise, and
                        // it is changed only when it differs.
                        if (pageIndex == 0) {
                            View renderView = getDatas().get(position).getRenderView();
                            if (position == pageIndex) {
                                if (renderView != null && renderView.getVisibility() != View.VISIBLE) {
                                    renderView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (renderView != null && renderView.getVisibility() != View.GONE) {
                                    renderView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (pageIndex == position) {
                                View renderView = item.getRenderView();
                                if (renderView != null && renderView.getVisibility() != View.VISIBLE) {
                                    renderView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                View renderView = getDatas().get(position).getRenderView();
                                if (renderView != null && renderView.getVisibility() != View.GONE) {
                                    renderView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else if (pageCount > 1) {
                        if (item.getCurRender() != null) {
                            addViewByParent(container, item.getRenderView());
                            item.getCurRender().EnableTouchEvent(false);
                            View childItemView = item.getRenderView();
                            childItemView.setVisibility(position >= startIndex && position <= endIndex ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
            contentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_name_text_size);
            center_tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, pager_small_name_text_size);
            holder.setVisible(R.id.item_selected, View.GONE);
            // Debug logging of whether the render view has a parent and whether it is visible.
            if (item.getRenderView() != null && item.getRenderView().getParent() != null) {
                String isCon = item.getRenderView().getParent() != null ? "存在 " : "不存在";
                String cont = item.getRenderView().getVisibility() == View.VISIBLE ? "可见" : "不可见";
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "name:  " + item.getName() + " 是否在视图上: " + isCon + " 是否可见: " + cont);
            }
        }


        // Both states must be non-null: the switch on onlineState and the contains call on
        // mediaState throw on null. Each case writes the waiting_tips text, and this overrides any
        // tip set earlier.
        final String mediaState = item.getMediaState();
        String onlineState = item.getOnlineState();
        switch (onlineState) {
            case "wait_join":
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_waiting));
                break;
            case "user_online":
                if (mediaState.contains("v")) {
                    // When video is present and the tip equals the loading-wait text, the tip is
                    // kept. getTips must be non-null here.
                    if (item.getTips().equals(holder.getmContext().getString(R.string.webrtc_load_waiting))) {
                        holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_load_waiting));
                        holder.setVisible(R.id.waiting_tips, getLayoutManager() instanceof GalleryLayoutManager ? View.GONE : View.VISIBLE);

                    } else {
                        // Video the local user has dropped shows the close-image text. In
                        // horizontal mode, otherwise, the avatar is shown in the waiting image
                        // with the loading text. Any other mode hides the tip.
                        if (WebRTCServiceHelper.getInstance().requireUserStatusManager() != null && WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(item.getUserId())) {
                            holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_close_image));
                        } else if (getLayoutManager() instanceof HorizontalPageLayoutManager) {//横列表
                            ImageView imageView = holder.getView(R.id.waiting);
                            ((BaseActivity) holder.getmContext()).displayAvatar(item.getUserId(), imageView);
                            holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_load_waiting));
                        } else {
                            holder.setVisible(R.id.waiting_tips, View.GONE);
                        }
                    }
                } else if (!mediaState.contains("v")) {
                    // Without video, each nested branch below sets the same close-image tip,
                    // whatever the local and role checks return.
                    if ((WebRTCServiceHelper.getInstance().requireUserStatusManager() != null && WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(item.getUserId()))) {
                        if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(item.getUserId())) {
                            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(item.getUserId()) || WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager(item.getUserId())) {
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
            case "user_refuse":
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_refresh));
                break;
            case "user_net_broken":
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_disconnected));
                break;
            default:
                holder.setText(R.id.waiting_tips, holder.getmContext().getString(R.string.webrtc_login_waiting));
                break;
        }
        // Group chat shows the host badge and the role control button. If there is no user status
        // manager, both are hidden and the update returns, skipping the tip colour and the log.
        if (getContext(holder).isGroupChat()) {
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager() == null) {
                holder.setVisible(R.id.anchor, View.GONE);
                holder.setVisible(R.id.more_role_control, View.GONE);
                return;
            }
            boolean isAnchor = WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(item.getUserId());
            holder.setVisible(R.id.anchor, isAnchor ? View.VISIBLE : View.GONE);
            if (isAnchor) {
                SlantedTextView tvSelected = (SlantedTextView) holder.getView(R.id.anchor);
                tvSelected.setmSlantedText("主持");
                tvSelected.setslantedBackgroundColor(holder.getmContext().getResources().getColor(R.color.slanted_back_color));
            }
            //管理角色控制按钮显示
            if (getLayoutManager() instanceof HorizontalPageLayoutManager) {
                HorizontalPageLayoutManager layoutManager = (HorizontalPageLayoutManager) getLayoutManager();
                int pageCount = layoutManager.getRows() * layoutManager.getColumns();
                // The control button appears only on multi-cell horizontal pages and never on the
                // local user's own cell.
                boolean isshow = pageCount == 1 ? false : true;
                boolean judgeLocal = isLocalUser(holder, item);
                holder.setVisible(R.id.more_role_control, isshow && !judgeLocal ? View.VISIBLE : View.GONE);
            } else {
                holder.setVisible(R.id.more_role_control, View.GONE);
            }

        } else {//1对1情况下，//本地或者者远端不显示主持头标
            holder.setVisible(R.id.anchor, View.GONE);
            holder.setVisible(R.id.more_role_control, View.GONE);
        }
        // A refused user's tip is red, and every other state uses the half-alpha colour.
        if (!onlineState.equals("user_refuse")) {
            holder.setTextColor(R.id.waiting_tips, holder.getResources().getColor(R.color.half_alpha));
        } else {
            holder.setTextColor(R.id.waiting_tips, holder.getResources().getColor(R.color.red));
        }
        showLog(item);
    }

    /**
     * After removing, the tail is rebound so that later cells pick up their shifted positions. For
     * example, with 5 items, removing 2 leaves 4 and rebinds positions 2..3. Removing the last
     * item skips the range update.
     */
    public void remove(int position) {
        getDatas().remove(position);
        notifyItemRemoved(position);
        if (position != getDatas().size()) { // 如果移除的是最后一个，忽略
            notifyItemRangeChanged(position, getDatas().size() - position);//表示包括和它后面连着的item从position后的后几个，获取影响范围.
        }
    }

    private boolean isLocalUser(ViewHolder holder, PeerConnectionBean item) {
        return getContext(holder).isLocalUser(item.getUserId());
    }

    /**
     * The holder's context must implement MainCallBack or the cast throws. isLocalUser and the
     * remote and destroy checks all depend on this.
     */
    public MainCallBack getContext(ViewHolder holder) {
        return (MainCallBack) holder.getmContext();
    }

    /**
     * Text sizes in sp, used through TypedValue.COMPLEX_UNIT_SP.
     */
    private static final int pager_small_name_text_size = 16;
    private static final int pager_small_tips_text_size = 18;
    private static final int gallery_small_name_text_size = 8;
    public static final int gallery_small_tips_text_size = 12;
    public static final int gallery_bigger_name_text_size = 20;
    public static final int gallery_bigger_tips_text_size = 22;


    /**
     * Logs at error level whether the render window has a parent and whether it is visible. It
     * does nothing when there is no render window.
     */
    private void showLog(PeerConnectionBean item) {
        if (item.getRenderWindow() != null) {
            SurfaceView surfaceView = item.getRenderWindow();
            boolean isAddSurfaceView = !Objects.equals(surfaceView.getParent(), null);
            boolean isVisiable = (surfaceView.getVisibility() == View.VISIBLE);
            Log.e(TAG, "名字: " + item.getName() + " 窗口是否添加:：" + isAddSurfaceView + "   是否可见： " + isVisiable);
        }
    }

    /**
     * Receives the gallery large position each time the cell at that position is bound.
     */
    public interface LargeViewListener {
        void onChanged(int position);
    }
}
