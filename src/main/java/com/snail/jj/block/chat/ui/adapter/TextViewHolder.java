/*
 * Renders a plain text chat message with an optional quoted message under it. The text is
 * formatted for faces, and numbers in it are highlighted into tappable spans. It is sized from the
 * adapter's font setting, and burn messages sent by the user are coloured red. The quote line is
 * shown only when the message's url field is non-empty. Tapping it opens QuoteDetailActivity with
 * the id parsed from the quote content.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailAdapter;
import com.snail.jj.block.chat.ui.QuoteDetailActivity;
import com.snail.jj.block.chat.ui.adapter.other.ChatItemLongClickListener;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.utils.HightLightNumsUtil;
import com.snail.jj.xmpp.bean.MessageBean;

public class TextViewHolder extends BaseViewHolder {

    public TextView tv_msg, tv_quote;

    public TextViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_msg = itemView.findViewById(R.id.tv_msg);
        tv_quote = itemView.findViewById(R.id.tv_quote);
    }

    @Override
    public void bindData(Context mContext, MessageBean bean, Gson gson, ChatDetailPresenter presenter) {
        super.bindData(mContext, bean, gson, presenter);

        // One listener object handles both long press and touch on the message text.
        ChatItemLongClickListener listener = new ChatItemLongClickListener(mContext, bean, presenter);

        tv_msg.setOnLongClickListener(listener);
        tv_msg.setOnTouchListener(listener);

        //使用富文本显示内容
        SpannableString spanStr = new HightLightNumsUtil(mContext, presenter).highLightNums(FaceUtils.getInstace().formatContent(bean.getContent(), mContext), bean);
        String id = bean.getMessageId();

        tv_msg.setMaxWidth(ChatDetailAdapter.IMAGE_THUMB_MAX_WIDTH);
        tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
        tv_msg.setText(spanStr);
        tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_text);

        // Only outgoing messages whose id starts with "burn_" are red, and all others get the
        // normal colour. Both branches set a colour because a recycled view would otherwise keep
        // the last one.
        if (!bean.isReceived() && id.startsWith("burn_")) {
            tv_msg.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.red));
        } else {
            tv_msg.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.color_2));
        }


        tv_quote.setMaxWidth(ChatDetailAdapter.IMAGE_THUMB_MAX_WIDTH);
        // The listener is cleared first, so a recycled row never keeps the previous message's
        // quote click.
        tv_quote.setOnClickListener(null);
        // A non-empty url field is what marks this message as quoting another.
        if (TextUtils.isEmpty(bean.getUrl())) {
            tv_quote.setVisibility(View.GONE);
        } else {
            tv_quote.setVisibility(View.VISIBLE);
            String quoteContent = bean.getQuoteContent();
            // Empty quote content shows the deleted-quote text, and the line stays without a click
            // action.
            if (TextUtils.isEmpty(quoteContent)) {
                tv_quote.setText(MyApplication.getInstance().getResources().getString(R.string.quote_delete));
            } else {
                tv_quote.setText(FaceUtils.getInstace().formatContent(quoteContent, mContext));
                tv_quote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is the text after the first colon, so "name:123" gives "123".
                        // With no colon, indexOf returns -1 and the whole string is used.
                        String quoteId = quoteContent.substring(quoteContent.indexOf(":") + 1);
                        mContext.startActivity(QuoteDetailActivity.newIntent(quoteId));
                    }
                });
            }
        }
    }
}
