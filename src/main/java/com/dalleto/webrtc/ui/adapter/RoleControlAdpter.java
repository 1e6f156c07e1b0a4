/*
 * Binds RoleControlBean items to rows. Each row shows the bean's description and an icon chosen
 * from its numeric type.
 */
package com.dalleto.webrtc.ui.adapter;

import android.content.Context;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.holder.ViewHolder;
import com.dalleto.webrtc.ui.bean.RoleControlBean;

import java.util.List;

public class RoleControlAdpter extends CommAdapter<RoleControlBean> {
    public RoleControlAdpter(Context context, List<RoleControlBean> arrayList, int layoutId) {
        // The layout passed in must contain user_action_description and user_action, which convert
        // fills on every bind.
        super(context, arrayList, layoutId);
    }

    @Override
    protected void convert(ViewHolder viewHolder, RoleControlBean roleControlBean, int position) {
        viewHolder.setText(R.id.user_action_description, roleControlBean.getDescription());
        int res;
        // Type 0 maps to the muted icon and type 1 to the camera icon. Any other value, for
        // example 2 or -1, falls through to the message icon.
        if (roleControlBean.getType() == 0) {
            res = R.drawable.more_action_muted_closing;
        } else if (roleControlBean.getType() == 1) {
            res = R.drawable.more_action_camera_closing;
        } else {
            res = R.drawable.message_pop;
        }
        viewHolder.setImageResourse(R.id.user_action, res);
    }

    @Override
    protected void convert(ViewHolder viewHolder, RoleControlBean roleControlBean, int position, String s) {

    }
}
