/*
 * List adapter that binds each MoreActionBean to one row. It puts the bean's icon resource into
 * action_more_img and its title into action_more_text, using a layout id chosen by the caller.
 */
package com.dalleto.webrtc.ui.adapter;

import android.content.Context;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.holder.ViewHolder;
import com.dalleto.webrtc.ui.bean.MoreActionBean;

import java.util.List;

public class ActionControlAdpter extends CommAdapter<MoreActionBean> {
    public ActionControlAdpter(Context context, List<MoreActionBean> arrayList, int layoutId) {
        // The layout passed in must contain both action_more_img and action_more_text, since
        // convert writes to those ids on every bind.
        super(context, arrayList, layoutId);
    }

    @Override
    protected void convert(ViewHolder viewHolder, MoreActionBean moreAction, int position) {
        viewHolder.setImageResourse(R.id.action_more_img, moreAction.getIcon());
        viewHolder.setText(R.id.action_more_text, moreAction.getTitle());
    }

    @Override
    protected void convert(ViewHolder viewHolder, MoreActionBean moreAction, int position, String s) {

    }
}
