/*
 * Runs the account sign-in flow for an ILoginView: login maps the type key to a number and sends
 * the request through SSOService. On a "success" response it stores the account, ticket and
 * profile fields, clears the saved email and resets the per-user database and preference stores.
 * It then opens RegisterSuccessActivity, hands off to LoginActivity when the view is a
 * VerificationCodeActivity, or calls startLogin. startLogin makes this presenter the
 * CacheThreadUtil listener, and cacheLoadComplete posts message 1 to a main-looper Handler that
 * opens the next screen and finishes the login activity. Failed responses update a stored error
 * count for password logins and show a toast.
 */
package com.snail.jj.block.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.snail.http.api.server.SSOService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.jj.CacheThreadUtil;
import com.snail.jj.MyApplication;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.login.ui.BlandActivity;
import com.snail.jj.block.login.ui.ILoginView;
import com.snail.jj.block.login.ui.LoginActivity;
import com.snail.jj.block.login.ui.register.RegisterSuccessActivity;
import com.snail.jj.block.login.ui.register.VerificationCodeActivity;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.db.base.MySQLiteHelper;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.utils.OrgUpdateManager;
import com.snail.jj.net.product.bean.BaseLoginBean;
import com.snail.jj.net.product.bean.SSOLoginBean;
import com.snail.jj.net.product.bean.SSOLoginErrorBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;
import com.umeng.analytics.MobclickAgent;

public class LoginPresenter implements CacheThreadUtil.CacheLoadCompleteListener {

    private final static String TAG = LoginPresenter.class.getSimpleName();
    /**
     * Message code whose handler shows msg.obj as a bottom toast; a null obj shows nothing.
     */
    private final int FLAG_HTTP_RESULT_ERROR = -200;
    private final int FLAG_HEEP_CANCEL_PROGRESS = -300;
    private ILoginView mILoginView;
    private boolean mMustUpdateApp = false;//版本是否需要立即更新

    private Handler mLoginHandler;

    /**
     * When true, mLoginHandler drops the next message it receives and clears the flag, so one
     * cancel swallows one message.
     */
    private boolean mHasCanceled = false;

    /**
     * Cleared when startLogin begins an organisation update, and set to true again when message 1
     * is handled.
     */
    private boolean mEnableBackPressed = true;
    private Gson mGson = new Gson();
    /**
     * Holds the type key of the latest login call.
     */
    private String type;


    public void setmHasCanceled(boolean mHasCanceled) {
        this.mHasCanceled = mHasCanceled;
    }

    public void startLogin() {

        // Registering first lets cacheLoadComplete on this presenter drive the switch to the next
        // screen.
        CacheThreadUtil.getInstance().setCacheLoadCompleteListener(this);
        // In the update branch no progress dialog or cache load is started here; back presses stay
        // disabled until message 1 arrives.
        if (OrgUpdateManager.getInstance().isUpdateOrg()) { //组织架构需要更新
            mEnableBackPressed = false;
            OrgUpdateManager.getInstance().startActionCheckUpdate();
        } else { //组织架构不需要更新
            mILoginView.showLoginProgressDialog();
            // The cache is reset and put in direct mode before loading, so each login reloads it
            // from a clean state.
            CacheThreadUtil.getInstance().reset();
            CacheThreadUtil.getInstance().setDirect(true);
            CacheThreadUtil.getInstance().loadCache();
        }
    }

