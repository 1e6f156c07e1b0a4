/*
 * Drives the email login screen, which has a password mode and a verification-code mode sharing
 * one next button. Actual login goes to EmailLoginPresenter, and the activity implements
 * ILoginView for the presenter's progress-dialog callbacks. The int field type picks the mode:
 * initType swaps the visible blocks, and every mode switch refills the shown email box from
 * AccountUtils. Pressing next either logs in directly or, after repeated recent failures, first
 * starts a validation service; its ValidateEvent may open a ValidateDialogFragment, whose callback
 * re-enters login with an id and code. Sending a code first checks the address through
 * EmailService and then runs a 30-second resend countdown on a Handler, while a receiver
 * registered in onCreate and removed in onDestroy shows or hides a database-upgrade dialog.
 */
package com.snail.jj.block.login.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.snail.http.api.server.EmailService;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.download.AppDownLoadManage;
import com.snail.jj.block.login.presenter.EmailLoginPresenter;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.login.util.HttpErrorUtil;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.block.personal.ui.activity.ModifyEmailPasswordActivity;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.service.ValidateIntentService;
import com.snail.jj.statusbar.StatusBarUtil;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.CustomDialog;
import com.snail.jj.utils.EmailUtils;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.validate.ValidateDialogFragment;
import com.snail.jj.validate.ValidateEvent;
import com.snail.jj.widget.fonts.FontEditText;
import com.snail.jj.widget.fonts.FontTextView;
import com.snail.jj.xmpp.bean.MessageBean;
import com.squareup.otto.Subscribe;

import java.util.Objects;

/**
 *     邮箱登录
 */
public class EmailLoginActivity extends BaseFragmentActivity implements View.OnClickListener, ILoginView,ValidateDialogFragment.CallBack {

    private final String TAG = EmailLoginActivity.class.getSimpleName();

    /**
     * Built in onCreate before the layout is set and released first thing in onDestroy; every
     * login request and the auto-login start pass through it.
     */
    private EmailLoginPresenter emailLoginPresenter;

    /**
     * Intent extra written by autoLoginIntent and read once in onCreate; when it is absent the
     * default false applies, so a plain start only shows the form.
     */
    private static final String KEY_AUTO_LOGIN = "key_auto_login";

    /**
     * One slot shared by the login dialog and the database-upgrade dialog: whichever is created
     * first is reused by the other show method until dismissProgressDialog clears it.
     */
    private Dialog mProgressDialog; //登录进度
    /**
     * Only 0 and 1 are ever assigned, and every branch tests type == 0, so any other value would
     * behave as code mode.
     */
    private int type = 0;//0：密码登录   1：验证登录

    private FontEditText vm_email;
    private FontEditText vm_verification_code;
    private ImageView vm_email_address_delete;//邮箱输入框删除按钮
    private ImageView vm_email_cipher_delete;//验证码输入框删除按钮

    private FontEditText pm_email;
    private FontEditText pm_password;
    private ImageView pm_email_address_delete;//邮箱输入框删除按钮
    private ImageView pm_email_cipher_delete;//密码输入框删除按钮

    private Button btn_next_step;
    private FontTextView login_foget;
    private FontTextView send_verification_code;

    private LinearLayout verification_mode; //验证码登录区块
    private LinearLayout password_mode; //密码登录区块
    private ImageView pm_iv_eye;//输入密码mode

    private MessageBean shareMessageBean;
    /**
     * Kept so the same instance can be unregistered in onDestroy; stays null if registration never
     * ran, which the unregister path checks.
     */
    private SqlUpgradeReceiver mSqlReceiver;

    private FontTextView tv_cancel;//取消；切换模式按钮
    private FontTextView login_SMS_verification;//短信验证按钮
    private RelativeLayout auxiliary_info;

    private boolean isServerNumLogin;//是否是服务器编号登录

