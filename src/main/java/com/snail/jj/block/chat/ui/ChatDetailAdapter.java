/*
 * Binds a conversation's MessageBean list to a ListView. ChatAdapterUtils picks each row's type
 * from the message, the presenter and a shared Gson, and builds new rows. Recycled rows get their
 * holder back from the view tag. After the holder binds its own content, getView sets the status
 * icon iv_result from the message direction and its isFaild code: a spinning loader, an error icon
 * that resends or downloads again on click, an unread dot for voice, or hidden. The font sizes are
 * static, so setFontSize changes them for every instance.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.adapter.BaseViewHolder;
import com.snail.jj.block.chat.ui.adapter.other.ChatAdapterUtils;
import com.snail.jj.block.chat.ui.adapter.other.ChatViewType;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class ChatDetailAdapter extends BaseAdapter {
    private static final String TAG = "ChatDetailAdapter";

    public static final int fSingleLineMinSp = 18;

    /**
     * Static values read from application resources when the class loads.
     */
    public static final int IMAGE_THUMB_HEIGHT = MyApplication.getInstance().getResources().
            getDimensionPixelSize(R.dimen.image_height_in_chat_detail);
    /**
     * Thumbnail width limit is the window width minus the chatdetail_media_width offset.
     */
    public static final int IMAGE_THUMB_MAX_WIDTH = WindowUtils.getWindowWidth(MyApplication
            .getInstance()) - MyApplication.getInstance().getResources().getDimensionPixelOffset
            (R.dimen.chatdetail_media_width);


    //聊天气泡内文本的字号
    public static int mFontSize_text = 16;
    //链接item
    public static int mFontSize_url_msg = 15;
    //会议item
    public static int mFontSize_meeting = 15;

    public static int mFontSize_news_title = 14;
    public static int mFontSize_voice = 12;

    public static int mFontSize_media_time_name = 15;
    public static int mFontSize_media_size = 12;

    /**
     * The adapter's own list. setChatItemDatas copies entries into it, and getList hands out this
     * same list, not a copy.
     */
    private List<MessageBean> mChatItemDatas = new ArrayList<MessageBean>();
    private Context mContext;


    /**
     * One animation shared by every row showing the loader. It is created lazily in initSendAnim.
     */
    private Animation mAnimation = null;

    private ChatDetailPresenter mPresenter;

    private Gson gson;

    public List<MessageBean> getList() {
        return mChatItemDatas;
    }

    /**
     * 创建会话详情界面适配器
     *
     * @param context
     * @param chatItemDatas
     * @param presenter
     */
    public ChatDetailAdapter(Context context, List<MessageBean> chatItemDatas,
                             ChatDetailPresenter presenter) {
        mContext = context;
        // Called before mInflater is set, which is fine because setChatItemDatas does not use it.
        setChatItemDatas(chatItemDatas);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPresenter = presenter;
        gson = new Gson();
    }

    private LayoutInflater mInflater;

    /**
     * 根据选择值改变聊天界面字号大小
     *
     * @param size
     */
    public void setFontSize(int size) {
        // Each size is a base plus size times 3. With size 1: text 13+3=16, url, meeting and media
        // name 12+3=15, news title 11+3=14, voice 9+3=12, media size 11+1=12. These match the
        // field defaults.
        int fontSizeConstant = 3;
        int sourceFontSizeText = 13, sourceFontSizeUrl = 12, sourceFontSizeNews = 11, sourceFontSizeVoice = 9;
        mFontSize_text = sourceFontSizeText + size * fontSizeConstant;
        mFontSize_url_msg = mFontSize_meeting = mFontSize_media_time_name = sourceFontSizeUrl + size
                * fontSizeConstant;
        mFontSize_news_title = sourceFontSizeNews + size * fontSizeConstant;
        mFontSize_voice = sourceFontSizeVoice + size * fontSizeConstant;
        // Media size grows by 1 per step, not by fontSizeConstant.
        mFontSize_media_size = sourceFontSizeNews + size;
        notifyDataSetChanged();
    }

    /**
     * 更新会话对象
     *
     * @param msg
     */
    public void updateItem(int pos, MessageBean msg) {

        // pos must be a valid index into the current list, or set throws.
        mChatItemDatas.set(pos, msg);
        notifyDataSetChanged();
    }

    /**
     * 重新设置会话数据
     *
     * @param list
     */
    public void setChatItemDatas(List<MessageBean> list) {
        // A null or empty list simply clears the data. No notifyDataSetChanged is called here, so
        // callers outside the constructor must notify themselves.
        mChatItemDatas.clear();
        if (list != null && !list.isEmpty()) {
            mChatItemDatas.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return mChatItemDatas.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return mChatItemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ChatViewType constant. getItemViewType must return an index into
        // values(), because getView uses it that way.
        return ChatViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        MessageBean item = getItem(position);
        return ChatAdapterUtils.getItemViewType(item, mPresenter, gson);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        BaseViewHolder holder;
        // The type is looked up only when a new row is built. ListView passes back only a
        // convertView of the same view type, and its tag is read back as the holder.
        if (convertView == null) {
            int type = getItemViewType(position);
            Object[] rowViewAndHolder = ChatAdapterUtils.createViewHolder(ChatViewType.values()[type],
                    mInflater);

            // createViewHolder returns the holder at index 0 and the row view at index 1.
            holder = (BaseViewHolder) rowViewAndHolder[0];
            rowView = (View) rowViewAndHolder[1];
        } else {
            rowView = convertView;
            holder = (BaseViewHolder) rowView.getTag();
        }

        MessageBean item = getItem(position);
        holder.bindData(mContext, item, gson, mPresenter);
        // Lowercased so the "voice" check is case-insensitive; a null type skips the voice branch.
        String tpString = item.getType();
        if (tpString != null) {
            tpString = tpString.toLowerCase();
        }

        // Default 7dp padding for the status icon. Only the unread voice dot switches to 13dp, and
        // the padding is applied at the end for every branch.
        int resultPadding = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen
                .dimen_7dp);
        if (item.isReceived()) {
            if (holder.iv_result != null) {
                // Received voice: hidden while downloading or once read, otherwise shows the
                // unread dot.
                if ("voice".equals(tpString)) {
                    if (Constants.XmppConst.IS_DOWNLOAD_ING.equals(item.getIsFaild())) {
                        holder.iv_result.clearAnimation();
                        holder.iv_result.setVisibility(View.INVISIBLE);
                    } else if (Constants.XmppConst.IS_VOICE_READ.equals(item.getIsFaild())) {
                        holder.iv_result.clearAnimation();
                        holder.iv_result.setVisibility(View.INVISIBLE);
                    } else {
                        resultPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_13dp);
                        holder.iv_result.setImageResource(R.drawable.shape_chatlist_news_isread_bkg);
                        holder.iv_result.setVisibility(View.VISIBLE);
                    }
                } else {
                    //รับ
                    if (16 == Integer.parseInt(item.getIsFaild())) {
                        holder.iv_result.setVisibility(View.VISIBLE);
                        holder.iv_result.setImageResource(R.drawable.chat_detail_send_error);
                        holder.iv_result.setOnClickListener(new MyClickListener(position));
                    } else {
                        holder.iv_result.clearAnimation();
                        holder.iv_result.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            // 发送
            if (holder.iv_result != null) {
                // The shared animation is attached before the switch, even for states that then
                // hide the icon.
                initSendAnim(holder.iv_result);
                switch (Integer.parseInt(item.getIsFaild())) {
                    // Codes 0, 4 and 5 show the error icon; these are the codes whose click
                    // deletes and resends the message.
                    case 5:
                    case 4:
                    case 0:
                        holder.iv_result.setVisibility(View.VISIBLE);
                        holder.iv_result.clearAnimation();
                        holder.iv_result
                                .setImageResource(R.drawable.chat_detail_send_error);
                        holder.iv_result.setOnClickListener(new MyClickListener(
                                position));
                        break;
                    // Codes -1 and 6 show the loader image spinning with the shared animation.
                    case -1:
                    case 6:
                        holder.iv_result.setVisibility(View.VISIBLE);
                        holder.iv_result.setImageResource(R.drawable.progress_loading_dark);
                        holder.iv_result.bringToFront();
                        holder.iv_result.startAnimation(mAnimation);
                        break;
                    default:
                        holder.iv_result.clearAnimation();
                        holder.iv_result.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Padding is set on every bind because a recycled row may still carry the 13dp padding
        // from an earlier item.
        if (holder.iv_result != null) {
            holder.iv_result.setPadding(resultPadding, resultPadding, resultPadding, resultPadding);
        }

        return rowView;
    }

    /**
     * 初始化消息发送时进度条控件动画
     *
     * @param iv_result
     */
    private void initSendAnim(ImageView iv_result) {
        if (iv_result == null) {
            return;
        }
        if (mAnimation == null) {

            // Loaded once with a linear interpolator so the rotation runs at a constant rate.
            mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_round);
            LinearInterpolator lin = new LinearInterpolator();
            mAnimation.setInterpolator(lin);
        }

        iv_result.setAnimation(mAnimation);
    }

    /**
     * 发送失败重发按钮控制类
     */
    private class MyClickListener implements View.OnClickListener {
        /**
         * The position is captured at bind time, and the click reads whatever item is at that
         * index in the current list.
         */
        int index;

        public MyClickListener(int position) {
            this.index = position;
        }

        @Override
        public void onClick(View v) {
            MessageBean msg = getItem(index);
            if (v.getId() == R.id.iv_result) {
                String tpString = msg.getType();
                // Text and voice messages show the sending loader at once; other types hide the
                // icon.
                if ("text".equals(tpString) || "voice".equals
                        (tpString)) {
                    ImageView iv = (ImageView) v;
                    initSendAnim(iv);
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.chat_detail_send_ing);
                    iv.bringToFront();
                    iv.startAnimation(mAnimation);
                } else {
                    v.setVisibility(View.GONE);
                }

                // For 0, 4 and 5 the item is removed through the presenter, stamped with the
                // current time in milliseconds as its date, then resent. For 15 and 16 a
                // permission-checked download starts.
                switch (Integer.parseInt(msg.getIsFaild())) {
                    case 0:
                    case 4:
                    case 5:
                        mPresenter.deleteItem(index, msg, false);
                        msg.setDate("" + System.currentTimeMillis());
                        mPresenter.reSendMsg(msg);
                        break;
                    case 15:
                    case 16:
                        ChatAdapterUtils.checkPermissionDownload(mContext, msg, mPresenter);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
