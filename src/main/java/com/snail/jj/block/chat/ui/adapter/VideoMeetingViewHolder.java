/*
 * Shows a video-meeting chat message as a text bubble and, when it is tapped, tries to join the
 * meeting it points to. bindData attaches the shared long-press and touch handler, sets the text
 * style and link handling, and picks the text to show: for group chats or one fixed chat JID, JSON
 * content is unwrapped through VideoMessageBean. A tap compares the message's room id with the
 * VoiceInvite held by XmppTools and does nothing if they match. Otherwise enterVideoMeeting asks
 * ChatClientManager whether the room still exists, then either records a new invite and starts the
 * meeting, or shows an ended toast and updates the stored record.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailAdapter;
import com.snail.jj.block.chat.ui.adapter.other.ChatItemLongClickListener;
import com.snail.jj.block.chat.videoconference.bean.VideoMessageBean;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VideoConferenceUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.VoiceInvite;

import java.util.Objects;

public class VideoMeetingViewHolder extends BaseViewHolder {
    /**视频会议*/
    public TextView tv_msg;

    public VideoMeetingViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_msg = itemView.findViewById(R.id.tv_msg);
    }
    @Override
    public void bindData(final Context context, final MessageBean messageEntity, Gson gson, ChatDetailPresenter chatDetailPresenter) {
        super.bindData(context, messageEntity, gson,chatDetailPresenter);
        ChatItemLongClickListener chatItemLongClickListener = new ChatItemLongClickListener(context, messageEntity, chatDetailPresenter);
        tv_msg.setOnLongClickListener(chatItemLongClickListener);
        tv_msg.setOnTouchListener(chatItemLongClickListener);
        tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_meeting);
        tv_msg.setMaxWidth(ChatDetailAdapter.IMAGE_THUMB_MAX_WIDTH);
        tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
        // Unwrapping happens only for group chats and for this one literal chat JID; every other
        // chat shows the raw content.
        if (XmppTools.getInstance().isGroupChat(messageEntity.getChatJid()) ||
                Objects.equals("s_f84d705ae09f475d9343623e350fef42", messageEntity.getChatJid())) {
            // 取out层的content
            if (isJsonObject(messageEntity.getContent())) {
                // isJsonObject only proves that fastjson can parse the text; Gson then maps it to
                // VideoMessageBean, and the bean's own content is displayed instead of the
                // wrapper.
                VideoMessageBean videoMessageBean = gson.fromJson(messageEntity.getContent(), VideoMessageBean.class);
                // 显示内层的message
                tv_msg.setText(videoMessageBean.getContent());
            } else {
                // Content that does not parse, including empty or null content, is shown
                // unchanged.
                tv_msg.setText(messageEntity.getContent());
            }
        } else {
            tv_msg.setText(messageEntity.getContent());
        }
        tv_msg.setOnClickListener((view) -> {
            // An empty or null room id leaves nothing to join; the group and non-group branches
            // show the same video-ended toast.
            if (TextUtils.isEmpty(messageEntity.getRoomid())) {// 会议不存在
                if (XmppTools.getInstance().isGroupChat(messageEntity.getChatJid())) {//群里
                    ToastUtil.getInstance().showToastBottom(context, R.string.vc_video_ended);
                } else {
                    ToastUtil.getInstance().showToastBottom(context, R.string.vc_video_ended);
                }
            } else {
                VoiceInvite inviteVoice = XmppTools.getInstance().getVoiceInvite();
                if (inviteVoice != null) {
                    // Tapping the room already held as the current invite is ignored. Any other
                    // room goes to enterVideoMeeting without a prompt, just as when no invite is
                    // held.
                    if (messageEntity.getRoomid().equals(inviteVoice.getRoomId())) {//已经在会议中了
                        return;
                    }
                    enterVideoMeeting(context, messageEntity, chatDetailPresenter);
                } else {
                    enterVideoMeeting(context, messageEntity, chatDetailPresenter);
                }
            }
        });
    }

    private void enterVideoMeeting(Context context, MessageBean messageEntity, ChatDetailPresenter chatDetailPresenter) {
        if (!TextUtils.isEmpty(messageEntity.getRoomid())) {
            // The callback gets whether the room still exists. If it does, only group chats and
            // the fixed JID actually join; other chats get the handle-tips toast.
            ChatClientManager.VoiceRoomQueryListener listener = (isSucess) -> {//调查房间是否存在
                if (isSucess) {
                    if (XmppTools.getInstance().isGroupChat(messageEntity.getChatJid()) ||
                            Objects.equals("s_f84d705ae09f475d9343623e350fef42", messageEntity.getChatJid())) {
                        VoiceInvite video = new VoiceInvite();
                        video.setInviterJid(messageEntity.getSendJid());
                        video.setChatJid(messageEntity.getChatJid());
                        video.setRoomId(messageEntity.getRoomid());
                        video.setType("video");
                        // The invite is stored before the meeting starts, so later taps on the
                        // same room stop at the room-id check in the click handler.
                        XmppTools.getInstance().setVoiceInvite(video);
                        // The context is cast to Activity, so this holder must be bound with an
                        // Activity context. The chat JID passed here comes from the presenter, not
                        // from the message.
                        VideoConferenceUtils.callVideoMeeting((Activity) context, chatDetailPresenter.getChatJid(), messageEntity.getRoomid());
                    } else {
                        ToastUtil.getInstance().showToastBottom(context, R.string.vc_video_handle_tips);
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(context, R.string.vc_video_ended);
                    // When the room is gone, the stored entry for this chat and room is updated
                    // with the ended text and the type "videomeeting".
                    MySqlFactory.getInstance().getChatManager().updateVcRoomkey(messageEntity.getChatJid(), messageEntity.getRoomid(), context.getString(R.string.vc_video_ended), "videomeeting", false);
                }
            };
            ChatClientManager.getInstance().queryRoom(messageEntity.getRoomid(), listener);
        }
    }

    /**
     * Returns false for empty or null text and for any exception thrown while parsing; it returns
     * true only when parseObject succeeds.
     */
    public boolean isJsonObject(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            JSONObject.parseObject(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
