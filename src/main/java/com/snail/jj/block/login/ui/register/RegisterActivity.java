/*
 * Collects a phone number, checks it with the server, and sends the user on to
 * VerificationCodeActivity according to the flow key passed in the "key_verification_code" extra
 * ("zc_key", "dl_key", "gm_key" or "safe_mobile"). The next button is enabled only while
 * PhoneLayout's number is valid for its selected phone type. A click first checks the network,
 * then calls checkMobile, whose reply picks goRegisterNextStep, toSetSecurityMobile or a toast.
 * The security-mobile screen is started for result with request code 1, and a RESULT_OK answer to
 * it closes this screen as well.
 */
package com.snail.jj.block.login.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.snail.http.api.server.JJService;
import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.ui.help.PhoneLayout;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.login.util.HttpErrorUtil;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.InvitationCheckBean;
import com.snail.jj.net.product.bean.SerCodeEnBean;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener, PhoneLayout.OnPhoneNumberChangeListener {
    private final String TAG = RegisterActivity.class.getSimpleName();
    private TextView tv_cancel, operation;
    private PhoneLayout phoneLayout;
    private Button btn_next_step;
    /**
     * Flow key from the intent; it picks the title, decides how checkMobile reads the server
     * reply, and is forwarded unchanged to the verification screen.
     */
    private String type;
    private LinearLayout way_e_mail;
    /**
     * Optional invitation code from the intent, forwarded by goRegisterNextStep only when
     * non-empty.
     */
    private String invitationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(R.style.BlueTheme);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {

        operation = findViewById(R.id.operation);
        way_e_mail = findViewById(R.id.way_e_mail);
        type = getIntent().getStringExtra("key_verification_code");
        invitationCode = getIntent().getStringExtra("key_invitation_code");
        // Only "zc_key" gets the register title; any other key, including a missing one (null),
        // gets the plain input-number title.
        if ("zc_key".equals(type)) {
            operation.setText(R.string.phone_number_register);
        } else {
            operation.setText(R.string.input_phone_number);
        }
        String phoneNumber = getIntent().getStringExtra("key_register_phone_number");
        tv_cancel = findViewById(R.id.cancel);
        phoneLayout = findViewById(R.id.phone_layout);
        btn_next_step = findViewById(R.id.btn_next_step);
        tv_cancel.setOnClickListener(this);
        way_e_mail.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
        phoneLayout.setOnPhoneNumberChangeListener(this);
        // Starts disabled. A prefilled number enables the button directly, without running it
        // through Utils.isPhoneNum.
        btn_next_step.setEnabled(false);
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneLayout.setPhoneNumber(phoneNumber);
            btn_next_step.setEnabled(true);
        }

        // The security-mobile flow hides the more-register layout.
        if ("safe_mobile".equals(type)) {
            findViewById(R.id.action_more_register_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.way_e_mail:
                Intent intent = new Intent(RegisterActivity.this, EmailRegisterActivity.class);
                ActivityTrans.startActivityRightIn(RegisterActivity.this, intent);
                break;
            case R.id.btn_next_step:
                // Offline, no request is sent and the user only sees a toast.
                if (!NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    ToastUtil.getInstance().showToastBottom(this, R.string.network_none);
                    return;
                }
                checkMobile(phoneLayout.getPhoneNumber());
                break;
            case R.id.cancel:
                onBackPressed();
                break;
        }
    }

    /**
     * Request code 1 is the one onActivityResult waits for to close this screen.
     */
    private void toSetSecurityMobile() {
        Intent intent = new Intent(this, VerificationCodeActivity.class);
        intent.putExtra("key_register_phone_number", phoneLayout.getPhoneNumber());
        intent.putExtra("key_verification_code", this.type);
        ActivityTrans.startActivityForResultRightIn(this, intent, 1);
    }

    @Override
    public void onPhoneNumberChangeListener(String phoneNumber) {
        // Revalidates against the currently selected phone type, so the button tracks every edit.
        btn_next_step.setEnabled(Utils.isPhoneNum(phoneLayout.getPhoneType(), phoneNumber));
    }

    @Override
    public void onCountryChangeListener(String country) {
        // A number valid for one country type may not be valid for another, so switching country
        // re-checks the number already entered.
        btn_next_step.setEnabled(Utils.isPhoneNum(phoneLayout.getPhoneType(), phoneLayout.getPhoneNumber()));
    }


    /**
     * The invitation extra is added only when non-empty, so the next screen sees it absent rather
     * than blank.
     */
    private void goRegisterNextStep(boolean needInvitation) {

        Intent intent = new Intent(this, VerificationCodeActivity.class);
        intent.putExtra("key_register_phone_number", phoneLayout.getPhoneNumber());
        intent.putExtra("key_verification_code", type);
        intent.putExtra("key_need_invitation_code", needInvitation);
        if (!TextUtils.isEmpty(invitationCode)) {
            intent.putExtra("key_invitation_code", invitationCode);
        }
        ActivityTrans.startActivityRightIn(RegisterActivity.this, intent);
    }

    private void checkMobile(String phone) {
        // The progress dialog is shown in onStart and hidden in onCompleted.
        JJService.checkPhoneNo(phone, "", new ResultSubscriber<BaseResultBean>(this) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                if (baseResultBean != null) {
                    // For "dl_key" and "gm_key" the reply is read the other way round: "-9" moves
                    // on, RESULT_OK only shows the -12 error text, and any other code falls
                    // through to the message branch below. For example, type "dl_key" with code
                    // "-9" calls goRegisterNextStep(false).
                    if ("dl_key".equals(type) || "gm_key".equals(type)) {
                        if ("-9".equals(baseResultBean.getCode())) {
                            goRegisterNextStep(false);
                            return;
                        }
                        if (BaseResultBean.RESULT_OK.equals(baseResultBean.getCode())) {
                            ToastUtil.getInstance().showToastBottom(RegisterActivity.this, HttpErrorUtil.getErrorCodeMessage(-12));
                            return;
                        }
                    }
                    // A RESULT_OK for "zc_key" moves on to registration and for "safe_mobile"
                    // opens the security screen. Every other combination reaches the message
                    // branch.
                    if (BaseResultBean.RESULT_OK.equals(baseResultBean.getCode()) && "zc_key".equals(type)) {
                        goRegisterNextStep(false);
                    } else if (BaseResultBean.RESULT_OK.equals(baseResultBean.getCode()) && "safe_mobile".equals(type)) {
                        toSetSecurityMobile();
                    } else {
                        // Defaults to the server's codeInfo and is replaced by the English or
                        // Chinese text of the first non-null entry in the cached code table whose
                        // sCode equals the reply code. If the code or the table is null, codeInfo
                        // is kept.
                        String showMsg = baseResultBean.getCodeInfo();
                        if (null != baseResultBean.getCode()
                                && null != MyApplication.getInstance().getSerCode()
                                && null != MyApplication.getInstance().getSerCode().getCodeInfos()) {

                            for (SerCodeEnBean.CodeInfosBean codeInfosBean : MyApplication.getInstance().getSerCode().getCodeInfos()) {
                                if (null != codeInfosBean && baseResultBean.getCode().equals(codeInfosBean.getSCode())) {
                                    if (SwitchLanguageUtil.getInstance().isEnglish()) {
                                        showMsg = codeInfosBean.getSEnCodeInfo();
                                    } else {
                                        showMsg = codeInfosBean.getSZhCodeInfo();
                                    }
                                    break;
                                }
                            }
                        }
                        ToastUtil.getInstance().showToastBottom(RegisterActivity.this, showMsg);
                    }
                } else {
                    // A null reply body is reported with the ERROR_404 text.
                    ToastUtil.getInstance().showToastBottom(RegisterActivity.this, ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }

    /**
     * On RESULT_OK, needInvitation is the negation of the reply's result flag, so result true
     * moves on with needInvitation false. Errors and null replies show ERROR_404.
     */
    private void checkInvitation(String invitation) {
        OrgService.checkInvitation(invitation, new ResultSubscriber<InvitationCheckBean>(this) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(InvitationCheckBean invitationCheckBean) {
                if (invitationCheckBean != null) {
                    if (BaseResultBean.RESULT_OK.equals(invitationCheckBean.getCode())) {
                        boolean needInvitation = !invitationCheckBean.isResult();
                        goRegisterNextStep(needInvitation);
                    } else {
                        ToastUtil.getInstance().showToastBottom(RegisterActivity.this, invitationCheckBean.getCodeInfo());
                    }

                } else {
                    ToastUtil.getInstance().showToastBottom(RegisterActivity.this, ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(RegisterActivity.this, ErrorUtil.ERROR_404);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 1 closes this screen. Cancelled or other results leave it
        // open.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            ActivityTrans.finishActivityRightOut(RegisterActivity.this);
        }
    }
}
