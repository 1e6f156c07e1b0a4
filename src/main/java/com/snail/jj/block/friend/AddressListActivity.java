/*
 * Shows the device's phone contacts sorted by pinyin, with a letter sidebar that jumps the list to
 * the first contact under a letter. With type 0 it is a browse list with a search header. With a
 * type above 0 it becomes a picker: a bottom bar shows the picked items in a horizontal strip,
 * next to an OK button. AddressListPresenter owns the selection and calls back notifySelect, which
 * refreshes the list, the strip and the button together. onCreate must read the intent before
 * building views, because initView decides on header and bottom bar from mType.
 */
package com.snail.jj.block.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.ui.AddressSearchActivity;
import com.snail.jj.block.contacts.ui.base.BaseListAdapter;
import com.snail.jj.block.friend.adapter.AddressListAdapter;
import com.snail.jj.block.friend.bean.PhoneInfoBean;
import com.snail.jj.block.friend.friendinterface.SearchFriendView;
import com.snail.jj.block.friend.presenter.AddressListPresenter;
import com.snail.jj.block.friend.util.AddressListUtil;
import com.snail.jj.block.friend.util.PhoneInfoComparator;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.widget.HorizontalListView;
import com.snail.jj.widget.pinyinsort.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressListActivity extends BaseFragmentActivity implements SearchFriendView, View.OnClickListener {
    private static final String KEY_ENTER_ID = "key_enter_id";
    private static final String KEY_DEPT_ID = "key_dept_id";
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private AddressListAdapter adapter;
    private PhoneInfoComparator pinyinComparator;
    private AddressListPresenter addressListPresenter;
    /**
     * Mode read from "msg_action_key": 0 means browse, any positive value means select mode, and
     * only 3 returns the selection from the OK button.
     */
    private int mType;
    private String entId;
    private String deptId;
    /**
     * Ids passed in by the caller, read only in select mode and handed to the presenter.
     */
    private ArrayList<String> selectIds;
    private LinearLayout mLinearLayout_SelectContainer;
    private HorizontalListAdapter mHorizontalListAdapter;
    private HorizontalListView mHorizontalListView_SelectContact;
    private Button mButton_Ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);

        // The presenter is created first because initIntent and initView both hand it state or
        // read its selection list.
        addressListPresenter = new AddressListPresenter(this);

        initActionBar();

        initIntent();

        initView();

        initData();


    }

    private void initActionBar(){
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarTitle(getString(R.string.action_address_list));

    }

    private void initView(){
        pinyinComparator = new PhoneInfoComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        mLinearLayout_SelectContainer = (LinearLayout) findViewById(R.id.select_contact_bottom);
        // The bottom bar is only switched to visible here in select mode; in browse mode it keeps
        // whatever visibility the layout gives it.
        if (mType > 0) {
            mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);
        }
        mHorizontalListView_SelectContact = (HorizontalListView) findViewById(R.id.select_contact_bottom_list);
        mButton_Ok = (Button) findViewById(R.id.select_contact_bottom_ok);
        mButton_Ok.setOnClickListener(this);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        if (mType == 0) {
            // The search header is added only in browse mode and before setAdapter. It is not
            // selectable, so only the click listener set in getSearchHeaderView reacts to it.
            sortListView.addHeaderView(getSearchHeaderView(), null, false);
        }

        adapter = new AddressListAdapter(this, addressListPresenter);
        sortListView.setAdapter(adapter);

        mHorizontalListAdapter = new HorizontalListAdapter(this);
        // The strip shows the presenter's own selection list, so it stays in step with it.
        // notifySelect passes the list again after each change.
        mHorizontalListAdapter.setList(addressListPresenter.getDatas());
        mHorizontalListView_SelectContact.setAdapter(mHorizontalListAdapter);
        mHorizontalListView_SelectContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a picked item in the strip removes it from the presenter's selection by
                // its position there.
                addressListPresenter.remove(position);
            }
        });

    }

    /**
     * Label and enabled state both follow the selection size. With 2 picked, the button shows
     * select_contact_size_ok formatted with 2 and is enabled. With 0 picked, it shows the plain
     * select_contact_ok label and is disabled.
     */
    private void updateOkBtnState() {
        String okText = null;
        if (addressListPresenter.getDatas().size() > 0) {
            okText = getString(R.string.select_contact_size_ok,addressListPresenter.getDatas().size());
        } else {
            okText = getString(R.string.select_contact_ok);
        }
        mButton_Ok.setText(okText);
        mButton_Ok.setEnabled(addressListPresenter.getDatas().size() > 0);
    }


    /**
     * 顶部头view
     */
    public View getSearchHeaderView(){
        View headView = View.inflate(this,R.layout.contact_search_head,null);
        TextView tv_hint = (TextView) headView.findViewById(R.id.tv_hint);
        tv_hint.setText(R.string.search);

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressListActivity.this, AddressSearchActivity.class);
                ActivityTrans.startActivityRightIn(AddressListActivity.this,intent);
            }
        });

        return headView;
    }

    private void initIntent() {
        Intent intent = getIntent();
        // A missing extra gives 0, so a plain launch opens the browse list.
        mType = intent.getIntExtra("msg_action_key", 0);
        if (mType > 0) {
            selectIds = getIntent().getStringArrayListExtra("select_contact_param_key");
            addressListPresenter.setSelectIds(selectIds);
            entId = getIntent().getStringExtra(KEY_ENTER_ID);
            deptId = getIntent().getStringExtra(KEY_DEPT_ID);
        }
        // Always called, so the presenter knows the mode even when no ids were passed.
        addressListPresenter.setSelect((mType > 0));
     }

    private void initData() {
        List<PhoneInfoBean> list = AddressListUtil.getPhoneNumberInfo(this);
        // Sorting happens before the adapter receives the list. The sidebar's section lookup
        // depends on the list being in pinyin order.
        Collections.sort(list,pinyinComparator);
        adapter.updateList(list);

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void updateData(List<PhoneInfoBean> data) {
    }

    @Override
    public void onBackPressed() {
        ActivityTrans.finishActivityRightOut(this);
        super.onBackPressed();
    }

    @Override
    public void showProgress() {
        initProgressDialog(true);
    }

    @Override
    public void dismissProgress() {
        initProgressDialog(false);
    }

    /**
     * Called back by the presenter after the selection changes.
     */
    @Override
    public void notifySelect() {
        adapter.notifyDataSetChanged();
        mHorizontalListAdapter.setList(addressListPresenter.getDatas());
        updateOkBtnState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_contact_bottom_ok: {
                switch (mType) {
                    // Only type 3 sends the selection back, under the same key the ids came in
                    // with. It uses SELECT_CONTACT_RESULT_CODE and then closes the screen. For any
                    // other type the OK click does nothing here.
                    case 3: {
                        Intent intent = new Intent();
                        intent.putExtra("select_contact_param_key",addressListPresenter.getDatas());
                        setResult(Constants.SELECT_CONTACT_RESULT_CODE,intent);
                        finish();
                    }
                    break;
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started from here and returning a result closes this list as well. Result
        // code 2003 is passed on unchanged with its data, so the caller of this activity receives
        // it.
        if(resultCode == 2003){
            setResult(resultCode,data);
        }
        finish();
    }

    /**
     * Adapter for the bottom strip of picked items. newView inflates a row and caches its name
     * view in a ViewHolder tag, and bindView reuses that tag to show getOthersName.
     */
    private class HorizontalListAdapter extends BaseListAdapter<EmpFriBean> {

        public HorizontalListAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, EmpFriBean data, ViewGroup parent) {
            View convertView = View.inflate(context,R.layout.select_contact_bottom_item,null);
            ViewHolder holder = new ViewHolder();
            holder.textView_name = (TextView) convertView.findViewById(R.id.select_contact_item_name);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void bindView(View convertView, Context context, EmpFriBean data, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.textView_name.setText(data.getOthersName());

        }
    }

    static class ViewHolder {
        TextView textView_name;
    }
}
