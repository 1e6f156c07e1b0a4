/*
 * Runs a search screen over contacts, group chats and chat records, showing results in an
 * expandable list with swipe-to-reveal rows. Each text change goes to ChatSearchPresenter, which
 * calls back updateViews with three result lists. updateViews groups them into SearchItem headers,
 * each holding a short preview of children, plus "more" headers that carry the full list.
 * SearchExpandableListAdapter renders that list, onViewEvent adds swipe and click handling to each
 * child row, and taps open chat details, voice conferences or MoreChatActivity. The shared field
 * mMovedView records the one row currently swiped open so other gestures can close it.
 */
package com.snail.jj.block.chat.ui;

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
import com.snail.jj.block.chat.presenter.ChatSearchPresenter;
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
 * Serves as both the text-change listener of the search box and the view callback of
 * ChatSearchPresenter, so a search starts in onTextChanged and returns through updateViews.
 */
public class ChatSearchActivity extends ActivityBase implements CustomEditText.TextChangeListener, IChatSearchView {
    private TextView mTextView_Cancel;
    private CustomEditText mCustomEditText_Search_Input;
    private RelativeLayout mRelativeLayout_Search_Result;
    private ExpandableListView mExpandableListView_Search_List;
    private TextView mTextView_Result_Empty;

    /**
     * Group type codes stored in SearchItem.getType(); getGroupView and onGroupClick switch on
     * them. Each section has a header type and a matching "more" type.
     */
    private static final int TYPE_GROUP_EMP_ITEM = 1;
    private static final int TYPE_GROUP_MORE_EMP_ITEM = 2;
    private static final int TYPE_GROUP_CHAT_ITEM = 5;
    private static final int TYPE_GROUP_MORE_CHAT_ITEM = 6;
    private static final int TYPE_GROUP_CHAT_RECORD_ITEM = 7;
    private static final int TYPE_GROUP_MORE_CHAT_RECORD_ITEM = 8;

