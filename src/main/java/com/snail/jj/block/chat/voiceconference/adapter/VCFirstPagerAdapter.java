/*
 * Adapter that renders a meeting's chat messages as single text rows, each with an optional
 * timestamp. getShowMsg turns each message into the sender's name plus its content or a type
 * label. getView formats that text; picture and file rows become clickable and open the download
 * screen or the picture viewer. getView also decides for each row whether to show the time, and it
 * writes that decision back into the MessageBean objects, so each row's result depends on flags
 * left on earlier messages by earlier rendering. The list given to updateDataAdapter is kept by
 * reference and shared with the caller.
 */
package com.snail.jj.block.chat.voiceconference.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.ui.ChatDownloadActivity;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.utils.FormatTools;
import com.snail.jj.widget.fonts.FontTextView;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;

//消息列表适配器
public class VCFirstPagerAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater mInflater;
    private ArrayList<MessageBean> msgBeanList = new ArrayList<MessageBean>();


    public VCFirstPagerAdapter(Context context, ArrayList<MessageBean> msgList) {
        mContext = context;
        updateDataAdapter(msgList);
        mInflater = (LayoutInflater) MyApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 显示消息内容与消息类型
     */
    private String getShowMsg(MessageBean msg) {
        // Picture, video and voice messages show only a type label; file messages show a label
        // followed by their content, and every other type shows its raw content.
        String str = "";
        if ("pic".equals(msg.getType())) {
            str = mContext.getString(R.string.chat_list_msg_pic);
        } else if ("video".equals(msg.getType())) {
            str = mContext.getString(R.string.chat_list_msg_video);
        } else if ("voice".equals(msg.getType())) {
            str = mContext.getString(R.string.chat_list_msg_voice);
        } else if ("file".equals(msg.getType())) {
            str = mContext.getString(R.string.chat_list_msg_file) + msg.getContent();
        } else {
            str = msg.getContent();
        }
        // Every type except readmsg gets the sender's display name and a full-width colon in
        // front, for example name：label; getView splits on this colon.
        if (!"readmsg".equals(msg.getType())) {
            str = FriEntCache.getInstance().getUserName(msg.getSendJid(), false) + "："
                    + str;
        }
        return str;
    }

    public void updateDataAdapter(ArrayList<MessageBean> msgBeanList) {
        // Keeps the caller's list itself rather than a copy, so changes the caller makes to it
        // appear after the next notify.
        this.msgBeanList = msgBeanList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return msgBeanList.size();
    }

    @Override
    public MessageBean getItem(int index) {
        return msgBeanList.get(index);
    }

    @Override
    public long getItemId(int id) {
        // The item id is simply the row position.
        return id;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.chat_vc_msg_list_item, parent, false);
            holder.tv_msg = (FontTextView) view.findViewById(R.id.text1);
            holder.tv_time = (FontTextView) view.findViewById(R.id.time1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final MessageBean tempMessageBen = getItem(position);
        String temp = getShowMsg(tempMessageBen);
        final MessageBean localMsgBean = getItem(position);
        SpannableString spannableString = FaceUtils.getInstace().formatContent(temp, mContext);
        // Picture and file rows split the prefixed text at the full-width colon and colour the
        // part after it through HTML; other rows go through FaceUtils for emoticon formatting.
        if (localMsgBean.getType().equals("pic") || localMsgBean.getType().equals("file")) {
            holder.tv_msg.setClickable(true);
            String[] strArr = temp.split("：");
            holder.tv_msg.setText(Html.fromHtml(strArr[0] + "：<font color='#ec6106'>" + strArr[1] + "</font>"));
        } else {
            holder.tv_msg.setClickable(false);
            holder.tv_msg.setText(spannableString);
        }

        // A listener is attached to every row, but only pic and file types act on a click, and
        // other rows were set non-clickable above.
        holder.tv_msg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("VC","tv_msg+"+position);
                if (localMsgBean.getType().equals("file")) {
                    Intent intent = new Intent(mContext, ChatDownloadActivity.class);
                    intent.putExtra("key_chat_download", localMsgBean);
                    ActivityTrans.startActivityRightIn((Context) mContext, intent);
                } else if (localMsgBean.getType().equals("pic")) {
                    // Passes every picture in the list, cloned by getImagePath with thumbnails
                    // cleared, so the viewer can page through all of them.
                    XmppTools.getInstance().openChatPic(mContext, localMsgBean, getImagePath());
                }
            }
        });

        // Dates are numeric strings in milliseconds; they are parsed as a double and then
        // truncated to a long.
        long timeTemp = (long) Double.parseDouble(localMsgBean.getDate());
        // 与前一条显示时间的消息相隔超过两分钟才显示时间
        for (int i = position; i > 0; i--) {
            MessageBean msg = getItem(i - 1);
            if (msg.isTimeShow()) {
                long lastTime = (long) Double.parseDouble(msg.getDate());
                localMsgBean.setIsTimeShow((timeTemp - lastTime) > 2 * 60 * 1000);
                break;
            }
        }

        if (localMsgBean.isTimeShow()) {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(FormatTools.getInstance().formatDetailDate(timeTemp, false));
        } else {
            holder.tv_time.setVisibility(View.GONE);
        }

        return view;
    }

    public ArrayList<MessageBean> getImagePath() {
        ArrayList<MessageBean> imageMessageList = new ArrayList<>();
        for (MessageBean msg : msgBeanList) {
            if ("pic".equals(msg.getType())) {
                // Clones each message so that clearing the thumbnail leaves the messages backing
                // the list untouched.
                MessageBean messageBean = msg.clone();
                messageBean.setThumb("");
                imageMessageList.add(messageBean);
            }
        }
        return imageMessageList;
    }

    class ViewHolder {
        public FontTextView tv_msg;
        public FontTextView tv_time;
    }
}
