/*
 * Base view holder for chat message rows. It looks up the views that most rows share. bindData
 * decides whether to show a timestamp divider, wires the avatar for long-press, touch and click,
 * and shows the sender's name in group or broadcast chats. Subclasses call super.bindData before
 * binding their own views. It also provides helpers for transfer progress, gray-prefixed text and
 * clickable meeting-member names that open a profile screen.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.adapter.other.ChatItemLongClickListener;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.friend.FriendDetailActivity;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FormatTools;
import com.snail.jj.widget.TextViewSpan;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：基础 View holder
 */
public abstract class BaseViewHolder {

    public TextView tv_date;
    public RelativeLayout view_content;
    public XCRoundRectImageView iv_head;
    public TextView tv_name;
    public ImageView iv_result;//消息发送结果

    /**
     * Some layouts may lack the avatar or name views; iv_head and tv_name are null-checked in
     * bindData, but tv_date is used without a check and must exist.
     */
    public BaseViewHolder(@NonNull View itemView) {
        tv_date = itemView.findViewById(R.id.tv_date);
        view_content = itemView.findViewById(R.id.content);
        iv_head = itemView.findViewById(R.id.iv_head);
        tv_name = itemView.findViewById(R.id.tv_name);
        iv_result = itemView.findViewById(R.id.iv_result);
    }

    public void bindData(Context mContext, MessageBean msgBean, Gson mGson, ChatDetailPresenter presenter) {
        if (msgBean == null) return;

        //发送消息时间显示
        List<MessageBean> messageList = presenter.getMessageList();
        // The date is stored as a numeric string and parsed through double, so "12345.0" becomes
        // 12345 milliseconds.
        long time = (long) Double.parseDouble(msgBean.getDate());
        // indexOf relies on MessageBean equality; when the bean is not in the list, the result is
        // -1, the loop is skipped and the stored flag is kept.
        int index = messageList.indexOf(msgBean);
        // Walks back to the nearest earlier message that shows its time and compares against that
        // message. If there is none, or this is the first message, isTimeShow keeps its previous
        // value.
        while (index > 0) {
            if (messageList.get(index - 1).isTimeShow()) {
                //两时间差2分钟，时间显示
                msgBean.setIsTimeShow((time - (long) Double.parseDouble(messageList.get(index - 1).getDate())) > 2 * 60 * 1000);
                break;
            } else {
                index--;
            }
        }

        if (msgBean.isTimeShow()) {
            tv_date.setVisibility(View.VISIBLE);
            tv_date.setText(FormatTools.getInstance().formatDetailDate(time,false));
        }else {
            tv_date.setVisibility(View.GONE);
        }

        //头像，名称
        if(iv_head != null) {
            // A single listener handles both long-press and touch on the avatar.
            ChatItemLongClickListener listener = new ChatItemLongClickListener(mContext, msgBean, presenter);
            iv_head.setOnLongClickListener(listener);
            iv_head.setOnTouchListener(listener);
            iv_head.showImage(msgBean.getSendJid());
            iv_head.setOnClickListener(v -> {
                String nameByJid = XmppTools.getInstance().getNameByJid(msgBean.getSendJid());
                ArrayList<EmpFriBean> friEmpMsgById = FriEntCache.getInstance().getFriEmpMsgById(nameByJid);
                // Tapping an avatar does nothing when the sender has no cached record.
                if(friEmpMsgById == null || friEmpMsgById.isEmpty()){
                    return;
                }
                EmpFriBean empFriBean = friEmpMsgById.get(0);
                // When judgeChat accepts the user id, the contact detail screen opens; otherwise
                // the friend detail screen opens with a FriendsBean holding the id and name, plus
                // the search flag.
                if(FriendOperateUtil.judgeChat(empFriBean.getSUserid())){
                    ActivityTrans.startActivityRightIn(mContext, ContactDetailPresenter.goToPersonDetail(empFriBean.getSUserid()));
                }else {
                    Intent intent = new Intent(mContext, FriendDetailActivity.class);
                    FriendsBean friendsBean = new FriendsBean();
                    friendsBean.setSUserId(empFriBean.getSUserid());
                    friendsBean.setSName(empFriBean.getSName());
                    intent.putExtra("key_add_friend_bean", friendsBean);
                    intent.putExtra("s_is_search",true);
                    ActivityTrans.startActivityRightIn(mContext,intent);
                }
            });
        }

        // Only received messages change tv_name, so for sent messages it keeps whatever visibility
        // the layout or a previous bind left.
        if (tv_name != null && msgBean.isReceived()) {
            //chatJid是小组或广播
            if (XmppTools.getInstance().isGroupChat(msgBean.getChatJid()) ||
                    "s_f84d705ae09f475d9343623e350fef42".equals(msgBean.getChatJid())) {
                String nameByJid = XmppTools.getInstance().getNameByPinyin(msgBean.getSendJid());
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(nameByJid);
            } else {
                tv_name.setVisibility(View.GONE);
            }
        }
    }

    protected void setProgress(ProgressBar pb_ing, ImageView iv_control, MessageBean msgBean) {
        String msgId = msgBean.getMessageId();
        int taskProgress = HttpConnTaskManager.getInstance().getTaskProgress(msgId);
        String isFaild = msgBean.getIsFaild();
        // The bar shows only when the manager reports a progress of at least 0 and the message is
        // marked as uploading or downloading. Otherwise the bar becomes INVISIBLE, keeping its
        // space, while the control is removed with GONE.
        if (taskProgress >= 0 && (Constants.XmppConst.IS_UPLOAD_ING.equals(isFaild) || Constants.XmppConst.IS_DOWNLOAD_ING.equals(isFaild))) {
            pb_ing.setProgress(taskProgress);
            pb_ing.setVisibility(View.VISIBLE);
            iv_control.setVisibility(View.VISIBLE);
        } else {
            pb_ing.setVisibility(View.INVISIBLE);
            iv_control.setVisibility(View.GONE);
        }
    }

    /**
     * For example, psw "A:" and des "hi" give "A:hi", with the first two characters gray.
     */
    protected SpannableString getText(String psw, String des) {
        SpannableString ss = new SpannableString(psw + des);
        ForegroundColorSpan fcsRED = new ForegroundColorSpan(Color.GRAY);
        //前缀部分显示为灰色
        ss.setSpan(fcsRED, 0, psw.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


    protected TextViewSpan getTextViewSpan(Context context, ChatExtendBean.MeetingMember memberModel) {
        TextViewSpan tv = new TextViewSpan(memberModel.getName());
        int color = R.color.black;
        tv.setColor(color);
        tv.setOnClick(new TextViewSpan.OnClick() {
            @Override
            public void onTextViewSpanClick() {
                onMemberClick(context, memberModel);
            }
        });
        return tv;
    }

    /**
     * Uses the same branching as the avatar click, but takes the id and name directly from the
     * meeting member rather than from the cache.
     */
    protected void onMemberClick(Context mContext, ChatExtendBean.MeetingMember memberModel) {
        String jid = memberModel.getUserId();
        String name = memberModel.getName();
        if(FriendOperateUtil.judgeChat(jid)){
            ActivityTrans.startActivityRightIn(mContext,ContactDetailPresenter.goToPersonDetail(jid));
        }else {
            Intent intent = new Intent(mContext, FriendDetailActivity.class);
            FriendsBean friendsBean = new FriendsBean();
            friendsBean.setSUserId(jid);
            friendsBean.setSName(name);
            intent.putExtra("key_add_friend_bean",friendsBean);
            intent.putExtra("s_is_search",true);
            ActivityTrans.startActivityRightIn(mContext,intent);
        }
    }
}
