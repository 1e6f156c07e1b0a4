/*
 * Static helpers for a chat message list. getItemViewType maps each MessageBean to a ChatViewType
 * ordinal, and createViewHolder inflates the matching layout and holder for that constant, so the
 * two must agree on the enum. The remaining helpers run when an item is opened.
 * checkPermissionDownload puts download behind the storage permission. download either opens the
 * picture viewer with the conversation's picture messages, gathered by getImagePath, or starts the
 * download screen. getRealWidthHeight sizes a thumbnail box between a lower bound and maxSize. No
 * state is kept between calls; the presenter supplies the conversation.
 */
package com.snail.jj.block.chat.ui.adapter.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.snail.jj.PermissionHelper;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.ui.ChatDownloadActivity;
import com.snail.jj.block.chat.ui.adapter.BaseViewHolder;
import com.snail.jj.block.chat.ui.adapter.BroadCastViewHolder;
import com.snail.jj.block.chat.ui.adapter.MediaFileViewHolder;
import com.snail.jj.block.chat.ui.adapter.MediaPicViewHolder;
import com.snail.jj.block.chat.ui.adapter.MediaVideoViewHolder;
import com.snail.jj.block.chat.ui.adapter.NewsViewHolder;
import com.snail.jj.block.chat.ui.adapter.ReadMsgViewHolder;
import com.snail.jj.block.chat.ui.adapter.ReservationViewHolder;
import com.snail.jj.block.chat.ui.adapter.ScheduleViewHolder;
import com.snail.jj.block.chat.ui.adapter.ServiceViewHolder;
import com.snail.jj.block.chat.ui.adapter.SysNotifyViewHolder;
import com.snail.jj.block.chat.ui.adapter.TextUrlViewHolder;
import com.snail.jj.block.chat.ui.adapter.TextViewHolder;
import com.snail.jj.block.chat.ui.adapter.VideoMeetingViewHolder;
import com.snail.jj.block.chat.ui.adapter.VoiceMeetingViewHolder;
import com.snail.jj.block.chat.ui.adapter.VoiceViewHolder;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean.ChatExtendMessageType;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 描述:聊天界面tool工具类
 */
public class ChatAdapterUtils {

