/*
 * Binds a system message that is either a notification or a broadcast, depending on whether the
 * chat JID is a broadcast JID. Notifications hide the company header and always show the bottom
 * link. Broadcasts take a ChatExtendBean (cached or parsed from the JSON content) and fill a
 * company header, a title and rich-text content. They show the bottom link only when the content
 * runs past eight lines. In both cases the bottom link opens BroadCastDetailActivity for the
 * message.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.BroadCastDetailActivity;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.utils.HightLightNumsUtil;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

public class SysNotifyViewHolder extends BaseViewHolder {

    public TextView tv_title;
    public TextView tv_content;
    public TextView tv_bottom;
    public View v_line;
    public ImageView icon;
    public TextView tv_com_name;

    public SysNotifyViewHolder(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        tv_com_name = itemView.findViewById(R.id.tv_com_name);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_content = itemView.findViewById(R.id.tv_content);
        tv_bottom = itemView.findViewById(R.id.tv_bottom);
        v_line = itemView.findViewById(R.id.v_line);
    }

    @Override
    public void bindData(Context context, MessageBean bean, Gson gson, ChatDetailPresenter presenter) {
        super.bindData(context, bean, gson, presenter);

        // 通知
        if (!XmppTools.getInstance().isBrodcastByJid(bean.getChatJid())) {
            icon.setVisibility(View.GONE);
            tv_com_name.setVisibility(View.GONE);
            tv_bottom.setVisibility(View.VISIBLE);
            v_line.setVisibility(View.VISIBLE);
        }else {
            // 广播
            ChatExtendBean extendBean = bean.getExtendBean();
            if (extendBean == null) {
                try {
                    extendBean = gson.fromJson(bean.getContent(), ChatExtendBean.class);
                } catch (Exception e) {
                    return;
                }

                try {
                    bean.setExtendBean(extendBean);
                } catch (Exception e) {
                }
            }

            if (extendBean == null) {
                return;
            }
            {
                //判断企业个数
                if(EntCache.getInstance().getEntsList().size()>1) {
                    icon.setVisibility(View.VISIBLE);
                    tv_com_name.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(extendBean.getS_ENT_LOGO())) {
                        icon.setImageDrawable(ThemeUtils.getDrawableByAttr(context, R.attr.icon_contact_company));
                    } else {
                        String logoUrl = AppUrl.getBaseUrlMgr().concat(extendBean.getS_ENT_LOGO());
                        Glide.with(context).load(logoUrl).into(icon);
                    }
                    tv_com_name.setText(extendBean.getS_ENT_NAME());
                }else{
                    icon.setVisibility(View.GONE);
                    tv_com_name.setVisibility(View.GONE);
                }
            }

            // The line limit is cleared before measuring, because a recycled view may still hold
            // the 8-line limit from an earlier message. The posted check runs after the text below
            // is set and laid out, so getLineCount counts the new content.
            tv_content.setMaxLines(Integer.MAX_VALUE);
            tv_content.post(new Runnable() {
                @Override
                public void run() {
                    // For example, 12 lines are clamped to 8 and reveal the bottom link and
                    // divider, while 5 lines hide both.
                    if (tv_content.getLineCount() > 8) {
                        tv_content.setMaxLines(8);
                        tv_bottom.setVisibility(View.VISIBLE);
                        v_line.setVisibility(View.VISIBLE);
                    } else {
                        tv_bottom.setVisibility(View.GONE);
                        v_line.setVisibility(View.GONE);
                    }
                }
            });

            // Both the link and the content view are tagged with this message's bean.
            tv_bottom.setTag(extendBean);
            tv_title.setText(extendBean.getS_TITLE());

            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            //使用富文本显示内容 富文本支持超链接
            SpannableString spanStr = new HightLightNumsUtil(context).highLightNums(FaceUtils.getInstace().formatContent(extendBean.getS_CONTENTS(), context), null);
            tv_content.setText(spanStr);
            tv_content.setTag(extendBean);
        }
        // The listener is set in both branches and hands the whole message to the detail screen.
        tv_bottom.setOnClickListener(view -> BroadCastDetailActivity.newInstance(context, bean));
    }
}
