/*
 * Binds file, picture and video messages into one shared row layout, where the message type
 * decides which views show and how they are sized. Files get an icon chosen by extension, a fixed
 * height and name and size labels. Pictures and videos use the thumbnail as rl_media_bg's
 * background: a bitmap already in the cache manager is applied at once, otherwise a placeholder
 * shows while PicShowTask loads it off the main thread. When that task finishes, it finds the row
 * again through the message-id tag on rl_media_bg. initFrontBg picks bubble and overlay
 * backgrounds from direction and type.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.bitmap.BitmapCacheManager;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.ui.ChatDetailAdapter;
import com.snail.jj.block.chat.ui.adapter.other.ChatAdapterUtils;
import com.snail.jj.block.chat.ui.adapter.other.ChatItemLongClickListener;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FormatTools;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.EllipsizingTextView;
import com.snail.jj.widget.RTPullListView;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.concurrent.Executors;

/**
 * 聊天文件、图片、视频
 */

public class MediaViewHolder extends BaseViewHolder {

    /**
     * Overlay above the media whose background initFrontBg sets by direction and type; v_front is
     * shown only for videos.
     */
    public ImageView iv_front;
    public View v_front;
    public View rl_content;
    public ImageView iv_file;
    /**
     * Holds a picture or video thumbnail as its background and carries the message id as tag,
     * which PicShowTask searches for.
     */
    public RelativeLayout rl_media_bg;
    public EllipsizingTextView tv_name_time;
    public TextView tv_size;
    public ImageView iv_play;
    public ProgressBar pb_ing;
    public ImageView iv_control;

    public MediaViewHolder(@NonNull View itemView) {
        super(itemView);
        rl_content = itemView.findViewById(R.id.rl_content);
        iv_file = itemView.findViewById(R.id.iv_file);
        rl_media_bg = itemView.findViewById(R.id.rl_media_bg);
        tv_name_time = itemView.findViewById(R.id.tv_name_time);
        tv_size = itemView.findViewById(R.id.tv_size);
        iv_play = itemView.findViewById(R.id.iv_play);
        pb_ing = itemView.findViewById(R.id.pb_ing);
        iv_control = itemView.findViewById(R.id.iv_control);
        iv_front = itemView.findViewById(R.id.iv_front);
        v_front = itemView.findViewById(R.id.v_front);
    }

