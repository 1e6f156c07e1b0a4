/*
 * Renders a meeting-reservation notice (invite, modify, cancel or reminder) with the creator,
 * subject, start time and member list, plus enter, edit and cancel buttons. bindData parses the
 * message JSON into a ChatExtendBean once and caches it on the message. It then relies on two
 * facts throughout: whether the option type is "cancel", and whether the message has a room id. A
 * meeting is inactive when it is cancelled or has no room id. Inactive meetings get a disabled
 * enter button with a grayed icon and the removed status icon. Only the creator of an active
 * meeting sees edit and cancel, and a cancel request goes through the presenter.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.reservation.ReservationMeetingActivity;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VideoConferenceUtils;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.widget.TextViewSpan;
import com.snail.jj.widget.fonts.FontTextView;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.VoiceInvite;

import java.util.List;
import java.util.Objects;

public class ReservationViewHolder extends BaseViewHolder {

    public TextView tv_creator;
    public TextView tv_title;
    public TextView tv_topic;
    public TextView tv_time;
    public TextView tv_members;
    public LinearLayout meeting_enter;
    public LinearLayout meeting_edit;
    public LinearLayout meeting_cancel;
    public ImageView enter_meeting_icon;
    public ImageView meeting_status;
    public FontTextView enter_meeting_text;

    public ReservationViewHolder(View itemView) {
        super(itemView);

        tv_title = itemView.findViewById(R.id.video_title);
        tv_creator = itemView.findViewById(R.id.video_author);
        tv_topic = itemView.findViewById(R.id.video_topic);
        tv_time = itemView.findViewById(R.id.video_create_time);
        tv_members = itemView.findViewById(R.id.video_member);
        meeting_enter = itemView.findViewById(R.id.metting_enter);
        meeting_edit = itemView.findViewById(R.id.metting_edit);
        meeting_cancel = itemView.findViewById(R.id.metting_cancel);
        enter_meeting_icon = itemView.findViewById(R.id.enter_meetting_icon);
        meeting_status = itemView.findViewById(R.id.meetting_status);
        enter_meeting_text = itemView.findViewById(R.id.enter_meetting_text);
    }

    @Override
    public void bindData(Context context, final MessageBean bean, Gson gson, ChatDetailPresenter presenter) {
        super.bindData(context, bean, gson, presenter);

        ChatExtendBean extendBean = bean.getExtendBean();
        // Parsing happens only when the message has no cached extend data. A parse exception
        // leaves extendBean null.
        if(extendBean == null) {
            try {
                extendBean = gson.fromJson(bean.getContent(), ChatExtendBean.class);
                bean.setExtendBean(extendBean);
            } catch (Exception e) {
                // 不规范消息
            }
        }

        // 不规范消息
        if(extendBean == null) {
            // Returns before any view or listener on this holder is touched.
            return;
        }

        // 设置进入会议按钮是否可用
        meeting_enter.setEnabled(TextUtils.isEmpty(bean.getRoomid())
                ? false
                : !Objects.equals(extendBean.getOptionType(), "cancel"));

        // 会议状态为创建者才可修改以及取消
        if(Objects.equals(AccountUtils.getAccountName(), extendBean.getCreator().getUserId())) {

            // 区分取消的会议显示以及可操作权限
            if(Objects.equals(extendBean.getOptionType(), "cancel") || TextUtils.isEmpty(bean.getRoomid())) {
                // This branch runs when the logged-in account name equals the creator's user id
                // and the meeting is inactive. Edit and cancel are hidden, and the status shows
                // the removed icon.
                meeting_edit.setVisibility(View.GONE);
                meeting_cancel.setVisibility(View.GONE);
                meeting_status.setImageResource(R.drawable.video_removed);

            } else {
                // Active meeting seen by its creator: the status icon is made visible as waiting,
                // and edit and cancel are shown.
                meeting_status.setVisibility(View.VISIBLE);
                meeting_status.setImageResource(R.drawable.video_waitting);
                meeting_edit.setVisibility(View.VISIBLE);
                meeting_cancel.setVisibility(View.VISIBLE);
            }

        } else {
            // Non-creators never get edit or cancel; only the status icon reflects whether the
            // meeting is active.
            meeting_edit.setVisibility(View.GONE);
            meeting_cancel.setVisibility(View.GONE);

            // 区分取消的会议显示和可进入权限
            meeting_status.setImageResource(Objects.equals(extendBean.getOptionType(), "cancel") || TextUtils.isEmpty(bean.getRoomid())
                    ? R.drawable.video_removed
                    : R.drawable.video_waitting);
        }

        // 区分取消的会议显示和可进入权限
        if(Objects.equals(extendBean.getOptionType(), "cancel") || TextUtils.isEmpty(bean.getRoomid())) {
            // Inactive meetings get the disabled enter icon for their meeting type. Any type other
            // than "video", including null, gets the voice icon.
            enter_meeting_icon.setImageResource(Objects.equals(extendBean.getMeetingType(), "video") ?
                    R.drawable.video_enter_none : R.drawable.voice_enter_none);

            // ImageView 灰度显示
            ColorMatrix colorMatrix = new ColorMatrix();
            // A saturation of 0 turns the icon grayscale. The active branch clears this filter, so
            // a holder that last showed an inactive meeting does not stay gray.
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
            enter_meeting_icon.setColorFilter(colorMatrixFilter);

        } else {
            enter_meeting_icon.clearColorFilter();
            enter_meeting_icon.setImageResource(Objects.equals(extendBean.getMeetingType(), "video") ?
                    R.drawable.video_enter : R.drawable.voice_enter);
        }
        // Inactive meetings use the no-operate text colour. Otherwise the colour is the video
        // enter colour or the voice enter colour, chosen by meeting type.
        enter_meeting_text.setTextColor(MyApplication.getInstance().getResources().getColor(
                Objects.equals(extendBean.getOptionType(), "cancel") || TextUtils.isEmpty(bean.getRoomid())
                        ? R.color.reservation_metting_no_operate_text_color
                        : Objects.equals(extendBean.getMeetingType(), "video")
                        ? R.color.reservation_meetting_enter_text_color
                        : R.color.reservation_meetting_voice_enter_text_color
        ));

        // 会议通知消息类型
        String optionType = extendBean.getOptionType();
        String title;
        // Each option type maps to its title. A null or unrecognised option type gets the remind
        // title.
        if("invite".equals(optionType)) {
            title = MyApplication.getInstance().getString(R.string.reservation_meeting_invite);
        } else if("modify".equals(optionType)) {
            title = MyApplication.getInstance().getString(R.string.reservation_meeting_modify);
        } else if("cancel".equals(optionType)) {
            title = MyApplication.getInstance().getString(R.string.reservation_meeting_cancel);
        } else {
            title = MyApplication.getInstance().getString(R.string.reservation_meeting_remind);
        }
        tv_title.setText(title);

        // 会议预约信息
        String creatorTitle = MyApplication.getInstance().getString(R.string.reservation_meeting_remind_creator_title);
        String topicTitle = MyApplication.getInstance().getString(R.string.reservation_meeting_remind_topic_title);
        String timeTitle = MyApplication.getInstance().getString(R.string.reservation_meeting_remind_time_title);

        // 屏蔽 TextView 的长按事件
        tv_creator.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true marks the long press as handled so it goes no further, while taps
                // still reach the name spans.
                return true;
            }
        });

        // 创建者
        tv_creator.setText(creatorTitle);
        // The label text comes first, then the creator's name span is appended. LinkMovementMethod
        // makes that span respond to taps.
        TextViewSpan span = getTextViewSpan(context, extendBean.getCreator());
        tv_creator.append(span.getSpan());
        tv_creator.setMovementMethod(LinkMovementMethod.getInstance());
        tv_creator.setHighlightColor(context.getResources().getColor(R.color.friend_validate_selector));

        String topic = extendBean.getSubject();
        SpannableString topicStyle = new SpannableString(topicTitle + topic);
        // Only the label prefix is gray; the subject after it keeps the view's own colour. The
        // start time below follows the same pattern.
        topicStyle.setSpan(new ForegroundColorSpan(Color.GRAY), 0, topicTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_topic.setText(topicStyle);

        String beginTime = extendBean.getBeginTime();
        SpannableString timeStyle = new SpannableString(timeTitle + beginTime);
        timeStyle.setSpan(new ForegroundColorSpan(Color.GRAY), 0, timeTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_time.setText(timeStyle);

        // 与会成员
        List<ChatExtendBean.MeetingMember> memberList = extendBean.getMembers();
        int count = memberList.size();

        // 成员之间用顿号分隔
        String membersTitle = MyApplication.getInstance().getString(R.string.reservation_meeting_remind_members_title);
        tv_members.setText(membersTitle);
        tv_members.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        tv_members.setHighlightColor(context.getResources().getColor(R.color.friend_validate_selector));
        // A separator is appended after every name except the last, so three members show as A、B、C
        // and one member as just A. An empty list leaves only the label.
        for (int i = 0; i < count; i++) {
            TextViewSpan spanName = getTextViewSpan(context, memberList.get(i));

            tv_members.append(spanName.getSpan());
            if (i != count - 1) {
                TextViewSpan splitSpan = new TextViewSpan("、");
                splitSpan.setColor(R.color.black);
                tv_members.append(splitSpan.getSpan());
            }
        }
        tv_members.setMovementMethod(LinkMovementMethod.getInstance());

        // 进入会议
        ChatExtendBean finalExtendBean = extendBean;
        meeting_enter.setOnClickListener(view->{
            // Only one conference invite can be held at a time. If XmppTools already has one, a
            // toast is shown instead of joining.
            if (XmppTools.getInstance().getVoiceInvite() == null) {
                // The invite is stored before the launch, so further enter taps find it and get
                // the toast.
                VoiceInvite bean1 = new VoiceInvite();
                bean1.setInviterJid(bean.getSendJid());
                bean1.setChatJid(bean.getChatJid());
                bean1.setRoomId(finalExtendBean.getMeetingRoomKey());
                bean1.setType(finalExtendBean.getMeetingType());
                XmppTools.getInstance().setVoiceInvite(bean1);

                if ("video".equals(finalExtendBean.getMeetingType())) {
                    // The context must be an Activity here for the cast to succeed.
                    VideoConferenceUtils.callVideoMeeting((Activity) context, presenter.getChatJid(),finalExtendBean.getMeetingRoomKey());
                } else {
                    // The voice join passes empty strings and nulls for the remaining arguments.
                    VoiceConferenceUtils.enterVoiceActivity(context, bean.getChatJid(),
                            finalExtendBean.getMeetingRoomKey(),
                            "", "",
                            null, null, null);
                }
            } else {
                ToastUtil.getInstance().showToastBottom(context, R.string.vc_video_handle_tips);
            }
        });

        // Opens the reservation screen with the parsed meeting data so the meeting can be changed.
        meeting_edit.setOnClickListener(view->{

            // 修改会议
            ReservationMeetingActivity.startActivity(context,finalExtendBean);
        });

        // 取消会议
        meeting_cancel.setOnClickListener(view->{
            // Only the room key is sent; the presenter carries out the cancellation.
            presenter.cancelReservationMeeting(finalExtendBean.getMeetingRoomKey());
        });
    }

    // 收起状态下的成员显示样式
    private SpannableString foldMemberShow(boolean showStyle, String members) {
        // Builds the members label in gray, followed by the members string exactly as given.
        String membersTitle = MyApplication.getInstance().getString(R.string.reservation_meeting_remind_members_title);
        int count = members.length();
        SpannableString memberTitleStyleFold = new SpannableString(membersTitle + members);
        memberTitleStyleFold.setSpan(new ForegroundColorSpan(Color.GRAY), 0, membersTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return memberTitleStyleFold;
    }
}
