/*
 * Drives a settings screen. Most public methods open another screen through
 * ActivityTrans.startActivityRightIn, and the rest check for an app update, clear caches or log
 * out. The update check runs in two steps. doUpdate lazily builds and shows the loading dialog
 * held in mDialog. appUpdateVersion then posts the local version name, and a successful reply
 * reaches mUiHandler as message 1 on the main looper, where the dialog is dismissed and the reply
 * is acted on. Both the handler and the error path dismiss mDialog, so appUpdateVersion expects
 * doUpdate to have created it. The context is cast to Activity on the error path and in logout, so
 * it must be an Activity.
 */
package com.snail.jj.block.personal.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.login.bean.UpdateInfo;
import com.snail.jj.block.login.download.AppDownLoadManage;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.login.ui.register.RegisterActivity;
import com.snail.jj.block.login.util.LoginModeUtils;
import com.snail.jj.block.personal.ui.activity.AboutActivity;
import com.snail.jj.block.personal.ui.activity.BackupHintActivity;
import com.snail.jj.block.personal.ui.activity.CrashLogActivity;
import com.snail.jj.block.personal.ui.activity.FontSizeActivity;
import com.snail.jj.block.personal.ui.activity.HelpAndImproveActivity;
import com.snail.jj.block.personal.ui.activity.ISystemSetupView;
import com.snail.jj.block.personal.ui.activity.InvitationCodeActivity;
import com.snail.jj.block.personal.ui.activity.LanguageActivity;
import com.snail.jj.block.personal.ui.activity.NewsSetupActivity;
import com.snail.jj.block.personal.ui.activity.PrivacyActivity;
import com.snail.jj.block.personal.ui.activity.SetPhoneNumActivity;
import com.snail.jj.block.personal.ui.activity.ThemeSetActivity;
import com.snail.jj.block.pop.MainPopActivity;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.net.product.bean.AppInfoBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;
import com.snail.jj.utils.VersionUtils;
import com.snail.jj.utils.WebViewUtils;
import com.snail.jj.xmpp.XmppTools;

import java.io.File;

public class SystemSetupPresenter implements DialogManager.OnDialogCallBack {

    @SuppressWarnings("unused")
    private final String TAG = getClass().getSimpleName();
    private ISystemSetupView mISystemSetupView;
    private Context mContext;
    /**
     * Loading dialog for the update check. It is built once in doUpdate and reused by later
     * checks.
     */
    private Dialog mDialog;

    /**
     * Bound to the main looper so the dialog and view are touched on the UI thread. Only what 1,
     * sent by appUpdateVersion on success, is handled; any other what is ignored.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Dismissed before the reply is inspected, so the dialog closes even when the bean
                // is null or its code is not 0. In those cases nothing else happens.
                mDialog.dismiss();
                AppInfoBean appBeanInfo = (AppInfoBean) msg.obj;
                if (appBeanInfo != null) {
                    int code = appBeanInfo.getCode();
                    if (code == 0) {
                        // The server version number is made a String by concatenation below so it
                        // can be compared with the local version name. A null data object falls
                        // through to the view update.
                        UpdateInfo info = appBeanInfo.getData();
                        //判断是否需要强制更新
                        if (info != null && Utils.isAppMustUpdate(VersionUtils.getAppVersionName(), info.getSVersionNo() + "")) {
                            XmppTools.getInstance().goUpdateActivity(info, false);
                        } else {
                            // Reached when data is null or no mandatory update is needed.
                            mISystemSetupView.updateVersion(true);
                        }
                    }
                }
            }
        }
    };

    public SystemSetupPresenter(ISystemSetupView iSystemSetupView, Context context) {
        this.mISystemSetupView = iSystemSetupView;
        this.mContext = context;
    }

    /**
     * Dialog callback that shows a start toast, using text from the application's resources, then
     * hands the url to AppDownLoadManage for download.
     */
    @Override
    public void onEnsure(String url) {
        ToastUtil.getInstance().showToastBottom(mContext, MyApplication.getInstance().getString(R.string.start_update));
        AppDownLoadManage.getInstance().downFileFromUrl(mContext, url);
    }

    /**
     * Showing the dialog before the request means the request's callbacks find a dialog to
     * dismiss.
     */
    public void doUpdate() {
        if (mDialog == null) {
            mDialog = DialogManager.getInstance().createLoadingDialog(mContext, 0);
        }
        mDialog.show();
        appUpdateVersion();
    }