    public LoginPresenter(ILoginView iLoginView) {
        this.mILoginView = iLoginView;
        // Bound to the main looper so the view, intent and finish calls run on the UI thread
        // whichever thread posts the message.
        this.mLoginHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // One cancel discards one message of any code, including message 1.
                if (mHasCanceled) {
                    mHasCanceled = false;
                    return;
                }

                switch (msg.what) {

                    case FLAG_HEEP_CANCEL_PROGRESS:
                        //never reach
                        mILoginView.dismissProgressDialog();
                        break;
                    case FLAG_HTTP_RESULT_ERROR:
                        if (msg.obj != null) {
                            ToastUtil.getInstance().showToastBottom(mILoginView.getContext(), msg.obj.toString());
                        }
                        break;
                    case 1:
                        mEnableBackPressed = true;
                        Context context = mILoginView.getContext();
                        MessageBean messageBean = mILoginView.getShareMessage();
                        // The stored "key_bland_show" flag (default false) chooses between the
                        // MainFragmentActivity intent built with 0 and BlandActivity.
                        boolean isBlandShow = (boolean) SpUtils.getInstance().get("key_bland_show", false);
                        Intent intent;
                        if (isBlandShow) {
                            intent = MainFragmentActivity.getMainFragmentIntent(context, 0);
                        } else {
                            intent = new Intent(context, BlandActivity.class);
                        }
                        if (messageBean != null) {
                            intent.putExtra("key_chat_transmit_item", messageBean);
                        }
                        // The view's context must be an Activity because it is cast and finished
                        // after the next screen starts.
                        ActivityTrans.startActivityRightIn(context, intent);
                        ((Activity) context).finish();
                        mEnableBackPressed = true;
                        break;
                }
            }
        };
    }

    public boolean ismMustUpdateApp() {
        return mMustUpdateApp;
    }

    public boolean isEnableBackPressed() {
        return mEnableBackPressed;
    }

    public void setmMustUpdateApp(boolean mMustUpdateApp) {
        this.mMustUpdateApp = mMustUpdateApp;
    }


    public void onDestroy() {
        Logger.i(TAG, "onDestroy");

    }

    public void login(String type, String account, String lockPattern, String code, String phoneCode, String deviceToken, String password) {
        this.type = type;
        // The type key maps to the number sent to the server: "dl_key" gives "1", "pwd_key" gives
        // "2", and any other value, null included, gives "0".
        int typeNumber = 0;
        if ("dl_key".equals(type)) {
            typeNumber = 1;
        } else if ("pwd_key".equals(type)) {
            typeNumber = 2;
        }

        SSOService.registerSingIn(account, "", typeNumber + "", lockPattern, code, phoneCode, deviceToken, password, new ResultStringSubscriber(mILoginView.getContext()) {
            @Override
            public void onStart() {
                super.onStart();
                mILoginView.showLoginProgressDialog();
            }

            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    // The response is parsed into BaseLoginBean only to check its code; the full
                    // SSOLoginBean is parsed only on "success".
                    BaseLoginBean baseLoginBean = mGson.fromJson(response, BaseLoginBean.class);
                    if ("success".equals(baseLoginBean.getCode())) {
                        SSOLoginBean ssoLoginBean = mGson.fromJson(response, SSOLoginBean.class);
                        SSOLoginBean.MessageBean messageBean = ssoLoginBean.getMessage();
                        String userName = messageBean.getUser().getSUserId();
                        MobclickAgent.onProfileSignIn(userName);
                        AccountUtils.saveAccountName(userName);
                        // The stored email is cleared, since only the email flow records one.
                        AccountUtils.saveUserEmail("");//邮箱登录单独设置
                        // The database is shut and its name re-initialised after the new account
                        // name is saved.
                        MySqlFactory.shutDb();
                        MySQLiteHelper.initDbName();
                        AccountUtils.saveUserLoginIsByServerNum(XmppTools.getInstance().isServeChatByJid(userName));
                        AccountUtils.saveUserPhoneNum(messageBean.getUser().getSMobile());
                        AccountUtils.saveName(messageBean.getUser().getSName());
                        AccountUtils.saveSecurityMobile(messageBean.getUser().getSSecurityMobile());
                        // An empty password keeps any previously saved one.
                        if (!TextUtils.isEmpty(password)) {
                            AccountUtils.savePassword(password);
                        }
                        // The preference store is rebuilt before the ticket is written into it,
                        // and the client factory is cleared afterwards.
                        SpUserUtils.getInstance().destroy();
                        SpUserUtils.getInstance().init(MyApplication.getInstance().getApplicationContext());
                        SpUserUtils.getInstance().setToken(messageBean.getTicket());
                        ClientFactory.clear();
                        AccountUtils.saveLogoutByUser(false);
                        AccountUtils.saveLoginConflict(false);
                        MySqlFactory.getInstance().reset();
                        ThemeManager.getInstance().getThemeByNet();
                        // No user name means the RegisterSuccessActivity path, which skips
                        // startLogin and the cache load.
                        if (TextUtils.isEmpty(messageBean.getUser().getSName())) {
                            ActivityTrans.startActivityRightIn(mILoginView.getContext(),
                                    new Intent(mILoginView.getContext(), RegisterSuccessActivity.class));
                            ActivityTrans.finishActivityRightOut((Activity) mILoginView.getContext());
                        } else {
                            // From the verification-code screen the flow hands off to
                            // LoginActivity.autoLoginIntent and closes that screen instead of
                            // loading the cache here.
                            if(mILoginView.getContext() instanceof VerificationCodeActivity){
                                VerificationCodeActivity context = (VerificationCodeActivity) mILoginView.getContext();
                                LoginActivity.autoLoginIntent(context);
                                ActivityTrans.finishActivityRightOut(context);
                            }else {
                                startLogin();
                            }
                        }
                    } else {
                        // Only "pwd_key" logins update the failure count and time.
                        if ("pwd_key".equals(type)) {
                            int errorTimes;
                            long newTime = System.currentTimeMillis();
                            long oldTime = SpUtils.getInstance().getLoginInterval();

                            // Failures more than 600000 ms apart pass 1. For example, with a
                            // stored count of 4 and the last failure 120000 ms ago, 5 is passed;
                            // the current time is saved either way.
                            if (newTime - oldTime > 600000L) {
                                SpUtils.getInstance().addLoginErrorTimes(1);
                            } else {
                                errorTimes = SpUtils.getInstance().getLoginErrorTimes() + 1;
                                SpUtils.getInstance().addLoginErrorTimes(errorTimes);
                            }
                            SpUtils.getInstance().setLoginInterval(newTime);
                        }

                        SSOLoginErrorBean errorBean = mGson.fromJson(response, SSOLoginErrorBean.class);
                        String errorMsg;
                        // "SystemException" shows the server message directly; other codes go
                        // through ErrorUtil, and "-11" also passes 3 to addLoginErrorTimes.
                        if ("SystemException".equals(errorBean.getCode())) {
                            errorMsg = errorBean.getMessage();
                        } else {
                            if ("-11".equals(errorBean.getCode())) {
                                SpUtils.getInstance().addLoginErrorTimes(3);
                            }
                            errorMsg = ErrorUtil.getErrorMessage(errorBean);
                        }
                        mILoginView.dismissProgressDialog();
                        ToastUtil.getInstance().showToastBottom(mILoginView.getContext(), errorMsg);
                    }
                } else {
                    // A null response closes the dialog and shows ErrorUtil.ERROR_404.
                    mILoginView.dismissProgressDialog();
                    ToastUtil.getInstance().showToastBottom(mILoginView.getContext(), ErrorUtil.ERROR_404);
                }

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                // Transport errors close the dialog and toast the exception's message; the failure
                // count is not touched.
                mILoginView.dismissProgressDialog();
                ToastUtil.getInstance().showToastBottom(mILoginView.getContext(), e.getMessage());
            }
        });
    }

    @Override
    public void cacheLoadComplete() {
        //登录会话加载之后
        mLoginHandler.sendEmptyMessage(1);
    }


}
