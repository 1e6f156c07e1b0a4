/*
 * Collects a reason and reports a forum post. The post, thread and forum ids arrive as string
 * extras under the three REPORT_ keys. Choosing a radio button copies its label into the editable
 * reason field. The submit item in the action bar sends the text through BBSService.postReport.
 * The server's message is shown as a toast, and the screen closes only when the server reports
 * success.
 */
package com.snail.jj.block.snailbar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.snail.http.api.server.BBSService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.snailbar.bean.BarAgreeResult;
import com.snail.jj.utils.ToastUtil;

public class BarReportActivity extends BaseFragmentActivity {

    /**
     * Extra keys the launching screen sets; a missing extra leaves the matching id null.
     */
    public static final String REPORT_PID = "report_pid";
    public static final String REPORT_TID = "report_tid";
    public static final String REPORT_FID = "report_fid";

    private RadioButton rb;
    private EditText tv_msg;
    private RadioGroup rg;

    private String mTid;
    private String mPid;
    private String mFid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bar_report);
        initActionBar();
        init();

    }

    private void init() {
        mPid = getIntent().getStringExtra(REPORT_PID);
        mTid = getIntent().getStringExtra(REPORT_TID);
        mFid = getIntent().getStringExtra(REPORT_FID);

        tv_msg = (EditText) findViewById(R.id.tv_msg);
        rg = (RadioGroup) findViewById(R.id.radioGroup);
        // Each selection overwrites whatever the user typed with the chosen label, which can then
        // be edited before sending.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rb = (RadioButton) findViewById(checkedId);
                tv_msg.setText(rb.getText());
            }
        });
    }
    private void initActionBar(){
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText(getString(R.string.button_submit));
        setActionbarTitle(getString(R.string.bar_detail_subject_more));
        setActionbarBackText(getString(R.string.button_cancel));
        hideActionbarBackTextLeftImg();
        setActionbarMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reason is stopped with a toast before any request is made.
                if (TextUtils.isEmpty(tv_msg.getText())){
                    ToastUtil.getInstance().showToastBottom(BarReportActivity.this,R.string.bar_write_content_empty);
                    return;
                }

                doReport();
            }
        });
    }

    private void doReport() {
        BBSService.postReport(mTid, mPid, mFid, tv_msg.getText().toString(), new ResultSubscriber<BarAgreeResult>(this) {
            @Override
            public void onSuccess(BarAgreeResult barAgreeResult) {
                // A null result does nothing. Otherwise the server message is shown, and a failed
                // report keeps the screen open so the user can submit again.
                if (barAgreeResult != null) {
                    ToastUtil.getInstance().showToastBottom(BarReportActivity.this, barAgreeResult.Variables.msg);
                    if (barAgreeResult.Variables.success) {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out transition after the default back handling has finished the
        // activity.
        ActivityTrans.rightOutAnimation(BarReportActivity.this);
    }
}