    private SearchExpandableListAdapter mSearchExpandableListAdapter;
    /**
     * Maximum number of children previewed under each section header; anything beyond this adds a
     * "more" header carrying the full list.
     */
    private static final int DEFAULT_VIEW_EMP_COUNT = 4;
    private static final int DEFAULT_VIEW_CHAT_COUNT = 2;
    private static final int DEFAULT_VIEW_CHAT_RECORD_COUNT = 2;
    /**
     * Screen width, read once in onCreate and applied to each child row's content pane in
     * newChildView.
     */
    private int mScreentWidth;
    /**
     * 被侧滑动的按钮
     */
    private HorizontalScrollView mMovedView;
    /**
     * Created in onCreate with this activity as its view, so its results come back through
     * updateViews.
     */
    private ChatSearchPresenter mChatSearchPresenter;
    private static final String TAG = "ChatSearchActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);
        // Must run before initViews, because the adapter created there builds child rows that read
        // mScreentWidth.
        mScreentWidth = WindowUtils.getWindowWidth(MyApplication.getInstance());
        mChatSearchPresenter = new ChatSearchPresenter(this);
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
        // Removing the divider and the default group indicator leaves separators and arrows to the
        // row layouts, which getGroupView and getChildView size and toggle themselves.
        mExpandableListView_Search_List.setDivider(null);
        mExpandableListView_Search_List.setGroupIndicator(null);
    }

    private void setClickListeners() {
        mTextView_Cancel.setOnClickListener(mClickListener);
    }

    /**
     * Only the cancel view uses this listener; it closes the screen with the right-out transition.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_cancel:
                    ActivityTrans.finishActivityRightOut(ChatSearchActivity.this);
                    break;
            }
        }
    };

    /**
     * Wires input, keyboard and adapter. The group click handler reads SearchItems by position
     * from the adapter's live list, so it must match what was last passed to setSearchList.
     */
    private void initViews() {
        mCustomEditText_Search_Input.setTextChangeListener(this);
        // Opens the soft keyboard on the search box as soon as the screen is set up.
        InputMethodUtils.show(mCustomEditText_Search_Input);
        mSearchExpandableListAdapter = new SearchExpandableListAdapter(this);
        mExpandableListView_Search_List.setAdapter(mSearchExpandableListAdapter);
        // Only the three "more" types react here: each casts the item's relate list to ArrayList
        // and passes it to MoreChatActivity with an action constant for that section. The cast
        // holds because updateViews always stores an ArrayList copy as relate.
        mExpandableListView_Search_List.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                SearchItem searchItem = mSearchExpandableListAdapter.getSearchItemList().get(groupPosition);
                int type = searchItem.getType();
                switch (type) {
                    case TYPE_GROUP_MORE_CHAT_RECORD_ITEM:
                        ArrayList<MessageBean> messageBeanList = (ArrayList<MessageBean>) searchItem.getRelate();
                        Intent intent = new Intent(ChatSearchActivity.this, MoreChatActivity.class);
                        intent.putExtra("msg_action_key", Constants.TYPE_MORE_CHAT_RECORD);
                        intent.putExtra("param_key", messageBeanList);
                        ActivityTrans.startActivityRightIn(ChatSearchActivity.this, intent);
                        break;
                    case TYPE_GROUP_MORE_EMP_ITEM:
                        ArrayList<EmpFriBean> empFriBeanList = (ArrayList<EmpFriBean>) searchItem.getRelate();
                        Intent intent2 = new Intent(ChatSearchActivity.this, MoreChatActivity.class);
                        intent2.putExtra("msg_action_key", Constants.TYPE_MORE_EMP);
                        intent2.putExtra("param_key", empFriBeanList);
                        ActivityTrans.startActivityRightIn(ChatSearchActivity.this, intent2);
                        break;
                    case TYPE_GROUP_MORE_CHAT_ITEM:
                        ArrayList<GroupChat> groupChatList = (ArrayList<GroupChat>) searchItem.getRelate();
                        Intent intent3 = new Intent(ChatSearchActivity.this, MoreChatActivity.class);
                        intent3.putExtra("msg_action_key", Constants.TYPE_MORE_GROUP_CHAT);
                        intent3.putExtra("param_key", groupChatList);
                        ActivityTrans.startActivityRightIn(ChatSearchActivity.this, intent3);
                        break;
                }
                // Returning false leaves the click unhandled, so ExpandableListView still applies
                // its default expand and collapse behaviour to every group, including the "more"
                // headers.
                return false;
            }
        });
    }

    /**
     * Called for each edit of the search box. A non-empty text starts a search and shows the
     * result container; an empty text hides both the container and the empty-result label without
     * calling the presenter.
     */
    @Override
    public void onTextChanged(String text) {
        // The empty label is hidden here for a new query; updateViews shows it again only if all
        // three result lists come back empty.
        if (!TextUtils.isEmpty(text)) {
            mChatSearchPresenter.search(text);
            mRelativeLayout_Search_Result.setVisibility(View.VISIBLE);
            mTextView_Result_Empty.setVisibility(View.GONE);
        } else {
            mRelativeLayout_Search_Result.setVisibility(View.GONE);
            mTextView_Result_Empty.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the group list in a fixed order: contacts, more contacts, group chats, more group
     * chats, chat records, more chat records. Null and empty lists add no group. Example: 6
     * contacts give a contact header with the first 4 and a "more" header whose text is formatted
     * with 6 and whose relate holds all 6. 2 group chats give just a header with both, and 3 chat
     * records give a header with 2 plus a "more" header with 3.
     */
    @Override
    public void updateViews(List<EmpFriBean> empFriBeenList, List<GroupChat> groupChatList, List<MessageBean> messageBeanList, String input) {
        List<SearchItem> tempList = new ArrayList<>();
        // The preview loop stops at DEFAULT_VIEW_EMP_COUNT or the list size, whichever comes
        // first, so lists shorter than the limit are shown whole.
        if (empFriBeenList != null && empFriBeenList.size() > 0) {
            SearchItem searchItem = new SearchItem();
            searchItem.setType(TYPE_GROUP_EMP_ITEM);
            searchItem.setContent(getString(R.string.contact));
            List<EmpFriBean> tempEmpList = new ArrayList<>();
            for (int i = 0; i < DEFAULT_VIEW_EMP_COUNT && i < empFriBeenList.size(); i++) {
                tempEmpList.add(empFriBeenList.get(i));
            }
            searchItem.getChildContents().addAll(tempEmpList);
            tempList.add(searchItem);
        }
        // A "more" header only appears when the list exceeds the preview limit. It gets no
        // children; its full list goes into relate for onGroupClick.
        if (empFriBeenList != null && empFriBeenList.size() > DEFAULT_VIEW_EMP_COUNT) {
            SearchItem searchItem = new SearchItem();
            searchItem.setType(TYPE_GROUP_MORE_EMP_ITEM);
            // The format argument is the full result count, not the number beyond the preview.
            searchItem.setContent(getString(R.string.more_relate_emp, empFriBeenList.size()));
            List<EmpFriBean> tempEmpList = new ArrayList<>();
            tempEmpList.addAll(empFriBeenList);
            searchItem.setRelate(tempEmpList);
            tempList.add(searchItem);
        }

        // Same preview logic as contacts, limited to DEFAULT_VIEW_CHAT_COUNT group chats.
        if (groupChatList != null && groupChatList.size() > 0) {
            SearchItem searchItem = new SearchItem();
            searchItem.setType(TYPE_GROUP_CHAT_ITEM);
            searchItem.setContent(getString(R.string.group_chat));
            List<GroupChat> tempGroupList = new ArrayList<>();
            for (int i = 0; i < DEFAULT_VIEW_CHAT_COUNT && i < groupChatList.size(); i++) {
                tempGroupList.add(groupChatList.get(i));
            }
            searchItem.getChildContents().addAll(tempGroupList);
            tempList.add(searchItem);
        }

        // The full group chat list is copied into a new ArrayList, so onGroupClick can cast it and
        // put it into an Intent.
        if (groupChatList != null && groupChatList.size() > DEFAULT_VIEW_CHAT_COUNT) {
            SearchItem searchItem = new SearchItem();
            searchItem.setType(TYPE_GROUP_MORE_CHAT_ITEM);
            searchItem.setContent(getString(R.string.more_relate_group_chat, groupChatList.size()));
            List<GroupChat> tempGroupList = new ArrayList<>();
            tempGroupList.addAll(groupChatList);
            searchItem.setRelate(tempGroupList);
            tempList.add(searchItem);
        }

        // Chat records are previewed up to DEFAULT_VIEW_CHAT_RECORD_COUNT entries.
        if (messageBeanList != null && messageBeanList.size() > 0) {
            SearchItem searchItem = new SearchItem();
            searchItem.setType(TYPE_GROUP_CHAT_RECORD_ITEM);
            searchItem.setContent(getString(R.string.chat_record));
            List<MessageBean> tempMessageList = new ArrayList<>();
            for (int i = 0; i < DEFAULT_VIEW_CHAT_RECORD_COUNT && i < messageBeanList.size(); i++) {
                tempMessageList.add(messageBeanList.get(i));
            }
            searchItem.getChildContents().addAll(tempMessageList);
            tempList.add(searchItem);
        }

        // Holds every matched chat record for MoreChatActivity, the previewed ones included.
        if (messageBeanList != null && messageBeanList.size() > DEFAULT_VIEW_CHAT_RECORD_COUNT) {
            SearchItem searchItem = new SearchItem();
            searchItem.setType(TYPE_GROUP_MORE_CHAT_RECORD_ITEM);
            searchItem.setContent(getString(R.string.more_relate_chat_record, messageBeanList.size()));
            List<MessageBean> tempMessageList = new ArrayList<>();
            tempMessageList.addAll(messageBeanList);
            searchItem.setRelate(tempMessageList);
            tempList.add(searchItem);
        }

        // The empty label appears only when no section produced a group at all.
        if (tempList.size() > 0) {
            mTextView_Result_Empty.setVisibility(View.GONE);
        } else {
            mTextView_Result_Empty.setVisibility(View.VISIBLE);
        }

        // The input must be set before setSearchList, because setSearchList calls
        // notifyDataSetChanged and the rebinding record rows highlight using mSearchInput.
        mSearchExpandableListAdapter.setSearchInput(input);
        mSearchExpandableListAdapter.setSearchList(tempList);
        // Expands every group after each update so previews are visible at once; getGroupCount now
        // reflects the new list.
        for (int i = 0; i < mSearchExpandableListAdapter.getGroupCount(); i++) {
            mExpandableListView_Search_List.expandGroup(i);
        }
    }

    /**
     * Uses the right-out transition helper, then lets the base class handle the back press as
     * well.
     */
    @Override
    public void onBackPressed() {
        ActivityTrans.finishActivityRightOut(this);
        super.onBackPressed();
    }

    /**
     * Hides the soft keyboard whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        InputMethodUtils.hide(mCustomEditText_Search_Input);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Renders the SearchItem list: groups are section or "more" headers and children are contacts,
     * group chats or chat records. Group ids are positions and child ids are child positions.
     */
    private class SearchExpandableListAdapter extends BaseExpandableListAdapter {
        private List<SearchItem> mSearchItemList = new ArrayList<SearchItem>();
        private LayoutInflater mLayoutInflater;
        private int mHighlightColor;

        private String mSearchInput;

        /**
         * Reads the highlight colour from the theme attribute once; getChildView uses it for every
         * highlighted match.
         */
        public SearchExpandableListAdapter(Context content) {
            mLayoutInflater = LayoutInflater.from(content);
            mHighlightColor = ThemeUtils.getColorByAttr(content, R.attr.high_light_color);
        }

        /**
         * Copies the given items into the adapter's own list; a null argument just clears it.
         * Either way the list view is told to rebind.
         */
        public void setSearchList(List<SearchItem> searchList) {
            mSearchItemList.clear();
            if (searchList != null) {
                mSearchItemList.addAll(searchList);
            }
            notifyDataSetChanged();

        }

        /**
         * Stored for chat-record rows, which highlight the raw input, unlike contacts and group
         * chats, which highlight their own match keywords.
         */
        public void setSearchInput(String input) {
            mSearchInput = input;
        }


        /**
         * Returns the adapter's live list, not a copy; click handlers index it with the positions
         * captured at bind time.
         */
        public List<SearchItem> getSearchItemList() {
            return mSearchItemList;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupCount() {
            return mSearchItemList.size();
        }

        /**
         * "More" headers are built without adding children, so they report whatever empty size
         * SearchItem starts with.
         */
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

        /**
         * Reuses one inflated layout for all group types, so every branch sets the visibility of
         * both the section block and the "more" block to clear any state left by recycling.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // New header views get a ViewHolder as their tag in newGroupView; recycled ones keep
            // theirs.
            if (convertView == null) {
                convertView = newGroupView();
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            SearchItem searchItem = mSearchItemList.get(groupPosition);
            int type = searchItem.getType();
            switch (type) {
                case TYPE_GROUP_CHAT_RECORD_ITEM:
                case TYPE_GROUP_EMP_ITEM:
                case TYPE_GROUP_CHAT_ITEM:
                    holder.linearLayout_organ.setVisibility(View.VISIBLE);
                    holder.relativeLayout_more.setVisibility(View.GONE);
                    // The first group gets the common separator height above it and every later
                    // group the large one, visually separating sections.
                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) holder.view_organ_top_line.getLayoutParams();
                    topParams.height = (int) (groupPosition == 0 ? getResources().getDimension(R.dimen.list_item_common_separator_height) : getResources().getDimension(R.dimen.list_item_large_separator_height));
                    holder.view_organ_top_line.setLayoutParams(topParams);
                    int arrowRes;
                    // Only the arrow differs between expanded and collapsed; the bottom line is
                    // shown in both states.
                    if (isExpanded) {
                        arrowRes = R.drawable.arrow_up;
                        holder.imageView_organ_bottom_line.setVisibility(View.VISIBLE);
                    } else {
                        arrowRes = R.drawable.arrow_down;
                        holder.imageView_organ_bottom_line.setVisibility(View.VISIBLE);
                    }
                    holder.imageView_organ_arrow.setImageResource(arrowRes);
                    holder.textView_organ_name.setText((String) searchItem.getContent());
                    break;
                // "More" headers show only the formatted count text built in updateViews.
                case TYPE_GROUP_MORE_EMP_ITEM:
                case TYPE_GROUP_MORE_CHAT_ITEM:
                case TYPE_GROUP_MORE_CHAT_RECORD_ITEM:
                    holder.relativeLayout_more.setVisibility(View.VISIBLE);
                    holder.linearLayout_organ.setVisibility(View.GONE);
                    holder.textView_more_name.setText((String) searchItem.getContent());
                    break;
            }
            return convertView;
        }

        /**
         * Fills only the header fields of ViewHolder. Its view_organ_top_line and
         * textView_organ_name come from different ids than the ones newChildView uses for the same
         * fields.
         */
        private View newGroupView() {
            View parentView = mLayoutInflater.inflate(R.layout.contact_search_list_parent_item, null);
            ViewHolder holder = new ViewHolder();

            holder.relativeLayout_more = (RelativeLayout) parentView.findViewById(R.id.list_item_more);
            holder.textView_more_name = (TextView) parentView.findViewById(R.id.list_item_more_name);
            holder.imageView_more_arrow = (ImageView) parentView.findViewById(R.id.list_item_more_arrow);

            holder.linearLayout_organ = (LinearLayout) parentView.findViewById(R.id.list_item_organ);
            holder.view_organ_top_line = (View)parentView.findViewById(R.id.list_item_organ_top_line);
            holder.imageView_organ_arrow = (ImageView) parentView.findViewById(R.id.list_item_organ_arrow);
            holder.textView_organ_name = (TextView) parentView.findViewById(R.id.list_item_organ_name);
            holder.imageView_organ_bottom_line = (ImageView) parentView.findViewById(R.id.list_item_organ_bottom_line);

            parentView.setTag(holder);
            return parentView;
        }

        /**
         * Picks the row variant by the child's runtime class and hides the other three layouts, so
         * a recycled row never shows leftover content. Every bind ends in onViewEvent, which
         * attaches fresh listeners for this position.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = newChildView();
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The first child of a group hides its top separator because the header above already
            // draws one.
            if (childPosition == 0) {
                holder.view_organ_top_line.setVisibility(View.GONE);
            } else {
                holder.view_organ_top_line.setVisibility(View.VISIBLE);
            }
            // Children of other classes match no branch, leaving the row's layouts as they were.
            Object obj = mSearchItemList.get(groupPosition).getChildContents().get(childPosition);
            if (obj instanceof EmpFriBean) {
                holder.relativeLayout_emp.setVisibility(View.VISIBLE);
                holder.rl_content.setVisibility(View.GONE);
                holder.view_child_organ_layout.setVisibility(View.GONE);
                holder.view_child_chat_layout.setVisibility(View.GONE);
                EmpFriBean empFriBean = (EmpFriBean) obj;
                ((XCRoundRectImageView) holder.imageView_emp_icon).showImage(empFriBean.getSUserid());
                //设置高亮
                CharSequence empName = CharSequenceUtils.getHighLight(empFriBean.getOthersName(), empFriBean.getMatchKeywords().toString(), mHighlightColor);
                // Contact names are highlighted with the contact's own match keywords, not the raw
                // input.
                holder.textView_emp_name.setText(empName);
            } else if (obj instanceof GroupChat) {
                holder.view_child_chat_layout.setVisibility(View.VISIBLE);
                holder.relativeLayout_emp.setVisibility(View.GONE);
                holder.view_child_organ_layout.setVisibility(View.GONE);
                holder.rl_content.setVisibility(View.GONE);
                GroupChat groupChat = (GroupChat) obj;
                // Writes into the child holder's textView_organ_name, which maps to a view inside
                // the hidden organ layout in this branch.
                holder.textView_organ_name.setText(groupChat.getName());
                ((XCRoundRectImageView) holder.imageView_chat_head).showImage(groupChat.getGroupChatId());
                //设置高亮
                CharSequence groupChatName = CharSequenceUtils.getHighLight(groupChat.getName(), groupChat.getMatchKeywords().toString(), mHighlightColor);
                // Group chat names are highlighted with the chat's own match keywords.
                holder.textView_chat_name.setText(groupChatName);
            } else {
                if(obj instanceof MessageBean) {
                    holder.rl_content.setVisibility(View.VISIBLE);
                    holder.relativeLayout_emp.setVisibility(View.GONE);
                    holder.view_child_chat_layout.setVisibility(View.GONE);
                    holder.view_child_organ_layout.setVisibility(View.GONE);
                    MessageBean messageBean = (MessageBean) obj;
                    ((XCRoundRectImageView) holder.iv_head).showImage(messageBean.getChatJid());
                    holder.tv_title.setText(messageBean.getChiName());
                    // When several records from one chat are merged, the row shows a count string
                    // instead of a message body. Example: a statistics number of 3 formats
                    // relate_chat_record with 3.
                    if(messageBean.getStatisticsNum() > 1) {
                        String msg = getString(R.string.relate_chat_record, messageBean.getStatisticsNum());
                        holder.tv_content.setText(msg);
                    } else {
                        // A single record shows its content with the typed input highlighted.
                        CharSequence content = CharSequenceUtils.getHighLight(messageBean.getContent(), mSearchInput, mHighlightColor);
                        holder.tv_content.setText(content);
                    }
                }

            }
            // Runs on every bind, not only on inflation, because recycled rows need listeners for
            // their new positions and their swipe offset reset.
            onViewEvent(convertView, holder, groupPosition, childPosition);
            return convertView;
        }

        /**
         * Builds a child row as a HorizontalScrollView holding a content pane and an action pane
         * with the voice button.
         */
        private View newChildView() {
            ViewHolder holder = new ViewHolder();
            View childView = mLayoutInflater.inflate(R.layout.contact_search_list_item, null);

            holder.hSView = (HorizontalScrollView) childView.findViewById(R.id.hsv);
            holder.ll_content = childView.findViewById(R.id.ll_content);
            holder.ll_action = childView.findViewById(R.id.ll_action);
            // The content pane is widened to the full screen width, which pushes the action pane
            // off-screen to the right so it only shows when the row is scrolled horizontally.
            holder.mBtn_Voi = (Button)childView.findViewById(R.id.btn_voice);
            //设置宽度
            holder.ll_content.getLayoutParams().width = mScreentWidth;

            holder.relativeLayout_emp = (RelativeLayout) childView.findViewById(R.id.list_child_item_emp);
            holder.imageView_emp_icon = (ImageView) childView.findViewById(R.id.list_child_item_emp_icon);
            holder.textView_emp_name = (TextView) childView.findViewById(R.id.list_child_item_emp_name);
            holder.textView_emp_star = (TextView) childView.findViewById(R.id.list_child_item_emp_star);
            holder.textView_emp_job = (TextView) childView.findViewById(R.id.list_child_item_emp_job);
            holder.checkBox_emp_select = (CheckBox) childView.findViewById(R.id.list_child_item_emp_select);

            // Fills the organ fields from child-layout ids; getChildView hides the organ layout in
            // every branch shown.
            holder.textView_organ_name = (TextView) childView.findViewById(R.id.list_item_organ_name);
            holder.view_organ_top_line = (View)childView.findViewById(R.id.list_item_organ_item_line);
            holder.view_child_organ_layout = childView.findViewById(R.id.list_child_item_organ);

            holder.view_child_chat_layout = childView.findViewById(R.id.list_child_item_chat);
            holder.imageView_chat_head = (ImageView) childView.findViewById(R.id.list_child_item_chat_head);
            holder.textView_chat_name = (TextView) childView.findViewById(R.id.list_child_item_chat_title);
            holder.rl_content = childView.findViewById(R.id.list_child_item_chat_record);
            holder.iv_head = (ImageView) childView.findViewById(R.id.iv_head);
            holder.tv_title = (TextView) childView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) childView.findViewById(R.id.tv_content);

            childView.setTag(holder);
            return childView;
        }
    }

    /**
     * Adds swipe-to-open behaviour and click handling to one bound child row. mMovedView is the
     * only row kept open; opening another or tapping content closes it.
     */
    private void onViewEvent(View convertView, ViewHolder holder, final int groupPosition, final int childPosition) {
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release is handled here; moves and presses return false so they are not
                // consumed by this listener.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // on release, snap the row either closed or fully open
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // A different row left open is snapped shut instantly before this one is
                    // settled, keeping at most one row open.
                    if (mMovedView != null && mMovedView != holder.hSView) {
                        mMovedView.scrollTo(0, 0);
                        mMovedView = null;
                    }
                    // The snap point is half the action pane width. Example: a 200-pixel pane and
                    // a release at scrollX 80 smooth-scrolls closed; a release at 120 scrolls
                    // fully open to 200 and records this row in mMovedView.
                    int scrollX = holder.hSView.getScrollX();
                    int actionW = holder.ll_action.getWidth();
                    if (scrollX < actionW / 2) {
                        holder.hSView.smoothScrollTo(0, 0);
                    } else {
                        mMovedView = holder.hSView;
                        holder.hSView.smoothScrollTo(actionW, 0);
                    }
                    return true;
                }
                return false;
            }
        });

        // A recycled row may still be scrolled open from its previous item, so it is reset to
        // closed. mMovedView is cleared too, since that open row now shows a different item.
        if (holder.hSView.getScrollX() != 0) {
            mMovedView = null;
            holder.hSView.scrollTo(0, 0);
        }

        // Both listeners capture the positions of this bind; they stay correct only until the list
        // is rebound.
        holder.ll_content.setOnClickListener(new MyClickListener(groupPosition, childPosition));
        holder.mBtn_Voi.setOnClickListener(new MyClickListener(groupPosition,childPosition));
    }

    /**
     * Handles taps on a child row's content pane and voice button, resolving the item from the
     * adapter's current list using positions fixed at bind time.
     */
    private class MyClickListener implements View.OnClickListener {

        int groupPosition;
        int childPosition;

        public MyClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping content first closes any swiped-open row, then opens the item.
                case R.id.ll_content:
                    if (mMovedView != null) {
                        mMovedView.scrollTo(0, 0);
                        mMovedView = null;
                    }
                    onChildClick(groupPosition, childPosition);
                    break;
                case R.id.btn_voice: {
                    //语音
                    SearchItem searchItem = mSearchExpandableListAdapter.getSearchItemList().get(groupPosition);
                    // Voice calls apply only to contacts and group chats; chat-record children
                    // fall through both branches and nothing happens.
                    List<? extends Object> childContents = searchItem.getChildContents();
                    Object obj = childContents.get(childPosition);
                    if (obj instanceof EmpFriBean) {
                        EmpFriBean empFriBean = (EmpFriBean) obj;
                        // A contact without a user id is ignored rather than starting a call with
                        // an empty target.
                        if (TextUtils.isEmpty(empFriBean.getSUserid())) {
                            return;
                        }
                        String targetId = empFriBean.getSUserid();
                        VoiceConferenceUtils.goToVoiceConferenceMain(ChatSearchActivity.this, targetId);
                        // The search screen is finished after handing off to the voice conference
                        // screen.
                        finish();
                    } else if (obj instanceof GroupChat) {
                        GroupChat groupChat = (GroupChat) obj;
                        String targetId = groupChat.getGroupChatId();
                        VoiceConferenceUtils.goToVoiceConferenceMain(ChatSearchActivity.this, targetId);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard, then opens the chat detail for the tapped child; the target depends on
     * the child's class.
     */
    private void onChildClick(int groupPosition, int childPosition) {
        InputMethodUtils.hide(mCustomEditText_Search_Input);
        SearchItem searchItem = mSearchExpandableListAdapter.getSearchItemList().get(groupPosition);
        List<? extends Object> childContents = searchItem.getChildContents();
        Object obj = childContents.get(childPosition);
        // Contacts are identified by user id, which XmppTools turns into a Jabber ID before the
        // chat detail intent is built; an empty id opens nothing.
        if (obj instanceof EmpFriBean) {
            EmpFriBean empFriBean = (EmpFriBean) obj;
            if (TextUtils.isEmpty(empFriBean.getSUserid())) {
                return;
            }
            String targetId = empFriBean.getSUserid();
            Intent intent = ChatDetailPresenter.goToChatDetail(XmppTools.getInstance().getJabberID(targetId));
            ActivityTrans.startActivityRightIn(ChatSearchActivity.this, intent);
        } else if (obj instanceof GroupChat) {
            GroupChat groupChat = (GroupChat) obj;
            String targetId = groupChat.getGroupChatId();
            // Group chat ids are passed to goToChatDetail as they are, with no Jabber ID
            // conversion.
            Intent intent = ChatDetailPresenter.goToChatDetail(targetId);
            ActivityTrans.startActivityRightIn(ChatSearchActivity.this, intent);
        } else if (obj instanceof MessageBean) {
            MessageBean messageBean = (MessageBean) obj;
            // A merged record, with a statistics number above 1, opens the chat without extras; a
            // single record also passes itself and the search action value 1 under the chat-search
            // keys.
            if(messageBean.getStatisticsNum() > 1) {
                Intent intent = ChatDetailPresenter.goToChatDetail(messageBean);
                ActivityTrans.startActivityRightIn(ChatSearchActivity.this, intent);
            } else {
                Intent intent = ChatDetailPresenter.goToChatDetail(messageBean);
                intent.putExtra("key_chat_search_item", messageBean);
                intent.putExtra("key_chat_search_action", 1);
                ActivityTrans.startActivityRightIn(ChatSearchActivity.this, intent);
            }
        }
    }

    /**
     * Shared by header rows and child rows: newGroupView fills the header fields and newChildView
     * the child fields, so each view's tag has only its own kind's fields set.
     */
    static class ViewHolder {

        TextView textView_more_name;
        ImageView imageView_more_arrow;

        ImageView imageView_organ_arrow;
        ImageView imageView_organ_bottom_line;
        TextView textView_organ_name;
        LinearLayout linearLayout_organ;
        RelativeLayout relativeLayout_more;

        ImageView imageView_emp_icon;
        TextView textView_emp_name;
        TextView textView_emp_job;
        TextView textView_emp_star;
        CheckBox checkBox_emp_select;
        RelativeLayout relativeLayout_emp;
        View view_organ_top_line;

        View view_child_organ_layout;


        //群聊
        ImageView imageView_chat_head;
        TextView textView_chat_name;
        View view_child_chat_layout;

        /**
         * Swipe parts of a child row: the scroll view, the screen-wide content pane, the action
         * pane whose width sets the snap point, and the voice button.
         */
        public View ll_content;
        public View ll_action;
        public HorizontalScrollView hSView;
        public Button mBtn_Voi;

        //聊天记录
        TextView tv_title;
        /**
         * Container for the chat-record variant, shown only for MessageBean children.
         */
        View rl_content;
        ImageView iv_head;
        TextView tv_content;

    }

}
