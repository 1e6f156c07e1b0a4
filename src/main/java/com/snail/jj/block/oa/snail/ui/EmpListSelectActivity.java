/*
 * Shows the chosen employees received in the "selectEmps" extra, lets the user remove entries, and
 * returns the edited list to the caller. The row delete listener removes entries from the same
 * list the adapter displays, so notifying the adapter redraws the rows. The add, confirm and
 * cancel buttons finish with ADD, CONFIRM or CANCEL as the result code. Add and confirm also send
 * the list back under the same extra key.
 */
package com.snail.jj.block.oa.snail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.oa.snail.adapter.EmpDeleteListViewAdapter;
import com.snail.jj.block.oa.snail.bean.OAEmployee;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EmpListSelectActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * These are result codes passed to setResult, not request codes. The caller tells the three
     * buttons apart by them.
     */
    public static final int ADD = 0x3E8;

    public static final int CONFIRM = 0x3E9;

    public static final int CANCEL = 0x3EA;

    private TextView mAddBtn;

    private TextView mConfirmBtn;

    private TextView mCancelBtn;

    private ListView mListView;

    private EmpDeleteListViewAdapter mAdapter;

    private List<OAEmployee> mSelectEmps;

    private View.OnClickListener mItemDeleteListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emp_list_select);

        initActionBar();

        Intent intent = getIntent();
        // This list is edited in place and is the same object handed to the adapter below.
        mSelectEmps = (List<OAEmployee>) intent.getSerializableExtra("selectEmps");

        mAddBtn = (TextView) findViewById(R.id.add_btn);
        mConfirmBtn = (TextView) findViewById(R.id.confirm_btn);
        mCancelBtn = (TextView) findViewById(R.id.cancel_btn);

        mAddBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mItemDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row view's tag carries the employee. Entries are matched by employee id,
                // only the first match is removed, and removal goes through the iterator so the
                // list can change during the loop.
                OAEmployee bean = (OAEmployee) v.getTag();

                Iterator<OAEmployee> it = mSelectEmps.iterator();
                while (it.hasNext()) {
                    if (it.next().getEmpId().equals(bean.getEmpId())) {
                        it.remove();
                        break;
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        };

        mListView = (ListView) findViewById(R.id.emp_list);
        mAdapter = new EmpDeleteListViewAdapter(this, mSelectEmps,mItemDeleteListener);
        mListView.setAdapter(mAdapter);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");

        // The back arrow is hidden, so the three buttons are the screen's own ways to leave.
        setActionbarBackVisibility(View.GONE);
        setActionbarTitle(getString(R.string.select_contact));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                Intent intent = new Intent();
                // ADD and CONFIRM return the same data; only the result code differs.
                intent.putExtra("selectEmps", (ArrayList) mSelectEmps);
                setResult(ADD, intent);
                finish();
                break;
            case R.id.confirm_btn:
                intent = new Intent();
                intent.putExtra("selectEmps", (ArrayList) mSelectEmps);
                setResult(CONFIRM, intent);
                finish();
                break;
            case R.id.cancel_btn:
                // Cancel returns no intent, so no list comes back with this result.
                setResult(CANCEL);
                finish();
                break;
        }
    }
}
