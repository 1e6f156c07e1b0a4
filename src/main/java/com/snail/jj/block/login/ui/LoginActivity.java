/*
 * Android login screen that signs a user in with a phone number or a server number plus a
 * password, handing the request to LoginPresenter through the ILoginView callbacks. onCreate reads
 * intent extras, init wires the views, and setVisible switches between an empty entry form (mode
 * 0) and a remembered-account form (mode 1). Text watchers and the phone listener keep the login
 * button state in step with the fields. After repeated failures, a tap starts
 * ValidateIntentService; its ValidateEvent arrives over the Otto bus and leads either to a direct
 * login or to ValidateDialogFragment, whose callback logs in with a code and uuid. A broadcast
 * receiver for database upgrades shows or hides the shared progress dialog.
 */
package com.snail.jj.block.login.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.snail.http.client.ClientFactory;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.login.download.AppDownLoadManage;
import com.snail.jj.block.login.presenter.LoginPresenter;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.login.ui.help.PhoneLayout;
import com.snail.jj.block.login.ui.help.PhoneTextView;
import com.snail.jj.block.login.ui.help.SwitchAccountListener;
import com.snail.jj.block.login.ui.register.RegisterActivity;
import com.snail.jj.block.oa.snail.ui.MipcaActivityCapture;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.base.MySQLiteHelper;
import com.snail.jj.event.BusProvider;
import com.snail.jj.service.ValidateIntentService;
import com.snail.jj.statusbar.StatusBarUtil;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.CustomDialog;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.validate.ValidateDialogFragment;
import com.snail.jj.validate.ValidateEvent;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.bean.MessageBean;
import com.squareup.otto.Subscribe;

import java.util.Locale;

/**
 * Acts as the presenter's view, as the listener for DialogManager account-switch dialogs and
 * PhoneLayout changes, and as the ValidateDialogFragment callback that passes a code and uuid back
 * into login.
 */
