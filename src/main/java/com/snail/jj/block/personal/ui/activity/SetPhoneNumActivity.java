/*
 * First step of changing the account phone number. It shows the current number, takes a new one
 * through PhoneLayout, and checks it with the server before code verification. The next button is
 * enabled only when Utils.isPhoneNum accepts the number for the chosen phone type, and it is
 * disabled on a country change until the number is edited again. check sends the number to
 * checkPhoneNo. On RESULT_OK a confirm dialog opens, and confirming starts
 * VerificationCodeActivity with the number and a "gs_key" value, then closes this screen. Other
 * codes are shown as a toast.
 */
package com.snail.jj.block.personal.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.login.ui.help.PhoneLayout;
import com.snail.jj.block.login.ui.register.VerificationCodeActivity;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.SerCodeEnBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;

/**
 * 设置新号码
 */

public class SetPhoneNumActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView ftv_tip;
    private PhoneLayout mPhoneLayout;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_num);
        initActionbar();
        initView();
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarBackText("");
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(getString(R.string.system_setup_check_reset_number));
    }

    private void initView() {
        ftv_tip = (TextView) findViewById(R.id.ftv_tip);
        mPhoneLayout = (PhoneLayout) findViewById(R.id.phone_layout);
        btn_next = (Button) findViewById(R.id.btn_next);

        // Appends the current account number to the label text.
        ftv_tip.setText(getString(R.string.system_setup_phone_num)
                .concat(AccountUtils.getUserPhoneNum()));
        mPhoneLayout.setNumHint(R.string.input_new_num);
        btn_next.setOnClickListener(this);

        mPhoneLayout.setOnPhoneNumberChangeListener(new PhoneLayout.OnPhoneNumberChangeListener() {
            @Override
            public void onPhoneNumberChangeListener(String newPhoneNumber) {
                btn_next.setEnabled(Utils.isPhoneNum(mPhoneLayout.getPhoneType(), newPhoneNumber));
            }

            @Override
            public void onCountryChangeListener(String newCountry) {
                // A new country can change which numbers are valid, so the button stays off until
                // the next number edit runs the check again.
                btn_next.setEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                check();
                break;
        }
    }

    private void check() {
        JJService.checkPhoneNo(mPhoneLayout.getPhoneNumber(), "", new ResultSubscriber<BaseResultBean>(this) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }

            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                if (baseResultBean != null) {
                    // The code is a string compared with equals, so a null code falls through to
                    // the error branch.
                    if (BaseResultBean.RESULT_OK.equals(baseResultBean.getCode())) {
                        setPhone();
                    } else {
                        // The server's own text is the fallback when there is no code table, no
                        // table entries, or no entry that matches.
                        String codeInfo = baseResultBean.getCodeInfo();
                        if (baseResultBean.getCode() != null && MyApplication.getInstance().getSerCode() != null) {
                            if (null != MyApplication.getInstance().getSerCode().getCodeInfos()) {
                                for (SerCodeEnBean.CodeInfosBean info : MyApplication.getInstance().getSerCode().getCodeInfos()) {
                                    if (info != null) {
                                        if (baseResultBean.getCode().equals(info.getSCode())) {
                                            // Uses the first entry whose sCode equals the returned
                                            // code, and picks its English or Chinese text from the
                                            // current language setting.
                                            codeInfo = SwitchLanguageUtil.getInstance().isEnglish() ? info.getSEnCodeInfo() : info.getSZhCodeInfo();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        ToastUtil.getInstance().showToastBottom(SetPhoneNumActivity.this, codeInfo);
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(SetPhoneNumActivity.this, ErrorUtil.ERROR_404);
                }
            }
        });
    }

    private void setPhone() {
        // The dialog is built around the entered number, and only its ensure button is wired here.
        final Dialog dialog = DialogManager.getInstance().createYNTitleDialog(this, mPhoneLayout.getPhoneNumber());
        View btn_ensure = dialog.findViewById(R.id.btn_ensure);
        btn_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Reads the number from the layout again at confirm time and passes it on for code
                // verification.
                Intent intent = new Intent(SetPhoneNumActivity.this, VerificationCodeActivity.class);
                intent.putExtra("key_register_phone_number", mPhoneLayout.getPhoneNumber());
                intent.putExtra("key_verification_code", "gs_key");
                ActivityTrans.startActivityRightIn(SetPhoneNumActivity.this, intent);
                // Finishes so that going back from verification does not return to this screen.
                finish();
            }
        });
        dialog.show();
    }
}
