/*
 * Binds a role-control list in which position 0 is a title row and every later position is a user
 * row showing mute, camera and manager icons. The row type, compared as a string against the
 * constants, decides which fields are filled. The manager column and its clicks depend on whether
 * the local user is the host, as reported by the shared user status manager. The manager icon is
 * also hidden on the local user's own row.
 */
package com.dalleto.webrtc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.holder.ViewHolder;
import com.dalleto.webrtc.ui.base.activity.common.BaseActivity;
import com.dalleto.webrtc.ui.bean.UserRoleControlBean;

import java.util.List;

public class UserRoleControlAdpter extends CommAdapter<UserRoleControlBean> {

    /**
     * View types returned by getItemViewType. convert receives the type as a String, so it
     * compares against each constant's decimal text, for example "0".
     */
    public final int USER_ROLE_CONTROL_TITLE = 0;
    public final int USER_ROLE_CONTROL_CONTENT = 1;


    public UserRoleControlAdpter(Context context, List<UserRoleControlBean> list, List<Integer> layoutIds) {
        super(context, list, layoutIds);
    }


    /**
     * Binding happens only through the typed overload below, and this one has an empty body.
     */
    @Override
    protected void convert(ViewHolder holder, UserRoleControlBean item, int position) {

    }

    @Override
    protected void convert(ViewHolder holder, UserRoleControlBean item, int position, String type) {
        if (type.equals(USER_ROLE_CONTROL_TITLE + "")) {
            holder.setText(R.id.user_header_url_title, item.getUserName());
            holder.setText(R.id.user_name_title, item.getMutedTitle());
            holder.setText(R.id.user_action_title, item.getVideoTitle());
            // requireUserStatusManager is called here without a null check, unlike elsewhere, so
            // it must be non-null whenever this list binds.
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor()) {//根据自身角色，自身为主持，才显示管理项
                holder.setText(R.id.user_manager_title, item.getManagerTitle());
            }
            holder.setVisible(R.id.user_manager_title, !(WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor()) ? View.GONE : View.VISIBLE);
        } else {
            holder.setText(R.id.user_name, item.getUserName());
            ImageView imageView = holder.getView(R.id.user_header_url);
            ((BaseActivity) holder.getmContext()).displayAvatar(item.getUserId(), imageView);
            holder.setImageResourse(R.id.user_mute_status, item.isMutedStatus() ? R.drawable.more_action_muted_closed : R.drawable.more_action_muted_open);
            holder.setImageResourse(R.id.user_camera_status, item.isVideoStatus() ? R.drawable.more_action_camera_closed : R.drawable.more_action_camera_open);
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor()) {
                holder.setImageResourse(R.id.user_manager_status, item.isSelected() ? R.drawable.manager_on : R.drawable.manager_off);
            }
            // The manager icon is hidden when the local user is not the host, and also on the
            // host's own row.
            holder.setVisible(R.id.user_manager_status, !(WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor()) || WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(item.getUserId()) ? View.GONE : View.VISIBLE);
        }
        // Only user rows get click handlers. The manager icon is clickable only when the local
        // user is the host.
        if (!type.equals(USER_ROLE_CONTROL_TITLE + "")) {
            setOnItemChildClick(holder, position, R.id.user_mute_status);
            setOnItemChildClick(holder, position, R.id.user_camera_status);
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor()) {
                setOnItemChildClick(holder, position, R.id.user_manager_status);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the title row, and every other position is a user row.
        return position == 0 ? USER_ROLE_CONTROL_TITLE : USER_ROLE_CONTROL_CONTENT;
    }
}
