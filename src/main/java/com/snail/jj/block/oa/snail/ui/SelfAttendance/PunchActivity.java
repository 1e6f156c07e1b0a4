/*
 * Shows the punch records passed in by the launching screen as a read-only list. onCreate reads
 * the list from the intent extra, builds a PunchAdapter over it, hides the bottom layout, and sets
 * a title that appends the record count. finish always reports RESULT_OK, which SAMainActivity
 * treats as a signal to reload its month.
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

public class PunchActivity extends BaseFragmentActivity implements ISAView {
    private ListView listView;
    private PunchAdapter mAdapter;
    private List<Attendance> punchAttendaces = new ArrayList<>();
    private RelativeLayout bottomLayout;
    private CheckBox checkBox;
    private Button submitBtn;

    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_sa_list_main);
        getIntentProgress();
        initViews();
        initActionBar();
    }

    private void getIntentProgress(){
        // Returns null if the extra is absent; both the adapter constructor and initActionBar
        // accept null, giving an empty list and a title without a count.
        punchAttendaces= getIntent().getParcelableArrayListExtra("key_oa_sa_punch");
    }

    private void initViews(){
        listView=(ListView) findViewById(R.id.oa_sa_lv);
        mAdapter=new PunchAdapter(this,(ArrayList)punchAttendaces,this);
        listView.setAdapter(mAdapter);
        bottomLayout=(RelativeLayout)findViewById(R.id.oa_sa_bottom);
        bottomLayout.setVisibility(View.GONE);
    }


    private void initActionBar(){
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuVisibility(View.GONE);
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Example: with 3 records the title is the punch string followed by "（3）" in full-width
        // brackets; an empty or null list shows the string alone.
        if(punchAttendaces!=null && punchAttendaces.size()>0){
            setActionbarTitle(getString(R.string.attendance_punch)+"（"+punchAttendaces.size()+"）");
        }else{
            setActionbarTitle(getString(R.string.attendance_punch));
        }

    }

    @Override
    public void cancelAllSelected() {

    }

    @Override
    public void updateData() {

    }

    @Override
    public void finish() {
        // An empty intent is returned because only the result code matters: SAMainActivity
        // refetches its current month when RESULT_OK arrives for its request code.
        Intent intent=new Intent();
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
