/*
 * Base activity that other screens extend. In onCreate it applies the saved language and theme,
 * registers with the application, adds a cache broadcast receiver, a chat connection listener, an
 * image ContentObserver and the event bus, and onDestroy undoes each of these. The connection
 * listener drives the session flow: a -1 state with a login conflict sends FAILURE to the
 * main-looper MyHandler, which logs out and shows a non-cancelable relogin dialog whose buttons
 * reopen the login page; a 0 state starts mRunnable, a form refresh that repeats every minute. The
 * image observer passes the newest qualifying picture path through ScreenshotHandler into
 * latelyImagePath. Most other methods forward to CustomActionbarWrapper or manage one shared
 * progress dialog.
 */
package com.snail.jj.block;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.snail.jj.CacheThreadUtil;
import com.snail.jj.MyApplication;
import com.snail.jj.PermissionHelper;
import com.snail.jj.R;
import com.snail.jj.audio.helper.AudioVoiceHelper;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.actionbar.CustomActionbarWrapper;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.login.util.LoginModeUtils;
import com.snail.jj.block.oa.snail.bean.FormMergeInfo;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.event.BusProvider;
import com.snail.jj.listener.CacheUpdateManager;
import com.snail.jj.listener.OnCacheUpdateListener;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.statusbar.StatusBarUtil;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NotificationUtils;
import com.snail.jj.utils.OfficeFormUnCheckCountCache;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.xmpp.XmppBroadcastReceiver;
import com.snail.jj.xmpp.XmppTools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseFragmentActivity extends BaseActivity implements IActivityForceFinish, PermissionHelper.OnPermissionHandleOverListener {

    private static final String TAG = "BaseFragmentActivity";
    protected final int FLAG_HTTP_RESULT_OK = -100;
    protected final int FLAG_HTTP_RESULT_ERROR = -200;
    protected final int FLAG_HEEP_CANCEL_PROGRESS = -300;
    protected final int SUCCESS = 1;
    /**
     * FAILURE is -1, the what value that MyHandler treats as a forced logout; the connection
     * listener sends it on a login conflict.
     */
    protected final int FAILURE = -1;
    /**
     * Keeps the conflict flow from running twice: set when a conflict is first handled, cleared in
     * onCreate, on a state-0 event and when relogin type 1 runs.
     */
    private boolean sIsShowReloginDialog = false;
    /**
     * Set by forceFinishActivity just before finish, so ifForceFinish lets callers tell a forced
     * close from a normal one.
     */
    private boolean mForceFinish = false;
    /**
     * Built when the field is initialised, with this activity; every actionbar method below
     * forwards to it, and getActionbarView returns the view last given to setActionbarView.
     */
    private CustomActionbarWrapper mCustomActionbarWrapper = new CustomActionbarWrapper(this);
    /**
     * Built lazily by showReloginDialog and set back to null only when dismissReloginDialog closes
     * it, so the next conflict builds a new dialog.
     */
    private Dialog mReloginDialog = null;
    /**
     * Created in onCreate before the connection listener is added, because the listener posts to
     * it.
     */
    protected MyHandler mMainHandler;
    /**
     * One dialog shared by all three progress methods; non-null means it is showing, so a second
     * show request does nothing until a hide request clears it.
     */
    private Dialog mProgressDialog;
    /**
     * Read from SwitchLanguageUtil in changeLanAndTheme, and refreshed only while an account name
     * is stored.
     */
    protected int mLanguageKind;
    /**
     * Non-null once initLanguageReceiver has run; onDestroy checks this before unregistering it.
     */
    private BroadcastReceiver receiver;
    private Handler screenshotHandler;
    private ScreenshotContentObserver mScreenObserver;

    /**
     * Created on first use, so the work run after a connection goes to one background thread, one
     * task at a time in the order submitted.
     */
    private ExecutorService vcThreadPool;

    private void doSingleThread(Runnable runnable) {
        if (vcThreadPool == null) {
            vcThreadPool = Executors.newSingleThreadExecutor();
        }
        vcThreadPool.execute(runnable);
    }

    /**
     * init actionbar for bbs
     */
    protected void initBbsActionbarView() {
        // Inflated with no parent, so the layout params are set here by hand: full width, and the
        // height WindowUtils gives for an actionbar.
        View actionbar = getLayoutInflater().inflate(R.layout.actionbar_snail_bar, null);
        actionbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.getActionBarHeight(this)));
        setActionbarView(actionbar);
    }

    /**
     * Newest qualifying image path seen by the observer, written on the main thread by
     * ScreenshotHandler; the empty string means none. Callers read it with getLatelyImagePath and
     * can clear it with setLatelyImagePathEmpty, so each path is used once.
     */
    private String latelyImagePath = "";

    public String getLatelyImagePath() {
        Logger.i("onchange", "getPath--" + latelyImagePath);
        return latelyImagePath;
    }

    public void setLatelyImagePathEmpty() {
        latelyImagePath = "";
    }

    /**
     * The two what codes passed from the observer to ScreenshotHandler; any other what value
     * clears the path, just as DATA_RESULT_ERROR does.
     */
    private static final int DATA_RESULT_SUCCESS = 272;
    private static final int DATA_RESULT_ERROR = 400;

    /**
     * Created with no Looper argument inside listenDB, which onCreate calls on the main thread, so
     * its messages are handled there. The weak reference means a queued message does not keep a
     * destroyed activity alive.
     */
    private static class ScreenshotHandler extends Handler {

        private WeakReference<BaseFragmentActivity> activityWeakReference;

        public ScreenshotHandler(BaseFragmentActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragmentActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case DATA_RESULT_SUCCESS:
                    // For DATA_RESULT_SUCCESS, msg.obj is the path string the observer attached.
                    String tempValue = "" + msg.obj.toString();
                    activity.latelyImagePath = tempValue;
                    Logger.i("onChange", "onChange result---" + activity.latelyImagePath);
                    break;
                case DATA_RESULT_ERROR:
                default:
                    activity.latelyImagePath = "";
                    break;
            }
        }
    }

    /**
     * The handler is created before the observer is registered, because onChange returns without
     * sending anything while screenshotHandler is null.
     */
    private void listenDB() {
        screenshotHandler = new ScreenshotHandler(this);
        mScreenObserver = new ScreenshotContentObserver(this);
        registerContentObserver();
    }

    /**
     * The second argument is true on API 29 and above (SDK_INT > 28), so changes reported on child
     * URIs of the images collection also call onChange; on older versions only the collection URI
     * itself does.
     */
    private void registerContentObserver() {
        // 监听系统图片库的变化
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        //给其注册观察者，这样的话这个变化就会被监听到
        getContentResolver().registerContentObserver(uri, Build.VERSION.SDK_INT > 28, mScreenObserver);
    }

    /**
     * Built with new Handler() on the thread that creates it; listenDB runs in onCreate, so
     * onChange, including its query, runs on the main thread.
     */
    public static class ScreenshotContentObserver extends ContentObserver {
        private WeakReference<BaseFragmentActivity> contextWeakReference;

        public ScreenshotContentObserver(BaseFragmentActivity activity) {
            super(new Handler());
            contextWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.i("onChange", "database is changed!-------------");
            // The weak reference lets the activity be collected while the observer is still
            // registered; a cleared reference ends the callback.
            BaseFragmentActivity activity = contextWeakReference.get();
            if (activity == null) {
                return;
            }

            //为系统的图片的地址
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            //此处是数据库查询，取最新添加的图片
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            // The query is sorted by DATE_ADDED descending, so the first row is the most recently
            // added image; an empty result sends no message and leaves latelyImagePath as it was.
            if (cursor != null) {
                Logger.i("onChange", "The number of data is:" + cursor.getCount());
                if (cursor.moveToNext()) {
                    String sysPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    File file = new File(sysPath);
                    // File.length gives bytes, and 0 for a missing file; the log shows whole KB by
                    // integer division, for example 2560 bytes logs as 2kb.
                    long mTempSize=file.length();
                    Logger.i("onChange", "path:" + sysPath+" , fileSize = "+mTempSize/1024+"kb");

                    // A missing file or an empty path sends no message, so the previous path is
                    // kept.
                    if (file.exists() && !TextUtils.isEmpty(sysPath)) {
                        Handler handler = activity.screenshotHandler;
                        if (handler == null) {
                            return;
                        }

                        // The DCIM rule is tested first. Example: ".../DCIM/Screenshots/s.png" of
                        // 500 bytes fails the DCIM rule (500 ≤ 900) but passes the Screenshots
                        // rule (500 > 100), so it is reported; ".../DCIM/Camera/a.jpg" of 800
                        // bytes fails both and sends DATA_RESULT_ERROR, which clears the path.
                        if (sysPath.contains("DCIM") && mTempSize>900) {
                            handler.obtainMessage(DATA_RESULT_SUCCESS, sysPath).sendToTarget();
                        } else if (sysPath.contains("Screenshots") && mTempSize>100) {
                            // 截屏图片的路径
                            handler.obtainMessage(DATA_RESULT_SUCCESS, sysPath).sendToTarget();
                        } else {
                            handler.obtainMessage(DATA_RESULT_ERROR).sendToTarget();
                        }
                    }

                }
                cursor.close();

            }
        }
    }

    /**
     * The language and theme are applied before super.onCreate so the chosen theme is set before
     * any view is inflated; each registration made here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeLanAndTheme();

        super.onCreate(savedInstanceState);
        StatusBarUtil.setLightMode(this);

        // Adds this activity to the application's list, which finishAllActivity acts on; onDestroy
        // removes it with destroyActivity.
        MyApplication.getInstance().createActivity(this);
        mMainHandler = new MyHandler(this);
        initLanguageReceiver();
        // A new instance starts with no relogin flow in progress.
        sIsShowReloginDialog = false;

        addXmppConnectionListener();

        listenDB();

        BusProvider.getInstance().register(this);
    }

    /**
     * Works only when an account name is stored; with none, the activity keeps its default
     * language and theme. onCreate and onResume both call it before their super call.
     */
    private void changeLanAndTheme() {
        String account = AccountUtils.getAccountName();
        if (!TextUtils.isEmpty(account)) {
            // 根据存入sp的语言加载当前语言
            mLanguageKind = SwitchLanguageUtil.getInstance().getLanguageKind();
            SwitchLanguageUtil.getInstance().switchLanguage(BaseFragmentActivity.this, mLanguageKind);

            setThemeAndStatusBar();
        }
    }

    /**
     * The orange theme gets a colorPrimaryDark status bar in light mode; any other theme gets
     * colorPrimary_2 in dark mode. setTheme comes last, with the style ThemeManager reports.
     */
    private void setThemeAndStatusBar() {
        int style = ThemeManager.getInstance().getTheme();
        if (style == R.style.OrangeTheme) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 30);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary_2), 30);
            StatusBarUtil.setDarkMode(this);
        }
        setTheme(style);
    }

    /**
     * Only ACTION_DOWN is filtered. When Utils.isFastDoubleClick reports a quick repeat, returning
     * true swallows the down event, so no child view gets the start of that gesture; later events
     * still pass to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (Utils.isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Same as initBbsActionbarView but with the standard custom actionbar layout; one of the two
     * must run before the wrapper has a view to work on.
     */
    protected void initActionbarView() {
        View actionbar = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
        actionbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.getActionBarHeight(this)));
        setActionbarView(actionbar);
    }

    protected void setActionbarMenuType(ActionbarMenuType actionbarMenuType) {
        mCustomActionbarWrapper.setActionbarMenuType(actionbarMenuType);
    }

    public void setBarFloorVisibility(int visible) {
        mCustomActionbarWrapper.setBarFloorVisibility(visible);
    }

    protected View getActionbarView() {
        return mCustomActionbarWrapper.getActionbarView();
    }

    protected void setActionbarView(View actionbarView) {
        mCustomActionbarWrapper.setActionbarView(actionbarView);
    }

    protected void hideActionbarBackTextLeftImg() {
        mCustomActionbarWrapper.hideActionbarBackTextLeftImg();
    }

    protected void setActionbarBackTextLeftImg(Drawable d) {
        mCustomActionbarWrapper.setActionbarBackTextLeftImg(d);
    }

    public void setActionbarWebTitle(String webTitle) {
        mCustomActionbarWrapper.setActionbarWebTitle(webTitle);
    }

    protected void setActionbarTitle(String title) {
        mCustomActionbarWrapper.setActionbarTitle(title);
    }

    protected void setActionbarTitle2(String title2) {
        mCustomActionbarWrapper.setActionbarTitle2(title2);
    }

    protected void setActionbarTitleWithHtml(String html) {
        mCustomActionbarWrapper.setActionbarTitleWithHtml(html);
    }

    protected void setActionbarMenuText2(String text) {
        mCustomActionbarWrapper.setActionbarMenuText2(text);
    }

    protected void setActionbarMenuMessageCount(int count) {
        mCustomActionbarWrapper.setActionbarMenuMessageCount(count);
    }

    protected void hideActionbarMenuMessageCount() {
        mCustomActionbarWrapper.hideActionbarMenuMessageCount();
    }

    protected void setActionbarMenuText(String text) {
        mCustomActionbarWrapper.setActionbarMenuText(text);
    }

    protected void setActionbarMenuTextClickable(boolean clickable) {
        mCustomActionbarWrapper.setActionbarMenuTextClickable(clickable);
    }

    protected void setActionbarMenuOAText(String count) {
        mCustomActionbarWrapper.setActionbarMenuOAText(count);
    }

    protected void setDownloadingCount(int count) {
        mCustomActionbarWrapper.setDownloadingCount(count);
    }

    protected void initDownloadView() {
        mCustomActionbarWrapper.initDownloadView();
    }

    protected void setActionbarMenuOAVisibility(int visible) {
        mCustomActionbarWrapper.setActionbarMenuOAVisibility(visible);
    }

    protected void setActionbarMenuOAClickListener(View.OnClickListener listener) {
        mCustomActionbarWrapper.setActionbarMenuOAClickListener(listener);
    }

    public void setActionbarMenuRightImage(Drawable drawable) {
        mCustomActionbarWrapper.setActionbarMenuRightImage(drawable);
    }

    protected void setActionbarBackText(String back) {
        mCustomActionbarWrapper.setActionbarBackText(back);
    }

    protected void setActionbarMenuImage(Drawable d) {
        mCustomActionbarWrapper.setActionbarMenuImage(d);
    }

    protected void setActionbarMenuImage(int resId) {
        mCustomActionbarWrapper.setActionbarMenuImage(resId);
    }

    protected void setActionbarBackVisibility(int visible) {
        mCustomActionbarWrapper.setActionbarBackVisibility(visible);
    }

    protected void setActionbarBg(int bg) {
        mCustomActionbarWrapper.setActionbarBg(bg);
    }

    protected void setActionbarBackClickListener(View.OnClickListener listener) {
        mCustomActionbarWrapper.setActionbarBackClickListener(listener);
    }

    protected void setActionbarFloorClickListener(View.OnClickListener listener) {
        mCustomActionbarWrapper.setActionbarFloorClickListener(listener);
    }

    protected void setActionbarMenuClickListener(View.OnClickListener listener) {
        mCustomActionbarWrapper.setActionbarMenuClickListener(listener);
    }

    protected void setActionbarPhoneImage(Drawable d) {
        mCustomActionbarWrapper.setActionbarPhoneImage(d);
    }

    protected void setActionbarPhoneImage(int resId) {
        mCustomActionbarWrapper.setActionbarPhoneImage(resId);
    }

    /**
     * Both listeners go to the two-argument overload of the wrapper's
     * setActionbarMenuClickListener.
     */
    protected void setActionbarDoubleMenuClickListener(View.OnClickListener listener,
                                                       View.OnClickListener listener2) {
        mCustomActionbarWrapper.setActionbarMenuClickListener(listener, listener2);
    }

    protected boolean getActionbarPhoneImageIsSelected() {
        return mCustomActionbarWrapper.getActionbarPhoneImageIsSelected();
    }

    protected void setActionbarPhoneImageIsSelected(boolean selected) {
        mCustomActionbarWrapper.setActionbarPhoneImageIsSelected(selected);
    }

    protected void setActionbarMenuVisibility(int visible) {
        mCustomActionbarWrapper.setActionbarMenuVisibility(visible);
    }

    protected void setActionbarPhoneVisibility(int visible) {
        mCustomActionbarWrapper.setActionbarPhoneVisibility(visible);
    }

    protected void setActionbarWebView(int visible, View.OnClickListener listener) {
        mCustomActionbarWrapper.setActionbarWebView(visible, listener);
    }

    protected void setActionBarMenuVisibilityAll(int visible) {
        mCustomActionbarWrapper.setActionbarMenuVisibilityAll(visible);
    }

    protected void removeActionbarMenu() {
        mCustomActionbarWrapper.removeActionbarMenu();
    }

    /**
     * onCreate calls this and onDestroy calls removeXmppConnectionListener, so every instance adds
     * and removes the same listener object.
     */
    protected void addXmppConnectionListener() {
        ChatLoginManager.getInstance().addListener(mConnectionListener);
    }

    protected void removeXmppConnectionListener() {
        ChatLoginManager.getInstance().removeListener(mConnectionListener);
    }

    /**
     * Pending HTTP tasks are cancelled first, even when the method then returns early because the
     * dialog is already showing or the activity is finishing. The dialog is non-cancelable, so the
     * back key cannot close it; only its two buttons leave it, through loginIfNotConnected types 1
     * and 2.
     */
    private void showReloginDialog() {
        HttpConnTaskManager.getInstance().cancelAllTask();
        Logger.i(TAG, "connectionStatusChanged(), mReloginDialog = " + mReloginDialog
                + ", isFinishing = " + isFinishing() + ", sIsShowReloginDialog = " + sIsShowReloginDialog);
        if (mReloginDialog != null && mReloginDialog.isShowing()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (mReloginDialog == null) {
            View.OnClickListener autoReloginListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissReloginDialog();
                    loginIfNotConnected(1);
                }
            };
            View.OnClickListener loginPageListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissReloginDialog();
                    loginIfNotConnected(2);
                }
            };
            mReloginDialog = DialogManager.getInstance().createReloginDialog(BaseFragmentActivity.this,
                    autoReloginListener, loginPageListener);
            mReloginDialog.setCancelable(false);
        }
        mReloginDialog.show();
    }

    /**
     * The field is cleared after dismiss so the next showReloginDialog builds a new dialog with
     * new listeners.
     */
    private void dismissReloginDialog() {
        if (mReloginDialog != null && mReloginDialog.isShowing()) {
            mReloginDialog.dismiss();
            mReloginDialog = null;
        }
    }

    /**
     * Type 1 opens the login page with the stored phone number and password and resets the relogin
     * flag; type 2 first stores an empty password and does not reset the flag; any other value
     * does nothing. Both run on mMainHandler, then finish every activity the application tracks
     * and this one.
     */
    protected void loginIfNotConnected(int loinType) {
        switch (loinType) {
            case 1:
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // jump to login page then re-login
                        Intent intent = new Intent(MyApplication.getInstance(),
                                LoginModeUtils.getLoginPage());
                        // NEW_TASK is needed because the activity is started from the application
                        // context; CLEAR_TASK empties the existing task so the login page is the
                        // only screen left.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("phoneNum", AccountUtils.getUserPhoneNum());
                        intent.putExtra("newPwd", AccountUtils.getPassword());
                        MyApplication.getInstance().startActivity(intent);
                        // finish all activity
                        MyApplication.getInstance().finishAllActivity();
                        sIsShowReloginDialog = false;
                        finish();
                    }
                });
                break;
            case 2:
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stores an empty password before the login page opens, so no password is
                        // available for an automatic login.
                        AccountUtils.savePassword("");
                        // jump to login page then re-login
                        Intent intent = new Intent(MyApplication.getInstance(),
                                LoginModeUtils.getLoginPage());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MyApplication.getInstance().startActivity(intent);
                        // finish all activity
                        MyApplication.getInstance().finishAllActivity();
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The ActivityTrans exit animation is applied before super.onBackPressed finishes the
        // activity.
        ActivityTrans.rightOutAnimation(this);
        super.onBackPressed();
    }

    /**
     * Undoes each onCreate registration. Setting screenshotHandler to null makes any later
     * onChange return without sending. Removing mRunnable stops the refresh that otherwise posts
     * itself again every minute.
     */
    @Override
    protected void onDestroy() {
        MyApplication.getInstance().destroyActivity(this);
        getContentResolver().unregisterContentObserver(mScreenObserver);
        screenshotHandler = null;
        removeXmppConnectionListener();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
        mMainHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reapplies the theme and status bar colours when the activity comes back from the stopped
        // state.
        setThemeAndStatusBar();
    }

    /**
     * The language and theme are reapplied before super.onResume, then the cache is checked and
     * notification 0 is cleared on every return to the screen.
     */
    @Override
    protected void onResume() {
        changeLanAndTheme();
        super.onResume();
        judgeCacheExist();
        NotificationUtils.clearNotification(0);
    }

    /**
     * Acts only while Utils reports MainFragmentActivity in the stack; if FriEntCache says its
     * cache was cleared, the cache loader is reset and starts loading again.
     */
    private void judgeCacheExist() {
        if (Utils.isExsitActivity(this, MainFragmentActivity.class)) {
            if (FriEntCache.getInstance().isCacheClear()) {
                CacheThreadUtil.getInstance().reset();
                CacheThreadUtil.getInstance().loadCache();
            }
        }
    }

    protected boolean isOrangeTheme() {
        return ThemeManager.getInstance().getTheme() == R.style.OrangeTheme;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard through the decor view so it does not stay open over the next
        // screen.
        InputMethodUtils.hide(getWindow().getDecorView());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.i(TAG, "onLowMemory");
    }

    public void setForceFinish(boolean isNeedFinish) {
        mForceFinish = isNeedFinish;
    }

    public boolean ifForceFinish() {
        return mForceFinish;
    }

    @Override
    public void forceFinishActivity() {
        // Sets the flag before finish, so code running during the finish can already read it
        // through ifForceFinish.
        setForceFinish(true);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns at once if the activity is finishing, and checks again on the UI thread, because the
     * activity can finish or be destroyed between the post and the run. This dialog is
     * non-cancelable; a show request while one exists, or a hide request with none, does nothing.
     */
    public void initProgressDialog(final boolean toShow) {
        if (isFinishing()) {
            return;
        }
        final Context context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isValidContext(context)) {
                    return;
                }
                if (toShow) {
                    if (mProgressDialog == null) {
                        mProgressDialog = DialogManager.getInstance().createLoadingDialog(BaseFragmentActivity.this, R.string.dialog_dataing);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                    }
                } else {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Unlike initProgressDialog, this dialog can be cancelled by the user, and a resId of 0 or
     * less falls back to the default text; for example resId 0 shows R.string.dialog_dataing.
     */
    public void initProgressDialogByTip(final boolean toShow, final int resId) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isValidContext(BaseFragmentActivity.this)) {
                    return;
                }
                if (toShow) {
                    if (mProgressDialog == null) {
                        if (resId > 0) {
                            mProgressDialog = DialogManager.getInstance().createLoadingDialog(BaseFragmentActivity.this, resId);
                        } else {
                            mProgressDialog = DialogManager.getInstance().createLoadingDialog(BaseFragmentActivity.this, R.string.dialog_dataing);
                        }
                        mProgressDialog.setCancelable(true);
                        mProgressDialog.show();
                    }
                } else {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Shows a cancelable dialog with the given text; it never hides one, so callers close it with
     * initProgressDialog(false) or initProgressDialogByTip(false, ...).
     */
    public void initProgressDialogByTip(final String des) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isValidContext(BaseFragmentActivity.this)) {
                    return;
                }
                if (mProgressDialog == null) {
                    mProgressDialog = DialogManager.getInstance().createLoadingDialog(BaseFragmentActivity.this, des);
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.show();
                }
            }
        });
    }

    /**
     * Casts the context to Activity; isDestroyed needs API 17, hence the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        return !a.isDestroyed() && !a.isFinishing();
    }

    /**
     * Registers one receiver for two actions: ACTION_CACHE_UPDATE notifies every
     * CacheUpdateManager listener, and ACTION_CACHE_CLEAR runs relogin type 1. The stored receiver
     * is what onDestroy unregisters.
     */
    private void initLanguageReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (Constants.IntentAction.ACTION_CACHE_UPDATE.equals(intent.getAction())) {
                        CacheUpdateManager.getInstance().performListener();
                    } else if (Constants.IntentAction.ACTION_CACHE_CLEAR.equals(intent.getAction())) {
                        loginIfNotConnected(1);
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.IntentAction.ACTION_CACHE_UPDATE);
        filter.addAction(Constants.IntentAction.ACTION_CACHE_CLEAR);
        registerReceiver(receiver, filter);
    }

    /**
     * Adds to the shared CacheUpdateManager, whose listeners are then called each time this
     * activity's receiver gets ACTION_CACHE_UPDATE.
     */
    protected void setOnCacheUpdateListener(OnCacheUpdateListener listener) {
        CacheUpdateManager.getInstance().addListener(listener);
    }

    /**
     * On a denial only request type 1 reacts, with a toast for the first permission key in the
     * result map. On a grant, types 1 and 19 run PermissionHelper's static through-action
     * listener, if one is set; other types are ignored.
     */
    @Override
    public void onHandleOver(int requestType, boolean isPass, Map<String, Integer> permissionResultMap) {
        if (!isPass) {
            switch (requestType) {
                case 1:
                    Set<String> keySet = permissionResultMap.keySet();
                    String next = keySet.iterator().next();
                    ToastUtil.getInstance().showToastBottom(BaseFragmentActivity.this, PermissionHelper.getToastContent(next));

                    break;
                default:
                    break;
            }
        } else {
            if (1 == requestType
                    || 19 == requestType) {
                if (PermissionHelper.onPermissionThroughActionListener != null) {
                    PermissionHelper.onPermissionThroughActionListener.onThroughAction();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 19 is handed to PermissionHelper with null permission and result arrays, so
        // the result reaches the same permission handling as a normal request.
        if (requestCode == 19) {
            PermissionHelper.onRequestPermissionsResult(requestCode, null, null, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, BaseFragmentActivity.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced before super takes it, so resources read later use the
        // chosen locale on API 26 and above.
        super.attachBaseContext(languageWork(newBase));
    }

    private Context languageWork(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? updateResources(context) : context;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Context updateResources(Context context) {
        Resources resources = context.getResources();
        Locale locale = SwitchLanguageUtil.getInstance().getLocale();
        if (locale == null) {
            return context;
        }
        Configuration configuration = resources.getConfiguration();

        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        context = context.createConfigurationContext(configuration);
        return context;
    }

    /**
     * Each run refreshes only while the app is in the foreground: merged forms are fetched again
     * when the merge data has more than one entry (for example 2), otherwise the unread tab count
     * is updated. It then posts itself again 60,000 ms later, even in the background, until a -1
     * state or onDestroy removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (MyApplication.getInstance().isForeground()) {
                FormMergeInfo formMergeInfo = FormManager.getInstance().getFormMergeInfo();
                if (formMergeInfo != null
                        && formMergeInfo.getData() != null
                        && formMergeInfo.getData().size() > 1) {
                    FormManager.getInstance().getMergeForms(0, ""); // 刷新合并数据
                } else {
                    OfficeFormUnCheckCountCache.attackTabUnReadCount();
                }
            }
            mMainHandler.postDelayed(this, 1000 * 60);
        }
    };

    /**
     * Ignores every event while the app is not in the foreground; the subclass hook runs before
     * the base handling. State -1 with a login conflict starts the relogin flow once; state 0
     * marks the user logged in and restarts the refresh timer; state -1 with no conflict and no
     * flow running updates the voice status and stops the timer.
     */
    private XmppBroadcastReceiver.IConnectionStatusCallback mConnectionListener = new XmppBroadcastReceiver.IConnectionStatusCallback() {
        @Override
        public void connectionStatusChanged(int connectedState, String reason) {
            if (!MyApplication.getInstance().isForeground()) {
                return;
            }
            abstractConnectionStatusChanged(connectedState, reason);
            boolean isConf = AccountUtils.isLoginConflict();
            Logger.i("ChatSdk", "connectionStatusChanged(), state = "
                    + connectedState + ", reason = " + reason + ", isConf = " + isConf
                    + ", sIsShowReloginDialog = " + sIsShowReloginDialog);
            if (connectedState == -1 && isConf) {
                if (!sIsShowReloginDialog) {
                    Logger.i(TAG, "connectionStatusChanged(), sIsShowReloginDialog = " + sIsShowReloginDialog);
                    sIsShowReloginDialog = true;
                    Logger.i(TAG, "connectionStatusChanged(), mMainHandler = " + mMainHandler);
                    // A pending voice invite is torn down first: audio is released, the video
                    // meeting screen is closed, the expiry broadcast is sent and the invite is
                    // cleared.
                    if (XmppTools.getInstance().getVoiceInvite() != null) {
                        AudioVoiceHelper.getInstance().destroy();
                        MyApplication.getInstance().destroyVideoMeetingActivity();
                        Intent intent = new Intent(ReceiverActions.ACTION_VOICE_ROOM_EXPIRED);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        MyApplication.getInstance().sendBroadcast(intent);
                        XmppTools.getInstance().setVoiceInvite(null);
                    }
                    // The logout and the relogin dialog run from MyHandler on the main thread, and
                    // the form refresh stops.
                    mMainHandler.sendEmptyMessage(FAILURE);
                    mMainHandler.removeCallbacks(mRunnable);
                }
            } else if (connectedState == 0) {
                sIsShowReloginDialog = false;
                MyApplication.getInstance().setHasLogin(true);
                // Push registration and the voice message download run on the single background
                // thread. If the storage permission is already granted the download starts now;
                // otherwise it is left to the listener handed to checkPermission.
                doSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.getInstance().registerPushInfo(Constants.PUSH_TOKEN);
                        if (PermissionHelper.checkPermission(BaseFragmentActivity.this, PermissionHelper.PermissionType.WRITE_EXTERNAL_STORAGE, new PermissionHelper.OnPermissionThroughActionListener() {
                            @Override
                            public void onThroughAction() {
                                XmppTools.getInstance().reDownLoadVoiceMessageAsync();
                            }
                        })) {
                            XmppTools.getInstance().reDownLoadVoiceMessageAsync();
                        }
                    }
                });
                // The old callback is removed before the new post, so repeated state-0 events
                // leave only one refresh pending.
                mMainHandler.removeCallbacks(mRunnable);
                mMainHandler.postDelayed(mRunnable, 1000 * 60);
            } else if (connectedState == -1 && !sIsShowReloginDialog) {
                MySqlFactory.getInstance().getChatManager().updateVoiceStatus();
                mMainHandler.removeCallbacks(mRunnable);
            }
        }
    };

    /**
     * Empty hook for subclasses; it is called for each connection event received while the app is
     * in the foreground, before the base handling.
     */
    protected void abstractConnectionStatusChanged(int connectedState, String reason) {
    }

    /**
     * Bound to the main looper, so FAILURE can be sent from any thread and showReloginDialog still
     * runs on the main thread. The weak reference lets a queued message find the activity gone and
     * do nothing.
     */
    static class MyHandler extends Handler {
        private WeakReference<BaseFragmentActivity> reference;

        public MyHandler(BaseFragmentActivity activity) {
            super(Looper.getMainLooper());
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1: // 被踢下线
                    BaseFragmentActivity activity = reference.get();
                    if (activity == null) {
                        return;
                    }
                    // Both chat logouts and the user preference teardown run before the dialog
                    // appears; what values other than -1 are ignored.
                    ChatLoginManager.getInstance().logout();
                    ChatLoginManager.getInstance().logoutByUser();
                    SpUserUtils.getInstance().destroy();
                    activity.showReloginDialog();
                    break;
                default:
                    break;
            }
        }
    }

}
