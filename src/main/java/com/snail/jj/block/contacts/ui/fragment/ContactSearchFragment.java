/*
 * Drives a contact search screen whose query box hands each non-empty text to a
 * ContactSearchPresenter, which reports matches back through updateViews. Matching people,
 * departments and group chats are grouped into sections of at most 4, 2 and 2 children, and each
 * section that overflows gets an extra "more" row that opens MoreActivity with the full list. The
 * search type (fragment argument "param_key") and the static mSelectType decide whether person
 * rows show pick checkboxes backed by the PickManager singleton, and whether chats are listed at
 * all. When a MessageBean is passed in, tapping a person or chat returns it as the activity result
 * instead of opening a detail page. Each child row is a HorizontalScrollView that can be swiped
 * open to show a voice button, and only one row is kept open at a time through mMovedView.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.snail.jj.block.contacts.entity.SearchItem;
import com.snail.jj.block.contacts.pick.PickManager;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.contacts.presenter.ContactSearchPresenter;
import com.snail.jj.block.contacts.ui.activity.ContactOrganizationActivity;
import com.snail.jj.block.contacts.ui.activity.MoreActivity;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.contacts.ui.base.FragmentBase;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.CharSequenceUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.CustomEditText;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 通讯录搜索页面
 */
public class ContactSearchFragment extends FragmentBase implements CustomEditText.TextChangeListener, IContactSearchView {
    private static final String TAG = ContactSearchFragment.class.getSimpleName();
    /**
     * 通讯录搜索到的人员默认显示数
     */
    private static final int DEFAULT_VIEW_EMP_COUNT = 4;
    /**
     * 通讯录搜索结果按钮
     */
    private static final int TYPE_GROUP_EMP_ITEM = 1;
    /**
     * Group type codes: 1, 3 and 5 are section headers with children, while 2, 4 and 6 are the
     * matching "more" rows. getGroupView and the group click listener both switch on these values.
     */
    private static final int TYPE_GROUP_MORE_EMP_ITEM = 2;
    /**
     * 通讯录搜索组织机构默认显示数量
     */
    private static final int DEFAULT_VIEW_DEPT_COUNT = 2;
    private static final int TYPE_GROUP_ORGAN_ITEM = 3;
    private static final int TYPE_GROUP_MORE_ORGAN_ITEM = 4;
    private static final int TYPE_GROUP_CHAT_ITEM = 5;
    /**
     * chat group 综合搜索按钮
     */
    private static final int TYPE_GROUP_MORE_CHAT_ITEM = 6;

    private static final int TYPE_CHILD_ORGAN_ITEM = 7;
    private static final int TYPE_CHILD_CHAT_ITEM = 8;
    /**
     * 群聊默认显示数量
     */
    private static final int DEFAULT_VIEW_CHAT_COUNT = 2;
    private LayoutInflater mLayoutInflater;
    private ExpandableListView mExpandableListView_Search_List;
    private TextView mTextView_Cancel;
    private CustomEditText mCustomEditText_Search_Input;
    private RelativeLayout mRelativeLayout_Search_Result;
    private TextView mTextView_Result_Empty;
    private SearchExpandableListAdapter mSearchExpandableListAdapter;
    private List<SearchItem> mSearchItems = new ArrayList<>();
    /**
     * The child row that is currently swiped open to show its action pane, or null when none is
     * open; at most one row stays open at a time.
     */
    private HorizontalScrollView mMovedView;

    /**
     * Screen width in pixels, applied to each child row's content pane in newChildView so that the
     * action pane starts off-screen.
     */
    private int mScreentWidth;
    private ContactSearchPresenter mContactSearchPresenter;
    /**
     * Search mode read from the "param_key" argument, with 1 as the default. Modes 2, 3 and 5 make
     * person rows checkable, modes 1 and 3 allow the group chat section, and mode 5 selects the
     * presenter constructor that takes formEntId.
     */
    private int mSearchType = 1;
    /**
     * When non-null, tapping a person or chat fills this bean's chat jid and name and returns it
     * to the caller through transMsg, instead of opening a detail screen.
     */
    private MessageBean mMsgBean = null;
    private String formEntId;
    private String companyId;
    /**
     * Static, so it is shared by every instance of this fragment and the most recent newInstance
     * call decides its value. A value of 2 or 6 hides chat results, and the value is forwarded to
     * MoreActivity.
     */
    private static int mSelectType = 0;

