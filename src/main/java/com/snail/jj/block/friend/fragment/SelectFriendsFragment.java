/*
 * Fragment inside SelectContactActivity that lists friends for selection, sorted by pinyin, with a
 * side letter bar for jumping and a search header. The arguments pick the source. For type 5 with
 * company ids, getMyFriends is filtered by enterprise id. With an enterprise id, each friend's
 * FriEntCache records are filtered to that enterprise, taking the first match per friend.
 * Otherwise the whole friend list is used. filledData sets each bean's sort letter before sorting,
 * which the adapter's section lookups depend on. Between attach and detach the fragment is
 * registered as the activity's delete listener.
 */
package com.snail.jj.block.friend.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.ui.FriendSearchActivity;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.contacts.ui.base.FragmentBase;
import com.snail.jj.block.contacts.ui.base.IDeleteContactListener;
import com.snail.jj.block.friend.adapter.SelectFriendsAdapter;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.widget.pinyinsort.PinyinComparator;
import com.snail.jj.widget.pinyinsort.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectFriendsFragment extends FragmentBase implements IDeleteContactListener {
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SelectFriendsAdapter adapter;
    private PinyinComparator pinyinComparator;
    private int mSelectType;
    private String entId;
    private ArrayList<String> companyIds;

    /**
     * Used for the enterprise-filtered or unfiltered list.
     */
    public static SelectFriendsFragment newInstance(int selectType, String entId) {
        SelectFriendsFragment fragment = new SelectFriendsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("select_contact_param_key", selectType);
        bundle.putString("key_form_ent_id", entId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The company ids are read back in onCreate only when the select type is 5.
     */
    public static SelectFriendsFragment newInstance(int selectType, ArrayList<String> companyId) {
        SelectFriendsFragment fragment = new SelectFriendsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("select_contact_param_key", selectType);
        bundle.putStringArrayList("key_fom_cooperate_company", companyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast that follows requires the host to be SelectContactActivity.
        super.onAttach(activity);
        ((SelectContactActivity)mActivity).registerDeleteContactListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to 1 when the argument is absent.
            mSelectType = bundle.getInt("select_contact_param_key", 1);
            entId = bundle.getString("key_form_ent_id");
            if(5 == mSelectType){
                companyIds = bundle.getStringArrayList("key_fom_cooperate_company");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are built and data is loaded synchronously each time the view is created.
        View view = inflater.inflate(R.layout.activity_my_friends, null);
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        // initData relies on the comparator and adapter created here, so initViews must run first.
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar)view.findViewById(R.id.sidrbar);
        dialog = (TextView)view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter with no matching row returns -1 and the list does not scroll.
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView)view.findViewById(R.id.country_lvcountry);
        // The search header is added as not selectable.
        sortListView.addHeaderView(getSearchHeaderView(), null, false);
        adapter = new SelectFriendsAdapter(getActivity(), mSelectType);
        sortListView.setAdapter(adapter);
        updateActivityTitle();
    }

    private void updateActivityTitle() {
        // Asks the host to update its title, passing the friend-selection action in a bundle
        // through sendMessage.
        Message message = Message.obtain();
        message.what = Constants.MSG_CONTACT_UPDATE_TITLE;
        Bundle bundle = new Bundle();
        bundle.putInt("msg_action_key", Constants.MSG_SELECT_CONTACT_FRIEND);
        message.obj = bundle;
        sendMessage(message);
    }

    private void initData() {
        ArrayList<EmpFriBean> list;
        if(5 == mSelectType &&
                companyIds != null && !companyIds.isEmpty()){
            // Type 5 keeps friends whose enterprise id appears in the company list.
            ArrayList<EmpFriBean> friends = FriendCache.getInstance().getMyFriends();
            ArrayList<EmpFriBean> _list = new ArrayList<>();
            for(EmpFriBean bean:friends){
                if(companyIds.contains(bean.getSEntId())){
                    _list.add(bean);
                }
            }
            list = filledData(_list);
        }else{
            ArrayList<EmpFriBean> mMyFriendsList = FriendCache.getInstance().getMyFriList();
            if(!TextUtils.isEmpty(entId)){
                ArrayList<EmpFriBean> _list = new ArrayList<>();
                for (EmpFriBean bean : mMyFriendsList) {
                    // Adds the matching FriEntCache record rather than the friend bean, and at
                    // most one per friend because of the break.
                    ArrayList<EmpFriBean> temp = FriEntCache.getInstance().getFriEmpMsgById(bean.getSUserid());
                    if(temp != null && !temp.isEmpty()){
                        for(EmpFriBean b:temp){
                            if(entId.equals(b.getSEntId())){
                                _list.add(b);
                                break;
                            }
                        }
                    }
                }
                list = filledData(_list);
            }else{
                list = filledData(mMyFriendsList);
            }
        }
        // Sorting needs the sort letters that filledData has just set.
        Collections.sort(list, pinyinComparator);
        adapter.updateListView(list);
    }

    /**
     * Mutates the beans in place and returns the same list; e.g. a name whose pinyin starts with
     * "li" gets "L", and any first character outside A–Z gets "#".
     */
    private ArrayList<EmpFriBean> filledData(ArrayList<EmpFriBean> mMyFriendsList) {
        for (EmpFriBean bean : mMyFriendsList) {
            String firstSpell = PinyinUtil.getPinYin(bean.getOthersName()).substring(0, 1).toUpperCase();
            if (firstSpell.matches("[A-Z]")) {
                bean.setSortLetters(firstSpell.toUpperCase());
            } else {
                bean.setSortLetters("#");
            }
        }
        return mMyFriendsList;
    }

    public View getSearchHeaderView() {
        View view = View.inflate(getActivity(), R.layout.contact_search_head, null);
        TextView head = (TextView) view.findViewById(R.id.tv_hint);
        head.setText(R.string.friend_search_contact_input_hint);
        // Tapping the header opens FriendSearchActivity instead of filtering in place.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FriendSearchActivity.class);
                ActivityTrans.startActivityRightIn(getActivity(), intent);
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        // The cast that follows again requires the host to be SelectContactActivity.
        super.onDetach();
        ((SelectContactActivity)mActivity).unreisterDeleteContactListener(this);
    }

    @Override
    public void remove(EmpFriBean bean) {
        // The list itself is not changed; when a bean with the same user id is shown, a refresh
        // re-binds rows so checkboxes follow PickManager. A null user id in the list throws.
        List<EmpFriBean> beans = adapter.getList();
        for(EmpFriBean be : beans){
            if(be.getSUserid().equals(bean.getSUserid())){
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
