/*
 * Shows a notice line in the chat whose text may end in a friend-verify phrase or a re-edit
 * phrase, and turns that trailing phrase into a tappable link. bindData appends the re-edit phrase
 * when XmppTools still holds recalled text for the message. It then calls handleHtmlClickAndStyle
 * if either phrase appears in the text. That method spans the final characters with a
 * CustomURLSpan. On tap, the span either opens the sender's friend detail or posts a
 * CancelMsgEditEvent with the recalled text. A touch listener tints the link background while it
 * is pressed.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.friend.FriendDetailActivity;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.CancelMsgEditEvent;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;

public class ReadMsgViewHolder extends BaseViewHolder {

    public TextView tv_msg;

    public ReadMsgViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_msg = itemView.findViewById(R.id.tv_msg);
    }

    @Override
    public void bindData(Context context, MessageBean bean, Gson gson, ChatDetailPresenter presenter) {
        super.bindData(context, bean, gson, presenter);
        String content = bean.getContent();

        // 撤回的消息有可编辑内容时，追加重新编辑入口
        if(content.contains(MyApplication.getInstance().getString(R.string.chat_cancel_tip))) {
            // Recalled text is looked up by chat JID and message id. The edit phrase is added only
            // when that text is non-empty, and only to the local string, never to the bean.
            String cancelMsg = XmppTools.getInstance().getCancelMsg(bean.getChatJid(), bean.getMessageId());
            if(!TextUtils.isEmpty(cancelMsg)) {
                content += ("\t" + MyApplication.getInstance().getString(R.string.chat_cancel_edit));
            }
        }
        tv_msg.setText(content);
        // Removes any touch listener left by an earlier bind of this holder;
        // handleHtmlClickAndStyle sets a new one when the text has a link.
        tv_msg.setOnTouchListener(null);

        // 好友验证或重新编辑的链接和样式
        if(content.contains(MyApplication.getInstance().getString(R.string.friend_validate))
                || content.contains(MyApplication.getInstance().getString(R.string.chat_cancel_edit))) {
            handleHtmlClickAndStyle(bean, tv_msg);
            // A transparent highlight hides the default selection colour while the link is
            // pressed.
            tv_msg.setHighlightColor(MyApplication.getInstance().getResources().getColor(R.color.full_transparent));
        }
    }

    /**
     * The link phrase must be the last part of the text. The friend-verify phrase is chosen
     * whenever it appears anywhere in the text; otherwise the re-edit phrase is used.
     */
    private void handleHtmlClickAndStyle(final MessageBean bean, final TextView textview) {

        final CharSequence text = textview.getText();
        final SpannableString spannableString = new SpannableString(text);
        final String validate = MyApplication.getInstance().getString(R.string.friend_validate);
        final String editMsg = text.toString().contains(validate)
                ? validate
                : MyApplication.getInstance().getString(R.string.chat_cancel_edit);
        final CustomURLSpan urlSpan = new CustomURLSpan(bean);

        // Example: a 10-character text ending in a 4-character phrase gives start 6 and end 10, so
        // only the phrase is linked and enlarged.
        final int start = text.length() - editMsg.length();
        final int end = text.length();
        spannableString.setSpan(urlSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 链接文字略微放大
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.05f);
        spannableString.setSpan(sizeSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(spannableString);
        // Registered on tv_msg, which is the same view that bindData passed in as textview.
        // Pressing adds a blue background span over the link, and releasing adds a transparent
        // one. Each step re-sets the text so the change is redrawn.
        tv_msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(MyApplication.getInstance().getResources().getColor(R.color.theme_blue_1));
                        spannableString.setSpan(backgroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        textview.setMovementMethod(LinkMovementMethod.getInstance());
                        textview.setText(spannableString);
                        break;
                    case MotionEvent.ACTION_UP:
                        BackgroundColorSpan backgroundColorSpan1 = new BackgroundColorSpan(MyApplication.getInstance().getResources().getColor(R.color.full_transparent));
                        spannableString.setSpan(backgroundColorSpan1, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        textview.setMovementMethod(LinkMovementMethod.getInstance());
                        textview.setText(spannableString);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the view's normal handling, so
                // LinkMovementMethod still delivers the tap to the span's onClick.
                return false;
            }
        });
    }

    /**
     * Link span bound to one message. The branch taken on tap depends on the message's stored
     * content, not on the text that is displayed.
     */
    private class CustomURLSpan extends ClickableSpan {

        private MessageBean msgBean;

        CustomURLSpan(MessageBean bean) {
            msgBean = bean;
        }

        @Override
        public void onClick(View view) {
            view.invalidate();

            // 好友申请点击事件
            if(msgBean.getContent().contains(MyApplication.getInstance().getString(R.string.friend_validate))) {

                // The sender JID is turned into a name, which serves as the id for the friend and
                // employee cache lookup. A null or empty result makes the tap do nothing.
                String jid = XmppTools.getInstance().getNameByJid(msgBean.getSendJid());
                ArrayList<EmpFriBean> list = FriEntCache.getInstance().getFriEmpMsgById(jid);

                if(list == null || list.isEmpty()) {
                    return;
                }

                // Only the first match is used. Its user id and name fill a FriendsBean, which is
                // sent with the search flag set to true.
                EmpFriBean friEmp = list.get(0);

                Intent intent = new Intent(view.getContext(), FriendDetailActivity.class);
                FriendsBean bean = new FriendsBean();
                bean.setSUserId(friEmp.getSUserid());
                bean.setSName(friEmp.getSName());
                intent.putExtra("key_add_friend_bean", bean);
                intent.putExtra("s_is_search", true);
                ActivityTrans.startActivityRightIn(view.getContext(), intent);
            } else {

                // 重新编辑消息点击事件
                String cancelMsg = XmppTools.getInstance().getCancelMsg(msgBean.getChatJid(), msgBean.getMessageId());
                // The recalled text is fetched again at tap time rather than at bind time, and
                // posted on the bus inside a CancelMsgEditEvent.
                CancelMsgEditEvent cancelMsgEditEvent = new CancelMsgEditEvent(cancelMsg);
                BusProvider.getInstance().post(cancelMsgEditEvent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // 链接文字颜色
            ds.setColor(MyApplication.getInstance().getResources().getColor(R.color.theme_blue_2));
            // 没有下划线
            ds.setUnderlineText(false);
        }
    }

}
