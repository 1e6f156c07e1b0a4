/*
 * Drives app launch: after the privacy protocol is accepted, it shows the start image and picks
 * the next screen after a one-second delay. A main screen that is already running is reopened.
 * Otherwise, if automatic login is possible, a server ticket check decides between auto login and
 * the login page. A shared message from the launch intent is carried to whichever page comes next,
 * except the first-use selection screen. The delayed step is cancelled in onDestroy.
 */
package com.snail.jj.block.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.snail.http.api.server.SSOService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.login.util.LoginModeUtils;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.net.product.bean.BaseLoginBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

/**
 * 启动页：隐私协议同意后展示企业启动图，有已保存的账号且票据有效时自动登录，否则进入登录页。
 * 从其他应用分享进来（key_chat_transmit_item）时把要转发的消息带给登录页。
 * 组织架构下载遮罩（OrgLoadView）可以盖在本页上。
 */
public class GuideActivity extends AppCompatActivity {

    private static final String TAG = "GuideActivity";
    private static final String KEY_CHAT_TRANSMIT_ITEM = "key_chat_transmit_item";
    private static final String KEY_AUTO_LOGIN = "key_auto_login";
    /** 启动图展示时长 */
    private static final long START_PAGE_DELAY = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MessageBean shareMessageBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application here and removed in onDestroy.
        MyApplication.getInstance().createActivity(this);
        // Language and theme are applied before the layout is inflated, so the views use them.
        SwitchLanguageUtil.getInstance().changeLanAndTheme(this);
        setContentView(R.layout.activity_guide);
        // Null when the app was not opened from a share.
        shareMessageBean = getIntent().getParcelableExtra(KEY_CHAT_TRANSMIT_ITEM);

        if (SpUtils.getInstance().isProtocolAgree()) {
            showStartPage();
        } else {
            // Declining closes the page. Accepting stores the choice, so later launches skip the
            // dialog.
            DialogManager.getInstance().showProtocolDialog(this, new DialogManager.DialogClickListener() {
                @Override
                public void cancel() {
                    finish();
                }

                @Override
                public void ensure() {
                    SpUtils.getInstance().setProtocol(true);
                    showStartPage();
                }
            });
        }
    }

    private void showStartPage() {
        ThemeManager.getInstance().setAppStartPage((ImageView) findViewById(R.id.iv_start_page));
        // goNext runs on the main thread once the delay ends, unless onDestroy has removed it
        // first.
        mHandler.postDelayed(mNextRunnable, START_PAGE_DELAY);
    }

    private final Runnable mNextRunnable = new Runnable() {
        @Override
        public void run() {
            goNext();
        }
    };

    private void goNext() {
        // The user may have left during the delay; in that case nothing is launched.
        if (isFinishing()) {
            return;
        }
        if (MyApplication.getInstance().isMainActivityStart()) {
            // 已登录且主界面还在：回到主界面当前页
            Intent intent = MainFragmentActivity.getMainFragmentIntent(this, -1);
            putShareItem(intent);
            ActivityTrans.startActivityRightIn(this, intent);
            finish();
            return;
        }
        // Without a saved automatic login, the ticket check is skipped.
        if (XmppTools.getInstance().autoLoginAction()) {
            checkToken();
        } else {
            goLoginPage();
        }
    }

    /**
     * 票据失效时重新登录；请求失败（无网络等）时仍自动登录，使用本地数据
     */
    private void checkToken() {
        SSOService.checkToken(new ResultStringSubscriber(this) {
            @Override
            public void onSuccess(String result) {
                BaseLoginBean bean = null;
                try {
                    bean = new Gson().fromJson(result, BaseLoginBean.class);
                } catch (Exception e) {
                    Logger.e(TAG, "ticket check parse error", e);
                }
                // Only a parsed response with code "success" allows auto login. A parse error
                // leaves bean null and ends on the login page.
                if (bean != null && "success".equals(bean.getCode())) {
                    autoLogin();
                } else {
                    Logger.i(TAG, "ticket invalid, go login page");
                    goLoginPage();
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                Logger.i(TAG, "ticket check failed: " + e.getMessage());
                // The finishing check keeps a late error from launching a page after the user has
                // left.
                if (!isFinishing()) {
                    autoLogin();
                }
            }
        });
    }

    private void autoLogin() {
        // Without a share, the helper starts the auto-login flow. With a share, the login page
        // opens directly with the auto-login flag set and the share item attached. In both cases
        // this page then finishes.
        if (shareMessageBean == null) {
            LoginModeUtils.autoLoginIntent(this);
        } else {
            Intent intent = new Intent(this, LoginModeUtils.getLoginPage());
            intent.putExtra(KEY_AUTO_LOGIN, true);
            putShareItem(intent);
            ActivityTrans.startActivityRightIn(this, intent);
        }
        finish();
    }

    private void goLoginPage() {
        Intent intent;
        // No phone number and no email means there is no saved account.
        boolean noAccount = TextUtils.isEmpty(AccountUtils.getUserPhoneNum())
                && TextUtils.isEmpty(AccountUtils.getUserEmail());
        // A share without an account still goes to the login page, so the shared message travels
        // with it; only a plain launch with no account goes to SelectActivity.
        if (noAccount && shareMessageBean == null) {
            // 首次使用：选择登录或注册
            intent = new Intent(this, SelectActivity.class);
        } else {
            intent = new Intent(this, LoginModeUtils.getLoginPage());
            putShareItem(intent);
        }
        ActivityTrans.startActivityRightIn(this, intent);
        finish();
    }

    private void putShareItem(Intent intent) {
        // Nothing is added when there is no share.
        if (shareMessageBean != null) {
            intent.putExtra(KEY_CHAT_TRANSMIT_ITEM, shareMessageBean);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending delayed step from running goNext on a destroyed page.
        mHandler.removeCallbacks(mNextRunnable);
        MyApplication.getInstance().destroyActivity(this);
        super.onDestroy();
    }
}