public class LoginActivity extends AppCompatActivity implements ILoginView, View.OnClickListener, SwitchAccountListener
        , PhoneLayout.OnPhoneNumberChangeListener, ValidateDialogFragment.CallBack {
    private static final String TAG = "LoginActivity";
    private LoginPresenter mLoginPresenter;
    private XCRoundRectImageView personal_img;
    private PhoneTextView phone_text;
    private Button mButton_LoginBtn;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; a null field means nothing
     * was registered.
     */
    private SqlUpgradeReceiver mSqlReceiver;
    private LinearLayout mLinearLayout_Login;
    private EditText mEditText_Password;
    private EditText et_account_server_num;
    private ImageView mImageView_delete2;
    private ImageView mImageView_eye;
    private TextView mTextView_forgetPwd;
    private TextView tv_login_SMS_verification;
    /**
     * Shared by the login dialog and the database-upgrade dialog; it holds whichever one was built
     * first and is set back to null on dismiss, so the next show builds a new one.
     */
    private Dialog mProgressDialog;
    /**
     * Shown while the validation service runs; onValidateEvent dismisses it, and it is reused on
     * later taps.
     */
    private Dialog loadingDialog;
    private RelativeLayout mLinearLayout_content;
    private TextView title;
    private PhoneLayout phoneLayout;
    private TextView tv_cancel,tv_more;//服务器取消
    /**
     * The intent extra stored here is overwritten in init by the remembered account number.
     */
    private String phoneNum ="";
    private String newPwd ="";
    private MessageBean shareMessageBean;
    private ImageView iv_account_delete;
    private View view_login_account;
    /**
     * Read from AccountUtils in init and changed by the account-switch callbacks; it decides which
     * field supplies the account in login and initButtonState.
     */
    private boolean isServerNumLogin=false;//是否使用服务器号码登录
    private static final String KEY_AUTO_LOGIN = "key_auto_login";
    private TextView tv_invitation;//邀请码
    /**
     * Comes from the intent extra or from a scanned code delivered to getInvitationCode.
     */
    private String invitationCode;
    private LinearLayout way_e_mail;//邮箱登录

    /**
     * The flag is read in onCreate for a new instance and in onNewIntent when an existing instance
     * receives the intent.
     */
    public static void autoLoginIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(KEY_AUTO_LOGIN, true);
        ActivityTrans.startActivityRightIn(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 30);
        StatusBarUtil.setLightMode(this);
        ClientFactory.clear();
        MyApplication.getInstance().createActivity(this);
        // Registration must happen before the validation and scan events can arrive; onDestroy
        // removes it.
        BusProvider.getInstance().register(this);
        SwitchLanguageUtil.getInstance().changeLanAndTheme(this);
        phoneNum = getIntent().getStringExtra("phoneNum");
        newPwd =getIntent().getStringExtra("newPwd");
        shareMessageBean = getIntent().getParcelableExtra("key_chat_transmit_item");
        invitationCode = getIntent().getStringExtra("key_invitation_code");
        // With an invitation code, the register screen opens at once, while this screen is still
        // built underneath it.
        if(!TextUtils.isEmpty(invitationCode)){//扫码注册
            gotoRegister();
        }
        // Created before setContentView and init, so later steps can already call the presenter.
        mLoginPresenter = new LoginPresenter(this);
        setContentView(R.layout.ac_login);
        init();
        // phoneNum now holds the number init read from AccountUtils, not the intent extra. An
        // automatic login therefore needs both a remembered number and a newPwd extra.
        if(!TextUtils.isEmpty(phoneNum)&&!TextUtils.isEmpty(newPwd)){
            setVisible(1);
            mButton_LoginBtn.setEnabled(true);
            mEditText_Password.setText(newPwd);
            // performClick goes through the login case of onClick, including its network check and
            // failure-count check.
            mButton_LoginBtn.performClick();
        }
        registerReceiver(true);
        // The receiver only sees upgrade broadcasts sent after registration, so an upgrade already
        // running is shown here.
        if (MySQLiteHelper.sIsSqlUpdating) {
            showSqlUpdatingDialog();
        }
        if (getIntent().getBooleanExtra(KEY_AUTO_LOGIN, false)) {
            autoLogin();
        }
    }

    /**
     * true builds a new receiver for the upgrade and company-friend actions; false unregisters the
     * current one if it exists.
     */
    private void registerReceiver(boolean regist) {
        if (regist) {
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

    private void init() {
        tv_invitation = (TextView) findViewById(R.id.tv_invitation);//邀请码
        tv_invitation.setOnClickListener(this);
        view_login_account = findViewById(R.id.view_login_account);
        et_account_server_num = findViewById(R.id.et_account_server_num);
        iv_account_delete = findViewById(R.id.iv_account_delete);
        personal_img = (XCRoundRectImageView) findViewById(R.id.personal_img);
        title = findViewById(R.id.title);
        phone_text = (PhoneTextView) findViewById(R.id.phone_text);
        phoneLayout = (PhoneLayout) findViewById(R.id.phone_layout);
        tv_cancel = findViewById(R.id.cancel);
        tv_more = findViewById(R.id.more);
        mLinearLayout_Login = (LinearLayout) findViewById(R.id.login_layout);
        mEditText_Password = (EditText) findViewById(R.id.account_passwoed);
        mButton_LoginBtn = (Button) findViewById(R.id.login);
        tv_login_SMS_verification = (TextView) findViewById(R.id.login_SMS_verification);
        mImageView_delete2 = (ImageView) findViewById(R.id.iv_delete2);
        mImageView_eye = (ImageView) findViewById(R.id.iv_eye);
        mTextView_forgetPwd = (TextView) findViewById(R.id.login_foget);
        mLinearLayout_content = (RelativeLayout) findViewById(R.id.login_content);
        way_e_mail = (LinearLayout) findViewById(R.id.way_e_mail);

        // Watchers are attached before the fields are filled below, so each setText runs
        // initButtonState.
        editTextChangedListener(mEditText_Password);
        editTextChangedListener(et_account_server_num);
        phoneLayout.setOnPhoneNumberChangeListener(this);
        // Starts disabled; the initButtonState call at the end enables it once the fields are
        // filled.
        mButton_LoginBtn.setEnabled(false);
        phoneNum = AccountUtils.getUserPhoneNum();
        isServerNumLogin = AccountUtils.getUserLoginIsByServerNum();
        // A remembered number selects the remembered-account layout; otherwise the empty entry
        // form is shown.
        if (!TextUtils.isEmpty(phoneNum)) {
            setVisible(1);
        } else {
            setVisible(0);
        }
        mEditText_Password.setText(TextUtils.isEmpty(AccountUtils.getPassword()) ? "" : AccountUtils.getPassword());
        // Places the caret after the restored password.
        mEditText_Password.setSelection(mEditText_Password.getText().toString().length());
        mButton_LoginBtn.setOnClickListener(this);//登录
        mTextView_forgetPwd.setOnClickListener(this);//忘记密码
        tv_login_SMS_verification.setOnClickListener(this);//短信验证
        mImageView_delete2.setOnClickListener(this);//删除密码
        iv_account_delete.setOnClickListener(this);//删除账号
        mImageView_eye.setOnClickListener(this);//查看密码
        tv_more.setOnClickListener(this);//更多
        tv_cancel.setOnClickListener(this);//服务器号码登出转变
        way_e_mail.setOnClickListener(this);//邮箱登录
        initButtonState();
    }

    /**
     * 0---注销重新配置，1----已经登录的初始化值
     */
    private void setVisible(int i) {
        // Mode 0 clears the password, number and server fields and shows the entry form for the
        // current mode. Any value other than 0 or 1 changes nothing.
        if (i == 0) {
            mEditText_Password.setText("");
            phone_text.setText("");
            et_account_server_num.setText("");
            personal_img.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            mLinearLayout_Login.setVisibility(View.VISIBLE);
            // The title text depends on the mode: server-number login or normal login.
            title.setText(isServerNumLogin ? getResources().getString(R.string.title_login_server) : getResources().getString(R.string.title_login));
            phone_text.setVisibility(View.GONE);
            if(isServerNumLogin){
                phoneLayout.setVisibility(View.GONE);
                view_login_account.setVisibility(View.VISIBLE);
                tv_login_SMS_verification.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.VISIBLE);
                tv_more.setVisibility(View.GONE);
                // Opens the soft keyboard on the field the user must fill first in this mode.
                InputMethodUtils.show(et_account_server_num);
            }else {
                phoneLayout.setVisibility(View.VISIBLE);
                view_login_account.setVisibility(View.GONE);
                tv_login_SMS_verification.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                tv_more.setVisibility(View.VISIBLE);
                InputMethodUtils.show(phoneLayout.findViewById(R.id.phone_number));
            }
        } else if (i == 1) {
            // Mode 1 shows the avatar for the stored account name together with the remembered
            // number.
            personal_img.showImage(AccountUtils.getAccountName());
            personal_img.setVisibility(View.VISIBLE);
            phone_text.setVisibility(View.VISIBLE);
            mLinearLayout_Login.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            if(isServerNumLogin){
                phoneLayout.setVisibility(View.GONE);
                view_login_account.setVisibility(View.VISIBLE);
                tv_login_SMS_verification.setVisibility(View.GONE);
                // In server-number mode the number goes into the editable server field; in phone
                // mode it fills the read-only phone_text.
                et_account_server_num.setText(phoneNum);
            }else {
                phone_text.setVisibility(View.VISIBLE);
                view_login_account.setVisibility(View.GONE);
                tv_login_SMS_verification.setVisibility(View.VISIBLE);
                phone_text.setPhoneNumber(phoneNum);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login://登录
                InputMethodUtils.hide(this);
                // No request is sent without a network; the user only sees a toast.
                if (!NetUtil.isNetworkAvailable(this)) {
                    ToastUtil.getInstance().showToastBottom(this, R.string.network_none);
                    return;
                }
                // Verification is needed when the stored SpUtils timestamp is within 600000 ms and
                // at least 3 errors are recorded. Example: timestamp 5 minutes ago with 3 errors
                // gives 300000 ≤ 600000, so validation starts; 11 minutes ago gives 660000, so
                // login proceeds.
                if (System.currentTimeMillis() - SpUtils.getInstance().getLoginInterval() <= 10 * 60 * 1000
                        && SpUtils.getInstance().getLoginErrorTimes() >= 3) {
                    if (loadingDialog == null) {
                        loadingDialog = CustomDialog.getInstance().loadingDialog(this);
                    }
                    loadingDialog.show();
                    // The outcome comes back as a ValidateEvent handled in onValidateEvent, which
                    // also closes loadingDialog.
                    startService(ValidateIntentService.newIntent(0, false));
                    return;
                }
                // Empty code and uuid mean a login without verification.
                login("", "");
                break;
            case R.id.login_SMS_verification:// 短信验证
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("key_verification_code", "dl_key");
                // Takes the number from the editable phone field when it is visible, otherwise
                // from the remembered number display.
                intent.putExtra("key_register_phone_number", phoneLayout.getVisibility() == View.VISIBLE ? phoneLayout.getPhoneNumber() : phone_text.getText().toString().trim());
                ActivityTrans.startActivityRightIn(this, intent);
                break;
            case R.id.login_foget:// 忘记密码
                InputMethodUtils.hide(this);
                // In server-number mode, "forgot password" only shows an informational dialog and
                // skips the network check.
                if(isServerNumLogin){
                    DialogManager.getInstance().forgetPwdServer(this,R.string.foget_password_actionbar_title,R.string.forget_pwd_server);
                    return;
                }
                if (!NetUtil.isNetworkAvailable(this)) {
                    ToastUtil.getInstance().showToastBottom(this, R.string.network_none);
                    return;
                }
                Intent intent2 = new Intent(this, RegisterActivity.class);
                intent2.putExtra("key_verification_code", "gm_key");
                intent2.putExtra("key_register_phone_number", phoneLayout.getVisibility() == View.VISIBLE ? phoneLayout.getPhoneNumber() : phone_text.getText().toString().trim());
                ActivityTrans.startActivityRightIn(this, intent2);
                break;
            case R.id.more://更多
                DialogManager.getInstance().moreDialog(this,invitationCode,this).show();
                break;
            case R.id.iv_account_delete://删除账号
                et_account_server_num.setText("");
                break;
            case R.id.iv_delete2://删除密码
                mEditText_Password.setText("");
                break;
            case R.id.iv_eye://显示密码
                // Selected means plain text and unselected means masked, so every tap flips
                // between the two.
                mImageView_eye.setSelected(!mImageView_eye.isSelected());
                if (!mImageView_eye.isSelected()) {
                    mEditText_Password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mEditText_Password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Moves the caret back to the end after the transformation changes.
                mEditText_Password.setSelection(mEditText_Password.getText().toString().length());
                break;
            case R.id.cancel://取消
                // Cancel returns from server-number mode to phone login and clears the form.
                onPhoneLoginListener();
                break;
            case R.id.tv_invitation://邀请码
                /**
                 * 扫描之后 回调方法为{@link #getInvitationCode(String)}
                 */
                MipcaActivityCapture.gotoCaptureActivity("key_scan_register");
                break;
            case R.id.way_e_mail://邮箱登录
                ActivityTrans.startActivityRightIn(this,new Intent(this,EmailLoginActivity.class));
                break;
        }
    }

    private void login(String code, String uuid) {
        // The account source depends on the mode: the server-number field, else the editable phone
        // field if visible, else the remembered number.
        String userPhoneNum = isServerNumLogin?et_account_server_num.getText().toString().trim(): (phoneLayout.getVisibility() == View.VISIBLE ? phoneLayout.getPhoneNumber() : phone_text.getText().toString().trim());
        //保存是否是服务器号码登录标示
        AccountUtils.saveUserLoginIsByServerNum(isServerNumLogin);
        // Trimming removes leading and trailing spaces from the password before it is saved and
        // sent.
        String passwoed = mEditText_Password.getText().toString().trim();//密码登录
        try {
            AccountUtils.savePassword(passwoed);
            // The trimmed password is saved, and only its Base64 form goes to the presenter. If
            // either call throws, the exception is printed and no request is made.
            mLoginPresenter.login("pwd_key", userPhoneNum, Base64Tools.encode(passwoed), code, uuid, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void editTextChangedListener(EditText e) {
        // Only afterTextChanged does work; each edit recomputes the button and delete icons.
        e.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                initButtonState();
            }
        });
    }

    /**
     * Each delete icon is visible only when its field is non-empty after trimming.
     */
    public void initButtonState() {
        String password = mEditText_Password.getText().toString().trim();
        String serverNum = et_account_server_num.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            mImageView_delete2.setVisibility(View.GONE);
        } else {
            mImageView_delete2.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(serverNum)) {
            iv_account_delete.setVisibility(View.GONE);
        } else {
            iv_account_delete.setVisibility(View.VISIBLE);
        }
        // Server mode needs a server number and a password. Phone mode needs either phone source
        // plus a password. Example: phone mode with phone_text filled and password "a" enables the
        // button; server mode with an empty server field disables it.
        boolean btnState = isServerNumLogin ? !TextUtils.isEmpty(serverNum) && !TextUtils.isEmpty(password) :
                ((!TextUtils.isEmpty(phoneLayout.getPhoneNumber()) || !TextUtils.isEmpty(phone_text.getText().toString().trim())) && !TextUtils.isEmpty(password));
        mButton_LoginBtn.setEnabled(btnState);
    }

    private void showSqlUpdatingDialog() {
        // If the login dialog already occupies the field, it is the one reused here.
        if (mProgressDialog == null) {
            mProgressDialog = DialogManager.getInstance().createUpdatingDialog(this);
        }
        // Not cancelable, so the user cannot dismiss it during a database upgrade.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void showLoginProgressDialog() {
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        // Unlike the upgrade dialog, the user may cancel this one.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Clearing the field makes the next show build a fresh dialog.
            mProgressDialog = null;
        }
    }

    @Override
    public MessageBean getShareMessage() {
        return shareMessageBean;
    }

    private void initProgressDialog() {
        mProgressDialog = DialogManager.getInstance().createLoginDialog(this);
        // The menu button hides the dialog and tells the presenter the login was canceled; the
        // field is not set to null here.
        mProgressDialog.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.dismiss();
                mLoginPresenter.setmHasCanceled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down first. The download manager is closed only when the presenter
        // reports a mandatory app update, and the receiver and bus are unregistered afterwards.
        mLoginPresenter.onDestroy();
        dismissProgressDialog();
        if (mLoginPresenter.ismMustUpdateApp()) {
            AppDownLoadManage.getInstance().closeDownLoadManage(this);
        }
        registerReceiver(false);
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        MyApplication.getInstance().destroyActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored whenever the presenter disallows it.
        if (mLoginPresenter.isEnableBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSwitchAccountListener() {
        // This activity is passed as the listener, so the dialog's choice comes back through
        // onPhoneLoginListener or onServerNumLoginListener.
        DialogManager.getInstance().switchAccountDialog(this,this).show();
    }

    @Override
    public void onPhoneLoginListener() {
        // Switching modes rebuilds the form in mode 0, which clears all fields.
        isServerNumLogin = false;
        setVisible(0);
    }

    @Override
    public void onServerNumLoginListener() {
        isServerNumLogin = true;
        setVisible(0);
    }


    @Override
    public void onPhoneNumberChangeListener(String phoneNumber) {
        initButtonState();
    }

    @Override
    public void onClick(String gtCode, String uuid) {
        // Called by ValidateDialogFragment with the verification result, which is then sent along
        // with the login.
        login(gtCode, uuid);
    }

    private class SqlUpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An upgrade broadcast with a true extra shows the blocking dialog and a false one
            // hides it; the company-friend completion also hides it.
            if (ReceiverActions.ACTION_SQL_UPGRADE.equals(intent.getAction())) {
                if (intent.getBooleanExtra(ReceiverActions.ACTION_SQL_UPGRADE, false)) {
                    showSqlUpdatingDialog();
                } else {
                    dismissProgressDialog();
                }
            } else if (Constants.IntentAction.ACTION_SAVE_COMPANY_FRIEND_COMPLETE.equals(intent.getAction())) {
                dismissProgressDialog();
            }
        }
    }

    private void autoLogin() {
        // The presenter starts the login without the form's fields being read here.
        showLoginProgressDialog();
        mLoginPresenter.startLogin();
    }

    @Subscribe
    public void onValidateEvent(ValidateEvent event) {
        // Events flagged as isDialog, or arriving while the activity finishes, are ignored.
        if (isFinishing() || event.isDialog) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // ignore skips verification and logs in with empty code and uuid; a non-zero result only
        // shows its error message.
        if (event.ignore) {
            login("", "");
            return;
        }
        if (event.result != 0) {
            ToastUtil.getInstance().showToastBottom(getContext(), event.errorMsg);
            return;
        }
        // A successful check opens the verification dialog, whose callback is onClick(String,
        // String).
        ValidateDialogFragment.getInstance(0, event.code, event.uuid).show(getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language override is applied to the base context, so resources load in the chosen
        // locale.
        super.attachBaseContext(languageWork(newBase));
    }

    private Context languageWork(Context context) {
        // On API levels below 26 the context is returned unchanged.
        if (Build.VERSION.SDK_INT >= 26) {
            return updateResources(context);
        } else {
            return context;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Context updateResources(Context context) {
        Resources resources = context.getResources();
        Locale language = SwitchLanguageUtil.getInstance().getLocale();
        // Without a chosen locale, the system configuration stays as it is.
        if (language == null) return context;
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(language);
        LocaleList localeList = new LocaleList(language);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }

    //扫码注册回调
    @Subscribe
    public void getInvitationCode(String code){
        // Any String posted on the bus reaches this handler; an empty one is ignored, while others
        // are stored and open registration.
        Logger.i(TAG,"invitationCode = "+code);
        if(TextUtils.isEmpty(code))return;
        invitationCode = code;
        gotoRegister();
    }


    @Override
    public void onCountryChangeListener(String country) {

    }

    /**
     * 注册界面
     */
    private void gotoRegister() {
        // zc_key marks a registration request; the invitation code is attached only when present.
        Intent intent2 = new Intent(this.getContext(), RegisterActivity.class);
        intent2.putExtra("key_verification_code", "zc_key");
        if(!TextUtils.isEmpty(invitationCode))intent2.putExtra("key_invitation_code",invitationCode);//邀请码
        ActivityTrans.startActivityRightIn(this.getContext(), intent2);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles auto-login for an instance that already exists, for example one started by
        // autoLoginIntent.
        if (intent == null) return;
        if (intent.getBooleanExtra(KEY_AUTO_LOGIN, false)) {
            autoLogin();
        }
    }

    @Override
    public Context getContext() {
        // Gives the presenter and dialogs this activity as their Context.
        return this;
    }
}
