/*
 * Binds one video message into a chat row. Like the picture holder, it wires long-press, touch and
 * cancel handlers and unpacks "service" share messages into the bean. It then decodes the Base64
 * thumbnail, sizes rl_content from it, shows it through Glide, and fills the duration and size
 * labels. The decoded bitmap is cached on rl_content's tags, so rebinding with the same thumbnail
 * string skips decoding. Taps on the play icon or the container both go to
 * ChatAdapterUtils.checkPermissionDownload.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.snail.jj.glide.GlideApp;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FormatTools;
import com.snail.jj.widget.EllipsizingTextView;
import com.snail.jj.xmpp.bean.MessageBean;

/**
 * 聊天视频
 */

public class MediaVideoViewHolder extends BaseViewHolder {

    public View rl_content;
    public ImageView iv_video_thumb;
    public EllipsizingTextView tv_name_time;
    public TextView tv_size;
    public ImageView iv_play;
    public ProgressBar pb_ing;
    public ImageView iv_control;

    public MediaVideoViewHolder(@NonNull View itemView) {
        super(itemView);
        rl_content = itemView.findViewById(R.id.rl_content);
        iv_video_thumb = itemView.findViewById(R.id.iv_video_thumb);
        tv_name_time = itemView.findViewById(R.id.tv_name_time);
        tv_size = itemView.findViewById(R.id.tv_size);
        iv_play = itemView.findViewById(R.id.iv_play);
        pb_ing = itemView.findViewById(R.id.pb_ing);
        iv_control = itemView.findViewById(R.id.iv_control);
    }

    @Override
    public void bindData(Context context, final MessageBean msgBean, Gson gson, ChatDetailPresenter presenter) {
        super.bindData(context, msgBean, gson, presenter);
        //增加长按事件
        ChatItemLongClickListener listener = new ChatItemLongClickListener(context, msgBean, presenter);
        rl_content.setOnLongClickListener(listener);
        rl_content.setOnTouchListener(listener);
        // The play icon shares the bubble's long-press and touch listener, so pressing on it acts
        // like pressing the bubble.
        iv_play.setOnLongClickListener(listener);
        iv_play.setOnTouchListener(listener);

        //传输的key
        final String taskKey = msgBean.getMessageId();
        // Keys from the activity tie these views to this message id; outside ChatDetailActivity
        // the tags stay as a recycled row left them.
        if (context instanceof ChatDetailActivity) {
            pb_ing.setTag(((ChatDetailActivity) context).getProgressBarKey(taskKey));
            iv_control.setTag(((ChatDetailActivity) context).getImageCancelKey(taskKey));
            iv_result.setTag(((ChatDetailActivity) context).getImageResultKey(taskKey));
        }
        iv_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消单个任务
                if (!Constants.XmppConst.IS_DOWNLOAD_CANCEL.equals(msgBean.getIsFaild())) {
                    HttpConnTaskManager.getInstance().cancel(taskKey);
                    msgBean.setIsFaild(Constants.XmppConst.IS_DOWNLOAD_CANCEL);
                }
            }
        });

        ChatExtendBean extendBean;
        // A shared item is parsed from its JSON content once and cached on the bean; afterwards
        // type holds the share type, so later binds skip this branch.
        if ("service".equals(msgBean.getType())) {
            extendBean = msgBean.getExtendBean();
            if (extendBean == null) {
                extendBean = gson.fromJson(msgBean.getContent(), ChatExtendBean.class);
                msgBean.setExtendBean(extendBean);
            }
            // A null parse result (null or empty content) stops the bind with the row's previous
            // thumbnail and labels.
            if (extendBean == null) {
                return;
            }
            msgBean.setType(extendBean.getShareType());
            msgBean.setThumb(extendBean.getThumb());
            msgBean.setUrl(extendBean.getUrl());
            // The second setContent replaces the shared content with the duration, so content ends
            // up holding the duration that sec2MinStr formats below.
            msgBean.setContent(extendBean.getContent());
            msgBean.setContent(extendBean.getDuration());
        }

        RelativeLayout.LayoutParams theLayoutParams = (RelativeLayout.LayoutParams)rl_content.getLayoutParams();
        Bitmap bitmap = null;
        try {
            //设置缩略图
            if (rl_content.getTag() == null || rl_content.getTag(R.id.rl_content) != msgBean.getThumb()) {
                bitmap = Base64Tools.decodeToBitmap(msgBean.getThumb());
                rl_content.setTag(bitmap);
                rl_content.setTag(R.id.rl_content, msgBean.getThumb());
            } else {
                bitmap = (Bitmap)rl_content.getTag();
            }

            // If decoding gave null, getWidth throws and the catch skips both the resize and the
            // Glide load, leaving the earlier thumbnail in place.
            int width_height[] = ChatAdapterUtils.getRealWidthHeight(bitmap.getWidth(),
                    bitmap.getHeight(), ChatDetailAdapter.IMAGE_THUMB_HEIGHT);
            theLayoutParams.width = width_height[0];
            theLayoutParams.height = width_height[1];
            rl_content.setLayoutParams(theLayoutParams);

            GlideApp.with(context).load(bitmap).placeholder(R.drawable.default_pic_loading).
                    into(iv_video_thumb);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int visibility;
        // Label sizes follow the adapter's shared font settings, and both labels are made visible
        // on every bind that gets this far.
        tv_name_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_media_time_name);
        tv_size.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_media_size);
        visibility = View.VISIBLE;
        tv_name_time.setVisibility(visibility);
        tv_size.setVisibility(visibility);

        // For a video, content holds the duration in seconds for sec2MinStr, and typeex holds the
        // size for kb2Mb.
        String filePath = msgBean.getContent();
        tv_name_time.setText(FormatTools.getInstance().sec2MinStr(filePath, true));
        tv_size.setText(FormatTools.getInstance().kb2Mb(msgBean.getTypeex()));

        int visibility1 = View.VISIBLE;
        // The play icon shows only when type is exactly "video", so a service item whose share
        // type differs hides it.
        if(!"video".equals(msgBean.getType())) {
            visibility1 = View.GONE;
        }
        iv_play.setVisibility(visibility1);

        setProgress(pb_ing, iv_control, msgBean);

        iv_play.setOnClickListener(v ->
                ChatAdapterUtils.checkPermissionDownload(context, msgBean, presenter));
        rl_content.setOnClickListener(v ->
                ChatAdapterUtils.checkPermissionDownload(context, msgBean, presenter));
    }

}