    @Override
    public void bindData(Context context, final MessageBean msgBean, Gson gson, ChatDetailPresenter presenter) {
        super.bindData(context, msgBean, gson, presenter);

        //增加长按事件
        ChatItemLongClickListener listener = new ChatItemLongClickListener(context, msgBean, presenter);
        rl_content.setOnLongClickListener(listener);
        rl_content.setOnTouchListener(listener);
        iv_play.setOnLongClickListener(listener);
        iv_play.setOnTouchListener(listener);

        //传输的key
        final String taskKey = msgBean.getMessageId();
        // Activity keys for this message id tag the progress, cancel and result views; other hosts
        // leave any tags from a previous bind.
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
        // A shared item is parsed from JSON once and cached on the bean; its share type replaces
        // "service", so later binds skip this block.
        if ("service".equals(msgBean.getType())) {
            extendBean = msgBean.getExtendBean();
            if (extendBean == null) {
                extendBean = gson.fromJson(msgBean.getContent(), ChatExtendBean.class);
                msgBean.setExtendBean(extendBean);
            }
            // Null or empty content parses to null, and the row then keeps whatever its previous
            // bind showed.
            if (extendBean == null) {
                return;
            }
            msgBean.setType(extendBean.getShareType());
            msgBean.setThumb(extendBean.getThumb());
            msgBean.setUrl(extendBean.getUrl());
            msgBean.setContent(extendBean.getContent());
            // Files take their size from length into typeex; videos overwrite content with the
            // duration, which the video label formats later.
            if ("file".equals(msgBean.getType())) {
                msgBean.setTypeex(extendBean.getLength());
            } else if ("video".equals(msgBean.getType())) {
                msgBean.setContent(extendBean.getDuration());
            }
        }

        // After unpacking, content is the file name or path for files and the duration for videos.
        String filePath = msgBean.getContent();
        RelativeLayout.LayoutParams theLayoutParams = (RelativeLayout.LayoutParams)rl_media_bg.getLayoutParams();
        int visibility;
        // File rows show the icon and both labels; types other than file, pic and video match
        // neither branch and keep earlier view state, with only the play icon hidden below.
        if ("file".equals(msgBean.getType())) {
            iv_file.setVisibility(View.VISIBLE);
            tv_name_time.setVisibility(View.VISIBLE);
            tv_size.setVisibility(View.VISIBLE);
            //设置背景
            initFrontBg(rl_content, iv_front, v_front, msgBean.isReceived(), "file");

            ((RelativeLayout.LayoutParams)rl_content.getLayoutParams()).width = WindowUtils.getWindowWidth(context) -
                    context.getResources().getDimensionPixelOffset(R.dimen.chatdetail_media_width);
            // Extension checks are case-sensitive, so a name ending in ".DOC" gets the generic
            // icon.
            if (filePath.endsWith(".doc") || filePath.endsWith(".docx")) {
                iv_file.setImageResource(R.drawable.chat_detail_file_doc_min);
            } else if (filePath.endsWith(".ppt") || filePath.endsWith(".pptx") ||
                    filePath.endsWith(".pps")) {
                iv_file.setImageResource(R.drawable.chat_detail_file_ppt_min);
            } else if (filePath.endsWith(".xls") || filePath.endsWith(".xlsx")) {
                iv_file.setImageResource(R.drawable.chat_detail_file_xls_min);
            } else if (filePath.endsWith(".psd")) {
                iv_file.setImageResource(R.drawable.chat_detail_file_psd_min);
            } else {
                iv_file.setImageResource(R.drawable.chat_detail_file_more_min);
            }
            //设置高度
            theLayoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.chat_detail_item_file_height);
            //设置背景色
            rl_media_bg.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));

            //设置文本
            tv_name_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_media_time_name);
            // Font sizes up to 18 allow two lines of file name; larger sizes fall back to one
            // line.
            if(ChatDetailAdapter.mFontSize_media_time_name <= 18) {
                tv_name_time.setMaxLines(2);
            } else {
                tv_name_time.setMaxLines(1);
            }
            tv_size.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_media_size);
            tv_name_time.setText(filePath);
            tv_size.setText(FormatTools.getInstance().kb2Mb(msgBean.getTypeex()));

        } else if("pic".equals(msgBean.getType()) || "video".equals(msgBean.getType())) {
            //设置背景
            iv_file.setVisibility(View.GONE);
            initFrontBg(rl_content, iv_front, v_front, msgBean.isReceived(), msgBean.getType());
            // This tag is what PicShowTask looks up; rebinding the row to another message changes
            // it, so a late result for the old message finds no view.
            rl_media_bg.setTag(msgBean.getMessageId());
            // getFromCache is the synchronous path; on a miss, the slower get runs inside
            // PicShowTask instead.
            Bitmap bitmap = BitmapCacheManager.getInstance().getFromCache(msgBean);
            if (bitmap != null) {
                Drawable mDrawable = FormatTools.getInstance().bitmap2Drawable(bitmap);
                int h = mDrawable.getIntrinsicHeight();
                int w = mDrawable.getIntrinsicWidth();
                // Height is fixed and width follows the aspect ratio within limits: if the thumb
                // height were 200, a 400x100 image gives max(100, 200*400/100) = 800, then min
                // with IMAGE_THUMB_MAX_WIDTH; a 50x400 image gives max(100, 25) = 100.
                theLayoutParams.height = ChatDetailAdapter.IMAGE_THUMB_HEIGHT;
                int width = Math.max(ChatDetailAdapter.IMAGE_THUMB_HEIGHT / 2,
                        ChatDetailAdapter.IMAGE_THUMB_HEIGHT * w / h);
                theLayoutParams.width = Math.min(ChatDetailAdapter.IMAGE_THUMB_MAX_WIDTH, width);
                rl_media_bg.setBackgroundDrawable(mDrawable);
                rl_media_bg.setLayoutParams(theLayoutParams);
            } else {
                // Until the bitmap arrives, the area is a square of IMAGE_THUMB_HEIGHT with the
                // loading placeholder.
                theLayoutParams.width = ChatDetailAdapter.IMAGE_THUMB_HEIGHT;
                theLayoutParams.height = ChatDetailAdapter.IMAGE_THUMB_HEIGHT;
                rl_media_bg.setBackgroundResource(R.drawable.default_pic_loading);
                new PicShowTask(context).executeOnExecutor(Executors.newCachedThreadPool(), msgBean);
            }

            // Pictures hide both labels; videos show duration via sec2MinStr and size via kb2Mb.
            if ("pic".equals(msgBean.getType())) {
                visibility = View.GONE;
                tv_name_time.setVisibility(visibility);
                tv_size.setVisibility(visibility);
            } else {
                tv_name_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_media_time_name);
                tv_size.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_media_size);
                visibility = View.VISIBLE;
                tv_name_time.setVisibility(visibility);
                tv_size.setVisibility(visibility);

                tv_name_time.setText(FormatTools.getInstance().sec2MinStr(filePath, true));
                tv_size.setText(FormatTools.getInstance().kb2Mb(msgBean.getTypeex()));
            }
        }

        // The play icon shows only for "video", whatever branch ran above.
        int visibility1 = View.VISIBLE;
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

    /**
     * For received messages, files get the incoming bubble and a clear overlay, while pictures and
     * videos get a clear container under the incoming overlay. Sent messages resolve their
     * drawables from theme attributes in the same split.
     */
    private void initFrontBg(View viewBg, ImageView ivFront, View ivFrontBg, boolean isFrom, String type) {
        if (isFrom) {
            viewBg.setBackgroundResource( "file".equals(type) ?
                    R.drawable.chat_detail_item_bg_in_normal : R.color.full_transparent);
            if ("file".equals(type)) {
                ivFront.setBackgroundResource(R.color.full_transparent);
            } else {
                ivFront.setBackgroundResource(R.drawable.chat_detail_item_front_in);
            }
        } else {
            if ("file".equals(type)) {
                viewBg.setBackgroundResource(ThemeUtils.getResuorceByAttr(viewBg.getContext(),
                        R.attr.chat_detail_item_bg_out_normal));
                ivFront.setBackgroundResource(R.color.full_transparent);
            } else {
                viewBg.setBackgroundResource(R.color.full_transparent);
                ivFront.setBackgroundResource(ThemeUtils.getResuorceByAttr(viewBg.getContext(),
                        R.attr.chat_detail_item_front_out));
            }
        }

        // The video overlay view appears only for videos, and is hidden for files and pictures.
        if("video".equals(type)) {
            ivFrontBg.setVisibility(View.VISIBLE);
        } else {
            ivFrontBg.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a thumbnail off the main thread and applies it to whichever row still carries the
     * message id, sizing it exactly as the cache-hit path in bindData does.
     */
    private class PicShowTask extends AsyncTask<MessageBean, Void, Drawable> {

        Context mContext;
        MessageBean mMessageBean;

        public PicShowTask(Context context) {
            mContext = context;
        }

        @Override
        protected Drawable doInBackground(MessageBean... msg) {
            // The message is captured here so onPostExecute can use its id to locate the row.
            mMessageBean = msg[0];
            Bitmap bitmap = BitmapCacheManager.getInstance().get(mMessageBean);
            // Missing or recycled bitmaps give null, and onPostExecute then does nothing and the
            // placeholder stays.
            if (bitmap != null && !bitmap.isRecycled()) {
                return FormatTools.getInstance().bitmap2Drawable(bitmap);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable) {

            if(drawable == null) return;
            BitmapDrawable theBitmapDrawable = (BitmapDrawable) drawable;
            // Rechecked on the main thread because the bitmap may have been recycled after
            // doInBackground returned.
            if(theBitmapDrawable.getBitmap() == null || theBitmapDrawable.getBitmap().isRecycled()) return;

            // The row is looked up in the activity's chat list by tag rather than through this
            // holder, since the holder may have been rebound meanwhile.
            RTPullListView listView = null;
            if(mContext instanceof ChatDetailActivity) {
                listView = ((ChatDetailActivity)mContext).getmLvChat();
            }
            if(listView == null) return;
            RelativeLayout rl_media_bg = listView.findViewWithTag(mMessageBean.getMessageId());
            //因为涉及异步问题,当前图片可能已经不该当前看见的View,所以这里需要再次判断
            if(rl_media_bg == null) return;

            // Same sizing as the cache hit: height IMAGE_THUMB_HEIGHT, width at least half of it
            // and at most IMAGE_THUMB_MAX_WIDTH, scaled by w/h with the multiply done first to
            // keep integer precision.
            int h = drawable.getIntrinsicHeight();
            int w = drawable.getIntrinsicWidth();
            RelativeLayout.LayoutParams theLayoutParams = (RelativeLayout.LayoutParams)rl_media_bg.getLayoutParams();
            theLayoutParams.height = ChatDetailAdapter.IMAGE_THUMB_HEIGHT;
            int width = Math.max(ChatDetailAdapter.IMAGE_THUMB_HEIGHT / 2,
                    ChatDetailAdapter.IMAGE_THUMB_HEIGHT * w / h);
            int heightDesity = Math.min(ChatDetailAdapter.IMAGE_THUMB_MAX_WIDTH, width);
            theLayoutParams.width = heightDesity;
            //背景要在setLayoutParams之前设置
            rl_media_bg.setBackground(drawable);
            rl_media_bg.setLayoutParams(theLayoutParams);
        }

        @Override
        protected void onCancelled() {
        }
    }

}
