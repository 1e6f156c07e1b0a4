/*
 * Binds a voice chat message: it shows the formatted duration, restores the playing animation,
 * reflects the download state, and starts playback on tap. The presenter owns the id of the
 * message now playing. Because row views are reused, each bind checks that id so that only the
 * matching row restarts its animation and is marked read. For received messages, a downloading
 * state shows the progress bar and disables clicks until a later bind.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailAdapter;
import com.snail.jj.block.chat.ui.adapter.other.ChatItemLongClickListener;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FormatTools;
import com.snail.jj.xmpp.bean.MessageBean;

public class VoiceViewHolder extends BaseViewHolder {
    /**语音消息 时间 icon*/
    public TextView tv_talk_time;
    public ImageView iv_icon;
    public View rl_content;
    public ProgressBar bar;

    public VoiceViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_talk_time = itemView.findViewById(R.id.tv_talk_time);
        iv_icon = itemView.findViewById(R.id.iv_icon);
        rl_content = itemView.findViewById(R.id.ll_content);
        bar = itemView.findViewById(R.id.progressBar_voice);

    }
    @Override
    public void bindData(final Context context, final MessageBean messageEntity, Gson gson, ChatDetailPresenter chatDetailPresenter) {
        super.bindData(context, messageEntity, gson,chatDetailPresenter);
        // 设置语音消息
        ChatItemLongClickListener chatItemLongClickListener = new ChatItemLongClickListener(context, messageEntity, chatDetailPresenter);
        rl_content.setOnLongClickListener(chatItemLongClickListener);
        rl_content.setOnTouchListener(chatItemLongClickListener);
        tv_talk_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_voice);
        // The duration shown comes from the message's typeex value, formatted by sec2MinStr.
        final String sec = FormatTools.getInstance().sec2MinStr(messageEntity.getTypeex(), false);
        tv_talk_time.setText(sec);
        // 显示动画
        iv_icon.setTag(messageEntity.isReceived());//语音消息发送状态 标识 data,标识是自己或他人
        String mMsgIdChatVoicePlaying = chatDetailPresenter.getmVoicePlayingMsgId();
        // A null id means nothing is playing. A match means this row is the one being played, so
        // rebinding marks it read and restarts the frame animation on this icon.
        if (mMsgIdChatVoicePlaying != null && mMsgIdChatVoicePlaying.equals(messageEntity.getMessageId())) {
            // 显示已读, 播放动画
            chatDetailPresenter.updateMsg2Read(messageEntity, true);
            chatDetailPresenter.startAnimFrPic(iv_icon);
        }
        // 可点击状态
        if (messageEntity.isReceived()) {//收到的语音
            // Only received messages change the bar and clickability; sent messages skip this
            // block.
            if (Constants.XmppConst.IS_DOWNLOAD_ING.equals(messageEntity.getIsFaild())) {//语音加载中
                bar.setVisibility(View.VISIBLE);
                rl_content.setClickable(false);
            } else {
                rl_content.setClickable(true);
                bar.setVisibility(View.GONE);
            }
        }
        // 点击语音播放
        rl_content.setOnClickListener((view) -> {
            // Playback is handed to the presenter together with the icon, which it can animate.
            chatDetailPresenter.playVoice(messageEntity, iv_icon);
        });
    }
}
