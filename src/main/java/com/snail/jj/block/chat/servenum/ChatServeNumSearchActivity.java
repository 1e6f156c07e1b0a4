/*
 * Runs a live search over colleagues, group chats and chat records, and shows the results as
 * grouped sections in an ExpandableListView. Each text change goes to ChatSearchServenumPresenter.
 * Results come back through the IChatSearchView callback updateViews, which builds SearchItem
 * sections and passes them to the adapter: each section has a header group holding a few preview
 * children, plus a "more" group that carries the full list. Child rows are swipe-to-reveal
 * HorizontalScrollViews, and the shared field mMovedView tracks the one row whose action area is
 * open. Taps open chat detail, a voice conference or MoreChatActivity.
 */
package com.snail.jj.block.chat.servenum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.IChatSearchView;
import com.snail.jj.block.chat.ui.MoreChatActivity;
import com.snail.jj.block.contacts.entity.SearchItem;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.CharSequenceUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.CustomEditText;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 方法功能:聊天搜索
 */
public class ChatServeNumSearchActivity extends ActivityBase implements CustomEditText.TextChangeListener, IChatSearchView {

    private static final String TAG = "ChatServeNumSearchActivity";
    /**
     * Group type codes 1, 2, 5, 6, 7 and 8 share one int space in SearchItem.getType(). The
     * group-click handler and getGroupView both switch on them, so each code must stay distinct
     * and keep its header or "more" meaning.
     */
    private static final int TYPE_GROUP_EMP_ITEM = 1;//'类型，1：电话簿，2：展开更多电话簿',
    private static final int TYPE_GROUP_MORE_EMP_ITEM = 2;//'类型，1：电话簿，2：展开更多电话簿',
    private CustomEditText mCustomEditText_Search_Input;
    private TextView mTextView_Cancel;
    private RelativeLayout mRelativeLayout_Search_Result;
    private ChatSearchServenumPresenter mChatSearchPresenter;
    private SearchExpandableListAdapter mSearchExpandableListAdapter;
    private ExpandableListView mExpandableListView_Search_List;
    private TextView mTextView_Result_Empty;
    /**
     * Screen width in pixels, applied to each row's content view so that it fills the visible
     * width and pushes the action buttons off-screen to the right.
     */
    private int mScreentWidth;
    /**
     * The row scroll view that is currently swiped open, or null when none is open. Touch and
     * click handlers close it before opening another, so at most one row stays open.
     */
    private HorizontalScrollView mMovedView;

