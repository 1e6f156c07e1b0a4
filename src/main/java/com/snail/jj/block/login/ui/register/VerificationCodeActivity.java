/*
 * Drives a phone verification-code screen whose behaviour is chosen by the "type" intent extra:
 * login ("dl_key"), registration with password and optional invitation code ("zc_key"), setting a
 * security phone ("safe_mobile"), and plain code validation that can lead on to password setting
 * ("gm_key"). onCreate reads the extras, init and initActionbar shape the layout for that type,
 * and one TextWatcher enables the next button only while every visible required field is filled.
 * Next routes by type to LoginPresenter, OrgService or JJService validation, while resend calls
 * JJService and starts a Handler-driven 30-second countdown. The activity serves as the
 * presenter's ILoginView and keeps one progress dialog field shared by login, request and
 * database-upgrade states.
 */
package com.snail.jj.block.login.ui.register;

import android.app.AlertDialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.http.api.server.JJService;
import com.snail.http.api.server.OrgService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.download.AppDownLoadManage;
import com.snail.jj.block.login.presenter.LoginPresenter;
import com.snail.jj.block.login.ui.ILoginView;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.login.ui.help.PhoneTextView;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.block.personal.ui.activity.SetPasswordActivity;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.SecurityMobileEvent;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.SerCodeEnBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.fonts.FontEditText;
import com.snail.jj.xmpp.bean.MessageBean;

