/*
 * Binds file-message rows. After the shared binding it sets the bubble's long-press and touch
 * handling and tags the progress, cancel and result views with per-message keys from
 * ChatDetailActivity. A "service" message is unpacked from its JSON extend bean into the plain
 * message fields. A "file" message then gets a sized bubble, an extension-based icon, font-scaled
 * name and size text, and a progress display. Tapping the bubble hands the message to the
 * permission-check-and-download flow.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.ui.ChatDetailAdapter;
import com.snail.jj.block.chat.ui.adapter.other.ChatAdapterUtils;
import com.snail.jj.block.chat.ui.adapter.other.ChatItemLongClickListener;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FormatTools;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.EllipsizingTextView;
import com.snail.jj.xmpp.bean.MessageBean;

public class MediaFileViewHolder extends BaseViewHolder {

    public View rl_content;
    public ImageView iv_file;
    public EllipsizingTextView tv_file_name;
    public TextView tv_file_size;
    public ProgressBar pb_ing;
    public ImageView iv_control;

    public MediaFileViewHolder(@NonNull View itemView) {
        super(itemView);
        rl_content = itemView.findViewById(R.id.rl_content);
        iv_file = itemView.findViewById(R.id.iv_file);
        tv_file_name = itemView.findViewById(R.id.tv_file_name);
        tv_file_size = itemView.findViewById(R.id.tv_file_size);
        pb_ing = itemView.findViewById(R.id.pb_ing);
        iv_control = itemView.findViewById(R.id.iv_control);
    }

    @Override
    public void bindData(Context mContext, MessageBean msgBean, Gson mGson, ChatDetailPresenter presenter) {
        super.bindData(mContext, msgBean, mGson, presenter);
        ChatItemLongClickListener listener = new ChatItemLongClickListener(mContext, msgBean, presenter);
        rl_content.setOnLongClickListener(listener);
        rl_content.setOnTouchListener(listener);

        String taskKey = msgBean.getMessageId();

        // The tags are set only when hosted by ChatDetailActivity, so each view carries a key
        // derived from this message's id; other hosts leave any earlier tags in place.
        if (mContext instanceof ChatDetailActivity) {
            pb_ing.setTag(((ChatDetailActivity) mContext).getProgressBarKey(taskKey));
            iv_control.setTag(((ChatDetailActivity) mContext).getImageCancelKey(taskKey));
            iv_result.setTag(((ChatDetailActivity) mContext).getImageResultKey(taskKey));
        }

        //取消传输
        iv_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling happens once: after the bean is marked cancelled, further taps do
                // nothing. The mark changes only this in-memory bean.
                if (!Constants.XmppConst.IS_DOWNLOAD_CANCEL.equals(msgBean.getIsFaild())) {
                    HttpConnTaskManager.getInstance().cancel(taskKey);
                    msgBean.setIsFaild(Constants.XmppConst.IS_DOWNLOAD_CANCEL);
                }
            }
        });

        //展示文件名，大小
        if ("service".equals(msgBean.getType())) {
            // The parsed bean is cached on the message, so later binds skip the JSON parse.
            ChatExtendBean chatExtendBean = msgBean.getExtendBean();
            if (chatExtendBean == null) {
                chatExtendBean = mGson.fromJson(msgBean.getContent(), ChatExtendBean.class);
                msgBean.setExtendBean(chatExtendBean);
            }
            // Gson returns null for null or empty content; the bind then stops here, before
            // progress and the click handler are set.
            if (chatExtendBean == null) {
                return;
            }
            // Overwrites the message's fields with the shared item's values. The type also stops
            // being "service", so later binds skip this block and use the copied fields.
            msgBean.setType(chatExtendBean.getShareType());
            msgBean.setThumb(chatExtendBean.getThumb());
            msgBean.setUrl(chatExtendBean.getUrl());
            msgBean.setContent(chatExtendBean.getContent());
            msgBean.setTypeex(chatExtendBean.getLength());
        }

        String content = msgBean.getContent();

        // Only "file" messages get the icon, bubble width and name and size text; other types go
        // straight to progress.
        if ("file".equals(msgBean.getType())) {
            iv_file.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_content.getLayoutParams();
            // The bubble width is the window width minus a fixed dimension.
            layoutParams.width = WindowUtils.getWindowWidth(mContext) - mContext.getResources().getDimensionPixelOffset(R.dimen.chatdetail_media_width);
            // Here the content is the file name; the suffix checks are case-sensitive, as in the
            // grid adapter, but use the small icons.
            if (content.endsWith(".doc") || content.endsWith(".docx")) {    // Word
                iv_file.setImageResource(R.drawable.chat_detail_file_doc_min);
            } else if (content.endsWith(".ppt") || content.endsWith(".pptx") || content.endsWith(".pps")) {  // PPT
                iv_file.setImageResource(R.drawable.chat_detail_file_ppt_min);
            } else if (content.endsWith(".xls") || content.endsWith(".xlsx")) { // Excel
                iv_file.setImageResource(R.drawable.chat_detail_file_xls_min);
            } else if (content.endsWith(".psd")) {  // PS
                iv_file.setImageResource(R.drawable.chat_detail_file_psd_min);
            } else {    // Other
                iv_file.setImageResource(R.drawable.chat_detail_file_more_min);
            }
            //调整字体大小
            tv_file_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_media_time_name);
            // Names above 18sp are limited to one line; smaller sizes allow two.
            tv_file_name.setMaxLines((ChatDetailAdapter.mFontSize_media_time_name > 18) ? 1 : 2);
            tv_file_size.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_media_size);
            tv_file_name.setText(content);
            // typeex holds the size in kilobytes, which kb2Mb turns into display text.
            tv_file_size.setText(FormatTools.getInstance().kb2Mb(msgBean.getTypeex()));
        }

        //进度显示
        setProgress(pb_ing, iv_control, msgBean);
        // Tapping the bubble passes this message and the presenter to checkPermissionDownload.
        rl_content.setOnClickListener(v -> ChatAdapterUtils.checkPermissionDownload(mContext, msgBean, presenter));
    }
}