    /**
     * Resets the static mSelectType to 0 so that a value left over from an earlier instance does
     * not carry into this one.
     */
    public static ContactSearchFragment newInstance(int search_type, MessageBean msg) {
        mSelectType = 0;
        ContactSearchFragment fragment = new ContactSearchFragment();
        Bundle args = new Bundle();
        args.putInt("param_key", search_type);
        args.putParcelable("key_chat_transmit_item", msg);
        fragment.setArguments(args);
        return fragment;
    }

    public static ContactSearchFragment newInstance(int search_type, MessageBean msg, int selectType) {
        mSelectType = selectType;
        ContactSearchFragment fragment = new ContactSearchFragment();
        Bundle args = new Bundle();
        args.putInt("param_key", search_type);
        args.putParcelable("key_chat_transmit_item", msg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the selectType variant, but also stores a company id that onCreate reads and
     * onCreateView passes to the presenter in every mode except 5.
     */
    public static ContactSearchFragment newInstance(String companyId, int search_type, MessageBean msg, int selectType) {
        mSelectType = selectType;
        ContactSearchFragment fragment = new ContactSearchFragment();
        Bundle args = new Bundle();
        args.putString("key_company_id", companyId);
        args.putInt("param_key", search_type);
        args.putParcelable("key_chat_transmit_item", msg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores formEntId, which is only handed to the presenter when search_type is 5.
     */
    public static ContactSearchFragment newInstance(int search_type, MessageBean msg, int selectType, String formEntId) {
        mSelectType = selectType;
        ContactSearchFragment fragment = new ContactSearchFragment();
        Bundle args = new Bundle();
        args.putInt("param_key", search_type);
        args.putString("key_form_ent_id", formEntId);
        args.putParcelable("key_chat_transmit_item", msg);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay in place: mode 1, no company or form id, and a null
        // MessageBean, which means tapping a result opens its detail page.
        if (getArguments() != null) {
            mSearchType = getArguments().getInt("param_key");
            formEntId = getArguments().getString("key_form_ent_id");
            companyId = getArguments().getString("key_company_id");
            mMsgBean = getArguments().getParcelable("key_chat_transmit_item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Mode 5 builds the presenter from formEntId; every other mode uses companyId, which may
        // be null when the chosen factory did not set it.
        if (5 == mSearchType) {
            mContactSearchPresenter = new ContactSearchPresenter(this, mSearchType, formEntId);
        } else
            mContactSearchPresenter = new ContactSearchPresenter(companyId, this, mSearchType);
        mLayoutInflater = LayoutInflater.from(mActivity);
        return inflater.inflate(R.layout.fragment_contact_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The width must be read before initViews creates the adapter, because newChildView sizes
        // every row with it.
        mScreentWidth = WindowUtils.getWindowWidth(MyApplication.getInstance());
        getViews(view);
        setClickListeners();
        initViews();
    }

    /**
     * 获取子view
     */
    private void getViews(View view) {
        mTextView_Cancel = (TextView) view.findViewById(R.id.contact_search_cancel);
        mCustomEditText_Search_Input = (CustomEditText) view.findViewById(R.id.contact_search_input_text);
        mRelativeLayout_Search_Result = (RelativeLayout) view.findViewById(R.id.contact_search_content);
        mExpandableListView_Search_List = (ExpandableListView) view.findViewById(R.id.contact_search_list);
        mTextView_Result_Empty = (TextView) view.findViewById(R.id.contact_search_empty);

        // Dividers and the built-in group indicator are removed because getGroupView draws its own
        // separator line and arrow.
        mExpandableListView_Search_List.setDivider(null);
        mExpandableListView_Search_List.setGroupIndicator(null);
    }

    /**
     * 设置点击事件监听器
     */
    private void setClickListeners() {
        mTextView_Cancel.setOnClickListener(mClickListener);
        mExpandableListView_Search_List.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView first, int i) {
                // Any change in scroll state, including the start of a drag, hides the soft
                // keyboard so that it does not cover the results.
                InputMethodUtils.hide(mCustomEditText_Search_Input);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        mCustomEditText_Search_Input.setTextChangeListener(this);
        InputMethodUtils.show(mCustomEditText_Search_Input);
        mSearchExpandableListAdapter = new SearchExpandableListAdapter(getActivity());
        mExpandableListView_Search_List.setAdapter(mSearchExpandableListAdapter);
        mExpandableListView_Search_List.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long l) {
                // The position passed here is a group position, so it indexes the adapter's
                // section list directly.
                SearchItem searchItem = mSearchExpandableListAdapter.getSearchItemList().get(position);
                switch (searchItem.getType()) {
                    // The "more" row's relate list holds every matching person. It is copied into
                    // a raw ArrayList so it can go into a parcelable list extra. In modes 2 and 3
                    // the current picks and original ids are sent along and the result comes back
                    // under SELECT_CONTACT_MORE_REQUEST_CODE; other modes use request code 2009.
                    case TYPE_GROUP_MORE_EMP_ITEM:
                        ArrayList emp_list = new ArrayList();
                        emp_list.addAll((List) searchItem.getRelate());
                        Intent intent_emp = new Intent(getActivity(), MoreActivity.class);
                        intent_emp.putParcelableArrayListExtra("param_key", emp_list);
                        intent_emp.putExtra("key_chat_transmit_item", mMsgBean);
                        intent_emp.putExtra("mSelectType", mSelectType);
                        if (mSearchType == 2 || mSearchType == 3) {
                            intent_emp.putExtra("msg_action_key", Constants.MSG_EMP_SELECT_MORE);
                            intent_emp.putExtra("curr_select_contact_key", (ArrayList<EmpFriBean>) PickManager.getInstance().getPickEmp());
                            intent_emp.putExtra("select_contact_param_key", (ArrayList) PickManager.getInstance().getOriginalIds());
                            ActivityTrans.startActivityForResultRightIn(getActivity(), intent_emp, Constants.SELECT_CONTACT_MORE_REQUEST_CODE);
                        } else {
                            intent_emp.putExtra("msg_action_key", Constants.MSG_EMP_MORE);
                            ActivityTrans.startActivityForResultRightIn(getActivity(), intent_emp, 2009);
                        }
                        break;
                    // Departments follow the same split: modes 2 and 3 open the select-more
                    // action, and all other modes open the browse-more action.
                    case TYPE_GROUP_MORE_ORGAN_ITEM:
                        ArrayList groupList = new ArrayList();
                        groupList.addAll((List) searchItem.getRelate());
                        Intent intent = new Intent(getActivity(), MoreActivity.class);
                        intent.putExtra("key_chat_transmit_item", mMsgBean);
                        if (mSearchType == 2 || mSearchType == 3) {
                            intent.putExtra("msg_action_key", Constants.MSG_ORGAN_SELECT_MORE);
                            intent.putExtra("param_key", groupList);
                            ActivityTrans.startActivityForResultRightIn(getActivity(), intent, Constants.SELECT_CONTACT_MORE_REQUEST_CODE);
                        } else {
                            intent.putExtra("msg_action_key", Constants.MSG_ORGAN_MORE);
                            intent.putExtra("param_key", groupList);
                            ActivityTrans.startActivityForResultRightIn(getActivity(), intent, 2009);
                        }
                        break;
                    // The chat "more" row always uses the browse action and request code 2009,
                    // because chat sections only appear in modes 1 and 3.
                    case TYPE_GROUP_MORE_CHAT_ITEM:
                        ArrayList groupChatList = new ArrayList();
                        groupChatList.addAll((List) searchItem.getRelate());
                        Intent intentChat = new Intent(getActivity(), MoreActivity.class);
                        intentChat.putExtra("msg_action_key", Constants.MSG_CHAT_MORE);
                        intentChat.putExtra("key_chat_transmit_item", mMsgBean);
                        intentChat.putExtra("param_key", groupChatList);
                        ActivityTrans.startActivityForResultRightIn(getActivity(), intentChat, 2009);
                        break;
                }
                // Returning false leaves the default expand and collapse handling in place for
                // header groups. "More" rows have no children, so toggling them changes nothing
                // visible.
                return false;
            }
        });
    }

    /**
     * 监听选择聊天室或者联系人
     *
     * @param jid  被选择的联系人或者群聊的jid
     * @param name 群聊或者被选择的联系人的名字
     */
    private void transMsg(String jid, String name) {
        // Requires a non-null mMsgBean, which both callers check first. The bean is changed in
        // place, sent back under SELECT_CONTACT_RESULT_CODE, and the hosting activity is then
        // finished.
        Intent intent = new Intent();
        mMsgBean.setChatJid(jid);
        mMsgBean.setChiName(name);
        intent.putExtra("key_chat_transmit_item", mMsgBean);
        getActivity().setResult(Constants.SELECT_CONTACT_RESULT_CODE, intent);
        getActivity().finish();
    }

    /**
     * 搜索框文本被改变时候更新列表
     *
     * @param text 被改变的字符串
     */
    @Override
    public void onTextChanged(String text) {
        // A non-empty query starts a search and shows the results area; whether the empty label
        // appears is decided later in updateViews. Clearing the query hides both the results area
        // and the empty label.
        if (!TextUtils.isEmpty(text)) {
            mContactSearchPresenter.search(text);
            mRelativeLayout_Search_Result.setVisibility(View.VISIBLE);
            mTextView_Result_Empty.setVisibility(View.GONE);
        } else {
            mRelativeLayout_Search_Result.setVisibility(View.GONE);
            mTextView_Result_Empty.setVisibility(View.GONE);
        }
    }

    @Override
    public Activity getMyActivity() {
        return getActivity();
    }

    @Override
    public void updateViews(List<DeptsBean> searchDept, List<EmpFriBean> searchFri, List<GroupChat> searchChat) {
        // Builds the sections in a fixed order: people, more people, departments, more
        // departments, chats, more chats. For example, 6 matching people give a "contact" header
        // with 4 children, followed by a "more" row whose text is formatted with 6 and whose
        // relate list holds all 6.
        List<SearchItem> list = new ArrayList<>();
        //添加联系人
        if (searchFri.size() > 0) {
            SearchItem searchItem_Emp = new SearchItem();
            searchItem_Emp.setType(TYPE_GROUP_EMP_ITEM);
            searchItem_Emp.setContent(getString(R.string.contact));
            List child = new ArrayList();
            // Takes the first min(4, size) people; the break stops the loop as soon as the list
            // runs out.
            for (int i = 0; i < DEFAULT_VIEW_EMP_COUNT; i++) {
                if (i < searchFri.size()) {
                    child.add(searchFri.get(i));
                } else break;
            }
            searchItem_Emp.getChildContents().addAll(child);
            list.add(searchItem_Emp);
        }

        //查看更多联系人
        if (searchFri.size() > DEFAULT_VIEW_EMP_COUNT) {
            SearchItem moreEmp = new SearchItem();
            moreEmp.setType(TYPE_GROUP_MORE_EMP_ITEM);
            moreEmp.setContent(getString(R.string.more_relate_emp, searchFri.size()));
            List relateList = new ArrayList();
            relateList.addAll(searchFri);
            moreEmp.setRelate(relateList);
            list.add(moreEmp);
        }

        //添加组织机构
        if (searchDept.size() > 0) {
            SearchItem searchItem_Organ = new SearchItem();
            searchItem_Organ.setType(TYPE_GROUP_ORGAN_ITEM);
            searchItem_Organ.setContent(getString(R.string.contact_organizational_structure));
            List childOrgan = new ArrayList();
            for (int i = 0; i < DEFAULT_VIEW_DEPT_COUNT; i++) {
                if (i < searchDept.size()) {
                    childOrgan.add(searchDept.get(i));
                } else break;
            }
            searchItem_Organ.getChildContents().addAll(childOrgan);
            list.add(searchItem_Organ);
        }

        //查看更多组织机构
        if (searchDept.size() > DEFAULT_VIEW_DEPT_COUNT) {
            SearchItem moreOrgan = new SearchItem();
            moreOrgan.setType(TYPE_GROUP_MORE_ORGAN_ITEM);
            moreOrgan.setContent(getString(R.string.more_relate_organ, searchDept.size()));
            List relateList = new ArrayList();
            relateList.addAll(searchDept);
            moreOrgan.setRelate(relateList);
            list.add(moreOrgan);
        }
        //添加群聊
        if (mSearchType == 1 ||
                mSearchType == 3) {
            if (mSelectType != 2 && mSelectType != 6) {
                if (searchChat != null && searchChat.size() > 0) {
                    SearchItem searchItem_Chat = new SearchItem();
                    searchItem_Chat.setType(TYPE_GROUP_CHAT_ITEM);
                    searchItem_Chat.setContent(getString(R.string.group_chat));
                    List childChat = new ArrayList();
                    for (int i = 0; i < DEFAULT_VIEW_CHAT_COUNT; i++) {
                        if (i < searchChat.size()) {
                            childChat.add(searchChat.get(i));
                        } else break;
                    }
                    searchItem_Chat.getChildContents().addAll(childChat);
                    list.add(searchItem_Chat);
                }
                //查看更多群聊
                if (searchChat != null && searchChat.size() > DEFAULT_VIEW_CHAT_COUNT) {
                    SearchItem moreOrgan = new SearchItem();
                    moreOrgan.setType(TYPE_GROUP_MORE_CHAT_ITEM);
                    moreOrgan.setContent(getString(R.string.more_relate_group_chat, searchChat.size()));
                    List relateList = new ArrayList();
                    relateList.addAll(searchChat);
                    moreOrgan.setRelate(relateList);
                    list.add(moreOrgan);
                }
            }
        }


        // The empty label appears only when no section at all was built; otherwise it stays
        // hidden.
        if (list.size() > 0) {
            mTextView_Result_Empty.setVisibility(View.GONE);
        } else {
            mTextView_Result_Empty.setVisibility(View.VISIBLE);
        }
        mSearchExpandableListAdapter.setSearchList(list);
        // After the data is replaced, every group is expanded so that children show without a tap.
        // "More" rows have no children, so expanding them shows nothing extra.
        for (int i = 0; i < mSearchExpandableListAdapter.getGroupCount(); i++) {
            mExpandableListView_Search_List.expandGroup(i);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the fragment pauses so that it does not stay on screen over
        // the next screen.
        InputMethodUtils.hide(mCustomEditText_Search_Input);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Captures the row's group and child positions at bind time; getChildView creates new
     * instances on each bind so that recycled rows do not keep stale positions.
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
                case R.id.btn_voice:
                    // The voice button only acts for people, passing their user id on; for any
                    // other row type it shows a hint toast instead.
                    Object object = mSearchExpandableListAdapter.getSearchItemList().get(groupPosition).getChildContents().get(childPosition);
                    if (object instanceof EmpFriBean) {
                        VoiceConferenceUtils.goToVoiceConferenceMain(getActivity(), ((EmpFriBean) object).getSUserid());
                    } else {
                        ToastUtil.getInstance().showToastBottom(getContext(), getString(R.string.click_person_tip));
                    }
                    break;
                case R.id.ll_content:
                    // Closes any swiped-open row before handling the tap, so that no row is left
                    // showing its action pane after navigating away.
                    if (mMovedView != null) {
                        mMovedView.scrollTo(0, 0);
                        mMovedView = null;
                    }
                    onChildClick(groupPosition, childPosition);
                    break;
            }
        }
    }

    /**
     * 列表项控件缓存
     */
    static class ViewHolder {
        /**
         * Group and child views share this holder type, and each fills only its own subset of
         * fields. view_organ_top_line and textView_organ_name are bound to different view ids
         * depending on which layout created the holder.
         */
        public HorizontalScrollView hSView;
        //父项代码开始
        RelativeLayout relativeLayout_more;
        TextView textView_more_name;
        ImageView imageView_more_arrow;
        LinearLayout linearLayout_organ;
        View view_organ_top_line;
        ImageView imageView_organ_arrow;
        ImageView imageView_organ_bottom_line;
        TextView textView_organ_name;
        //父项代码结束
        //子项代码开始
        public View ll_content;
        public View ll_action;
        ImageView imageView_emp_icon;
        TextView textView_emp_name;
        TextView textView_emp_star;
        TextView textView_emp_job;
        RelativeLayout relativeLayout_emp;
        public Button mBtn_Voi;
        View view_child_organ_layout;
        View view_child_chat_layout;
        CheckBox checkBox_emp_select;
        ImageView imageView_chat_head;
        TextView textView_chat_name;
    }

    /**
     * 搜索列表适配器
     */
    private class SearchExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * The adapter's own list. setSearchList copies into it, so later changes to the caller's
         * list do not reach the adapter.
         */
        private List<SearchItem> mSearchItemList = new ArrayList<>();
        private int mHighlightColor;

        public SearchExpandableListAdapter(Context context) {
            mHighlightColor = ThemeUtils.getColorByAttr(context, R.attr.high_light_color);
        }

        /**
         * 更新数据
         *
         * @param list
         */
        public void setSearchList(List<SearchItem> list) {
            // A null list clears the adapter, and notifyDataSetChanged always runs so the view
            // redraws in either case.
            mSearchItemList.clear();
            if (list != null) {
                mSearchItemList.addAll(list);
            }
            notifyDataSetChanged();
        }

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

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = newGroupView();
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            SearchItem item = mSearchItemList.get(groupPosition);
            switch (item.getType()) {
                case TYPE_GROUP_EMP_ITEM:
                case TYPE_GROUP_ORGAN_ITEM:
                case TYPE_GROUP_CHAT_ITEM:
                    holder.linearLayout_organ.setVisibility(View.VISIBLE);
                    holder.relativeLayout_more.setVisibility(View.GONE);
                    // The first group gets the common separator height above it, and every later
                    // group gets the larger separator so that sections stand apart.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.view_organ_top_line.getLayoutParams();
                    params.height = (int) (groupPosition == 0 ? mActivity.getResources().getDimension(R.dimen.list_item_common_separator_height)
                            : mActivity.getResources().getDimension(R.dimen.list_item_large_separator_height));
                    holder.view_organ_top_line.setLayoutParams(params);
                    int id;
                    // The bottom line is shown in both states; only the arrow drawable changes
                    // with isExpanded.
                    if (isExpanded) {
                        id = R.drawable.arrow_up;
                        holder.imageView_organ_bottom_line.setVisibility(View.VISIBLE);
                    } else {
                        id = R.drawable.arrow_down;
                        holder.imageView_organ_bottom_line.setVisibility(View.VISIBLE);
                    }
                    holder.imageView_organ_arrow.setImageResource(id);
                    holder.textView_organ_name.setText((String) item.getContent());
                    break;
                case TYPE_GROUP_MORE_EMP_ITEM:
                case TYPE_GROUP_MORE_ORGAN_ITEM:
                case TYPE_GROUP_MORE_CHAT_ITEM:
                    holder.relativeLayout_more.setVisibility(View.VISIBLE);
                    holder.linearLayout_organ.setVisibility(View.GONE);
                    holder.textView_more_name.setText((String) item.getContent());
                    break;
            }
            return convertView;
        }

        /**
         * @return View 组项初始化
         */
        private View newGroupView() {
            View convertView = mLayoutInflater.inflate(R.layout.contact_search_list_parent_item, null);
            ViewHolder holder = new ViewHolder();
            holder.relativeLayout_more = (RelativeLayout) convertView.findViewById(R.id.list_item_more);
            holder.textView_more_name = (TextView) convertView.findViewById(R.id.list_item_more_name);
            holder.imageView_more_arrow = (ImageView) convertView.findViewById(R.id.list_item_more_arrow);
            holder.linearLayout_organ = (LinearLayout) convertView.findViewById(R.id.list_item_organ);
            holder.view_organ_top_line = convertView.findViewById(R.id.list_item_organ_top_line);
            holder.imageView_organ_arrow = (ImageView) convertView.findViewById(R.id.list_item_organ_arrow);
            holder.textView_organ_name = (TextView) convertView.findViewById(R.id.list_item_organ_name);
            holder.imageView_organ_bottom_line = (ImageView) convertView.findViewById(R.id.list_item_organ_bottom_line);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = newChildView();
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The first child in a section hides its top line, so the header's own separator is
            // not doubled.
            if (childPosition == 0) {
                holder.view_organ_top_line.setVisibility(View.GONE);
            } else {
                holder.view_organ_top_line.setVisibility(View.VISIBLE);
            }
            Object object = mSearchItemList.get(groupPosition).getChildContents().get(childPosition);
            if (object instanceof EmpFriBean) {
                holder.relativeLayout_emp.setVisibility(View.VISIBLE);
                holder.view_child_organ_layout.setVisibility(View.GONE);
                holder.view_child_chat_layout.setVisibility(View.GONE);
                final EmpFriBean empFriBean = (EmpFriBean) object;
                // In modes 2, 3 and 5 the checkbox is shown. Its listener is removed first so that
                // setting the state for a recycled row does not fire an add or remove in
                // PickManager.
                if (mSearchType == 2 ||
                        mSearchType == 3
                        || mSearchType == 5) {
                    holder.checkBox_emp_select.setVisibility(View.VISIBLE);
                    holder.checkBox_emp_select.setOnCheckedChangeListener(null);
                    List<String> personId = PickManager.getInstance().getOriginalIds();
                    Vector<String> mVector = new Vector<String>();
                    // Null entries are removed from the id list so that the s.equals call below
                    // cannot throw on a null id.
                    mVector.add(null);
                    personId.removeAll(mVector);
                    boolean fButton = false;
                    for (String s : personId) {
                        if (s.equals(empFriBean.getSUserid())) {
                            fButton = true;
                            break;
                        }
                    }
                    // People already in the original id set show as checked and disabled, and
                    // people without a user id cannot be picked. Everyone else is enabled.
                    holder.checkBox_emp_select.setEnabled(!fButton && !TextUtils.isEmpty(empFriBean.getSUserid()));
                    // If the person is not an original member, the checkbox is checked only when
                    // PickManager already lists them as picked, matched by user id.
                    if (!fButton) {
                        List<EmpFriBean> pickEmpList = PickManager.getInstance().getPickEmp();
                        for (EmpFriBean mEmpFriBean : pickEmpList) {
                            if (TextUtils.equals(empFriBean.getSUserid(), mEmpFriBean.getSUserid())) {
                                fButton = true;
                                break;
                            }
                        }
                    }
                    holder.checkBox_emp_select.setOnCheckedChangeListener(null);
                    holder.checkBox_emp_select.setChecked(fButton);
                    // The bean is stored on the checkbox so that the listener acts on the person
                    // currently bound to this recycled row.
                    holder.checkBox_emp_select.setTag(empFriBean);
                    holder.checkBox_emp_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            EmpFriBean empFriBean = (EmpFriBean) compoundButton.getTag();
                            if (b)
                                PickManager.getInstance().addEmp(empFriBean);
                            else PickManager.getInstance().remove(empFriBean);
                            // After each pick or unpick the query text is cleared.
                            mCustomEditText_Search_Input.setText("");
                        }
                    });
                }

                ((XCRoundRectImageView) holder.imageView_emp_icon).showImage(empFriBean.getSUserid());
                // The person's match keywords are used as the highlight key for the displayed
                // name.
                String key = empFriBean.getMatchKeywords().toString();
                String name;
                // Without a remark the name is getOthersName(); with one it is the remark followed
                // by the show name in parentheses, for example remark "Boss" with show name "Li"
                // becomes "Boss(Li)".
                if (TextUtils.isEmpty(empFriBean.getSRemark()))
                    name = empFriBean.getOthersName();
                else
                    name = empFriBean.getSRemark().concat("(").concat(empFriBean.getShowName()).concat(")");
                CharSequence textName = CharSequenceUtils.getHighLight(name, key, mHighlightColor);
                holder.textView_emp_name.setText(textName);
                holder.textView_emp_job.setText(empFriBean.getSEmpPost());
                holder.textView_emp_star.setText(empFriBean.getAfterName());
            } else if (object instanceof DeptsBean) {
                holder.view_child_organ_layout.setVisibility(View.VISIBLE);
                holder.relativeLayout_emp.setVisibility(View.GONE);
                holder.view_child_chat_layout.setVisibility(View.GONE);
                DeptsBean deptsBean = (DeptsBean) object;
                // Shows the department's structure path with matches highlighted, falling back to
                // the bare department name when the path is empty.
                CharSequence structSpanned = CharSequenceUtils.getHighLight(
                        TextUtils.isEmpty(deptsBean.getSStruct()) ? deptsBean.getSDeptName() : deptsBean.getSStruct(),
                        deptsBean.getMatchKeywords().toString(), mHighlightColor);
                holder.textView_organ_name.setText(structSpanned);
            } else if (object instanceof GroupChat) {
                holder.view_child_chat_layout.setVisibility(View.VISIBLE);
                holder.relativeLayout_emp.setVisibility(View.GONE);
                holder.view_child_organ_layout.setVisibility(View.GONE);
                GroupChat chat = (GroupChat) object;

                holder.textView_organ_name.setText(chat.getName());
                ((XCRoundRectImageView) holder.imageView_chat_head).showImage(chat.getGroupChatId());

                CharSequence name = CharSequenceUtils.getHighLight(chat.getName(),
                        chat.getMatchKeywords().toString(), mHighlightColor);
                holder.textView_chat_name.setText(name);
            }
            // Swipe and click handlers are attached on every bind, because the row's positions
            // change when it is recycled.
            onViewEvent(convertView, holder, groupPosition, childPosition);
            return convertView;
        }

        /**
         * @return View 子项初始化
         */
        private View newChildView() {
            ViewHolder holder = new ViewHolder();
            View convertView = mLayoutInflater.inflate(R.layout.contact_search_list_item, null);
            holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
            holder.ll_content = convertView.findViewById(R.id.ll_content);
            holder.ll_action = convertView.findViewById(R.id.ll_action);
            holder.mBtn_Voi = (Button) convertView.findViewById(R.id.btn_voice);
            // Setting the content pane to the full screen width pushes the action pane past the
            // right edge, so that it only appears when the row is scrolled sideways.
            holder.ll_content.getLayoutParams().width = mScreentWidth;
            holder.relativeLayout_emp = (RelativeLayout) convertView.findViewById(R.id.list_child_item_emp);
            holder.imageView_emp_icon = (ImageView) convertView.findViewById(R.id.list_child_item_emp_icon);
            holder.textView_emp_name = (TextView) convertView.findViewById(R.id.list_child_item_emp_name);
            holder.textView_emp_star = (TextView) convertView.findViewById(R.id.list_child_item_emp_star);
            holder.textView_emp_job = (TextView) convertView.findViewById(R.id.list_child_item_emp_job);
            holder.checkBox_emp_select = (CheckBox) convertView.findViewById(R.id.list_child_item_emp_select);

            holder.textView_organ_name = (TextView) convertView.findViewById(R.id.list_item_organ_name);
            holder.view_organ_top_line = convertView.findViewById(R.id.list_item_organ_item_line);
            holder.view_child_organ_layout = convertView.findViewById(R.id.list_child_item_organ);
            holder.view_child_chat_layout = convertView.findViewById(R.id.list_child_item_chat);
            holder.imageView_chat_head = (ImageView) convertView.findViewById(R.id.list_child_item_chat_head);
            holder.textView_chat_name = (TextView) convertView.findViewById(R.id.list_child_item_chat_title);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * 子项点击事件
     *
     * @param groupPosition groupPosition
     * @param childPosition 同上
     */
    private void onChildClick(final int groupPosition, final int childPosition) {
        // Looks up the tapped child in the adapter's current list by the group and child positions
        // captured when the row was bound.
        Object object = mSearchExpandableListAdapter.getSearchItemList().get(groupPosition).getChildContents().get(childPosition);
        if (object instanceof EmpFriBean) {
            // In modes 2, 3 and 5, tapping a person does nothing, because picking is done through
            // the checkbox.
            if (mSearchType == 2 ||
                    mSearchType == 3
                    || mSearchType == 5)
                return;
            EmpFriBean empFriBean = (EmpFriBean) object;
            // In forwarding mode the person is returned to the caller; otherwise the person's
            // detail screen opens.
            if (mMsgBean != null) transMsg(empFriBean.getSUserid(), empFriBean.getOthersName());
            else {
                Intent intent = ContactDetailPresenter.goToPersonDetail(empFriBean.getSUserid());
                ActivityTrans.startActivityRightIn(getActivity(), intent);
            }
        } else if (object instanceof DeptsBean) {
            DeptsBean deptsBean = (DeptsBean) object;

            // Selection modes open the department inside SelectContactActivity. CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance of that activity in the task instead of
            // stacking a new one.
            if (mSearchType == 2 ||
                    mSearchType == 3
                    || mSearchType == 5) {
                Intent intent = new Intent(getActivity(), SelectContactActivity.class);
                intent.putExtra("msg_action_key", Constants.MSG_SELECT_CONTACT_CREATE_GROUP_CHAT);
                intent.putExtra("key_company_id", deptsBean.getSEntId());
                intent.putExtra("param_key", deptsBean.getSDeptId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityTrans.startActivityRightIn(mActivity, intent);
            } else {
                Intent intent = new Intent(getActivity(), ContactOrganizationActivity.class);
                intent.putExtra("key_chat_transmit_item", mMsgBean);
                intent.putExtra("param_key", deptsBean.getSDeptId());
                intent.putExtra("key_company_id", deptsBean.getSEntId());
                ActivityTrans.startActivityForResultRightIn(mActivity, intent, 2009);
            }
        } else if (object instanceof GroupChat) {
            GroupChat chat = (GroupChat) object;
            if (mMsgBean != null) {
                transMsg(chat.getGroupChatId(), chat.getName());
            } else {
                Intent goToChatDetail = ChatDetailPresenter.goToChatDetail(chat.getGroupChatId());
                ActivityTrans.startActivityRightIn(getActivity(), goToChatDetail);
            }
        }
    }

    /**
     * item事件
     *
     * @param v
     * @param holder
     * @param groupPosition
     * @param childPosition
     */
    private void onViewEvent(final View v, ViewHolder holder, final int groupPosition, final int childPosition) {
        // On finger release the row snaps either closed or open. For example, with a 200 px action
        // pane, a scroll of 80 is under half and closes the row, while 120 opens it fully to 200
        // and records it as mMovedView. Other touch actions return false and keep their default
        // handling.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        ViewHolder holder = (ViewHolder) v.getTag();
                        if (mMovedView != null) {
                            // A different row was left open, so it is closed first, which keeps
                            // only one row open at a time.
                            if (mMovedView != holder.hSView) {
                                mMovedView.scrollTo(0, 0);
                                mMovedView = null;
                            }
                        }
                        int scrollX = holder.hSView.getScrollX();
                        int actionWidth = holder.ll_action.getWidth();
                        if (scrollX < actionWidth / 2) {
                            holder.hSView.smoothScrollTo(0, 0);
                        } else {
                            mMovedView = holder.hSView;
                            holder.hSView.smoothScrollTo(actionWidth, 0);
                        }
                        return true;
                }
                return false;
            }
        });

        // A recycled row that is still scrolled open is reset to closed, and mMovedView is cleared
        // whichever row it held.
        if (holder.hSView.getScrollX() != 0) {
            mMovedView = null;
            holder.hSView.scrollTo(0, 0);
        }

        // Both the content pane and the voice button route through MyClickListener, which tells
        // them apart by view id.
        holder.ll_content.setOnClickListener(new MyClickListener(groupPosition, childPosition));
        holder.mBtn_Voi.setOnClickListener(new MyClickListener(groupPosition, childPosition));
    }

    /**
     * 视图点击事件
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.contact_search_cancel:
                    ActivityTrans.finishActivityRightOut(mActivity);
                    break;
            }
        }
    };

}
