/*
 * Renders a link-preview bubble in a chat. The page title is stored in the message's url field,
 * and the thumbnail lives in a bitmap cache. While no title is known, bindData shows a loading
 * text and starts an UrlShowTask. That task fetches the page in the background and, if the row is
 * still on screen, writes title, thumbnail and bitmap to the bean, the cache and the database,
 * then redraws. Forum thread links get a forum icon and open the native thread screen when tapped.
 * Other links open the web view with the message.
 */
package com.snail.jj.block.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.bitmap.BitmapCacheManager;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.chat.ui.ChatDetailAdapter;
import com.snail.jj.block.chat.ui.adapter.other.ChatItemLongClickListener;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.block.snailbar.BarDetailActivity;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.HtmlUtils;
import com.snail.jj.widget.RTPullListView;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.Map;
import java.util.concurrent.Executors;

public class TextUrlViewHolder extends BaseViewHolder {
    public ImageView iv_url;
    public TextView tv_msg;
    public TextView tv_hint;
    public View rl_body;

    public TextUrlViewHolder(@NonNull View itemView) {
        super(itemView);
        rl_body = itemView.findViewById(R.id.rl_body);
        tv_msg = itemView.findViewById(R.id.tv_msg);
        iv_url = itemView.findViewById(R.id.iv_url);
        tv_hint = itemView.findViewById(R.id.tv_hint);
    }

    @Override
    public void bindData(Context context, MessageBean bean, Gson gson, ChatDetailPresenter presenter) {
        super.bindData(context, bean, gson, presenter);

        // The bubble is given a fixed width equal to the adapter's thumbnail maximum width.
        rl_body.getLayoutParams().width = ChatDetailAdapter.IMAGE_THUMB_MAX_WIDTH;

        // One listener object handles both long press and touch for the bubble.
        ChatItemLongClickListener listener = new ChatItemLongClickListener(context, bean, presenter);
        rl_body.setOnLongClickListener(listener);
        rl_body.setOnTouchListener(listener);

        // The first draw passes false, so a message without a title shows the loading text rather
        // than the error text.
        setUrlMsg(bean, false);

        if (TextUtils.isEmpty(bean.getUrl())) {
            // A fetch is started on every bind while the title is empty, including rebinds of the
            // same message before an earlier fetch has finished.
            new UrlShowTask(context, bean).executeOnExecutor(Executors.newCachedThreadPool());
        }

        rl_body.setOnClickListener(v -> {
            // A forum thread id in the content selects the native thread screen. Otherwise the web
            // view is opened with the message.
            String tid = getBarUrlTid(bean.getContent());
            if (!TextUtils.isEmpty(tid)) {
                Intent intent = new Intent(context, BarDetailActivity.class);
                intent.putExtra("key_extra_name", tid);
                ActivityTrans.startActivityRightIn(context, intent);
            } else {
                Intent intent = new Intent(context, WebViewActivity.class);
                String thumb = bean.getThumb();
                // The thumbnail is blanked while the bean is put into the intent and the activity
                // is started, then restored. The web view therefore gets the bean with an empty
                // thumb, and this row keeps its own.
                bean.setThumb("");
                intent.putExtra("msg", bean);
                intent.putExtra("title", bean.getUrl());
                intent.putExtra("type", 500);
                ActivityTrans.startActivityRightIn(context, intent);
                bean.setThumb(thumb);
            }
        });
    }

    /**
     * The isError flag matters only while the title is still empty. It chooses the error text over
     * the loading text, for example after a fetch that returned no data.
     */
    private void setUrlMsg(MessageBean bean, boolean isError) {
        tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatDetailAdapter.mFontSize_url_msg);
        // Font sizes above 18sp get one line and smaller sizes get two, so 20sp gives 1 line and
        // 16sp gives 2.
        tv_msg.setLines(ChatDetailAdapter.mFontSize_url_msg > 18 ? 1 : 2);