    /**
     * @return ChatViewType 的索引值
     */
    public static int getItemViewType(MessageBean msgBean, ChatDetailPresenter mPresenter, Gson mGson) {
        // Direction picks the _IN or _OUT variant of most results below; the schedule,
        // reservation, broadcast, read-message and service-service results ignore it.
        final boolean isReceived = msgBean.isReceived();
        String type = msgBean.getType();
        // Lower-casing makes the string tests below case-insensitive, so "Text" and "TEXT" both
        // take the text branch. A null type stays null and later reaches the text branch through
        // TextUtils.isEmpty.
        if (type != null) {
            type = type.toLowerCase();
        }

        // The tests run in order and the first match wins. Schedule and reservation messages keep
        // their own layouts even inside a broadcast chat, because they are tested before the
        // presenter's chat-level checks.
        if ("schedule".equals(type)) {//日程
            return ChatViewType.TYPE_SCHEDULE.ordinal();
        }

        if ("reservationmeeting".equals(type)) {//会议预定
            return ChatViewType.TYPE_RESERVATION_MEETING.ordinal();
        }

        // These two presenter checks look at the conversation, not the message, so when one is
        // true every later-typed message of that chat gets the same result. The combined
        // broadcast/system-notify check is tested first, so when both hold its layout wins.
        if (mPresenter.isBroadcastOrSysNotifyMessage()) {//系统广播and群组系统通知
            return ChatViewType.TYPE_BROADCAST_SYS_NOTIFY.ordinal();
        }

        if (mPresenter.isBroadcastMessage()) {
            return ChatViewType.TYPE_BROADCAST.ordinal();
        }

        if ("readmsg".equals(type)) {//命令消息（已读）
            return ChatViewType.TYPE_READ_MSG.ordinal();
        }

        if ("service".equals(type)) {//服务号消息（可能包括文件类型的消息）
            // A parsed extend bean is cached on the message, so Gson parses the content only the
            // first time the item is typed; later calls reuse the stored bean.
            ChatExtendBean chatExtendBean = msgBean.getExtendBean();
            try {
                if (chatExtendBean == null) {
                    chatExtendBean = mGson.fromJson(msgBean.getContent(), ChatExtendBean.class);
                    // A failure while storing the bean is swallowed, so the freshly parsed bean is
                    // still used for this call.
                    try {
                        msgBean.setExtendBean(chatExtendBean);
                    } catch (Exception exception) {
                    }
                }
            } catch (Exception e) {
                // Content that Gson cannot parse into ChatExtendBean falls back to the generic
                // read-message layout instead of failing the list.
                return ChatViewType.TYPE_READ_MSG.ordinal();
            }

            // Gson returns null for null or empty JSON input, which lands here and also gets the
            // read-message layout.
            if (chatExtendBean == null) {
                return ChatViewType.TYPE_READ_MSG.ordinal();
            }

            // Only share items with a known shareType and service items get dedicated layouts. For
            // example, a received share item with shareType "pic" gives TYPE_MEDIA_PIC_IN. A share
            // item with any other shareType breaks out of the switch and reaches the read-message
            // fallback below.
            switch (chatExtendBean.getN_TYPE()) {
                case ChatExtendMessageType.TYPE_SHARE:
                    if ("news".equals(chatExtendBean.getShareType())) {//服务号图文消息
                        return isReceived ? ChatViewType.TYPE_NEWS_IN.ordinal() : ChatViewType.TYPE_NEWS_OUT.ordinal();
                    }
                    if ("pic".equals(chatExtendBean.getShareType())) {//图片
                        return isReceived ? ChatViewType.TYPE_MEDIA_PIC_IN.ordinal() : ChatViewType.TYPE_MEDIA_PIC_OUT.ordinal();
                    }
                    if ("video".equals(chatExtendBean.getShareType())) {//视频
                        return isReceived ? ChatViewType.TYPE_MEDIA_VIDEO_IN.ordinal() : ChatViewType.TYPE_MEDIA_VIDEO_OUT.ordinal();
                    }
                    if ("file".equals(chatExtendBean.getShareType())) {//文件
                        return isReceived ? ChatViewType.TYPE_MEDIA_FILE_IN.ordinal() : ChatViewType.TYPE_MEDIA_FILE_OUT.ordinal();
                    }
                    break;
                // Service items use one layout whatever the direction.
                case ChatExtendMessageType.TYPE_SERVICE:
                    return ChatViewType.TYPE_SERVICE_SERVICE.ordinal();
            }
            return ChatViewType.TYPE_READ_MSG.ordinal();
        }

        if ("voicemeeting".equals(type)) {
            return isReceived ? ChatViewType.TYPE_VOICE_MEETING_IN.ordinal() : ChatViewType.TYPE_VOICE_MEETING_OUT.ordinal();
        }

        if ("videomeeting".equals(type)) {
            return isReceived ? ChatViewType.TYPE_VIDEO_MEETING_IN.ordinal() : ChatViewType.TYPE_VIDEO_MEETING_OUT.ordinal();
        }

        // A missing or empty type is treated as text. The whole content must match the URL
        // pattern, because matches is used rather than find, so a link inside other words stays
        // plain text. Content that is entirely an IP address is kept as plain text even if the URL
        // pattern accepts it. The content goes straight to the matchers here, so it must not be
        // null.
        if ("text".equals(type) || TextUtils.isEmpty(type)) {//文本消息
            Matcher urlMatcher = StringUtil.CCY_URL.matcher(msgBean.getContent());
            Matcher ipMatcher = Patterns.IP_ADDRESS.matcher(msgBean.getContent());
            boolean isUrl = urlMatcher.matches() && !ipMatcher.matches();
            return isUrl ? (isReceived ? ChatViewType.TYPE_TEXT_URL_IN.ordinal() : ChatViewType.TYPE_TEXT_URL_OUT.ordinal()) : (isReceived ? ChatViewType.TYPE_TEXT_IN.ordinal() : ChatViewType.TYPE_TEXT_OUT.ordinal());
        }

        if ("news".equals(type)) {//图文混排
            return isReceived ? ChatViewType.TYPE_NEWS_IN.ordinal() : ChatViewType.TYPE_NEWS_OUT.ordinal();
        }

        if ("voice".equals(type)) {//语音
            return isReceived ? ChatViewType.TYPE_VOICE_IN.ordinal() : ChatViewType.TYPE_VOICE_OUT.ordinal();
        }

        // These plain types reuse the same layouts as the service share branch above, so a file
        // sent directly and a file shared by a service number render alike.
        if ("file".equals(type)) {//文件
            return isReceived ? ChatViewType.TYPE_MEDIA_FILE_IN.ordinal() : ChatViewType.TYPE_MEDIA_FILE_OUT.ordinal();
        }

        if ("pic".equals(type)) {//图片
            return isReceived ? ChatViewType.TYPE_MEDIA_PIC_IN.ordinal() : ChatViewType.TYPE_MEDIA_PIC_OUT.ordinal();
        }

        if ("video".equals(type)) {//视频
            return isReceived ? ChatViewType.TYPE_MEDIA_VIDEO_IN.ordinal() : ChatViewType.TYPE_MEDIA_VIDEO_OUT.ordinal();
        }
        // Unknown types fall back to the read-message layout, the same catch-all used by the
        // service branch.
        return ChatViewType.TYPE_READ_MSG.ordinal();
    }

