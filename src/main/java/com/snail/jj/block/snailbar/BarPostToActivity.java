/*
 * Lets the user choose the forum to post to. On creation it sets up the action bar, adds a search
 * header to the expandable list, then attaches a BarPostAdapter filled with every cached category.
 * Tapping a forum opens BarWriteActivity for a result with the chosen ids, and a RESULT_OK answer
 * closes this picker as well. Tapping the header opens BarSearchActivity instead.
 */
package com.snail.jj.block.snailbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;

/**
 * Description: 选择帖子
 *
 */
public class BarPostToActivity extends BaseFragmentActivity {

    private static final String TAG = "BarPostToActivity";
    private BarPostAdapter mBarPostAdapter;
    private ExpandableListView mBar_expand_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bar_post_to);
        initActionBar();

        init();
    }

    /**
     * addSearchHead runs before initList, so the header is added before setAdapter is called.
     * Older Android versions require that order for list headers.
     */
    private void init() {
        mBar_expand_list = (ExpandableListView) findViewById(R.id.bar_expand_list);
        addSearchHead();
        initList();
    }

    private void initList() {
        mBarPostAdapter = new BarPostAdapter(this);
        mBar_expand_list.setAdapter(mBarPostAdapter);

        mBar_expand_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // Sends the forum fid and the parent category fid (held in tid) to the writer.
                // Request code 0 routes the writer's answer to onActivityResult.
                Intent intent = new Intent(BarPostToActivity.this,BarWriteActivity.class);
                BarPostAdapter.ChildMsg item = mBarPostAdapter.getChild(groupPosition, childPosition);
                intent.putExtra("intent_extra_int_tid", item.tid);
                intent.putExtra("intent_extra_int_fid", item.fid);
                ActivityTrans.startActivityForResultRightIn(BarPostToActivity.this, intent,0);
                // Returning false leaves the click unconsumed, so the list's default click
                // handling still runs.
                return false;
            }
        });

        // Filled after the listener is attached. If no page data is cached, the list stays empty
        // and a network error toast appears.
        mBarPostAdapter.setGroupList(mBarPostAdapter.initData());
    }

    private void addSearchHead() {
        View offsetView = LayoutInflater.from(this).inflate(R.layout.contact_search_head, null);
        TextView tv_hint = (TextView) offsetView.findViewById(R.id.tv_hint);
        tv_hint.setText(R.string.contact_search_input_hint);
        offsetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BarPostToActivity.this, BarSearchActivity.class);
                intent.putExtra("msg_action_key", 1003);
                intent.putExtra("param_key", 1);
                // The search screen is opened without asking for a result, so a post finished from
                // there does not close this picker through onActivityResult.
                ActivityTrans.startActivityRightIn(BarPostToActivity.this, intent);
            }
        });
        mBar_expand_list.addHeaderView(offsetView);
    }

    private void initActionBar(){
        initActionbarView();
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(getString(R.string.bar_report_to));
        setActionbarBackText(getString(R.string.button_cancel));
        hideActionbarBackTextLeftImg();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out transition after the default back handling has finished the
        // activity.
        ActivityTrans.rightOutAnimation(BarPostToActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted, so RESULT_OK from the write screen ends this picker and
        // returns to whichever screen opened it.
        if(RESULT_OK == resultCode){
            finish();
        }
    }
}
