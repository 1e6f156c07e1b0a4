/*
 * Builds a contact picker: an ExpandableListView whose header rows (search, one row per
 * enterprise, friends, group chats, frequent and recent contacts) are added in onViewCreated
 * according to the select type, and whose groups of employees come from a ContactPresenter through
 * setAdapterDataSet. Tapping a header either starts ContactSearchActivity or passes sendMessage a
 * Message that carries the select type, so the host decides what happens next. Each child row's
 * checkbox state comes from the PickManager singleton: original ids are locked and checked, picked
 * employees are checked, and a toggle adds or removes an employee once two count limits pass. The
 * host must be a SelectContactActivity, which registers this fragment as its delete listener
 * between attach and detach.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.entity.ContactGroup;
import com.snail.jj.block.contacts.pick.PickManager;
import com.snail.jj.block.contacts.presenter.ContactPresenter;
import com.snail.jj.block.contacts.ui.activity.ContactSearchActivity;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.contacts.ui.base.FragmentBase;
import com.snail.jj.block.contacts.ui.base.IDeleteContactListener;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ContactUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Serves as the IContactView that ContactPresenter is constructed with (it receives groups through
 * setAdapterDataSet) and as the IDeleteContactListener registered with the host activity (remove).
 */
public class SelectContactFragment extends FragmentBase implements
        IContactView, IDeleteContactListener {

    public static final String TAG = "SelectContactFragment";
    /**
     * Read from the arguments in onCreate, defaulting to 1 when absent. It decides which header
     * rows exist, which title action is sent, and whether picking is single-choice: type 5 clears
     * earlier picks before adding.
     */
    private int mSelectType;
    private ExpandableListView mExpandableListView_ContactList;
    private LayoutInflater mLayoutInflater;
    private ContactPresenter mContactPresenter;
    private ContactExpandableListAdapter mContactExpandableListAdapter;
    /**
     * Static, so it is shared by every instance. Only the voice factory sets it, onCreate
     * restores it from the arguments, and onDetach replaces it with an empty list.
     */
    private static ArrayList<String> voiceUserIds = new ArrayList<>();
    /**
     * Static like voiceUserIds and set in the same places, but onDetach does not reset it. It is
     * only used together with a non-empty voiceUserIds in initAllDatas.
     */
    private static String voiceChatJid;
    /**
     * Only passed to the ContactPresenter constructor. It stays false unless the four-argument
     * factory supplied it.
     */
    private boolean isVisibleCooperate;
    /**
     * Forwarded unchanged in the data of the friends, frequent and recent header messages. It is
     * null unless the four-argument factory supplied it.
     */
    private ArrayList<String> companyIds;
    /**
     * Given to the presenter and to the search screen. Under type 5 it also filters the enterprise
     * headers down to the matching enterprise.
     */
    private String formEntId;
    /**
     * Computed once per onCreate. When true, a total cap on picks plus original ids applies on top
     * of the per-pick cap.
     */
    private boolean mIsMaxEmpCountLimit = false;


    /**
     * Stores only the select type. onCreate then finds the other keys absent: cooperate becomes
     * false and the ids null.
     */
    public static SelectContactFragment newInstance(int mSelectType) {
        SelectContactFragment fragment = new SelectContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("select_contact_param_key", mSelectType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SelectContactFragment newInstance(int mSelectType, String formEntId) {
        SelectContactFragment fragment = new SelectContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("select_contact_param_key", mSelectType);
        bundle.putString("key_form_ent_id", formEntId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SelectContactFragment newInstance(int mSelectType, boolean isVisibleCooperate,
                                                    String formEntId, ArrayList<String> companyIds) {
        SelectContactFragment fragment = new SelectContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("select_contact_param_key", mSelectType);
        bundle.putBoolean("key_form_is_cooperate", isVisibleCooperate);
        bundle.putString("key_form_ent_id", formEntId);
        bundle.putStringArrayList("key_fom_cooperate_company", companyIds);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Unlike the other factories, this writes the static voice fields at once, before any
     * onCreate. Every instance sees the new values, not only the one returned.
     */
    public static SelectContactFragment newInstance(int mSelectType, ArrayList<String> userIds,
                                                    String groupJid) {
        voiceUserIds = userIds;
        voiceChatJid = groupJid;
        SelectContactFragment fragment = new SelectContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("select_contact_param_key", mSelectType);
        bundle.putStringArrayList("key_voice_user_ids", userIds);
        bundle.putString("key_voice_chat_jid", groupJid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The cast fails with ClassCastException if the host is not a SelectContactActivity.
     * Registering here pairs with the unregister call in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SelectContactActivity) mActivity).registerDeleteContactListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((SelectContactActivity) mActivity).unreisterDeleteContactListener(this);
        // Resetting to an empty list means a later instance built by another factory skips
        // initDatas, because initAllDatas requires a non-empty list.
        voiceUserIds = new ArrayList<>();
    }

    /**
     * The voice statics are overwritten only when the voice key is present, so instances from
     * other factories keep whatever the statics hold. Fragment arguments survive recreation, which
     * lets the voice ids come back even if the statics were reset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle getBundle = getArguments();
            mSelectType = getBundle.getInt("select_contact_param_key", 1);
            isVisibleCooperate = getBundle.getBoolean("key_form_is_cooperate", false);
            formEntId = getBundle.getString("key_form_ent_id");
            companyIds = getBundle.getStringArrayList("key_fom_cooperate_company");
            if (getBundle.containsKey("key_voice_user_ids")) {
                voiceUserIds = getBundle.getStringArrayList("key_voice_user_ids");
                voiceChatJid = getBundle.getString("key_voice_chat_jid");
            }
        }
        mIsMaxEmpCountLimit = ContactUtils.maxEmpCountLimit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not applied against
        // the container.
        return inflater.inflate(R.layout.fragment_select_contact, null);
    }

    /**
     * Header rows appear in the order they are added: search, enterprises, friends, group chat,
     * frequent, recent. All headers are added before initViews sets the adapter, and older Android
     * versions require that order for addHeaderView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayoutInflater = LayoutInflater.from(getActivity());
        getViews(view);
        addSearchHead();
        addOrganizationHead();
        // Type 5 gets only the search and enterprise headers. No presenter is created for it, so
        // mContactPresenter stays null and no employee groups are loaded here.
        if (5 != mSelectType) {
            addFriendsHead();
        }
        // The group chat header exists only for select types 2 and 6.
        if (mSelectType == 2
                || mSelectType == 6) {
            addGroupChatHead();
        }
        if (5 != mSelectType) {
            addCommonContactHead();
            addRecentContactHead();
            initAllDatas();
        }
        initViews();
    }

    /**
     * Shows the top divider and hides the bottom one. A tap sends MSG_SELECT_CONTACT_COMMON with
     * the select type and companyIds in the message data.
     */
    private void addCommonContactHead() {
        View view = mLayoutInflater.inflate(R.layout.contact_common_head, null);
        View footline = view.findViewById(R.id.contact_common_foot_line);
        ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
        iv_head.setVisibility(View.VISIBLE);
        if (ThemeManager.getInstance().getTheme() == R.style.OrangeTheme) {
            //如果是橙色主题，则使用橙色图标
            iv_head.setImageResource(R.drawable.icon_contact_changyong_orange);
        } else {
            //否则使用默认图标
            iv_head.setImageResource(R.drawable.icon_contact_changyong);
        }
        footline.setVisibility(View.GONE);
        View headline = view.findViewById(R.id.contact_common_head_line);
        headline.setVisibility(View.VISIBLE);
        TextView title = (TextView) view
                .findViewById(R.id.contact_common_head_name);
        title.setText(getString(R.string.contact_frequent));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("key_mSelectType", mSelectType);
                bundle.putStringArrayList("key_fom_cooperate_company", companyIds);
                message.setData(bundle);
                message.what = Constants.MSG_SELECT_CONTACT_COMMON;
                sendMessage(message);
            }
        });
        mExpandableListView_ContactList.addHeaderView(view);
    }

    /**
     * Same as the frequent row, but both dividers are hidden. The tap sends
     * MSG_SELECT_CONTACT_RECENT with the same data.
     */
    private void addRecentContactHead() {
        View view = mLayoutInflater.inflate(R.layout.contact_common_head, null);
        View footline = view.findViewById(R.id.contact_common_foot_line);
        ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
        iv_head.setVisibility(View.VISIBLE);
        if (ThemeManager.getInstance().getTheme() == R.style.OrangeTheme) {
            //如果是橙色主题，则使用橙色图标
            iv_head.setImageResource(R.drawable.icon_contact_recent_orange);
        } else {
            //否则使用默认图标
            iv_head.setImageResource(R.drawable.icon_contact_recent);
        }
        footline.setVisibility(View.GONE);
        View headline = view.findViewById(R.id.contact_common_head_line);
        headline.setVisibility(View.GONE);
        TextView title = (TextView) view
                .findViewById(R.id.contact_common_head_name);
        title.setText(getString(R.string.contact_recent));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("key_mSelectType", mSelectType);
                bundle.putStringArrayList("key_fom_cooperate_company", companyIds);
                message.setData(bundle);
                message.what = Constants.MSG_SELECT_CONTACT_RECENT;
                sendMessage(message);
            }
        });
        mExpandableListView_ContactList.addHeaderView(view);
    }

    /**
     * Rebuilds the visible rows so checkbox states are re-derived from PickManager after any
     * change made while paused. This relies on onViewCreated having already created the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        mContactExpandableListAdapter.notifyDataSetChanged();
    }

    /**
     * The presenter gets this fragment as its view. initDatas runs only for a non-empty
     * voiceUserIds; with null or an empty list the presenter is created but not asked to load
     * anything.
     */
    private void initAllDatas() {
        mContactPresenter = new ContactPresenter(this, isVisibleCooperate, formEntId);
        if (voiceUserIds != null && voiceUserIds.size() > 0) {
            mContactPresenter.initDatas(voiceUserIds, voiceChatJid);
        }
    }

    private void getViews(View view) {
        mExpandableListView_ContactList = (ExpandableListView) view
                .findViewById(R.id.fragment_contact_expand_list);
    }

    /**
     * Starts ContactSearchActivity for result with request code 2009. The intent carries the
     * enterprise id, the select type, PickManager's original ids and current picks, and fixed
     * values for msg_action_key and param_key.
     */
    private void addSearchHead() {
        View view = mLayoutInflater.inflate(R.layout.contact_search_head, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ContactSearchActivity.class);
                intent.putExtra("key_form_ent_id", formEntId);
                intent.putExtra("msg_action_key", Constants.MSG_CONTACT_SEARCH);
                intent.putExtra("param_key",
                        3);
                intent.putExtra("mSelectType", mSelectType);
                intent.putExtra("select_contact_param_key",
                        (ArrayList<String>) PickManager.getInstance()
                                .getOriginalIds());
                intent.putExtra("curr_select_contact_key",
                        (ArrayList<EmpFriBean>) PickManager.getInstance()
                                .getPickEmp());
                ActivityTrans.startActivityForResultRightIn(getActivity(),
                        intent, 2009);
            }
        });
        mExpandableListView_ContactList.addHeaderView(view);
    }

    /**
     * Adds one header per non-null EntsBean from EntCache. A tap sends
     * MSG_SELECT_CONTACT_ORGANIZATION with that enterprise's id, not companyIds.
     */
    private void addOrganizationHead() {
        List<EntsBean> entsList = EntCache.getInstance()
                .getEntsList();
        for (int i = 0, count = entsList.size(); i < count; i++) {
            final EntsBean entBean = entsList.get(i);
            if (null == entBean) continue;
            // 该选择类型下只显示进入时所在的企业
            if (5 == mSelectType
                    && !entBean.getSEntId().equals(formEntId)) {
                continue;
            }
            View view = mLayoutInflater.inflate(
                    R.layout.contact_common_head, null);
            TextView title = (TextView) view
                    .findViewById(R.id.contact_common_head_name);
            title.setText(entBean.getSEntName());
            View footline = view.findViewById(R.id.contact_common_foot_line);
            footline.setVisibility(View.GONE);
            view.findViewById(R.id.iv_head).setVisibility(View.VISIBLE);
            View headline = view.findViewById(R.id.contact_common_head_line);
            headline.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_mSelectType", mSelectType);
                    bundle.putString("key_ent_id", entBean.getSEntId());
                    message.setData(bundle);
                    message.what = Constants.MSG_SELECT_CONTACT_ORGANIZATION;
                    sendMessage(message);
                }
            });
            // The bottom divider is chosen by index in the full cache list. With three enterprises
            // only i == 2 gets it, and only if that entry is non-null and passes the type 5
            // filter.
            if (i == count - 1) {
                headline.setVisibility(View.GONE);
                footline.setVisibility(View.VISIBLE);
            }
            mExpandableListView_ContactList.addHeaderView(view);
        }
    }

    /**
     * Shows the top divider. A tap sends MSG_SELECT_CONTACT_FRIEND with the select type and
     * companyIds.
     */
    private void addFriendsHead() {
        View view = mLayoutInflater.inflate(R.layout.contact_common_head, null);
        View footline = view.findViewById(R.id.contact_common_foot_line);
        footline.setVisibility(View.GONE);
        ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
        iv_head.setVisibility(View.VISIBLE);
        if (ThemeManager.getInstance().getTheme() == R.style.OrangeTheme) {
            //如果是橙色主题，则使用橙色图标
            iv_head.setImageResource(R.drawable.icon_contact_friend_orange);
        } else {
            //否则使用默认图标
            iv_head.setImageResource(R.drawable.icon_contact_friend);
        }
        View headline = view.findViewById(R.id.contact_common_head_line);
        headline.setVisibility(View.VISIBLE);
        TextView title = (TextView) view
                .findViewById(R.id.contact_common_head_name);
        // The title depends on the select type, although onViewCreated calls this method only when
        // the type is not 5.
        String selected = 5 == mSelectType ?
                getString(R.string.cooperate_friends) : getString(R.string.contact_friends);
        title.setText(selected);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("key_mSelectType", mSelectType);
                bundle.putStringArrayList("key_fom_cooperate_company", companyIds);
                message.setData(bundle);
                message.what = Constants.MSG_SELECT_CONTACT_FRIEND;
                sendMessage(message);
            }
        });
        mExpandableListView_ContactList.addHeaderView(view);
    }

    /**
     * Both dividers are hidden. The message carries only MSG_SELECT_CONTACT_GROUP_CHAT and no data
     * bundle, unlike the other header messages.
     */
    private void addGroupChatHead() {
        View view = mLayoutInflater.inflate(R.layout.contact_common_head, null);
        TextView title = (TextView) view
                .findViewById(R.id.contact_common_head_name);
        View footline = view.findViewById(R.id.contact_common_foot_line);
        footline.setVisibility(View.GONE);
        ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
        iv_head.setVisibility(View.VISIBLE);
        if (ThemeManager.getInstance().getTheme() == R.style.OrangeTheme) {
            //如果是橙色主题，则使用橙色图标
            iv_head.setImageResource(R.drawable.icon_contact_groupchat_orange);
        } else {
            //否则使用默认图标
            iv_head.setImageResource(R.drawable.icon_contact_groupchat);
        }
        View headline = view.findViewById(R.id.contact_common_head_line);
        headline.setVisibility(View.GONE);
        title.setText(getString(R.string.contact_group_chat));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = Constants.MSG_SELECT_CONTACT_GROUP_CHAT;
                sendMessage(message);
            }
        });
        mExpandableListView_ContactList.addHeaderView(view);
    }

    /**
     * Sets the adapter only after onViewCreated has added every header, then asks the host to
     * update its title.
     */
    private void initViews() {
        mContactExpandableListAdapter = new ContactExpandableListAdapter();
        mExpandableListView_ContactList
                .setAdapter(mContactExpandableListAdapter);
        mExpandableListView_ContactList
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // Row taps are forwarded to the checkbox, so tapping anywhere on a row
                        // runs the same checked-change listener. Disabled boxes, meaning original
                        // ids or rows without a user id, ignore the tap. Returning false reports
                        // the click as not handled.
                        ViewHolder childHolder = (ViewHolder) v.getTag();
                        if (childHolder.checkBox_Select.isEnabled()) {
                            childHolder.checkBox_Select.performClick();
                        }
                        return false;
                    }
                });
        updateActivityTitle();
    }

    /**
     * Maps the select type to a title action: 5 gives MSG_SELECT_OA_ADD, 6 or 7 give
     * MSG_SELECT_CONTACT_ADD_VOICE, and any other type gives MSG_SELECT_CONTACT_ADD.
     */
    private void updateActivityTitle() {
        Message message = Message.obtain();
        int action = 0;
        message.what = Constants.MSG_CONTACT_UPDATE_TITLE;
        Bundle bundle = new Bundle();
        switch (mSelectType) {
            case 5:
                action = Constants.MSG_SELECT_OA_ADD;
                break;
            case 6:
            case 7:
                action = Constants.MSG_SELECT_CONTACT_ADD_VOICE;
                break;
            default:
                action = Constants.MSG_SELECT_CONTACT_ADD;
                break;
        }
        bundle.putInt("msg_action_key", action);
        // The bundle goes into message.obj rather than setData, unlike the header messages, so the
        // receiver reads it from obj.
        message.obj = bundle;
        sendMessage(message);
    }

    /**
     * Replaces all groups, then expands the first one only when its type is 3. The count check
     * guards datas.get(0): the adapter copied datas, so a count above zero means datas is non-null
     * and non-empty.
     */
    @Override
    public void setAdapterDataSet(List<ContactGroup> datas) {
        mContactExpandableListAdapter.setGroupList(datas);
        if (mContactExpandableListAdapter.getGroupCount() > 0) {
            if (datas.get(0).getType() == 3) {
                mExpandableListView_ContactList.expandGroup(0);
            }
        }
    }

    /**
     * Refreshes the list only when the removed employee's user id appears in some loaded group,
     * and stops at the first match. Groups with a null or empty employee list are skipped. The
     * refresh re-reads checkbox state from PickManager, so the removed pick shows as unchecked.
     */
    @Override
    public void remove(EmpFriBean empFriBean) {

        List<ContactGroup> groups = mContactExpandableListAdapter.getGroupList();
        for (ContactGroup group : groups) {
            List<EmpFriBean> empFriBeen = group.getEmployees();
            if (empFriBeen != null && empFriBeen.size() != 0) {
                for (EmpFriBean friBean : empFriBeen) {
                    if (friBean.getSUserid().equals(empFriBean.getSUserid())) {
                        this.mContactExpandableListAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Keeps its own list of groups. Each child row is an EmpFriBean from a group's employee list,
     * and group and child ids are just their positions.
     */
    private class ContactExpandableListAdapter extends
            BaseExpandableListAdapter {

        private List<ContactGroup> mGroupList = new ArrayList<ContactGroup>();

        /**
         * Copies the entries into the internal list, so later changes to the caller's list do not
         * reach the adapter. A null argument leaves the list empty. Either way the list view is
         * told to redraw.
         */
        public void setGroupList(List<ContactGroup> datasList) {
            mGroupList.clear();
            if (datasList != null) {
                mGroupList.addAll(datasList);
            }
            notifyDataSetChanged();

        }

        /**
         * Returns the live internal list, not a copy. remove iterates it directly.
         */
        public List<ContactGroup> getGroupList() {
            return mGroupList;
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

            return mGroupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return mGroupList.get(groupPosition).getEmployees().size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return mGroupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return mGroupList.get(groupPosition).getEmployees()
                    .get(childPosition);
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
         * Reuses the holder stored in the view's tag. The arrow points up when expanded, and the
         * separator shows only for an expanded group that has employees.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(
                        R.layout.contact_list_parent_item, null);
                holder = new ViewHolder();
                holder.textView_Title = (TextView) view
                        .findViewById(R.id.contact_list_parent_item_name);
                holder.imgeView_Icon = (ImageView) view
                        .findViewById(R.id.contact_list_parent_item_arrow);
                holder.view_Separator = view
                        .findViewById(R.id.contact_list_parent_item_separator);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String name = mGroupList.get(groupPosition).getGroupName();
            holder.textView_Title.setText(name);
            int arrowResource = 0;
            if (isExpanded) {
                arrowResource = R.drawable.arrow_up;
                if (mGroupList.get(groupPosition).getEmployees().size() > 0) {
                    holder.view_Separator.setVisibility(View.VISIBLE);
                }
            } else {
                arrowResource = R.drawable.arrow_down;
                holder.view_Separator.setVisibility(View.GONE);
            }
            holder.imgeView_Icon.setImageResource(arrowResource);
            return view;
        }

        /**
         * Derives each row's checkbox from PickManager on every bind rather than storing it in the
         * holder, because rows are recycled between employees.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(
                        R.layout.contact_list_child_item, null);
                holder = new ViewHolder();
                holder.imgeView_Icon = (ImageView) view
                        .findViewById(R.id.contact_list_child_item_icon);
                holder.textView_Title = (TextView) view
                        .findViewById(R.id.contact_list_child_item_name);
                holder.textView_Star = (TextView) view
                        .findViewById(R.id.contact_list_child_item_star);
                holder.textView_Job = (TextView) view
                        .findViewById(R.id.contact_list_child_item_job);
                holder.checkBox_Select = (CheckBox) view
                        .findViewById(R.id.contact_list_child_item_ck);
                holder.view_Separator = view
                        .findViewById(R.id.contact_list_child_item_line);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.checkBox_Select.setVisibility(View.VISIBLE);
            // The first child of each group hides its top separator. Every later child shows it.
            if (childPosition == 0) {
                holder.view_Separator.setVisibility(View.GONE);
            } else {
                holder.view_Separator.setVisibility(View.VISIBLE);
            }

            EmpFriBean empFriBean = (EmpFriBean) mGroupList.get(groupPosition)
                    .getEmployees().get(childPosition);
            //判断员工是否是选择之前已经选择的员工
            boolean isFromParameter = false;
            // An employee whose user id is among PickManager's original ids counts as preselected.
            // A null user id never matches.
            for (String originalId : PickManager.getInstance().getOriginalIds()) {
                if (empFriBean.getSUserid() != null && empFriBean.getSUserid().equals(originalId)) {
                    isFromParameter = true;
                    break;
                }
            }

            //原始传入的或没有用户ID的联系人不可选
            holder.checkBox_Select.setEnabled(!isFromParameter
                    && !TextUtils.isEmpty(empFriBean.getSUserid()));

            //之前选择或者从其它地方传入已选中则置为选中状态
            boolean isSelected = isFromParameter;
            // Only employees that are not preselected are searched for in the current picks,
            // matched by user id.
            if (!isFromParameter) {
                for (EmpFriBean emp : PickManager.getInstance().getPickEmp()) {
                    if (emp.getSUserid().equals(empFriBean.getSUserid())) {
                        isSelected = true;
                        break;
                    }
                }
            }

            // The listener is detached before setChecked. Otherwise a recycled view's old listener
            // would fire and add or remove the previous row's employee.
            holder.checkBox_Select.setOnCheckedChangeListener(null);
            holder.checkBox_Select.setChecked(isSelected);
            // The tag holds the bean this row now shows, so the new listener acts on the right
            // employee even after recycling.
            holder.checkBox_Select.setTag(empFriBean);
            holder.checkBox_Select
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            EmpFriBean empFriBean = (EmpFriBean) buttonView
                                    .getTag();
                            // The bean is looked up in FriEntCache by user id. If nothing is
                            // found, the toggle changes nothing in PickManager and no refresh
                            // happens.
                            ArrayList<EmpFriBean> list = FriEntCache.getInstance().getFriEmpMsgById(empFriBean.getSUserid());
                            if (list != null && !list.isEmpty()) {
                                EmpFriBean emp = list.get(0);
                                if (isChecked) {
                                    // Total cap check. If the cap were 50, then 45 picks plus 5
                                    // original ids leave 0, so the tick is undone. Undoing it
                                    // re-enters this listener with isChecked false, which runs the
                                    // remove branch for this bean.
                                    if (mIsMaxEmpCountLimit && getOptionaLimitRemainContactNum() <= 0) {
                                        holder.checkBox_Select.setChecked(!isChecked);
                                        showMoreMAXSelectToast();
                                        return;
                                    }
                                    // 单次选人数量判定
                                    if (getOptionPerLimitRemainContactNum() <= 0) {
                                        holder.checkBox_Select.setChecked(!isChecked);
                                        showPerMoreMAXSelectToast();
                                        return;
                                    }
                                    // Type 5 is single-choice: earlier picks are cleared, so only
                                    // this employee stays picked.
                                    if (mSelectType == 5) {
                                        PickManager.getInstance().clearSelect();//先将之前选择的清空
                                    }
                                    if (emp != null) {
                                        emp.setSelect(isChecked);
                                    }
                                    PickManager.getInstance().addEmp(
                                            (EmpFriBean) buttonView.getTag());
                                    // Under type 5, refreshing redraws the previously ticked row
                                    // as unchecked.
                                    if (mSelectType == 5) {
                                        //已选中时刷新列表
                                        if (PickManager.getInstance().isSelected((EmpFriBean) buttonView.getTag())) {
                                            mContactExpandableListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // An employee with department ids returns here and skips the
                                    // refresh at the end of the listener.
                                    Collection<?> fens = ((EmpFriBean) buttonView.getTag()).getDeptIds();
                                    if (fens != null && fens.size() > 0) {
                                        return;
                                    }
                                } else {
                                    if (emp != null) {
                                        emp.setSelect(isChecked);
                                    }
                                    PickManager.getInstance().remove(
                                            (EmpFriBean) buttonView.getTag());
                                }
                                // Redraws rows so other occurrences of the same employee, in other
                                // groups, show the new state.
                                mContactExpandableListAdapter
                                        .notifyDataSetChanged();
                            }
                        }
                    });
            // The cast requires the child layout's icon view to be an XCRoundRectImageView. The
            // image is looked up by user id.
            XCRoundRectImageView imageView = (XCRoundRectImageView) holder.imgeView_Icon;
            imageView.showImage(empFriBean.getSUserid());
            holder.textView_Title.setText(empFriBean.getOthersName());
            holder.textView_Job.setText(empFriBean.getSEmpPost());
            holder.textView_Star.setText(empFriBean.getAfterName());
            return view;
        }
    }

    /**
     * Shared by group and child rows. Group rows fill only the title, the arrow icon and the
     * separator.
     */
    static class ViewHolder {
        TextView textView_Title;
        TextView textView_Star;
        TextView textView_Job;
        CheckBox checkBox_Select;
        ImageView imgeView_Icon;
        View view_Separator;
    }

    /**
     * Shown when the total cap from getOptionaLimitRemainContactNum has been reached.
     */
    private void showMoreMAXSelectToast() {
        ToastUtil.getInstance().showToastCenter(getContext(), R.string.more_group_max_emp_count_tip);
    }

    /**
     * Shown when the per-pick cap from getOptionPerLimitRemainContactNum has been reached.
     */
    private void showPerMoreMAXSelectToast() {
        ToastUtil.getInstance().showToastCenter(getContext(), R.string.per_more_select_max_emp_count_tip);
    }

    /**
     * Remaining = MAX_SELECT_EMP_COUNT minus (current picks plus original ids). It goes negative
     * if both together already exceed the cap.
     */
    private int getOptionaLimitRemainContactNum() {
        int remainNumFroMap = Constants.MAX_SELECT_EMP_COUNT - (PickManager.getInstance().getPickEmp().size()
                + PickManager.getInstance().getOriginalIds().size());
        return remainNumFroMap;
    }

    /**
     * Remaining = PER_SELECT_MAX_EMP_COUNT minus current picks, with one more place taken when a
     * group chat is being created. Original ids are not counted here.
     */
    private int getOptionPerLimitRemainContactNum() {
        int preRemainNumFroMap = Constants.PER_SELECT_MAX_EMP_COUNT
                - ((PickManager.getInstance().isCreateGroupChat() ?
                PickManager.getInstance().getPickEmp().size() + 1 : // 创建群聊加上自己的人
                PickManager.getInstance().getPickEmp().size()));
        return preRemainNumFroMap;
    }
}