    /**
     * The screen width is read and the presenter created before the views are wired, because
     * initViews attaches this activity as the text listener that calls the presenter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);
        mScreentWidth = WindowUtils.getWindowWidth(MyApplication.getInstance());
        mChatSearchPresenter = new ChatSearchServenumPresenter(this);
        getViews();
        setClickListeners();
        initViews();
    }

    private void getViews() {
        mTextView_Cancel = (TextView) findViewById(R.id.search_cancel);
        mCustomEditText_Search_Input = (CustomEditText) findViewById(R.id.search_input_text);
        mRelativeLayout_Search_Result = (RelativeLayout) findViewById(R.id.chat_search_content);
        mExpandableListView_Search_List = (ExpandableListView) findViewById(R.id.chat_search_list);
        mTextView_Result_Empty = (TextView) findViewById(R.id.search_empty);
        // Dividers and the default group indicator are removed because the group layout draws its
        // own separator lines and arrow image.
        mExpandableListView_Search_List.setDivider(null);
        mExpandableListView_Search_List.setGroupIndicator(null);
    }

    private void setClickListeners() {
        mTextView_Cancel.setOnClickListener(mClickListener);
    }

    private void initViews() {
        mCustomEditText_Search_Input.setTextChangeListener(this);
        // Opens the soft keyboard on entry so the user can type at once; onPause hides it again.
        InputMethodUtils.show(mCustomEditText_Search_Input);
        mSearchExpandableListAdapter = new SearchExpandableListAdapter(this);
        mExpandableListView_Search_List.setAdapter(mSearchExpandableListAdapter);
        mExpandableListView_Search_List.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // groupPosition indexes the adapter's own list, so it matches what was drawn. Only
                // the three "more" types start an activity. Header types fall through, and
                // returning false lets the list run its default expand or collapse toggle.
                SearchItem childItem = mSearchExpandableListAdapter.getSearchItemList().get(groupPosition);
                int type = childItem.getType();
                switch (type) {
                    case TYPE_GROUP_MORE_EMP_ITEM:
                        // getRelate holds the full, untruncated result list that updateViews
                        // stored for this "more" row. It is sent under param_key, and
                        // msg_action_key tells MoreChatActivity which kind of list it receives.
                        ArrayList colleagueList = (ArrayList) childItem.getRelate();
                        Intent intent = new Intent(ChatServeNumSearchActivity.this, MoreChatActivity.class);
                        intent.putExtra("msg_action_key", Constants.TYPE_MORE_EMP);
                        intent.putExtra("param_key", colleagueList);
                        ActivityTrans.startActivityRightIn(ChatServeNumSearchActivity.this, intent);
                        break;
                    case TYPE_GROUP_MORE_CHAT_ITEM:
                        ArrayList chatList = (ArrayList) childItem.getRelate();
                        Intent intent1 = new Intent(ChatServeNumSearchActivity.this, MoreChatActivity.class);
                        intent1.putExtra("msg_action_key", Constants.TYPE_MORE_GROUP_CHAT);
                        intent1.putExtra("param_key", chatList);
                        ActivityTrans.startActivityRightIn(ChatServeNumSearchActivity.this, intent1);
                        break;
                    case TYPE_GROUP_MORE_CHAT_RECORD_ITEM:
                        ArrayList recordList = (ArrayList) childItem.getRelate();
                        Intent intent2 = new Intent(ChatServeNumSearchActivity.this, MoreChatActivity.class);
                        intent2.putExtra("msg_action_key", Constants.TYPE_MORE_CHAT_RECORD);
                        intent2.putExtra("param_key", recordList);
                        ActivityTrans.startActivityRightIn(ChatServeNumSearchActivity.this, intent2);
                        break;
                }
                return false;
            }
        });
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the cancel text view is registered with this listener, so it has a single case.
            switch (v.getId()) {
                case R.id.search_cancel:
                    ActivityTrans.finishActivityRightOut(ChatServeNumSearchActivity.this);
                    break;
            }
        }
    };

    /**
     * Non-empty text starts a search, shows the result container and hides the empty hint until
     * updateViews decides whether anything matched. Empty text hides both views but leaves the
     * previous results in the adapter.
     */
    @Override
    public void onTextChanged(String text) {
        if (!TextUtils.isEmpty(text)) {
            mChatSearchPresenter.search(text);
            mRelativeLayout_Search_Result.setVisibility(View.VISIBLE);
            mTextView_Result_Empty.setVisibility(View.GONE);
        } else {
            mRelativeLayout_Search_Result.setVisibility(View.GONE);
            mTextView_Result_Empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateViews(List<EmpFriBean> empList, List<GroupChat> groupChatList, List<MessageBean> recordList, String searchInput) {
        List<SearchItem> searchItemList = new ArrayList<>();
        // 同事
        if (empList != null && empList.size() > 0) {
            SearchItem searchItem_Relate_Colleague = new SearchItem();
            searchItem_Relate_Colleague.setType(TYPE_GROUP_EMP_ITEM);
            searchItem_Relate_Colleague.setContent(getString(R.string.contact));

            List<Object> colleagueList = new ArrayList<>();
            // The double bound copies min(DEFAULT_VIEW_EMP_COUNT, size) items, so a list of 3
            // gives 3 children and a list of 10 gives 4.
            for (int i = 0; i < DEFAULT_VIEW_EMP_COUNT && i < empList.size(); i++) {
                colleagueList.add(empList.get(i));
            }
            // Only header groups get child contents. "More" groups get a relate list instead, so
            // they expand to nothing.
            searchItem_Relate_Colleague.getChildContents().addAll(colleagueList);
            searchItemList.add(searchItem_Relate_Colleague);
        }

        // The strict greater-than means exactly 4 colleagues produce no "more" row, because
        // nothing is hidden.
        if (empList != null && empList.size() > DEFAULT_VIEW_EMP_COUNT) {
            SearchItem searchItem_RelateMore_Colleague = new SearchItem();
            searchItem_RelateMore_Colleague.setType(TYPE_GROUP_MORE_EMP_ITEM);
            // The format argument is the total match count, not the count of hidden items.
            searchItem_RelateMore_Colleague.setContent(getString(R.string.more_relate_emp,empList.size()));

            List<Object> colleagueList = new ArrayList<>();
            colleagueList.addAll(empList);
            searchItem_RelateMore_Colleague.setRelate(colleagueList);

            searchItemList.add(searchItem_RelateMore_Colleague);
        }
        // 微聊
        if (groupChatList != null && groupChatList.size() > 0) {
            SearchItem searchItem_Group_Chat = new SearchItem();
            searchItem_Group_Chat.setType(TYPE_GROUP_CHAT_ITEM);
            searchItem_Group_Chat.setContent(getString(R.string.group_chat));

            List<Object> groupChatList1 = new ArrayList<>();
            // Previews at most DEFAULT_VIEW_CHAT_COUNT (2) chats; 3 chats give 2 children here and
            // a "more" row below carrying all 3.
            for (int i = 0; i < DEFAULT_VIEW_CHAT_COUNT && i < groupChatList.size(); i++) {
                groupChatList1.add(groupChatList.get(i));
            }
            searchItem_Group_Chat.getChildContents().addAll(groupChatList1);
            searchItemList.add(searchItem_Group_Chat);
        }
        if (groupChatList != null && groupChatList.size() > DEFAULT_VIEW_CHAT_COUNT) {
            SearchItem searchItem_RelateMore_Chat = new SearchItem();
            searchItem_RelateMore_Chat.setType(TYPE_GROUP_MORE_CHAT_ITEM);
            searchItem_RelateMore_Chat.setContent(getString(R.string.more_relate_group_chat,groupChatList.size()));

            List<Object> chatList = new ArrayList<>();
            chatList.addAll(groupChatList);
            searchItem_RelateMore_Chat.setRelate(chatList);

            searchItemList.add(searchItem_RelateMore_Chat);
        }
        // 聊天
        if (recordList != null && recordList.size() > 0) {
            SearchItem searchItem_Group_Chat_Record = new SearchItem();
            searchItem_Group_Chat_Record.setType(TYPE_GROUP_CHAT_RECORD_ITEM);
            searchItem_Group_Chat_Record.setContent(getString(R.string.chat_record));

            List<Object> recordList1 = new ArrayList<>();
            // Record previews are capped at DEFAULT_VIEW_CHAT_RECORD_COUNT (2) in the same way as
            // chats.
            for (int i = 0; i < DEFAULT_VIEW_CHAT_RECORD_COUNT && i < recordList.size(); i++) {
                recordList1.add(recordList.get(i));
            }
            searchItem_Group_Chat_Record.getChildContents().addAll(recordList1);
            searchItemList.add(searchItem_Group_Chat_Record);
        }
        if (recordList != null && recordList.size() > DEFAULT_VIEW_CHAT_RECORD_COUNT) {
            SearchItem searchItem_RelateMore_ChatRecord = new SearchItem();
            searchItem_RelateMore_ChatRecord.setType(TYPE_GROUP_MORE_CHAT_RECORD_ITEM);
            searchItem_RelateMore_ChatRecord.setContent(getString(R.string.more_relate_chat_record,recordList.size()));
            List<Object> recordList1 = new ArrayList<>();
            recordList1.addAll(recordList);
            searchItem_RelateMore_ChatRecord.setRelate(recordList1);
            searchItemList.add(searchItem_RelateMore_ChatRecord);
        }

        // The empty hint shows only when no list produced any section.
        mTextView_Result_Empty.setVisibility(searchItemList.size() > 0 ? View.GONE : View.VISIBLE);
        // The search input is stored before setSearchList, because that call fires
        // notifyDataSetChanged and the rebinding record rows read mSearchInput for highlighting.
        mSearchExpandableListAdapter.setSearchInput(searchInput);
        mSearchExpandableListAdapter.setSearchList(searchItemList);

        // Expands every group after the data changes so that the preview children show without a
        // tap. Expanding a "more" group shows nothing, because it has no children.
        for (int i = 0; i < mSearchExpandableListAdapter.getGroupCount(); i++) {
            mExpandableListView_Search_List.expandGroup(i);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses ActivityTrans for the right-side exit transition before the default back handling
        // runs.
        ActivityTrans.finishActivityRightOut(ChatServeNumSearchActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard opened in initViews so it does not stay on screen after this activity
        // loses focus.
        InputMethodUtils.hide(mCustomEditText_Search_Input);
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Adapter over the SearchItem sections. Groups are SearchItems and children are the objects in
     * each item's child contents: EmpFriBean, GroupChat or MessageBean. One group layout and one
     * child layout are reused for every type by switching sub-views on and off.
     */
    private class SearchExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * The adapter owns this list. setSearchList copies entries into it, so later changes to
         * the caller's list do not reach it.
         */
        private List<SearchItem> mSearchItemList = new ArrayList<>();
        private LayoutInflater mLayoutInflater;
        private int mHighlightColor;
        /**
         * Used only for highlighting in chat-record rows. Colleague and chat rows highlight with
         * each bean's own match keywords instead.
         */
        private String mSearchInput;// 搜索输入,用以带颜色高亮效果


        public SearchExpandableListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mHighlightColor = ThemeUtils.getColorByAttr(context, R.attr.high_light_color);
        }

        /**
         * Clears first, so passing null or an empty list empties the view; notifyDataSetChanged
         * then redraws.
         */
        public void setSearchList(List<SearchItem> searchItemList) {
            mSearchItemList.clear();
            if (searchItemList != null) {
                mSearchItemList.addAll(searchItemList);
            }

            notifyDataSetChanged();
        }

        public void setSearchInput(String searchInput) {
            mSearchInput = searchInput;
        }


        /**
         * Returns the live internal list. Click handlers index into it with positions captured at
         * bind time, and those positions are valid only until the next setSearchList.
         */
        public List<SearchItem> getSearchItemList() {
            return mSearchItemList;
        }


        @Override
        public int getGroupCount() {
            return mSearchItemList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mSearchItemList.get(groupPosition).getChildContents().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mSearchItemList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mSearchItemList.get(groupPosition).getChildContents().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Chooses between the header sub-layout and the "more" sub-layout by type. A recycled view
         * may have shown the other variant before, so both visibilities are set every time.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = newGroupView();
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            SearchItem item = mSearchItemList.get(groupPosition);
            int type = item.getType();

            switch (type) {
                case TYPE_GROUP_EMP_ITEM:
                case TYPE_GROUP_CHAT_ITEM:
                case TYPE_GROUP_CHAT_RECORD_ITEM:
                    holder.linearLayout_organ.setVisibility(View.VISIBLE);
                    holder.relativeLayout_more.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.view_organ_top_line.getLayoutParams();
                    // Group 0 gets the common separator height and every later group gets the
                    // large height, which spaces the sections apart without a large gap at the
                    // top.
                    params.height = (int) (groupPosition == 0 ? getResources().getDimension(R.dimen.list_item_common_separator_height) : getResources().getDimension(R.dimen.list_item_large_separator_height));
                    holder.view_organ_top_line.setLayoutParams(params);

                    // The arrow follows the expanded state passed in, so it flips each time the
                    // list redraws the group after a toggle.
                    int resId = isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down;
                    holder.imageView_organ_bottom_line.setVisibility(View.VISIBLE);
                    holder.imageView_organ_arrow.setImageResource(resId);

                    // For header types, content is the section title string that updateViews set.
                    String organName = (String) item.getContent();
                    holder.textView_organ_name.setText(organName);
                    break;
                case TYPE_GROUP_MORE_EMP_ITEM:
                case TYPE_GROUP_MORE_CHAT_ITEM:
                case TYPE_GROUP_MORE_CHAT_RECORD_ITEM:
                    holder.relativeLayout_more.setVisibility(View.VISIBLE);
                    holder.linearLayout_organ.setVisibility(View.GONE);
                    // For "more" types, content is the formatted "more" text that includes the
                    // total count.
                    String content = (String) item.getContent();
                    holder.textView_more_name.setText(content);
                    break;
            }

            return convertView;
        }

        /**
         * Inflates with a null parent and stores the holder as the view's tag, which getGroupView
         * reads back when the view is recycled.
         */
        private View newGroupView() {
            View view = mLayoutInflater.inflate(R.layout.contact_search_list_parent_item, null);
            ViewHolder holder = new ViewHolder();
            holder.relativeLayout_more = (RelativeLayout) view.findViewById(R.id.list_item_more);
            holder.textView_more_name = (TextView) view.findViewById(R.id.list_item_more_name);
            holder.imageView_more_arrow = (ImageView) view.findViewById(R.id.list_item_more_arrow);

            holder.linearLayout_organ = (LinearLayout) view.findViewById(R.id.list_item_organ);
            holder.view_organ_top_line = view.findViewById(R.id.list_item_organ_top_line);
            holder.imageView_organ_arrow = (ImageView) view.findViewById(R.id.list_item_organ_arrow);

            holder.textView_organ_name = (TextView) view.findViewById(R.id.list_item_organ_name);
            holder.imageView_organ_bottom_line = (ImageView) view.findViewById(R.id.list_item_organ_bottom_line);
            view.setTag(holder);
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = newChildView();
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // The separator line above a row is hidden for the first child of each group and shown
            // for the others, so it only divides siblings.
            if (childPosition == 0) {
                holder.view_organ_top_line.setVisibility(View.GONE);
            } else {
                holder.view_organ_top_line.setVisibility(View.VISIBLE);
            }

            Object data = mSearchItemList.get(groupPosition).getChildContents().get(childPosition);
            if (data instanceof EmpFriBean) {
                holder.relativeLayout_emp.setVisibility(View.VISIBLE);
                holder.rl_content.setVisibility(View.GONE);
                holder.view_child_organ_layout.setVisibility(View.GONE);
                holder.view_child_chat_layout.setVisibility(View.GONE);

                EmpFriBean colleague = (EmpFriBean) data;
                ((XCRoundRectImageView) holder.imageView_emp_icon).showImage(colleague.getSUserid());

                // Highlights the parts of the colleague's name that match the keywords recorded on
                // the bean itself.
                CharSequence name = CharSequenceUtils.getHighLight(colleague.getOthersName(), colleague.getMatchKeywords().toString(), mHighlightColor);
                holder.textView_emp_name.setText(name);
            } else if (data instanceof GroupChat) {
                holder.view_child_chat_layout.setVisibility(View.VISIBLE);
                holder.relativeLayout_emp.setVisibility(View.GONE);
                holder.view_child_organ_layout.setVisibility(View.GONE);
                holder.rl_content.setVisibility(View.GONE);
                GroupChat chat = (GroupChat) data;

                // 组织架构
                holder.textView_organ_name.setText(chat.getName());

                // 微聊
                ((XCRoundRectImageView) holder.imageView_chat_head).showImage(chat.getGroupChatId());
                CharSequence chatName = CharSequenceUtils.getHighLight(chat.getName(), chat.getMatchKeywords().toString(), mHighlightColor);
                holder.textView_chat_name.setText(chatName);
            }else if(data instanceof MessageBean){
                holder.rl_content.setVisibility(View.VISIBLE);
                holder.relativeLayout_emp.setVisibility(View.GONE);
                holder.view_child_chat_layout.setVisibility(View.GONE);
                holder.view_child_organ_layout.setVisibility(View.GONE);
                MessageBean messageBean = (MessageBean) data;
                ((XCRoundRectImageView) holder.iv_head).showImage(messageBean.getChatJid());
                holder.tv_title.setText(messageBean.getChiName());
                // A record with a statistics count above 1 stands for several matching messages,
                // so the row shows a count string (for example, 3 gives relate_chat_record with
                // 3). A count of 1 or less shows the message text with the search input
                // highlighted.
                if (messageBean.getStatisticsNum() > 1) {
                    String contentCount = getString(R.string.relate_chat_record, messageBean.getStatisticsNum());
                    holder.tv_content.setText(contentCount);
                } else {
                    CharSequence content = CharSequenceUtils.getHighLight(messageBean.getContent(), mSearchInput, mHighlightColor);
                    holder.tv_content.setText(content);
                }
            }

            // Listeners are reattached on every bind because convert views are recycled across
            // positions and each listener captures its position.
            onViewEvent(convertView, holder, groupPosition, childPosition);
            return convertView;
        }

        /**
         * The child holder fills only the child-layout fields. The group-only fields stay null, so
         * a holder must never be used across the two layouts.
         */
        private View newChildView() {
            ViewHolder holder = new ViewHolder();
            View view = mLayoutInflater.inflate(R.layout.contact_search_list_item, null);
            holder.hSView = (HorizontalScrollView) view.findViewById(R.id.hsv);
            holder.ll_content = view.findViewById(R.id.ll_content);
            holder.ll_action = view.findViewById(R.id.ll_action);
            holder.mBtn_Voi = (Button) view
                    .findViewById(R.id.btn_voice);
            // Setting the content width to the screen width leaves ll_action beyond the visible
            // edge, where it is reached only by scrolling the HorizontalScrollView.
            holder.ll_content.getLayoutParams().width = mScreentWidth;
            holder.relativeLayout_emp = (RelativeLayout) view.findViewById(R.id.list_child_item_emp);
            holder.imageView_emp_icon = (ImageView) view.findViewById(R.id.list_child_item_emp_icon);
            holder.textView_emp_name = (TextView) view.findViewById(R.id.list_child_item_emp_name);
            holder.textView_emp_star = (TextView) view.findViewById(R.id.list_child_item_emp_star);
            holder.textView_emp_job = (TextView) view.findViewById(R.id.list_child_item_emp_job);
            holder.checkBox_emp_select = (CheckBox) view.findViewById(R.id.list_child_item_emp_select);

            holder.textView_organ_name = (TextView) view.findViewById(R.id.list_item_organ_name);
            // In the child layout this field points to the item separator, not to the group
            // header's top line that the same field holds in group views.
            holder.view_organ_top_line = view.findViewById(R.id.list_item_organ_item_line);
            holder.view_child_organ_layout = view.findViewById(R.id.list_child_item_organ);

            // 微聊
            holder.view_child_chat_layout = view.findViewById(R.id.list_child_item_chat);
            holder.imageView_chat_head = (ImageView) view.findViewById(R.id.list_child_item_chat_head);
            holder.textView_chat_name = (TextView) view.findViewById(R.id.list_child_item_chat_title);
            // 聊天记录
            holder.rl_content = view.findViewById(R.id.list_child_item_chat_record);
            holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(holder);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Preview caps per section. A list larger than its cap also gets a "more" row in updateViews.
     */
    private static final int DEFAULT_VIEW_EMP_COUNT = 4;// 默认显示同事数
    private static final int DEFAULT_VIEW_CHAT_COUNT = 2;// 默认显示微聊数
    private static final int DEFAULT_VIEW_CHAT_RECORD_COUNT = 2;// 默认显示聊天记录数
    private static final int TYPE_GROUP_CHAT_ITEM = 5;//'类型，5：微聊',
    private static final int TYPE_GROUP_MORE_CHAT_ITEM = 6;//'类型，6：展开更多的微聊',
    private static final int TYPE_GROUP_CHAT_RECORD_ITEM = 7;//'类型，7：展聊天记录',
    private static final int TYPE_GROUP_MORE_CHAT_RECORD_ITEM = 8;//'类型，8：展开更多聊天记录',

    /**
     * One holder type is shared by the group and child layouts. Each factory fills only the fields
     * its layout has, and the rest remain null.
     */
    static class ViewHolder {
        public HorizontalScrollView hSView;
        public View ll_action;
        public View ll_content;
        RelativeLayout relativeLayout_more;
        TextView textView_more_name;
        ImageView imageView_more_arrow;
        LinearLayout linearLayout_organ;
        public Button mBtn_Voi;
        RelativeLayout relativeLayout_emp;
        ImageView imageView_emp_icon;
        TextView textView_emp_name;
        TextView textView_emp_star;
        TextView textView_emp_job;
        CheckBox checkBox_emp_select;

        TextView textView_organ_name;
        ImageView imageView_organ_bottom_line;
        ImageView imageView_organ_arrow;
        View view_organ_top_line;
        View view_child_organ_layout;

        View view_child_chat_layout;
        ImageView imageView_chat_head;
        TextView textView_chat_name;

        View rl_content;
        ImageView iv_head;
        TextView tv_title;
        TextView tv_content;
    }

    /**
     * Adds swipe-to-reveal behaviour to a bound child row and wires its click targets. The touch
     * listener handles only the finger lift, snapping the row open or closed.
     */
    private void onViewEvent(View convertView, ViewHolder holder, final int groupPosition, final int childPosition) {
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // v is the convert view, whose tag is the child ViewHolder set in
                        // newChildView.
                        ViewHolder holder = (ViewHolder) v.getTag();
                        // Lifting a finger on a different row first closes the row that was open.
                        if (mMovedView != null
                                && mMovedView != holder.hSView) {
                            mMovedView.scrollTo(0, 0);
                            mMovedView = null;
                        }
                        // 滑动超过操作区一半宽度时展开操作区，否则收回
                        int scrollX = holder.hSView.getScrollX();
                        int action_width = holder.ll_action.getWidth();
                        if (scrollX < action_width / 2) {
                            holder.hSView.smoothScrollTo(0, 0);
                        } else {
                            mMovedView = holder.hSView;
                            holder.hSView.smoothScrollTo(action_width, 0);
                        }
                        // Consumes only the lift. Other actions return false so normal touch
                        // handling continues.
                        return true;
                }
                return false;
            }
        });

        // A recycled view may still be scrolled open from its earlier row. It is reset to closed,
        // and the shared open-row reference is cleared.
        if (holder.hSView.getScrollX() != 0) {
            mMovedView = null;
            holder.hSView.scrollTo(0, 0);
        }

        holder.ll_content.setOnClickListener(new MyClickListener(groupPosition, childPosition));
        holder.mBtn_Voi.setOnClickListener(new MyClickListener(groupPosition, childPosition));

    }

    /**
     * Holds the positions from bind time and looks up the data only when clicked, through the
     * adapter's live list.
     */
    private class MyClickListener implements View.OnClickListener {

        int groupPosition, childPosition;

        public MyClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A content tap first closes any open row so it does not stay revealed, then
                // navigates.
                case R.id.ll_content:
                    if (mMovedView != null) {
                        mMovedView.scrollTo(0, 0);
                        mMovedView = null;
                    }
                    onChildClick(groupPosition, childPosition);
                    break;
                case R.id.btn_voice:
                    // The voice button acts only for colleagues and group chats. A colleague with
                    // an empty user id is ignored, and a MessageBean does nothing. Only a
                    // successful launch finishes this screen.
                    Object data = mSearchExpandableListAdapter.getSearchItemList().get(groupPosition).getChildContents().get(childPosition);
                    if (data instanceof EmpFriBean) {
                        EmpFriBean colleague = (EmpFriBean) data;
                        if (TextUtils.isEmpty(colleague.getSUserid())) {
                            return;
                        }
                        String jid = colleague.getSUserid();
                        VoiceConferenceUtils.goToVoiceConferenceMain(ChatServeNumSearchActivity.this, jid);
                        finish();
                    } else if (data instanceof GroupChat) {
                        GroupChat chat = (GroupChat) data;
                        VoiceConferenceUtils.goToVoiceConferenceMain(ChatServeNumSearchActivity.this, chat.getGroupChatId());
                        finish();
                    }
                    break;
            }

        }
    }

    /**
     * Opens the chat detail screen for the tapped child, then finishes this screen. The
     * empty-user-id case returns early and keeps the search screen open. Other types still reach
     * finish.
     */
    private void onChildClick(int groupPosition, int childPosition) {
        Object data = mSearchExpandableListAdapter.getSearchItemList().get(groupPosition).getChildContents().get(childPosition);
        if (data instanceof EmpFriBean) {
            EmpFriBean colleague = (EmpFriBean) data;
            if (TextUtils.isEmpty(colleague.getSUserid())) {
                return;
            }
            String jid = colleague.getSUserid();
            // The raw user id is turned into a Jabber ID through XmppTools before the chat detail
            // intent is built.
            ActivityTrans.startActivityRightIn(this, ChatDetailPresenter.goToChatDetail(XmppTools.getInstance().getJabberID(jid)));
        } else if (data instanceof GroupChat) {
            GroupChat chat = (GroupChat) data;
            ActivityTrans.startActivityRightIn(this, ChatDetailPresenter.goToChatDetail(chat.getGroupChatId()));
        } else if(data instanceof MessageBean){
            MessageBean messageBean = (MessageBean) data;
            // A grouped record (count above 1) opens the conversation plainly. A single record
            // also attaches the message itself and action code 1 under the search keys.
            if (messageBean.getStatisticsNum() > 1) {
                ActivityTrans.startActivityRightIn(this,ChatDetailPresenter.goToChatDetail(messageBean));
            } else {
                Intent intent = ChatDetailPresenter.goToChatDetail(messageBean);
                intent.putExtra("key_chat_search_item", messageBean);
                intent.putExtra("key_chat_search_action", 1);
                ActivityTrans.startActivityRightIn(this,intent);
            }
        }
        finish();
    }
}