    /**
     * 创建每项对应的ViewHolder
     *
     * @return [ViewHolder, itemView]
     */
    public static Object[] createViewHolder(ChatViewType viewTypeEnum, LayoutInflater mInflater) {
        // Returns a two-slot array: index 0 holds the holder and index 1 the inflated view, and
        // callers must read them in that order. Each view's tag is set to its holder, so a
        // recycled view can hand back its holder through getTag. Inflating with a null parent
        // means the layout root's layout_* attributes are not applied as they would be for an
        // attached child.
        int index = 0;
        Object[] result = new Object[2];
        View itemView = null;
        BaseViewHolder viewHolder = null;
        // A null enum makes this switch throw NullPointerException. Each _IN/_OUT pair shares one
        // holder class and differs only in layout, so a change to a holder affects both
        // directions.
        switch (viewTypeEnum) {
            case TYPE_SCHEDULE:
                itemView = mInflater.inflate(R.layout.chat_detail_item_schedule, null);
                viewHolder = new ScheduleViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_RESERVATION_MEETING:
                itemView = mInflater.inflate(R.layout.chat_detail_item_reservation_meeting, null);
                viewHolder = new ReservationViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_BROADCAST_SYS_NOTIFY:
                itemView = mInflater.inflate(R.layout.chat_detail_item_broadcast_sys_notify, null);
                viewHolder = new SysNotifyViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_READ_MSG:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_msg, null);
                viewHolder = new ReadMsgViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_BROADCAST:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_system, null);
                viewHolder = new BroadCastViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_SERVICE_SERVICE:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_servenum, null);
                viewHolder = new ServiceViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_TEXT_IN:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_txt_in, null);
                viewHolder = new TextViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_TEXT_OUT:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_txt_out, null);
                viewHolder = new TextViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_TEXT_URL_IN:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_url_in, null);
                viewHolder = new TextUrlViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_TEXT_URL_OUT:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_url_out, null);
                viewHolder = new TextUrlViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_NEWS_IN:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_news_in, null);
                viewHolder = new NewsViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_NEWS_OUT:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_news_out, null);
                viewHolder = new NewsViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_VOICE_IN:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_voice_in, null);
                viewHolder = new VoiceViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_VOICE_OUT:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_voice_out, null);
                viewHolder = new VoiceViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;

            case TYPE_MEDIA_PIC_IN:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_media_pic_in, null);
                viewHolder = new MediaPicViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;

            case TYPE_MEDIA_PIC_OUT:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_media_pic_out, null);
                viewHolder = new MediaPicViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;

            case TYPE_MEDIA_VIDEO_IN:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_media_video_in, null);
                viewHolder = new MediaVideoViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;

            case TYPE_MEDIA_VIDEO_OUT:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_media_video_out, null);
                viewHolder = new MediaVideoViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_MEDIA_FILE_IN:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_media_file_in, null);
                viewHolder = new MediaFileViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;

            case TYPE_MEDIA_FILE_OUT:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_media_file_out, null);
                viewHolder = new MediaFileViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;

            case TYPE_VOICE_MEETING_IN:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_meeting_in, null);
                viewHolder = new VoiceMeetingViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_VOICE_MEETING_OUT:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_meeting_out, null);
                viewHolder = new VoiceMeetingViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_VIDEO_MEETING_IN:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_video_meeting_in, null);
                viewHolder = new VideoMeetingViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            case TYPE_VIDEO_MEETING_OUT:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_video_meeting_out, null);
                viewHolder = new VideoMeetingViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
            // Falls back to the read-message layout and holder, the same default that
            // getItemViewType uses.
            default:
                itemView = mInflater.inflate(R.layout.chat_detail_item_content_msg, null);
                viewHolder = new ReadMsgViewHolder(itemView);
                itemView.setTag(viewHolder);
                break;
        }
        result[index++] = viewHolder;
        result[index++] = itemView;
        return result;
    }

    /**
     * 获取消息中的所有图片
     */
    public static ArrayList<MessageBean> getImagePath(List<MessageBean> messageList) {
        // Only messages whose type is exactly "pic" are kept; unlike getItemViewType, there is no
        // lower-casing here. The thumbnail is cleared on the object returned by clone(), not on
        // the entry passed in, and list order is preserved. messageList must not be null; an empty
        // list yields an empty result.
        ArrayList<MessageBean> msgImgList = new ArrayList<>();
        for (MessageBean msgBean : messageList) {
            if ("pic".equals(msgBean.getType())) {
                msgBean = msgBean.clone();
                msgBean.setThumb("");
                msgImgList.add(msgBean);
            }
        }
        return msgImgList;
    }

    /**
     * 检测是否有权限，并且完成下载
     */
    public static void checkPermissionDownload(final Context mContext, final MessageBean msgBean,
                                               final ChatDetailPresenter mPresenter) {
        // The context must be a ChatDetailActivity, or this cast throws ClassCastException.
        final ChatDetailActivity mActivity = (ChatDetailActivity) mContext;
        // When checkPermission returns true, download runs at once. Otherwise download is left to
        // the listener, which runs it on the permission-granted path.
        if (PermissionHelper.checkPermission(mActivity, PermissionHelper.PermissionType.WRITE_EXTERNAL_STORAGE,
                new PermissionHelper.OnPermissionThroughActionListener() {
                    @Override
                    public void onThroughAction() {
                        download(mContext, msgBean, mPresenter);
                    }
                })) {
            download(mContext, msgBean, mPresenter);
        }
    }

    /**
     * 下载或者查看图片
     */
    public static void download(Context mContext, MessageBean msgBean, ChatDetailPresenter mPresenter) {
        // The match is exact on "pic", as in getImagePath, so this branch and the viewer's list
        // agree on what counts as a picture.
        if ("pic".equals(msgBean.getType())) {
            // The chat JID and the opened message id are recorded on the bean and presenter before
            // the viewer opens. The viewer receives the tapped message together with every "pic"
            // message of the presenter's list.
            msgBean.setChatJid(mPresenter.getChatJid());
            mPresenter.setOpenPicMsgId(msgBean.getMessageId());
            XmppTools.getInstance().openChatPic(mContext, msgBean, ChatAdapterUtils.getImagePath(mPresenter.getMessageList()));
        } else {// 打开消息内容
            // Any other type opens ChatDownloadActivity with the whole bean under the extra
            // "key_chat_download". putExtra with a bean requires MessageBean to be Serializable or
            // Parcelable.
            Intent msgContentIntent = new Intent(mContext, ChatDownloadActivity.class);
            msgContentIntent.putExtra("key_chat_download", msgBean);
            ActivityTrans.startActivityRightIn(mContext, msgContentIntent);
        }
    }

    /**
     * 获取缩略图真实宽高
     */
    public static int[] getRealWidthHeight(int realWidth, int realHeight, int maxSize) {
        // minSize uses integer arithmetic, maxSize*8/15, so maxSize 300 gives 160. The result
        // array is [width, height].
        int minSize = maxSize * 8/15;
        int[] result = new int[2];
        // If either side exceeds maxSize, the code scales down so both sides fit maxSize, then
        // raises each side to at least minSize. Example with maxSize 300: 600x200 gives scale
        // min(0.5, 1.5) = 0.5, so 300x100, and the height is lifted to 160 for [300, 160]. In that
        // case the aspect ratio is not kept.
        if(realWidth > maxSize || realHeight > maxSize) {
            float w = maxSize * 1f / realWidth;
            float h = maxSize * 1f / realHeight;
            float scale = Math.min(w, h);
            result[0] = (int)Math.max(realWidth * scale, minSize);
            result[1] = (int)Math.max(realHeight * scale, minSize);
        } else {
            // If the image already fits, a side under minSize scales the image up until both sides
            // reach minSize, and then each side is capped at maxSize. Example with maxSize 300:
            // 100x50 gives scale max(1.6, 3.2) = 3.2, so 320x160, capped to [300, 160]. By
            // contrast, 200x200 keeps scale 1 and stays [200, 200].
            float scale = 1.0f;
            if(realWidth < minSize || realHeight < minSize) {
                float w = minSize * 1f / realWidth;
                float h = minSize * 1f / realHeight;
                scale = Math.max(w, h);
            }
            result[0] = (int)Math.min(realWidth * scale, maxSize);
            result[1] = (int)Math.min(realHeight * scale, maxSize);
        }
        return result;
    }
}