    public void appUpdateVersion() {
        // The request carries the local version name. onSuccess does no UI work itself; it posts a
        // new Message with what 1 and the bean as obj to mUiHandler.
        JJService.postAppUpdate(VersionUtils.getAppVersionName(), new ResultSubscriber<AppInfoBean>(mContext){
            @Override
            public void onSuccess(AppInfoBean appBeanInfo) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = appBeanInfo;
                mUiHandler.sendMessage(msg);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                // as in onNext, a destroyed screen is skipped: its dialog's window is gone
                if (!((Activity) mContext).isDestroyed()) {
                    mDialog.dismiss();
                }
            }
        });
    }


    /**
     * 关于
     */
    public void goAboutIntent() {
        Intent intent = new Intent(mContext, AboutActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 弹窗管理
     */
    public void goPopManagerIntent() {
        Intent intent = new Intent(mContext, MainPopActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 语言
     */
    public void goLanguageIntent() {
        Intent intent = new Intent(mContext, LanguageActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 字体大小
     */
    public void goFontSizeIntent() {
        Intent intent = new Intent(mContext, FontSizeActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 密码设置
     */
    public void goPasswordIntent() {
        Intent intent = new Intent(mContext, LoginModeUtils.getModifyPasswordPage());
        intent.putExtra("key_verification_code", "gm_key");
        // The security mobile is preferred. When it is null or empty, TextUtils.isEmpty makes the
        // account's user phone number go instead.
        String mobile = AccountUtils.getSecurityMobile();
        intent.putExtra("key_register_phone_number", TextUtils.isEmpty(mobile) ? AccountUtils.getUserPhoneNum() : mobile);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 手机绑定
     */
    public void goPhoneNumIntent() {
        Intent intent = new Intent(mContext, SetPhoneNumActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 账号和隐私
     */
    public void goPrivacyIntent() {
        Intent intent = new Intent(mContext, PrivacyActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 主题设置
     */
    public void goThemeSetIntent() {
        Intent intent = new Intent(mContext, ThemeSetActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 备份与迁移说明
     */
    public void goBackupHintIntent() {
        Intent intent = new Intent(mContext, BackupHintActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        String str = mContext.getString(R.string.dialog_chat_history_clear);
        // Asks for confirmation first. Cancel only dismisses, and all clearing happens in the
        // ensure listener.
        final Dialog dialog = DialogManager.getInstance().createYesNoDialog(mContext, str);

        TextView update_cancle = (TextView) dialog.findViewById(R.id.update_cancle);
        TextView update_ensure = (TextView) dialog.findViewById(R.id.update_ensure);
        update_cancle.setText(R.string.cancle);
        update_ensure.setText(R.string.ok);

        update_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                dialog.dismiss();
            }
        });
        update_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                File file = new File(Constants.Files.APP_PATH);
                try {
                    // Glide requires the disk cache to be cleared off the main thread, so it runs
                    // on a new thread and may still be running when the success toast appears. The
                    // memory cache must be cleared on the main thread, as here.
                    new Thread(() -> Glide.get(mContext).clearDiskCache()).start();
                    Glide.get(mContext).clearMemory();
                    // Then removes everything under APP_PATH, clears the stored file messages and
                    // clears WebView cookies, in that order.
                    FileUtils.clearAllFilesFromDir(file);
                    MySqlFactory.getInstance().getChatFilesManager().clearFileMsg();
                    WebViewUtils.clearCookie(mContext);
                    ToastUtil.getInstance().showToastBottom(mContext, MyApplication.getInstance().getString(R.string.cache_clear_succed));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 新消息设置
     */
    public void goNewsetupIntent() {
        Intent intent = new Intent(mContext, NewsSetupActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 异常日志
     */
    public void goCrashLogIntent() {
        Intent intent = new Intent(mContext, CrashLogActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 帮助与意见反馈
     */
    public void goHelpAndImprove() {
        Intent intent = new Intent(mContext, HelpAndImproveActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 邀请码
     */
    public void goInvitationCode() {
        Intent intent = new Intent(mContext, InvitationCodeActivity.class);
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 设置安全手机
     */
    public void gotoSetSafeMobile() {
        Intent intent = new Intent(mContext, RegisterActivity.class);
        intent.putExtra("key_verification_code", "safe_mobile");
        ActivityTrans.startActivityRightIn(mContext, intent);
    }

    /**
     * 退出
     */
    public void logout() {
        // The account is logged out before the login page starts. NEW_TASK with CLEAR_TASK starts
        // that page in a fresh task with the old activities removed. finishAllActivity and finish
        // then close what the application still tracks, including this screen.
        XmppTools.getInstance().logoutAccount();
        Intent intent = new Intent(mContext, LoginModeUtils.getLoginPage());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityTrans.startActivityLeftIn(mContext, intent);
        MyApplication.getInstance().finishAllActivity();
        ((Activity) mContext).finish();
    }
}
