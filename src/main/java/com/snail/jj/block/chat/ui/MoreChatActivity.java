/*
 * Lists extra search results of one kind: employees, group chats or chat messages. The kind comes
 * from the int extra "msg_action_key", and the items come from a serializable list extra.
 * MoreAdapter inflates each row inside a horizontal scroll view and fills it according to mType.
 * onViewEvent then adds swipe-to-reveal touch handling and click listeners. mMovedView tracks the
 * one row whose action area is open, so opening another row or tapping content closes it first.
 * Tapping content opens the item's chat detail, and the voice button starts a voice conference for
 * employee rows.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.contacts.ui.base.BaseListAdapter;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.CharSequenceUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;

/**
 * 搜索更多聊天内容
 */
public class MoreChatActivity extends ActivityBase {

    /**
     * Unchecked cast from the intent. The element type must match mType, since bindView and
     * onItemClick cast each item by that type.
     */
    private ArrayList<Object> mListItems;
    /**
     * Chooses how rows are bound and what a tap opens. If it matches no known constant, rows are
     * inflated but left unfilled.
     */
    private int mType;
    private MoreAdapter moreAdapter;
    /**
     * The one row currently scrolled open, or null when every row is closed.
     */
    private HorizontalScrollView mMovedView;
    private ListView mListView_More_List;
    /**
     * The content part of each row is set to this width, so the action area sits past the right
     * edge until the row is swiped.
     */
    private int mScreentWidth;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_more_chat);
        // This is set before any row is inflated, because newView reads it.
        mScreentWidth = WindowUtils.getWindowWidth(MyApplication.getInstance());
        //初始化titleBar
        initActionBar();
        // processIntent must come before initViews, which passes mListItems to the adapter.
        processIntent();
        getViews();
        initViews();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarTitle(getString(R.string.more_search_result));
    }

    private void processIntent() {
        if (getIntent() != null) {
            mType = getIntent().getIntExtra("msg_action_key", 1012);
            mListItems = (ArrayList<Object>) getIntent().getSerializableExtra("param_key");
        }
    }

    private void getViews() {
        mListView_More_List = findViewById(R.id.more_list);

    }

    private void initViews() {
        moreAdapter = new MoreAdapter(this);
        moreAdapter.setList(mListItems);
        mListView_More_List.setAdapter(moreAdapter);
    }

    @Override
    public void onBackPressed() {
        // Plays the right-out exit transition before the default back handling finishes the
        // activity.
        ActivityTrans.finishActivityRightOut(this);
        super.onBackPressed();
    }

    private class MoreAdapter extends BaseListAdapter<Object> {
        private int mHighlightColor;

        public MoreAdapter(Context context) {
            super(context);
            // The highlight colour is resolved once from the theme attribute and reused for every
            // row.
            mHighlightColor = ThemeUtils.getColorByAttr(context, R.attr.high_light_color);
        }

        @Override
        public View newView(Context context, Object object, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            View view = View.inflate(mContext, R.layout.list_emp_more_item, null);
            viewHolder.hSView = (HorizontalScrollView) view.findViewById(R.id.hsv);
            viewHolder.ll_content = view.findViewById(R.id.ll_content);
            viewHolder.ll_action = view.findViewById(R.id.ll_action);
            viewHolder.mBtn_Voi = (Button) view.findViewById(R.id.btn_voice);

            // The content width equals the screen width, which pushes ll_action off-screen to the
            // right.
            viewHolder.ll_content.getLayoutParams().width = mScreentWidth;

            viewHolder.view_line = (View) view.findViewById(R.id.list_emp_item_line);
            viewHolder.imageView_icon = (ImageView) view.findViewById(R.id.list_emp_item_icon);
            viewHolder.textView_name = (TextView) view.findViewById(R.id.list_emp_item_name);
            viewHolder.textView_star = (TextView) view.findViewById(R.id.list_emp_item_star);
            viewHolder.textView_job = (TextView) view.findViewById(R.id.list_emp_item_job);
            // textView_content and textView_job are the same view. Chat-record rows therefore show
            // highlighted message text where employee rows show the job title.
            viewHolder.textView_content = viewHolder.textView_job;
            viewHolder.checkBox_select = (CheckBox) view.findViewById(R.id.list_emp_item_select);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Object item, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (mType == Constants.TYPE_MORE_EMP) {
                EmpFriBean empBean = (EmpFriBean) item;
                if (null != empBean) {
                    XCRoundRectImageView headImage;
                    headImage = (XCRoundRectImageView) viewHolder.imageView_icon;
                    headImage.showImage(empBean.getSUserid());
                }

                // Marks the row's match keywords inside the name, using the theme's highlight
                // colour.
                CharSequence string = CharSequenceUtils.getHighLight(empBean.getOthersName(), empBean.getMatchKeywords().toString(), mHighlightColor);
                viewHolder.textView_name.setText(string);
                viewHolder.textView_job.setText(empBean.getSEmpPost());
                viewHolder.textView_star.setText(empBean.getAfterName());

            } else if (mType == Constants.TYPE_MORE_GROUP_CHAT) {
                GroupChat group = (GroupChat) item;
                XCRoundRectImageView headImage;
                headImage = (XCRoundRectImageView) viewHolder.imageView_icon;
                headImage.showImage(group.getGroupChatId());
                String title = group.getName();
                CharSequence string = CharSequenceUtils.getHighLight(title, group.getMatchKeywords().toString(), mHighlightColor);
                viewHolder.textView_name.setText(string);
            } else if (mType == Constants.TYPE_MORE_CHAT_RECORD) {
                MessageBean msgBean = (MessageBean) item;
                XCRoundRectImageView headImage;
                headImage = (XCRoundRectImageView) viewHolder.imageView_icon;
                headImage.showImage(msgBean.getChatJid());
                viewHolder.textView_name.setText(msgBean.getChiName());
                String content = msgBean.getContent();
                CharSequence string = CharSequenceUtils.getHighLight(content, msgBean.getMatchKeywords().toString(), mHighlightColor);
                viewHolder.textView_content.setText(string);
            }
            // Listeners are attached on every bind, so each one captures the position of the item
            // now shown.
            onViewEvent(view, viewHolder, position);
        }
    }

    static class ViewHolder {
        public View ll_content;
        public HorizontalScrollView hSView;
        public View ll_action;
        public Button mBtn_Voi;
        View view_line;
        ImageView imageView_icon;
        TextView textView_name;
        TextView textView_star;
        TextView textView_content;
        TextView textView_job;
        CheckBox checkBox_select;
    }

    private void onViewEvent(View view, final ViewHolder holder, final int position) {
        view.setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // For any action other than ACTION_UP this returns false, so the view's
                        // normal touch handling, including the horizontal scroll, goes on.
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return false;
                        }

                        ViewHolder _holder = (ViewHolder) view.getTag();
                        // Closes a previously opened row before this row settles.
                        if (mMovedView != null && mMovedView != _holder.hSView) {
                            mMovedView.scrollTo(0, 0);
                            mMovedView = null;
                        }

                        int scrollX = _holder.hSView.getScrollX();
                        int sub_width = _holder.ll_action.getWidth();
                        // Snaps to fully open or fully closed. Example: with an action width of
                        // 200 px, a scrollX of 120 is at least 100, so the row opens to 200 and
                        // becomes mMovedView. A scrollX of 80 returns the row to 0.
                        if (scrollX < sub_width / 2) {
                            _holder.hSView.smoothScrollTo(0, 0);
                        } else {
                            mMovedView = _holder.hSView;
                            _holder.hSView.smoothScrollTo(sub_width, 0);
                        }
                        return true;

                    }
                });

        // A row starts closed when it is bound. If its scroll view is offset, it is reset and the
        // open-row marker is cleared.
        if (holder.hSView.getScrollX() != 0) {
            mMovedView = null;
            holder.hSView.scrollTo(0, 0);
        }
        holder.ll_content.setOnClickListener(new MyClickListener(position));
        holder.mBtn_Voi.setOnClickListener(new MyClickListener(position));
    }

    private class MyClickListener implements View.OnClickListener
    {
        /**
         * Adapter position captured when the row was bound.
         */
        int position;

        public MyClickListener(int p) {
            position = p;
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.ll_content:
                    // Tapping content first closes any open row, then opens the item.
                    if (mMovedView != null) {
                        mMovedView.scrollTo(0, 0);
                        mMovedView = null;
                    }
                    onItemClick(position);
                    break;
                case R.id.btn_voice:
                    // The voice button acts only on employee rows. On other kinds of row the tap
                    // is ignored.
                    if (mType == Constants.TYPE_MORE_EMP) {
                        EmpFriBean info = (EmpFriBean) moreAdapter.getList().get(position);
                        VoiceConferenceUtils.goToVoiceConferenceMain(MoreChatActivity.this, info.getSUserid());
                    }
                    break;
            }
        }

    }

    /**
     * Opens chat detail by employee user id, by group chat id, or by the message itself, depending
     * on mType.
     */
    private void onItemClick(int position) {
        if (mType == Constants.TYPE_MORE_EMP) {
            ActivityTrans.startActivityRightIn(MoreChatActivity.this, ChatDetailPresenter.goToChatDetail(((EmpFriBean) moreAdapter.getList().get(position)).getSUserid()));
        } else if (mType == Constants.TYPE_MORE_GROUP_CHAT) {
            ActivityTrans.startActivityRightIn(MoreChatActivity.this, ChatDetailPresenter.goToChatDetail(((GroupChat) moreAdapter.getList().get(position)).getGroupChatId()));
        } else if (mType == Constants.TYPE_MORE_CHAT_RECORD) {
            ActivityTrans.startActivityRightIn(MoreChatActivity.this, ChatDetailPresenter.goToChatDetail((MessageBean) moreAdapter.getList().get(position)));
        }
    }
}
