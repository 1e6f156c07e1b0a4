/*
 * Binds each UserRoleControlBean to a row with the user's name, an avatar loaded through the
 * hosting BaseActivity, and accept and reject buttons. Clicks on those buttons are routed through
 * setOnItemChildClick with the row's position.
 */
package com.dalleto.webrtc.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.holder.ViewHolder;
import com.dalleto.webrtc.ui.base.activity.common.BaseActivity;
import com.dalleto.webrtc.ui.bean.UserRoleControlBean;

import java.util.List;

public class MemeberLianMaiAdpter extends CommAdapter<UserRoleControlBean> {


    public MemeberLianMaiAdpter(Context context, List<UserRoleControlBean> arrayList, int layoutId) {
        super(context, arrayList, layoutId);
    }

    @Override
    protected void convert(ViewHolder viewHolder, UserRoleControlBean userRoleControlBean, int position) {
        viewHolder.setText(R.id.user_name, userRoleControlBean.getUserName());
        // The context must be a BaseActivity, since avatar loading is done through that cast.
        ImageView imageView = viewHolder.getView(R.id.user_header_url);
        ((BaseActivity) viewHolder.getmContext()).displayAvatar(userRoleControlBean.getUserId(), imageView);
        // The reject label reads 已拒绝 when this user's LianMai record has status 2, and 拒绝
        // otherwise. Neither the status manager nor that record is null-checked, so both must
        // exist.
        viewHolder.setText(R.id.lianmai_action_no, WebRTCServiceHelper.getInstance().requireUserStatusManager().requireLianMai(userRoleControlBean.getUserId()).getStatus() == 2 ? "已拒绝" : "拒绝");
        // Both buttons are registered again on each bind, so a recycled row reports its new
        // position.
        setOnItemChildClick(viewHolder, position, R.id.lianmai_action_yes);
        setOnItemChildClick(viewHolder, position, R.id.lianmai_action_no);
    }

    @Override
    protected void convert(ViewHolder viewHolder, UserRoleControlBean userRoleControlBean, int position, String s) {
    }
}