        if (TextUtils.isEmpty(bean.getUrl())) {
            tv_msg.setText(isError ? R.string.chat_detail_url_error : R.string.chat_detail_url_ing);
            if (!TextUtils.isEmpty(getBarUrlTid(bean.getContent()))) {
                iv_url.setImageResource(R.drawable.chat_detail_bar);
                tv_hint.setText(R.string.chat_detail_url_hint_bar);
            } else {
                iv_url.setImageResource(R.mipmap.icon_logo);
                tv_hint.setText(R.string.chat_detail_url_hint);
            }
        } else {
            tv_msg.setText(bean.getUrl());
            if (!TextUtils.isEmpty(getBarUrlTid(bean.getContent()))) {
                iv_url.setImageResource(R.drawable.chat_detail_bar);
                tv_hint.setText(R.string.chat_detail_url_hint_bar);
            } else {
                // A cache miss falls back to the app logo. Bitmaps are stored under the message id
                // in onPostExecute.
                Bitmap bitmap = BitmapCacheManager.getInstance().get(bean);
                if (bitmap == null) {
                    iv_url.setImageResource(R.mipmap.icon_logo);
                } else {
                    iv_url.setImageBitmap(bitmap);
                }
                tv_hint.setText(R.string.chat_detail_url_hint);
            }
        }
    }

    // Returns the thread id of a forum thread link, or "" for other links
    private String getBarUrlTid(String content) {
        // The content must contain the forum host followed by the viewthread path. Content with
        // that prefix and "&tid=42" yields "42". If the prefix matches but the tid parameter is
        // absent, the map lookup returns null, which TextUtils.isEmpty treats as empty.
        String bbsTempStr = AppUrl.getHostBbs().concat("/forum.php?mod=viewthread");
        if (content.contains(bbsTempStr)) {
            Map<String, String> urlPramNameAndValue = HtmlUtils.getUrlPramNameAndValue(content);
            String tid = urlPramNameAndValue.get("tid");
            return tid;
        }
        return "";
    }

    /**
     * The task carries the context and bean so it can find the row again once the fetch finishes.
     */
    private class UrlShowTask extends AsyncTask<Integer, Void, HtmlUtils.ChatUrlData> {
        Context mContext;
        MessageBean mMessageBean;

        public UrlShowTask(Context context, MessageBean bean) {
            mContext = context;
            mMessageBean = bean;
        }

        @Override
        protected HtmlUtils.ChatUrlData doInBackground(Integer... voids) {
            // Runs off the main thread. The whole message content is handed to the HTML helper,
            // which returns the page data or null.
            return HtmlUtils.getHtmlMsg(mMessageBean.getContent());
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(HtmlUtils.ChatUrlData chatUrlData) {
            RTPullListView mLvChat = null;
            // The result is applied only inside ChatDetailActivity, and only if the list still
            // holds a view tagged with this bean. If the row has scrolled away, the fetched data
            // is dropped, and neither the bean nor the database is updated.
            if (mContext instanceof ChatDetailActivity) {
                ChatDetailActivity mActivity = (ChatDetailActivity) mContext;
                mLvChat = mActivity.getmLvChat();
            }

            if (mLvChat == null) {
                return;
            }

            View view = mLvChat.findViewWithTag(mMessageBean);
            if (view == null) {
                return;
            }

            if (chatUrlData != null) {
                // The page title goes into the url field, which is the field setUrlMsg and the
                // click handler read.
                mMessageBean.setUrl(chatUrlData.title);
                if (chatUrlData.bitmap != null) {
                    BitmapCacheManager.getInstance().put(mMessageBean.getMessageId(), chatUrlData.bitmap);
                }
                mMessageBean.setThumb(chatUrlData.thumb);
            }
            // Passing true means a null result leaves the title empty and shows the error text,
            // while a good result shows the title.
            setUrlMsg(mMessageBean, true);
            if (chatUrlData != null) {
                // Persists the thumbnail and title for this message, so later loads already have a
                // title and start no fetch.
                MySqlFactory.getInstance().getChatManager()
                        .updateUrlIconByMessageId(mMessageBean, chatUrlData.thumb, chatUrlData.title);
            }
        }
    }
}
