/*
 * Builds the in-conference chat overlay. It inflates a layout into a given container or the
 * activity's content frame, lists messages in a ScrollRecycleView with a new-message tip, and
 * hosts a ChatInputView. Taps on the list are passed to an outside touch listener in screen
 * coordinates, but only when they are not part of a drag. Messages come in through addMessage and
 * are drawn by the nested adapter, with the sender name in grey. When a container is given, a
 * layout listener treats growth of the container's height as keyboard height and passes it to the
 * input view. The activity is held only through a weak reference.
 */
package com.snail.jj.block.chat.videoconference.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleto.webrtc.ui.adapter.common.CommAdapter;
import com.dalleto.webrtc.ui.adapter.common.holder.ViewHolder;
import com.snail.jj.R;
import com.snail.jj.block.chat.widget.ScrollRecycleView;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.widget.emoji.ChatInputView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConferenceChatView implements View.OnClickListener {
    private final String TAG = ConferenceChatView.class.getSimpleName();
    /**
     * Only a weak reference is kept, so this view does not keep the activity alive.
     */
    private WeakReference<Activity> activityWeakReference;
    private View rootView;
    private View viewChatAction;
    private View ivChatAction;
    private View viewNewMsgTip;//点击后重设为不可见
    private ScrollRecycleView recyclerView;
    private ChatMessageAdapter adapter;
    private ChatInputView chatInputView;
    /**
     * First non-zero container height seen, used as the baseline for working out keyboard height.
     */
    private int contentViewHeight;
    private View.OnTouchListener onTouchListener;
    private boolean isScroll;//用户正准备滑动RecycleView

    /**
     * Both constructors build the weak reference and then read it straight back for init.
     */
    public ConferenceChatView(Activity context) {
        this.activityWeakReference = new WeakReference<>(context);
        this.init(activityWeakReference.get(), null);
    }

    public ConferenceChatView(Activity context, ViewGroup container) {
        this.activityWeakReference = new WeakReference<>(context);
        this.init(activityWeakReference.get(), container);
    }

    /**
     * A null activity prints a stack trace and returns, leaving every view field null. Only
     * setVisible and the addMessage methods check for that.
     */
    private void init(final Activity activity, final ViewGroup containerView) {
        if (activity == null) {
            new NullPointerException("ConferenceChatView activity is null").printStackTrace();
            return;
        }
        //添加到父布局中
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_conference_chat, null);
        //添加到用户传递进来的container,如果没有传递,添加到Activity中
        if (containerView == null) {
            // android.R.id.content is the activity's content frame, so the overlay is added on top
            // of the existing layout.
            ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.addView(rootView);
        } else {
            containerView.addView(rootView);
        }
        recyclerView = rootView.findViewById(R.id.conference_chat_recycle_view);
        viewChatAction = rootView.findViewById(R.id.tv_conference_chat_action_view);
        ivChatAction = rootView.findViewById(R.id.iv_conference_chat_action_view);
        viewNewMsgTip = rootView.findViewById(R.id.tv_new_message_tip);

        chatInputView = rootView.findViewById(R.id.conference_chat_input_view);

        viewChatAction.setOnClickListener(this);
        ivChatAction.setOnClickListener(this);
        viewNewMsgTip.setOnClickListener(this);

        ScrollSpeedLinearLayoutManger layoutManger = new ScrollSpeedLinearLayoutManger(activity);

        layoutManger.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The first item gets no top gap and every later item gets a 4dp gap above it.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition == 0) {
                    outRect.top = 0;
                } else {
                    outRect.top = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
                }
            }
        });
        adapter = new ChatMessageAdapter(activity, new ArrayList<ChatMessageBean>(), R.layout.item_chat_message);
        recyclerView.setAdapter(adapter);

        // Touches on the input area are handed to chatInputView, and its result decides whether
        // the touch is consumed.
        rootView.findViewById(R.id.view_conference_chat_input_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return chatInputView.onRootViewTouch(v, event);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                /**
                 * canScrollVertically 返回 False 表示当前 recycleView 已经滚动到列表底部
                 * canScrollVertically (int direction) 检查视图是否沿着指定的方向可以滚动
                 * direction 负值 < 0 检查向上滚动的能力，正值 > 0 检查向下滚动的能力
                 */
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    //滚动到列表底部时，隐藏新消息提示布局
                    viewNewMsgTip.setVisibility(View.GONE);
                }
            }
        });
        //表情按钮背景
        chatInputView.getRb_face().
                setBackground(activity.getResources().getDrawable(R.drawable.conference_chat_rb_face_selector));
        //send select item bg
        Button btn_send = chatInputView.getBtn_send();
        btn_send.setBackground(activity.getResources().getDrawable(R.drawable.conference_chat_btn_send_selector));
        btn_send.setTextColor(activity.getResources().getColor(R.color.white));

        //底部输入框背景色
        chatInputView.getLl_input().setBackgroundColor(activity.getResources().getColor(R.color.color_0a));
        EditText et_content = chatInputView.getEt_content();
        et_content.setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.dimen_16dp)
                , et_content.getPaddingTop(), et_content.getPaddingRight(), et_content.getPaddingBottom());
        // 设置编辑框和表情的间距
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) et_content.getLayoutParams();
        layoutParams.leftMargin = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_6dp);


        /****处理滑动事件******/
        recyclerView.setTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                Log.i(TAG, "-------onTouch---action = " + action);
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        isScroll = recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        isScroll = false;
                        performTouchListener(v, event);
                        break;
                    case MotionEvent.ACTION_UP:
                        performTouchListener(v, event);
                        break;

                }
                return false;
            }
        });

        // While a message text is pressed, ScrollRecycleView is told about the item touch, and it
        // is told again on release.
        adapter.setItemTouchListener(new ItemTouchListener() {
            @Override
            public void setItemTouch(boolean touch) {
                recyclerView.setItemTouch(touch);
            }
        });

        // The keyboard adjustment is only set up when a container was passed in.
        if (containerView != null) {
            /***处理键盘布局兼容***/
            containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int viewHeight = containerView.getHeight();
                    /***-------处理键盘时显示的布局----------**/
                    if (contentViewHeight > 0) {
                        // Example: a baseline of 1000 px and a later height of 1600 px give 600,
                        // which is passed to setHeightDis. A height equal to or smaller than the
                        // baseline is ignored.
                        int disHeight = viewHeight - contentViewHeight;
                        if (disHeight > 0) {
                            // ------高度差 =  键盘高度 ------
                            chatInputView.setHeightDis(disHeight);
                        }
                    }

                    // A zero height leaves the baseline at 0, so the next layout pass tries again.
                    if (contentViewHeight == 0) {
                        contentViewHeight = viewHeight;
                    }
                }
            });
        }
    }

    /**
     * The listener receives copies of DOWN and UP events only, with their location set to screen
     * coordinates.
     */
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    private void performTouchListener(View v, MotionEvent event) {
        /********** 坐标转换为屏幕坐标后分发 ********/
        if (!isScroll && onTouchListener != null && event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            Log.i(TAG, "----------rawX = " + rawX + "---rawY = " + rawY + "---x = " + event.getX() + "---y = " + event.getY());
            MotionEvent clone = MotionEvent.obtain(event);
            clone.setLocation(rawX, rawY);
            onTouchListener.onTouch(v, clone);
        }
    }

    public void setVisible(int visible) {
        if (rootView != null) {
            rootView.setVisibility(visible);
        }
    }

    public void setOnMsgSendListener(ChatInputView.OnMsgSendEvent listener) {
        chatInputView.setOnMsgSendEvent(listener);
    }

    /**
     * A null or empty list, or an init that did not finish, is ignored. Otherwise the list jumps
     * to the last message without animation, whatever the current position.
     */
    public void addMessage(List<ChatMessageBean> add) {
        if (add == null || add.isEmpty() || adapter == null || recyclerView == null) {
            return;
        }
        // The lock on the adapter only keeps addMessage calls apart from each other. Other adapter
        // access does not take it.
        synchronized (adapter) {
            adapter.add(add);
            recyclerView.scrollToPosition(adapter.getCount() - 1);
        }
    }

    /**
     * If the user has scrolled up, so the list can still scroll down, the new-message tip is shown
     * instead of moving the list. At the bottom it smooth-scrolls to the new last item.
     */
    public void addMessage(ChatMessageBean message) {
        if (message == null) {
            return;
        }
        if (adapter == null || recyclerView == null) {
            return;
        }

        synchronized (adapter) {
            adapter.add(message);
            if (recyclerView.canScrollVertically(1)) {
                //视图可以向下滚动时，显示一组新消息提示
                viewNewMsgTip.setVisibility(View.VISIBLE);

            } else {
                //滚动到底部
                recyclerView.smoothScrollToPosition(adapter.getCount() - 1);
            }
        }
    }

    /**
     * Returns the adapter's own backing list, so changing it changes the adapter data without any
     * notify call.
     */
    public List<ChatMessageBean> getMessageList() {
        return adapter.getDatas();
    }

    @Override
    public void onClick(View v) {
        // The text action view and the icon action view call show with false and true. The tip
        // hides itself and jumps to the last message.
        switch (v.getId()) {
            case R.id.tv_conference_chat_action_view:
                chatInputView.show(false);
                break;
            case R.id.iv_conference_chat_action_view:
                chatInputView.show(true);
                break;
            case R.id.tv_new_message_tip:
                viewNewMsgTip.setVisibility(View.GONE);
                recyclerView.scrollToPosition(adapter.getCount() - 1);
                break;
        }
    }

    /**
     * Lets the adapter report press and release on a message item to the list.
     */
    public interface ItemTouchListener {
        void setItemTouch(boolean b);
    }

    /**
     * Adapter over a list that this view owns. New items are added only through the two add
     * methods.
     */
    private static class ChatMessageAdapter extends CommAdapter<ChatMessageBean> {
        private ItemTouchListener itemTouchListener;

        public void setItemTouchListener(ItemTouchListener itemTouchListener) {
            this.itemTouchListener = itemTouchListener;
        }

        public ChatMessageAdapter(Context context, List<ChatMessageBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        /**
         * A null message is skipped. Otherwise only the inserted last row is notified, so the item
         * animator can animate it.
         */
        public void add(ChatMessageBean messageBean) {
            if (messageBean == null) {
                return;
            }
            getDatas().add(messageBean);
            notifyItemInserted(getCount() - 1);
        }

        /**
         * A bulk add refreshes the whole list with notifyDataSetChanged instead of an insert
         * range.
         */
        public void add(List<ChatMessageBean> messageBean) {
            getDatas().addAll(messageBean);
            notifyDataSetChanged();
        }

        public int getCount() {
            return getDatas().size();
        }

        @Override
        protected void convert(ViewHolder viewHolder, ChatMessageBean item, int position) {
            String name = item.getName();
            // Example: name "abc" and content "hi" become "abc:  hi", and the grey span then
            // covers offsets 0 to 3. The span assumes the name is still at the start after
            // FaceUtils formatting.
            String content = name + ":  " + item.getContent();
            SpannableString spannableString = FaceUtils.getInstace().formatContent(content, viewHolder.getmContext());
            int nameLength = name.length();
            if (nameLength > 0) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffd2d2d2);
                spannableString.setSpan(colorSpan, 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.setText(R.id.tv_chat_msg, spannableString);


            // Press and release are reported through itemTouchListener, and returning false leaves
            // the text view's own touch handling in place.
            viewHolder.getView(R.id.tv_chat_msg).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (itemTouchListener != null) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                itemTouchListener.setItemTouch(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                itemTouchListener.setItemTouch(false);
                                break;
                        }
                    }

                    return false;
                }
            });

        }

        /**
         * Payload-based partial binding does nothing here.
         */
        @Override
        protected void convert(ViewHolder holder, ChatMessageBean t, int position, String payload) {

        }
    }

    /**
     * Plain name and content pair for one chat line. The no-argument constructor leaves both null.
     */
    public static class ChatMessageBean {
        private String name;
        private String content;

        public ChatMessageBean() {
        }

        public ChatMessageBean(String name, String content) {
            this.name = name;
            this.content = content;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String toString() {
            return "ChatMessageBean{" +
                    "name='" + name + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }
}
