/*
 * Shows chat messages for the open video chat as a small, untouchable three-row overlay at the
 * bottom of the activity's decor view. The constructor registers ChatMsgBroadCast. For messages of
 * the activity's current chat, the receiver formats them with chatMsgParse, queues them in
 * chatMsgList and starts showRunnable if the overlay is hidden. Each tick of showRunnable either
 * moves one queued message into the adapter or, when the queue is empty, trims the shown rows. It
 * detaches the overlay once no rows remain and otherwise reposts itself. All of this runs on the
 * main thread, and release() must be the last call.
 */
package com.snail.jj.block.chat.videoconference.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.holder.ViewHolder;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.videoconference.VideoChattingActivity;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: VideoVoiceChatMessage
 */
public class VideoVoiceChatMessage {

    private static final String TAG = "VideoVoiceChatMessage";
    /**
     * Delay between ticks, used both for showing the next queued message and for trimming shown
     * ones.
     */
    private static final long MESSAGE_DISMISS_TIME = 2000L;

    /**
     * Main-looper handler, so view changes and chatMsgList access stay on the UI thread, the same
     * thread the receiver's onReceive runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RecyclerView recyclerView;
    private ChatMessageAdapter adapter;
    /**
     * True while recyclerView is attached to the decor view; it decides whether to attach and
     * whether the receiver must start the loop.
     */
    private boolean isShow = false;


    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {

            // If the activity has been collected, the loop ends here without reposting.
            Activity activity = weakReference.get();
            if(activity == null){
                return;
            }

            // The overlay list and adapter are built once and reused across later hide and show
            // cycles.
            if(recyclerView == null){

                recyclerView = new RecyclerView(activity);
                ScrollSpeedLinearLayoutManger manger = new ScrollSpeedLinearLayoutManger(activity);
                manger.setOrientation(RecyclerView.VERTICAL);
                recyclerView.setLayoutManager(manger);
                recyclerView.setVerticalScrollBarEnabled(false);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consuming every touch stops the user from dragging the list; only the
                        // smoothScrollToPosition calls move it.
                        return true;
                    }
                });

                // The decor view is a FrameLayout, so FrameLayout params and bottom gravity place
                // the list above the bottom margin.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.BOTTOM;
                params.leftMargin = params.rightMargin = activity.getResources().getDimensionPixelOffset(R.dimen.bar_write_11dp);
                params.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_120dp);
                // Three rows tall, matching ChatMessageAdapter.MAX_COUNT; for example, 36dp at
                // density 2 gives 72 px × 3 = 216 px.
                params.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_36dp) * 3;
                recyclerView.setLayoutParams(params);

                adapter = new ChatMessageAdapter(activity, new ArrayList<SpannableString>(), R.layout.item_chat_message);
                recyclerView.setAdapter(adapter);
            }

            // Attach only when detached, because adding a view that already has a parent throws.
            if(!isShow){
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                decorView.addView(recyclerView);
            }
            isShow = true;

            // One queued message is shown per tick, so a burst of four appears at 0, 2, 4 and 6
            // seconds.
            if(chatMsgList.size() > 0){
                // 添加消息
                SpannableString message = chatMsgList.remove(0);
                adapter.add(message);
                // add() does not notify, so the insertion is reported here before scrolling the
                // newest row into view.
                adapter.notifyItemInserted(adapter.getCount() -1);
                recyclerView.smoothScrollToPosition(adapter.getCount() - 1);
            }else {
                // 移除消息
                if(adapter.getCount() > 0){
                    // remove() returns the rows left; at zero the overlay is detached and the loop
                    // stops, and the next broadcast restarts it.
                    int count = adapter.remove();
                    if(count == 0){

                        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                        decorView.removeView(recyclerView);
                        isShow = false;
                        return;
                    }
                }
            }
            // Reposting keeps the loop alive while messages are queued or rows are still shown.
            handler.postDelayed(this, MESSAGE_DISMISS_TIME);
        }
    };

    private ChatMsgBroadCast msgBroadCast;

    /**
     * FIFO queue of formatted messages waiting to be shown; showRunnable takes from index 0.
     */
    private List<SpannableString> chatMsgList = new ArrayList<>();

    /**
     * Weak so that this object does not keep the activity alive.
     */
    private WeakReference<VideoChattingActivity> weakReference;

    /**
     * Registers the receiver right away; release() is what unregisters it.
     */
    public VideoVoiceChatMessage(VideoChattingActivity activity){
        weakReference = new WeakReference<>(activity);
        // 注册广播更新消息
        msgBroadCast = new ChatMsgBroadCast();
        IntentFilter chatIntentFilter = new IntentFilter();
        chatIntentFilter.addAction(ReceiverActions.ACTION_MSG_RECEIVE_SEND);
        activity.registerReceiver(msgBroadCast, chatIntentFilter);
    }

    public void release(){

        if(msgBroadCast != null && weakReference.get() != null){
            weakReference.get().unregisterReceiver(msgBroadCast);
        }

        // Pending ticks are cancelled before the handler is dropped, so no queued run reaches the
        // nulled fields.
        handler.removeCallbacks(showRunnable);
        handler = null;
        weakReference.clear();
        chatMsgList.clear();

        chatMsgList = null;
        weakReference = null;
        msgBroadCast = null;

        recyclerView = null;
        adapter = null;
    }

    /**
     * 消息格式化
     */
    private SpannableString chatMsgParse(MessageBean messageBean, Activity activity) {

        // Lower-casing makes the type match case-insensitive; a null type falls through to the
        // plain-content branch.
        String type = messageBean.getType();
        if(type != null){
            type = type.toLowerCase();
        }

        String content = null;
        if ("voice".equals(type)) {
            content = MyApplication.getInstance().getString(R.string.chat_list_msg_voice);
        }else if ("video".equals(type)) {
            content = MyApplication.getInstance().getString(R.string.chat_list_msg_video);
        }else if ("pic".equals(type)) {
            content = MyApplication.getInstance().getString(R.string.chat_list_msg_pic);
        }else if ("file".equals(type)) {
            content = MyApplication.getInstance().getString(R.string.chat_list_msg_file);
        }else if ("voicemeeting".equals(type)) {
            content = MyApplication.getInstance().getString(R.string.chat_list_msg_voice_meeting);
        }else if ("videomeeting".equals(type)) {
            content = MyApplication.getInstance().getString(R.string.chat_list_msg_video_meeting);
        }else {
            content = messageBean.getContent();
            if (content == null) {
                content = "";
            }
        }

        if (messageBean.getSendJid() != null && messageBean.getChatJid() != null) {
            // In group chats the sender's name is prefixed, unless the cache has no entry for the
            // sender, the content is empty or the type is "readmsg".
            if (XmppTools.getInstance().isGroupChat(messageBean.getChatJid())) {// 群聊

                ArrayList<EmpFriBean> list = FriEntCache.getInstance().getFriEmpMsgById(messageBean.getSendJid());
                if (list != null && !list.isEmpty() && !TextUtils.isEmpty(content) && !"readmsg".equals(type)) {
                    content = list.get(0).getOthersName() + ":  " + content;
                }
            }
        }

        SpannableString spannableString = FaceUtils.getInstace().formatContent(content, activity);

        // The first colon ends the coloured prefix: for "Ann:  hi" index is 3, so "Ann:" (0..4) is
        // grey. A colon at position 0 or no colon leaves the text uncoloured.
        int index = content.indexOf(":");
        if(index > 0){
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffd2d2d2);

            // 设置颜色
            spannableString.setSpan(colorSpan, 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    class ChatMsgBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts arriving after the activity is gone are ignored.
            VideoChattingActivity activity = weakReference.get();
            if(activity == null){
                return;
            }

            if (ReceiverActions.ACTION_MSG_RECEIVE_SEND.equals(action)) {

                // The MessageBean is read from an extra stored under the same key as the action
                // name.
                MessageBean messageBean = intent.getParcelableExtra(ReceiverActions.ACTION_MSG_RECEIVE_SEND);

                if("s_f84d705ae09f475d9343623e350fef42".equals(messageBean.getChatJid())){
                    // 忽略该会话的消息
                    return;
                }

                // Only messages for the chat this activity has open are queued.
                if (messageBean.getChatJid().equals(activity.getChatId())) {

                    SpannableString message =  chatMsgParse(messageBean, activity);

                    chatMsgList.add(message);

                    // When showing, the running loop picks the message up on its next tick;
                    // otherwise removeCallbacks ensures that only one start is pending.
                    if(!isShow){
                        handler.removeCallbacks(showRunnable);
                        handler.post(showRunnable);
                    }
                }
            }
        }
    }


    /**
     * Backs the overlay list; rows are added one at a time by showRunnable and trimmed by
     * remove().
     */
    private static class ChatMessageAdapter extends CommAdapter<SpannableString> {

        /**
         * Row limit matching the overlay's three-row height.
         */
        private static final int MAX_COUNT= 3;

        public ChatMessageAdapter(Context context, List<SpannableString> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        protected void convert(ViewHolder holder, SpannableString item, int position) {
            holder.setText(R.id.tv_chat_msg, item);
        }

        @Override
        protected void convert(ViewHolder holder, SpannableString bean, int position, String payloads) {

        }

        /**
         * Over the limit it drops down to one below it: count 5 gives sub -2 and num 2, so the
         * first 3 rows go and 2 stay. At or under the limit it drops the oldest row. Returns the
         * rows left, or 0 untouched when empty.
         */
        public int remove(){

            if(getDatas().size() > 0){
                int count = getCount();
                int sub = MAX_COUNT - count;
                if(sub < 0){
                    int num = Math.abs(sub);
                    // 删除掉超过的个数
                    List<SpannableString> list = getDatas().subList(0, num + 1);
                    list.clear();
                    notifyItemRangeRemoved(0, num + 1);

                }else {
                    // 如果存在，直接删除一条
                    getDatas().remove(0);
                    notifyItemRemoved(0);
                }
                // Uses the count from before removal to rebind the rows that shifted.
                notifyItemRangeChanged(0, count);
            }

            return getDatas().size();
        }

        /**
         * Does not notify; the caller reports the insertion.
         */
        public void add(SpannableString message){
            getDatas().add(message);
        }

        public int getCount(){
            return getDatas().size();
        }
    }
}