    /**
     * The message "what" code for countdown ticks; startCountDown removes pending messages by this
     * code before starting a new chain.
     */
    private final int TAG_COUNT_DOWN = 0;
    /**
     * Countdown length in seconds, with one tick message per second.
     */
    private final int MAX_COUNT_DOWN = 30;//最大递减30秒
    /**
     * Created lazily on the first throttled next press and reused afterwards; onValidateEvent
     * dismisses it.
     */
    private Dialog loadingDialog;

    /**
     * Created during construction, so it uses the main thread's looper and handleMessage may
     * update views directly.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Each tick carries in arg1 how many seconds have passed; the handler shows the remaining
     * count and posts the next tick itself, so the chain ends on its own. Example: arg1 = 1 shows
     * 29 and schedules arg1 = 2; arg1 = 29 shows 1 and schedules 30; arg1 = 30 fails inum < 30,
     * shows the resend text and re-enables the button.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TAG_COUNT_DOWN) {
                int inum = msg.arg1;
                if (inum < MAX_COUNT_DOWN) {
                    send_verification_code.setText(getResources().getString(R.string.verification_code_cunt_down,"" + (MAX_COUNT_DOWN - inum)));

                    Message message1 = Message.obtain();
                    message1.what = TAG_COUNT_DOWN;
                    message1.arg1 = inum + 1;
                    myHandler.sendMessageDelayed(message1,1000);
                }else {
                    send_verification_code.setText(getResources().getString(R.string.resend_verification_code));
                    send_verification_code.setEnabled(true);
                }
            }
        }
    }

    /**
     * Starts this screen with KEY_AUTO_LOGIN set to true and a slide-in-from-right transition;
     * onCreate then calls autoLogin once the views exist.
     */
    public static void autoLoginIntent(Context context){
        Intent intent = new Intent(context, EmailLoginActivity.class);
        intent.putExtra(KEY_AUTO_LOGIN, true);
        ActivityTrans.startActivityRightIn(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorPrimaryDark), 30);
        StatusBarUtil.setLightMode(this);

        ClientFactory.clear();
        // Paired with destroyActivity, which runs as the very last step of onDestroy.
        MyApplication.getInstance().createActivity(this);
        SwitchLanguageUtil.getInstance().changeLanAndTheme(this);//设置语言和主题

        emailLoginPresenter = new EmailLoginPresenter(this);

        setContentView(R.layout.activity_email_login);

        // Uses the boolean overload defined below; the matching false call in onDestroy
        // unregisters the same receiver.
        registerReceiver(true);

        initView();

