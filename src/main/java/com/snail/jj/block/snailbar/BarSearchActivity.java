/*
 * Searches forum names as the user types and lets them pick one to post in. Each text change
 * starts a worker thread that matches the query against the cached categories, using
 * QwertyMatchPinyinUnits and cached pinyin data. The thread builds groups holding only the
 * matching forums and posts them as a SEARCH_SUBJECT message. MyHandler receives that message,
 * replaces the adapter's groups and expands every group. Picking a forum opens BarWriteActivity
 * with its ids and closes the search.
 */
package com.snail.jj.block.snailbar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.contacts.pinyinsearch.util.QwertyMatchPinyinUnits;
import com.snail.jj.block.snailbar.bean.BarMsg;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.CustomEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 搜索帖子
 *
 */
public class BarSearchActivity extends BaseFragmentActivity implements CustomEditText.TextChangeListener {


    private TextView mTextView_Cancel;
    private CustomEditText mCustomEditText_Search_Input;
    private RelativeLayout mRelativeLayout_Search_Result;
    private ExpandableListView mExpandableListView_Search_List;
    private TextView mTextView_Result_Empty;
    private BarPostAdapter mBarPostAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; here the request also comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact_search);
        initView();
        initClick();
    }

    private void initView() {
        mTextView_Cancel = (TextView) findViewById(R.id.contact_search_cancel);
        mCustomEditText_Search_Input = (CustomEditText) findViewById(R.id.contact_search_input_text);
        mRelativeLayout_Search_Result = (RelativeLayout) findViewById(R.id.contact_search_content);
        mExpandableListView_Search_List = (ExpandableListView) findViewById(R.id.contact_search_list);
        mTextView_Result_Empty = (TextView) findViewById(R.id.contact_search_empty);
        // Removes the dividers and the built-in group arrows from the result list.
        mExpandableListView_Search_List.setDivider(null);
        mExpandableListView_Search_List.setGroupIndicator(null);
    }

    private void initClick() {
        mTextView_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTrans.finishActivityRightOut(BarSearchActivity.this);
            }
        });

        mCustomEditText_Search_Input.setTextChangeListener(this);
        // Opens the keyboard at once so the user can start typing.
        InputMethodUtils.show(mCustomEditText_Search_Input);

        mBarPostAdapter = new BarPostAdapter(this);
        mExpandableListView_Search_List.setAdapter(mBarPostAdapter);
        mExpandableListView_Search_List.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                BarPostAdapter.ChildMsg childMsg = mBarPostAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(BarSearchActivity.this, BarWriteActivity.class);
                intent.putExtra("intent_extra_int_tid", childMsg.tid);
                intent.putExtra("intent_extra_int_fid", childMsg.fid);
                ActivityTrans.startActivityRightIn(BarSearchActivity.this, intent);
                // Finishing right after starting the writer means going back from the writer skips
                // this screen.
                finish();
                return false;
            }
        });
        // Before any query, the adapter holds every cached category, the same list the picker
        // shows.
        mBarPostAdapter.setGroupList(mBarPostAdapter.initData());
    }




    @Override
    public void onBackPressed() {
        // Plays the exit transition and finishes, then lets the default back handling run.
        ActivityTrans.finishActivityRightOut(this);
        super.onBackPressed();
    }

    @Override
    public void onTextChanged(String text) {
        // Non-empty text starts a search and shows the results container; clearing the text hides
        // both the results and the empty view.
        if (!TextUtils.isEmpty(text)) {
            searchSubject(text);
            mRelativeLayout_Search_Result.setVisibility(View.VISIBLE);
            mTextView_Result_Empty.setVisibility(View.GONE);
        } else {
            mRelativeLayout_Search_Result.setVisibility(View.GONE);
            mTextView_Result_Empty.setVisibility(View.GONE);
        }
    }

    private static final int SEARCH_SUBJECT = 1;

    private void searchSubject(final String name) {
        // Drops a result from an earlier query that is still waiting in the queue, so it cannot
        // replace the list after this query is issued.
        myHandler.removeMessages(SEARCH_SUBJECT);

        new Thread() {
            @Override
            public void run() {
                List<BarPostAdapter.BarMsgGroup> mGroupList = new ArrayList<>();
                // Without cached data the thread stops before sending any message, so the list
                // keeps its previous groups.
                if (MyApplication.getInstance().getBarPageMsg() == null) {
                    ToastUtil.getInstance().showToastBottom(BarSearchActivity.this,R.string.net_error_notice);
                    return;
                }
                List<BarMsg.FatherBean> barPageMsg = MyApplication.getInstance().getBarPageMsg().Variables.catlist;
                // The loop starts at index 1, so the first category is not searched.
                for (int i = 1; i < barPageMsg.size(); i++) {
                    List<BarPostAdapter.ChildMsg> childs = new ArrayList<>();
                    childs.clear();
                    List<BarMsg.SonBean> sonInfos = barPageMsg.get(i).catForumList;
                    for (int j = 0; j < sonInfos.size(); j++) {
                        StringBuffer highStr = new StringBuffer();
                        // Pinyin data is looked up by the same positions i and j used to walk
                        // catlist.
                        if (QwertyMatchPinyinUnits.matchPinyinUnits(PagerCacheManager.getInstance().getPinyinList(i,j), null, sonInfos.get(j).name, name, highStr, "")) {
                            BarPostAdapter.ChildMsg childMsg = new BarPostAdapter.ChildMsg(sonInfos.get(j).name, sonInfos.get(j).fid,barPageMsg.get(i).fid);
                            // The matched text collected in highStr becomes inputStr, which
                            // getChildView uses for highlighting.
                            childMsg.inputStr = highStr.toString();
                            childs.add(childMsg);
                        }
                    }
                    // Categories with no matching forum are left out of the results.
                    if (!childs.isEmpty()) {
                        mGroupList.add(new BarPostAdapter.BarMsgGroup(barPageMsg.get(i).name,childs));
                    }
                }
                // The result list is handed over in msg.obj, so the adapter is updated only on the
                // handler's thread, not on the worker.
                Message msg = new Message();
                msg.what = SEARCH_SUBJECT;
                msg.obj = mGroupList;
                myHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * A no-argument Handler runs on the thread that created it. myHandler is built while the
     * activity is constructed on the main thread, so list updates happen there.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_SUBJECT:
                    List<BarPostAdapter.BarMsgGroup> list = (List<BarPostAdapter.BarMsgGroup>) msg.obj;
                    mBarPostAdapter.setGroupList(list);

                    // Expands every result group so matches are visible without tapping.
                    for (int i = 0; i < mBarPostAdapter.getGroupCount(); i++) {
                        mExpandableListView_Search_List.expandGroup(i);
                    }
                    break;
            }
        }
    }

    /**
     * The field initializer runs before onCreate, so the handler exists before any text change can
     * start a search.
     */
    final MyHandler myHandler = new MyHandler();
}
