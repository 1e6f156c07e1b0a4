/*
 * Renders a schedule or meeting reminder card in a chat list. bindData reads a ChatExtendBean,
 * either cached on the message or parsed from its JSON content, and fills the labelled fields from
 * it. The creator and each participant become spans that respond to taps, and the remind type
 * picks the header icon and title. The holder looks its views up once in the constructor, and
 * every bind overwrites them with the values for the current message.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.widget.TextViewSpan;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.List;

public class ScheduleViewHolder extends BaseViewHolder {

    TextView tv_schedule_title;
    TextView tv_schedule_author;
    TextView tv_schedule_topic;
    TextView tv_schedule_create_time;
    TextView tv_schedule_member;
    TextView tv_schedule_content;
    ImageView iv_schedule_status;

    public ScheduleViewHolder(@NonNull View itemView) {
        super(itemView);

        tv_schedule_title = itemView.findViewById(R.id.tv_schedule_title);
        tv_schedule_author = itemView.findViewById(R.id.tv_schedule_author);
        tv_schedule_topic = itemView.findViewById(R.id.tv_schedule_topic);
        tv_schedule_create_time = itemView.findViewById(R.id.tv_schedule_create_time);
        tv_schedule_member = itemView.findViewById(R.id.tv_schedule_member);
        tv_schedule_content = itemView.findViewById(R.id.tv_schedule_content);
        iv_schedule_status = itemView.findViewById(R.id.iv_schedule_status);
    }

    @Override
    public void bindData(Context context, MessageBean bean, Gson gson, ChatDetailPresenter presenter) {
        super.bindData(context, bean, gson, presenter);

        // A bean already parsed on an earlier bind is reused. Otherwise the content is parsed and
        // stored back on the message, so later binds of the same message skip the JSON parse.
        ChatExtendBean extendBean = bean.getExtendBean();
        if (extendBean == null) {
            try {
                extendBean = gson.fromJson(bean.getContent(), ChatExtendBean.class);
            } catch (Exception e) {
                // On malformed JSON the bind stops here and leaves the card's views as they were.
                return;
            }

            try {
                bean.setExtendBean(extendBean);
            } catch (Exception e) {
            }
        }

        // Gson returns null for null or empty JSON input, so this check also covers a message
        // whose content is empty.
        if (extendBean == null) {
            return;
        }

        final String remind_creator = MyApplication.getInstance().getString(R.string.reservation_meeting_remind_creator_title);
        final String remind_topic = MyApplication.getInstance().getString(R.string.reservation_meeting_remind_topic_title);
        final String remind_time = MyApplication.getInstance().getString(R.string.reservation_meeting_remind_time_title);
        final String remind_content = MyApplication.getInstance().getString(R.string.content_detail_title);
        final String remind_member = MyApplication.getInstance().getString(R.string.members_title);

        // Returning true consumes long presses on the author line, so they end on this view with
        // no action.
        tv_schedule_author.setOnLongClickListener((v) -> true);

        //填充创建人
        tv_schedule_author.setText(remind_creator);
        // The label is set first and the creator span is appended after it, giving the creator
        // title followed by the creator's name.
        TextViewSpan span = getTextViewSpan(context, extendBean.getCreator());
        tv_schedule_author.append(span.getSpan());
        // Without LinkMovementMethod, clickable spans in a TextView ignore taps.
        tv_schedule_author.setMovementMethod(LinkMovementMethod.getInstance());
        tv_schedule_author.setHighlightColor(context.getResources().getColor(R.color.friend_validate_selector));

        //填充主题
        tv_schedule_topic.setText(getText(remind_topic, extendBean.getTitle()));

        //填充创建时间
        String time = DateUtil.utcToLocal(extendBean.getBeginTime());
        tv_schedule_create_time.setText(getText(remind_time, time));

        //填充内容
        tv_schedule_content.setText(getText(remind_content, extendBean.getDetail()));

        //填充参与人
        tv_schedule_member.setHighlightColor(context.getResources().getColor(R.color.friend_validate_selector));
        tv_schedule_member.setOnLongClickListener((v) -> true);

        // Participants are appended in list order after the members label.
        List<ChatExtendBean.MeetingMember> memberList = extendBean.getParticipantList();
        tv_schedule_member.setText(remind_member);
        // Separators go only between names: for three members A, B and C the text is the label,
        // then A、B、C, with no trailing separator.
        int length = memberList.size();
        for (int i = 0; i < length; i++) {
            span = getTextViewSpan(context, memberList.get(i));
            tv_schedule_member.append(span.getSpan());
            if (i != length - 1) {
                //隔开
                TextViewSpan splitSpan = new TextViewSpan("、");
                // The value passed here is a colour resource id, not a colour value.
                splitSpan.setColor(R.color.black);
                tv_schedule_member.append(splitSpan.getSpan());
            }
        }
        tv_schedule_member.setMovementMethod(LinkMovementMethod.getInstance());

        //填充状态
        switch (extendBean.getRemindType()) {
            case "1":
                //创建
                iv_schedule_status.setImageResource(R.drawable.schedule_create);
                tv_schedule_title.setText(R.string.schedule_title_create);
                break;
            case "2":
                //修改
                iv_schedule_status.setImageResource(R.drawable.schedule_modify);
                tv_schedule_title.setText(R.string.schedule_title_modify);
                break;
            case "3": {
                //取消
                iv_schedule_status.setImageResource(R.drawable.schedule_cancel);
                tv_schedule_title.setText(R.string.schedule_title_cancel);
            }
            break;
            case "4": {
                //开始
                iv_schedule_status.setImageResource(R.drawable.schedule_start);
                tv_schedule_title.setText(R.string.schedule_title_start);
            }
            break;
        }
    }

}
