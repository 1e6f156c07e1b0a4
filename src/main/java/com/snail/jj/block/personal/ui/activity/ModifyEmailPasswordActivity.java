/*
 * Runs a two-step flow for changing an email account's password, with both steps in one activity.
 * The `type` field selects which step's layout is shown. In step one (`type` 0) the user enters an
 * email address and asks for a code: the address is first checked with the server, and only then
 * is a code sent and a 30-second resend countdown started. Pressing next checks the code with the
 * server; on success a message to `handler` switches the screen to step two (`type` 1). In step
 * two the two password entries are compared locally, then sent to the server, and on success the
 * email login screen is opened. Each server call shows a progress dialog when it starts and hides
 * it when it completes.
 */
package com.snail.jj.block.personal.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.snail.http.api.server.EmailService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.ui.EmailLoginActivity;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.login.util.HttpErrorUtil;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.statusbar.StatusBarUtil;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.EmailUtils;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.fonts.FontEditText;
import com.snail.jj.widget.fonts.FontTextView;
import com.tamic.novate.config.ConfigLoader;

import java.util.Objects;

public class ModifyEmailPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Step selector read by `initType` and `onClick`: 0 shows the email-and-code layout, and 1
     * shows the two password fields. It is set to 1 only by `handleNextStep`, and the back button
     * resets it to 0.
     */
    private int type = 0;
    private FontTextView back;

    private ImageView iv_delete1;
    private ImageView iv_delete2;
    private ImageView iv_eye1;
    private ImageView iv_eye2;
    private FontTextView send_verification_code;
    private LinearLayout modify_model_1;
    private LinearLayout modify_model_2;
    private Button btn_next;
    /**
     * `what` codes for messages sent to `handler`: this one reports that the code was accepted,
     * and the next one reports that the password was changed.
     */
    private static final int verification_code_value = 1;
    private static final int handle_modify_value = 2;
    /**
     * Must be true for the step-two submit to send the password change request.
     */
    private boolean isModifyState=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark),30);
        StatusBarUtil.setLightMode(this);
        // The theme is set before `setContentView` so that the inflated layout uses it.
        setTheme(R.style.BlueTheme);
        setContentView(R.layout.modify_email_password);
        initView();
        String keyVerificationCode = getIntent().getStringExtra("key_verification_code");
        // When the caller passes this extra value, the email field (already filled by `initView`)
        // cannot take focus, so the prefilled address cannot be edited.
        if (keyVerificationCode != null && keyVerificationCode.equals("gm_key")){
            mm1_email.setFocusable(false);
            mm1_email.setFocusableInTouchMode(false);
        }
    }

    private void initView() {
        back = (FontTextView) findViewById(R.id.back);
        btn_next = (Button) findViewById(R.id.btn_next);
        modify_model_1 = (LinearLayout) findViewById(R.id.modify_model_1);
        modify_model_2 = (LinearLayout) findViewById(R.id.modify_model_2);
        // Step-one views are looked up inside `modify_model_1` and step-two views inside
        // `modify_model_2`, so the same ids can be reused in each container.
        mm1_email = (FontEditText) modify_model_1.findViewById(R.id.email_address_input);
        mm1_email_vaildate_code = (FontEditText) modify_model_1.findViewById(R.id.email_code_input);
        email_address_delete = (ImageView) modify_model_1.findViewById(R.id.email_address_delete);
        email_code_delete = (ImageView) modify_model_1.findViewById(R.id.email_code_delete);

        mm2_email_password = (FontEditText) modify_model_2.findViewById(R.id.email_password);
        mm2_email_password_again = (FontEditText) modify_model_2.findViewById(R.id.email_password_again);
        iv_delete1 = (ImageView) modify_model_2.findViewById(R.id.iv_delete1);
        iv_delete2 = (ImageView) modify_model_2.findViewById(R.id.iv_delete2);
        iv_eye1 = (ImageView) modify_model_2.findViewById(R.id.iv_eye1);
        iv_eye2 = (ImageView) modify_model_2.findViewById(R.id.iv_eye2);


        send_verification_code = (FontTextView) findViewById(R.id.send_verification_code);
        mm1_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the email field is empty, the next button and the code field are disabled
                // and the clear icon is hidden. Typing any character turns all three back on.
                String email_address = mm1_email.getText().toString();
                btn_next.setEnabled(!TextUtils.isEmpty(email_address));
                email_address_delete.setVisibility(TextUtils.isEmpty(email_address) ? View.GONE : View.VISIBLE);
                mm1_email_vaildate_code.setEnabled(!TextUtils.isEmpty(email_address));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mm1_email_vaildate_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher only toggles the clear icon. An empty code is caught later by
                // `validateVerificationCode`.
                String vaildate_code = mm1_email_vaildate_code.getText().toString();
                email_code_delete.setVisibility(TextUtils.isEmpty(vaildate_code) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mm2_email_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each password watcher sets the shared next button from its own field only. For
                // example, typing "a" in the first field enables the button even when the second
                // field is empty; `validatePassword` then rejects the submit.
                String text = mm2_email_password.getText().toString();
                btn_next.setEnabled(!TextUtils.isEmpty(text));
                iv_delete1.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mm2_email_password_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = mm2_email_password_again.getText().toString();
                btn_next.setEnabled(!TextUtils.isEmpty(text));
                iv_delete2.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        send_verification_code.setOnClickListener(this);
        email_address_delete.setOnClickListener(this);
        email_code_delete.setOnClickListener(this);
        iv_eye1.setOnClickListener(this);
        iv_eye2.setOnClickListener(this);
        iv_delete1.setOnClickListener(this);
        iv_delete2.setOnClickListener(this);

        btn_next.setEnabled(false);

        initType();

        // Prefills the account's email. This also runs the email watcher, which updates the clear
        // icon and the code field.
        mm1_email.setText(AccountUtils.getUserEmail());

        btn_next.setEnabled(!TextUtils.isEmpty(mm1_email.getText().toString()));

    }

    private FontEditText mm1_email;
    private FontEditText mm1_email_vaildate_code;
    private FontEditText mm2_email_password;
    private FontEditText mm2_email_password_again;
    private ImageView email_address_delete;
    private ImageView email_code_delete;

    /**
     * `what` code for countdown ticks and the number of seconds the resend button stays disabled.
     */
    private final int TAG_COUNT_DOWN = 0;
    private final int MAX_COUNT_DOWN = 30;

    /**
     * Each tick carries the number of seconds elapsed in `arg1`. While fewer than 30 have passed,
     * it shows the remaining time and posts the next tick one second later. Trace: arg1=1 shows
     * 29, arg1=29 shows 1, and arg1=30 restores the resend text and re-enables the button.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TAG_COUNT_DOWN) {
                int arg1 = msg.arg1;
                if (arg1 < MAX_COUNT_DOWN) {
                    send_verification_code.setText(getResources().getString(R.string.verification_code_cunt_down, "" + (MAX_COUNT_DOWN - arg1)));
                    Message message = Message.obtain();
                    message.what = TAG_COUNT_DOWN;
                    message.arg1 = ++arg1;
                    myHandler.sendMessageDelayed(message, 1000);
                } else {
                    send_verification_code.setText(getResources().getString(R.string.resend_verification_code));
                    send_verification_code.setEnabled(true);
                }
            }
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the looper of that thread.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Disables the button at once, shows 30, and schedules the first tick with arg1=1 after one
     * second. The whole countdown therefore lasts 30 seconds.
     */
    private void startCountDown() {
        send_verification_code.setEnabled(false);
        send_verification_code.setText(getResources().getString(R.string.verification_code_cunt_down, "" + MAX_COUNT_DOWN));
        Message message = Message.obtain();
        message.what = TAG_COUNT_DOWN;
        message.arg1 = 1;
        myHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Switches every step-dependent view from `type`. The send-code button is hidden in step two,
     * and the next button's label changes between next and complete.
     */
    private void initType() {
        modify_model_1.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        modify_model_2.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        send_verification_code.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        btn_next.setText(getString(type == 0 ? R.string.next_step : R.string.complete));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // In step two, back returns to step one and keeps the entered email and code. In
                // step one, back closes the activity.
                if (type == 1) {
                    type = 0;
                    initType();
                } else {
                    finish();
                }
                break;
            case R.id.btn_next:
                // The keyboard is hidden and the network checked before either step's request.
                // With no network, only a toast is shown.
                InputMethodUtils.hide(this);
                if (!NetUtil.isNetworkAvailable(this)) {
                    ToastUtil.getInstance().showToastBottom(this, R.string.network_none);
                    return;
                }
                if (type == 0) {
                    validateVerificationCode();
                } else {
                    // A failed local check has already shown its own toast, so the request is
                    // simply skipped.
                    if (!validatePassword()){
                        return;
                    }
                    if (isModifyState){
                        modifyEmailPassword();
                    }

                }

                break;
            case R.id.email_address_delete:
                mm1_email.setText("");
                break;
            case R.id.email_code_delete:
                mm1_email_vaildate_code.setText("");
                break;
            case R.id.iv_delete1:
                mm2_email_password.setText("");
                break;
            case R.id.iv_delete2:
                mm2_email_password_again.setText("");
                break;
            case R.id.iv_eye1:
                // The selected state of the eye icon means the password is shown. Each tap flips
                // it and swaps the transformation between masked and plain. The cursor is then
                // placed at the end of the text.
                iv_eye1.setSelected(!iv_eye1.isSelected());

                if (!iv_eye1.isSelected()) {
                    mm2_email_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mm2_email_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                mm2_email_password.setSelection(mm2_email_password.getText().toString().length());

                break;
            case R.id.iv_eye2:
                iv_eye2.setSelected(!iv_eye2.isSelected());

                if (!iv_eye2.isSelected()) {
                    mm2_email_password_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mm2_email_password_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                mm2_email_password_again.setSelection(mm2_email_password_again.getText().toString().length());
                break;
            case R.id.send_verification_code:
                InputMethodUtils.hide(this);
                if (!NetUtil.isNetworkAvailable(this)) {
                    ToastUtil.getInstance().showToastBottom(this, R.string.network_none);
                    return;
                }
                sendVerificationCode();
                break;
        }
    }

   /**
    * Receives the success messages posted from the request callbacks and turns them into screen
    * changes: the step switch or the jump to the login screen.
    */
   private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == verification_code_value) {
                handleNextStep();
            } else if (msg.what == handle_modify_value) {
                handleModifyResult();
            }
        }
    };

    private void handleNextStep() {
        // Only reached after the server accepts the code, so step two cannot be shown without a
        // verified code.
        type = 1;
        initType();
    }

    private void handleModifyResult() {
        // Opens the email login screen with a right-in transition. This activity is not finished
        // here.
        ActivityTrans.startActivityRightIn(ModifyEmailPasswordActivity.this, new Intent(ModifyEmailPasswordActivity.this, EmailLoginActivity.class));
    }

    /**
     * Sends "2", the trimmed email from step one and both trimmed passwords. Only a `RESULT_OK`
     * code leads to the login screen; any other code shows the server's message.
     */
    private void modifyEmailPassword() {
        EmailService.modifyEmailPassword("2",
                mm1_email.getText().toString().trim(),
                mm2_email_password.getText().toString().trim(),
                mm2_email_password_again.getText().toString().trim(), new ResultSubscriber<BaseResultBean>(ConfigLoader.getContext()) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        initProgressDialog(true);
                    }

                    @Override
                    public void onSuccess(BaseResultBean response) {

                        // A null response is reported with the generic `ERROR_404` text and
                        // nothing else happens.
                        if (null == response) {
                            ToastUtil.getInstance().showToastBottom(ModifyEmailPasswordActivity.this, ErrorUtil.ERROR_404);
                            return;
                        }

                        if (BaseResultBean.RESULT_OK.equals(response.getCode())) {
                            handler.sendEmptyMessage(handle_modify_value);
                        } else {
                            ToastUtil.getInstance().showToastBottom(ModifyEmailPasswordActivity.this, response.getCodeInfo());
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
     * Checks the address with the server before any code is sent, passing "2" and null as the
     * first two arguments. Only the code "-9" continues to `sendEmailCode`. Any other code,
     * `RESULT_OK` included, becomes a toast.
     */
    private void check(String email_content) {
        EmailService.checkAccountUser("2",
                null,
                email_content, new ResultSubscriber<BaseResultBean>(ConfigLoader.getContext()) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        initProgressDialog(true);
                    }

                    @Override
                    public void onSuccess(BaseResultBean response) {

                        if (null == response) {
                            ToastUtil.getInstance().showToastBottom(ModifyEmailPasswordActivity.this, ErrorUtil.ERROR_404);
                            return;
                        }

                        if ("-9".equals(response.getCode())){
                            sendEmailCode(email_content);
                        } else {
                            if (BaseResultBean.RESULT_OK.equals(response.getCode())){
                                // A `RESULT_OK` from this check is rewritten to "-12" before the
                                // lookup. Every code, after this rewrite, is parsed as an integer
                                // and mapped to text by `HttpErrorUtil`.
                                response.setCode("-12");
                            }
                            ToastUtil.getInstance().showToastBottom(ModifyEmailPasswordActivity.this, HttpErrorUtil.getErrorCodeMessage(Integer.parseInt(response.getCode())));
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        initProgressDialog(false);
                    }
                });
    }

    private void sendVerificationCode() {
        // This looks up the same view as `mm1_email`: the same container and the same id.
        FontEditText fontEditText = (FontEditText) modify_model_1.findViewById(R.id.email_address_input);
        String email_content = fontEditText.getText().toString().trim();
        // Empty or badly formed addresses stop here with a toast, so no request is sent.
        if (!validateEmail(email_content)) {
            return;
        }
        //发送邮箱验证码


        check(email_content);
    }

    /**
     * Asks the server to email a code. The countdown starts only on `RESULT_OK`, so the resend
     * button stays enabled after a failed send.
     */
    private void sendEmailCode(String email_content) {
        EmailService.sendEmailCode(email_content, new ResultSubscriber<BaseResultBean>(ConfigLoader.getContext()) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(BaseResultBean response) {

                if (null == response) {
                    ToastUtil.getInstance().showToastBottom(ModifyEmailPasswordActivity.this, ErrorUtil.ERROR_404);
                    return;
                }

                if (BaseResultBean.RESULT_OK.equals(response.getCode())) {
                    startCountDown();
                } else {
                    ToastUtil.getInstance().showToastBottom(ModifyEmailPasswordActivity.this, response.getCodeInfo());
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
     * Both entries are trimmed and must be equal and non-empty. Traces: both empty shows only the
     * empty toast, because the two values are equal; one empty shows the empty toast and then the
     * mismatch toast; "ab" against "ac" shows only the mismatch toast.
     */
    private boolean validatePassword() {
        String email_password = mm2_email_password.getText().toString().trim();
        String email_password_again = mm2_email_password_again.getText().toString().trim();
        if (Objects.equals(email_password, email_password_again) && !TextUtils.isEmpty(email_password)) {
            return true;
        } else {
            if (TextUtils.isEmpty(email_password) || TextUtils.isEmpty(email_password_again)) {
                ToastUtil.getInstance().showToastBottom(this, getString(R.string.email_check_np));
            }
            if (!Objects.equals(email_password, email_password_again)) {
                ToastUtil.getInstance().showToastBottom(this, getString(R.string.email_check_np_valid));
            }
            return false;
        }
    }

    /**
     * Sends the trimmed email and code for checking. An empty code is rejected locally first. On
     * `RESULT_OK` the step switch is posted through `handler`; otherwise the server's message is
     * shown.
     */
    private void validateVerificationCode() {
        String disposable_email = mm1_email.getText().toString().trim();
        String code = mm1_email_vaildate_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showToastBottom(this, getString(R.string.email_code_empty));
            return;
        }
        EmailService.validateEmailVerificationCode(disposable_email, code, new ResultSubscriber<BaseResultBean>(ConfigLoader.getContext()) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(BaseResultBean response) {

                if (null == response) {
                    ToastUtil.getInstance().showToastBottom(ModifyEmailPasswordActivity.this, ErrorUtil.ERROR_404);
                    return;
                }

                if (BaseResultBean.RESULT_OK.equals(response.getCode())) {

                    handler.sendEmptyMessage(verification_code_value);
                } else {
                    ToastUtil.getInstance().showToastBottom(ModifyEmailPasswordActivity.this, response.getCodeInfo());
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
     * Returns true only for a non-empty address that `EmailUtils.isEmail` accepts, and shows a
     * different toast for each of the two failures.
     */
    private boolean validateEmail(String email_content) {
        if (TextUtils.isEmpty(email_content)) {
            ToastUtil.getInstance().showToastBottom(this, getString(R.string.email_check_empty));
            return false;
        }

        if (!EmailUtils.isEmail(email_content)) {
            ToastUtil.getInstance().showToastBottom(this, getString(R.string.email_check_address_valid));
            return false;
        }

        return true;
    }

}
