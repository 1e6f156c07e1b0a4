/*
 * Searches the cached friend list as the user types and shows the matches in a sorted list. Each
 * text change from the search box goes to filterData, which keeps friends whose name or remark, or
 * the pinyin of either, contains the typed text. It then sorts them with the pinyin comparator and
 * hands them to the adapter along with the query. getViews creates the views, adapter and
 * comparator during onCreate, before any text change can arrive. Both the cancel button and back
 * close the screen with the right-out transition.
 */
package com.snail.jj.block.chat.ui;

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
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.CustomEditText;
import com.snail.jj.widget.pinyinsort.PinyinComparator;
import com.snail.jj.widget.pinyinsort.SortAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendSearchActivity extends ActivityBase implements CustomEditText.TextChangeListener {
    private CustomEditText mCustomEditText_Search_Input;
    private RelativeLayout mRelativeLayout_Search_Result;
    private ListView mSearchList;
    private TextView mTextView_Result_Empty;
    private PinyinComparator pinyinComparator;
    private SortAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);
        getViews();
    }

    private void getViews() {
        mCustomEditText_Search_Input = findViewById(R.id.search_input_text);
        mRelativeLayout_Search_Result = findViewById(R.id.chat_search_content);
        mSearchList = findViewById(R.id.chat_search_list);
        mTextView_Result_Empty = findViewById(R.id.search_empty);
        findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTrans.finishActivityRightOut(FriendSearchActivity.this);
            }
        });
        // Registering here routes every edit of the search box into onTextChanged and from there
        // into filterData.
        mCustomEditText_Search_Input.setTextChangeListener(this);
        // The keyboard opens as soon as the screen is built, and onPause hides it again.
        InputMethodUtils.show(mCustomEditText_Search_Input);
        adapter = new SortAdapter(this, WindowUtils.getWindowWidth(this));
        mSearchList.setAdapter(adapter);
        pinyinComparator = new PinyinComparator();
    }

    @Override
    public void onTextChanged(String text) {
        filterData(text);
    }

    @Override
    public void onBackPressed() {
        ActivityTrans.finishActivityRightOut(this);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        InputMethodUtils.hide(mCustomEditText_Search_Input);
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Follows the default Activity dispatch order: it reports user interaction on a down
        // event, lets the window handle the event first, and falls back to onTouchEvent only when
        // the window does not consume it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            onUserInteraction();
        }
        if (getWindow().superDispatchTouchEvent(ev)){
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr 过滤值
     */
    private void filterData(String filterStr) {
        List<EmpFriBean> filterDateList = new ArrayList<>();
        // An empty query hides the whole result area. The empty list still goes through the sort
        // and into the adapter, so the previous results are cleared.
        if (TextUtils.isEmpty(filterStr)) {
            mRelativeLayout_Search_Result.setVisibility(View.GONE);
        } else {
            mRelativeLayout_Search_Result.setVisibility(View.VISIBLE);
            List<EmpFriBean> empFriBeans = FriendCache.getInstance().getMyFriList();
            for (EmpFriBean sortModel : empFriBeans) {
                String sRemark = sortModel.getSRemark();
                String othersName = sortModel.getOthersName();
                // A friend matches on the display name or on its pinyin. othersName is used
                // without a null check, so every cached friend must have a non-null name.
                if (othersName.contains(filterStr.toString()) || PinyinUtil.getPinYin(othersName).contains(filterStr.toString())) {
                    filterDateList.add(sortModel);
                } else if (!(TextUtils.isEmpty(sRemark) || !sRemark.contains(filterStr) && !PinyinUtil.getPinYin(sRemark).contains(filterStr.toString()))) {
                    filterDateList.add(sortModel);
                }
            }
            // The empty-result message is only updated for a non-empty query. For an empty query
            // the whole container is already hidden.
            mTextView_Result_Empty.setVisibility(filterDateList.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // Sorting runs on every call, so results follow the comparator's pinyin order rather than
        // the order of the cache.
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList, filterStr);
    }
}
