/*
 * Lists missed clock-in records passed in under "key_oa_sa_nocard" and lets the user select some
 * of them and submit them as one form application. NoCardAdapter owns the selection and calls back
 * through ISAView: updateData refreshes the submit button's count, and cancelAllSelected clears
 * the select-all box without undoing the selection. submitDatas turns the selected records into
 * nested JSON and posts it. A loading dialog shows while the request runs, and the screen closes
 * when the reply's Code is 0.
 */
package com.snail.jj.block.oa.snail.ui.SelfAttendance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.oa.snail.bean.Attendance;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoCardActivity extends BaseFragmentActivity implements ISAView {
    private ListView listView;
    private CheckBox checkBox;
    private Button submitBtn;
    /**
     * Format for the submit button text; updateData fills its single placeholder with the number
     * of selected records.
     */
    private static final String TXTFORMAT=MyApplication.getInstance().getString(R.string.txt_form_at);
    private RelativeLayout bottomLayout;
    private List<Attendance> noCardAttendaces = new ArrayList<Attendance>();
    private NoCardAdapter noCardAdapter;
    private Dialog mProgressDialog;
    /**
     * Set when the adapter asks to clear the select-all box because one row was unchecked. The
     * box's listener reads it so that this uncheck does not count as a user action, and updateData
     * clears it again.
     */
    private Boolean isCancelAllSelected=false;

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
        // Null when the extra is missing; the adapter then holds no rows and the title drops its
        // count.
        noCardAttendaces = intent.getParcelableArrayListExtra("key_oa_sa_nocard");
    }

    private void initViews() {
        listView = findViewById(R.id.oa_sa_lv);
        noCardAdapter = new NoCardAdapter(this, (ArrayList<Attendance>) noCardAttendaces,this);
        listView.setAdapter(noCardAdapter);
        bottomLayout=findViewById(R.id.oa_sa_bottom);
        bottomLayout.setVisibility(View.VISIBLE);
        submitBtn=findViewById(R.id.oa_sa_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when at least one open record is selected; otherwise the tap does
                // nothing.
                if (noCardAdapter.getSelecedList()!=null && noCardAdapter.getSelecedListSize()>0)
                    submitDatas(noCardAdapter.getSelecedList());
            }
        });
        checkBox=findViewById(R.id.oa_sa_cb);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking selects every row. When the user unchecks the box, the current
                // selection is inverted. An uncheck triggered through cancelAllSelected is
                // skipped, so the single row's deselection stands.
                if (isChecked){
                    noCardAdapter.selectAll();
                }else{
                    if (!isCancelAllSelected)
                        noCardAdapter.selectReverse();
                }
            }
        });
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
        if (noCardAttendaces!=null && noCardAttendaces.size()>0) {
            // The title shows the record count in full-width parentheses; for example, three
            // records give the label followed by "（3）".
            setActionbarTitle(getString(R.string.attendance_nocard)+"（"+noCardAttendaces.size()+"）");
        }else{
            setActionbarTitle(getString(R.string.attendance_nocard));
        }
    }

    @Override
    public void finish() {
            // Every finish, including back presses and a successful submit, reports RESULT_OK with
            // an empty Intent.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void updateData() {
        Log.d("VC_SA","sise: "+noCardAdapter.getSelecedListSize());
        // The adapter calls this after each row toggle, and after cancelAllSelected. Resetting the
        // flag here re-arms the select-all box for the next uncheck by the user.
        isCancelAllSelected=false;
        // For example, two selected rows put 2 into TXTFORMAT's placeholder.
        submitBtn.setText(String.format(TXTFORMAT,noCardAdapter.getSelecedListSize()));
    }

    @Override
    public void cancelAllSelected() {
        // The flag must be set before setChecked, because unchecking fires the box's listener at
        // once and that listener reads the flag. If the box is already unchecked, no listener
        // runs, and the flag stays set until updateData resets it.
        isCancelAllSelected=true;
        checkBox.setChecked(false);
    }

    public void submitDatas(List<Attendance> datas) {
        try {
            // Builds {"MainColumnValue":[], "SubColumnValue":[[row, ...]]}: the main section stays
            // empty and all rows sit in one array nested inside the sub-column array.
            JSONObject param = new JSONObject();
            param.put("MainColumnValue", new JSONArray());
            JSONArray subColumnArray = new JSONArray();
            JSONArray itemArray = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                Attendance mAttendance = datas.get(i);
                JSONObject sub_param = new JSONObject();
                // Item numbers start at 1, so the first selected record is ItemNo 1 and the third
                // is ItemNo 3.
                sub_param.put("ItemNo", i+1);
                sub_param.put("TableName", "hcmform27_sub");
                JSONArray columnArray = new JSONArray();
                JSONObject column_param = new JSONObject();
                column_param.put("ColumnName", "ATTENDDATE");
                column_param.put("ColumnValue", mAttendance.getAttendDate());
                columnArray.put(column_param);
                JSONObject column_param1 = new JSONObject();
                column_param1.put("ColumnName", "TIMECARDTYPEID");
                column_param1.put("ColumnValue", mAttendance.getType());
                columnArray.put(column_param1);
                JSONObject column_param2 = new JSONObject();
                column_param2.put("ColumnName", "SHOULDDATE");
                column_param2.put("ColumnValue", mAttendance.getShouldDate());
                columnArray.put(column_param2);
                JSONObject column_param3 = new JSONObject();
                column_param3.put("ColumnName", "SHOULDTIME");
                column_param3.put("ColumnValue", mAttendance.getShouldTime());
                columnArray.put(column_param3);
                JSONObject column_param4 = new JSONObject();
                column_param4.put("ColumnName", "CARDDATE");
                column_param4.put("ColumnValue", mAttendance.getShouldDate());//CARDDATE与SHOULDDATE保持一致
                columnArray.put(column_param4);
                JSONObject column_param5 = new JSONObject();
                column_param5.put("ColumnName", "CARDTIME");
                column_param5.put("ColumnValue", mAttendance.getShouldTime());//CARDTIME与SHOULDTIME保持一致
                columnArray.put(column_param5);
                JSONObject column_param6 = new JSONObject();
                column_param6.put("ColumnName", "REASONID");
                // The same REASONID value is sent for every row.
                column_param6.put("ColumnValue", "a3597157-0ec4-4f29-8d2d-f47be082d2af");
                columnArray.put(column_param6);

                sub_param.put("ColumnValue", columnArray);

                itemArray.put(sub_param);
            }
            // The item array is wrapped in a further array rather than added directly to
            // SubColumnValue.
            subColumnArray.put(itemArray);
            param.put("SubColumnValue", subColumnArray);

            // The target host is looked up from the current enterprise id held by FormManager.
            String entId=FormManager.getInstance().getEntId();
            String url=FormManager.getInstance().getHostByEntId(entId);
            // The form id string, the JSON body and 0 are passed to OAService.getFormApply. The
            // subscriber's callbacks drive the loading dialog and the result handling.
            OAService.getFormApply(url,
                    "HCM.FORM.27", param.toString(), 0, new ResultStringSubscriber(this) {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The loading dialog appears when the request starts and is dismissed
                            // in onCompleted.
                            showProgressDialog();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            dismissProgressDialog();
                        }

                        @Override
                        public void onSuccess(String jsonString) {
                            // A null body is reported as a generic failure and is not parsed.
                            if (jsonString == null) {
                                ToastUtil.getInstance().showToastBottom(NoCardActivity.this, R.string.set_error);
                                return;
                            }
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(jsonString);
                                // The server's Message is shown first. The screen closes, through
                                // finish and its RESULT_OK, only when Code is 0. A reply that
                                // lacks Message or Code throws JSONException, which is only
                                // logged, so the screen stays open.
                                ToastUtil.getInstance().showToastBottom(NoCardActivity.this, jsonObject.getString("Message"));
                                if (jsonObject.getInt("Code") == 0) {
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(com.tamic.novate.Throwable e) {
                            super.onError(e);
                            ToastUtil.getInstance().showToastBottom(NoCardActivity.this, R.string.set_error);
                        }
                    });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void showProgressDialog() {
        // The dialog is created on first use. initProgressDialog itself calls back into
        // showProgressDialog, so the first time, show() runs twice on the new dialog.
        if (null == mProgressDialog) {
            initProgressDialog();
        }
        mProgressDialog.show();
    }
    public void dismissProgressDialog() {
        // A dialog is dismissed and dropped only while it is still showing. If the user already
        // cancelled it with Back, the reference is kept and reused by the next showProgressDialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Dropping the reference makes the next submit build a new dialog.
            mProgressDialog = null;
        }

    }
    private void initProgressDialog() {
        // Cancelable with Back, so the user can hide the dialog; the callbacks above still run
        // when the request ends.
        mProgressDialog = DialogManager.getInstance().createLoadingDialog(this, R.string.dialog_submiting);
        mProgressDialog.setCancelable(true); // 设置是否可以通过点击Back键取消
        showProgressDialog();
    }
}
