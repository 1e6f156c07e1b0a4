/*
 * Shows the user's work places as a list and returns the tapped one to the caller. loadDatas takes
 * the list from UserInfo before the adapter is attached, and both the inner adapter and the item
 * click listener index into that same mWorkPlaces field. A tap puts the chosen
 * GetGreenOfficeWorkPlace under key_edit_workspace and finishes with RESULT_OK; the cancel text
 * finishes without setting a result.
 */
package com.snail.jj.block.personal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.login.bean.UserInfo;
import com.snail.jj.net.ws.bean.entity.GetGreenOfficeWorkPlace;

import java.util.ArrayList;
import java.util.List;

public class WorkSpaceSelectActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final int EDIT_WORKSPACE_KEY = 1;
    private ListView mListView_workspace;
    private WorkSpaceAdapter mAdapter;
    /**
     * Starts as an empty list; loadDatas replaces it with the list from UserInfo, which the
     * adapter and the click listener then read.
     */
    private List<GetGreenOfficeWorkPlace> mWorkPlaces = new ArrayList<>();
    private TextView mTextView_cancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalsetup_workspce);
        init();
    }

    private void init() {
        initActionbar();
        mListView_workspace = (ListView) findViewById(R.id.workspace_list);
        mTextView_cancle = (TextView) findViewById(R.id.workspace_cancle);
        loadDatas();
        mAdapter = new WorkSpaceAdapter();
        mListView_workspace.setAdapter(mAdapter);
        mListView_workspace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to the list, so the click position equals the index in
                // mWorkPlaces.
                GetGreenOfficeWorkPlace mClickRusult = mWorkPlaces.get(position);
                Intent intent = new Intent();
                intent.putExtra("key_edit_workspace", mClickRusult);
                //使用setResult的方式回传选取的值给上一级
                setResult(RESULT_OK, intent);
                ActivityTrans.finishActivityRightOut(WorkSpaceSelectActivity.this);
            }
        });
        mTextView_cancle.setOnClickListener(this);
    }

    private void initActionbar() {
        initActionbarView();

        setActionbarMenuType(ActionbarMenuType.TEXT);
        // The action bar has no back button; the cancel text and the system back key are the ways
        // out.
        setActionbarBackVisibility(View.GONE);
        setActionbarMenuText("");
        setActionbarTitle(getString(R.string.my_workspace));
    }

    /**
     * Runs once from init, before the adapter is created, so the first layout already sees the
     * loaded entries.
     */
    private void loadDatas() {
        mWorkPlaces.clear();
        mWorkPlaces = UserInfo.getInstance().getmWorkPlaces();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.workspace_cancle:
                ActivityTrans.finishActivityRightOut(this);
                break;
            default:
                break;
        }
    }

    private class WorkSpaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mWorkPlaces.size();
        }

        @Override
        public Object getItem(int position) {
            return mWorkPlaces.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the entries expose no id of their own to this
            // adapter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and reused afterwards through the ViewHolder kept in its
            // tag, so a rebind only resets the name text.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WorkSpaceSelectActivity.this).inflate(R.layout.personalsetup_workspce_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.workspace_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GetGreenOfficeWorkPlace mClickRusult = mWorkPlaces.get(position);
            // The row's name is the entry's ITEMVALUE field.
            holder.name.setText(mClickRusult.ITEMVALUE);
            return convertView;
        }

        final class ViewHolder {
            public TextView name;
        }
    }
}
