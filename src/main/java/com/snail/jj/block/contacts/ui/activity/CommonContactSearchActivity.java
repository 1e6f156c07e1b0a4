/*
 * Filters the frequent or recent contacts as the user types. onCreate binds the views, attaches a
 * SortAdapter, opens the keyboard and reads the type extra. Each text change from CustomEditText
 * runs filterData. filterData picks the source list by type and keeps entries whose name or remark
 * contains the query, as written or in pinyin. It then sorts the matches with EmpFriBeanComparator
 * and hands them to the adapter together with the query. The keyboard is hidden again in onPause.
 */
package com.snail.jj.block.contacts.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.cache.FrequentCache;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.comparator.EmpFriBeanComparator;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.CustomEditText;
import com.snail.jj.widget.pinyinsort.SortAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonContactSearchActivity extends ActivityBase implements CustomEditText.TextChangeListener {

    public static final String KEY_TYPE = "key_type";

    private CustomEditText mCustomEditText_Search_Input;
    private RelativeLayout mRelativeLayout_Search_Result;
    private TextView mTextView_Result_Empty;

    private ListView mSearchList;

    private SortAdapter adapter;

    /**
     * 1 selects recent employees from the database. 0 (the default when the extra is missing) and
     * any other value select the frequent cache.
     */
    private int type;

    public static void newInstance(Context context, int type) {
        Intent intent = new Intent(context, CommonContactSearchActivity.class);
        intent.putExtra(KEY_TYPE, type);
        ActivityTrans.startActivityRightIn(context, intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);

        getViews();
        type = getIntent().getIntExtra(KEY_TYPE, 0);
    }

    private void getViews() {
        mCustomEditText_Search_Input = (CustomEditText) findViewById(R.id.search_input_text);
        mRelativeLayout_Search_Result = (RelativeLayout) findViewById(R.id.chat_search_content);
        mSearchList = (ListView) findViewById(R.id.chat_search_list);
        mTextView_Result_Empty = (TextView) findViewById(R.id.search_empty);
        findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCustomEditText_Search_Input.setTextChangeListener(this);
        InputMethodUtils.show(mCustomEditText_Search_Input);


        adapter = new SortAdapter(this, WindowUtils.getWindowWidth(this));
        mSearchList.setAdapter(adapter);
    }

    /**
     * Follows the same steps as the standard Activity dispatch: onUserInteraction on ACTION_DOWN,
     * then the window's views, then onTouchEvent when no view consumed the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        // Closes the keyboard that getViews opened, so it does not stay up once the screen loses
        // the foreground.
        InputMethodUtils.hide(mCustomEditText_Search_Input);
        super.onPause();
    }

    @Override
    public void onTextChanged(String text) {
        filterData(text);
    }

    private void filterData(String filter) {
        List<EmpFriBean> filterList = new ArrayList<EmpFriBean>();
        // An empty query hides the result panel and still passes an empty list to the adapter,
        // which clears any earlier results.
        if (TextUtils.isEmpty(filter)) {
            mRelativeLayout_Search_Result.setVisibility(View.GONE);
        } else {
            mRelativeLayout_Search_Result.setVisibility(View.VISIBLE);
            List<EmpFriBean> items;
            // The source list is fetched again on every text change, so in type 1 the database is
            // queried once per keystroke.
            if (1 == type) {
                items = MySqlFactory.getInstance().getRecentEmpDbManager().queryRecentEmployees();
            } else {
                items = FrequentCache.getInstance().getFrequentEmpCache();
            }
            for (EmpFriBean item : items) {
                String name = item.getSRemark(); // 备注
                String rawName = item.getOthersName();//名字

                // String.contains is case-sensitive: the query "Li" matches the name "Li Wei" but
                // not "li wei". An empty name or remark is skipped before any pinyin conversion.
                boolean isMatch = (!TextUtils.isEmpty(rawName)
                        && (rawName.contains(filter) || PinyinUtil.getPinYin(rawName).contains(filter)));
                // The remark is tested only when the name did not match, so an entry is added at
                // most once.
                isMatch = isMatch || (!TextUtils.isEmpty(name)
                        && (name.contains(filter) || PinyinUtil.getPinYin(name).contains(filter)));

                if (isMatch) {
                    filterList.add(item);
                }
            }
            // Any match hides the empty label; zero matches show it.
            mTextView_Result_Empty.setVisibility(filterList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        sortList(filterList);
        adapter.updateListView(filterList, filter);
    }

    private void sortList(List<EmpFriBean> filterList) {
        // Null or empty lists are returned as they are. Otherwise the list is sorted in place, so
        // filterData hands the adapter an ordered list.
        if (filterList == null || filterList.isEmpty()) {
            return;
        }
        Collections.sort(filterList, new EmpFriBeanComparator());
    }

}
