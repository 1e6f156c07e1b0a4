/*
 * Shows one department path line in a contact detail screen and opens the organization screen for
 * that department when its row is tapped. The view is built from either an EmpAndDept or a
 * Department. Whenever mEmpAndDept is set, it supplies both the shown text and the launched id;
 * otherwise mDepartment does, so one of the two must be non-null. Both constructors run init,
 * which inflates the layout into this view and wires the click.
 */
package com.snail.jj.block.personal.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.entity.Department;
import com.snail.jj.block.contacts.entity.EmpAndDept;
import com.snail.jj.block.contacts.ui.activity.ContactOrganizationActivity;

public class PersonalExtendView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "PersonalExtendView";

    private Context mContext;
    private EmpAndDept mEmpAndDept;
    private Department mDepartment;

    private TextView mTextView_dpm;
    private LinearLayout mLinearLayout_dpm_enter;

    public PersonalExtendView(Context context, EmpAndDept empAndDept) {
        super(context);
        mContext = context;
        mEmpAndDept = empAndDept;
        init();
    }

    public PersonalExtendView(Context context, Department department) {
        super(context);
        mContext = context;
        mDepartment = department;
        init();
    }

    private void init() {
        View item = LayoutInflater.from(mContext).inflate(R.layout.contact_detail_item, this);

        mTextView_dpm = (TextView) item.findViewById(R.id.personal_department);
        mLinearLayout_dpm_enter = (LinearLayout) item.findViewById(R.id.personal_department_enter);

        mLinearLayout_dpm_enter.setOnClickListener(this);
        // Posted so the text is set after layout, when getWidth returns the laid-out width rather
        // than the zero a view has before it is measured.
        mTextView_dpm.post(new Runnable() {
            @Override
            public void run() {
                // Truncating at START drops the beginning of the structure string and keeps its
                // end visible, with an ellipsis in front.
                CharSequence dept = TextUtils.ellipsize(mEmpAndDept == null ? mDepartment.getDeptStruct() : mEmpAndDept.getSDeptStruct(), mTextView_dpm.getPaint(), mTextView_dpm.getWidth(), TextUtils.TruncateAt.START);
                mTextView_dpm.setText(dept);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_department_enter:
                intentGoDpt();
                break;
        }
    }

    public EmpAndDept getEmpAndDept() {
        return mEmpAndDept;
    }

    private void intentGoDpt() {
        Intent intent = new Intent(mContext, ContactOrganizationActivity.class);

        // The department id goes under the "param_key" extra. It is read from whichever source
        // object this view was built with.
        intent.putExtra("param_key", mEmpAndDept == null ? mDepartment.getSDeptId() : mEmpAndDept.getSDeptId());

        ActivityTrans.startActivityRightIn(mContext, intent);
    }

}