        // Auto-login runs last, after initView, because it shows the progress dialog and hands
        // control to the presenter.
        if (getIntent().getBooleanExtra(KEY_AUTO_LOGIN, false)) autoLogin();
    }

    /**
     * 初始化View
     */
    private void initView(){

        btn_next_step      = (Button) findViewById(R.id.btn_next_step);
        tv_cancel   = (FontTextView) findViewById(R.id.cancel);
        verification_mode   = (LinearLayout) findViewById(R.id.verification_mode);
        password_mode      = (LinearLayout) findViewById(R.id.password_mode);
        auxiliary_info = (RelativeLayout) findViewById(R.id.auxiliary_info);

        // Both mode blocks reuse the same child ids, so each view is looked up inside its own
        // block; a lookup on the activity would return whichever match it finds first.
        vm_email = (FontEditText) verification_mode.findViewById(R.id.email_address_input);
        vm_verification_code = (FontEditText) verification_mode.findViewById(R.id.email_cipher_input);
        vm_email_address_delete = (ImageView) verification_mode.findViewById(R.id.email_address_delete);
        vm_email_cipher_delete = (ImageView) verification_mode.findViewById(R.id.email_cipher_delete);

        pm_email = (FontEditText) password_mode.findViewById(R.id.email_address_input);
        pm_password = (FontEditText) password_mode.findViewById(R.id.email_cipher_input);
        pm_email_address_delete = (ImageView) password_mode.findViewById(R.id.email_address_delete);
        pm_email_cipher_delete = (ImageView) password_mode.findViewById(R.id.email_cipher_delete);
        pm_iv_eye = (ImageView) password_mode.findViewById(R.id.iv_eye);

        login_foget = (FontTextView) findViewById(R.id.login_foget);
        send_verification_code = (FontTextView) findViewById(R.id.send_verification_code);//重新发送按钮

        login_SMS_verification      = (FontTextView) findViewById(R.id.login_SMS_verification);

        tv_cancel.setOnClickListener(this);
        login_foget.setOnClickListener(this);
        login_SMS_verification.setOnClickListener(this);
        send_verification_code.setOnClickListener(this);

        vm_email_address_delete.setOnClickListener(this);
        vm_email_cipher_delete.setOnClickListener(this);
        pm_email_address_delete.setOnClickListener(this);
        pm_email_cipher_delete.setOnClickListener(this);
        pm_iv_eye.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);

        // initType clears the current mode's email box and disables next; the lines below refill
        // it with the stored email and enable next only when that email is non-empty. type is
        // still 0 here, so only password mode is filled.
        initType();
        if (type == 0) {
            pm_email.setText(AccountUtils.getUserEmail());
            btn_next_step.setEnabled(!TextUtils.isEmpty(pm_email.getText().toString()));
        }else {
            vm_email.setText(AccountUtils.getUserEmail());
            btn_next_step.setEnabled(!TextUtils.isEmpty(vm_email.getText().toString()));
        }

        // The watchers are attached after the initial fill, so that fill does not run them, which
        // is why the next button state is set by hand just above.
        vm_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = vm_email.getText().toString();
                // Both email watchers drive the same next button; the box that changed last
                // decides its state.
                btn_next_step.setEnabled(!TextUtils.isEmpty(str));
                vm_email_address_delete.setVisibility(TextUtils.isEmpty(str)?View.GONE:View.VISIBLE);

                // An empty email also disables sending, so the empty check in sendVerificationCode
                // acts as a second guard.
                send_verification_code.setEnabled(!TextUtils.isEmpty(str));//重新发送按钮
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        vm_verification_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = vm_verification_code.getText().toString();
                // Only the delete icon follows the code box; an empty code is rejected later, in
                // validateVerificationCode.
                vm_email_cipher_delete.setVisibility(TextUtils.isEmpty(str)?View.GONE:View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pm_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = pm_email.getText().toString();
                btn_next_step.setEnabled(!TextUtils.isEmpty(str));
                pm_email_address_delete.setVisibility(TextUtils.isEmpty(str)?View.GONE:View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pm_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = pm_password.getText().toString();
                // Only the delete icon follows the password box; the next button depends on the
                // email alone.
                pm_email_cipher_delete.setVisibility(TextUtils.isEmpty(str)?View.GONE:View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        isServerNumLogin = AccountUtils.getUserLoginIsByServerNum();
    }

    /**
     * 初始化type
     */
    private void initType(){
        // Four views switch together: the password block and auxiliary_info show in mode 0, and
        // the code block and resend button show in mode 1.
        verification_mode.setVisibility((type == 0)?View.GONE:View.VISIBLE);
        send_verification_code.setVisibility((type == 0)?View.GONE:View.VISIBLE);
        password_mode.setVisibility((type == 0)?View.VISIBLE:View.GONE);
        auxiliary_info.setVisibility((type == 0)?View.VISIBLE:View.GONE);

        if (type == 0){
            // Clearing fires that box's watcher, which hides its delete icon; next is then forced
            // off whatever the watcher decided.
            pm_email.setText("");
        }else {
            vm_email.setText("");
        }
        btn_next_step.setEnabled(false);
    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver(boolean registerReceiver) {
        // Overloads the platform registerReceiver. true builds a fresh receiver for the upgrade
        // and company-friend-saved actions; false unregisters the stored one and does nothing when
        // none was stored.
        if (registerReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ReceiverActions.ACTION_SQL_UPGRADE);
            filter.addAction(Constants.IntentAction.ACTION_SAVE_COMPANY_FRIEND_COMPLETE);
            mSqlReceiver = new SqlUpgradeReceiver();
            registerReceiver(mSqlReceiver, filter);
        } else {
            if (mSqlReceiver != null) {
                unregisterReceiver(mSqlReceiver);
            }
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown(){
        // Dropping queued ticks first means a second send restarts from 30 instead of leaving two
        // chains that overwrite each other's text.
        myHandler.removeMessages(TAG_COUNT_DOWN);
        send_verification_code.setEnabled(false);
        // Shows the full 30 at once; the first tick, one second later, carries arg1 = 1 and shows
        // 29.
        send_verification_code.setText(getResources().getString(R.string.verification_code_cunt_down,"30"));

        Message message = Message.obtain();
        message.what = TAG_COUNT_DOWN;
        message.arg1 = 1;
        myHandler.sendMessageDelayed(message,1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel://取消按钮
            {
                // In code mode, cancel only switches back to password mode and refills the email.
                // In password mode it reaches onBackPressed, which opens LoginActivity.
                if (type == 1){//验证码登录模式则切换到密码登录模式
                    type = 0;
                    initType();

                    // type was just set to 0, so only the first branch runs here.
                    if (type == 0) {
                        pm_email.setText(AccountUtils.getUserEmail());
                        btn_next_step.setEnabled(!TextUtils.isEmpty(pm_email.getText().toString()));
                    }else {
                        vm_email.setText(AccountUtils.getUserEmail());
                        btn_next_step.setEnabled(!TextUtils.isEmpty(vm_email.getText().toString()));
                    }
                    return;
                }
                onBackPressed();
            }
            break;
            case R.id.btn_next_step://下一步
            {
                InputMethodUtils.hide(this); //隐藏软键盘

                if (!NetUtil.isNetworkAvailable(this)) {
                    ToastUtil.getInstance().showToastBottom(this,R.string.network_none);
                    return;
                }

                //10分钟内登录失败达到3次，先进行验证再登录
                if (System.currentTimeMillis() - SpUtils.getInstance().getLoginInterval() > 10*60*1000l
                        || SpUtils.getInstance().getLoginErrorTimes() < 3) {
                    // Logs in directly when more than 600,000 ms (10 minutes) have passed since
                    // the stored login time, or when fewer than 3 errors are counted. Example: 3
                    // errors with the stored time 4 minutes ago fail both tests and take the else
                    // branch. Empty id and code mean no prior validation.
                    login("","");
                } else {
                    // A loading dialog covers the wait while ValidateIntentService runs; its
                    // outcome arrives in onValidateEvent, which dismisses this dialog.
                    if (loadingDialog == null) {
                        loadingDialog = CustomDialog.getInstance().loadingDialog(this);
                    }
                    loadingDialog.show();
                    startService(ValidateIntentService.newIntent(0, false));
                }
            }
            break;
            case R.id.email_address_delete://清除账号
                // The delete icons share ids across both blocks, so type, not the clicked view,
                // decides which box is cleared.
                if (type == 0){
                    pm_email.setText("");
                }else {
                    vm_email.setText("");
                }
                break;
            case R.id.email_cipher_delete://清除密码
                if (type == 0){
                    pm_password.setText("");
                }else {
                    vm_verification_code.setText("");
                }
                break;
            case R.id.iv_eye://密码的可视化
            {
                // The selected state is the visibility flag: selected shows plain text, unselected
                // masks it.
                pm_iv_eye.setSelected(!pm_iv_eye.isSelected());
                if (!pm_iv_eye.isSelected()){
                    pm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());//不可视
                }else {
                    pm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//可视
                }
                // Changing the transformation can move the cursor, so it is put back at the end of
                // the text.
                pm_password.setSelection(pm_password.getText().toString().length());
            }
            break;
            case R.id.login_SMS_verification://短信验证按钮
            {
                InputMethodUtils.hide(this); //隐藏软键盘

                if (!NetUtil.isNetworkAvailable(this)) {
                    ToastUtil.getInstance().showToastBottom(this,R.string.network_none);
                    return;
                }

                // initType clears vm_email and the else branch below refills it. Both changes run
                // vm_email's watcher, which also enables the resend button when the stored email
                // is non-empty.
                type = 1;
                initType();

                if (type == 0) {
                    pm_email.setText(AccountUtils.getUserEmail());
                    btn_next_step.setEnabled(!TextUtils.isEmpty(pm_email.getText().toString()));
                }else {
                    vm_email.setText(AccountUtils.getUserEmail());
                    btn_next_step.setEnabled(!TextUtils.isEmpty(vm_email.getText().toString()));
                }
            }
            break;
            case R.id.login_foget://忘记密码按钮
            {
                InputMethodUtils.hide(this); //隐藏软键盘

                if (!NetUtil.isNetworkAvailable(this)) {
                    ToastUtil.getInstance().showToastBottom(this,R.string.network_none);
                    return;
                }

                ActivityTrans.startActivityRightIn(this,new Intent(this, ModifyEmailPasswordActivity.class));
            }
            break;
            case R.id.send_verification_code://发送验证码
            {
                InputMethodUtils.hide(this); //隐藏软键盘

                if (!NetUtil.isNetworkAvailable(this)) {
                    ToastUtil.getInstance().showToastBottom(this,R.string.network_none);
                    return;
                }
                // The network check above runs first, so no request starts while offline.
                sendVerificationCode();
            }
            break;
        }
    }

    /**
     * 登录
     * (1) 密码登录
     * (2) 验证码登录
     */
    private void login(String id,String code) {
        // Both the direct path and the validation dialog's callback arrive here; id is passed on
        // as the uuid argument of handleNextStep.
        handleNextStep(id,code);
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // The dialog is shown before the presenter starts, so its menu view is already available
        // to cancel through setmHasCanceled.
        showLoginProgressDialog();
        emailLoginPresenter.startLogin();
    }

    @Override
    public void onClick(String id, String code) {
        // ValidateDialogFragment.CallBack entry: the dialog's id and code go through login, so the
        // presenter receives them along with the credentials.
        login(id,code);
    }

    @Subscribe
    public void onValidateEvent(ValidateEvent event){
        // Events with isDialog set, and any event that arrives while the activity is finishing,
        // are dropped before the loading dialog is touched.
        if (isFinishing() || event.isDialog) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Three outcomes: ignore logs in without validation data, a non-zero result shows its
        // error message, and result 0 opens the validation dialog with the event's code and uuid.
        if (event.ignore) {
            login("","");
        } else if (event.result != 0) {
            ToastUtil.getInstance().showToastBottom(getContext(),event.errorMsg);
        } else {
            ValidateDialogFragment.getInstance(0,event.code,event.uuid).show(getSupportFragmentManager());
        }
    }

    private void handleNextStep(String uuid, String code){
        // Reads the trimmed email and secret of the current mode; requireNonNull throws if a box
        // returns null text.
        String email = type==0? Objects.requireNonNull(pm_email.getText()).toString().trim() :
                Objects.requireNonNull(vm_email.getText()).toString().trim();
        String verification_cipher = type==0? Objects.requireNonNull(pm_password.getText()).toString().trim() :
                Objects.requireNonNull(vm_verification_code.getText()).toString().trim();


        // The email format is checked first in both modes. Password mode then goes straight to the
        // presenter with "2" and no empty check on the password; code mode continues to
        // validateVerificationCode, which logs in with "1".
        if (!EmailUtils.isEmail(email)){
            ToastUtil.getInstance().showToastBottom(this,getString(R.string.email_check_valid));
            return;
        }
        if (type == 0){
            emailLoginPresenter.login("2", email, verification_cipher, uuid, code);
            return;
        }
        // false skips the server pre-check, so the code is sent together with the login request.
        validateVerificationCode(false, uuid, code);//验证码验证
    }

    /**
     * 验证码登录
     * check_verification_cipher：是否先向服务器校验验证码
     */
    private void validateVerificationCode(boolean check_verification_cipher, String uuid, String code){
        // Re-reads both boxes instead of taking them as arguments; in code mode the part after the
        // colon applies.
        String email = type==0? Objects.requireNonNull(pm_email.getText()).toString().trim() :
                Objects.requireNonNull(vm_email.getText()).toString().trim();
        String verification_cipher = type==0? Objects.requireNonNull(pm_password.getText()).toString().trim() :
                Objects.requireNonNull(vm_verification_code.getText()).toString().trim();

        // An empty secret stops here, with a message chosen by mode.
        if (TextUtils.isEmpty(verification_cipher)){
            ToastUtil.getInstance().showToastBottom(this,getString(type==0?R.string.pwd_not_null:R.string.email_check_empty));
            return;
        }

        if (!check_verification_cipher){//不校验验证码
            emailLoginPresenter.login("1", email, verification_cipher, uuid, code);
            return;
        }

        //校验验证码后登录
        EmailService.validateEmailVerificationCode(email, verification_cipher, new ResultSubscriber<BaseResultBean>(getContext()) {
            @Override
            public void onSuccess(BaseResultBean recordBean) {
                // A null body is reported as ErrorUtil.ERROR_404. Only RESULT_OK goes on to the
                // same login call as the unchecked path; any other code shows the server's
                // codeInfo.
                if (recordBean == null) {
                    ToastUtil.getInstance().showToastBottom(EmailLoginActivity.this, ErrorUtil.ERROR_404);
                    return;
                }
                if (BaseResultBean.RESULT_OK.equals(recordBean.getCode())) {//验证码正确

                    //登录
                    emailLoginPresenter.login("1", email, verification_cipher, uuid, code);
                }else {
                    ToastUtil.getInstance().showToastBottom(EmailLoginActivity.this,recordBean.getCodeInfo());
                }
            }
        });
    }
    /*先检测邮箱是否已被注册*/
    private void check(final String email_content){
        // Asks the server about the address, and the response decides whether a code is sent; the
        // progress dialog is turned on in onStart and off in onCompleted around the request.
        EmailService.checkAccountUser("2", null,email_content, new ResultSubscriber<BaseResultBean>(getContext()) {
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(BaseResultBean recordBean) {
                if (recordBean == null) {
                    ToastUtil.getInstance().showToastBottom(EmailLoginActivity.this, ErrorUtil.ERROR_404);
                    return;
                }
                // "-9" is the only code that goes on to sendEmailCode.
                if ("-9".equals(recordBean.getCode())) {//未注册，可以邮箱验证码验证
                    sendEmailCode(email_content);
                }else {
                    // RESULT_OK is rewritten to "-12" so it is shown through the same
                    // error-message lookup. Every other code is parsed as an int for
                    // HttpErrorUtil, so a non-numeric code throws NumberFormatException here.
                    if (BaseResultBean.RESULT_OK.equals(recordBean.getCode()))
                        recordBean.setCode("-12");
                    ToastUtil.getInstance().showToastBottom(EmailLoginActivity.this,HttpErrorUtil.getErrorCodeMessage(Integer.parseInt(recordBean.getCode())));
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
     * 邮箱发送验证码过程
     */
    private void sendVerificationCode(){
        // Always reads vm_email, because the send button is visible only in code mode; empty and
        // malformed addresses get separate messages before any request is made.
        String email = Objects.requireNonNull(vm_email.getText()).toString().trim();
        if (TextUtils.isEmpty(email)){
            ToastUtil.getInstance().showToastBottom(this,getString(R.string.email_check_empty));
            return;
        }
        if (!EmailUtils.isEmail(email)){
            ToastUtil.getInstance().showToastBottom(this,getString(R.string.email_check_address_valid));
            return;
        }
        check(email);   //先检测是否注册
    }

    /**
     * 发送邮箱验证码
     */
    private void sendEmailCode(final String email_content){
        // Only RESULT_OK starts the countdown; a failed send leaves the button as it was, so the
        // user can try again.
        EmailService.sendEmailCode(email_content, new ResultSubscriber<BaseResultBean>(getContext()){
            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(BaseResultBean recordBean) {
                if (recordBean == null) {
                    ToastUtil.getInstance().showToastBottom(EmailLoginActivity.this, ErrorUtil.ERROR_404);
                    return;
                }
                if (BaseResultBean.RESULT_OK.equals(recordBean.getCode())) {//邮箱验证码发送成功

                    startCountDown();//开始倒计时
                }else {

                    ToastUtil.getInstance().showToastBottom(EmailLoginActivity.this,recordBean.getCodeInfo());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }

    private void initProgressDialog(){
        // Builds the login dialog into the shared slot and wires only its menu view; the cancel is
        // recorded on the presenter.
        mProgressDialog = DialogManager.getInstance().createLoginDialog(this);
        mProgressDialog.findViewById(R.id.menu).setOnClickListener(v -> {
            mProgressDialog.dismiss();

            //暂停自动登录
            emailLoginPresenter.setmHasCanceled(true);

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returning RESULT_OK closes this screen with the right-out transition.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ActivityTrans.finishActivityRightOut(this);
        }
    }

    private void showSqlUpdatingDialog() {
        // Reuses whatever dialog is already in the slot and creates the updating dialog only when
        // the slot is empty; it is made non-cancelable so back cannot hide it.
        if (mProgressDialog == null) {
            mProgressDialog = DialogManager.getInstance().createUpdatingDialog(this);
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void showLoginProgressDialog() {
        // Cancelable, unlike the upgrade dialog; if the slot already holds a dialog, that dialog
        // is reused as it is.
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // The slot is cleared only when its dialog was showing, so the next show call builds a
        // fresh one; a dialog that is hidden stays and is reused.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public MessageBean getShareMessage() {
        return shareMessageBean;
    }

    @Override
    public Context getContext() {
        // Satisfies ILoginView and serves as the context for the ResultSubscriber callbacks above.
        return this;
    }

    private class SqlUpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The upgrade action carries a boolean extra under its own name: true shows the
            // non-cancelable updating dialog, while false or missing dismisses. The
            // company-friend-saved action only dismisses.
            if (ReceiverActions.ACTION_SQL_UPGRADE.equals(intent.getAction())) {
                if (intent.getBooleanExtra(ReceiverActions.ACTION_SQL_UPGRADE, false)) {
                    //显示正在升级数据库Dialog
                    showSqlUpdatingDialog();
                } else {
                    //取消正在升级数据Dialog
                    dismissProgressDialog();
                }
            } else if (Constants.IntentAction.ACTION_SAVE_COMPANY_FRIEND_COMPLETE.equals(intent.getAction())) {
                dismissProgressDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is asked whether an update is mandatory after its own onDestroy has run.
        // The receiver is removed before super.onDestroy, and destroyActivity runs last to pair
        // with createActivity.
        emailLoginPresenter.onDestroy();
        dismissProgressDialog();
        //必须更新版本时，关闭下载服务
        if(emailLoginPresenter.ismMustUpdateApp())
            AppDownLoadManage.getInstance().closeDownLoadManage(EmailLoginActivity.this);

        registerReceiver(false);
        super.onDestroy();
        MyApplication.getInstance().destroyActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back always opens LoginActivity with a left-in transition and finishes this screen,
        // instead of the default return to whatever screen was below.
        ActivityTrans.startActivityLeftIn(this,new Intent(this, LoginActivity.class));
        finish();
    }
}
