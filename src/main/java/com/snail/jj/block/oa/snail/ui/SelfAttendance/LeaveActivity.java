/*
 * Shows a read-only list of leave records passed in through the launching Intent under
 * "key_oa_sa_leave", using the shared list layout with its bottom submit bar hidden. onCreate must
 * read the extra before building views and the action bar, because both the adapter and the title
 * read leaveAttendaces. The title totals the hours of all records, and closing the screen by any
 * path reports RESULT_OK to the caller.
 */
package com.snail.jj.block.oa.snail.ui.SelfAttendance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.oa.snail.bean.Attendance;

import java.util.ArrayList;
import java.util.List;

public class LeaveActivity extends BaseFragmentActivity implements ISAView {
    private ListView listView;
    private CheckBox checkBox;
    private Button submitBtn;
    private RelativeLayout bottomLayout;
    private List<Attendance> leaveAttendaces = new ArrayList<Attendance>();
    private LeaveAdapter mAdapter;
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_sa_list_main);
        getIntentProgress();
        initViews();
        initActionBar();
    }

    private void getIntentProgress() {
        Intent intent = this.getIntent();
        // Yields null when the extra is absent; LeaveAdapter's constructor and the title code both
        // handle that, giving an empty list and the plain title.
        leaveAttendaces = intent.getParcelableArrayListExtra("key_oa_sa_leave");
    }

    private void initViews() {
        listView = findViewById(R.id.oa_sa_lv);
        mAdapter = new LeaveAdapter(this, (ArrayList<Attendance>) leaveAttendaces,this);
        listView.setAdapter(mAdapter);
        bottomLayout=findViewById(R.id.oa_sa_bottom);
        // Leave rows have no selection, so the select-all box and submit button are not shown.
        bottomLayout.setVisibility(View.GONE);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuVisibility(View.GONE);
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Sums every record's hours for the title; for example 2.5 and 4 give 6.5, which time+""
        // turns into "6.5", while a whole total such as 8 prints as "8.0" because time is a float.
        if (leaveAttendaces!=null && leaveAttendaces.size()>0) {
            float time=0;
            for (Attendance mAttendace:leaveAttendaces){
                time+=mAttendace.getHour();
            }
                setActionbarTitle(getString(R.string.work_leave_time_format,time+""));
        }else{
            setActionbarTitle(getString(R.string.attendance_leave));
        }
    }

    @Override
    public void finish() {
            // Sets RESULT_OK with an empty Intent on every finish, including back presses, so the
            // caller gets the same result however the screen closes.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Left empty because the leave list offers no selection, so there is no count to refresh and
     * no select-all box to clear.
     */
    @Override
    public void updateData() {

    }

    @Override
    public void cancelAllSelected() {

    }
}
