/*
 * Binds one picture message into a chat row. bindData attaches the long-press, touch and cancel
 * handlers. It then unpacks a "service" share message from its JSON content into the bean's own
 * fields, sizes iv_pic from the thumbnail's decoded dimensions, and hands the image URL plus a
 * Glide request for the cached bitmap to GlideImageLoader. The unpacking rewrites the bean's type,
 * thumb, url and content, so it must run before anything reads them; a tap then opens
 * ImageGalleryActivity with the chat's image list.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.bitmap.BitmapCacheManager;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.ui.ChatDetailAdapter;
import com.snail.jj.block.chat.ui.ImageGalleryActivity;
import com.snail.jj.block.chat.ui.adapter.other.ChatAdapterUtils;
import com.snail.jj.block.chat.ui.adapter.other.ChatItemLongClickListener;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.glide.GlideApp;
import com.snail.jj.glide.GlideImageLoader;
import com.snail.jj.glide.GlideRequest;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.Constants;
import com.snail.jj.xmpp.bean.MessageBean;

/**
 * 聊天图片
 */

public class MediaPicViewHolder extends BaseViewHolder {

    public ImageView iv_pic;
    public ProgressBar pb_ing;
    public ImageView iv_control;
    /**
     * Clickable bubble container; each bind gives it the message id as tag and fresh long-press,
     * touch and tap handlers.
     */
    public View rl_content;

    public MediaPicViewHolder(@NonNull View itemView) {
        super(itemView);
        rl_content = itemView.findViewById(R.id.rl_content);
        iv_pic = itemView.findViewById(R.id.iv_pic);
        pb_ing = itemView.findViewById(R.id.pb_ing);
        iv_control = itemView.findViewById(R.id.iv_control);
    }

    @Override
    public void bindData(Context context, final MessageBean msgBean, Gson gson, final ChatDetailPresenter presenter) {
        super.bindData(context, msgBean, gson, presenter);
        //增加长按事件
        ChatItemLongClickListener listener = new ChatItemLongClickListener(context, msgBean, presenter);
        rl_content.setOnLongClickListener(listener);
        rl_content.setOnTouchListener(listener);

        //传输的key
        final String taskKey = msgBean.getMessageId();
        // Progress, cancel and result views get keys from the activity for this message id;
        // outside ChatDetailActivity no tags are set, so a recycled row keeps those of its
        // previous message.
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
        // A shared item arrives as JSON in content; it is parsed only when no ChatExtendBean is
        // cached on the bean, and the result is stored so later binds reuse it.
        if ("service".equals(msgBean.getType())) {
            extendBean = msgBean.getExtendBean();
            if (extendBean == null) {
                extendBean = gson.fromJson(msgBean.getContent(), ChatExtendBean.class);
                msgBean.setExtendBean(extendBean);
            }
            // Gson yields null for null or empty content; binding stops here and keeps the image,
            // progress and tap handler of the row's previous bind.
            if (extendBean == null) {
                return;
            }
            // Once type holds the share type, later binds of this bean no longer enter the service
            // branch.
            msgBean.setType(extendBean.getShareType());
            msgBean.setThumb(extendBean.getThumb());
            msgBean.setUrl(extendBean.getUrl());
            msgBean.setContent(extendBean.getContent());
        }

        rl_content.setTag(msgBean.getMessageId());
        RelativeLayout.LayoutParams theLayoutParams = (RelativeLayout.LayoutParams)iv_pic.getLayoutParams();
        // Decoding the Base64 thumbnail fills outWidth and outHeight, which getRealWidthHeight
        // scales against IMAGE_THUMB_HEIGHT; the decoded bitmap is discarded, and a missing or bad
        // thumbnail throws so the previous size stays.
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            byte[] bytes = Base64Tools.decodeToBytes(msgBean.getThumb());
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int width_height[] = ChatAdapterUtils.getRealWidthHeight(options.outWidth,
                    options.outHeight, ChatDetailAdapter.IMAGE_THUMB_HEIGHT);
            theLayoutParams.width = width_height[0];
            theLayoutParams.height = width_height[1];
            iv_pic.setLayoutParams(theLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The request for the cached bitmap goes to GlideImageLoader together with the URL and
            // the default_pic_loading placeholder; any failure is only logged.
            GlideRequest<Drawable> drawableGlideRequest = GlideApp.with(context).load(BitmapCacheManager.getInstance().get(msgBean));
            GlideImageLoader.create(iv_pic).listener(msgBean.getUrl(), null).
                    loadImage(msgBean.getUrl(), R.drawable.default_pic_loading, drawableGlideRequest, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //加载进度条
        setProgress(pb_ing, iv_control, msgBean);
        //点击事件
        rl_content.setOnClickListener(v -> {
            //打开图片列表
            msgBean.setChatJid(presenter.getChatJid());
            presenter.setOpenPicMsgId(msgBean.getMessageId());
            Intent intent = new Intent();
            intent.setClass(context, ImageGalleryActivity.class);
            // chatJid is set before cloning so the clone carries it; the clone's thumb is emptied
            // so the intent extra leaves out the Base64 thumbnail while the bound bean keeps it.
            MessageBean tmpMsgBean = msgBean.clone();
            tmpMsgBean.setThumb("");
            intent.putExtra("key_pic_thumb", tmpMsgBean);
            intent.putExtra("key_chat_media", true);
            intent.putParcelableArrayListExtra("key_pic_file_msg_list",
                    ChatAdapterUtils.getImagePath(presenter.getMessageList()));
            context.startActivity(intent);
        });
    }


}
