/*
 * Lists the Attendance records received in the "key_oa_sa_late" extra through LateAdapter, showing
 * how many there are in the action bar title. The bottom bar of the shared layout and the menu are
 * hidden, so the list is read-only, and both ISAView callbacks are empty. Any finish returns
 * RESULT_OK with an Intent that has no extras.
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

public class LateActivity extends BaseFragmentActivity implements ISAView {

    private ListView listView;
    private LateAdapter mAdapter;
    private Button submitBtn;
    private CheckBox checkBox;
    private RelativeLayout bottomLayout;
    private List<Attendance> lateAttendaces = new ArrayList<>();

    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_sa_list_main);
        // The list must be read before initViews and initActionBar, which both use it.
        getIntentProgress();
        initViews();
        initActionBar();
    }

    private void getIntentProgress() {
        // A missing extra gives null; the adapter then stays empty and the title shows no count.
        lateAttendaces = getIntent().getParcelableArrayListExtra("key_oa_sa_late");
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.oa_sa_lv);
        // Safe cast only in the sense that the parcelable list getter returns an ArrayList.
        mAdapter = new LateAdapter(this, (ArrayList<Attendance>) lateAttendaces, this);
        listView.setAdapter(mAdapter);
        bottomLayout = (RelativeLayout) findViewById(R.id.oa_sa_bottom);
        bottomLayout.setVisibility(View.GONE);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuVisibility(View.GONE);
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (lateAttendaces != null && lateAttendaces.size() > 0) {
            // Places the list size between the two characters built from those code points; e.g. 5
            // records put 5 between them after the title.
            setActionbarTitle(getString(R.string.attendance_late) + (char) 0xff08 + lateAttendaces.size() + (char) 0xff09);
        } else {
            setActionbarTitle(getString(R.string.attendance_late));
        }
    }

    @Override
    public void updateData() {

    }

    @Override
    public void cancelAllSelected() {

    }

    @Override
    public void finish() {
        // No extras are added, so the caller only sees that the screen closed with RESULT_OK.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.finish();
    }

}
