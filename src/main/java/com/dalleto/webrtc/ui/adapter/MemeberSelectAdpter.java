/*
 * Binds each UserRoleControlBean to a selectable row showing the user's name and an avatar loaded
 * through the hosting BaseActivity. It also shows a blue or plain selection icon chosen from
 * isSelected.
 */
package com.dalleto.webrtc.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.holder.ViewHolder;
import com.dalleto.webrtc.ui.base.activity.common.BaseActivity;
import com.dalleto.webrtc.ui.bean.UserRoleControlBean;

import java.util.List;

public class MemeberSelectAdpter extends CommAdapter<UserRoleControlBean> {


    public MemeberSelectAdpter(Context context, List<UserRoleControlBean> arrayList, int layoutId) {
        super(context, arrayList, layoutId);
    }

    @Override
    protected void convert(ViewHolder viewHolder, UserRoleControlBean userRoleControlBean, int position) {
        viewHolder.setText(R.id.user_name, userRoleControlBean.getUserName());
        // The context must be a BaseActivity, because the avatar is loaded through that cast.
        ImageView imageView = viewHolder.getView(R.id.user_header_url);
        ((BaseActivity) viewHolder.getmContext()).displayAvatar(userRoleControlBean.getUserId(), imageView);
        // The icon is redrawn from the bean on every bind, so a recycled row never keeps the
        // previous item's selection mark.
        viewHolder.setImageResourse(R.id.user_select_state, userRoleControlBean.isSelected() ? R.drawable.pop_select_blue : R.drawable.pop_un_select);
    }

    @Override
    protected void convert(ViewHolder viewHolder, UserRoleControlBean userRoleControlBean, int position, String s) {

    }
}