public class VerificationCodeActivity extends BaseFragmentActivity
        implements View.OnClickListener, ILoginView, TextWatcher {

    /**
     * Message "what" code used both to post countdown ticks and, in onDestroy, to remove any tick
     * still queued.
     */
    private final int TAG_COUNT_DOWN = 0;
    /**
     * Length of the resend countdown; a tick's arg1 counts seconds already elapsed and is compared
     * against this.
     */
    private final int MAX_COUNT_DOWN = 30;//最大倒计时数（秒）
    /**
     * type selects the flow and is compared against the literal keys "gs_key", "zc_key", "dl_key",
     * "safe_mobile" and "gm_key" throughout the class.
     */
    private String phoneNumber, type;
    private Button btn_next_step;
    private TextView cancel, tv_resend_verification_code, tv_title;
    private ImageView iv_bottom,iv_delete, iv_delete1, iv_delete2, iv_delete3;
    private PhoneTextView phone_number;
    private EditText et_verification_code, et_invitation;
    private FontEditText et_pwd, et_pwd_confirm;
    private MessageBean shareMessageBean;
    private LoginPresenter mLoginPresenter;
    /**
     * Shared by the login dialog, the cancel-menu wiring and the database-upgrade dialog;
     * whichever was created first is the instance that gets shown or dismissed.
     */
    private Dialog mProgressDialog;
    private View view_pwd,view_pwd_confirm,view_invitation;
    /**
     * When true the invitation-code row is shown, which makes that field required both for
     * enabling the next button and for the registration click path.
     */
    private boolean needInvitationCode;
    private String invitationCode;
    private BroadcastReceiver receiver;
    private SqlUpgradeReceiver mSqlReceiver;

    /**
     * Only dismissed in onDestroy when it is showing; nothing shown here assigns it.
     */
    private AlertDialog mChoicePopDialog= null;
    public static final String KEY_NEED_INVITATION_CODE = "key_need_invitation_code";
    //升级数据库的广播
    public static final String ACTION_SQL_UPGRADE = "com.snail.jj.dqlite.ACTION_SQL_UPGRADE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read and the presenter built before super.onCreate, so they are already set
        // if the base class calls back into this view during its own onCreate.
        shareMessageBean = getIntent().getParcelableExtra("key_chat_transmit_item");
        phoneNumber = getIntent().getStringExtra("key_register_phone_number");
        type = getIntent().getStringExtra("key_verification_code");
        needInvitationCode = getIntent().getBooleanExtra(KEY_NEED_INVITATION_CODE,false);
        invitationCode = getIntent().getStringExtra("key_invitation_code");
        //设置跳转对象
        mLoginPresenter = new LoginPresenter(this);
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // picks it up; "gs_key" always gets the blue theme.
        if (ThemeManager.getInstance().isSnailComp() && !"gs_key".equals(type)) {
            setTheme(R.style.OrangeTheme);
        } else {
            setTheme(R.style.BlueTheme);
        }
        setContentView(R.layout.activity_verification_code);
        init();
        initActionbar();
        initReceiver();
    }

    /**
     * For "gs_key" the layout's own cancel text and bottom image are hidden and the base
     * activity's action bar supplies a back text and title instead; every other type hides the
     * action bar entirely.
     */
    private void initActionbar() {
        if ("gs_key".equals(type)) {
            cancel.setVisibility(View.GONE);
            iv_bottom.setVisibility(View.GONE);
            initActionbarView();
            setActionbarBackTextLeftImg(null);
            setActionbarBackText(getString(R.string.cancle));
            setActionbarMenuVisibility(View.GONE);
            setActionbarTitle(getString(R.string.system_setup_phone_code));
        }else{
            getActionBar().hide();//隐藏原有的ActionBar
        }
    }

    /**
     * Looks up all views, starts with the next button disabled, and then adjusts visibility and
     * captions for the current type.
     */
    private void init() {
        tv_title = (TextView) findViewById(R.id.title);
        view_pwd = findViewById(R.id.fl_input1);
        view_pwd_confirm = findViewById(R.id.fl_input2);
        et_pwd = (FontEditText) findViewById(R.id.et_pwd);
        et_pwd_confirm = (FontEditText) findViewById(R.id.et_pwd_confirm);
        view_invitation = findViewById(R.id.view_invitation);
        et_invitation = (EditText) findViewById(R.id.et_invitation);

        cancel = (TextView) findViewById(R.id.cancel);
        iv_bottom = (ImageView) findViewById(R.id.iv_bottom);
        phone_number = (PhoneTextView) findViewById(R.id.phone_number);
        et_verification_code = (EditText) findViewById(R.id.verification_code);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        tv_resend_verification_code = (TextView) findViewById(R.id.resend_verification_code);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete1 = (ImageView) findViewById(R.id.iv_delete1);
        iv_delete2 = (ImageView) findViewById(R.id.iv_delete2);
        iv_delete3 = (ImageView) findViewById(R.id.iv_delete3);

        // Kept disabled until afterTextChanged sees all visible required fields non-empty.
        btn_next_step.setEnabled(false);
        phone_number.setPhoneNumber(phoneNumber);

        cancel.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
        tv_resend_verification_code.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_delete1.setOnClickListener(this);
        iv_delete2.setOnClickListener(this);
        iv_delete3.setOnClickListener(this);
        // Listeners are attached before the invitation code is prefilled below, so that setText
        // runs afterTextChanged and shows the matching delete icon at once.
        addTextChangeListener();

        view_invitation.setVisibility(needInvitationCode ? View.VISIBLE : View.GONE);
        // Only registration shows the password and confirmation rows; afterTextChanged treats them
        // as required solely when view_pwd is visible.
        if ("zc_key".equals(type)){
            view_pwd.setVisibility(View.VISIBLE);
            view_pwd_confirm.setVisibility(View.VISIBLE);
        }
        if (needInvitationCode && !TextUtils.isEmpty(invitationCode)){
            et_invitation.setText(invitationCode);
        }
        if ("safe_mobile".equals(type)) {
            tv_title.setText(getString(R.string.system_setup_safe_mobile));
            btn_next_step.setText(getString(R.string.confirm));
        }
    }

    private void addTextChangeListener(){
        et_verification_code.addTextChangedListener(this);
        et_invitation.addTextChangedListener(this);
        et_pwd.addTextChangedListener(this);
        et_pwd_confirm.addTextChangedListener(this);
    }

    /**
     * Lets the progress dialog be closed when another component broadcasts that saving company
     * friends has finished; the receiver is unregistered in onDestroy.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Constants.IntentAction.ACTION_SAVE_COMPANY_FRIEND_COMPLETE)) {
                    dismissProgressDialog();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.IntentAction.ACTION_SAVE_COMPANY_FRIEND_COMPLETE);
        registerReceiver(receiver, filter);
    }

    /**
     * Built with the no-argument Handler constructor while the activity is created, so messages
     * are handled on that thread's Looper and handleMessage can update views directly.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Each tick rewrites the resend caption and reposts itself one second later with arg1
     * incremented, until arg1 reaches MAX_COUNT_DOWN.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_COUNT_DOWN://按钮倒计时
                    int arg = msg.arg1;
                    // Trace: arg1 = 1 shows 29, arg1 = 29 shows 1, and arg1 = 30 takes the else
                    // branch, restoring the resend caption and re-enabling the link, 30 seconds
                    // after startCountDown.
                    if (arg < MAX_COUNT_DOWN) {
                        tv_resend_verification_code.setText(getResources().getString(R.string.verification_code_cunt_down, ((MAX_COUNT_DOWN - arg) + "")));
                        Message message = Message.obtain();
                        message.what = TAG_COUNT_DOWN;
                        message.arg1 = arg + 1;
                        myHandler.sendMessageDelayed(message, 1000);
                    } else {
                        tv_resend_verification_code.setText(getResources().getString(R.string.resend_verification_code));
                        tv_resend_verification_code.setEnabled(true);
                    }
                    break;
            }
        }
    }

    /**
     * Disables the resend link and shows the full 30 immediately, then queues the first tick with
     * arg1 = 1 so the display continues from 29 one second later.
     */
    private void startCountDown() {
        tv_resend_verification_code.setEnabled(false);
        tv_resend_verification_code.setText(getResources().getString(R.string.verification_code_cunt_down, MAX_COUNT_DOWN + ""));
        Message message = Message.obtain();
        message.what = TAG_COUNT_DOWN;
        message.arg1 = 1;
        myHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Delete icons clear their own field, which in turn fires afterTextChanged to hide the icon
     * and re-check the next button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                et_verification_code.setText("");
                break;
            case R.id.iv_delete1:
                et_pwd.setText("");
                break;
            case R.id.iv_delete2:
                et_invitation.setText("");
                break;
            case R.id.iv_delete3:
                et_pwd_confirm.setText("");
                break;
            case R.id.resend_verification_code:
                sendVerificationCode(phoneNumber);
                break;
            case R.id.cancel:
                cancel();
                break;
            case R.id.btn_next_step:
                // Switches on type directly; any type not named below, including "gm_key", falls
                // to plain server validation of the code.
                switch (type){
                    case "dl_key"://登陆
                        registerOrLogin(null,null);
                        break;
                    case "zc_key"://注册
                        // Remains null when no invitation code is required, and that null is what
                        // reaches the presenter.
                        String invitationCode = null;
                        if (needInvitationCode){
                            invitationCode = et_invitation.getText().toString().trim();
                            if (TextUtils.isEmpty(invitationCode)){
                                ToastUtil.getInstance().showToastBottom(this,R.string.tip_invitation_code);
                                return;
                            }
                        }
                        String pwd = et_pwd.getText().toString().trim();
                        String confirm = et_pwd_confirm.getText().toString().trim();
                        // Checks run in this order: invitation code present, passwords equal after
                        // trimming, then CommonUtil.checkPwd on the password; the first failure
                        // shows a toast and stops without a request.
                        if (!pwd.equals(confirm)){
                            ToastUtil.getInstance().showToastBottom(this,R.string.system_setup_password_differ);
                            return;
                        }

                        if (!CommonUtil.checkPwd(pwd)) {
                            ToastUtil.getInstance().showToastBottom(this,R.string.system_setup_password_default);
                            return;
                        }
                        registerOrLogin(invitationCode,pwd);
                        break;
                    case "safe_mobile"://安全手机
                        // The security-phone flow skips validateVerificationCode and submits the
                        // code straight to OrgService.setSecurityMobile.
                        setSecurityMobile(phoneNumber,et_verification_code.getText().toString().trim());
                        break;
                    default:
                        validateVerificationCode(phoneNumber, et_verification_code.getText().toString().trim());
                        break;
                }
        }
    }

    /**
     * Passes the flow type, phone number and trimmed code to the presenter, with the two empty
     * strings filling the presenter's other parameters; for login both invitation code and
     * password are null.
     */
    private void registerOrLogin(String invitationCode,String password){
        mLoginPresenter.login(type, phoneNumber, et_verification_code.getText().toString().trim(), "", "", invitationCode,password);
    }

    private void cancel(){
        finish();
    }

    /**
     * Releases the presenter and dialogs, stops a running download when an update is mandatory,
     * removes any pending countdown tick so the handler stops touching this activity, and
     * unregisters both receivers.
     */
    @Override
    protected void onDestroy() {
        mLoginPresenter.onDestroy();
        dismissProgressDialog();
        if (mChoicePopDialog != null && mChoicePopDialog.isShowing()){
            mChoicePopDialog.dismiss();
        }
        if (mLoginPresenter.ismMustUpdateApp()){
            //强制更新的时候
            AppDownLoadManage.getInstance().closeDownLoadManage(this);
        }
        // Unregisters the database-upgrade receiver only if it was created; with a null field
        // nothing is unregistered.
        registerReceiver(false);
        super.onDestroy();
        myHandler.removeMessages(TAG_COUNT_DOWN);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * While the presenter reports that back is not allowed, the press is swallowed entirely,
     * keeping the user on this screen.
     */
    @Override
    public void onBackPressed() {
        if (mLoginPresenter.isEnableBackPressed()){
            //更新的时候，即使点击返回键也不能取消
            super.onBackPressed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared by all four fields, so it re-reads every field rather than using s, and recomputes
     * the button state and each delete icon from scratch.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String vCode = et_verification_code.getText().toString().trim();
        String invitationCode = et_invitation.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        String confirm = et_pwd_confirm.getText().toString().trim();
        boolean isHasVCode = !TextUtils.isEmpty(vCode);
        // A hidden invitation row counts as satisfied; a visible one is satisfied only by
        // non-blank text, since values are trimmed first, so "  " counts as empty.
        boolean isHasInvitation = !(view_invitation.getVisibility() == View.VISIBLE && TextUtils.isEmpty(invitationCode));
        // Both password fields are gated on view_pwd's visibility; e.g. in registration with a
        // code and password but an empty confirmation, this is false and the button stays
        // disabled.
        boolean isHasPwd =!(view_pwd.getVisibility() == View.VISIBLE &&(TextUtils.isEmpty(pwd)||TextUtils.isEmpty(confirm)));
        if (isHasVCode && isHasInvitation && isHasPwd){
            btn_next_step.setEnabled(true);
        }else{
            btn_next_step.setEnabled(false);
        }
        if (!TextUtils.isEmpty(vCode)) {
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(pwd)) {
            iv_delete1.setVisibility(View.VISIBLE);
        } else {
            iv_delete1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(confirm)) {
            iv_delete3.setVisibility(View.VISIBLE);
        } else {
            iv_delete3.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(invitationCode)) {
            iv_delete2.setVisibility(View.VISIBLE);
        } else {
            iv_delete2.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the login dialog lazily and keeps it cancelable, unlike the non-cancelable
     * database-upgrade dialog.
     */
    @Override
    public void showLoginProgressDialog() {
        if (mProgressDialog == null){
            initProgressDialog();
        }
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * The reference is cleared only when the dialog was showing, so the next show builds a fresh
     * dialog; a dialog that is already hidden stays cached.
     */
    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public MessageBean getShareMessage() {
        return shareMessageBean;
    }

    /**
     * Besides closing the dialog, the menu view tells the presenter the user cancelled so it can
     * handle the request's later result accordingly.
     */
    private void initProgressDialog() {
        mProgressDialog = DialogManager.getInstance().createLoginDialog(this);
        mProgressDialog.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.dismiss();
                mLoginPresenter.setmHasCanceled(true);
            }
        });
    }

    //跳到下一步
    private void goNextPage(){
        // Only "gm_key" leads anywhere: it opens SetPasswordActivity with the phone number; any
        // other type reaching here leaves the user on this screen.
        switch (type){
            case "gm_key"://给密下一步，设置密码
                Intent intent = new Intent(this,SetPasswordActivity.class);
                intent.putExtra("key_register_phone_number",phoneNumber);
                ActivityTrans.startActivityRightIn(this,intent);
                break;
        }
    }

    /**
     * 发送验证码
     *
     * @param phoneNumber
     */
    private void sendVerificationCode(String phoneNumber) {
        // The security-phone flow asks the server for a code under the "gm_key" type; every other
        // flow sends its own type unchanged.
        String serviceType = type.equals("safe_mobile")?"gm_key":type;//设置安全手机传的是类型给密
        JJService.sendVerificationCode(phoneNumber,serviceType,new ResultSubscriber<BaseResultBean>(getContext()){

            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                // The countdown starts only once the server reports RESULT_OK; a rejection shows
                // the server's message and a null body shows the generic 404 error.
                if (baseResultBean != null){
                    if (BaseResultBean.RESULT_OK.equals(baseResultBean.getCode())) {
                        // Posted to the UI thread because startCountDown changes the resend view.
                        runOnUiThread(() -> startCountDown());
                    } else {
                        ToastUtil.getInstance().showToastBottom(VerificationCodeActivity.this,baseResultBean.getCodeInfo());
                    }
                }else{
                    ToastUtil.getInstance().showToastBottom(VerificationCodeActivity.this,ErrorUtil.ERROR_404);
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
     * Asks the server whether the code is valid for this phone and type; success either finishes
     * the security-phone flow or continues with goNextPage.
     */
    private void validateVerificationCode(String phoneNumber,String verificationCode){
        JJService.validateVerificationCode(phoneNumber,type,verificationCode,new ResultSubscriber<BaseResultBean>(getContext()){

            @Override
            public void onStart() {
                super.onStart();
                initProgressDialog(true);
            }

            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                if (baseResultBean != null){
                    if (BaseResultBean.RESULT_OK.equals(baseResultBean.getCode())){
                        if ("safe_mobile".equals(type)){
                            AccountUtils.saveSecurityMobile(phoneNumber);
                            //设置安全手机
                            BusProvider.getInstance().post(new SecurityMobileEvent(phoneNumber));
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            goNextPage();
                        }
                    }else{
                        // The server's text is the fallback; it is replaced only when the returned
                        // code matches an entry in the app's code table, choosing the English or
                        // Chinese text by current language.
                        String codeInfo = baseResultBean.getCodeInfo();
                        if (baseResultBean.getCode() != null && MyApplication.getInstance().getSerCode() != null){
                            // Stops at the first matching entry; null entries are skipped, and
                            // with no match codeInfo keeps the server's own text.
                            for (SerCodeEnBean.CodeInfosBean bean:
                                    MyApplication.getInstance().getSerCode().getCodeInfos()) {
                                if (bean != null && baseResultBean.getCode().equals(bean.getSCode())){
                                    codeInfo = SwitchLanguageUtil.getInstance().isEnglish()?bean.getSEnCodeInfo():bean.getSZhCodeInfo();
                                    break;
                                }
                            }
                        }
                        ToastUtil.getInstance().showToastBottom(VerificationCodeActivity.this,codeInfo);
                    }
                }else{
                    ToastUtil.getInstance().showToastBottom(VerificationCodeActivity.this, ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                initProgressDialog(false);
            }
        });
    }

    /*****************************获取新的数据和库 start*********************************/

    /**
     * 更改数据库的时候，注册此广播
     * else 释放此广播
     */
    private void registerReceiver(boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SQL_UPGRADE);
            mSqlReceiver = new SqlUpgradeReceiver();
            registerReceiver(mSqlReceiver, filter);
        } else {
            if (mSqlReceiver != null) {
                unregisterReceiver(mSqlReceiver);
            }
        }
    }

    /**
     * Reads a boolean extra stored under the same key as the action: true shows the blocking
     * update dialog, false or absent dismisses the progress dialog.
     */
    private class SqlUpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SQL_UPGRADE.equals(intent.getAction())) {
                boolean isUpgrade = intent.getBooleanExtra(ACTION_SQL_UPGRADE, false);
                if (isUpgrade) {
                    //正在获取新的数据和库
                    showSqlUpdatingDialog();
                } else {
                    //升级结束
                    dismissProgressDialog();
                }
            }
        }

    }

    /**
     * 升级数据库的时候弹出
     */
    private void showSqlUpdatingDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = DialogManager.getInstance().createUpdatingDialog(this);
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /*****************************获取新的数据和库 end*********************************/

    private void setSecurityMobile(String phoneNum, String verificationCode) {
        // Sends the logged-in user's phone from AccountUtils, the new phone and the code under the
        // "gm_key" type; a request error shows the generic 404 toast.
        OrgService.setSecurityMobile(AccountUtils.getUserPhoneNum(), phoneNum, verificationCode, "gm_key", new ResultSubscriber<BaseResultBean>(this) {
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
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(VerificationCodeActivity.this,ErrorUtil.ERROR_404);
            }

            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                if (baseResultBean != null){
                    if (BaseResultBean.RESULT_OK.equals(baseResultBean.getCode())){
                        // This method is only reached from the "safe_mobile" click path, so on
                        // success it saves the phone locally, posts SecurityMobileEvent, returns
                        // RESULT_OK and closes the screen.
                        if ("safe_mobile".equals(type)){
                            AccountUtils.saveSecurityMobile(phoneNumber);
                            //设置安全手机
                            BusProvider.getInstance().post(new SecurityMobileEvent(phoneNumber));
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            goNextPage();
                        }
                    }else{
                        ToastUtil.getInstance().showToastBottom(VerificationCodeActivity.this,baseResultBean.getCodeInfo());
                    }
                }else{
                    ToastUtil.getInstance().showToastBottom(VerificationCodeActivity.this, ErrorUtil.ERROR_404);
                }
            }
        });
    }
}
