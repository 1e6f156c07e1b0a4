/*
 * Searches the device's phone contacts as the user types and lists the matches. Each text change
 * from the search field calls filterData. filterData reads the contact list again through
 * AddressListUtil and keeps entries whose name contains the query, whose pinyin form starts with
 * it, or whose number contains it. It sorts the result with PhoneInfoComparator and hands it to
 * the adapter. The presenter is created before getViews because the adapter is built with it. The
 * keyboard opens during setup and is hidden in onPause.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.friend.adapter.AddressListAdapter;
import com.snail.jj.block.friend.bean.PhoneInfoBean;
import com.snail.jj.block.friend.friendinterface.SearchFriendView;
import com.snail.jj.block.friend.presenter.AddressListPresenter;
import com.snail.jj.block.friend.util.AddressListUtil;
import com.snail.jj.block.friend.util.PhoneInfoComparator;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.widget.CustomEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressSearchActivity extends ActivityBase implements CustomEditText.TextChangeListener, SearchFriendView {
    private CustomEditText mCustomEditText_Search_Input;
    private RelativeLayout mRelativeLayout_Search_Result;
    private ListView mSearchList;

    private TextView mTextView_Result_Empty;

    private AddressListPresenter addressListPresenter;
    private AddressListAdapter adapter;
    private PhoneInfoComparator pinyinComparator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);

        addressListPresenter = new AddressListPresenter(this);

        getViews();
    }

    private void getViews() {
        mCustomEditText_Search_Input = (CustomEditText) findViewById(R.id.search_input_text);

        mRelativeLayout_Search_Result = (RelativeLayout) findViewById(R.id.chat_search_content);
        mSearchList = (ListView) findViewById(R.id.chat_search_list);

        mTextView_Result_Empty = (TextView) findViewById(R.id.search_empty);

        findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTrans.finishActivityRightOut(AddressSearchActivity.this);
            }
        });

        mCustomEditText_Search_Input.setTextChangeListener(this);

        // Opens the soft keyboard at once, so the user can type without first tapping the field.
        InputMethodUtils.show(mCustomEditText_Search_Input);

        adapter = new AddressListAdapter(this, addressListPresenter);
        mSearchList.setAdapter(adapter);
        pinyinComparator = new PhoneInfoComparator();
    }

    @Override
    public void onTextChanged(String content) {
        filterData(content);
    }

    @Override
    public void onBackPressed() {
        ActivityTrans.finishActivityRightOut(AddressSearchActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        InputMethodUtils.hide(mCustomEditText_Search_Input);
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    private void filterData(String filterStr) {
        // Starts empty, so an empty query still sends an empty list to the adapter and clears
        // earlier results.
        List<PhoneInfoBean> dataList = new ArrayList<>();

        // An empty query hides the whole result panel and leaves the empty-state label as it was.
        if (TextUtils.isEmpty(filterStr)) {
            mRelativeLayout_Search_Result.setVisibility(View.GONE);
        } else {
            mRelativeLayout_Search_Result.setVisibility(View.VISIBLE);
            // The contact list is fetched again on every change of the query, not cached.
            List<PhoneInfoBean> phoneInfoBeen = AddressListUtil.getPhoneNumberInfo(AddressSearchActivity.this);
            for (PhoneInfoBean phoneInfo : phoneInfoBeen) {
                String name = phoneInfo.getName();
                // Name and number use a case-sensitive substring match, while the pinyin form from
                // PinyinUtil must start with the query. For example, the query "138" keeps a
                // contact whose number is "13800001111" through the number check.
                if (name.indexOf(filterStr.toString()) != -1
                        || PinyinUtil.getPinYin(name).startsWith(filterStr.toString())
                        || phoneInfo.getNumber().indexOf(filterStr.toString()) != -1) {
                    dataList.add(phoneInfo);
                }
            }
            // The empty-state label shows only for a non-empty query with no matches.
            mTextView_Result_Empty.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        }
        Collections.sort(dataList, pinyinComparator);
        adapter.updateList(dataList);
    }

    /**
     * Both progress callbacks from SearchFriendView go to the base class's initProgressDialog,
     * which takes true to show and false to dismiss.
     */
    @Override
    public void showProgress() {

        initProgressDialog(true);
    }

    @Override
    public void dismissProgress() {
        initProgressDialog(false);
    }

    @Override
    public void notifySelect() {

    }

    @Override
    public void updateData(List<PhoneInfoBean> phoneInfoBeanList) {


    }

    /**
     * Returns the activity itself as the Context for SearchFriendView callers.
     */
    @Override
    public Context getContext() {
        return AddressSearchActivity.this;
    }
}
