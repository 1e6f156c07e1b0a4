/*
 * Binds a broadcast row by running the shared timestamp, avatar and name binding, then showing the
 * raw message content as text in tv_system.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.xmpp.bean.MessageBean;

public class BroadCastViewHolder extends BaseViewHolder {

    public TextView tv_system;

    public BroadCastViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_system = itemView.findViewById(R.id.tv_system);
    }

    @Override
    public void bindData(Context mContext, MessageBean msgBean, Gson mGson, ChatDetailPresenter presenter) {
        super.bindData(mContext, msgBean, mGson, presenter);
        // Runs after super.bindData, which returns early on a null bean; this line would then
        // throw on the null.
        tv_system.setText(msgBean.getContent());
    }
}
