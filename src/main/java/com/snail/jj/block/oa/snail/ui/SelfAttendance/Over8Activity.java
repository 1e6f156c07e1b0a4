/*
 * Shows a read-only list of records passed in under "key_oa_sa_over8", with the bottom submit bar
 * hidden and the record count in the title. onCreate reads the extra before the views and the
 * action bar are built, because Over8Adapter and the title both use it. Any exit reports RESULT_OK
 * to the caller.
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

public class Over8Activity extends BaseFragmentActivity implements ISAView{
    private ListView listView;
    private CheckBox checkBox;
    private Button submitBtn;
    private RelativeLayout bottomLayout;
    private List<Attendance> over8Attendaces = new ArrayList<Attendance>();
    private Over8Adapter mAdapter;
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
        // Null when the extra is missing; the title then falls back to the bare label.
        over8Attendaces = intent.getParcelableArrayListExtra("key_oa_sa_over8");
    }

    private void initViews() {
        listView = findViewById(R.id.oa_sa_lv);
        mAdapter = new Over8Adapter(this, (ArrayList<Attendance>) over8Attendaces,this);
        listView.setAdapter(mAdapter);
        bottomLayout=findViewById(R.id.oa_sa_bottom);
        // This screen has no selection or submit, so the bottom bar stays hidden.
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
        if (over8Attendaces!=null && over8Attendaces.size()>0) {
            // For example, five records give the label followed by "（5）".
            setActionbarTitle(getString(R.string.attendance_over8)+"（"+over8Attendaces.size()+"）");
        }else{
            setActionbarTitle(getString(R.string.attendance_over8));
        }
    }
    @Override
    public void finish() {
        // Every finish, including back presses, sets RESULT_OK with an empty Intent.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Left empty because this screen keeps no selection state, so these callbacks have nothing to
     * change.
     */
    @Override
    public void updateData() {

    }

    @Override
    public void cancelAllSelected() {

    }
}
