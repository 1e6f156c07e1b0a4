/*
 * Turns conversation beans into list rows, reusing row views through a holder kept in each view's
 * tag. The fragment hands in a full list with setData, which copies it and redraws. getView then
 * reads each bean and resets every row field, using getName and formatTime to derive the shown
 * name and time text.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.StatisBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话列表的行：头像、名称、最新消息（草稿优先）、时间、未读数、置顶、免打扰、发送状态
 */
public class ChatListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<StatisBean> mData = new ArrayList<>();

    public ChatListAdapter(Context context) {
        mContext = context;
    }

    /**
     * The contents are copied into the adapter's own list, so later changes to the passed list
     * need another setData.
     */
    public void setData(List<StatisBean> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made by callers show on the next redraw.
     */
    public List<StatisBean> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public StatisBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reordered.
        return position;
    }

    /**
     * 备注优先，其次会话名称，没有时按 jid 查名称
     */
    public String getName(StatisBean bean) {
        // The order is remark, then stored chat name, then a name looked up from the jid, and
        // finally the jid itself when all of these are empty.
        if (!TextUtils.isEmpty(bean.getChatRemark())) {
            return bean.getChatRemark();
        }
        if (!TextUtils.isEmpty(bean.getChatName())) {
            return bean.getChatName();
        }
        String name = ChatUtils.getChatName(bean.getChatJid());
        return TextUtils.isEmpty(name) ? bean.getChatJid() : name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is none to reuse. Otherwise the holder stored in
        // the tag gives the child views without looking them up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StatisBean bean = getItem(position);
        boolean group = XmppTools.getInstance().isGroupChat(bean.getChatJid());
        // Every field, visibility and background is set on each call, because a reused row still
        // shows the previous conversation's values.
        holder.head.setImageResource(group ? R.drawable.chat_list_head_group : R.drawable.chat_list_head_person);
        holder.name.setText(getName(bean));
        // A non-empty draft replaces the latest message text, and a null latest message shows as
        // empty text.
        if (!TextUtils.isEmpty(bean.getChatDraft())) {
            holder.content.setText(mContext.getString(R.string.chat_list_draft, bean.getChatDraft()));
        } else {
            holder.content.setText(FaceUtils.getInstace().formatContent(
                    bean.getChatLastestMessage() == null ? "" : bean.getChatLastestMessage(), mContext));
        }
        holder.time.setText(formatTime(bean.getChatLastestTime()));
        int unread = bean.getChatUnreadMessages();
        // A count of zero or less hides the badge.
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(ChatUtils.getUnreadCountStr(unread));
        holder.noDisturb.setVisibility(bean.getChatNodisturbing() == 1 ? View.VISIBLE : View.GONE);
        int state = bean.getChatLastestMessageType();
        // Only state 1 (sending icon) and state 2 (failed icon) show an icon; any other value
        // hides it.
        holder.state.setVisibility(state == 1 || state == 2 ? View.VISIBLE : View.GONE);
        if (state == 1 || state == 2) {
            holder.state.setImageResource(state == 1 ? R.drawable.chat_list_state_sending : R.drawable.chat_list_state_failed);
        }
        // Conversations on top get a separate background color.
        convertView.setBackgroundResource(bean.getChatTop() == 1 ? R.color.chat_list_item_top : R.color.chat_list_item_normal);
        return convertView;
    }

    private String formatTime(String time) {
        long ms;
        // A null or non-numeric time string gives empty text instead of an exception.
        try {
            ms = Long.parseLong(time);
        } catch (Exception e) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        // The year is checked first, so day-of-year is compared only within the same year. A time
        // from today shows as HH:mm, an earlier day this year as MM/dd, and any other year as
        // yyyy/MM/dd.
        String pattern = now.get(Calendar.YEAR) != then.get(Calendar.YEAR) ? "yyyy/MM/dd"
                : now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR) ? "MM/dd" : "HH:mm";
        // A new formatter is built on each call, using the device's default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    static class ViewHolder {
        final ImageView head;
        final TextView name;
        final TextView content;
        final TextView time;
        final TextView unread;
        final ImageView noDisturb;
        final ImageView state;

        ViewHolder(View v) {
            head = v.findViewById(R.id.iv_chat_head);
            name = v.findViewById(R.id.tv_chat_name);
            content = v.findViewById(R.id.tv_chat_content);
            time = v.findViewById(R.id.tv_chat_time);
            unread = v.findViewById(R.id.tv_chat_unread_count);
            noDisturb = v.findViewById(R.id.iv_chat_no_disturb);
            state = v.findViewById(R.id.iv_chat_state);
        }
    }
}
