/*
 * Runs the email sign-up screen, where the user enters an address, asks for a verification code,
 * types a password twice and submits. Asking for a code first checks the address with
 * EmailService.checkAccountUser, then calls sendVerificationCode, and on success starts a
 * 30-second countdown that MyHandler drives by re-posting delayed messages to itself. The
 * next-step button validates the inputs locally and then goes through validateVerificationCode,
 * which posts to the handler field so that registerEmail runs. registerEmail submits the data,
 * stores the returned session through saveUserData and opens RegisterSuccessActivity. Each network
 * call shows the progress dialog in onStart and hides it in onCompleted.
 */
package com.snail.jj.block.login.ui.register;

import android.app.Activity;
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.snail.http.api.server.EmailService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.login.util.HttpErrorUtil;
import com.snail.jj.db.base.MySQLiteHelper;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.net.product.bean.BaseLoginBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.SSOLoginBean;
import com.snail.jj.statusbar.StatusBarUtil;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.EmailUtils;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.fonts.FontEditText;
import com.snail.jj.xmpp.XmppTools;
import com.tamic.novate.config.ConfigLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Objects;

/**
 * 邮箱注册
 */
public class EmailRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final String TAG = EmailRegisterActivity.class.getSimpleName();
    /**
     * The "what" code for countdown messages on myHandler. MyHandler compares against the literal
     * 0, so this value has to stay 0.
     */
    private final int TAG_COUNT_DOWN = 0;
    /**
     * Number of one-second ticks in the countdown. startCountDown writes the first value as the
     * literal text "30", so both must change together.
     */
    private final int MAX_COUNT_DOWN = 30;

    private TextView tv_cancel;
    private Button btn_next_step;
    private FontEditText email_address_input;    //邮箱地址输入
    private FontEditText email_code_input;     //验证码输入
    private FontEditText email_cipher_input;   //密码输入
    private FontEditText email_cipher_again_input;   //密码重输入
    private TextView em_verification_code;   //验证码
    private ImageView email_address_delete;   //邮箱地址清除按钮
    private ImageView email_code_delete;   //验证码清除按钮
    private ImageView email_cipher_delete;   //密码清除按钮
    private ImageView email_cipher_again_delete;   //重输密码清除按钮
    private ImageView iv_eye1; //密码可视化开关
    private ImageView iv_eye2; //密码可视化开关

    /**
     * The "what" code that makes the handler field call registerEmail. It is only ever sent to
     * that handler, never to myHandler.
     */
    private static final int verification_code_value = 1;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and every
     * countdown update runs there.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * One Gson instance parses the registration response twice: once as BaseLoginBean and once as
     * SSOLoginBean.
     */
    private Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置statusBar 文字颜色以及背景
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 30);
        StatusBarUtil.setLightMode(this);
        // The theme is set before setContentView so the layout is inflated with BlueTheme.
        setTheme(R.style.BlueTheme);
        setContentView(R.layout.activity_email_register);
        //加载页面控件
        initView();
    }

    /**
     * Binds every view, attaches a text watcher to each of the four inputs and routes all clicks
     * to onClick. The next-step button starts disabled.
     */
    private void initView() {
        tv_cancel = (TextView) findViewById(R.id.cancel);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        email_address_input = (FontEditText) findViewById(R.id.email_address_input);
        email_code_input = (FontEditText) findViewById(R.id.email_code_input);
        email_cipher_input = (FontEditText) findViewById(R.id.email_cipher_input);
        email_cipher_again_input = (FontEditText) findViewById(R.id.email_cipher_again_input);
        em_verification_code = (TextView) findViewById(R.id.em_verification_code);
        email_address_delete = (ImageView) findViewById(R.id.email_address_delete);
        email_code_delete = (ImageView) findViewById(R.id.email_code_delete);
        email_cipher_delete = (ImageView) findViewById(R.id.email_cipher_delete);
        email_cipher_again_delete = (ImageView) findViewById(R.id.email_cipher_again_delete);
        iv_eye1 = (ImageView) findViewById(R.id.iv_eye1);
        iv_eye2 = (ImageView) findViewById(R.id.iv_eye2);

        // Only the email field gates the next-step button and the code button. The other three
        // fields only toggle their clear icons.
        email_address_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = email_address_input.getText().toString();
                // An empty address disables both the next-step button and the code button. Any
                // typed text enables them again, even while a countdown is running.
                btn_next_step.setEnabled(!TextUtils.isEmpty(content));
                email_address_delete.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                em_verification_code.setEnabled(!TextUtils.isEmpty(content));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shows the clear icon for the code field only while it has text.
        email_code_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = email_code_input.getText().toString();
                email_code_delete.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same pattern for the first password field.
        email_cipher_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = email_cipher_input.getText().toString();
                email_cipher_delete.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same pattern for the repeated password field.
        email_cipher_again_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = email_cipher_again_input.getText().toString();
                email_cipher_again_delete.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_cancel.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
        em_verification_code.setOnClickListener(this);
        email_address_delete.setOnClickListener(this);
        email_code_delete.setOnClickListener(this);
        email_cipher_delete.setOnClickListener(this);
        email_cipher_again_delete.setOnClickListener(this);
        iv_eye1.setOnClickListener(this);
        iv_eye2.setOnClickListener(this);

        // Disabled at start because the email field is empty; the email watcher enables it once
        // text is typed.
        btn_next_step.setEnabled(false);
    }

    //发送验证码后倒计时计时器
    private void startCountDown() {
        // Drops any pending tick so that a second send cannot leave two countdown chains updating
        // the same label.
        myHandler.removeMessages(TAG_COUNT_DOWN);
        em_verification_code.setEnabled(false);
        em_verification_code.setText(getResources().getString(R.string.verification_code_cunt_down, "30"));
        Message message = Message.obtain();
        message.what = TAG_COUNT_DOWN;
        // arg1 counts elapsed seconds. The first tick arrives after 1000 ms with count 1.
        message.arg1 = 1;
        myHandler.sendMessageDelayed(message, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.btn_next_step: //下一步
                // Without a network connection the button only shows a toast; no validation or
                // request happens.
                if (!NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    ToastUtil.getInstance().showToastBottom(this, R.string.network_none);
                    return;
                }
                handleNextStep();
                break;
            case R.id.email_address_delete: //邮件地址删除
                // Clearing the text fires that field's watcher, which hides the clear icon again
                // (and, for the email field, disables both buttons).
                email_address_input.setText("");
                break;
            case R.id.email_code_delete: //邮件验证码删除
                email_code_input.setText("");
                break;
            case R.id.email_cipher_delete: //密码删除
                email_cipher_input.setText("");
                break;
            case R.id.email_cipher_again_delete: //再次输入密码删除
                email_cipher_again_input.setText("");
                break;
            case R.id.em_verification_code:  //验证码点击逻辑
                // The keyboard is hidden before any toast so it does not cover the bottom toast.
                InputMethodUtils.hide(this);
                if (!NetUtil.isNetworkAvailable(EmailRegisterActivity.this)) {
                    ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this, R.string.network_none);
                    return;
                }
                final String email = email_address_input.getText().toString().trim();

                if (TextUtils.isEmpty(email)) {
                    ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this,
                            getString(R.string.email_check_empty));
                    return;
                }
                if (!EmailUtils.isEmail(email)) {
                    ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this,
                            getString(R.string.email_check_address_valid));
                    return;
                }
                // The code is sent only after this account check returns RESULT_OK. Any other code
                // is turned into a message through HttpErrorUtil.
                EmailService.checkAccountUser("2", null, email, new ResultSubscriber<BaseResultBean>(ConfigLoader.getContext()) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        initProgressDialog(true);
                    }

                    @Override
                    public void onSuccess(BaseResultBean model) {
                        // A null body is reported with the generic ERROR_404 text and the code is
                        // not sent.
                        if (model == null) {
                            ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this, ErrorUtil.ERROR_404);
                            return;
                        }
                        if (BaseResultBean.RESULT_OK.equals(model.getCode())) {
                            sendVerificationCode(email);
                        } else {
                            ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this, HttpErrorUtil.getErrorCodeMessage(Integer.parseInt(model.getCode())));
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        initProgressDialog(false);
                    }
                });
                break;
            case R.id.iv_eye1: //密码可视化开关
                // Each tap flips the selected state. Selected shows the password as plain text;
                // unselected masks it again.
                iv_eye1.setSelected(!iv_eye1.isSelected());
                if (!iv_eye1.isSelected()) {
                    email_cipher_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    email_cipher_input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Moves the cursor to the end of the text so editing continues there after the
                // display mode changes.
                email_cipher_input.setSelection(email_cipher_input.getText().toString().length());
                break;
            case R.id.iv_eye2: //密码可视化开关
                // Same toggle for the repeated password field, driven by its own selected state.
                iv_eye2.setSelected(!iv_eye2.isSelected());
                if (!iv_eye2.isSelected()) {
                    email_cipher_again_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    email_cipher_again_input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                email_cipher_again_input.setSelection(email_cipher_again_input.getText().toString().length());
                break;
        }

    }

    //点击下一步操作
    private void handleNextStep() {
        //验证用户名
        final String email = email_address_input.getText().toString().trim();
        // The email checks repeat the ones on the code button, because the user can press next
        // without ever requesting a code.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this,
                    getString(R.string.email_check_empty));
            return;
        }
        if (!EmailUtils.isEmail(email)) {
            ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this,
                    getString(R.string.email_check_address_valid));
            return;
        }
        // One toast covers both a mismatch and an empty password, because validatePassword returns
        // false in either case.
        if (!validatePassword()) {
            ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this,
                    getString(R.string.email_check_password_discord));
            return;
        }

        // With false, only an empty code is rejected here, and registration is queued without the
        // server-side code check.
        validateVerificationCode(false);
    }

    /**
     * 验证密码
     */
    private boolean validatePassword() {
        String newPwd = email_cipher_input.getText().toString().trim();
        String newPwdAgain = email_cipher_again_input.getText().toString().trim();
        // Both values are trimmed before comparing, so "abc " and "abc" match. Two empty fields
        // are equal but still rejected by the emptiness test.
        return Objects.equals(newPwd, newPwdAgain) && !TextUtils.isEmpty(newPwd);
    }

    /**
     * 提交数据，注册账号
     */
    private void registerEmail() {
        // The trimmed address becomes the user name, and the trimmed password is what is sent and
        // later saved.
        final String userName = email_address_input.getText().toString().trim();
        final String password = email_cipher_input.getText().toString().trim();
        String code = email_code_input.getText().toString().trim();

        // Registers with the typed code and password. The response body arrives as a raw string
        // that is parsed below.
        EmailService.registerSingIn(userName, "0", "2", code, password, "", "", new ResultStringSubscriber(ConfigLoader.getContext()) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(String model) {
                if (!TextUtils.isEmpty(model)) {
                    // First parse only to read the result code. On "success", the same string is
                    // parsed again in saveUserData.
                    BaseLoginBean loginBean = mGson.fromJson(model, BaseLoginBean.class);
                    if ("success".equals(loginBean.getCode())) {
                        //保存账号，登录state
                        saveUserData(userName, password, model);
                        // The success screen opens only after saveUserData has stored the session,
                        // so it starts with the new account already in place.
                        Intent intent = new Intent(EmailRegisterActivity.this, RegisterSuccessActivity.class);
                        ActivityTrans.startActivityLeftIn(EmailRegisterActivity.this, intent);
                    } else {
                        ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this, HttpErrorUtil.getErrorCodeMessage(Integer.parseInt(loginBean.getCode())));
                    }
                } else {
                    // An empty body is treated like a missing resource and shown with the
                    // ERROR_404 text.
                    ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this, ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                // After the base class handles the error, its message is shown to the user as
                // well.
                ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this, e.getMessage());

            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }

    /**
     * Persists the session taken from the registration response. The account id from
     * message.user.sUserId becomes the stored account name and the analytics profile id.
     */
    private void saveUserData(String userName, String loginPwd, String content) {
        SSOLoginBean loginBean = mGson.fromJson(content, SSOLoginBean.class);
        SSOLoginBean.MessageBean messageBean = loginBean.getMessage();
        String accountName = messageBean.getUser().getSUserId();
        MobclickAgent.onProfileSignIn(accountName);
        // 保存用户名
        AccountUtils.saveAccountName(accountName);
        // The account name is saved before the current database is shut down and its name
        // re-initialized, and the database factory is reset only at the very end.
        MySqlFactory.shutDb();
        MySQLiteHelper.initDbName();
        //保存用户登录服务号还是普通用户
        AccountUtils.saveUserLoginIsByServerNum(XmppTools.getInstance().isServeChatByJid(accountName));
        //保存用户手机号
        AccountUtils.saveUserPhoneNum(messageBean.getUser().getSMobile());
        //保存姓名
        AccountUtils.saveName(messageBean.getUser().getSName());
        //保存安全手机号
        AccountUtils.saveSecurityMobile(messageBean.getUser().getSSecurityMobile());

        // An empty password is not saved. Registration always passes the trimmed typed password,
        // which validatePassword has already ensured is not empty.
        if (!TextUtils.isEmpty(loginPwd)) { // 保存密码
            AccountUtils.savePassword(loginPwd);
        }
        // User preferences are torn down and rebuilt for the new account before the ticket from
        // the response is stored as the token.
        SpUserUtils.getInstance().destroy();
        SpUserUtils.getInstance().init(MyApplication.getInstance().getApplicationContext());
        SpUserUtils.getInstance().setToken(messageBean.getTicket());
        // 重置请求客户端
        ClientFactory.clear();
        //保持登录状态
        AccountUtils.saveLogoutByUser(false);
        //保存登录名冲突状态
        AccountUtils.saveLoginConflict(false);

        // The address the user typed is stored as the email, separate from the account id saved
        // earlier.
        AccountUtils.saveUserEmail(userName);
        MySqlFactory.getInstance().reset();
    }

    /**
     * The registration step is deferred to this handler, so registerEmail runs on a later pass of
     * the looper rather than inside the current call.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only verification_code_value triggers registration; other message codes are ignored.
            if (msg.what == verification_code_value) {
                //验证码验证通过，注册账号
                registerEmail();
            }
        }
    };

    /**
     * With isServer true, the code is first checked through validateEmailVerificationCode and
     * registration is queued only on RESULT_OK. With false, the check is skipped.
     */
    private void validateVerificationCode(boolean isServer) {
        final String email = email_address_input.getText().toString().trim();
        String code = email_code_input.getText().toString().trim();
        // An empty code stops here in both modes, so registerEmail is never reached without some
        // code.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this,
                    getString(R.string.email_code_empty));
            return;
        }
        if (!isServer) {
            handler.sendEmptyMessage(verification_code_value);
            return;
        }
        EmailService.validateEmailVerificationCode(email, code, new ResultSubscriber<BaseResultBean>(ConfigLoader.getContext()) {
            @Override
            public void onSuccess(BaseResultBean model) {
                if (model == null) {
                    ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this, ErrorUtil.ERROR_404);
                    return;
                }
                if (BaseResultBean.RESULT_OK.equals(model.getCode())) {
                    //验证码验证通过，注册账号
                    handler.sendEmptyMessage(verification_code_value);
                } else {
                    // Rejections show the server's own codeInfo text, unlike the account check,
                    // which maps codes locally.
                    ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this, model.getCodeInfo());
                }
            }
        });
    }

    private void sendVerificationCode(String email) {
        // Reached only after checkAccountUser succeeds. No progress dialog is shown for this
        // request.
        EmailService.sendEmailCode(email, new ResultSubscriber<BaseResultBean>(ConfigLoader.getContext()) {
            @Override
            public void onSuccess(BaseResultBean model) {
                if (model == null) {
                    ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this, ErrorUtil.ERROR_404);
                    return;
                }
                if (BaseResultBean.RESULT_OK.equals(model.getCode())) {
                    // The countdown starts only after the server confirms the send, so a failed
                    // send leaves the code button enabled.
                    startCountDown();
                } else {
                    ToastUtil.getInstance().showToastBottom(EmailRegisterActivity.this, model.getCodeInfo());
                }
            }
        });
    }

    //Handler for updating the countDown clock
    private class MyHandler extends Handler {
        /**
         * Each message updates the label and schedules the next one, so the chain keeps going
         * without a timer object.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int count = msg.arg1;
                // With count 1 the label shows 29, with count 29 it shows 1, and the message with
                // count 30 restores the resend text. That is about 30 seconds after the tap.
                if (count < MAX_COUNT_DOWN) {
                    em_verification_code.setText(getResources().getString(R.string.verification_code_cunt_down, "" + (MAX_COUNT_DOWN - count)));
                    Message message = Message.obtain();
                    message.what = TAG_COUNT_DOWN;
                    message.arg1 = count + 1;
                    myHandler.sendMessageDelayed(message, 1000);
                } else {
                    em_verification_code.setText(getResources().getString(R.string.resend_verification_code));
                    // The button is enabled again only when the chain ends, and the label then
                    // reads as a resend prompt.
                    em_verification_code.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 1 with RESULT_OK closes this screen with the right-out
        // transition.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ActivityTrans.finishActivityRightOut(this);
        }

    }
}
