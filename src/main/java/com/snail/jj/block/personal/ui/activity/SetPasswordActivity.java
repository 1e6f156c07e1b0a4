/*
 * Takes a new password twice and sends it for the phone number passed in under
 * "key_register_phone_number". Each field has a clear button that shows only when the field has
 * text, and an eye toggle that switches between plain and masked text. One shared check enables
 * the next button only when both fields have text. On next, the entries must match and pass
 * CommonUtil.checkPwd before postNewPwd runs. A code of 0 saves the password and opens
 * SetResultActivity with no "phonenum" extra, so it shows the password success view.
 */
package com.snail.jj.block.personal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.net.product.bean.ResultBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.fonts.FontEditText;
import com.snail.jj.widget.fonts.FontTextView;

/**
 * 设置新密码
 */

public class SetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView iv_delete1, iv_delete2, iv_eye1, iv_eye2;
    private FontEditText fet_input1, fet_input2;
    private FontTextView back;
    private Button btn_next;
    /**
     * Null if the extra was not supplied; it is passed as is to postNewPwd.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        phone = getIntent().getStringExtra("key_register_phone_number");
        initActionbar();
        initView();
    }

    private void initView() {
        back = (FontTextView) findViewById(R.id.back);
        fet_input1 = (FontEditText) findViewById(R.id.fet_input1);
        iv_delete1 = (ImageView) findViewById(R.id.iv_delete1);
        iv_eye1 = (ImageView) findViewById(R.id.iv_eye1);
        fet_input2 = (FontEditText) findViewById(R.id.fet_input2);
        iv_delete2 = (ImageView) findViewById(R.id.iv_delete2);
        iv_eye2 = (ImageView) findViewById(R.id.iv_eye2);
        btn_next = (Button) findViewById(R.id.btn_next);

        // Only the first field's hint is set in code.
        fet_input1.setHint(R.string.input_new_pwd);

        back.setOnClickListener(this);
        iv_delete1.setOnClickListener(this);
        iv_eye1.setOnClickListener(this);
        iv_delete2.setOnClickListener(this);
        iv_eye2.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        editTextChangedListener(fet_input1);
        editTextChangedListener(fet_input2);
    }

    /**
     * Adds one watcher per field and captures the field, so the shared handler knows which clear
     * button to update.
     */
    private void editTextChangedListener(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                controlDelVisible(et);
            }
        });
    }

    /**
     * Example: the first field holds "abc" and the second is empty, so iv_delete1 is visible,
     * iv_delete2 is invisible, and btn_next is disabled. INVISIBLE keeps the button's space in the
     * layout.
     */
    private void controlDelVisible(EditText et) {
        switch (et.getId()) {
            case R.id.fet_input1:
                iv_delete1.setVisibility(TextUtils.isEmpty(et.getText()) ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.fet_input2:
                iv_delete2.setVisibility(TextUtils.isEmpty(et.getText()) ? View.INVISIBLE : View.VISIBLE);
                break;
        }
        // Checks both fields on every edit to either one, so clearing one field disables the
        // button again.
        btn_next.setEnabled(!(TextUtils.isEmpty(fet_input1.getText())) && !TextUtils.isEmpty(fet_input2.getText()));
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarBackTextLeftImg(null);
        setActionbarBackText(getString(R.string.cancle));
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(getString(R.string.system_setup_check_set_password));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_delete1:
                fet_input1.setText("");
                break;
            case R.id.iv_delete2:
                fet_input2.setText("");
                break;
            case R.id.iv_eye1:
                // The eye's selected state is the only record of the mode: selected shows plain
                // text, and unselected masks it.
                iv_eye1.setSelected(!iv_eye1.isSelected());
                if (iv_eye1.isSelected()) {
                    fet_input1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    fet_input1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the transformation changes, so typing
                // goes on from the end.
                fet_input1.setSelection(fet_input1.getText().toString().length());
                break;
            case R.id.iv_eye2:
                iv_eye2.setSelected(!iv_eye2.isSelected());
                if (iv_eye2.isSelected()) {
                    fet_input2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    fet_input2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                fet_input2.setSelection(fet_input2.getText().toString().length());
                break;
            case R.id.btn_next:
                // Requires an exact string match. This runs before the rule check, so a mismatch
                // is reported even when both entries break the rules.
                if (!fet_input1.getText().toString().equals(fet_input2.getText().toString())) {
                    ToastUtil.getInstance().showToastBottom(this, R.string.system_setup_password_differ);
                    return;
                }

                if (!CommonUtil.checkPwd(fet_input1.getText().toString())) {
                    ToastUtil.getInstance().showToastBottom(this, R.string.system_setup_password_default);
                    return;
                }

                setNewPwd(fet_input1.getText().toString());
                break;
        }
    }

    private void setNewPwd(final String pwd) {
        JJService.postNewPwd(phone, "", pwd, new ResultSubscriber<ResultBean>(this) {

            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(ResultBean resultBean) {
                // A null result gets the same generic error as a network failure.
                if (resultBean != null) {
                    if (resultBean.getCode() == 0) {
                        AccountUtils.savePassword(fet_input1.getText().toString());

                        Intent intent = new Intent(SetPasswordActivity.this, SetResultActivity.class);
                        ActivityTrans.startActivityRightIn(SetPasswordActivity.this, intent);
                        // Finishes so that going back from the result screen does not return here.
                        finish();
                    } else {
                        // A non-zero code shows the server's own codeInfo text.
                        ToastUtil.getInstance().showToastBottom(SetPasswordActivity.this, resultBean.getCodeInfo());
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(SetPasswordActivity.this, ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                // Shows the same generic error text as the null-result case.
                ToastUtil.getInstance().showToastBottom(SetPasswordActivity.this, ErrorUtil.ERROR_404);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }
}
