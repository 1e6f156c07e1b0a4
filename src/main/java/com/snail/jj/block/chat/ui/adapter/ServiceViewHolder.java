/*
 * Renders a service-account article card in a chat. bindData gets a ChatExtendBean the same way
 * the other holders do, cached on the message or parsed from its JSON content. It then shows the
 * message date, an optional title and introduction, and a cover image loaded with Glide. Tapping
 * the card builds a page URL from the bean, looks up the service account for this chat, and opens
 * WebViewActivity with the URL, a title and an enterprise id.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.db.cache.ServerNumCache;
import com.snail.jj.net.product.bean.ServerNumBean;
import com.snail.jj.utils.FormatTools;
import com.snail.jj.xmpp.bean.MessageBean;

public class ServiceViewHolder extends BaseViewHolder {

    public TextView tv_title;
    public View view_server_content;
    public ImageView iv_server;
    public TextView tv_time;
    public TextView tv_introduce;

    public ServiceViewHolder(@NonNull View itemView) {
        super(itemView);
        view_server_content = itemView.findViewById(R.id.view_server_content);
        tv_title = itemView.findViewById(R.id.tv_server_num_title);
        tv_introduce = itemView.findViewById(R.id.tv_introduce);
        tv_time = itemView.findViewById(R.id.tv_server_msg_time);
        iv_server = itemView.findViewById(R.id.iv_server);
    }

    @Override
    public void bindData(Context mContext, MessageBean msgBean, Gson gson, ChatDetailPresenter presenter) {
        super.bindData(mContext, msgBean, gson, presenter);

        // Reuses the bean cached on the message, or parses the JSON content once and caches the
        // result on the message.
        ChatExtendBean extendBean = msgBean.getExtendBean();
        if (extendBean == null) {
            try {
                extendBean = gson.fromJson(msgBean.getContent(), ChatExtendBean.class);
            } catch (Exception e) {
                return;
            }

            try {
                msgBean.setExtendBean(extendBean);
            } catch (Exception e) {
            }
        }

        if (extendBean == null) {
            return;
        }

        // The date is held as a string. It is parsed as a double and truncated to a long, so
        // "1500.0" gives 1500 and "1500.9" gives 1500.
        long date = (long) Double.parseDouble(msgBean.getDate());
        tv_time.setText(FormatTools.getInstance().formatBarDate(date, FormatTools.Format.FORMAT_MM_DD));

        String title = extendBean.getS_TITLE();
        String imageUrl = extendBean.getS_COVERIMAGEURL();
        if (imageUrl != null && !imageUrl.toLowerCase().startsWith("http")) {
            imageUrl = AppUrl.getBaseUrlMgr().concat(imageUrl);
        }

        // Empty or null titles and introductions are hidden rather than shown blank, and each
        // branch sets visibility explicitly.
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        if (TextUtils.isEmpty(extendBean.getS_INTRODUCE())) {
            tv_introduce.setVisibility(View.GONE);
        } else {
            tv_introduce.setVisibility(View.VISIBLE);
            tv_introduce.setText(extendBean.getS_INTRODUCE());
        }

        Glide.with(mContext).load(imageUrl).into(iv_server);


        // The anonymous listener needs an effectively final reference, and extendBean is
        // reassigned above.
        ChatExtendBean finalExtendBean = extendBean;
        view_server_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s_CONTENTS;
                if ("html".equals(finalExtendBean.getS_CONTENTTYPE())) {
                    s_CONTENTS = finalExtendBean.getS_URL();
                    if (!s_CONTENTS.toLowerCase().startsWith("http")) {
                        s_CONTENTS = "http".concat("://").concat(s_CONTENTS);
                    }
                } else {
                    s_CONTENTS = AppUrl.getBaseUrlMgr().concat(finalExtendBean.getS_CONTENTS());
                }

                // When no service account is cached for this chat's JID, the page title falls back
                // to the generic service string and the entId extra is an empty string.
                ServerNumBean server = ServerNumCache.getInstance().getSerNumByUserId(msgBean.getChatJid());

                String title = server == null ?
                        mContext.getResources().getString(R.string.chat_service) : finalExtendBean.getTitle();

                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", s_CONTENTS);
                intent.putExtra("title", title);
                intent.putExtra("validate", true);
                intent.putExtra("entId", server == null ? "" : server.getEntId());
                intent.putExtra("type", 24);
                ActivityTrans.startActivityRightIn(mContext, intent);
            }
        });

    }
}
