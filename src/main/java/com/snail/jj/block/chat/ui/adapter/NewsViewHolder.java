/*
 * Renders a news or service-account message as a card with a thumbnail, a title and a summary, and
 * opens it in WebViewActivity when tapped. The constructor looks up the views once. bindData runs
 * BaseViewHolder's binding first, then sizes the card, wires the gesture listeners, picks a
 * thumbnail from the bitmap cache and fills the text. Service messages hold JSON that is parsed
 * into a ChatExtendBean and stored back on the message, so later binds of the same message skip
 * the parsing.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.bitmap.BitmapCacheManager;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailAdapter;
import com.snail.jj.block.chat.ui.adapter.other.ChatItemLongClickListener;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.xmpp.bean.MessageBean;

public class NewsViewHolder extends BaseViewHolder {

    /**
     * Card container found by the ll_news id; it receives the click, long-press and touch
     * listeners.
     */
    public View rl_news;

    public ImageView iv_thumb;

    public TextView tv_title;

    public TextView tv_content;


    public NewsViewHolder(@NonNull View itemView) {
        super(itemView);
        rl_news = itemView.findViewById(R.id.ll_news);
        iv_thumb = itemView.findViewById(R.id.iv_thumb);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_content = itemView.findViewById(R.id.tv_content);
    }

    @Override
    public void bindData(final Context mContext, final MessageBean msgBean, Gson gson, ChatDetailPresenter presenter) {

        super.bindData(mContext, msgBean, gson, presenter);

        // The card width is set to the adapter's maximum thumbnail width by changing the existing
        // layout params.
        int width = ChatDetailAdapter.IMAGE_THUMB_MAX_WIDTH;
        ViewGroup.LayoutParams params = rl_news.getLayoutParams();
        params.width = width;

        // 绑定长按事件监听器
        ChatItemLongClickListener listener = new ChatItemLongClickListener(mContext, msgBean, presenter);
        // The same listener object handles both long press and touch, and it is bound to this
        // message and presenter.
        rl_news.setOnLongClickListener(listener);
        rl_news.setOnTouchListener(listener);

        // 新闻标题的字体大小
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_news_title);
        // Large title fonts get one line and others get two: at 20sp the title is one line, and at
        // 18sp or below it has two.
        tv_title.setLines(ChatDetailAdapter.mFontSize_news_title > 18 ? 1 : 2);

        // 优先使用缓存的缩略图，没有则显示默认图标
        Bitmap bMap = BitmapCacheManager.getInstance().get(msgBean);
        if(bMap == null) {
            iv_thumb.setImageResource(R.mipmap.icon_logo);
        } else {
            iv_thumb.setImageBitmap(bMap);
        }

        /**
         * 服务号消息内容格式为 ChatExtendBean(title, content)
         */
        String type = msgBean.getType();
        if(type != null) {
            // Lowercasing lets "Service" or "SERVICE" take the service branch. A null type falls
            // to the else branch.
            type = type.toLowerCase();
        }
        ChatExtendBean newsContent = null;
        if("service".equals(type)) {

            // 处理服务号解析
            newsContent = msgBean.getExtendBean();

            // 本地未解析，先解析
            if(newsContent == null) {
                try {
                    newsContent = gson.fromJson(msgBean.getContent(), ChatExtendBean.class);
                    msgBean.setExtendBean(newsContent);
                } catch (Exception e) {
                    // 不规范的消息
                }
            }

            // When parsing threw or returned null, the raw content and URL are shown, as in the
            // non-service case.
            if(newsContent == null) {

                tv_title.setText(msgBean.getContent());
                tv_content.setText(msgBean.getUrl());
            } else {
                tv_title.setText(newsContent.getTitle());
                tv_content.setText(newsContent.getContent());
            }
        } else {

            // 其他类型直接显示内容和链接
            tv_title.setText(msgBean.getContent());
            tv_content.setText(msgBean.getUrl());
        }

        // Captured for the click listener. It is null for non-service messages and for service
        // content that could not be parsed.
        final ChatExtendBean finalE = newsContent;
        rl_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, WebViewActivity.class);
                String thumb = msgBean.getThumb();
                // The thumb is blanked before the message goes into the Intent and put back after
                // the launch call, so the extra carries no thumb while the bean keeps its value.
                msgBean.setThumb("");
                intent.putExtra("msg", msgBean);
                // The title extra depends on the stored type: news uses the content, service uses
                // the parsed title, and anything else uses the URL.
                if("news".equals(msgBean.getType())) {
                    intent.putExtra("title", msgBean.getContent());
                } else if("service".equals(msgBean.getType())) {

                    try {
                        // When finalE is null, the call throws and the catch sends an empty title
                        // instead.
                        intent.putExtra("title", finalE.getTitle());
                    } catch (Exception e) {
                        intent.putExtra("title", "");
                    }
                } else {
                    intent.putExtra("title", msgBean.getUrl());
                }
                intent.putExtra("type", 500);
                ActivityTrans.startActivityRightIn(mContext, intent);

                // 传递消息时不带 Thumb，启动后恢复
                msgBean.setThumb(thumb);
            }
        });

    }
}
